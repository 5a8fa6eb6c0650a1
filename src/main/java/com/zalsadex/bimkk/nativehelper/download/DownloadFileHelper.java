/*
 * Downloads a file over HTTP into the public Download folder, reporting every step to the
 * registered DownloadFileCallback listeners on the OkHttp callback thread. From Android Q the file
 * is written through MediaStore Downloads and localUri is its content uri; before Q it is a plain
 * file below the public Downloads folder and localUri is its path. A finished download is recorded
 * in the user's download history.
 */
package com.zalsadex.bimkk.nativehelper.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.zalsadex.bimkk.nativehelper.core.ApplicationHolder;
import com.zalsadex.bimkk.nativehelper.model.download.DownloadFileInfo;
import com.zalsadex.bimkk.nativehelper.net.OkHttpManager;
import com.zalsadex.bimkk.nativehelper.utils.LogHelper;
import com.zalsadex.bimkk.nativehelper.utils.StorageHelper;

import dc.squareup.okhttp3.Call;
import dc.squareup.okhttp3.Callback;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.Response;
import dc.squareup.okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A single shared instance: every registered callback hears about every download, so a listener
 * tells downloads apart by the DownloadFileInfo it is handed, for example by its downloadTag.
 */
public enum DownloadFileHelper {
    INSTANCE;

    private static final String TAG = "DownloadFileHelper_";

    /**
     * A copy-on-write set lets callbacks be added or removed on one thread while the OkHttp thread
     * iterates it, and adding the same callback twice still delivers each event to it once.
     */
    private final Set<DownloadFileCallback> downloadFileCallbackSet = new CopyOnWriteArraySet<>();

    public void addDownloadFileCallback(DownloadFileCallback callback) {
        // Null callbacks are dropped here, so the loops below only meet real callbacks.
        if (callback != null) {
            downloadFileCallbackSet.add(callback);
        }
    }

    public void removeDownloadFileCallback(DownloadFileCallback callback) {
        downloadFileCallbackSet.remove(callback);
    }

    /**
     * onDownloadStart runs on the caller's thread before the request is queued; progress, result
     * and fail events follow later on the OkHttp thread, so this returns before any byte arrives.
     */
    public void downloadFile(String userId, String token, DownloadFileInfo downloadFileInfo) {
        for (DownloadFileCallback callback : downloadFileCallbackSet) {
            callback.onDownloadStart(downloadFileInfo);
        }
        try {
            // The token goes into the Authorization header unchanged; a url the builder rejects
            // throws before enqueue and reaches the outer catch.
            Request request = new Request.Builder().url(downloadFileInfo.getUrl()).addHeader("Authorization", token).get().build();
            OkHttpManager.INSTANCE.getAppHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handleDownloadFail(downloadFileInfo, "onFailure: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // try-with-resources closes the body on every path, including the early return
                    // for an error status.
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful() || body == null) {
                            handleDownloadFail(downloadFileInfo, "onResponse: " + response.code() + " " + response.message());
                            return;
                        }
                        // The write sets localUri first, so the history record and the success
                        // event both carry where the file went; a failure while writing skips
                        // history and success and ends in handleDownloadFail.
                        writeToDownloads(downloadFileInfo, body);
                        DownloadHistoryHelper.putDownloadHistory(userId, downloadFileInfo);
                        LogHelper.print(TAG + "download success: " + downloadFileInfo);
                        for (DownloadFileCallback callback : downloadFileCallbackSet) {
                            callback.onDownloadResult(downloadFileInfo, "下载成功");
                        }
                    } catch (Throwable t) {
                        handleDownloadFail(downloadFileInfo, "onResponse: " + t.getMessage());
                    }
                }
            });
        } catch (Throwable t) {
            handleDownloadFail(downloadFileInfo, t.getMessage());
        }
    }

    /**
     * localUri is set before any byte is copied, so after a failed copy the info still points at
     * the partly written entry or file.
     */
    private void writeToDownloads(DownloadFileInfo downloadFileInfo, ResponseBody body) throws IOException {
        OutputStream output;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = ApplicationHolder.getAppContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, downloadFileInfo.getFileName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, StorageHelper.getRelativeDownloadsDirPath());
            Uri fileUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (fileUri == null) {
                throw new IOException("insert into MediaStore failed");
            }
            downloadFileInfo.setLocalUri(fileUri.toString());
            output = resolver.openOutputStream(fileUri);
        } else {
            File dir = new File(StorageHelper.getPublicDownloadsDirPath());
            // The mkdirs result is not checked; a folder that could not be made shows up as an
            // IOException from FileOutputStream.
            dir.mkdirs();
            File file = new File(dir, downloadFileInfo.getFileName());
            downloadFileInfo.setLocalUri(file.getAbsolutePath());
            output = new FileOutputStream(file);
        }
        // contentLength is -1 when the server sends no length, and progress then stays 0
        // throughout.
        long total = body.contentLength();
        long current = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        try (InputStream input = body.byteStream(); OutputStream out = output) {
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                // Long arithmetic keeps current * 100 from overflowing on large files. With total
                // 51200 and a first read of 8192, progress is 819200 / 51200 = 16; only a change
                // of the whole percent fires callbacks, so a body matching its length gives at
                // most one event per value from 0 to 100.
                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    for (DownloadFileCallback callback : downloadFileCallbackSet) {
                        callback.onDownloadProgress(downloadFileInfo, progress);
                    }
                }
            }
        }
    }

    private void handleDownloadFail(DownloadFileInfo downloadFileInfo, String failMsg) {
        LogHelper.print(TAG + "download fail: " + downloadFileInfo + " " + failMsg);
        for (DownloadFileCallback callback : downloadFileCallbackSet) {
            callback.onDownloadFail(downloadFileInfo, failMsg);
        }
    }
}
