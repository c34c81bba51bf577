/*
 * Lets the user withdraw income to a bound Alipay account. onCreate reads the income passed in,
 * shows it and loads the bind info. When an Alipay id is bound, it is shown and its view is
 * disabled. Tapping the unbound account view opens a dialog that sends a name, a uid and an
 * optional email, then reloads the bind info. A withdraw tap needs a bound id and a nonzero amount
 * no larger than the income before it sends the request. The title-bar menu opens the withdraw
 * history.
 */
package com.fenvirel.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.VerifyCodeDialog;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.WithdrawInfoModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.ToastUtils;
import app.util2.UrlUtils;

public class WithDrawActivity extends BaseActivity {

	private TextView titleView;
	private EditText amountInput;
	/**
	 * Income the caller passed under the key "income"; it is 0 if absent, which makes any positive
	 * amount too large.
	 */
	private int income = 0;
	private TextView alipayView;
	/**
	 * Last fetched bind info; null until loadBindInfo succeeds, and both click paths treat null as
	 * unbound.
	 */
	private WithdrawInfoModel bindInfo;

	private void loadBindInfo() {

		new ApiRequest("api/account/get_bind_info").setResponseClass(WithdrawInfoModel.class).setCallback(
				new ApiRequest.RequestCallback2() {
					@Override
					public void requestFinished(ApiRequest api) {
						try {
							bindInfo = (WithdrawInfoModel) api.getDataModel();
							if(bindInfo == null){
								return;
							}
						}catch (Exception e){
						}
						BitmapUtil.runOnWorker(new Runnable() {
							public void run() {
								// Once the bound id is shown, disabling the view stops taps on it
								// from reaching the bind dialog.
								if (CommonUtils.isNotEmptyText(bindInfo.getAlipayId())) {
									alipayView.setText(getString(R.string.et) + bindInfo.getAlipayId());
									alipayView.setEnabled(false);
								}
							}
						});
					}

					@Override
					public void requestFailed(ApiRequest api, int errorCode, String errMsg) {
					}
				}).execute();
	}

	/**
	 * Sends a withdraw of vcoin with the given type. Success shows a fixed toast and failure shows
	 * the server's message.
	 */
	private void withdraw(int vcoin, int type) {
		new ApiRequest("api/account/withdraw").addParam("type", type).addParam("vcoin", vcoin).setCallback(
				new ApiRequest.RequestCallback2() {

					@Override
					public void requestFinished(ApiRequest api) {
						BitmapUtil.showToastResId(R.string.Jt);
					}

					@Override
					public void requestFailed(ApiRequest api, int errorCode, String errMsg) {
						BitmapUtil.showToast(errMsg);
					}
				}).sendRequest(1);
	}

	@Override
	protected int myLayoutId() {
		return R.layout.t1;
	}

	@Override
	protected int myTitleBarTextMenu() {
		return R.string.bt;
	}

	@Override
	protected void onTitleBarMenuClicked(int whichMenu) {
		super.onTitleBarMenuClicked(whichMenu);
		// Every title-bar menu click opens the history list, whatever its index.
		startActivity(new Intent(this, WithDrawHistoryActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadBindInfo();
		setTitle(R.string.ct);
		income = getIntent().getIntExtra("income", 0);
		titleView = (TextView) findViewById(R.id.qE);
		amountInput = (EditText) findViewById(R.id.CE);
		titleView.setText(CountFormatter.formatWithCommas(income) + getString(R.string.dt));
		alipayView = (TextView) findViewById(R.id.oE);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.DE) {
			ActivityNavigator.openWebPage(this, AppConfig.withdrawLicenceUrl);
		} else if (id == R.id.pE) {
			if (bindInfo == null || !CommonUtils.isNotEmptyText(bindInfo.getAlipayId())) {
				ToastUtils.show(R.string.gt);
				return;
			}
			// Unparsable text falls back to 0, which, like an empty field, returns without a
			// message. For example, with income 500, "600" shows the too-much toast and "300"
			// sends a type-1 withdraw of 300.
			final int amount = CommonUtils.parseIntOr(amountInput.getEditableText().toString(), 0);
			if (amount == 0) {
				return;
			}
			if (amount > income) {
				ToastUtils.show(R.string.ft);
				return;
			}
			withdraw(amount, 1);
		} else if (id == R.id.oE) {
			// The bind dialog opens only when no Alipay id is bound.
			if (bindInfo == null || !CommonUtils.isNotEmptyText(bindInfo.getAlipayId())) {

				final VerifyCodeDialog dialog = new VerifyCodeDialog(this);
				dialog.setCaptchaVisibility(View.GONE);
				dialog.setThirdButtonVisibility(View.GONE);
				dialog.setInputHint(1, this.getString(R.string.ht));
				dialog.setInputHint(2, this.getString(R.string.jt));
				dialog.setInputHint(3, this.getString(R.string.kt));
				// Field 2, the uid, takes digits only; field 3, the email, is optional.
				dialog.setInputType(2,InputType.TYPE_CLASS_NUMBER);
				dialog.setButtonText(1, this.getString(R.string.ae));
				dialog.setButtonText(2, this.getString(R.string.t0));
				dialog.setTitle(R.string.lt);
				dialog.setListener(new VerifyCodeDialog.OnInputActionListener() {

					@Override
					public void onAction(int actionId) {
						// Button 1 validates and submits; any other action just closes the dialog.
						// Name and uid must be non-empty, and the uid must pass isValidAccount.
						// Each failure shows its own toast and leaves the dialog open.
						if (actionId == 1) {
							final String name = dialog.getInputText(1);
							final String uid = dialog.getInputText(2);
							String email = dialog.getInputText(3);
							if (CommonUtils.isEmptyText(name)) {
								ToastUtils.show(R.string.mt);
								return;
							}
							if (CommonUtils.isEmptyText(uid)) {
								ToastUtils.show(R.string.nt);
								return;
							}
							if (!UrlUtils.isValidAccount(uid)) {
								BitmapUtil.showToastResId(R.string.qc);
								return;
							}
							ApiRequest request = new ApiRequest("api/account/update_alipay_bind_info");
							// Email is optional; one that fails isValidEmail stops the bind.
							if (CommonUtils.isNotEmptyText(email)) {
								if (!UrlUtils.isValidEmail(email)) {
									ToastUtils.show(R.string.ot);
									return;
								} else {
									request.addParam("alipay_email", email);
								}
							}
							request.addParam("alipay_uid", uid);
							request.addParam("alipay_name", name).setCallback(new ApiRequest.RequestCallback2() {

								@Override
								public void requestFinished(ApiRequest api) {
									// Reloading refreshes bindInfo so the withdraw check sees the
									// new binding, while the view shows the entered uid at once.
									loadBindInfo();
									BitmapUtil.runOnWorker(new Runnable() {
										public void run() {
											dialog.dismiss();
											alipayView.setText(getString(R.string.et) + uid);
											alipayView.setEnabled(false);
										}
									});
								}

								@Override
								public void requestFailed(ApiRequest api, int errorCode, String errMsg) {
									BitmapUtil.showToast(errMsg);
								}
							}).sendRequest(1);
						} else {
							dialog.dismiss();
						}
					}

				});
				// Not cancelable, so only the dialog's own actions close it.
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	}
}
