/*
 * Stand-in for the uni-app host's WeChat payment (a billing service, not rebuilt): the activity
 * that WeChat opens after a payment. It always answers unpaid (RESULT_CANCELED) and finishes.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
