/*
 * Listener for one download's lifecycle. Each method receives the DownloadFileInfo it concerns,
 * plus an error message, a progress value or a result string.
 */
package com.zalsadex.bimkk.nativehelper.download;

import com.zalsadex.bimkk.nativehelper.model.download.DownloadFileInfo;

public interface DownloadFileCallback {

    void onDownloadFail(DownloadFileInfo downloadFileInfo, String error);

    void onDownloadProgress(DownloadFileInfo downloadFileInfo, int progress);

    void onDownloadResult(DownloadFileInfo downloadFileInfo, String result);

    void onDownloadStart(DownloadFileInfo downloadFileInfo);

}
