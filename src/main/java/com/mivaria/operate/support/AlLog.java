package com.mivaria.operate.support;

import android.util.Log;

/**
 * The SDK's log: messages are formatted only when arguments are given, under the tag that
 * {@link AlContext#initLog(String, String)} sets.
 */
public class AlLog {

    /**
     * Package-private so that AlContext.initLog can replace it.
     */
    static String tag = "AlLog";

    private static String format(String fmt, Object... args) {
        // With no arguments the text is logged as it is, so a plain message containing % cannot
        // throw a format error.
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }

    public static void v(String fmt, Object... args) {
        Log.v(tag, format(fmt, args));
    }

    public static void d(String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void e(String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void e(Throwable t, String fmt, Object... args) {
        Log.e(tag, format(fmt, args), t);
    }
}
