/*
 * Empty WeChat Pay callback activity that inherits all handling from the DCloud payment base
 * class.
 */
package com.alvivan.threekk.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
