/*
 * Keeps each id's download history as a JSON array of DownloadFileInfo in an MMKV instance named
 * download_history_ plus that id, under the key history. Each write method reads the whole array,
 * parses it with fastjson, changes it in memory and writes the whole array back. Delete and rename
 * may also act on the downloaded file itself, through the ContentResolver for content: URIs or the
 * File API for plain paths. Both return the JSON they saved.
 */
package com.zalsadex.bimkk.nativehelper.download;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zalsadex.bimkk.nativehelper.core.ApplicationHolder;
import com.zalsadex.bimkk.nativehelper.model.download.DownloadFileInfo;
import com.zalsadex.bimkk.nativehelper.utils.LogHelper;
import com.zalsadex.bimkk.nativehelper.utils.StorageHelper;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载历史
 *
 */
public class DownloadHistoryHelper {

    private static final String HISTORY_START_TAG = "download_history_";
    private static final String HISTORY_KEY = "history";

    /**
     * Each id gets its own MMKV instance, so histories of different ids never mix; for id "42" the
     * instance is download_history_42.
     */
    public static MMKV getHistoryMMKV(String id) {
        return MMKV.mmkvWithID(HISTORY_START_TAG + id);
    }

    public static String getDownloadHistory(String id) {
        // An empty id returns "" without opening storage; otherwise the stored JSON string is
        // returned unparsed.
        if (TextUtils.isEmpty(id)) {
            return "";
        }

        MMKV historyMMKV = getHistoryMMKV(id);

        return historyMMKV.decodeString(HISTORY_KEY);
    }

    public static void putDownloadHistory(String id, DownloadFileInfo downloadFileInfo) {
        // A record without a downloadId gets D_ followed by the current epoch milliseconds, which
        // delete and rename later match against.
        if (TextUtils.isEmpty(downloadFileInfo.getDownloadId())) {
            downloadFileInfo.setDownloadId("D_" + System.currentTimeMillis());
        }

        MMKV historyMMKV = getHistoryMMKV(id);

        String historyJSON = historyMMKV.getString(HISTORY_KEY, "");

        List<DownloadFileInfo> downloadFileInfos = new ArrayList<>();

        List<DownloadFileInfo> parsedDownloadFileInfos = JSON.parseArray(historyJSON, DownloadFileInfo.class);

        // A missing or empty stored array leaves the new record alone in the list.
        if (parsedDownloadFileInfos != null && !parsedDownloadFileInfos.isEmpty()) {
            downloadFileInfos.addAll(parsedDownloadFileInfos);
        }

        // The record is appended with no duplicate check, so the array stays in insertion order
        // and a repeated id is stored twice.
        downloadFileInfos.add(downloadFileInfo);

        LogHelper.print("putDownloadHistory downloadFileInfo: " + downloadFileInfo);

        historyMMKV.putString(HISTORY_KEY, JSON.toJSONString(downloadFileInfos));
    }

    public static String deleteDownloadHistory(String id, String downloadFileInfoId, boolean deleteLocalFile) {
        MMKV historyMMKV = getHistoryMMKV(id);

        String historyJSON = historyMMKV.getString(HISTORY_KEY, "");

        List<DownloadFileInfo> downloadFileInfos = JSON.parseArray(historyJSON, DownloadFileInfo.class);

        // An empty or missing history returns "" and writes nothing.
        if (downloadFileInfos == null || downloadFileInfos.isEmpty()) {
            return "";
        }

        DownloadFileInfo downloadFileInfo = null;

        // The scan stops at the first record whose downloadId equals the given id, so only that
        // record is removed even if the id repeats.
        for (int i = 0; i < downloadFileInfos.size(); i++) {
            DownloadFileInfo temp = downloadFileInfos.get(i);

            if (TextUtils.equals(downloadFileInfoId, temp.getDownloadId())) {
                downloadFileInfo = temp;

                break;
            }
        }

        //可能已被删除
        downloadFileInfos.remove(downloadFileInfo);

        LogHelper.print("deleteDownloadHistory  downloadFileInfo: " + downloadFileInfo);

        // The record leaves the list whatever happens to the file. A content: URI is deleted
        // through the ContentResolver, and anything else is treated as a filesystem path.
        if (deleteLocalFile && downloadFileInfo != null) {
            try {
                String localUri = downloadFileInfo.getLocalUri();

                if (localUri.startsWith("content:")) {
                    Uri fileUri = Uri.parse(localUri);

                    ApplicationHolder.getAppContext().getContentResolver().delete(fileUri, null, null);

                    LogHelper.print("deleteDownloadHistory delete fileUri: " + downloadFileInfo.getLocalUri());
                }
                else {
                    File localFile = new File(localUri);

                    localFile.delete();

                    LogHelper.print("deleteDownloadHistory delete localFile: " + downloadFileInfo.getLocalUri());
                }
            }
            catch (Throwable e) {
                // A failure while deleting the file is logged and swallowed, and the shortened
                // list is still saved.
                e.printStackTrace();

                LogHelper.print("deleteDownloadHistory delete localUri error");
            }
        }

        // Returning the JSON just stored gives the caller the updated history without a second
        // read.
        String resultJSON = JSON.toJSONString(downloadFileInfos);

        historyMMKV.putString(HISTORY_KEY, resultJSON);

        return resultJSON;
    }

