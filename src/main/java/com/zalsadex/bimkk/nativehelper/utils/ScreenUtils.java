package com.zalsadex.bimkk.nativehelper.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 屏幕相关
 */
public class ScreenUtils {

    /**
     * Sets the window's layoutInDisplayCutoutMode (API 28 and later); SHORT_EDGES lays content into
     * the cutout.
     */
    public static void setDisplayCutoutMode(Activity activity, int mode) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = mode;
        activity.getWindow().setAttributes(params);
    }
}
