/*
 * Stand-in for the uni-app host (not served): the page instance a module belongs to. The host
 * hands global events on to JS; here they go to the log, and a host may override the method.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UniSDKInstance {

    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.i("UniSDKInstance", eventName + " " + params);
    }
}
