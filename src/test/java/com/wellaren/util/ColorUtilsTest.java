/*
 * Checks that getContrastColor gives white for a dark blue and black for a light yellow.
 */
package com.wellaren.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;

public class ColorUtilsTest {
    @Test
    public void whiteOnDarkBlackOnLight() {
        assertEquals(Color.WHITE, ColorUtils.getContrastColor(Color.parseColor("#3F51B5")));
        assertEquals(Color.BLACK, ColorUtils.getContrastColor(Color.parseColor("#FFEB3B")));
    }
}
