package com.happylife.face_plus;

/**
 * Stand-in for the happylife Face++ client (com.happylife.face_plus, not on Maven Central; the
 * face-analysis web service is not rebuilt). No keys are needed: FaceplusApi analyses the image
 * on the device.
 */
public class FacePlusClient {
    public static void init(String apiKey, String apiSecret) {
    }
}
