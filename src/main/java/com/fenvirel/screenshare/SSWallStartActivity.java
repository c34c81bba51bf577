package com.fenvirel.screenshare;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.CallStartSignalManager;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import app.permission.PermissionInterceptor;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.screenshare.DisplayModes;
import app.screenshare.ScreenWallChargeManager;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

/***
 * 屏幕共享收费版开始界面
 */

public class SSWallStartActivity extends BaseActivity {

	private boolean isInitiator; //是否是发起方
	private WebImageView contactAvatar; //对方头像
	private TextView infoView;	 //显示对方信息
	private TextView typeView;	 //显示当前模式
	private TextView priceView;	 //显示当前价格
	private TextView durationView;	 //显示时长
	private TextView ruleView;	 //显示模式信息
	private TextView detailView;	 //显示模式详情
	private TextView extraView;	 //显示多余的提示
	private TextView labelView;	 //提示

	private TextView tipView;	 //提示相关
	private TextView footerView;	 //提示

	private ImageView recordButton;	 	//录音
	private ImageView cancelButton;				 //取消
	private ImageView backButton;				 //返回
	private BroadcastReceiver stateReceiver;	//状态receiver
	private Timer countdownTimer;	//计时器
	private TimerTask countdownTask;  //计时器线程
	private TextView countdownView;	//屏幕共享倒计时
	private int countdownSeconds = 30;		//请求时，有30秒倒计时
	private boolean isFriend;

	/***
	 * 返回布局Id
	 */
	@Override
	protected int myLayoutId() {
		return R.layout.R0;
	}


	@Override
	protected boolean needTitleBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isInitiator = ScreenShareController.getInstance().isHost;
		// isFriend takes the controller's isShare flag. It chooses between the two nickname texts
		// below.
		isFriend = ScreenShareController.getInstance().isShare;

		initViews();
		ScreenShareController.getInstance().startRingAndVibrate();

		BitmapUtil.postToMainDelayed(new Runnable() {
			@Override
			public void run() {
				ScreenShareController.getInstance().dismissFloatingView();
			}
		}, 1200);

