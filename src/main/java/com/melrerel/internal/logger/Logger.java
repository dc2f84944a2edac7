package com.melrerel.internal.logger;

import android.util.Log;

/**
 * Writes to android.util.Log under one tag. The arguments of a call are joined with spaces, so
 * d("Sent", 42, "ok") logs "Sent 42 ok".
 */
public class Logger {
    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void d(Object... args) {
        Log.d(tag, join(args));
    }

    public void i(Object... args) {
        Log.i(tag, join(args));
    }

    public void w(Object... args) {
        Log.w(tag, join(args));
    }

    public void e(Object... args) {
        Log.e(tag, join(args));
    }

    /**
     * The throwable is its own parameter, so it is logged with its stack trace rather than joined
     * as text.
     */
    public void e(Throwable throwable, Object... args) {
        Log.e(tag, join(args), throwable);
    }

    private static String join(Object[] args) {
        // A null array logs "null", and a null element is appended as "null".
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // Spaces go only between arguments, so a single argument is logged unchanged.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(arg);
        }
        return sb.toString();
    }
}
