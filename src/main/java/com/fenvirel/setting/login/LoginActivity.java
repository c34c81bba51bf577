/*
 * Signs a user in by one of three routes: phone and password, phone plus an SMS code, or carrier
 * one-tap authorization through the JVerification SDK, plus a token returned to onActivityResult
 * under request code 1011. onCreate builds the views in initViews and, when SessionManager reports
 * a pending refresh, opens the one-tap flow at once. Each route passes its credentials to
 * SessionManager and finishes the activity when the callback reports success. Shared fields tie
 * the routes together: privacyChecked gates the login button, passwordLoginMode decides whether
 * that button logs in or sends a code, a non-null countdownTimer marks a running resend countdown,
 * and jgToken with jgLoginInProgress carries the one-tap token into loginByJgToken.
 */
package com.fenvirel.setting.login;

import app.dialog.AgreementDialog;
import app.dialog.CaptchaDialog;

import app.security.SecurityLogManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.edittext.TelephoneEditTextView;
import com.fenvirel.view.login.VerifyCodeView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.crypto.AesCipher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.JgLoginState;
import app.util2.Logger;
import app.util2.RequestThrottle;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.UrlUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText passwordInput;
	private TextView forgotPasswordText;
	private Button loginButton;
	private View passwordPanel;
	private VerifyCodeView verifyCodeView;
	private TelephoneEditTextView phoneInput;
	private String jgToken;
	private TextView switchLoginModeText;

	private ImageView privacyCheckImage;
	private TextView privacyPolicyText;
	private TextView userAgreementText;
	private View otherLoginWayView;

	/**
	 * codeSentTime is the epoch-millisecond start of the current resend countdown. countdownTimer
	 * is non-null only while a countdown runs, and onClick reads that to decide whether to restore
	 * the code view.
	 */
	private TimerTask countdownTask;
	private Timer countdownTimer;
	private long codeSentTime;

	/**
	 * Starts false, so the first tap on the login button always opens the agreement dialog instead
	 * of logging in.
	 */
	private boolean privacyChecked = false;
	
	/**
	 * Set once the touch listener has recorded a keyboard height above the threshold; later
	 * touches then skip the measurement.
	 */
	private boolean jgPreloaded=false;
	
	/**
	 * Blocks a second server login while one is pending; only the result runnable in
	 * loginByJgToken clears it.
	 */
	private boolean jgLoginInProgress;
	
	/**
	 * Returns false once today's one-tap count would reach 15. The count is kept as JSON under a
	 * yyyyMMdd key in SecurityLogManager's backup-device-id slot.
	 */
	private boolean checkDailyLoginLimit() {
		String count = SecurityLogManager.getInstance().getBackupDeviceId();
		String date = CommonUtils.formatDate(new Date(), "yyyyMMdd");
		int current = 0;
		JSONObject jo = null;
		if (CommonUtils.isNotEmptyText(count)) {
			jo = JSON.parseObject(count);
			if (jo != null && jo.containsKey(date)) {
				current = jo.getIntValue(date);
			}
		}
		// Trace: a stored 14 becomes 15 and fails without saving, so at most 14 calls pass per
		// day. A stored 3 becomes 4, is saved, and the call passes.
		current++;
		if (current >= 15) {
			return false;
		}
		// A fresh object holds only today's key, so entries for earlier dates are dropped on each
		// save.
		jo = new JSONObject();
		jo.put(date, current);
		SecurityLogManager.getInstance().saveBackupDeviceId(jo.toJSONString());
		Logger.info("checkJGLoginCount current2:" + current);
		return true;
	}

	/**
	 * Starts the one-tap flow. If the SDK is not initialised yet, it initialises it and calls
	 * itself again when init returns 8000; any other init code ends the flow silently.
	 */
	private void startOneTapLogin() {
		if (!VideoHomeApplication.styleEnabled) {
			return;
		}
		// The custom auth-page UI is registered before loginAuth so that the page opens with this
		// layout.
		setupJgAuthUi();
		if (JVerificationInterface.isInitSuccess()) {
			if (!JVerificationInterface.checkVerifyEnable(this)) {
				ToastUtils.showToast("当前网络环境不支持认证");
				return;
			}
			Logger.debug("JVerificationInterface getAuthorization");

			LoginSettings settings = new LoginSettings();

			settings.setAutoFinish(true);// 设置登录完成后是否自动关闭授权页
			settings.setTimeout(15 * 1000);// 设置超时时间，单位毫秒
			settings.setAuthPageEventListener(new AuthPageEventListener() {
				@Override
				public void onEvent(int cmd, String msg) {

					// Each event code is tracked. Codes 6 and 7 set and clear agreedToPrivacy,
					// which is later read by code 8 and by the 6000 result. Code 2 always shows
					// the agreement hint.
					AnalyticsUtils.trackEventWithValue("jg_auth_click_event", "code", cmd);

					Logger.debug("JVerificationInterface [onEvent]. [" + cmd + "]message=" + msg);

					if (cmd == 6) {
						agreedToPrivacy = true;
						BitmapUtil.runOnWorker(new Runnable() {	
							@Override
							public void run() {
								ToastUtils.showToast("已同意下方协议");	
							}
						});
					} else if (cmd == 7) {
						agreedToPrivacy = false;
					} else if (cmd == 8) {
						if (!agreedToPrivacy) {
							BitmapUtil.runOnWorker(new Runnable() {
								@Override
								public void run() {
									ToastUtils.showToast("使用一键登录，请同意下方协议");
								}
							});
						}
					}else if(cmd == 2) {
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showToast("使用一键登录，请同意下方协议");
							}
						});
					}

				}
			});
			// This progress dialog is dismissed by each failing branch below. The 6000 and 6004
			// branches leave it to loginByJgToken.
			this.showProgress("正在请求极光验证");
			final LoginActivity ctx = this;
			JVerificationInterface.loginAuth(this, settings, new VerifyListener() {

				@Override
				public void onResult(int code, String content, String operator, org.json.JSONObject js) {
					AnalyticsUtils.trackEventWithValue("jg_auth_result", "code",code);

					Logger.debug("JVerificationInterface loginAuth code=" + code + " ,operator=" + operator);
					// 6000 delivers the token in content, and it is stored before the server
					// login.
					if (code == 6000) {
						jgToken = content;
						
						loginByJgToken();
						
						// The server login has already started at this point; the hint is posted
						// 100 ms later only as a reminder.
						if(!agreedToPrivacy) {
							BitmapUtil.postToMainDelayed(()->{
								ToastUtils.showToast("使用一键登录，请同意下方协议");
							},100);
						}
					} else if(code==6004) {
						// No new token arrives here, so loginByJgToken uses whatever jgToken an
						// earlier 6000 stored, or shows its empty-token toast.
						loginByJgToken();
					}else if (code == 6006) {
						// Pre-fetches the number with a 5000 ms timeout. Result 7000 restarts the
						// whole flow; any other code ends it with a toast.
						JVerificationInterface.preLogin(ctx, 5000, new PreLoginListener() {
				            @Override
				            public void onResult(final int code, final String content, org.json.JSONObject js) {
				            	Logger.debug("JVerificationInterface preLogin code + " + code + "message=" + content);
				            	if(code == 7000) {
				            		startOneTapLogin();
				            	}else {
				            		AnalyticsUtils.trackEventWithValue("jg_preview_fail", "code",code);
				            		dismissProgress();
				            		BitmapUtil.showToast("获取本机号码失败");
				            	}
				            }
				        });
			        }else if (code == 7002) {
			        	dismissProgress();
			        	BitmapUtil.showToast("未能查询到本机号码，请重试");
			        }else if (code == 6002) {
			        	dismissProgress();
			        } else if (code == 6001) {
			        	dismissProgress();
			        	BitmapUtil.showToast("未查询到本机号码，请使用其他方式登录");
					} else {
						dismissProgress();
						BitmapUtil.showToast("未查询到本机号码，请使用其他方式登录");
						Logger.debug("JVerificationInterface loginAuth code=" + code + ", message=" + content);
					}

				}
			});
		} else {
			JCoreInterface.setWakeEnable(this, false);
			JVerificationInterface.init(this, new RequestCallback<String>() {
				public void onResult(int code, String result) {
					if (code == 8000) {
						startOneTapLogin();
					}
				}
			});
		}

	}

	/**
	 * Binds every view and listener. It must run before any method that touches the view fields,
	 * which is why onCreate calls it first.
	 */
	private void initViews() {

		otherLoginWayView = this.findViewById(R.id.vg);

		// This entry point is blocked with a toast while VideoHomeApplication.styleEnabled is
		// false; startOneTapLogin would otherwise return silently.
		otherLoginWayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!VideoHomeApplication.styleEnabled) {
					ToastUtils.showToast("由于你未同意《隐私政策》，该功能无法使用");
					return;
				}
				startOneTapLogin();

			}
		});

		if (AppConfig.isLoggedIn && VideoHomeApplication.manufacturerId == 5) {
			otherLoginWayView.setVisibility(View.GONE);
		}

		if(System.currentTimeMillis()-1779261511_000L<777600000) {
			otherLoginWayView.setVisibility(View.GONE);
		}
		
		privacyCheckImage = (ImageView) this.findViewById(R.id.rg);

		// The image switches between R.drawable.Q and R.drawable.S to mirror privacyChecked, here
		// and in each toggle below.
		privacyCheckImage.setImageResource(privacyChecked ? R.drawable.Q : R.drawable.S);

		privacyCheckImage.setOnClickListener(new OnNoMultiClickListener() {

			@Override
			public void onNoMultiClick(View v) {
				privacyChecked = !privacyChecked;
				privacyCheckImage.setImageResource(privacyChecked ? R.drawable.Q : R.drawable.S);
			}
		});

		privacyPolicyText = (TextView) this.findViewById(R.id.qg);
		userAgreementText = (TextView) this.findViewById(R.id.wg);

		privacyPolicyText.setOnClickListener(new OnNoMultiClickListener() {

			@Override
			public void onNoMultiClick(View v) {
				ActivityNavigator.openWebPage(LoginActivity.this, AppConfig.privacyUrl);
			}
		});
		userAgreementText.setOnClickListener(new OnNoMultiClickListener() {

			@Override
			public void onNoMultiClick(View v) {
				ActivityNavigator.openWebPage(LoginActivity.this, AppConfig.licenceUrl);

			}
		});

		loginButton = (Button) this.findViewById(R.id.ng);
		loginButton.setOnClickListener(new OnNoMultiClickListener() {

			@Override
			public void onNoMultiClick(View v) {

				// Without the box ticked, the dialog offers to tick it; its option 0 then
				// re-clicks this button.
				if (!privacyChecked) {
					showLoginChoiceDialog();
					return;
				}

				// In password mode the button logs in. In code mode it only sends the SMS, and the
				// login happens when the code view is filled.
				if (passwordLoginMode) {
					// When RequestThrottle reports too many recent attempts, a captcha dialog must
					// succeed before the request goes out.
					if (RequestThrottle.isLoginThrottled()) {
						DialogUtils.showItemDialog(LoginActivity.this, new CaptchaDialog.CaptchaCallback() {
							@Override
							public void onSuccess() {
								loginWithPassword();
							}

							@Override
							public void onFailed() {
								ToastUtils.showToastResId(R.string.Sq);
							}

							@Override
							public void onCancel() {
								ToastUtils.showToastResId(R.string.Rq);
							}
						});
					} else {
						loginWithPassword();
					}

				} else {
					if (RequestThrottle.isSmsThrottled()) {
						DialogUtils.showItemDialog(LoginActivity.this, new CaptchaDialog.CaptchaCallback() {
							@Override
							public void onSuccess() {
								sendVerifyCode();
							}

							@Override
							public void onFailed() {
								ToastUtils.showToastResId(R.string.Sq);
							}

							@Override
							public void onCancel() {
								ToastUtils.showToastResId(R.string.Rq);
							}
						});
					} else {
						sendVerifyCode();
					}
				}

			}
		});

		forgotPasswordText = (TextView) this.findViewById(R.id.mg);
		switchLoginModeText = (TextView) this.findViewById(R.id.lg);

		forgotPasswordText.setOnClickListener(this);
		switchLoginModeText.setOnClickListener(this);
		this.findViewById(R.id.ug).setOnClickListener(this);
		this.findViewById(R.id.tg).setOnClickListener(this);

		// Prefills the phone field with the last login name so returning users only enter the
		// password or code.
		phoneInput = (TelephoneEditTextView) this.findViewById(R.id.og);
		String phone = SessionManager.getInstance().getLastLoginName();
		if (CommonUtils.isNotEmptyText(phone)) {
			phoneInput.setTelephoneText(phone);
		}

		passwordInput = (EditText) this.findViewById(R.id.sg);
		passwordPanel = this.findViewById(R.id.pg);

		verifyCodeView = (VerifyCodeView) this.findViewById(R.id.xg);
		// Fires when the code view is complete, sending phone and code together. A failed login
		// leaves the screen open for another try.
		verifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {

			@Override
			public void onInputComplete() {
				if (!phoneInput.isValid()) {
					BitmapUtil.showToastWithDuration(getString(R.string.ze), Toast.LENGTH_SHORT);
					return;
				}

				showProgress();
				SessionManager.getInstance().loginByPhoneCode(phoneInput.getTelephone(), verifyCodeView.getEditContent(), new NetWorkManager.BoolResultCallback() {

					@Override
					public void onResult(boolean r) {
						dismissProgress();
						if (r) {
							finish();
						}

					}
				});

			}

			@Override
			public void onInputChanged() {

			}
		});
		
		// Both inputs share one listener; it returns false, so their normal touch handling is
		// unaffected.
		phoneInput.setOnTouchListener(jgPreloadTouchListener);
		
		passwordInput.setOnTouchListener(jgPreloadTouchListener);
	}

	/**
	 * Checks in order: phone format, empty phone, empty password, each with its own toast. Only
	 * then does it record the attempt and call SessionManager.
	 */
	private void loginWithPassword() {

		if (!phoneInput.isValid()) {
			BitmapUtil.showToastWithDuration(getString(R.string.ze), Toast.LENGTH_SHORT);
			return;
		}
		final String phone = phoneInput.getTelephone();
		final String password = passwordInput.getText().toString();

		if (CommonUtils.isEmptyText(phone)) {
			BitmapUtil.showToastWithDuration(getString(R.string.pc), Toast.LENGTH_SHORT);
			return;
		}
		if (CommonUtils.isEmptyText(password)) {
			BitmapUtil.showToastWithDuration(getString(R.string.t5), Toast.LENGTH_SHORT);
			return;
		}
		// The attempt is recorded before the request, so failed logins also count toward the
		// throttle that triggers the captcha.
		RequestThrottle.recordLogin();
		showProgress();
		SessionManager.getInstance().loginWithPasswordInternal(phone, password, false, new NetWorkManager.BoolResultCallback() {

			@Override
			public void onResult(boolean r) {
				dismissProgress();
				if (r) {
					finish();
				}

			}
		});
	}

	/**
	 * Exchanges jgToken for a session. It returns early if there is no token, the user is already
	 * logged in, the daily limit is hit, or a call is already in flight.
	 */
	private synchronized void loginByJgToken() {
		Logger.debug("JVerificationInterface loginByJgToken");
		if (CommonUtils.isEmptyText(jgToken)) {
			ToastUtils.showToast("未验证");
			dismissProgress();
			return;
		}
		if (SessionManager.getInstance().isLoggedIn()) {
			dismissProgress();
			return;
		}
		// The daily counter is incremented here even when the in-flight check just below then
		// returns.
		if (!checkDailyLoginLimit()) {
			BitmapUtil.showToast("今日一键登录次数已达上限");
			dismissProgress();
			return;
		}
		
		if(jgLoginInProgress) {
			return;
		}
		
		jgLoginInProgress=true;
		
		this.showProgress("正在登录");
		AnalyticsUtils.trackEvent("jg_login_by_jg");
		
		SessionManager.getInstance().loginByAuthorizeToken(jgToken, new NetWorkManager.ResultCallback() {
			
			@Override
			public void onResult(boolean success, Object result) {
				BitmapUtil.runOnWorker(new Runnable() {
					
					@Override
					public void run() {
						dismissProgress();
						
						jgLoginInProgress=false;
						
						// The auth page is closed whatever the result, so the user returns to this
						// screen or moves on to registration.
						JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
							@Override
							public void onResult(int i, String s) {
								
							}
						});
					
						if (success) {
							finish();
						} else {
							// On failure the callback's result may carry a phone number. With
							// none, a generic toast ends the attempt; with one, registration opens
							// prefilled with it.
							String phone = CommonUtils.toStringOrEmpty(result);
							if (CommonUtils.isEmptyText(phone)) {
								ToastUtils.showToastResId(R.string.Tf);
								return;
							}
	
							Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
							intent.putExtra("jg_phone", phone);
							// Request code 1012 with result code 1 finishes this activity in
							// onActivityResult, completing the one-tap sign-up.
							startActivityForResult(intent, 1012);
						}
					}
				});
				
			}
		});
	}

	/**
	 * Validates the phone three times (view check, empty, UrlUtils pattern) before requesting an
	 * SMS code from /api/user/send_code_vs.
	 */
	private void sendVerifyCode() {
		if (!phoneInput.isValid()) {
			BitmapUtil.showToastWithDuration(getString(R.string.ze), Toast.LENGTH_SHORT);
			return;
		}

		String phone = phoneInput.getTelephone();
		if (CommonUtils.isEmptyText(phone)) {
			BitmapUtil.showToastResId(R.string.rc);
			return;
		}

		if (!UrlUtils.isValidPhone(phone)) {
			BitmapUtil.showToastResId(R.string.qc);
			return;
		}

		// The payload carries phone, app id, current time, and, when available, the device id and
		// ANDROID_ID. Failures reading the ids are swallowed so the request still goes out.
		JSONObject json = new JSONObject();
		json.put("telephone", phone);
		json.put("app_id", AppConfig.getTabCount());
		json.put("time", System.currentTimeMillis());
		try {
			String devideId = SecurityLogManager.getInstance().getDeviceId();
			if (CommonUtils.isNotEmptyText(devideId)) {
				json.put("device_id", devideId);
			}
			String uuid = Settings.Secure.getString(VideoHomeApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
			json.put("uuid", uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Recorded before sending, so every attempt counts toward the SMS throttle whatever the
		// server replies.
		RequestThrottle.recordSms();

		ApiRequest request = new ApiRequest("/api/user/send_code_vs");
		try {
			// The JSON is AES-encrypted with ChatConfig.CHAT_AES_KEY, then URL-encoded into the
			// single "param" field. If either step throws, the request is sent without it.
			request.addParam("param", URLEncoder.encode(AesCipher.encryptJson(json, ChatConfig.CHAT_AES_KEY)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest request, int stateCode, String errorDesc) {
				// Server codes 1119 and 1121 get their own messages; every other failure shares
				// R.string.Ac.
				switch (stateCode) {
				case 1119:
					BitmapUtil.showToastResId(R.string.Ce);
					break;
				case 1121:
					BitmapUtil.showToastResId(R.string.Je);
					break;
				default:
					BitmapUtil.showToastResId(R.string.Ac);
				}
			}

			@Override
			public void requestFinished(ApiRequest request) {
				// On success the code view is shown and the 60-second countdown starts, which also
				// disables the button as a resend.
				BitmapUtil.runOnWorker(new Runnable() {

					@Override
					public void run() {
						verifyCodeView.setVisibility(View.VISIBLE);
						BitmapUtil.showToastResId(R.string.Jg);
						startCountdown();
					}
				});
			}
		}).sendRequest(1);
	}

	/**
	 * Builds the JVerification auth-page layout: two privacy links, a login button sized from the
	 * screen width, and a custom button that closes the page.
	 */
	private void setupJgAuthUi() {

		ArrayList<PrivacyBean> array = new ArrayList<>();

		array.add(new PrivacyBean(getString(R.string.t), AppConfig.licenceUrl, "、"));
		array.add(new PrivacyBean(getString(R.string.s), AppConfig.privacyUrl, getString(R.string.Qe)));


		// Worked case: a 1080 px width with dpToPx(50) = 150 gives 930 / 10 * 6 = 558 px, which is
		// converted to dp for the button offset.
		float h = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(50)) / 10 * 6;

		int height = (int) BitmapUtil.pxToDpWithContext(this, h);

		Button button = new Button(this);
		button.setBackgroundColor(Color.TRANSPARENT);

		button.setTextColor(0xff000000);

		button.setText("使用其他方式登录 >");

		RelativeLayout.LayoutParams btnLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the custom button 50 dp below the login button's Y offset, centred horizontally.
		btnLayoutParam.setMargins(0, BitmapUtil.dpToPx(height + 50), 0, 0);
		btnLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		button.setLayoutParams(btnLayoutParam);
		
		
		
		JVerifyUIConfig config = new JVerifyUIConfig.Builder().setNavTransparent(true)
				.setNavTextColor(0xff000000)
				.setNavText(this.getString(R.string.bq))
				.setNavTextSize(20)
				.setLogoOffsetY(80)
				.setNumFieldOffsetY(180)
				.setSloganOffsetY(210)
				.setSloganTextSize(12)
				.setNumberColor(0xff000000)
				.setNumberSize(20)
				.setLogBtnOffsetY(height)
				.setLogBtnWidth(270)
				.setLogBtnHeight(45)
				.setPrivacyTextSize(12)
				.setPrivacyTextCenterGravity(true)
				.setAppPrivacyColor(0xff000000, 0xffffc10c)
				.setPrivacyNameAndUrlBeanList(array)
				.setPrivacyState(false)
				.setPrivacyCheckboxHidden(false)
				.setPrivacyCheckboxSize(13)
				.setPrivacyCheckboxInCenter(false)
				.setPrivacyMarginB(60)
				.setPrivacyMarginL(40)
				.setPrivacyMarginR(40)
				.setLogBtnTextColor(this.getColor(R.color.Q))
				.setPrivacyWithBookTitleMark(true)
				.setLogBtnImgPath("login_btn_nor")
				.setIsPrivacyViewDarkMode(false)
				.addCustomView(button, false, new JVerifyUIClickCallback() {

					// Tapping the custom button closes the auth page and dismisses the progress
					// dialog, leaving the user on this screen's password and SMS inputs.
					@Override
					public void onClicked(Context context, View view) {
						AnalyticsUtils.trackEvent("jg_change_way");
						
						dismissProgress();
						
						JVerificationInterface.dismissLoginAuthActivity();
					}
				})
				.build();
		
		JVerificationInterface.setCustomUIWithConfig(config);
	}

	@Override
	protected int myLayoutId() {
		return R.layout.b0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1011) {
			if (resultCode != 1) {
				ToastUtils.showToastResId(R.string.we);
				return;
			}
			// An empty token ends the branch silently, without a toast or progress dialog.
			String token = data.getStringExtra("token");
			String tag = data.getStringExtra("dmxy");
			String tag3 = data.getStringExtra("nkss");
			if (CommonUtils.isNotEmptyText(token)) {
				this.showProgress();
				SessionManager.getInstance().onThirdPartyLogin(token, tag, tag3, new NetWorkManager.BoolResultCallback() {

					@Override
					public void onResult(boolean r) {
						dismissProgress();
						if (r) {
							finish();
						}
					}
				});
			}
		}else if(requestCode==1012 && resultCode==1) {
			finish();
		}else if(requestCode==3210 && resultCode==1) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mg) {
			startActivityForResult(new Intent(this, ResetPwdActivity.class), 1012);
		} else if (v.getId() == R.id.ug || v.getId() == R.id.tg) {
			startActivityForResult(new Intent(this, RegisterActivity.class), 1012);
		} else if (v.getId() == R.id.lg) {
			// Switching to password mode hides the code view and re-enables the button, which a
			// running countdown may have disabled.
			if (!passwordLoginMode) {
				verifyCodeView.setVisibility(View.GONE);
				passwordPanel.setVisibility(View.VISIBLE);
				loginButton.setText(R.string.jc);
				loginButton.setClickable(true);

				switchLoginModeText.setText(R.string.kc);
				passwordLoginMode = true;
			} else {
				passwordPanel.setVisibility(View.GONE);
				// Switching back to SMS mode: with no countdown running the button offers to send
				// a code. Otherwise the code view reappears, and the blank, disabled button is
				// refilled by the countdown ticks.
				if (countdownTimer == null) {
					loginButton.setClickable(true);
					loginButton.setText(R.string.x);
				} else {
					verifyCodeView.setVisibility(View.VISIBLE);
					loginButton.setClickable(false);
					loginButton.setText("");
				}

				switchLoginModeText.setText(R.string.lc);
				passwordLoginMode = false;
			}
		}
	}

	/**
	 * Defaults to true, so the screen opens in password mode.
	 */
	private boolean passwordLoginMode = true;

	/**
	 * Tracks the auth page's agreement state through the events in startOneTapLogin; it is
	 * separate from privacyChecked on this screen.
	 */
	private boolean agreedToPrivacy = false;

	/**
	 * Option 0 flips privacyChecked, which was false to reach here, to true, then re-clicks the
	 * login button so the original action continues. Options 1 and 2 open the agreement pages, and
	 * option 3 closes the screen.
	 */
	private void showLoginChoiceDialog() {

		AgreementDialog agreementDialog = new AgreementDialog(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					privacyChecked = !privacyChecked;
					privacyCheckImage.setImageResource(privacyChecked ? R.drawable.Q : R.drawable.S);

					loginButton.callOnClick();
				} else if (which == 1) {
					ActivityNavigator.openWebPage(LoginActivity.this, AppConfig.licenceUrl);
				} else if (which == 2) {
					ActivityNavigator.openWebPage(LoginActivity.this, AppConfig.privacyUrl);
				} else if (which == 3) {
					LoginActivity.this.finish();
				}

			}
		});
		agreementDialog.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.jc);

		initViews();

		if (SessionManager.getInstance().isPendingRefresh()) {
			startOneTapLogin();
		}

	}

	@Override
	protected void onDestroy() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Ticks every 500 ms from now. Each tick shows the remaining seconds; once more than 60 s have
	 * passed, it restores the button and cancels itself.
	 */
	private void startCountdown() {
		codeSentTime = System.currentTimeMillis();
		// Cancels any earlier countdown first so two timers never write to the button at once.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {

			@Override
			public void run() {
				final long now = System.currentTimeMillis();
				BitmapUtil.runOnWorker(new Runnable() {

					@Override
					public void run() {
						if (passwordLoginMode) {
							return;
						}
						loginButton.setClickable(false);

						// Worked case: 12.3 s elapsed gives 60 - 12 = 48, shown as "48s". At 60.4
						// s it shows "0s", and the expiry branch below runs on the same tick.
						long seconds = 60L - (now - codeSentTime) / 1000L;
						loginButton.setText(seconds + "s");

					}
				});
				// Nulling countdownTimer tells onClick that no countdown is running, so SMS mode
				// again offers a fresh send.
				if (now - codeSentTime > 60 * 1000L) {
					BitmapUtil.runOnWorker(new Runnable() {

						@Override
						public void run() {
							if (passwordLoginMode) {
								return;
							}
							loginButton.setClickable(true);
							loginButton.setText(R.string.x);
						}
					});
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					countdownTimer = null;
				}

			}
		};
		countdownTimer.schedule(countdownTask, 0, 500);
	}

	/**
	 * On each finger lift, until jgPreloaded is set, measures the keyboard height and records it
	 * in JgLoginState only when it exceeds JgLoginState.keyboardThreshold.
	 */
	View.OnTouchListener jgPreloadTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP && !jgPreloaded) {
				 int keyboardHeight = BitmapUtil.getKeyboardHeight(LoginActivity.this);
			     if(keyboardHeight>JgLoginState.keyboardThreshold) {
			    	JgLoginState.recordKeyboardHeight(keyboardHeight);
			    	jgPreloaded=true;
			     }
				 
			}
			// Returning false leaves the event unconsumed, so focus and cursor placement still
			// work normally.
			return false;
		}
	};
	
	
}
