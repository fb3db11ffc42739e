/*
 * Static wrappers over android.util.Log, one for each level, each using the class's simple name as
 * the tag.
 */
package coop.nisc.android.core.log.impl;

import android.util.Log;

/**
 * Writes the app's log lines to the platform log, tagged with the calling class.
 */
public final class Logger {
    private Logger() {
    }

    public static void d(Class<?> type, String message) {
        // String.valueOf turns a null message into the text "null" before it reaches the platform
        // log.
        Log.d(type.getSimpleName(), String.valueOf(message));
    }

    public static void i(Class<?> type, String message) {
        Log.i(type.getSimpleName(), String.valueOf(message));
    }

    public static void w(Class<?> type, String message) {
        Log.w(type.getSimpleName(), String.valueOf(message));
    }

    /**
     * The Throwable overloads pass it on, so its stack trace is logged with the message.
     */
    public static void w(Class<?> type, String message, Throwable throwable) {
        Log.w(type.getSimpleName(), String.valueOf(message), throwable);
    }

    public static void e(Class<?> type, String message) {
        Log.e(type.getSimpleName(), String.valueOf(message));
    }

    public static void e(Class<?> type, String message, Throwable throwable) {
        Log.e(type.getSimpleName(), String.valueOf(message), throwable);
    }
}
