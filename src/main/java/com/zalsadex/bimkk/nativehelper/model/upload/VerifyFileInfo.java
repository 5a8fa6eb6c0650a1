package com.zalsadex.bimkk.nativehelper.model.upload;

/**
 * Immutable value passed when checking a file before upload.
 */
public class VerifyFileInfo {

    private final String fileName;

    private final long fileSize;

    public VerifyFileInfo(String fileName, long fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }
}
