/*
 * Base model for events handed to the front end: it holds an event type string and turns itself,
 * with every property of a subclass, into a map by a JSON round trip through fastjson.
 */
package com.zalsadex.bimkk.nativehelper.model.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BaseJSEventModel {
    /**
     * 当前事件的类型, 用于判断前端响应的事件
     */
    private String event;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public BaseJSEventModel(String event) {
        this.event = event;
    }

    public BaseJSEventModel() {
    }

    /**
     * 将当前事件模型转成Map返回
     *
     * @return Map
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        try {
            // Serializes through the runtime class's getters, so subclass properties are included
            // and null fields are left out under fastjson's defaults; on any failure the stack
            // trace is printed and the empty map created above is returned instead of null.
            map = JSON.parseObject(JSON.toJSONString(this), JSONObject.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return map;
    }
}
