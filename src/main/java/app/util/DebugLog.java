package app.util;

import android.util.Log;

/** Starts the text of a debug message (the callers append to it); logs info and errors. */
public class DebugLog {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
