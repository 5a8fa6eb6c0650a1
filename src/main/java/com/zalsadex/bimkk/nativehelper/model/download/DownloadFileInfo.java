/*
 * A mutable bean of one download's ids, tag, file name, url, size, time, local uri, progress and
 * result message, with plain getters and setters and no checks. DownloadFileHelper reads url and
 * fileName and writes localUri while saving the file, and the whole object goes to the callbacks
 * and the history. toString prints only id, name, url, localUri, progress and tag, and is what the
 * download logs show.
 */
package com.zalsadex.bimkk.nativehelper.model.download;

import com.zalsadex.bimkk.nativehelper.model.base.BaseJSEventModel;

/**
 * Event payload describing one file download; the same object is stored in the download history.
 */
public class DownloadFileInfo extends BaseJSEventModel {

    /**
     * 下载记录Id
     */
    private String downloadId;

    /**
     * 下载任务的tag
     */
    private String downloadTag;

    /**
     * 文件Id
     */
    private String fileId;

    /**
     * 文件名称
     */
    private String fileName;

    /**
     * 文件下载地址
     */
    private String url;

    /**
     * 文件大小
     */
    private String fileSize;

    /**
     * 文件创建时间
     */
    private String createTime;

    /**
     * 文件本地uri地址
     */
    private String localUri;

    /**
     * 文件的下载进度
     */
    private int downloadProgress;

    /**
     * 下载结果
     */
    private String downloadResultMsg;

    public DownloadFileInfo() {
    }

    /**
     * Starts with only the tag set; the tests build a history record this way and fill localUri by
     * hand.
     */
    public DownloadFileInfo(String downloadTag) {
        this.downloadTag = downloadTag;
    }

    public String getDownloadId() {
        return downloadId;
    }

    /**
     * The tests read this back after DownloadHistoryHelper.putDownloadHistory and use it to rename
     * or delete the record.
     */
    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getDownloadTag() {
        return downloadTag;
    }

    public void setDownloadTag(String downloadTag) {
        this.downloadTag = downloadTag;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLocalUri() {
        return localUri;
    }

    /**
     * From Android Q this is a MediaStore content uri string, before Q an absolute file path; the
     * history delete in the tests covers both forms.
     */
    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getDownloadResultMsg() {
        return downloadResultMsg;
    }

    public void setDownloadResultMsg(String downloadResultMsg) {
        this.downloadResultMsg = downloadResultMsg;
    }

    @Override
    public String toString() {
        return "DownloadFileInfo{" +
                "downloadId='" + downloadId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", localUri='" + localUri + '\'' +
                ", downloadProgress=" + downloadProgress +
                ", downloadTag='" + downloadTag + '\'' +
                '}';
    }
}
