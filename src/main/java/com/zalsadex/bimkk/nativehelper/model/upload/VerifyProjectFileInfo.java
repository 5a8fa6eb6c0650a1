/*
 * Immutable value holding a file name, a file size and a project id, set once in the constructor
 * and read through getters; unlike the event models, it has no JSON conversion of its own.
 */
package com.zalsadex.bimkk.nativehelper.model.upload;

public class VerifyProjectFileInfo {

    private final String fileName;

    private final long fileSize;

    private final long projectId;

    public VerifyProjectFileInfo(String fileName, long fileSize, long projectId) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.projectId = projectId;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getProjectId() {
        return projectId;
    }
}
