package com.km.cutpaste.crazaart.processing;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * The brightness, contrast and saturation of the image editor's adjust sheet as one colour
 * filter. Each value is 0 when neutral, so a builder left untouched gives the identity.
 */
public class ColorAdjustment {

    private ColorAdjustment() {
    }

    public static class Builder {
        private int brightness;
        private int contrast;
        private int saturation;

        /** -100 (darker) to 100 (lighter): the value is added to each of R, G and B. */
        public Builder setBrightness(int brightness) {
            this.brightness = brightness;
            return this;
        }

        /**
         * -1 to 100: each channel is stretched about mid-grey (128) by 1 + contrast / 100, so 100
         * doubles the distance from grey and -1 flattens it a little.
         */
        public Builder setContrast(int contrast) {
            this.contrast = contrast;
            return this;
        }

        /** -100 (grey) to 100 (twice as saturated). */
        public Builder setSaturation(int saturation) {
            this.saturation = saturation;
            return this;
        }

        /** Saturation first, then contrast, then brightness, as one colour matrix. */
        public ColorMatrixColorFilter build() {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1f + saturation / 100f);

            float scale = 1f + contrast / 100f;
            float offset = 128f * (1f - scale);
            ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                    scale, 0, 0, 0, offset,
                    0, scale, 0, 0, offset,
                    0, 0, scale, 0, offset,
                    0, 0, 0, 1, 0});
            matrix.postConcat(contrastMatrix);

            ColorMatrix brightnessMatrix = new ColorMatrix(new float[]{
                    1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0});
            matrix.postConcat(brightnessMatrix);
            return new ColorMatrixColorFilter(matrix);
        }
    }
}
