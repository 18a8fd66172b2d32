/*
 * Maps look-and-feel choices to drawing values: font families to Android Typeface constants, and
 * font styles to Typeface style flags. Font sizes and grid line options map to fixed float
 * factors. Each enum constant gets its values at construction and exposes them through getters,
 * with no shared state.
 */
package com.onegravity.sudoku.setting;

import android.graphics.Typeface;

/**
 * Types to define the Look & Feel of the app (which font to be used for the digits,
 * what font size, font style, etc.)
 */
public final class LookAndFeelTypes {

    public enum FontFamily {
        SANS_SERIF, MONOSPACE, SERIF;

        public final Typeface getTypeface() {
            switch (this) {
                case MONOSPACE:
                    return Typeface.MONOSPACE;
                case SERIF:
                    return Typeface.SERIF;
                case SANS_SERIF:
                // The default shares the SANS_SERIF branch, so the method returns on every path.
                default:
                    return Typeface.SANS_SERIF;
            }
        }
    }

    public enum FontStyle {
        REGULAR, BOLD, ITALIC;

        /**
         * BOLD and ITALIC are never combined here, so Typeface.BOLD_ITALIC is never returned.
         */
        public final int getStyleFlags() {
            switch (this) {
                case BOLD:
                    return Typeface.BOLD;
                case ITALIC:
                    return Typeface.ITALIC;
                case REGULAR:
                default:
                    return Typeface.NORMAL;
            }
        }
    }

    public enum FontSize {
        /**
         * Factors descend in declaration order, so ordinal 0 has the largest scale (0.95) and
         * ordinal 4 the smallest (0.45).
         */
        VERY_LARGE(0.95f),
        LARGE(0.75f),
        REGULAR(0.65f),
        SMALL(0.55f),
        VERY_SMALL(0.45f);

        private float fontScale;

        FontSize(float fontScale) {
            this.fontScale = fontScale;
        }

        public final float getFontScale() {
            return fontScale;
        }
    }

    public enum PencilMarksFontSize {
        /**
         * At each level these factors are higher than the matching digit factors; REGULAR, for
         * example, is 0.8 against 0.65.
         */
        VERY_LARGE(0.98f),
        LARGE(0.9f),
        REGULAR(0.8f),
        SMALL(0.65f),
        VERY_SMALL(0.5f);

        private float fontScale;

        PencilMarksFontSize(float fontScale) {
            this.fontScale = fontScale;
        }

        public final float getFontScale() {
            return fontScale;
        }
    }

    public enum GridLineWidth {
        /**
         * The first argument is the line width and the second the gap width; REGULAR, for example,
         * pairs a 2.5 line with a 1 gap.
         */
        VERY_THICK(4, 2.5f),
        THICK(3, 1.5f),
        REGULAR(2.5f, 1),
        THIN(1.75f, 0.75f),
        VERY_THIN(1.25f, 0.5f);

        private float lineWidth;

        private float gapWidth;

        GridLineWidth(float lineWidth, float gapWidth) {
            this.lineWidth = lineWidth;
            this.gapWidth = gapWidth;
        }

        public final float getLineWidth() {
            return lineWidth;
        }

        public final float getGapWidth() {
            return gapWidth;
        }
    }

}
