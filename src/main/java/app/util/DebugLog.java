/*
 * Forwards tag and message unchanged to android.util.Log at info and error level.
 */
package app.util;

import android.util.Log;

/** Logs info and errors. */
public class DebugLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
