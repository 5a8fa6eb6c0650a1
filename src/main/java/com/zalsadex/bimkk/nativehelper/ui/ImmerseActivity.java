/*
 * Prepares the window in onCreate: a cutout mode on newer devices, a transparent status bar, then
 * a status-bar color chosen by API level.
 */
package com.zalsadex.bimkk.nativehelper.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.zalsadex.bimkk.nativehelper.utils.ScreenUtils;
import com.zalsadex.bimkk.nativehelper.utils.StatusBarUtils;

public class ImmerseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ScreenUtils.setDisplayCutoutMode(this, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }
        StatusBarUtils.setTransStatusBar(getWindow());
        // API 23 and later get a white bar plus setSystemBarMode(this, true); older versions get
        // gray instead and skip that call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setStatusBarColor(this, Color.WHITE);
            StatusBarUtils.setSystemBarMode(this, true);
        } else {
            StatusBarUtils.setStatusBarColor(this, 0xFF999999);
        }
    }
}
