package com.fenvirel.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.ToastUtils;
import app.util2.BitmapUtil;

public class TelephoneSettingActivity extends BaseActivity implements View.OnClickListener{

	private CheckBox		showPhoneCheck;// 显示
	private CheckBox		hidePhoneCheck;// 隐藏
	
	/**
	 * 0 shows the phone number and 1 hides it. This matches the user's hide_phone value.
	 */
	private int  hidePhone = 0;

	private void updateHidePhone(int hidePhone,final Runnable aftermath) {
		
		ApiRequest request = new ApiRequest("api/user/alter_user_info");
		
		request.addParam("hide_phone", hidePhone);
		
		request.setCallback(new ApiRequest.RequestCallback2() {
				
				

				@Override
				public void requestFailed(ApiRequest request, int reason, String error) {
					
					BitmapUtil.showToast(error);
					// The session user still holds the value the server has, so the boxes go
					// back to it and the same option can be chosen again.
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							SocialContact user = SessionManager.getInstance().getCurrentUserOrRestore();
							TelephoneSettingActivity.this.hidePhone = user != null ? user.getHide_phone() : 0;
							checkOption(TelephoneSettingActivity.this.hidePhone);
						}
					});
				}

				@Override
				public void requestFinished(ApiRequest request) {
					
					// On success, aftermath runs on the main thread. A failure shows the error toast
					// and puts the boxes back.
					BitmapUtil.runOnWorker(aftermath);
					
				}

			}).sendRequest(1);
		
		
	}

	/** 检查选中选项
	 * @param option
	 */
	private void checkOption(int option) {

		// Both boxes are cleared first so exactly one ends up checked for 0 or 1. Any other value
		// leaves both unchecked.
		showPhoneCheck.setChecked(false);
		hidePhoneCheck.setChecked(false);
	
		if (option ==0) {
			showPhoneCheck.setChecked(true);
		}
		if (option ==1) {
			hidePhoneCheck.setChecked(true);
		}
		
	}

	private void initView() {
		// 显示
		showPhoneCheck =  findViewById(R.id.Wg);
		showPhoneCheck.setOnClickListener(this);
		findViewById(R.id.Vg).setOnClickListener(this);
	
		// 隐藏
		hidePhoneCheck = findViewById(R.id.ah);
		hidePhoneCheck.setOnClickListener(this);
		findViewById(R.id.Zg).setOnClickListener(this);

		// With no restorable user, hidePhone stays 0 and neither box is checked.
		SocialContact user = SessionManager.getInstance().getCurrentUserOrRestore();
		if (user != null) {
			hidePhone = user.getHide_phone();
			checkOption(hidePhone);
		}
	}
	
	
	

	@Override
	protected int myLayoutId() {
		return R.layout.a1;
	};

	@Override
	public void onClick(View v) {
		int option = 0;
		switch (v.getId()) {
		case R.id.Wg:// 显示
		case R.id.Vg:
			option = 0;
			break;
		case R.id.ah:// 隐藏
		case R.id.Zg:
		// Any id not matched above counts as hide (1).
		default:
			option = 1;
			break;
		}
		
		
		// Choosing the current option sends no request.
		if (hidePhone == option) {
			checkOption(hidePhone);
			return;
		}
		
		// The boxes update before the server replies and go back if it fails. The session user
		// is updated only after success.
		hidePhone = option;
		
		checkOption(hidePhone);
		
		
		updateHidePhone(hidePhone,new Runnable() {
			
			@Override
			public void run() {
				
				SocialContact user = SessionManager.getInstance().getCurrentUserOrRestore();
				if (user != null) {
					user.setHide_phone(hidePhone);
				}
				
				ToastUtils.showToast(R.string.Og);
			}
		});
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.Pg);
		initView();
	}
	
}
