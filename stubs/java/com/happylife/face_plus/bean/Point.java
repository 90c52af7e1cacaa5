package com.happylife.face_plus.bean;

/**
 * Stand-in for the Face++ landmark point bean of com.happylife.face_plus (not on Maven Central).
 */
public class Point {
    private int x;
    private int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
