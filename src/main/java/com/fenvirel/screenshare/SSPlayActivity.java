/*
 * Runs the viewer screen of a screen-share session. The activity shows the shared video in a
 * WebRTC renderer, lays call controls, a text input with an emotion panel, a gift selector and
 * gift animations over it, and passes each user action to the ScreenShareController singleton.
 * Mic, speaker and camera state are read from the controller in onCreate before the views are
 * built, so the buttons start in step with the call. onResume attaches the timer receiver and gift
 * callback and onPause detaches them, while onDestroy dismisses dialogs and unregisters receivers.
 * The video size comes from the controller's aspect ratio and is recomputed whenever full-screen
 * mode or orientation changes.
 */
package com.fenvirel.screenshare;

import app.dialog.MessageDialog3;

import app.order.dialog.ConfirmDialog;

import gift.queue.GiftModel;

import svga.SvgaCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.audio.AacPlayer;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.service.MyVideoCallService;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.view.gift.queueview.GiftView;
import com.fenvirel.view.gift.svga.GiftSelectFragment;
import com.fenvirel.view.gift.svga.models.GiftDataModel;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.screenshare.FullScreenMode;
import app.screenshare.DisplayModes;

import appstate.AppStateManager;

import app.util2.DebugLog;

import org.webrtc.SurfaceViewRenderer;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.EmotionPanelController;
import app.util2.KeyboardHeightWatcher;
import app.util2.Logger;
import app.util2.PrefsStore;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;

public class SSPlayActivity extends BaseActivity {

    /**
     * The three control bars are shown or hidden together by setFullScreen, the controls toggle
     * button and the video tap handler.
     */
    private View topControls, bottomControls, sideControls;
    private TextView timerText;
    private WebImageView avatarView;
    private View inputToggle, inputPanel;
    private RelativeLayout overlayLayout;
    private EditTextPreIme messageInput;
    private ImageView stickerButton;
    private TextView sendButton;
    private EmotionLayout emotionLayout;
    /**
     * Tracks whether the keyboard or emotion panel is open; each place in this class that hides
     * inputPanel sets it to STATUS_NONE first.
     */
    private EmotionPanelController emotionController;
    private ImageView orientationButton, closeButton, controlsToggleButton;
    private ImageView muteButton, speakerButton, exitButton, cameraButton, flipButton;
    private ImageView lockButton, panelToggleButton, giftSelectButton, screenshotButton, linkButton;
    private TextView muteLabel, speakerLabel, cameraLabel, inviteLabel, flipLabel;
    private View panelView;
    private SeekBar brightnessSeekBar, volumeSeekBar;
    private SurfaceViewRenderer videoView;
    private SVGAImageView svgaView;
    /**
     * Container the gift selector fragment is added to (same id as in showGiftSelector's
     * transaction); it is faded in and out by the two fade methods.
     */
    private FrameLayout giftPanel;
    private GiftView giftQueueView;
    private GiftSelectFragment giftFragment;
    /**
     * Non-null only while the first-run reminder is showing; both of its buttons and onDestroy
     * dismiss it and clear the field.
     */
    private MessageDialog3 remindDialog;
    ConfirmDialog confirmDialog;

    /**
     * Shared by fadeInGiftPanel, fadeOutGiftPanel and showGiftSelector so no new panel transition
     * starts until the running animation's onAnimationEnd clears it.
     */
    private boolean animating = false;
    /**
     * These three are copies of controller state taken in onCreate; each button handler flips its
     * copy and then pushes the new value back to the controller.
     */
    private boolean muted = false;
    private boolean speakerOn = false;
    private boolean cameraOn = false;
    /**
     * Read by updateVideoLayout: when true the 180 dp kept for the controls is not subtracted from
     * the height and the video is centered.
     */
    private boolean fullScreen = false;
    /**
     * Video height divided by width, as updateVideoLayout uses it; it starts at 0, so the first
     * updateAspectRatio call always differs and lays the video out.
     */
    private float aspectRatio = 0;
    /**
     * Read only by the lock button handler, where a true value limits the click to a toast.
     */
    private boolean giftLocked;