    public static String renameDownloadHistory(String id, String downloadFileInfoId, String fileName) {
        MMKV historyMMKV = getHistoryMMKV(id);

        String historyJSON = historyMMKV.getString(HISTORY_KEY, "");

        List<DownloadFileInfo> downloadFileInfos = JSON.parseArray(historyJSON, DownloadFileInfo.class);

        // An empty or missing history returns "" without writing.
        if (downloadFileInfos == null || downloadFileInfos.isEmpty()) {
            return "";
        }

        DownloadFileInfo downloadFileInfo = null;

        for (int i = 0; i < downloadFileInfos.size(); i++) {
            DownloadFileInfo temp = downloadFileInfos.get(i);

            if (TextUtils.equals(downloadFileInfoId, temp.getDownloadId())) {
                downloadFileInfo = temp;

                break;
            }
        }

        // 未找到对应记录时不做改动
        if (downloadFileInfo == null) {
            return JSON.toJSONString(downloadFileInfos);
        }

        // The old name is kept so a rejected rename below Q can restore it.
        String oldFileName = downloadFileInfo.getFileName();

        // The new name is set before any file work, so if that work throws, the saved record keeps
        // the new name.
        downloadFileInfo.setFileName(fileName);

        LogHelper.print("renameDownloadHistory downloadFileInfo: " + downloadFileInfo);

        try {
            String localUri = downloadFileInfo.getLocalUri();

            // From Q on, a content: URI is renamed by updating its MediaStore row. RELATIVE_PATH
            // is also set to the downloads directory, which places the item there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (localUri.startsWith("content:")) {
                    Uri fileUri = Uri.parse(localUri);

                    ContentValues fileNameValues = new ContentValues();

                    fileNameValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);

                    fileNameValues.put(MediaStore.MediaColumns.RELATIVE_PATH, StorageHelper.getRelativeDownloadsDirPath());

                    ApplicationHolder.getAppContext().getContentResolver().update(fileUri, fileNameValues, null, null);

                    LogHelper.print("renameDownloadHistory rename fileUri: " + downloadFileInfo.getLocalUri());
                }
            }
            else {
                File oldFile = new File(localUri);

                // The separator is appended here, so a name "a.pdf" yields the downloads path
                // followed by "/a.pdf".
                String downloadsDirPath = StorageHelper.getPublicDownloadsDirPath() + "/";

                String newFilePath = downloadsDirPath + fileName;

                File newFile = new File(newFilePath);

                // The new name must stay inside the downloads directory after canonicalisation; a
                // name such as "../x", or a rename that fails, keeps the old name and path.
                if (isInsideDir(new File(downloadsDirPath), newFile) && oldFile.renameTo(newFile)) {
                    // The stored path switches to the new file only after a successful rename.
                    downloadFileInfo.setLocalUri(newFilePath);

                    LogHelper.print("renameDownloadHistory rename localFile: " + downloadFileInfo.getLocalUri());
                }
                else {
                    downloadFileInfo.setFileName(oldFileName);

                    LogHelper.print("renameDownloadHistory invalid fileName: " + fileName);
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();

            LogHelper.print("renameDownloadHistory rename localUri error");
        }

        // Below Q the history keeps the name on disk; on Q and later a plain path's new name is
        // saved although the file keeps its old one.
        String resultJSON = JSON.toJSONString(downloadFileInfos);

        historyMMKV.putString(HISTORY_KEY, resultJSON);

        return resultJSON;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops a sibling such as /x/Downloads2/f from matching the directory /x/Downloads. An
     * IOException here reaches the catch in renameDownloadHistory.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();

        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }

        return file.getCanonicalPath().startsWith(dirPath);
    }

}
