package cn.kkk.tools;

import android.util.Log;

/**
 * Stand-in for the publisher's log tool: android.util.Log under one tag.
 */
public class LogUtils {

    public static final String TAG = "LogUtils";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
