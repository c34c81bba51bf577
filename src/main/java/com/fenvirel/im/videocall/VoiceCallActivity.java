/*
 * Runs the voice call screen in one of two modes. A new call reads intent extras, builds a
 * PeerCallManager, shows the ringing UI and starts a 30 s countdown. A restored call reads every
 * setting back from CallState static fields and goes straight to the connected UI.
 * CallStateListener, the two timers and HangUpListener drive the screen through its
 * package-private fields and methods. onDestroy decides the call's fate: while the state is
 * CONNECTED it saves its fields into CallState and shows a floating overlay so the call goes on;
 * otherwise it reports the charge end, stops audio capture, releases the session and stops the
 * service.
 */
package com.fenvirel.im.videocall;

import app.callwindow.AudioCaptureRelay;
import app.callwindow.CallMediaListener;
import app.callwindow.CallState;
import app.callwindow.CallStatusCallback;
import app.callwindow.PeerCallManager;

import app.crypto.NotificationHelper;

import app.security.NotificationCenter;

import app.util2.DebugLog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;


import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.im.adapter.ImVoiceClockAdapter;
import com.fenvirel.im.audio.AacPlayer;
import com.fenvirel.im.chat.CallStartSignalManager;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.service.MyVoiceCallService;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.bubbleview.BubbleLayout;

import app.permission.PermissionInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.TimeFormat;
import app.util2.ToastUtils;

/**
 * In-call screen for voice calls.
 *
 * <p>Covers the ringing and connected states, charged calls, shared audio,
 * restoring a call that was minimised, and a hang-up timer.</p>
 */
