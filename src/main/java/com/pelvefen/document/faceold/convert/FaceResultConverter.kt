/*
 * Flattens a Face++ detection response into the app's FaceDetectResult by reading the first face's
 * attributes and landmarks. AttributeMapper supplies the skin, emotion and expression values, and
 * the application context resolves the emotion label strings. Landmarks are grouped per feature as
 * small point lists, and the raw response is kept alongside the extracted fields.
 */
package com.pelvefen.document.faceold.convert

import android.content.Context
import com.happylife.face_plus.bean.Attributes
import com.happylife.face_plus.bean.Face
import com.happylife.face_plus.bean.FaceplusDetectResult
import com.happylife.face_plus.bean.Landmark
import com.happylife.face_plus.bean.Point
import com.pelvefen.document.LeApplication
import com.pelvefen.document.faceold.face.bean.FaceDetectResult

object FaceResultConverter {
    fun toFaceDetectResult(faceplusResult: FaceplusDetectResult): FaceDetectResult? {
        val detectResult = FaceDetectResult()
        // Only the first face is read, so the response must hold at least one face; any further
        // faces are ignored.
        val face: Face = faceplusResult.getFaces().get(0)
        val attributes: Attributes = face.getAttributes()
        detectResult.gender = attributes.getGender().getValue()
        detectResult.age = attributes.getAge().getValue()
        // Any gender value other than exactly "Male", including a missing one, takes the female
        // beauty score.
        detectResult.beauty =
            if ("Male" == detectResult.gender) attributes.getBeauty().getMale_score() else attributes.getBeauty().getFemale_score()
        detectResult.health = AttributeMapper.getSkinHealthScore(attributes.getSkinstatus()).toInt()

        // getInstance must be non-null here, because the !! throws otherwise; the context only
        // resolves the emotion label array.
        val context: Context = LeApplication.getInstance()!!.getApplicationContext()
        detectResult.emotion = AttributeMapper.getEmotionLabel(context, attributes.getEmotion())
        // The smile value is the point score that gets blended with the winning emotion score.
        detectResult.expression = AttributeMapper.blendEmotionScore(attributes.getEmotion(), attributes.getSmile().getValue())

        val landmark: Landmark = face.getLandmark()
        detectResult.eyebrow = arrayOf<Point>(
            Point(landmark.getLeft_eyebrow_left_corner().getX(), landmark.getLeft_eyebrow_left_corner().getY()),
            Point(landmark.getRight_eyebrow_right_corner().getX(), landmark.getRight_eyebrow_right_corner().getY())
        ).asList()
        detectResult.eye = arrayOf<Point>(
            Point(landmark.getLeft_eye_left_corner().getX(), landmark.getLeft_eye_left_corner().getY()),
            Point(landmark.getLeft_eye_right_corner().getX(), landmark.getLeft_eye_right_corner().getY()),
            Point(landmark.getRight_eye_left_corner().getX(), landmark.getRight_eye_left_corner().getY()),
            Point(landmark.getRight_eye_right_corner().getX(), landmark.getRight_eye_right_corner().getY())
        ).asList()
        detectResult.contour = arrayOf<Point>(
            Point(landmark.getContour_left4().getX(), landmark.getContour_left4().getY()),
            Point(landmark.getContour_right4().getX(), landmark.getContour_right4().getY())
        ).asList()
        // The first nose point is the midpoint of the two nose contour points, e.g. x values 100
        // and 110 give 105; the second point is the tip.
        detectResult.nose = arrayOf<Point>(
            Point(
                (landmark.getNose_contour_left1().getX() + landmark.getNose_contour_right1().getX()) / 2,
                (landmark.getNose_contour_left1().getY() + landmark.getNose_contour_right1().getY()) / 2
            ),
            Point(landmark.getNose_tip().getX(), landmark.getNose_tip().getY())
        ).asList()
        // Mouth points run left corner, upper lip top, right corner, lower lip bottom, going
        // around the mouth.
        detectResult.mouth = arrayOf<Point>(
            Point(landmark.getMouth_left_corner().getX(), landmark.getMouth_left_corner().getY()),
            Point(landmark.getMouth_upper_lip_top().getX(), landmark.getMouth_upper_lip_top().getY()),
            Point(landmark.getMouth_right_corner().getX(), landmark.getMouth_right_corner().getY()),
            Point(landmark.getMouth_lower_lip_bottom().getX(), landmark.getMouth_lower_lip_bottom().getY())
        ).asList()

        // The raw response stays reachable from the result next to the extracted fields.
        detectResult.detectResult = faceplusResult
        return detectResult
    }
}
