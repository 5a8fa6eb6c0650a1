/*
 * Replacement for the Aliyun OSS Android SDK (not served): an HTTP error answered by the server,
 * with the body it sent.
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {

    private final String rawMessage;

    public ServiceException(int statusCode, String rawMessage) {
        super("HTTP " + statusCode);
        this.rawMessage = rawMessage;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
