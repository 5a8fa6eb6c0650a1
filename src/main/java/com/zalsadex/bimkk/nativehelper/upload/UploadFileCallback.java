/*
 * Listener for one file's upload steps: start, percent and KB/s progress, a server verify
 * rejection, the final response text, or a failure message.
 */
package com.zalsadex.bimkk.nativehelper.upload;

import com.zalsadex.bimkk.nativehelper.model.upload.UploadFileInfo;

import java.math.BigDecimal;

public interface UploadFileCallback {

    void onUploadFail(UploadFileInfo uploadFileInfo, String error);

    void onUploadResult(UploadFileInfo uploadFileInfo, String result);

    void onUploadStart(UploadFileInfo uploadFileInfo);

    void onUploadVerify(UploadFileInfo uploadFileInfo);

    void onUploadProgress(UploadFileInfo uploadFileInfo, int progress, BigDecimal speed);
}
