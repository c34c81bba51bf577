/*
 * Huawei entry activity for push taps; parsing and the jump to MainActivity come from
 * BasePushMessageActivity, and handlePushMessage returns null.
 */
package com.fenvirel.msgpush.service;

import android.os.Bundle;

import pushmodel.PushMessageData;

public class HuaweiPushMessageActivity extends BasePushMessageActivity {

    private static final String TAG = "DeepLinkActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public PushMessageData handlePushMessage() {
        return null;
    }
}
