package com.happylife.face_plus.util;

import com.happylife.face_plus.bean.FaceplusDetectResult;

/**
 * Stand-in for the happylife FaceplusResultUtil (not on Maven Central): a result is good when it
 * exists, carries no error message and has a face list.
 */
public class FaceplusResultUtil {
    public static boolean checkFacePlusResult(FaceplusDetectResult result) {
        return result != null && result.getError_message() == null && result.getFaces() != null;
    }
}
