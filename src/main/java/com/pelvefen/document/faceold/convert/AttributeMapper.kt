/*
 * Turns Face++ attribute beans into app values: an emotion label, a skin score and a blended
 * expression score. Both emotion methods copy the seven scores in the order anger, disgust, fear,
 * happiness, neutral, sadness, surprise. The index that MaxUtils.indexOfMax returns then serves as
 * both a label position and a weight selector.
 */
package com.pelvefen.document.faceold.convert

import android.content.Context
import com.happylife.face_plus.bean.Emotion
import com.happylife.face_plus.bean.Skinstatus
import com.happylife.library.common.base.core.utils.LogUtils
import com.pelvefen.document.R

object AttributeMapper {
    private val TAG: String = AttributeMapper::class.java.getSimpleName()

    /**
     * The index picks from R.array.emotion_faceplus, so that array must list its labels in the
     * same seven-slot order used here.
     */
    fun getEmotionLabel(context: Context, emotion: Emotion): String {
        val scores = DoubleArray(7)
        scores[0] = emotion.getAnger()
        scores[1] = emotion.getDisgust()
        scores[2] = emotion.getFear()
        scores[3] = emotion.getHappiness()
        scores[4] = emotion.getNeutral()
        scores[5] = emotion.getSadness()
        scores[6] = emotion.getSurprise()
        val index: Int = MaxUtils.indexOfMax(scores)
        return context.getResources().getStringArray(R.array.emotion_faceplus)[index]
    }

    /**
     * Returns MaxUtils.max over acne, dark circle, health and stain, so health is only one of four
     * candidates; the caller truncates the result to Int.
     */
    fun getSkinHealthScore(skinstatus: Skinstatus): Double {
        val scores = DoubleArray(4)
        scores[0] = skinstatus.getAcne()
        scores[1] = skinstatus.getDark_circle()
        scores[2] = skinstatus.getHealth()
        scores[3] = skinstatus.getStain()
        return MaxUtils.max(scores)
    }

    fun blendEmotionScore(emotion: Emotion, score: Double): Int {
        var rateEmotion = 0.5
        var ratePoint = 0.4
        val scores = DoubleArray(7)
        scores[0] = emotion.getAnger()
        scores[1] = emotion.getDisgust()
        scores[2] = emotion.getFear()
        scores[3] = emotion.getHappiness()
        scores[4] = emotion.getNeutral()
        scores[5] = emotion.getSadness()
        scores[6] = emotion.getSurprise()
        val index: Int = MaxUtils.indexOfMax(scores)
        // Weights by winning slot: anger or disgust 0.1, fear 0.2, neutral 0.4, sadness or
        // surprise 0.3, each with point weight 0.4. Happiness (index 3) falls to else, keeping
        // emotion 0.5 and raising the point weight to 0.5.
        when (index) {
            0, 1 -> rateEmotion = 0.1
            2 -> rateEmotion = 0.2
            4 -> rateEmotion = 0.4
            5, 6 -> rateEmotion = 0.3
            else -> ratePoint = 0.5
        }
        // Example: happiness wins at 80 with smile 60, giving 0.5*80 + 0.5*60 = 70; anger wins at
        // 90 with smile 50, giving 0.1*90 + 0.4*50 = 29; toInt then truncates.
        val expression: Double = rateEmotion * scores[index] + ratePoint * score
        LogUtils.debug(TAG,
            ("表情转换：" + score + " * " + ratePoint + " + " + scores[index] + " * " + rateEmotion + " = " + expression)
        )
        return expression.toInt()
    }
}