    /**
     * Created lazily in registerTimerReceiver and set back to null by unregisterTimerReceiver, so
     * each resume registers a new instance.
     */
    private BroadcastReceiver timerReceiver;
    private BroadcastReceiver finishReceiver;

    /**
     * Registered in onResume and unregistered in onDestroy; reacts to the system's
     * close-system-dialogs broadcast.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String reasonKey = "reason";
        final String homeKeyReason = "homekey";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // The reason is only checked for being non-empty, so any such broadcast carrying a
                // reason schedules the two controller calls 1000 ms later.
                if (!TextUtils.isEmpty(reason)) {
                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenShareController.getInstance().showRecordingTool();
                            ScreenShareController.getInstance().addScreenRenderer();
                        }
                    }, 1000);
                }
            }
        }
    };

    public void bindVideoRenderer() {
        // Tags the renderer with 0 before handing it to the controller; onResume passes the same
        // view again without setting the tag.
        videoView.setTag(0);
        ScreenShareController.getInstance().setLocalRenderer(videoView);
    }

    @Override
    protected boolean getCreateNewContext() {
        return false;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.M0;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open text input panel, resetting the emotion mode, and only
        // finishes the activity once the panel is hidden.
        if(inputPanel.getVisibility() == View.VISIBLE) {
            emotionController.setMode(EmotionPanelController.STATUS_NONE);
            inputPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    public void onClick(View view) {
        // Only the send button is handled here; the text is not trimmed, so whitespace-only input
        // is sent, while an empty field only shows a toast.
        if(view == sendButton) {
            String text = messageInput.getEditableText().toString();
            if(!text.isEmpty()) {
                ScreenShareController.getInstance().sendTextMessage(text);
                // After a send the field is cleared and the panel closed, with the emotion mode
                // reset before the panel is hidden.
                messageInput.setText("");
                emotionController.setMode(EmotionPanelController.STATUS_NONE);
                inputPanel.setVisibility(View.GONE);
            } else {
                ToastUtils.show(getString(R.string.Y9));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // Read before initViews because the mute, speaker and camera buttons take their first
        // icons from these fields.
        muted = ScreenShareController.getInstance().isMicMuted();
        speakerOn = ScreenShareController.getInstance().isSpeakerOn();
        cameraOn = ScreenShareController.getInstance().isCameraOn();
        initViews();
        // Must follow initViews, since updateVideoLayout returns early while videoView is still
        // null.
        updateAspectRatio();
        // The reminder appears on each launch until its positive button stores "true" under
        // ss_play_remind; the negative button dismisses without storing, so it comes back next
        // time.
        if(!PrefsStore.getString("ss_play_remind").equals("true")) {
            remindDialog = new MessageDialog3(this);
            remindDialog.setTitle(R.string.hk);
            remindDialog.setMessage(R.string.fk);
            remindDialog.setCanceledOnTouchOutside(false);
            remindDialog.setPositiveButton(R.string.gk, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrefsStore.putString("ss_play_remind", "true");
                    remindDialog.dismiss();
                    remindDialog = null;
                }
            });
            remindDialog.setNegativeButton(R.string.ek, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    remindDialog.dismiss();
                    remindDialog = null;
                }
            });
            remindDialog.show();
        }

        // Any broadcast with the ss_finish_play action closes this screen; the receiver stays
        // registered until onDestroy, even while paused.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter("ss_finish_play");
        filter.setPriority(1000);
        registerReceiver(finishReceiver, filter, Context.RECEIVER_EXPORTED);
        // onDestroy stops this service again only when the controller is not CONNECTED.
        MyVideoCallService.startCallService(this);
        AppConfig.sendVipAlertToFlutter(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each dismiss sits in its own try, so a failure in one still lets the other dialog and
        // the receivers below be cleaned up.
        try {
            if(remindDialog != null) {
                remindDialog.dismiss();
                remindDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every destroy, whichever path finished the activity.
        ScreenShareController.getInstance().showRecordingTool();
        if(null != finishReceiver) {
            unregisterReceiver(finishReceiver);
        }
        // While the session is still CONNECTED the call service keeps running after this screen
        // closes.
        if (ScreenShareController.getInstance().state != ScreenShareState.CONNECTED) {
            MyVideoCallService.stopCallService(this);
        }
        unRegisterHomeReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The timer receiver and gift callback are detached here and attached again in
            // onResume, so neither receives events while the screen is paused.
            unregisterTimerReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ScreenShareController.getInstance().setGiftCallback(null);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches what onPause removed; registerTimerReceiver builds a new receiver because
        // unregisterTimerReceiver cleared the field.
        registerTimerReceiver();
        registerHomeReceiver();
        ScreenShareController.getInstance().resume();
        try {
            ScreenShareController.getInstance().setLocalRenderer(videoView);// 恢复时重新关联视频渲染器
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // ReminderListener holds this activity in its activity field, which
            // ReminderClickListener uses to open the gift selector from a dialog button.
            ScreenShareController.getInstance().setGiftCallback(new ReminderListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits videoView into the free area at aspectRatio by editing the view's current LayoutParams
     * object in place.
     */
    private void updateVideoLayout() {
        // Nothing changes until a positive ratio is set and the view exists.
        if(aspectRatio <= 0 || videoView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
        if(params == null) {
            return ;
        }
        int width, height;
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getApplication().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // Free height is the real display height minus the status bar, minus a further 180 dp for
        // the control bars unless fullScreen is set.
        float viewHeight = metrics.heightPixels - ScreenInfo.getStatusBarHeight(this)
                - (fullScreen ? 0 : BitmapUtil.dpToPx(180));
        float viewWidth = metrics.widthPixels;
        // A video taller relative to its width than the area is fitted by height, otherwise by
        // width. Example: a 1080x2400 display, an 80 px status bar and 540 px for 180 dp leave
        // 1780 px; 1780/1080 = 1.648 is below 16/9 = 1.778, so height = 1780 and width =
        // (int)(1780 / 1.778) = 1001.
        if(aspectRatio > viewHeight / viewWidth) {
            height = (int)viewHeight;
            width = (int)(height / aspectRatio);
        } else {
            width = (int)viewWidth;
            height = (int)(width * aspectRatio);
        }


        params.width = width;
        params.height = height;
        if(fullScreen) {
            // scale by the full screen mode and keep both sides even
            FullScreenMode displayMode = DisplayModes.getFullScreenMode(this);
            // Scaling multiplies before dividing in integer math. Example with equal baseWidth and
            // baseHeight: width 1001 stays 1001, is odd, and becomes 1002.
            if (displayMode.valid > 0) {
                params.width = displayMode.baseWidth * width / displayMode.baseHeight;
                params.height = displayMode.baseWidth * height / displayMode.baseHeight;
                if(params.width % 2 == 1) {
                    params.width += 1;
                }
                if(params.height % 2 == 1) {
                    params.height += 1;
                }
            }
            // Only full-screen centers the video; otherwise the rule is removed so the view sits
            // at its layout position.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    /**
     * Shows a gift on this screen: types 0, 1 and 2 go to the queue view only, type 3 also plays
     * an SVGA animation, and any other type or a gift without a URL shows nothing.
     */
    private void dispatchGift(GiftDataModel gift, RoomMemberModel member) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (null != gift && CommonUtils.isNotEmptyText(gift.getGiftUrl())) {
                    if (gift.getType() == 1 || gift.getType() == 0 || gift.getType() == 2) {
                        showGiftQueue(gift, member);
                    } else if (gift.getType() == 3) {
                        showSvgaGift(gift, member);
                    }
                }
            }
        });
    }

    /**
     * Finds every view, gives each button its first look from the state fields read in onCreate
     * and installs all handlers; it must run before anything reads these view fields.
     */
    private void initViews(){
        topControls = findViewById(R.id.Bq);
        bottomControls = findViewById(R.id.Aq);
        sideControls = findViewById(R.id.Wq);
        timerText = findViewById(R.id.Vq);
        avatarView = findViewById(R.id.Kq);
        avatarView.setCircleAvatarImageUrls(ScreenShareController.getInstance().remoteAvatarUrl);
        inputToggle = findViewById(R.id.Pq);
        inputPanel = findViewById(R.id.O3);
        overlayLayout = findViewById(R.id.Q3);
        messageInput = findViewById(R.id.P3);
        stickerButton = findViewById(R.id.Y3);
        sendButton = findViewById(R.id.f4);
        emotionLayout = findViewById(R.id.R3);
        // Built before any listener below can call setMode on it; the sticker button it receives
        // is hidden right after.
        emotionController = new EmotionPanelController(emotionLayout, stickerButton, messageInput, inputPanel);
        stickerButton.setVisibility(View.GONE);
        inputToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputPanel.setVisibility(View.VISIBLE);
                messageInput.requestFocus();
                BitmapUtil.showKeyboard(messageInput);
                // Opening marks the keyboard open. Every path that closes the panel resets it.
                emotionController.setMode(EmotionPanelController.STATUS_KEYBOARD);
            }
        });
        initKeyboardWatcher();

        orientationButton = findViewById(R.id.Tq);
        orientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchOrientation();
            }
        });

        closeButton = findViewById(R.id.cr);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is asked to finish first, and the controller's addScreenRenderer runs
                // 400 ms later.
                SSPlayActivity.this.finish();
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShareController.getInstance().addScreenRenderer();
                    }
                }, 400);
            }
        });

        controlsToggleButton = findViewById(R.id.br);
        controlsToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View viewv) {
                // In landscape this only hides the three bars and leaves fullScreen unchanged; in
                // portrait it switches to full-screen, which also resizes the video.
                if(SSPlayActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    topControls.setVisibility(View.GONE);
                    bottomControls.setVisibility(View.GONE);
                    sideControls.setVisibility(View.GONE);
                } else {
                    setFullScreen(true);
                }
            }
        });

        muteLabel = findViewById(R.id.Mq);
        muteButton = findViewById(R.id.Lq);
        // Muted shows icon S with label color Q; the speaker button below maps colors the other
        // way, with R meaning on.
        muteButton.setImageResource(muted ? R.mipmap.S : R.mipmap.T);
        muteLabel.setTextColor(getResources().getColor(muted ? R.color.Q : R.color.R));
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                muted = !muted;
                muteButton.setImageResource(muted ? R.mipmap.S : R.mipmap.T);
                muteLabel.setTextColor(getResources().getColor(muted ? R.color.Q : R.color.R));
                ScreenShareController.getInstance().setMuted(muted);
                AnalyticsUtils.trackEventWithValue("ss_controller_mute", "mute", muted);
            }
        });

        speakerLabel = findViewById(R.id.Rq);
        speakerButton = findViewById(R.id.Qq);
        speakerButton.setImageResource(speakerOn ? R.mipmap.W : R.mipmap.V);
        speakerLabel.setTextColor(getResources().getColor(speakerOn ? R.color.R : R.color.Q));
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakerOn = !speakerOn;
                speakerButton.setImageResource(speakerOn ? R.mipmap.W : R.mipmap.V);
                speakerLabel.setTextColor(getResources().getColor(speakerOn ? R.color.R : R.color.Q));
                ScreenShareController.getInstance().setSpeakerOn(speakerOn);
                AnalyticsUtils.trackEventWithValue("ss_controller_speaker", "loud", speakerOn);
            }
        });

        inviteLabel = findViewById(R.id.Oq);
        exitButton = findViewById(R.id.Nq);

        cameraLabel = findViewById(R.id.Eq);
        cameraButton = findViewById(R.id.Cq);
        cameraButton.setImageResource(cameraOn ? R.mipmap.R : R.mipmap.Q);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the camera is allowed only for VIP users, users with VIP sync enabled
                // or a positive anchor type; anyone else gets the exit prompt dialog and the
                // camera state is left as it was.
                if (!SessionManager.getInstance().isVip()
                        && !SessionManager.getInstance().isVipSynchEnabled()
                        && SessionManager.getInstance().getAnchorType() <= 0) {
                    DialogUtils.showExitPromptDialog(SSPlayActivity.this);
                    return;
                }
                cameraOn = !cameraOn;
                cameraLabel.setTextColor(getResources().getColor(cameraOn ? R.color.R : R.color.Q));
                cameraButton.setImageResource(cameraOn ? R.mipmap.R : R.mipmap.Q);
                ScreenShareController.getInstance().setCameraEnabled(cameraOn);
                // The link button shows only while the camera is on; its own handler checks
                // cameraOn as well.
                linkButton.setVisibility(cameraOn ? View.VISIBLE : View.INVISIBLE);
            }
        });

        flipLabel = findViewById(R.id.Gq);
        flipButton = findViewById(R.id.Fq);
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same access check as the camera button.
                if (!SessionManager.getInstance().isVip()
                        && !SessionManager.getInstance().isVipSynchEnabled()
                        && SessionManager.getInstance().getAnchorType() <= 0) {
                    DialogUtils.showExitPromptDialog(SSPlayActivity.this);
                    return;
                }
                ScreenShareController.getInstance().flipCamera();
            }
        });

        lockButton = findViewById(R.id.Uq);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either branch shows toast R2; an unlocked click also calls AacPlayer
                // setIgnore(true), then after 3000 ms calls setIgnore(false) and shows toast wd.
                if (giftLocked) {
                    ScreenShareController.getInstance().showToast(R.string.R2);
                    return ;
                }
                ScreenShareController.getInstance().showToast(R.string.R2);
                AacPlayer.getInstance().setIgnore(true);
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AacPlayer.getInstance().setIgnore(false);
                        ScreenShareController.getInstance().showToast(R.string.wd);
                    }
                }, 3000);
            }
        });

        panelToggleButton = findViewById(R.id.Xq);
        panelToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // panelView is assigned further down in initViews; this works because the field is
                // read at click time, not when the listener is built.
                panelView.setVisibility(panelView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        giftSelectButton = findViewById(R.id.Iq);
        giftSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGiftSelector();
            }
        });

        screenshotButton = findViewById(R.id.Hq);
        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScreenShareController.getInstance().captureScreenshot();
            }
        });

        panelView = findViewById(R.id.Yq);
        brightnessSeekBar = findViewById(R.id.Zq);
        volumeSeekBar = findViewById(R.id.ar);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress goes to the controller on every change, whether or not the user made
                // it; this bar passes 2 as the first argument and the volume bar below passes 1.
                ScreenShareController.getInstance().setVolume(2, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ScreenShareController.getInstance().setVolume(1, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        videoView = findViewById(R.id.Sq);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In landscape a tap toggles the three bars, bringing them to front before showing
                // so they draw above the video; in portrait it only leaves full-screen when the
                // top bar is hidden.
                if(SSPlayActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if(bottomControls.getVisibility() == View.VISIBLE) {
                        topControls.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        sideControls.setVisibility(View.GONE);
                    } else {
                        bottomControls.bringToFront();
                        topControls.bringToFront();
                        sideControls.bringToFront();
                        topControls.setVisibility(View.VISIBLE);
                        bottomControls.setVisibility(View.VISIBLE);
                        sideControls.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (topControls.getVisibility() == View.GONE) {
                        setFullScreen(false);
                    }
                }
                // In either orientation a tap on the video also closes an open input panel.
                if(inputPanel.getVisibility() == View.VISIBLE) {
                    emotionController.setMode(EmotionPanelController.STATUS_NONE);
                    inputPanel.setVisibility(View.GONE);
                }
            }
        });
        linkButton = findViewById(R.id.Dq);
        linkButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                // Pausing the camera preview is only attempted while the camera is on.
                if (cameraOn) {
                    ScreenShareController.getInstance().pauseCameraPreview();
                }
            }
        });
        // In multi mode the gift select button (Iq), view Jq and the camera and flip controls are
        // hidden and the exit button hangs up; otherwise the invite label and exit button are
        // hidden.
        if (ScreenShareController.getInstance().isMultiMode) {
            findViewById(R.id.Iq).setVisibility(View.GONE);
            findViewById(R.id.Jq).setVisibility(View.GONE);
            cameraButton.setVisibility(View.GONE);
            cameraLabel.setVisibility(View.GONE);
            flipButton.setVisibility(View.GONE);
            flipLabel.setVisibility(View.GONE);

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScreenShareController.getInstance().hangUp();
                }
            });
        } else {
            inviteLabel.setVisibility(View.GONE);
            exitButton.setVisibility(View.GONE);
        }

        // gift
        giftPanel = findViewById(R.id.L9);
        svgaView = findViewById(R.id.ha);
        giftQueueView = findViewById(R.id.fa);
        // setViewCount(2) is called before initialize.
        giftQueueView.setViewCount(2);
        giftQueueView.initialize();

        // Each animation plays once; onFinished and a tap on the view both call x(true) and hide
        // it.
        svgaView.setLoops(1);
        svgaView.setCallback(new SvgaCallback() {
            @Override
            public void onStep(int i, double v) {
                DebugLog.debug("sloth, SVGACallback onStep  " + i);
            }

            @Override
            public void onRepeat() {
                DebugLog.debug("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                DebugLog.debug("sloth, SVGACallback onFinished ");
                svgaView.x(true);
                svgaView.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                DebugLog.debug("sloth, SVGACallback onPause ");
            }
        });
        svgaView.setOnClickListener(view -> {
            DebugLog.debug("sloth, SVGACallback setOnClickListener ");
            if (svgaView != null) {
                svgaView.x(true);
                svgaView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Watches the content view and forwards keyboard changes to the emotion controller and input
     * panel.
     */
    private void initKeyboardWatcher() {
        KeyboardHeightWatcher keyboardWatcher = new KeyboardHeightWatcher(findViewById(android.R.id.content), this);
        keyboardWatcher.addListener(new KeyboardHeightWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardShown(int height) {
                if (emotionController != null) {
                    // The keyboard height and the screen height are passed together to the emotion
                    // controller.
                    int screenHeight = ScreenInfo.getScreenHeight(SSPlayActivity.this);
                    emotionController.onKeyboardShown(height, screenHeight);
                }
            }

            @Override
            public void onKeyboardHidden() {
                // Hiding the keyboard closes the whole input panel, not just the keyboard.
                if (emotionController != null) {
                    emotionController.setMode(EmotionPanelController.STATUS_NONE);
                }
                if (inputPanel != null) {
                    inputPanel.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * The view is hidden if parsing fails and shown with the parsed entity when it succeeds. A
     * malformed URL is caught here, printed, and hides the view too.
     */
    private void playSvga(String url){
        try {
            SVGAParser parser = SVGAParser.h.b();
            parser.z(100, 100);
            parser.s(new URL(url), new SVGAParser.c() {
                @Override
                public void a() {
                    if (svgaView != null) {
                        svgaView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void b(SVGAVideoEntity videoItem) {
                    if (svgaView != null) {
                        svgaView.setVisibility(View.VISIBLE);
                        svgaView.setVideoItem(videoItem);
                        svgaView.v(0, true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (svgaView != null) {
                svgaView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The queue entry uses the gift URL as its image with the member's avatar, name and the f7
     * text; nothing is added without a member.
     */
    private void showGiftQueue(GiftDataModel gift, RoomMemberModel member) {
        if (giftQueueView != null && member != null) {
            giftQueueView.setVisibility(View.VISIBLE);
            GiftModel model = new GiftModel(1, gift.getGiftUrl(),
                    member.getHeadIcon(), member.getUserName(),
                    getResources().getString(R.string.f7));
            giftQueueView.addGift(model);
        }
    }

    /**
     * Plays the animation from the gift URL and, when a member is given, adds a queue entry that
     * uses the preview image and appends the gift name to the f7 text.
     */
    private void showSvgaGift(GiftDataModel gift, RoomMemberModel member) {
        if (null != svgaView) {
            svgaView.setVisibility(View.VISIBLE);
            playSvga(gift.getGiftUrl());
        }

        if (giftQueueView != null && member != null) {
            giftQueueView.setVisibility(View.VISIBLE);
            GiftModel giftModel = new GiftModel(1, gift.getGiftPreview(),
                    member.getHeadIcon(), member.getUserName(),
                    getResources().getString(R.string.f7) + gift.getName());
            giftQueueView.addGift(giftModel);
        }
    }

    private void registerTimerReceiver() {
        try {
            // The receiver is built only when the field is null and is registered each time for
            // the com.fenvirel.ivideo.ssTimer action; failures are only printed.
            if (timerReceiver == null) {
                timerReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                // A missing duration extra reads as 0 and is shown through
                                // CommonUtils.formatDurationShort.
                                int cost = intent.getIntExtra("duration", 0);
                                timerText.setText(CommonUtils.formatDurationShort(cost));
                            }
                        });
                    }
                };
            }
            IntentFilter intentFilter = new IntentFilter("com.fenvirel.ivideo.ssTimer");
            intentFilter.setPriority(1000);
            registerReceiver(timerReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void removeGiftFragment() {
        // Looks up the fragment by the tag showGiftSelector adds it with; commitAllowingStateLoss
        // lets the removal go through even after state has been saved.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        if (null != fragment) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Builds a link message for the gift and adds it to the conversation before it is sent to the
     * target user.
     */
    private void sendGiftMessage(long toId, String giftId) {
        SlothMsg commandMsg = SlothMsgFactory.createSendLinkMsg(toId, getString(R.string.p1), 0, 20,
                "", giftId, getString(R.string.h1), 0L);
        commandMsg.setMsgStatus(0);
        ManagerConversation.getInstance().addSlothMsg(commandMsg);
        SlothChatManager.getInstance().sendSlothMsg(commandMsg);
    }

    /**
     * Falls back to 16:9 (about 1.778) when the controller reports no positive ratio, and skips
     * relayout when the ratio has not changed.
     */
    private void updateAspectRatio() {
        float ratio = ScreenShareController.getInstance().videoAspect;
        if(ratio <= 0) {
            ratio = (float)16 / 9;
        }
        if(aspectRatio == ratio) {
            return;
        }
        aspectRatio = ratio;
        updateVideoLayout();
    }

    private void setFullScreen(boolean fullScreen) {
        // The flag is stored before updateVideoLayout because the layout reads it to choose the
        // height and centering.
        this.fullScreen = fullScreen;
        updateVideoLayout();
        if(fullScreen) {
            topControls.setVisibility(View.GONE);
            bottomControls.setVisibility(View.GONE);
            sideControls.setVisibility(View.GONE);
        } else {
            topControls.setVisibility(View.VISIBLE);
            bottomControls.setVisibility(View.VISIBLE);
            sideControls.setVisibility(View.VISIBLE);
        }
    }

    private void fadeInGiftPanel() {
        // Shows the gift panel and plays animation b; a call made while any panel animation is
        // running is ignored.
        if (animating) return;
        animating = true;
        giftPanel.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, com.cyranor.cameralibrary.R.anim.b);
        giftPanel.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void fadeOutGiftPanel() {
        // Plays animation a and removes the gift fragment only when it ends; animating stays true
        // until then, which also blocks showGiftSelector.
        if (animating) return;
        animating = true;
        Animation animation = AnimationUtils.loadAnimation(this, com.cyranor.cameralibrary.R.anim.a);
        giftPanel.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeGiftFragment();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Opens the gift selector for the single remote user; it is called by the gift button and by
     * ReminderClickListener.
     */
    final void showGiftSelector() {
        if (!animating) {
            // The fragment is created once and reused, while reset and setListener are applied on
            // every open.
            if (giftFragment == null) {
                giftFragment = new GiftSelectFragment();
            }
            final List<RoomMemberModel> giftViewers = new ArrayList<>();
            SimpleUser remoteUser = ScreenShareController.getInstance().remoteUser;
            // A missing remote user or one whose id is 0 or below only gets toast Qn and nothing
            // opens.
            if(remoteUser != null && remoteUser.getUserId() > 0) {
                final RoomMemberModel viewer = new RoomMemberModel();
                viewer.setUserId(remoteUser.getUserId());
                viewer.setUserName(remoteUser.getUserName());
                viewer.setHeadIcon(remoteUser.getAvatarUrl());
                giftViewers.add(viewer);
            } else {
                BitmapUtil.showToastResId(R.string.Qn);
                return;
            }
            giftFragment.reset(11, giftViewers);
            giftFragment.setListener(new GiftSelectFragment.GiftSelectListener() {
                @Override
                public void onMembersClicked() {
                }

                @Override
                public void onGiftSent(final GiftDataModel gift, final RoomMemberModel targetUser) {
                    if (gift == null || targetUser == null) {
                        return ;
                    }
                    AnalyticsUtils.trackEvent("cinema_click_gift");
                    // In the runnable handed to BitmapUtil.runOnWorker the app state is set to 8,
                    // the gift id is sent as a controller command, then a chat message goes to the
                    // target user.
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            AppStateManager.getInstance().setState(8);
                            ScreenShareController.getInstance().sendCommand(gift.getId());
                            sendGiftMessage(targetUser.getUserId(), gift.getId());
                            AnalyticsUtils.trackEvent("gift_send_succeed");
                        }
                    });
                    // The gift is also shown locally with the current user's info; without a
                    // restorable user nothing is shown, but the gift is still sent and the panel
                    // still closes.
                    SocialContact contact = SessionManager.getInstance().getCurrentUserOrRestore();
                    if (null != contact) {
                        RoomMemberModel selfInfo = new RoomMemberModel();
                        selfInfo.setHeadIcon(contact.getHeadIcon());
                        selfInfo.setUserId(contact.getUserId());
                        selfInfo.setUserName(contact.getNickname());
                        dispatchGift(gift, selfInfo);
                    }
                    fadeOutGiftPanel();
                }

                @Override
                public void onCloseClick() {
                    fadeOutGiftPanel();
                }
            });
            // The fragment is attached only when not already added, and the panel is brought to
            // front first so it draws above the video.
            if(!giftFragment.isAdded()) {
                giftPanel.bringToFront();
                if (!giftFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction().add(R.id.L9, giftFragment, "FRAGMENT_TAG").commitAllowingStateLoss();
                } else {
                    getSupportFragmentManager().beginTransaction().show(giftFragment).commitAllowingStateLoss();
                }
                fadeInGiftPanel();
            }
        }
    }

    private void unregisterTimerReceiver() {
        // Clears the field so the next registerTimerReceiver makes a new receiver; with a null
        // field this does nothing.
        if(timerReceiver != null) {
            unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
    }

    private void registerHomeReceiver() {
        try {
            // Registers homeKeyReceiver for ACTION_CLOSE_SYSTEM_DIALOGS as an exported receiver;
            // failures are only printed.
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void switchOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        boolean isCurrentLand = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Requests the opposite of the current orientation.
        orientation = isCurrentLand ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        Logger.info("switchOrientation isCurrentLand:" + isCurrentLand);
        // Going to landscape enters full-screen before the swap and rotation; going to portrait
        // swaps and rotates first, then leaves full-screen, so updateVideoLayout recomputes the
        // size after the swap.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
        }
        // 旋转窗口时，两个视频参数也必须转换
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)videoView.getLayoutParams();
        // Example: params of 1002 x 1780 become 1780 x 1002 before the new orientation is
        // requested.
        int tmp = params.width;
        params.width = params.height;
        params.height = tmp;
        setRequestedOrientation(orientation);
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setFullScreen(false);
        }
    }

    private void unRegisterHomeReceiver() {
        // Called only from onDestroy.
        unregisterReceiver(homeKeyReceiver);
    }
}
