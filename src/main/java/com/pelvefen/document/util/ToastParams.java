/*
 * A holder for toast gravity, offsets and duration, with no setters, built through the nested
 * builder.
 */
package com.pelvefen.document.util;

public class ToastParams {
    private int gravity;

    private int xOffset;

    private int yOffset;

    private int duration;

    public int getGravity() {
        return gravity;
    }

    public int getXOffset() {
        return xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public int getDuration() {
        return duration;
    }

    public static class ToastParamsBuilder {
        private int gravity;

        private int xOffset;

        private int yOffset;

        public int duration;

        public ToastParamsBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Copies the builder's values. The offsets stay 0 because only gravity has a setter, and
         * duration comes from its public field, which defaults to 0, the value of
         * Toast.LENGTH_SHORT.
         */
        public ToastParams build() {
            ToastParams params = new ToastParams();
            params.gravity = this.gravity;
            params.xOffset = this.xOffset;
            params.yOffset = this.yOffset;
            params.duration = duration;
            return params;
        }
    }
}
