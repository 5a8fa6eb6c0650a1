/*
 * Counts the app's live activities: init registers this singleton for the Application's lifecycle
 * callbacks, onActivityCreated adds one and onActivityDestroyed removes one, and
 * getAppActivityCount reads the current total. Until init runs nothing is counted and the total
 * stays 0; the other lifecycle callbacks are left empty.
 */
package com.zalsadex.bimkk.nativehelper.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 记录app中存活的Activity数量
 */
public enum AppManager implements Application.ActivityLifecycleCallbacks {

    INSTANCE;

    private Application application;

    private int appActivityCount;

    /**
     * Registers the lifecycle callbacks once per application, however often init is called.
     */
    public void init(Application app) {
        // Passing a different Application registers the callbacks with it as well; the earlier
        // registration is not removed.
        if (application != app) {
            application = app;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public int getAppActivityCount() {
        return appActivityCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        appActivityCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        appActivityCount--;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
