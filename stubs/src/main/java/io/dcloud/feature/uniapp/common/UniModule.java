/*
 * Stand-in for the uni-app host (not served): base of a JS module. The host sets mUniSDKInstance
 * when it creates the module and forwards the activity's resume and permission results.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {

    public UniSDKInstance mUniSDKInstance;

    public void onActivityResume() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
