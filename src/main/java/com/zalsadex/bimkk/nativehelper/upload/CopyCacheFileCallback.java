/*
 * Reports a batch copy into cache: the copied files' info, or an error text.
 */
package com.zalsadex.bimkk.nativehelper.upload;

import com.zalsadex.bimkk.nativehelper.model.upload.UploadFileInfo;

import java.util.List;

public interface CopyCacheFileCallback {

   void onSuccess(List<UploadFileInfo> uploadFileCache);

   void onError(String message);
}
