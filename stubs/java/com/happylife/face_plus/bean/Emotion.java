package com.happylife.face_plus.bean;

/**
 * Stand-in for the Face++ emotion bean of com.happylife.face_plus (not on Maven Central): seven
 * scores that add up to 100.
 */
public class Emotion {
    private double anger;
    private double disgust;
    private double fear;
    private double happiness;
    private double neutral;
    private double sadness;
    private double surprise;

    public Emotion(double anger, double disgust, double fear, double happiness, double neutral,
                   double sadness, double surprise) {
        this.anger = anger;
        this.disgust = disgust;
        this.fear = fear;
        this.happiness = happiness;
        this.neutral = neutral;
        this.sadness = sadness;
        this.surprise = surprise;
    }

    public double getAnger() {
        return anger;
    }

    public double getDisgust() {
        return disgust;
    }

    public double getFear() {
        return fear;
    }

    public double getHappiness() {
        return happiness;
    }

    public double getNeutral() {
        return neutral;
    }

    public double getSadness() {
        return sadness;
    }

    public double getSurprise() {
        return surprise;
    }
}
