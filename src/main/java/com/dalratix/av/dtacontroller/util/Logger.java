/*
 * Static helpers that send a message to android.util.Log at debug, info, error or verbose level
 * under the caller's tag. The one-argument log uses the class's own TAG.
 */
package com.dalratix.av.dtacontroller.util;

import android.util.Log;

/** Log calls of the player classes. */
public class Logger {

    private static final String TAG = "DtaController";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }
}
