/*
 * Thin static front for android.util.Log, one method per level taking the same tag, text and
 * exception arguments.
 */
package app.alert;

import android.util.Log;

public class LogWrapper {

    public static void debug(String tag, String text) {
        Log.d(tag, text);
    }

    public static void error(String tag, String text, Exception ex) {
        Log.e(tag, text, ex);
    }

    public static void info(String tag, String text) {
        Log.i(tag, text);
    }

    /**
     * Verbose calls, with or without a Throwable, are discarded: both bodies are empty.
     */
    public static void verbose(String tag, String text) {
    }

    public static void verboseThrowable(String tag, String text, Throwable tr) {
    }

    public static void warn(String tag, String text) {
        Log.w(tag, text);
    }

    public static void warnException(String tag, String text, Exception ex) {
        Log.w(tag, text, ex);
    }

    public static void warnThrowable(String tag, String text, Throwable tr) {
        Log.w(tag, text, tr);
    }
}
