/*
 * Empty WeChat login callback activity that inherits all handling from the DCloud base class.
 */
package com.alvivan.threekk.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
