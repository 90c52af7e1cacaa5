package com.pelvefen.document.faceold.convert;

/**
 * Largest value of a score array and where it is.
 */
public class MaxUtils {

    /**
     * The first index holding the largest value, so ties go to the lower index.
     */
    public static int indexOfMax(double[] values) {
        int index = 0;
        for (int i = 1; i < values.length; i++) {
            if (values[i] > values[index]) {
                index = i;
            }
        }
        return index;
    }

    public static double max(double[] values) {
        return values[indexOfMax(values)];
    }
}
