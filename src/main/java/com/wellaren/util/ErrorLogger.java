/*
 * Logs exceptions at error level under one tag.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(final Exception ex) {
        // String.valueOf turns a null message into "null".
        Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
    }
}
