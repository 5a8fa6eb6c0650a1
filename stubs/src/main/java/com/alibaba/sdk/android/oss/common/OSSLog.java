/*
 * Replacement for the Aliyun OSS Android SDK (not served): its log, written to Android's Log.
 */
package com.alibaba.sdk.android.oss.common;

import android.util.Log;

public class OSSLog {

    private static final String TAG = "OSS-Android-SDK";

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
