/*
 * Thin static wrappers over android.util.Log for debug and error lines.
 */
package com.lannedor.kino.util;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        // String.valueOf turns a null message into the text "null", so Log gets a string.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
