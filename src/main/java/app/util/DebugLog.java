package app.util;

/** Starts the text of a debug message; the callers append to it. */
public class DebugLog {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
