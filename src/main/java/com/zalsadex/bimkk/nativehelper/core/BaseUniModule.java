/*
 * Base class for uni-app native modules that lets JavaScript register callbacks under string tags
 * and lets native code fire them repeatedly. JavaScript calls addKeepAliveJSCallback first, then
 * native code calls invokeKeepAliveJSCallback with the same tag any number of times.
 * removeKeepAliveJSCallback or destroy drops the callbacks. The tag map is the only state these
 * calls share, and an empty tag is ignored by every method.
 */
package com.zalsadex.bimkk.nativehelper.core;

import android.text.TextUtils;

import com.zalsadex.bimkk.nativehelper.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.HashMap;

/**
 * 原生模块基类
 *
 */
public class BaseUniModule extends UniDestroyableModule {

    private static final String TAG = "BaseUniModule_";

    // key 为调用方传入的 tag
    private final HashMap<String, UniJSCallback> keepAliveJSCallbackMap = new HashMap<>();

    public void invokeKeepAliveJSCallback(String tag, Object data) {
        if (TextUtils.isEmpty(tag)) {
            LogHelper.print(TAG + "invokeKeepAliveJSCallback null tag");

            return;
        }

        LogHelper.print(TAG + "invokeKeepAliveJSCallback start, tag: " + tag);

        UniJSCallback callback = keepAliveJSCallbackMap.get(tag);

        if (callback != null) {
            // invokeAndKeepAlive leaves the callback usable, so the same tag can be fired again
            // later with new data.
            callback.invokeAndKeepAlive(data);

            LogHelper.print(TAG + "invokeKeepAliveJSCallback success, tag: " + tag);
        }
        else {
            LogHelper.print(TAG + "invokeKeepAliveJSCallback error, tag callback is null");
        }
    }

    /**
     * Exposed to JavaScript and run on the UI thread.
     */
    @UniJSMethod(uiThread = true)
    public void addKeepAliveJSCallback(String tag, UniJSCallback jsCallback) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        // Putting under an existing tag replaces its earlier callback, so each tag holds at most
        // one.
        keepAliveJSCallbackMap.put(tag, jsCallback);

        LogHelper.print(TAG + "addKeepAliveJSCallback tag: " + tag);
    }

    @UniJSMethod(uiThread = true)
    public void removeKeepAliveJSCallback(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        keepAliveJSCallbackMap.remove(tag);

        LogHelper.print(TAG + "removeKeepAliveJSCallback tag: " + tag);
    }

    @Override
    public void destroy() {
        // Clearing on destruction drops every registered callback, so a later invoke on this
        // instance only logs the missing-callback message.
        keepAliveJSCallbackMap.clear();
    }

}
