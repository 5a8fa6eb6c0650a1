/*
 * Unchecked exception that keeps its own message and a separate detail message; the fluent setters
 * return the same instance, so both can be set in one expression before throwing.
 */
package com.zalsadex.bimkk.nativehelper.exception;

public class UploadException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private String message;
    private String detailMessage;

    public UploadException() {
    }

    public UploadException(String message) {
        this.message = message;
    }

    /**
     * Returns only this class's field, never the superclass message; the constructors do not pass
     * the text to RuntimeException, so after the no-argument constructor this is null until
     * setMessage is called.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public UploadException setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public UploadException setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
        return this;
    }
}
