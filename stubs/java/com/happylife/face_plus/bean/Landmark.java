package com.happylife.face_plus.bean;

/**
 * Stand-in for the Face++ landmark bean of com.happylife.face_plus (not on Maven Central), with
 * the points the app reads. The points are placed at fixed proportions of a frontal face inside
 * the face rectangle.
 */
public class Landmark {
    private Point left_eyebrow_left_corner;
    private Point right_eyebrow_right_corner;
    private Point left_eye_left_corner;
    private Point left_eye_right_corner;
    private Point right_eye_left_corner;
    private Point right_eye_right_corner;
    private Point contour_left1;
    private Point contour_right1;
    private Point contour_left4;
    private Point contour_right4;
    private Point nose_contour_left1;
    private Point nose_contour_right1;
    private Point nose_tip;
    private Point mouth_left_corner;
    private Point mouth_upper_lip_top;
    private Point mouth_right_corner;
    private Point mouth_lower_lip_bottom;

    /**
     * Face++ reports each landmark where it detects it on the face, but here every point follows
     * from the rectangle alone, so equal boxes always get equal points and a turned head moves
     * none of them.
     */
    public Landmark(int left, int top, int width, int height) {
        left_eyebrow_left_corner = at(left, top, width, height, 0.15f, 0.30f);
        right_eyebrow_right_corner = at(left, top, width, height, 0.85f, 0.30f);
        left_eye_left_corner = at(left, top, width, height, 0.20f, 0.40f);
        left_eye_right_corner = at(left, top, width, height, 0.40f, 0.40f);
        right_eye_left_corner = at(left, top, width, height, 0.60f, 0.40f);
        right_eye_right_corner = at(left, top, width, height, 0.80f, 0.40f);
        contour_left1 = at(left, top, width, height, 0.0f, 0.42f);
        contour_right1 = at(left, top, width, height, 1.0f, 0.42f);
        contour_left4 = at(left, top, width, height, 0.06f, 0.68f);
        contour_right4 = at(left, top, width, height, 0.94f, 0.68f);
        nose_contour_left1 = at(left, top, width, height, 0.42f, 0.45f);
        nose_contour_right1 = at(left, top, width, height, 0.58f, 0.45f);
        nose_tip = at(left, top, width, height, 0.50f, 0.62f);
        mouth_left_corner = at(left, top, width, height, 0.33f, 0.78f);
        mouth_upper_lip_top = at(left, top, width, height, 0.50f, 0.73f);
        mouth_right_corner = at(left, top, width, height, 0.67f, 0.78f);
        mouth_lower_lip_bottom = at(left, top, width, height, 0.50f, 0.85f);
    }

    private static Point at(int left, int top, int width, int height, float fx, float fy) {
        return new Point(left + Math.round(width * fx), top + Math.round(height * fy));
    }

    public Point getLeft_eyebrow_left_corner() {
        return left_eyebrow_left_corner;
    }

    public Point getRight_eyebrow_right_corner() {
        return right_eyebrow_right_corner;
    }

    public Point getLeft_eye_left_corner() {
        return left_eye_left_corner;
    }

    public Point getLeft_eye_right_corner() {
        return left_eye_right_corner;
    }

    public Point getRight_eye_left_corner() {
        return right_eye_left_corner;
    }

    public Point getRight_eye_right_corner() {
        return right_eye_right_corner;
    }

    public Point getContour_left1() {
        return contour_left1;
    }

    public Point getContour_right1() {
        return contour_right1;
    }

    public Point getContour_left4() {
        return contour_left4;
    }

    public Point getContour_right4() {
        return contour_right4;
    }

    public Point getNose_contour_left1() {
        return nose_contour_left1;
    }

    public Point getNose_contour_right1() {
        return nose_contour_right1;
    }

    public Point getNose_tip() {
        return nose_tip;
    }

    public Point getMouth_left_corner() {
        return mouth_left_corner;
    }

    public Point getMouth_upper_lip_top() {
        return mouth_upper_lip_top;
    }

    public Point getMouth_right_corner() {
        return mouth_right_corner;
    }

    public Point getMouth_lower_lip_bottom() {
        return mouth_lower_lip_bottom;
    }
}
