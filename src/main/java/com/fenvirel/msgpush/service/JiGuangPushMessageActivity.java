package com.fenvirel.msgpush.service;

import android.os.Bundle;

import androidx.annotation.Nullable;

import lib.msg.push.data.PushHandler;

public class JiGuangPushMessageActivity extends BasePushMessageActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Always returns null, so a caller gets no PushHandler from this activity.
	 */
	@Override
	public PushHandler handlePushMessage() {
		return null;
	}
}
