package com.zalsadex.bimkk.nativehelper.utils;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

/**
 * 请求地址参数解析
 */
public class HttpParamsUtil {

    /**
     * The url before its "?".
     */
    public static String getUrlPath(String url) {
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    /**
     * The url's query, decoded, as a JSONObject of strings.
     */
    public static JSONObject getUrlParams(String url) {
        JSONObject params = new JSONObject();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