public class VoiceCallActivity extends BaseActivity {
    private Chronometer chronometer;
    /**
     * Package-private so the timers and CallStateListener can write the seconds left and the
     * connecting text.
     */
    TextView countdownText;
    private RelativeLayout mainLayout;
    private RelativeLayout shareButton;
    private ImageView shareIcon;
    private TextView shareLabel;
    private TextView promptText;
    private TextView promptSubText;
    private RelativeLayout waitingLayout;
    private RelativeLayout connectedLayout;
    private ImageView cancelIcon;
    private ImageView acceptIcon;
    private ImageView rejectIcon;
    private ImageView hangUpIcon;
    ImageView micToggle;
    ImageView speakerToggle;
    private ImageView closeIcon;
    private ImageView volumeToggle;
    private ImageView clockToggle;
    private BubbleLayout timerBubble;
    private BubbleLayout clockBubble;
    private TextView remainingTimeText;
    private TextView renewPriceText;
    private TextView renewHintText;
    private ListView clockListView;
    private ImVoiceClockAdapter clockAdapter;
    /**
     * callSession, callSignal and mediaController refer to the same PeerCallManager, are set
     * together in createCallSession or on restore, and are nulled together in onDestroy; each use
     * checks for null.
     */
    private PeerCallManager callSession;
    CallStatusCallback callSignal;
    CallMediaListener mediaController;
    /**
     * The ringing countdown; CallStateListener.onAccepted and onDestroy cancel it and set it to
     * null.
     */
    CountDownTimer timeoutTimer;
    private ImageView syncButton;
    private RelativeLayout volumePanel;
    private SeekBar micVolumeBar;
    private RelativeLayout speakerPanel;
    private SeekBar speakerVolumeBar;
    /**
     * Durations in milliseconds, stored as Long and matched by index to the labels given to
     * clockAdapter.
     */
    private ArrayList clockValues;
    private Timer chargeTimer;
    private TimerTask chargeTimerTask;
    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;
    private ImageView sleepIcon;
    private WebImageView avatarView;
    private TextView nameText;
    /**
     * True when the intent carries the RECOVER extra; it chooses the restore branch of onCreate.
     */
    private boolean recovering = false;
    private boolean sleeping = false;
    private boolean needUser = false;
    /**
     * For charged calls this enables the charge timer, hides the close icon and turns on the
     * charge-stop reports.
     */
    boolean charging = false;
    private boolean chargeRuleFlag = false;
    private boolean chargeOversea = false;
    public SimpleUser userInfo = null;
    public SSWallRuleModel chargeRuleModel = null;
    /**
     * Sent with every charge update and stop report.
     */
    public String historyId = null;
    /**
     * Copied from chargeRuleModel; only the caller sends it, through updatePostPaidData.
     */
    private long renewPrice = 0L;
    /**
     * Set once hangUp or onRemoteHangup has reported the charge stop, so onDestroy does not report
     * it again.
     */
    boolean chargeEnded = false;
    /**
     * Starts at -1; the ending paths set 0, 3 or 4, and onDestroy sends a charge-stop report only
     * for values above 0.
     */
    int resultCode = -1;
    private boolean vibrateEnabled = true;
    private int micVolume = 50;
    private int speakerVolume = 50;
    /**
     * The media controller always receives the negation of this flag, from the toggle and from
     * CallStateListener.
     */
    boolean micEnabled = true;
    boolean speakerEnabled = true;
    private boolean screenShareEnabled = false;
    private boolean clockEnabled = false;
    /**
     * Wall-clock deadline in milliseconds for the hang-up timer; it is 0 while the timer is off.
     */
    private long clockEndTime = 0;
    /**
     * Stays 0 when the CONVID extra is missing, and then no conversation is loaded.
     */
    long conversationId;
    /**
     * Defaults to true when the extra is absent; charge reports send it as 1 or 0.
     */
    boolean initiator;
    private Conversation conversation;
    /**
     * Checked only when this side starts the call, before any view or session is built.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.MODIFY_AUDIO_SETTINGS",
            "android.permission.RECORD_AUDIO",
            "android.permission.INTERNET"
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the screen-capture prompt started by requestScreenCapture.
        if (requestCode == 2) {
            BitmapUtil.runOnWorker(() -> {
                // Audio capture is used only on Android 10 and above, the same cut-off as the
                // share button.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
                // The resultCode parameter shadows the field, which this method does not touch.
                // Null data means the capture prompt was turned down, so the flag the share button
                // already set to true is undone.
                if (data != null) {
                    AudioCaptureRelay.startCapture(data);
                    if (mediaController != null) {
                        // Shows the enabled share state with a toast and hides the sync button
                        // before telling the session.
                        updateSpeakerButton(true);
                        mediaController.onBusy(conversationId);
                        AnalyticsUtils.trackEvent("synch_voice_start");
                    }
                } else {
                    screenShareEnabled = false;
                }
            });
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.Z;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lets the layout extend into the display cutout on Android 9 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Keeps the screen on and shows it over the lock screen, so a call can be seen and
        // answered on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        Intent intent = getIntent();
        this.recovering = intent.getBooleanExtra("com.fenvirel.im.RECOVER", false);
        if (this.recovering) {
            // Each assignment here reverses one in onDestroy, and the CallState names differ from
            // the activity's (muted holds initiator, held holds sleeping, ringing holds needUser);
            // a field added to one side needs the matching line on the other.
            this.screenShareEnabled = CallState.videoEnabled;
            this.micEnabled = CallState.micEnabled;
            this.speakerEnabled = CallState.speakerEnabled;
            this.callSession = CallState.presenter;
            this.callSignal = this.callSession;
            this.mediaController = this.callSession;
            this.conversationId = CallState.callId;
            this.initiator = CallState.muted;
            this.sleeping = CallState.held;
            this.conversation = CallState.conversation;
            this.needUser = CallState.ringing;
            this.charging = CallState.chargeEnabled;
            this.userInfo = CallState.remoteUser;
            this.chargeRuleModel = CallState.wallRule;
            this.historyId = CallState.sessionToken;
            if (this.chargeRuleModel != null) {
                this.renewPrice = this.chargeRuleModel.getRenewPrice();
            }
            this.clockEnabled = CallState.notified;
            this.clockEndTime = CallState.deadline;
            // Views must exist before the UI and listeners touch them. The listener is bound again
            // because onDestroy cleared it, and timing resumes from the saved elapsed time; no
            // ringtone or countdown starts here.
            initView();
            showConnectedUi();
            updateSpeakerButton(false);
            bindClickListeners();
            bindCallListener();
            startRestoredChronometer();
        } else {
            this.sleeping = intent.getBooleanExtra("com.fenvirel.im.SLEEP", false);
            this.charging = intent.getBooleanExtra("com.fenvirel.im.CHARGE", false);
            this.chargeRuleFlag = intent.getBooleanExtra("com.fenvirel.im.CHARGERULE", false);
            this.chargeOversea = intent.getBooleanExtra("com.fenvirel.im.CHARGE_OVERSEA", false);
            if (this.charging) {
                // Resets the shared start time so CallStateListener.onAccepted starts the charge
                // timer for this call.
                CallState.startedAt = 0;
                // The charge details come from VideoCallManager statics that hold the call being
                // opened.
                this.historyId = VideoCallManager.historyId;
                this.userInfo = VideoCallManager.userInfo;
                this.chargeRuleModel = VideoCallManager.chargeRule;
                if (this.chargeRuleModel != null) {
                    this.renewPrice = this.chargeRuleModel.getRenewPrice();
                }
                // Registers HangUpListener so the charge callback can end the call; onDestroy
                // clears it when the call is torn down.
                NotificationCenter.getInstance().setSecondCallback(new HangUpListener(this));
            }
            this.needUser = intent.getBooleanExtra("com.fenvirel.im.NEEDUSER", false);
            this.initiator = intent.getBooleanExtra("com.fenvirel.im.INITIATOR", true);
            long convId = intent.getLongExtra("com.fenvirel.im.CONVID", 0L);
            this.conversationId = convId;
            // The conversation is looked up only for a positive id; otherwise it stays null and
            // the screen closes below.
            if (convId > 0) {
                this.conversation = ManagerConversation.getInstance().getConversation(this.conversationId);
            }
            if (this.initiator) {
                // Any missing permission closes the screen with resultCode 0, and the return skips
                // the rest of onCreate, including the service start.
                for (String perm : REQUIRED_PERMISSIONS) {
                    if (checkCallingOrSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this, R.string.Ma, Toast.LENGTH_LONG).show();
                        setResult(RESULT_CANCELED);
                        this.resultCode = 0;
                        finish();
                        return;
                    }
                }
            }
            DebugLog.print("sloth  conversation.....conversation: " + this.conversation);
            if (this.conversation == null) {
                this.resultCode = 0;
                finish();
                return;
            }
            // Order matters: views, then click handlers, then the waiting UI, then the session
            // (which binds the listener and calls initCall), then the countdown, which needs
            // callSignal on the caller's side.
            initView();
            bindClickListeners();
            showWaitingUi();
            createCallSession();
            startCallTimeout();
            AnalyticsUtils.trackEvent("synch_voice_open_activiy");
        }
        // A lost server connection only shows a warning; the call setup still goes on.
        if (!SlothChatManager.getInstance().isWsConnected()) {
            ToastUtils.showMessage("与服务器连接已断开");
        }
        // Both modes start the call service; onDestroy stops it only when the call is not
        // connected.
        MyVoiceCallService.startCallService(this);
        // The floating call view is dismissed 1200 ms later, not at once.
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenShareController.getInstance().dismissFloatingView();
            }
        }, 1200L);
        CallStartSignalManager.clearCache();
    }

    private void initView() {
        this.mainLayout = findViewById(R.id.dE);
        this.sleepIcon = findViewById(R.id.eE);
        this.avatarView = findViewById(R.id.Fe);
        this.avatarView.setMaxBitmapSize(BitmapUtil.dpToPx(80));
        this.avatarView.setRoundCorners(true, 0);
        this.nameText = findViewById(R.id.We);
        this.chronometer = findViewById(R.id.Ie);
        this.countdownText = findViewById(R.id.ef);
        this.shareButton = findViewById(R.id.cf);
        this.shareIcon = findViewById(R.id.bf);
        this.shareLabel = findViewById(R.id.df);
        this.shareButton.setVisibility(View.VISIBLE);
        this.waitingLayout = findViewById(R.id.Oe);
        this.connectedLayout = findViewById(R.id.Ve);
        this.renewPriceText = findViewById(R.id.He);
        this.renewPriceText.setVisibility(View.INVISIBLE);
        this.renewHintText = findViewById(R.id.Ge);
        this.renewHintText.setVisibility(View.INVISIBLE);
        this.cancelIcon = findViewById(R.id.Qe);
        this.acceptIcon = findViewById(R.id.Pe);
        this.rejectIcon = findViewById(R.id.Te);
        this.hangUpIcon = findViewById(R.id.Re);
        this.micToggle = findViewById(R.id.Se);
        this.speakerToggle = findViewById(R.id.Ue);
        this.closeIcon = findViewById(R.id.Ze);
        this.volumeToggle = findViewById(R.id.ff);
        this.syncButton = findViewById(R.id.af);
        this.timerBubble = findViewById(R.id.Me);
        this.clockBubble = findViewById(R.id.Ke);
        this.clockToggle = findViewById(R.id.Je);
        // Opening the clock list hides the countdown bubble, so the two bubbles never show
        // together through this toggle.
        this.clockToggle.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (VoiceCallActivity.this.clockBubble.getVisibility() == View.VISIBLE) {
                    VoiceCallActivity.this.clockBubble.setVisibility(View.GONE);
                    return;
                }
                VoiceCallActivity.this.clockBubble.setVisibility(View.VISIBLE);
                VoiceCallActivity.this.timerBubble.setVisibility(View.GONE);
            }
        });
        this.timerBubble.setVisibility(View.GONE);
        this.clockBubble.setVisibility(View.GONE);
        this.remainingTimeText = findViewById(R.id.Ne);
        this.clockListView = findViewById(R.id.Le);
        this.clockAdapter = new ImVoiceClockAdapter(this);
        // Hang-up timer options: labels and durations in milliseconds share an index.
        ArrayList<String> labels = new ArrayList<>();
        this.clockValues = new ArrayList<>();
        labels.add("不限时");
        // Index 0 holds 0, which the item handler treats as no time limit.
        this.clockValues.add(Long.valueOf(0L));
        labels.add("1分钟");
        this.clockValues.add(Long.valueOf(60000L));
        labels.add("5分钟");
        this.clockValues.add(Long.valueOf(300000L));
        labels.add("10分钟");
        this.clockValues.add(Long.valueOf(600000L));
        labels.add("30分钟");
        this.clockValues.add(Long.valueOf(1800000L));
        labels.add("1小时");
        this.clockValues.add(Long.valueOf(3600000L));
        labels.add("2小时");
        this.clockValues.add(Long.valueOf(7200000L));
        labels.add("3小时");
        this.clockValues.add(Long.valueOf(10800000L));
        this.clockAdapter.setItems(labels);
        this.clockAdapter.setListener(new ImVoiceClockAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String label, int position) {
                // Position 0 turns the timer off; any other position sets the deadline to now plus
                // that duration. At currentTimeMillis T, position 2 sets clockEndTime to T +
                // 300000. The size check ignores positions past the list.
                if (position == 0) {
                    VoiceCallActivity.this.clockEnabled = false;
                    VoiceCallActivity.this.clockEndTime = 0L;
                } else if (VoiceCallActivity.this.clockValues != null && position < VoiceCallActivity.this.clockValues.size()) {
                    VoiceCallActivity.this.clockEnabled = true;
                    VoiceCallActivity.this.clockEndTime = System.currentTimeMillis() + (Long) VoiceCallActivity.this.clockValues.get(position);
                }
                // The list closes after any choice, even one that is ignored.
                VoiceCallActivity.this.clockBubble.setVisibility(View.GONE);
            }
        });
        this.clockListView.setAdapter(this.clockAdapter);
        this.promptText = findViewById(R.id.Xe);
        this.promptSubText = findViewById(R.id.Ye);
    }

    private void showWaitingUi() {
        this.sleepIcon.setVisibility(this.sleeping ? View.VISIBLE : View.GONE);
        if (this.conversation != null) {
            this.avatarView.setImageUrl(this.conversation.getConvHeadicon());
            this.nameText.setText(this.conversation.getConvName());
        }
        this.chronometer.setVisibility(View.GONE);
        this.countdownText.setVisibility(View.VISIBLE);
        this.shareButton.setVisibility(View.INVISIBLE);
        this.syncButton.setVisibility(View.INVISIBLE);
        this.waitingLayout.setVisibility(View.VISIBLE);
        this.connectedLayout.setVisibility(View.GONE);
        this.renewPriceText.setVisibility(View.GONE);
        // The renew price shows only when the call is charged, the CHARGERULE extra is set, a rule
        // is present and its price is above 0; the extra hint also needs CHARGE_OVERSEA.
        if (this.charging && this.chargeRuleFlag && this.chargeRuleModel != null && this.chargeRuleModel.getRenewPrice() > 0) {
            this.renewPriceText.setVisibility(View.VISIBLE);
            this.renewPriceText.setText(getString(R.string.no) + ": " + this.chargeRuleModel.getRenewPrice() + getString(R.string.oo));
            if (this.chargeOversea) {
                this.renewHintText.setVisibility(View.VISIBLE);
            }
        }
        // The caller can only cancel, while the receiver gets accept and reject.
        if (this.initiator) {
            this.cancelIcon.setVisibility(View.VISIBLE);
            this.acceptIcon.setVisibility(View.GONE);
            this.rejectIcon.setVisibility(View.GONE);
        } else {
            this.cancelIcon.setVisibility(View.GONE);
            this.acceptIcon.setVisibility(View.VISIBLE);
            this.rejectIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used only for restored calls. It sets the same visibility as showInCallUi, and also fills
     * the header and the mic and speaker icons from the restored flags.
     */
    private void showConnectedUi() {
        this.sleepIcon.setVisibility(this.sleeping ? View.VISIBLE : View.GONE);
        if (this.conversation != null) {
            this.avatarView.setImageUrl(this.conversation.getConvHeadicon());
            this.nameText.setText(this.conversation.getConvName());
        }
        this.countdownText.setVisibility(View.GONE);
        this.chronometer.setVisibility(View.VISIBLE);
        this.shareButton.setVisibility(View.VISIBLE);
        this.syncButton.setVisibility(View.VISIBLE);
        this.waitingLayout.setVisibility(View.GONE);
        this.renewPriceText.setVisibility(View.GONE);
        this.renewHintText.setVisibility(View.GONE);
        this.connectedLayout.setVisibility(View.VISIBLE);
        this.hangUpIcon.setVisibility(View.VISIBLE);
        this.micToggle.setVisibility(View.VISIBLE);
        this.speakerToggle.setVisibility(View.VISIBLE);
        this.micToggle.setImageResource(this.micEnabled ? R.mipmap.o : R.mipmap.n);
        this.speakerToggle.setImageResource(this.speakerEnabled ? R.mipmap.q : R.mipmap.p);
        this.promptText.setVisibility(View.GONE);
        this.promptSubText.setVisibility(View.GONE);
    }

