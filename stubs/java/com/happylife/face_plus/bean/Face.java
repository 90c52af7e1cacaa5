package com.happylife.face_plus.bean;

/**
 * Stand-in for the Face++ face bean of com.happylife.face_plus (not on Maven Central).
 */
public class Face {
    private Attributes attributes;
    private Landmark landmark;
    private FaceRectangle face_rectangle;

    public Face(Attributes attributes, Landmark landmark, FaceRectangle face_rectangle) {
        this.attributes = attributes;
        this.landmark = landmark;
        this.face_rectangle = face_rectangle;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public Landmark getLandmark() {
        return landmark;
    }

    public FaceRectangle getFace_rectangle() {
        return face_rectangle;
    }

    /** The face's box in image pixels. */
    public static class FaceRectangle {
        private int left;
        private int top;
        private int width;
        private int height;

        public FaceRectangle(int left, int top, int width, int height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return left + "," + top + " " + width + "x" + height;
        }
    }
}
