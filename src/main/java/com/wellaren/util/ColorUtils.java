/*
 * Picks black or white text for a background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * White against a dark colour, black against a light one, by perceived luminance.
     */
    public static int getContrastColor(final int color) {
        // The weights sum to 1, so luminance runs from 0 to 1; grey 0x808080 gives 128/255 ≈ 0.502
        // and gets black.
        final double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.WHITE : Color.BLACK;
    }
}
