/*
 * Writes each message at info level under the app tag; String.valueOf prints a null message as
 * "null".
 */
package com.zalsadex.bimkk.nativehelper.utils;

import android.util.Log;

import com.zalsadex.bimkk.nativehelper.constants.AppCommonConstants;

/**
 * 日志输出, tag 为 app 前缀
 */
public class LogHelper {

    public static void print(String msg) {
        Log.i(AppCommonConstants.APP_PREFIX_TAG, String.valueOf(msg));
    }
}
