package com.happylife.face_plus.bean;

/**
 * Stand-in for the Face++ skin status bean of com.happylife.face_plus (not on Maven Central):
 * scores from 0 to 100.
 */
public class Skinstatus {
    private double acne;
    private double dark_circle;
    private double health;
    private double stain;

    public Skinstatus(double acne, double dark_circle, double health, double stain) {
        this.acne = acne;
        this.dark_circle = dark_circle;
        this.health = health;
        this.stain = stain;
    }

    public double getAcne() {
        return acne;
    }

    public double getDark_circle() {
        return dark_circle;
    }

    public double getHealth() {
        return health;
    }

    public double getStain() {
        return stain;
    }
}
