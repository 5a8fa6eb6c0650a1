/*
 * Hands the toast to MainThreadHolder, so any thread can call it; it is built and shown on the
 * main thread with the application context.
 */
package com.zalsadex.bimkk.nativehelper.utils;

import android.widget.Toast;

import com.zalsadex.bimkk.nativehelper.core.ApplicationHolder;

/**
 * Toast 提示, 可在任意线程调用, 在主线程显示
 */
public class AppToast {

    public static void toastMsg(String msg) {
        MainThreadHolder.post(() -> Toast.makeText(ApplicationHolder.getAppContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
