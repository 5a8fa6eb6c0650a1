/*
 * Event model for one conversion task, keyed by a conversion tag, that carries a file id plus the
 * event type and JSON payload of a message received over the web socket. As a BaseJSEventModel, it
 * can be passed on through toMap, which includes these fields next to event.
 */
package com.zalsadex.bimkk.nativehelper.model.convert;

import com.alibaba.fastjson.JSONObject;
import com.zalsadex.bimkk.nativehelper.model.base.BaseJSEventModel;

public class ConvertFileInfo extends BaseJSEventModel {

    /**
     * 文件ID
     */
    private long fileId;

    /**
     * 转换任务的Token
     */
    private String convertTag;

    /**
     * web socket 回调过来的事件
     */
    private String eventType;

    /**
     * web socket 回调过来的数据内容
     */
    private JSONObject data;

    public ConvertFileInfo() {
    }

    /**
     * Only the tag is set here; fileId stays 0 and the other fields stay null until their setters
     * run.
     */
    public ConvertFileInfo(String convertTag) {
        this.convertTag = convertTag;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getConvertTag() {
        return convertTag;
    }

    public void setConvertTag(String convertTag) {
        this.convertTag = convertTag;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * Prints data through JSONObject's own toString, so a large payload gives a long line; event
     * from the base class is left out.
     */
    @Override
    public String toString() {
        return "ConvertFileInfo{" +
                "fileId=" + fileId +
                ", convertTag='" + convertTag + '\'' +
                ", eventType='" + eventType + '\'' +
                ", data=" + data +
                '}';
    }
}
