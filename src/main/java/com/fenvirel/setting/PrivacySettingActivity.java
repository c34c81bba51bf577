/*
 * Privacy settings menu with three rows, each opening its own screen: the black list chooser, the
 * fans setting and the telephone setting. onClick starts the screen that matches the tapped row's
 * id and does nothing for any other id.
 */
package com.fenvirel.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;

public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
	private void initView() {
		findViewById(R.id.ur).setOnClickListener(this);
		findViewById(R.id.Ir).setOnClickListener(this);
		findViewById(R.id.Ur).setOnClickListener(this);
	}

	@Override
	protected int myLayoutId() {
		return R.layout.s0;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ur) {
			startActivity(new Intent(this, BlackListChooseActivity.class));
		} else if (id == R.id.Ir) {
			startActivity(new Intent(this, FansSettingActivity.class));
		} else if (id == R.id.Ur) {
			startActivity(new Intent(this, TelephoneSettingActivity.class));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Pg);
		initView();
	}

}
