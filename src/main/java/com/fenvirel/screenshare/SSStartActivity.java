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
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;

import app.permission.PermissionInterceptor;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ToastUtils;
import app.util2.UserSession;
import app.util2.VipBalanceManager;

/**
 * 开始屏幕共享和请求屏幕共享页面.
 */
public class SSStartActivity extends BaseActivity {

	/////////////////////////////////////// 变量///////////////////////////////////////////////////////////////////////////////////////////////

	private boolean isInitiator;			//是否是发起者
	/**
	 * True when the controller's isShare flag was set at creation; it picks the title and subtitle
	 * texts and allows the wall layout.
	 */
	private boolean isPending;				//是否已经在共享过程中
	private boolean isWallMode;				//是否是多人屏幕共享模式
	private boolean isFriend = false;			 //是否是好友
	/**
	 * Seconds left. It keeps its value across pause and resume, and the paused time is subtracted
	 * on the next tick.
	 */
	private int countdownSeconds = 30;		//请求时，有30秒倒计时
	/**
	 * Set in onPause. A value of 0 means there is no pause time to subtract.
	 */
	private long lastPauseTime = 0;			//暂停时间
	private TextView titleView;				//标题
	private TextView subtitleView;				//子标题
	private TextView countdownView;	 	//显示倒计时
	private TextView hintView;	 //提示
	private TextView nicknameView;		 //昵称
	private TextView infoView;		//对方昵称
	private TextView noticeView;	 //提示
	private TextView footerView;	 //提示

	private ImageView recordButton;	 //接受屏幕分享
	private ImageView cancelButton;	 //拒绝屏幕分享
	private ImageView backButton;	 //返回取消共享
	private WebImageView contactAvatar;				 //本机头像

	private WebImageView peerAvatar;			//对方头像

	private BroadcastReceiver stateReceiver;	//状态receiver
	private Timer countdownTimer;	//计时器
	private TimerTask countdownTask;  //计时器线程

	
	/***
	 * 布局Id
	 */
	@Override
	protected int myLayoutId() {
		return R.layout.Q0;
	}
	
	/***
	 * 不要标题栏
	 */
	@Override
	protected boolean needTitleBar() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isInitiator = ScreenShareController.getInstance().isHost;
		isPending = ScreenShareController.getInstance().isShare;
		isWallMode = ScreenShareController.getInstance().isMultiMode;
		SimpleUser user = ScreenShareController.getInstance().remoteUser;
		// Friend lookup runs only for a user with a positive id; otherwise isFriend stays false.
		if (null != user && user.getUserId() > 0) {
			isFriend = ManagerContact.getInstance().hasFriend(user.getUserId());
		}

		initViews();
		ScreenShareController.getInstance().startRingAndVibrate();

		// The floating view is dismissed 1200 ms after creation, not at once.
		BitmapUtil.postToMainDelayed(new Runnable() {
			@Override
			public void run() {
				ScreenShareController.getInstance().dismissFloatingView();
			}
		}, 1200);

