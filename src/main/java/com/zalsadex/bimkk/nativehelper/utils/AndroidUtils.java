package com.zalsadex.bimkk.nativehelper.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zalsadex.bimkk.nativehelper.core.ApplicationHolder;

/**
 * Android 通用方法
 */
public class AndroidUtils {

    /**
     * The display name of a content uri, the last segment of a file uri, else null.
     */
    public static String getFileRealNameFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = ApplicationHolder.getAppContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }
        return uri.getLastPathSegment();
    }

    /**
     * Starts the app's launch activity again in a new task, clearing the old one.
     */
    public static void restartApp() {
        Context context = ApplicationHolder.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
