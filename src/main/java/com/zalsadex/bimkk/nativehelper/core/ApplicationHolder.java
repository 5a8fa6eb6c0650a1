/*
 * Stores the Application passed to init for static access; getAppContext returns null until init
 * runs.
 */
package com.zalsadex.bimkk.nativehelper.core;

import android.app.Application;

@SuppressWarnings("unused")
public class ApplicationHolder {

    private static Application appContext;

    public static void init(Application context) {
        appContext = context;
    }

    public static Application getAppContext() {
        return appContext;
    }
}
