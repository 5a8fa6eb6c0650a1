/*
 * Replacement for the Aliyun OSS Android SDK (not served): which file goes to which bucket and
 * key, in parts of what size, whom to tell of progress and which server to call back at the end.
 */
package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.util.Map;

public class MultipartUploadRequest {

    private final String bucketName;
    private final String objectKey;
    private final String uploadFilePath;
    private long partSize = 256 * 1024;
    private OSSProgressCallback<MultipartUploadRequest> progressCallback;
    private Map<String, String> callbackParam;

    public MultipartUploadRequest(String bucketName, String objectKey, String uploadFilePath) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public long getPartSize() {
        return partSize;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public OSSProgressCallback<MultipartUploadRequest> getProgressCallback() {
        return progressCallback;
    }

    public void setProgressCallback(OSSProgressCallback<MultipartUploadRequest> progressCallback) {
        this.progressCallback = progressCallback;
    }

    public Map<String, String> getCallbackParam() {
        return callbackParam;
    }

    public void setCallbackParam(Map<String, String> callbackParam) {
        this.callbackParam = callbackParam;
    }
}
