/*
 * A Handler on the main Looper, made when the class loads, queues runnables to run on the main
 * thread in order, at once or after a delay.
 */
package com.zalsadex.bimkk.nativehelper.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 切换到主线程执行
 */
public class MainThreadHolder {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        MAIN_HANDLER.postDelayed(runnable, delayMillis);
    }
}
