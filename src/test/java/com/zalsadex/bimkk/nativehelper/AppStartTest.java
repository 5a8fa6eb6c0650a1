/*
 * Robolectric check of app start: after the init provider and the app proxy run on the test
 * Application, MMKV must store and read back a value, and AppManager's count must rise by one
 * while a host activity is set up and fall back once it is destroyed.
 */
package com.zalsadex.bimkk.nativehelper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.zalsadex.bimkk.nativehelper.core.AppManager;

import io.dcloud.PandoraEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLeavesMmkvReadyAndCountsActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(NativeHelperAppInitProvider.class);
        new NativeHelperAppProxy().onCreate(app);

        MMKV.defaultMMKV().putString("start", "ready");
        assertEquals("ready", MMKV.defaultMMKV().decodeString("start", ""));

        // Compared with a baseline, since the singleton's count may already include activities
        // from earlier work in the process.
        int before = AppManager.INSTANCE.getAppActivityCount();
        ActivityController<PandoraEntryActivity> host = Robolectric.buildActivity(PandoraEntryActivity.class).setup();
        assertEquals(before + 1, AppManager.INSTANCE.getAppActivityCount());
        host.destroy();
        assertEquals(before, AppManager.INSTANCE.getAppActivityCount());
    }
}
