/*
 * Lets the user choose one of three replace modes kept by UrlDomainManager. Each mode has a row
 * view and a CheckBox, and both map to the same number, 0, 1 or 2. initView reads the stored mode,
 * and onClick stores a new one and redraws the boxes so that the box for the current mode is the
 * checked one.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.synchfun.R;

public class NetworkSettingActivity extends BaseActivity implements View.OnClickListener {
	private int networkMode;
	private CheckBox option0Box;
	private CheckBox option1Box;
	private CheckBox option2Box;

	/**
	 * Clears all three boxes first, then checks the box for mode; a value outside 0 to 2 leaves
	 * every box unchecked.
	 */
	private void selectMode(int mode) {
		option0Box.setChecked(false);
		option1Box.setChecked(false);
		option2Box.setChecked(false);
		if (mode == 0) {
			option0Box.setChecked(true);
		} else if (mode == 1) {
			option1Box.setChecked(true);
		} else if (mode == 2) {
			option2Box.setChecked(true);
		}
	}

	private void initView() {
		findViewById(R.id.Oj).setOnClickListener(this);
		findViewById(R.id.Qj).setOnClickListener(this);
		findViewById(R.id.Nj).setOnClickListener(this);
		option0Box = (CheckBox) findViewById(R.id.Pj);
		option0Box.setOnClickListener(this);
		option1Box = (CheckBox) findViewById(R.id.Sj);
		option1Box.setOnClickListener(this);
		option2Box = (CheckBox) findViewById(R.id.Rj);
		option2Box.setOnClickListener(this);
		networkMode = UrlDomainManager.getInstance().getReplaceMode();
		selectMode(networkMode);
	}

	@Override
	protected int myLayoutId() {
		return R.layout.n0;
	}

	@Override
	public void onClick(View v) {
		// A view id not listed below falls through as mode 0.
		int mode = 0;
		int id = v.getId();
		if (id == R.id.Oj || id == R.id.Pj) {
			mode = 0;
		} else if (id == R.id.Qj || id == R.id.Sj) {
			mode = 1;
		} else if (id == R.id.Nj || id == R.id.Rj) {
			mode = 2;
		}
		// Tapping the box that is already checked has toggled it off by the time this runs, so the
		// current mode is redrawn to check it again and nothing is saved.
		if (networkMode == mode) {
			selectMode(networkMode);
			return;
		}
		// Example: with stored mode 1, a tap on Rj gives mode 2, which is saved and leaves only
		// option2Box checked.
		networkMode = mode;
		UrlDomainManager.getInstance().setReplaceMode(networkMode);
		selectMode(networkMode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Pg);
		initView();
	}

}
