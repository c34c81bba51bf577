/*
 * Xiaomi entry activity for push taps; parsing and the jump to MainActivity come from
 * BasePushMessageActivity, and handlePushMessage returns null.
 */
package com.fenvirel.msgpush.service;

import android.os.Bundle;

import androidx.annotation.Nullable;

import pushmodel.PushMessageData;

public class XiaomiPushMessageActivity extends BasePushMessageActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public PushMessageData handlePushMessage() {
        return null;
    }
}
