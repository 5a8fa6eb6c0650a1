/*
 * Stand-in for the uni-app host (not served): the hooks that the host calls on a plug-in's
 * registered hooksClass when the application and its sub-processes start.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {

    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
