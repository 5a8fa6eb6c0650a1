package com.zalsadex.bimkk.nativehelper.utils;

import android.content.Context;
import android.os.Environment;

import com.zalsadex.bimkk.nativehelper.core.ApplicationHolder;

import java.io.File;

/**
 * 存储路径
 */
public class StorageHelper {

    private static final String APP_DIR_NAME = "bimkk";

    /**
     * The app's external cache folder, or its internal one when no external storage is mounted.
     */
    public static String getExternalCacheDirPath() {
        Context context = ApplicationHolder.getAppContext();
        File cacheDir = context.getExternalCacheDir();
        return (cacheDir != null ? cacheDir : context.getCacheDir()).getAbsolutePath();
    }

    /**
     * A file of that name in the cache folder, which is made if it is missing.
     */
    public static File createCacheFile(String fileName) {
        File cacheDir = new File(getExternalCacheDirPath());
        cacheDir.mkdirs();
        return new File(cacheDir, fileName);
    }

    /**
     * Download/bimkk, relative to the shared storage, for MediaStore.
     */
    public static String getRelativeDownloadsDirPath() {
        return Environment.DIRECTORY_DOWNLOADS + "/" + APP_DIR_NAME;
    }

    public static String getPublicDownloadsDirPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), APP_DIR_NAME).getAbsolutePath();
    }
}
