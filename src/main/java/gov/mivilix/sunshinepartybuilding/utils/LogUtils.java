/*
 * Writes error-level messages to the Android log under one fixed tag for the whole app.
 */
package gov.mivilix.sunshinepartybuilding.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtils {
    private static final String TAG = "PartyBuilding";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
