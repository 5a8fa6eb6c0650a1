/*
 * Process-wide key-value store held by the single enum constant. A put with a null or empty key is
 * ignored, and a put with an existing key overwrites it. A get for an absent key returns null, and
 * clear drops every entry.
 */
package com.zalsadex.bimkk.nativehelper.core;

import android.text.TextUtils;

import com.zalsadex.bimkk.nativehelper.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 暂存数据
 *
 */
@SuppressWarnings("unused")
public enum AppExtraParamsHelper {

    INSTANCE;

    private static final String TAG = "AppExtraParamsHelper_";

    private final Map<String, Object> extraParams = new HashMap<>();

    public Object getAppExtraParams(String key) {
        return extraParams.get(key);
    }

    public void putAppExtraParams(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        LogHelper.print(TAG + "putAppExtraParams paramsKey: " + key + " paramsValue: " + value);

        extraParams.put(key, value);
    }

    public void clearAppExtraParams() {
        extraParams.clear();
    }

}
