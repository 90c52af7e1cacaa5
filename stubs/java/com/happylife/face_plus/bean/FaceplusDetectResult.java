package com.happylife.face_plus.bean;

import java.util.List;

/**
 * Stand-in for the Face++ detect result bean of com.happylife.face_plus (not on Maven Central).
 */
public class FaceplusDetectResult {
    private String error_message;
    private List<Face> faces;

    public FaceplusDetectResult(String error_message, List<Face> faces) {
        this.error_message = error_message;
        this.faces = faces;
    }

    /** Null unless the request failed. */
    public String getError_message() {
        return error_message;
    }

    public List<Face> getFaces() {
        return faces;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FaceplusDetectResult{error_message=").append(error_message)
                .append(", faces=[");
        if (faces != null) {
            for (Face face : faces) {
                sb.append("{face_rectangle=").append(face.getFace_rectangle()).append('}');
            }
        }
        return sb.append("]}").toString();
    }
}
