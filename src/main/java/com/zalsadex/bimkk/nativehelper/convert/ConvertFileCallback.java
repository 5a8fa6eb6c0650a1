/*
 * Listener for file conversion: start, integer progress, the final result, and failure with a
 * message.
 */
package com.zalsadex.bimkk.nativehelper.convert;

import com.zalsadex.bimkk.nativehelper.model.convert.ConvertFileInfo;

/**
 * 转换文件的事件回调
 */
public interface ConvertFileCallback {

    void onConvertResult(ConvertFileInfo convertFileInfo);

    void onConvertStart();

    void onConvertProgress(int progress);

    void onConvertFail(ConvertFileInfo convertFileInfo, String errMsg);
}