		CallStartSignalManager.clearCache();
	}


	/**
	 * Unlike SSStartActivity, the receiver is unregistered on pause, and no pause time is kept. On
	 * resume the countdown continues from the remaining seconds without subtracting the paused
	 * time.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		try {
			unregisterStateReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			stopCountdown();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ScreenShareController.getInstance().releaseRingtone();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerStateReceiver();
		// The countdown restarts on every resume while the request is still waiting.
		startCountdown();
	}

	@Override
	public void onBackPressed() {
		//确保页面不会用返回键退出
	}

	/***
	 * initView 数据
	 */
	private void initViews() {

		recordButton = findViewById(R.id.Zu);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				XXPermissions.with(SSWallStartActivity.this)
						.permission(Manifest.permission.RECORD_AUDIO)
						.interceptor(new PermissionInterceptor(R.string.U4))
						.request(new OnPermissionCallback() {
									 @Override
									 public void onDenied(List<String> permissions, boolean doNotAskAgain) {
										 if (doNotAskAgain) {
											 XXPermissions.startPermissionActivity(SSWallStartActivity.this, new String[]{Manifest.permission.RECORD_AUDIO});
										 } else {
											 ToastUtils.show(R.string.Md);
										 }
									 }

									 @Override
									 public void onGranted(List<String> permissions, boolean all) {
										 // The page finishes before the accept is sent, unlike
										 // SSStartActivity, which stays open.
										 finish();
										 ScreenShareController.getInstance().respondToRequest(true);
									 }
								 }
						);
			}
		});
		cancelButton = findViewById(R.id.lv);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				ScreenShareController.getInstance().respondToRequest(false);
			}
		});
		backButton = findViewById(R.id.dv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				ScreenShareController.getInstance().cancelConnection();
			}
		});
		countdownView = findViewById(R.id.sv);
		contactAvatar = findViewById(R.id.fv);
		infoView = findViewById(R.id.jv);
		typeView = findViewById(R.id.tv);
		priceView = findViewById(R.id.cv);
		durationView = findViewById(R.id.bv);
		ruleView = findViewById(R.id.ov);
		detailView = findViewById(R.id.pv);
		extraView = findViewById(R.id.qv);
		extraView.setVisibility(View.GONE);



		contactAvatar.setCircleAvatarImageUrls(ScreenShareController.getInstance().remoteAvatarUrl);
		if (!isFriend) {
			infoView.setText(String.format(getString(R.string.po), ScreenShareController.getInstance().remoteUserName));
		} else {
			infoView.setText(ScreenShareController.getInstance().remoteUserName + getString(R.string.qo));
		}

		SSWallRuleModel rule = ScreenWallChargeManager.getInstance().getRule();
		if (null != rule) {
			String typeName = DisplayModes.getQualityName(getApplicationContext(), rule.getType());
			typeView.setText(typeName);
			ruleView.setText(typeName);
			//计时,还有查看时长显示
			if((rule.getType() == 1
					|| rule.getType() == 2)) {
				durationView.setVisibility(View.VISIBLE);
				priceView.setVisibility(View.VISIBLE);
			} else {
				durationView.setVisibility(View.GONE);
				priceView.setVisibility(View.GONE);
			}

			String detailString = "";
			if (rule.getType() == 1) {
				// Integer division drops the remainder. For example, a duration of 150 shows 2.
				String zhengting = getString(R.string.Sl) + rule.getTpDuration() / 60 + getString(R.string.um);
				// A renew price of zero or less shows the R.string.Vl text instead of an amount.
				String price = rule.getRenewPrice() > 0 ? rule.getRenewPrice() + getString(R.string.Qk) : getString(R.string.Vl);
				detailString = zhengting + getString(R.string.Wl) + price;
				durationView.setText(CommonUtils.formatDurationShort(rule.getTpDuration()));

			} else if (rule.getType() == 2) {
				durationView.setText(CommonUtils.formatDurationShort(rule.getTpDuration()));
				String zhengting = getString(R.string.Sl) + rule.getTpDuration() / 60 + getString(R.string.um);
				detailString = zhengting + getString(R.string.Rl) + rule.getStartPrice() + getString(R.string.Qk);
			} else if (rule.getType() == 3) {
				String carryOn = getString(R.string.Ql) + rule.getRenewPrice() + getString(R.string.xn);
				detailString = carryOn + getString(R.string.Tl);
				// The extra hint is shown for type 3 only when ScreenWallChargeManager.anonymous
				// is true.
				if (ScreenWallChargeManager.anonymous) {
					extraView.setVisibility(View.VISIBLE);
				}
			}
			detailView.setText(detailString);
			// Type 4 hides the rule, detail and extra views. For any type other than 1 to 3, the
			// detail text stays empty.
			if (rule.getType() == 4) {
				ruleView.setVisibility(View.GONE);
				detailView.setVisibility(View.GONE);
				extraView.setVisibility(View.GONE);
			}
		}
		labelView = findViewById(R.id.mv);
		tipView = findViewById(R.id.av);
		footerView = findViewById(R.id.ev);

		recordButton.setVisibility(isInitiator ? View.INVISIBLE : View.VISIBLE);
		cancelButton.setVisibility(isInitiator ? View.INVISIBLE : View.VISIBLE);
		backButton.setVisibility(isInitiator ? View.VISIBLE : View.INVISIBLE);
	}

	/***
	 * 注册状态receiver
	 */
	private void registerStateReceiver() {
		if (null == stateReceiver) {
			stateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							int state = intent.getIntExtra("state", 0);
							//状态为0或3时关闭页面，为2时停止倒计时
							switch (state) {
								case 0:
								case 3:
									finish();
									break;
								case 2:
									// The fields are left set, so stopCountdown on pause cancels
									// them again. Both Timer and TimerTask accept a repeated
									// cancel.
									countdownTimer.cancel();
									countdownTask.cancel();
									break;
							}
						}
					});
				}
			};
		}
		// Same action and priority as SSStartActivity, so both pages react to the same state
		// broadcasts.
		IntentFilter filter = new IntentFilter("com.fenvirel.ivideo.ssstate");
		filter.setPriority(1000);
		registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/***
	 * 开始倒计时
	 */

	private void startCountdown() {
		// As in SSStartActivity, a request that is no longer WAITING gets no countdown.
		if (ScreenShareController.getInstance().state != ScreenShareState.WAITING) {
			return;
		}
		countdownTimer = new Timer();
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						countdownView.setText(CommonUtils.formatDurationShort(countdownSeconds));
						countdownSeconds--;
						// Once below zero, every tick repeats finish and the teardown call until
						// stopCountdown runs from onPause.
						if (countdownSeconds < 0) {
							finish();//关闭自己
							if (isInitiator) {
								ScreenShareController.getInstance().cancelConnection();
							} else {
								ScreenShareController.getInstance().hangUp(0, "");
							}

						}
					}
				});
			}
		};
		countdownTimer.schedule(countdownTask, 0, 1000);
	}

	/***
	 * 结束倒计时
	 */
	private void stopCountdown() {
		if (countdownTask != null) {
			countdownTimer.cancel();
			countdownTask.cancel();
			countdownTask = null;
			countdownTimer = null;
		}
	}

	/***
	 * 状态receiver 停止
	 */

	private void unregisterStateReceiver() {
		if (null != stateReceiver) {
			unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}
}
