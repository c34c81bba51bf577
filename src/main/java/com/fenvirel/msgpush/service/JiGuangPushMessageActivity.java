/*
 * Push message screen that only runs the base setup and returns no PushMessageData from
 * handlePushMessage.
 */
package com.fenvirel.msgpush.service;

import android.os.Bundle;

import androidx.annotation.Nullable;

import pushmodel.PushMessageData;

public class JiGuangPushMessageActivity extends BasePushMessageActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public PushMessageData handlePushMessage() {
		return null;
	}
}
