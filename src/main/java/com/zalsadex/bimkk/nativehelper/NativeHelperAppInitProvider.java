/*
 * Uses a content provider purely as a startup hook: when Android creates it, onCreate hands the
 * application to AppManager for initialization. It serves no data, and the query, insert, update,
 * delete and type methods are stubs that return null or zero.
 */
package com.zalsadex.bimkk.nativehelper;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalsadex.bimkk.nativehelper.core.AppManager;

/**
 * 单独的Provider，用于 AppInit
 */
public class NativeHelperAppInitProvider extends ContentProvider {

    @Override
    public final boolean onCreate() {
        // getContext may also return a non-Application context, in which case initialization is
        // skipped.
        Context context = getContext();
        // 只有拿到的 Context 是 Application 时才初始化
        if (context instanceof Application) {
            Application app = (Application) context;
            AppManager.INSTANCE.init(app);
        }
        // Returns true whether or not initialization ran, so the provider always reports itself as
        // loaded.
        return true;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is ever stored.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
