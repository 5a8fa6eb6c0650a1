/*
 * Runs shared startup through the uni-app hook. The main-process and sub-process callbacks each
 * log a line and then call the same setup, which initializes MMKV, ApplicationHolder and
 * AppManager in that order and then clears the stored extra app parameters.
 */
package com.zalsadex.bimkk.nativehelper;

import android.app.Application;

import com.zalsadex.bimkk.nativehelper.core.AppExtraParamsHelper;
import com.zalsadex.bimkk.nativehelper.core.AppManager;
import com.zalsadex.bimkk.nativehelper.core.ApplicationHolder;
import com.zalsadex.bimkk.nativehelper.utils.LogHelper;
import com.tencent.mmkv.MMKV;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class NativeHelperAppProxy implements UniAppHookProxy {
    private static final String TAG = "NativeHelperAppProxy_";

    @Override
    public void onCreate(Application application) {
        LogHelper.print(TAG + "Application onCreate");
        handleAppCreate(application);
    }

    private void handleAppCreate(Application application) {
        // MMKV must be initialized before any MMKV instance is used, so it comes first.
        MMKV.initialize(application);
        ApplicationHolder.init(application);
        AppManager.INSTANCE.init(application);

        AppExtraParamsHelper.INSTANCE.clearAppExtraParams();
    }

    @Override
    public void onSubProcessCreate(Application application) {
        LogHelper.print(TAG + "Application onSubProcessCreate");
        // Sub-processes get the same setup as the main process.
        handleAppCreate(application);
    }
}
