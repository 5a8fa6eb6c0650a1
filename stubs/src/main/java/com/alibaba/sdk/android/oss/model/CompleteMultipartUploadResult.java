/*
 * Replacement for the Aliyun OSS Android SDK (not served): the end of a multipart upload, with
 * the reply of the server that the upload callback was posted to.
 */
package com.alibaba.sdk.android.oss.model;

public class CompleteMultipartUploadResult {

    private final String serverCallbackReturnBody;

    public CompleteMultipartUploadResult(String serverCallbackReturnBody) {
        this.serverCallbackReturnBody = serverCallbackReturnBody;
    }

    public String getServerCallbackReturnBody() {
        return serverCallbackReturnBody;
    }
}
