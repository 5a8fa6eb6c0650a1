/*
 * Event model for the state of a single file upload: progress, start time and start size, speed,
 * file identity and size, a result code and result messages, all keyed by an upload tag. It
 * inherits event and toMap from BaseJSEventModel, so the whole state can be passed to the front
 * end as one map. The class only stores values; nothing here computes progress or speed.
 */
package com.zalsadex.bimkk.nativehelper.model.upload;

import com.zalsadex.bimkk.nativehelper.model.base.BaseJSEventModel;

import java.math.BigDecimal;

/**
 * Progress, start time and start size are primitives that default to 0, while fileId, fileSize and
 * resultCode are boxed and stay null until set, so toMap leaves them out under fastjson's default
 * settings rather than reporting zero.
 */
public class UploadFileInfo extends BaseJSEventModel {

    /**
     * 文件的上传进度
     */
    private int uploadProgress;

    /**
     * 文件的上传起始时间
     */
    private long uploadStartTime;

    /**
     * 文件的上传起始大小
     */
    private long uploadStartSize;

    /**
     * 文件的上传速度
     */
    private BigDecimal uploadSpeed;

    /**
     * 文件Id
     */
    private Long fileId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件本地uri地址
     */
    private String fileUri;

    /**
     * 文件大小
     */
    private Long fileSize;

    /**
     * 上传结果
     */
    private String uploadResultMsg;

    /**
     * 结果码, 业务有关
     */
    private Integer resultCode;

    /**
     * 文件上传的token
     */
    private String uploadTag;

    /**
     * 校验结果
     */
    private String verifyResultMsg;

    public UploadFileInfo() {
    }

    /**
     * Starts with only the tag; every other value is filled in later through the setters.
     */
    public UploadFileInfo(String uploadTag) {
        this.uploadTag = uploadTag;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public long getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(long uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public long getUploadStartSize() {
        return uploadStartSize;
    }

    public void setUploadStartSize(long uploadStartSize) {
        this.uploadStartSize = uploadStartSize;
    }

    /**
     * Null until a speed is set; the value is stored as given and is never derived from the start
     * time and start size.
     */
    public BigDecimal getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(BigDecimal uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    /**
     * May return null; a caller that unboxes it into a long gets a NullPointerException if it was
     * never set.
     */
    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * Same null case as fileId: unboxing an unset size throws.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUploadResultMsg() {
        return uploadResultMsg;
    }

    public void setUploadResultMsg(String uploadResultMsg) {
        this.uploadResultMsg = uploadResultMsg;
    }

    public String getUploadTag() {
        return uploadTag;
    }

    public void setUploadTag(String uploadTag) {
        this.uploadTag = uploadTag;
    }

    public String getVerifyResultMsg() {
        return verifyResultMsg;
    }

    public void setVerifyResultMsg(String verifyResultMsg) {
        this.verifyResultMsg = verifyResultMsg;
    }

    /**
     * Null until set, so a caller comparing it with an int through unboxing must check for null
     * first.
     */
    public Integer getResultCode() {
        return resultCode;
    }

    public void setResultCode(Integer resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Leaves out fileId, fileSize, both start values, speed, resultCode and event, so a log line
     * does not show the full upload state.
     */
    @Override
    public String toString() {
        return "UploadFileInfo{" +
                "uploadProgress=" + uploadProgress +
                ", fileName='" + fileName + '\'' +
                ", fileUri='" + fileUri + '\'' +
                ", uploadResultMsg='" + uploadResultMsg + '\'' +
                ", uploadTag='" + uploadTag + '\'' +
                ", verifyResultMsg='" + verifyResultMsg + '\'' +
                '}';
    }
}
