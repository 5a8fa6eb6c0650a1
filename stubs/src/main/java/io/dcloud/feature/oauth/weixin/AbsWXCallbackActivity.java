/*
 * Stand-in for the uni-app host's WeChat sign-in (a sign-in service, not rebuilt): the activity
 * that WeChat opens after sign-in. It signs nobody in and finishes at once.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