    private void createCallSession() {
        this.callSession = new PeerCallManager();
        this.callSignal = this.callSession;
        this.mediaController = this.callSession;
        // The listener is bound before initCall, so events raised during set-up reach
        // CallStateListener.
        bindCallListener();
        if (this.callSession != null) {
            this.callSession.initCall(this, this.conversationId, this.initiator, this.needUser);
        }
    }

    private void bindCallListener() {
        if (this.callSession != null) {
            this.callSession.setCallListener(new CallStateListener(this));
        }
    }

    private void startCallTimeout() {
        playRingtone();
        if (this.initiator) {
            if (this.callSignal != null) {
                // Only the caller sends the sleeping and charging flags to the session, and it
                // does so before the countdown starts.
                this.callSignal.onMediaChanged(this.conversationId, this.sleeping, this.charging);
            }
            // Both sides ring for 30000 ms with a tick every 1000 ms.
            this.timeoutTimer = new InitiatorTimeoutTimer(this, 30000L, 1000L).start();
        } else {
            this.timeoutTimer = new ReceiverTimeoutTimer(this, 30000L, 1000L).start();
        }
    }

    private void bindClickListeners() {
        // A tap on the background closes the volume panels and the clock list.
        this.mainLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                if (VoiceCallActivity.this.volumePanel != null && VoiceCallActivity.this.volumePanel.getVisibility() == View.VISIBLE) {
                    VoiceCallActivity.this.volumePanel.setVisibility(View.GONE);
                    if (VoiceCallActivity.this.speakerPanel != null) {
                        VoiceCallActivity.this.speakerPanel.setVisibility(View.GONE);
                    }
                }
                if (VoiceCallActivity.this.clockBubble != null && VoiceCallActivity.this.clockBubble.getVisibility() == View.VISIBLE) {
                    VoiceCallActivity.this.clockBubble.setVisibility(View.GONE);
                }
            }
        });

        this.shareButton.setOnClickListener(v -> {
            try {
                // Below Android 10, sharing is refused without changing screenShareEnabled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ToastUtils.showText("当前安卓版本不支持分享同音");
                    return;
                }
                boolean wasShared = screenShareEnabled;
                // The flag flips first. An early exit that does not enable sharing must undo it,
                // either here or in onActivityResult.
                screenShareEnabled = !wasShared;
                if (!wasShared) {
                    // A capture that started a moment ago blocks a new start, and the flag goes
                    // back to false.
                    if (AudioCaptureRelay.isRecentlyStarted()) {
                        Toast.makeText(VoiceCallActivity.this, R.string.za, Toast.LENGTH_LONG).show();
                        screenShareEnabled = false;
                        return;
                    }
                    // With no capture running, the system prompt is shown; the rest of the enable
                    // path runs in onActivityResult.
                    if (AudioCaptureRelay.isIdle()) {
                        requestScreenCapture();
                        return;
                    }
                    // When a capture is already running, only the session and the UI need
                    // updating.
                    if (mediaController != null) {
                        updateSpeakerButton(true);
                        mediaController.onBusy(conversationId);
                        AnalyticsUtils.trackEvent("synch_voice_start");
                    }
                } else {
                    // Turning sharing off updates the UI, stops the capture and tells the session
                    // through onRemoteJoin, the same steps onDestroy takes on teardown.
                    updateSpeakerButton(true);
                    AudioCaptureRelay.stopCapture();
                    if (mediaController != null) {
                        mediaController.onRemoteJoin(conversationId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        this.cancelIcon.setOnClickListener(v -> {
            if (callSignal != null) {
                // Cancelling an outgoing call reports onCallError and closes with resultCode 0.
                callSignal.onCallError(conversationId);
            }
            ToastUtils.showResource(R.string.t0);
            resultCode = 0;
            finish();
        });

        this.acceptIcon.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // The ringtone stops before the permission request, so it is silent even if the
                // user refuses.
                stopRingtone();
                XXPermissions.with(VoiceCallActivity.this).permission("android.permission.RECORD_AUDIO")
                        .interceptor(new PermissionInterceptor(R.string.Y4))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List permissions, boolean neverAskAgain) {
                                // After a permanent refusal the permission settings screen opens;
                                // otherwise a toast explains.
                                if (neverAskAgain) {
                                    XXPermissions.startPermissionActivity(VoiceCallActivity.this, new String[]{"android.permission.RECORD_AUDIO"});
                                } else {
                                    ToastUtils.showResource(R.string.Md);
                                }
                            }

                            @Override
                            public void onGranted(List permissions, boolean allGranted) {
                                // The accept is sent through onTimeout; the switch to the
                                // connected UI happens later, in CallStateListener.onAccepted.
                                CallState.showNotification();
                                if (callSignal != null) {
                                    countdownText.setText("连接中...");
                                    callSignal.onTimeout(conversationId);
                                }
                            }
                        });
            }
        });

        this.rejectIcon.setOnClickListener(v -> {
            if (callSignal != null) {
                // Rejecting an incoming call reports onHangup and closes with resultCode 0.
                callSignal.onHangup(conversationId);
            }
            Toast.makeText(VoiceCallActivity.this, R.string.Da, Toast.LENGTH_LONG).show();
            resultCode = 0;
            finish();
        });

        this.hangUpIcon.setOnClickListener(v -> hangUp());

        this.micToggle.setOnClickListener(v -> {
            // The flag flips only when a controller exists, so the icon and the session cannot get
            // out of step.
            if (mediaController != null) {
                micEnabled = !micEnabled;
                mediaController.onVideoChanged(conversationId, !micEnabled);
                micToggle.setImageResource(micEnabled ? R.mipmap.o : R.mipmap.n);
            }
        });

        this.speakerToggle.setOnClickListener(v -> {
            if (mediaController != null) {
                speakerEnabled = !speakerEnabled;
                // The speaker setting is sent negated, like the mic setting.
                mediaController.onSpeakerChanged(conversationId, !speakerEnabled);
                speakerToggle.setImageResource(speakerEnabled ? R.mipmap.q : R.mipmap.p);
            }
        });

        this.closeIcon.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                // Only closes the screen; if the call is connected, onDestroy keeps it running
                // behind a floating overlay.
                finish();
            }
        });

        if (this.charging) {
            // Charged calls cannot be left this way and must be hung up.
            this.closeIcon.setVisibility(View.GONE);
        }

        this.volumeToggle.setOnClickListener(v -> {
            if (volumePanel != null) {
                if (volumePanel.getVisibility() == View.VISIBLE) {
                    volumePanel.setVisibility(View.GONE);
                    if (speakerPanel != null) {
                        speakerPanel.setVisibility(View.GONE);
                    }
                } else {
                    AnalyticsUtils.trackEvent("synch_voice_volume_open");
                    volumePanel.setVisibility(View.VISIBLE);
                    if (speakerPanel != null) {
                        speakerPanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The volume views are looked up after the toggle handler above is set; that handler reads
        // the fields when clicked, so this order works.
        this.volumePanel = findViewById(R.id.zx);
        this.micVolumeBar = findViewById(R.id.Bx);
        this.micVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change is sent at once, whether it comes from the user or from
                // code.
                VoiceCallActivity.this.micVolume = progress;
                if (mediaController != null) {
                    mediaController.onVolumeChanged(conversationId, micVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.speakerPanel = findViewById(R.id.yx);
        this.speakerVolumeBar = findViewById(R.id.Ax);
        this.speakerVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                VoiceCallActivity.this.speakerVolume = progress;
                if (mediaController != null) {
                    // The speaker slider value goes to the session through onQualityChanged.
                    mediaController.onQualityChanged(conversationId, speakerVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        this.syncButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                ToastUtils.showText("正在同步");
                // AacPlayer ignores input for 3000 ms, then it is cleared and a second toast
                // reports the sync as done.
                AacPlayer.getInstance().setIgnore(true);
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AacPlayer.getInstance().setIgnore(false);
                        ToastUtils.showText("同步完成");
                    }
                }, 3000L);
            }
        });
    }

    /**
     * Shows screenShareEnabled on the share icon and on the label colour (0xFFEEC356 is an opaque
     * ARGB value), optionally with a toast, and hides the sync button while sharing.
     */
    private void updateSpeakerButton(boolean showToast) {
        this.shareIcon.setImageResource(this.screenShareEnabled ? R.mipmap.s : R.mipmap.r);
        this.shareLabel.setTextColor(this.screenShareEnabled ? 0xFFEEC356 : Color.WHITE);
        if (showToast) {
            ToastUtils.showText(this.screenShareEnabled ? "同音已开启" : "同音已关闭");
        }
        this.syncButton.setVisibility(this.screenShareEnabled ? View.INVISIBLE : View.VISIBLE);
    }

    private void requestScreenCapture() {
        boolean canCapture = false;
        MediaProjectionManager projectionManager = (MediaProjectionManager)
                getApplication().getSystemService(MEDIA_PROJECTION_SERVICE);
        if (projectionManager != null) {
            Intent captureIntent = projectionManager.createScreenCaptureIntent();
            // The prompt opens only if some activity can handle the capture intent; otherwise a
            // toast is shown. Request code 2 must match onActivityResult.
            if (getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                canCapture = true;
                startActivityForResult(captureIntent, 2);
            }
        }
        if (!canCapture) {
            ToastUtils.showResource(R.string.ak);
        }
    }

    private void playRingtone() {
        BitmapUtil.runOnWorker(() -> {
            // The ring plays only when SlothChat reports a ring mask of 0; the player and vibrator
            // come from lazy getters, so stopRingtone can find them.
            if (SlothChat.getInstance().getIsRingMask() == 0) {
                if (vibrateEnabled) {
                    NotificationHelper.startRing(getRingtonePlayer(), null);
                } else {
                    NotificationHelper.startRing(getRingtonePlayer(), getVibrator());
                }
            }
        });
    }

    final void stopRingtone() {
        // Passes the fields as they are, so either may still be null if the ringtone never
        // started.
        NotificationHelper.stopRing(this.ringtonePlayer, this.vibrator);
    }

    /**
     * Reached from the hang-up button, HangUpListener and the clock deadline. Setting IDLE first
     * sends onDestroy down the teardown branch instead of saving the call.
     */
    final void hangUp() {
        VideoCallManager.setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
        if (mediaController != null) {
            mediaController.onProgress(conversationId, getElapsedSeconds());
        }
        if (charging) {
            // Reports the charged duration with 0 as the second argument and marks chargeEnded so
            // onDestroy skips its own report.
            VideoCallManager.stopChargeDuration(CallState.getElapsedSeconds(), 0, historyId,
                    this.initiator ? 1 : 0);
            chargeEnded = true;
        }
        Toast.makeText(this, R.string.Ga, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Moves the ringing UI to the connected UI when CallStateListener.onAccepted runs; unlike
     * showConnectedUi it leaves the header and toggle icons alone.
     */
    final void showInCallUi() {
        BitmapUtil.runOnWorker(() -> {
            chronometer.setVisibility(View.VISIBLE);
            countdownText.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            syncButton.setVisibility(View.VISIBLE);
            waitingLayout.setVisibility(View.GONE);
            renewPriceText.setVisibility(View.GONE);
            renewHintText.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.VISIBLE);
            hangUpIcon.setVisibility(View.VISIBLE);
            micToggle.setVisibility(View.VISIBLE);
            speakerToggle.setVisibility(View.VISIBLE);
            promptText.setVisibility(View.GONE);
            promptSubText.setVisibility(View.GONE);
        });
    }

    private void updateClockCountdown() {
        // Runs on each chronometer tick while the hang-up timer is on. With 125400 ms left, 125
        // seconds are passed to the formatter.
        if (this.clockEnabled) {
            long remaining = this.clockEndTime - System.currentTimeMillis();
            if (remaining <= 0) {
                // The timer is turned off before hangUp, so later ticks cannot call hangUp again.
                this.clockEnabled = false;
                hangUp();
            } else if (this.clockBubble == null || this.clockBubble.getVisibility() != View.VISIBLE) {
                this.timerBubble.setVisibility(View.VISIBLE);
                this.remainingTimeText.setText(TimeFormat.formatMinutesClock((int) (remaining / 1000)));
            } else {
                this.timerBubble.setVisibility(View.GONE);
            }
        }
    }

    public void startChronometer() {
        if (this.chronometer != null) {
            // Counting starts from now; each tick refreshes VideoCallManager's last timestamp and
            // checks the hang-up deadline.
            this.chronometer.setBase(SystemClock.elapsedRealtime());
            this.chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    DebugLog.printf("sloth,----------onChronometerTick: %s", chronometer.getText());
                    VideoCallManager.updateLastTimeStamp();
                    updateClockCountdown();
                }
            });
            this.chronometer.start();
        }
    }

    public void startRestoredChronometer() {
        if (this.chronometer != null) {
            // The base is set back by the saved elapsed milliseconds, so a saved 90000 makes the
            // display go on from 1:30.
            this.chronometer.setBase(SystemClock.elapsedRealtime() - CallState.elapsedBase);
            this.chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    DebugLog.printf("sloth,----------onChronometerTick: %s", chronometer.getText());
                    VideoCallManager.updateLastTimeStamp();
                    updateClockCountdown();
                    // Each tick writes the elapsed milliseconds back, so a later restore continues
                    // from here.
                    CallState.elapsedBase = getElapsedSeconds();
                }
            });
            this.chronometer.start();
        }
    }

    public long stopChronometer() {
        if (this.chronometer != null) {
            this.chronometer.stop();
        }
        // Returns the elapsed milliseconds measured at the moment of stopping.
        return getElapsedSeconds();
    }

    public long getElapsedSeconds() {
        if (this.chronometer != null) {
            // Both values come from SystemClock.elapsedRealtime, so the result is in milliseconds;
            // it is 0 when there is no chronometer or the base lies in the future.
            long elapsed = SystemClock.elapsedRealtime() - this.chronometer.getBase();
            if (elapsed > 0) {
                return elapsed;
            }
        }
        return 0L;
    }

    public void startChargeTimer() {
        // The Timer is reused, and any older task is cancelled, so only one reporting task runs at
        // a time.
        if (this.chargeTimer == null) {
            this.chargeTimer = new Timer();
        }
        if (this.chargeTimerTask != null) {
            this.chargeTimerTask.cancel();
            this.chargeTimerTask = null;
        }
        this.chargeTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Elapsed time comes from CallState, not from the chronometer; the task runs on
                // the Timer's own thread.
                int seconds = CallState.getElapsedSeconds();
                if (initiator) {
                    VideoCallManager.updatePostPaidData(8, renewPrice, seconds);
                }
                VideoCallManager.updateChargeDuration(seconds, historyId, initiator ? 1 : 0);
            }
        };
        // The first report goes out at once, then one every 30000 ms.
        this.chargeTimer.schedule(this.chargeTimerTask, 0L, 30000L);
    }

    public void stopChargeTimer() {
        try {
            Logger.info("sloth stopUpdateChargeStateTimer ");
            if (this.chargeTimerTask != null) {
                this.chargeTimerTask.cancel();
                this.chargeTimerTask = null;
            }
            if (this.chargeTimer != null) {
                // A cancelled java.util.Timer cannot schedule again, so nulling it makes
                // startChargeTimer create a new one.
                this.chargeTimer.cancel();
                this.chargeTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediaPlayer getRingtonePlayer() {
        // Created lazily, so stopRingtone can receive null if playRingtone never ran.
        if (this.ringtonePlayer == null) {
            this.ringtonePlayer = new MediaPlayer();
        }
        return this.ringtonePlayer;
    }

    public Vibrator getVibrator() {
        if (this.vibrator == null) {
            this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        return this.vibrator;
    }

    @Override
    protected void onDestroy() {
        // A connected call goes on after the screen closes, so every field that the RECOVER branch
        // of onCreate reads is saved.
        if (VideoCallManager.getState() == VideoCallManager.VIDEO_CALL_STATE_CONNECTED) {
            CallState.videoEnabled = this.screenShareEnabled;
            CallState.micEnabled = this.micEnabled;
            CallState.speakerEnabled = this.speakerEnabled;
            CallState.presenter = this.callSession;
            if (this.callSession != null) {
                // Detaching the listener keeps session events from reaching this destroyed
                // activity; the restored activity binds a new one.
                this.callSession.setCallListener(null);
            }
            CallState.callId = this.conversationId;
            CallState.muted = this.initiator;
            CallState.held = this.sleeping;
            CallState.conversation = this.conversation;
            CallState.ringing = this.needUser;
            CallState.chargeEnabled = this.charging;
            CallState.remoteUser = this.userInfo;
            CallState.wallRule = this.chargeRuleModel;
            CallState.sessionToken = this.historyId;
            CallState.notified = this.clockEnabled;
            CallState.deadline = this.clockEndTime;
            // Keeps the larger value, so the saved elapsed time never goes down.
            if (getElapsedSeconds() > CallState.elapsedBase) {
                CallState.elapsedBase = getElapsedSeconds();
            }
            DebugLog.print("sloth  onDestroy.....addCallIcon");
            // The overlay holds the saved session and is the way back into this screen.
            ScreenShareController.getInstance().showOverlayOnce(CallState.presenter);
            AnalyticsUtils.trackEvent("synch_voice_scale");
        } else {
            try {
                if (this.charging) {
                    NotificationCenter.getInstance().setSecondCallback(null);
                }
                // Only the failure (4) and decline (3) codes are reported here; 0, -1 and charges
                // already ended are skipped.
                if (this.charging && !this.chargeEnded && this.resultCode > 0) {
                    VideoCallManager.stopChargeDuration(0, this.resultCode, this.historyId,
                            this.initiator ? 1 : 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    AudioCaptureRelay.stopCapture();
                }
                if (this.mediaController != null) {
                    this.mediaController.onRemoteJoin(this.conversationId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clears the call record, releases the session, removes the notification and stops the
            // service started in onCreate.
            VideoCallManager.clearEndCall();
            if (this.callSession != null) {
                this.callSession.releaseCall(this.conversationId);
            }
            CallState.cancelNotification();
            MyVoiceCallService.stopCallService(this);
        }
        // Nulled in both branches; in the connected case CallState now holds the session.
        this.callSession = null;
        this.callSignal = null;
        this.mediaController = null;
        // Each cleanup step has its own try, so one failure does not skip the others.
        try {
            stopRingtone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.timeoutTimer != null) {
                this.timeoutTimer.cancel();
                this.timeoutTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The charge timer stops in both branches, including when the call goes on in the overlay.
        stopChargeTimer();
        super.onDestroy();
    }
}
