package utils;

import android.util.Log;

/**
 * The project's log calls, written to android.util.Log under one tag.
 */
public final class BBLog {

    private static final String TAG = "BBLog";

    private BBLog() {}

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