		CallStartSignalManager.clearCache();
	}

	/**
	 * Back key is ignored, so this page closes only through its buttons, the timeout or a state
	 * broadcast.
	 */
	@Override
	public void onBackPressed() {
		//确保页面不会用返回键退出
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each cleanup step has its own try, so a failure in one does not skip the others.
		try {
			ScreenShareController.getInstance().releaseRingtone();
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Records when the pause began so the first tick after resume can subtract the paused
			// seconds.
			lastPauseTime = System.currentTimeMillis();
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
		startCountdown();
	}

	private void initViews() {
		recordButton = findViewById(R.id.Zu);
		recordButton.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				// A user with no positive id who cannot use charge gets the charge dialog instead
				// of accepting.
				if(UserSession.userId <= 0 && !VipBalanceManager.canUseCharge()){
					DialogUtils.showChargeTipDialog(SSStartActivity.this);
					return;
				}

				XXPermissions.with(SSStartActivity.this)
						.permission(Manifest.permission.RECORD_AUDIO)
						.interceptor(new PermissionInterceptor(R.string.U4))
						.request(new OnPermissionCallback() {
									 @Override
									 public void onDenied(List<String> permissions, boolean doNotAskAgain) {
										 if (doNotAskAgain) {
											 XXPermissions.startPermissionActivity(SSStartActivity.this, new String[]{Manifest.permission.RECORD_AUDIO});
										 } else {
											 ToastUtils.show(R.string.Md);
										 }
									 }

									 @Override
									 public void onGranted(List<String> permissions, boolean all) {
										 // The page stays open after accepting. The button is
										 // disabled so a second accept cannot be sent.
										 ScreenShareController.getInstance().respondToRequest(true);
										 recordButton.setClickable(false);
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

		nicknameView = findViewById(R.id.jv);

		infoView = findViewById(R.id.kv);


		titleView = findViewById(R.id.rv);
		titleView.setText(getString(isInitiator ? R.string.Xn : (isPending ? R.string.Yn : R.string.Zn)));

		subtitleView = findViewById(R.id.nv);
		subtitleView.setText(getString(isPending ? R.string.ao : R.string.bo));

		countdownView = findViewById(R.id.sv);
		hintView = findViewById(R.id.mv);

		noticeView = findViewById(R.id.av);
		footerView = findViewById(R.id.ev);

		contactAvatar = findViewById(R.id.gv);

		peerAvatar = findViewById(R.id.hv);
		peerAvatar.setCircleAvatarImageUrls(ScreenShareController.getInstance().remoteAvatarUrl);
		infoView.setText(ScreenShareController.getInstance().remoteUserName);

		SocialContact contact = SessionManager.getInstance().getCurrentUserOrRestore();
		if (null != contact) {
			contactAvatar.setCircleAvatarImageUrls(contact.getHeadIcon());
			nicknameView.setText(contact.getNickname());
		}


		// The initiator sees only the back button; the receiver sees only accept and reject.
		recordButton.setVisibility(isInitiator ? View.INVISIBLE : View.VISIBLE);
		cancelButton.setVisibility(isInitiator ? View.INVISIBLE : View.VISIBLE);
		backButton.setVisibility(isInitiator ? View.VISIBLE : View.INVISIBLE);



		// In wall mode while sharing, both avatar pairs are hidden and the wall views show the
		// current user's avatar and nickname.
		if (isWallMode && isPending) {
			peerAvatar.setVisibility(View.INVISIBLE);
			infoView.setVisibility(View.INVISIBLE);

			contactAvatar.setVisibility(View.INVISIBLE);
			nicknameView.setVisibility(View.INVISIBLE);

			final WebImageView wallPeerAvatar = findViewById(R.id.fv);
			wallPeerAvatar.setVisibility(View.VISIBLE);
			if (null != contact) {
				wallPeerAvatar.setCircleAvatarImageUrls(contact.getHeadIcon());
				TextView wallHintView = findViewById(R.id.iv);
				wallHintView.setVisibility(View.VISIBLE);
				wallHintView.setText(contact.getNickname() + " " + getString(R.string.co));
			}
		}
	}

	/***
	 * 注册状态receiver
	 */
	
	private void registerStateReceiver() {
		// One receiver instance is created once and reused on every resume. It is unregistered
		// only in onDestroy, not on pause.
		if (null == stateReceiver) {
			stateReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							// A broadcast without a "state" extra reads as 0 and closes the page.
							int state = intent.getIntExtra("state", 0);
							//状态为0或3时关闭页面，为2时停止倒计时
							switch (state) {
								case 0:
								case 3:
									finish();
									break;
								case 2:
									subtitleView.setText(R.string.bk);
									// Null checks are needed because stopCountdown may already
									// have cleared these fields.
									if (countdownTimer != null) {
										countdownTimer.cancel();
									}
									if (countdownTask != null) {
										countdownTask.cancel();
									}
									break;
							}
						}
					});
				}
			};
		}
		IntentFilter filter = new IntentFilter("com.fenvirel.ivideo.ssstate");
		filter.setPriority(1000);
		registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/***
	 * 开始倒计时
	 */
	private void startCountdown() {
		// The countdown runs only while the controller is WAITING. In any other state the page
		// shows no running countdown.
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
						if(lastPauseTime > 0){
							// Subtracts whole paused seconds once. For example, with 30 left and a
							// 12.4 s pause, 30 becomes 18, and the decrement below makes it 17. A
							// negative result is clamped to 0.
							countdownSeconds -= (int)((System.currentTimeMillis() - lastPauseTime)/1000);
							lastPauseTime = 0;

							if(countdownSeconds < 0){
								countdownSeconds = 0;
							}
						}
						--countdownSeconds;
						if (countdownSeconds < 0) {
							finish();//关闭自己
							// Values -1 and -2 both end the connection. The tick that reaches -3
							// stops the timer instead.
							if(countdownSeconds > -3){
								if (isInitiator) {
									ScreenShareController.getInstance().cancelConnection();
								} else {
									ScreenShareController.getInstance().hangUp(0, "");
								}
							}else{
								stopCountdown();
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
		// countdownTask is the guard, and both fields are cleared together, so a repeated call
		// does nothing.
		if (countdownTask != null) {
			countdownTimer.cancel();
			countdownTask.cancel();
			countdownTask = null;
			countdownTimer = null;
		}
	}

	/***
	 * 注销状态receiver
	 */
	private void unregisterStateReceiver() {
		if (null != stateReceiver) {
			unregisterReceiver(stateReceiver);
			stateReceiver = null;
		}
	}

}
