/*
 * Singleton that dispatches conversion results from socket messages to registered
 * ConvertFileCallback listeners. handleSocketResult parses the JSON message and finds the matching
 * ConvertFileInfo in the map stored under EXTRA_ACTION_CONVERT_FILE. It attaches the event name
 * and the parsed JSON to that entry, then calls onConvertResult on every listener. Listeners join
 * and leave through the add and remove methods.
 */
package com.zalsadex.bimkk.nativehelper.convert;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalsadex.bimkk.nativehelper.constants.AppCommonConstants;
import com.zalsadex.bimkk.nativehelper.core.AppExtraParamsHelper;
import com.zalsadex.bimkk.nativehelper.model.convert.ConvertFileInfo;
import com.zalsadex.bimkk.nativehelper.utils.LogHelper;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 文件转换工具类
 */
public enum ConvertFileHelper {

    INSTANCE;

    private static final String TAG = "ConvertFileHelper_";

    /**
     * A set, so adding the same callback twice registers it once; null is ignored on add. Copy on
     * write, as the socket thread walks it while the main thread adds and removes.
     */
    private final Set<ConvertFileCallback> convertFileCallbackSet = new CopyOnWriteArraySet<>();

    public void handleSocketResult(String event, String convertResultMsg) {
        LogHelper.print(TAG + "handleConvertFileResult convertResultMsg: " + convertResultMsg);
        if (TextUtils.isEmpty(convertResultMsg)) {
            LogHelper.print(TAG + "handleConvertFileResult convertResultMsg is null");
            return;
        }
        try {
            JSONObject resultJSON = JSON.parseObject(convertResultMsg);
            // getLongValue gives 0 when fileId is absent, and the map is keyed by the id's decimal
            // string, so fileId 42 looks up key "42".
            long fileId = resultJSON.getLongValue("fileId");
            Object object = AppExtraParamsHelper.INSTANCE.getAppExtraParams(AppCommonConstants.EXTRA_ACTION_CONVERT_FILE);
            // Nothing is dispatched when the stored value is not a Map, the map has no entry for
            // the id, or the entry is not a ConvertFileInfo.
            if (object instanceof Map) {
                Map<String, Object> convertFileMap = (Map<String, Object>) object;
                if (!convertFileMap.isEmpty()) {
                    Object convertFileObject = convertFileMap.get(String.valueOf(fileId));
                    if (convertFileObject instanceof ConvertFileInfo) {
                        ConvertFileInfo convertFileInfo = (ConvertFileInfo) convertFileObject;
                        // The stored ConvertFileInfo is updated in place, so every listener and
                        // any later lookup see the latest event and data.
                        convertFileInfo.setEventType(event);
                        convertFileInfo.setData(resultJSON);
                        // Only onConvertResult is called from here; an exception thrown by a
                        // listener is caught below and stops dispatch to the remaining listeners.
                        for (ConvertFileCallback convertFileCallback : convertFileCallbackSet) {
                            convertFileCallback.onConvertResult(convertFileInfo);
                        }
                        LogHelper.print(TAG + "handleConvertFileSuccess convertFileInfo: " + convertFileInfo);
                    }
                } else {
                    LogHelper.print(TAG + "handleConvertFileResult convertFileMap is empty");
                }
            }

        } catch (Exception e) {
            LogHelper.print(TAG + "handleConvertFileResult error: " + e.getMessage());
        }
    }

    public void addConvertFileCallback(ConvertFileCallback convertFileCallback) {
        if (convertFileCallback != null) {
            convertFileCallbackSet.add(convertFileCallback);
        }
    }

    public void removeConvertFileCallback(ConvertFileCallback convertFileCallback) {
        convertFileCallbackSet.remove(convertFileCallback);
    }
}
