/*
 * Floating control panel for an active screen share. It routes clicks from the widgets it inherits
 * through one onClick handler. Each toggle flips a local flag, updates the button's selected state
 * and label color, tells the ScreenShareListener, and records an analytics event. refreshState
 * re-reads remote state from the ScreenShareController singleton and shows or hides controls for
 * multi-window or single mode. Every click, and every slider drag, interacts with the panel's
 * auto-hide timer.
 */
package app.screenshare;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.SeekBar;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.floatwindow.BaseFloatPanel;
import com.fenvirel.synchfun.R;

import callback.ScreenShareListener;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

public class ShareControlView extends BaseFloatPanel implements View.OnClickListener {
    private ScreenShareListener listener;
    //声音
    private boolean speakerLoud = true;
    //静音
    private boolean muted = false;
    private boolean lightOn = true;
    private boolean cameraOpen = false;
    /**
     * Read once when the panel is built, so a later change of anchor type is not seen until a new
     * panel is made.
     */
    private boolean hasSession = SessionManager.getInstance().getAnchorType() > 0;
    public ShareControlView(Context context, ScreenShareListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(this);
        posterImage.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        toolbarView.setOnClickListener(this);

        refreshButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    // Forwards every progress change, from the user or not, as slider 1.
                    listener.onSliderChanged(1, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Auto-hide is paused while the slider is dragged and rescheduled on release, so
                // the panel stays up during a drag.
                cancelAutoHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scheduleAutoHide();
            }
        });
    }

    private long lastMuteClickTime = 0;
    private long lastSpeakerClickTime = 0;
    private long lastLightClickTime = 0;

    private void getNet() {
        WifiManager wifiManager = (WifiManager) VideoHomeApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Logs the current Wi-Fi SSID, link speed and signal strength (RSSI).
        String s = "网络 id:" + wifiInfo.getSSID() + "  Speed:" + wifiInfo.getLinkSpeed() + "  strength:" + wifiInfo.getRssi();
        Logger.info(s);
    }

    public void setProgressText(final int progress) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                nameText.setText(CommonUtils.formatDurationShort(progress));
            }
        });
    }

    // 按画质档位切换图标
    public void setModeIcon(int mode) {
        // Quality modes are grouped in pairs: 6 and 7, then 4 and 5, share an icon. Modes 0 to 3
        // each get their own. Any other value leaves the current icon as it is.
        if (mode == 6 || mode == 7) {
            stopButton.setImageResource(R.mipmap.H);
        } else if (mode == 5 || mode == 4) {
            stopButton.setImageResource(R.mipmap.M);
        } else if (mode == 3) {
            stopButton.setImageResource(R.mipmap.L);
        } else if (mode == 2) {
            stopButton.setImageResource(R.mipmap.K);
        } else if (mode == 1) {
            stopButton.setImageResource(R.mipmap.J);
        } else if (mode == 0) {
            stopButton.setImageResource(R.mipmap.I);
        }
    }

    public void setToolkitSelected(boolean selected) {
        lockButton.setSelected(selected);
        // Color R marks the active state and color d the inactive one, the same pairing used for
        // the other toggles.
        deviceText.setTextColor(getContext().getResources().getColor(selected ? R.color.R : R.color.d));
    }

    /**
     * 初始化控制切换
     */
    public void refreshState() {
        boolean isMulti = ScreenShareController.getInstance().isMultiMode;

        // The pause button's selected state is the inverse of muted, so selected means audio is
        // on.
        muted = ScreenShareController.getInstance().isRemoteMuted();
        pauseButton.setSelected(!muted);
        timeText.setTextColor(getContext().getResources().getColor(muted ? R.color.d : R.color.R));
        //真实值
        speakerLoud = ScreenShareController.getInstance().isRemoteScreenLight();
        cameraOpen = ScreenShareController.getInstance().isCameraToolShown();

        Logger.info("SSC ui isSpeakLoud " + speakerLoud);
        nextButton.setSelected(speakerLoud);
        sizeText.setTextColor(getContext().getResources().getColor(speakerLoud ? R.color.R : R.color.d));

        // lightOn is reset to true on every refresh, so the volumeButton toggle does not reflect
        // any remote value.
        lightOn = true;
        fpsText.setText(lightOn ? R.string.dl : R.string.el);
        fpsText.setTextColor(getContext().getResources().getColor(lightOn ? R.color.R : R.color.d));
        volumeButton.setSelected(lightOn);
        moreButton.setSelected(cameraOpen);
        speedText.setTextColor(getContext().getResources().getColor(cameraOpen ? R.color.R : R.color.d));

        // Multi-window mode swaps the fullscreen button and bitrate label for the rotate button
        // and status label.
        fullscreenButton.setVisibility(isMulti ? View.GONE : View.VISIBLE);
        bitrateText.setVisibility(isMulti ? View.GONE : View.VISIBLE);
        rotateButton.setVisibility(isMulti ? View.VISIBLE : View.GONE);
        statusText.setVisibility(isMulti ? View.VISIBLE : View.GONE);

        // The refresh button shows only in single mode with a session, and tipText uses the same
        // condition written the other way round.
        refreshButton.setVisibility(!isMulti && hasSession ? View.VISIBLE : View.GONE);
        tipText.setVisibility(isMulti || !hasSession ? View.GONE : View.VISIBLE);


        posterImage.setCircleAvatarImageUrls(ScreenShareController.getInstance().remoteAvatarUrl);
        int mode = DisplayModes.getQualityModeType();
        setModeIcon(mode);

        //多窗口自动请求截屏
        if (isMulti && ScreenShareController.getInstance().isShare) {
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    ScreenShareController.getInstance().requestScreenCapture();
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click restarts the auto-hide countdown before the clicked control is handled.
        scheduleAutoHide();
        if (v == shareIcon) {
            listener.onShareClick();
        } else if (v == pauseButton) {
            if (listener != null) {
                // The flag and UI flip only when a listener exists, but the analytics event below
                // is sent in every case.
                muted = !muted;
                pauseButton.setSelected(!muted);
                timeText.setTextColor(getContext().getResources().getColor(muted ? R.color.d : R.color.R));
                listener.setMuted(muted);
            }
            AnalyticsUtils.trackEventWithValue("ss_controller_mute", "mute", muted);
        } else if (v == nextButton) {
            if (listener != null) {
                speakerLoud = !speakerLoud;
                nextButton.setSelected(speakerLoud);
                sizeText.setTextColor(getContext().getResources().getColor(speakerLoud ? R.color.R : R.color.d));
                listener.setSpeakerLoud(speakerLoud);
            }
            AnalyticsUtils.trackEventWithValue("ss_controller_speaker", "loud", speakerLoud);
        } else if (v == volumeButton) {
            if (listener != null) {
                lightOn = !lightOn;
                volumeButton.setSelected(lightOn);
                fpsText.setText(lightOn ? R.string.dl : R.string.el);
                fpsText.setTextColor(getContext().getResources().getColor(lightOn ? R.color.R : R.color.d));
                listener.setLightOn(lightOn);
            }
            AnalyticsUtils.trackEventWithValue("ss_controller_light", "light", lightOn);
        } else if (v == fullscreenButton) {
            // Sessions without VIP, VIP synch or a positive anchor type get a toast and stop
            // before the listener is called. moreButton uses the same gate.
            if (!SessionManager.getInstance().isVip() && !SessionManager.getInstance().isVipSynchEnabled() && SessionManager.getInstance().getAnchorType() <= 0) {
                ScreenShareController.getInstance().showToast(R.string.mm);
                return;
            }
            if (listener != null) listener.onFullscreenClick();
        } else if (v == rotateButton) {
            if (listener != null) listener.onRotateClick();
        } else if (v == lockButton) {
            if (listener != null) listener.onToolkitClick();
            AnalyticsUtils.trackEvent("ss_controller_toolkit");
        } else if (v == moreButton) {
            if (!SessionManager.getInstance().isVip() && !SessionManager.getInstance().isVipSynchEnabled() && SessionManager.getInstance().getAnchorType() <= 0) {
                ScreenShareController.getInstance().showToast(R.string.mm);
                return;
            }
            // Opening the camera needs a current activity. Closing it is allowed without one.
            if (!cameraOpen&&SessionManager.getInstance().getActivity() == null) {
                ScreenShareController.getInstance().showToast(R.string.sm);
                return;
            }
            if (listener != null) {
                cameraOpen = !cameraOpen;
                moreButton.setSelected(cameraOpen);
                speedText.setTextColor(getContext().getResources().getColor(cameraOpen ? R.color.R : R.color.d));
                listener.setCameraOpen(cameraOpen);
            }
            AnalyticsUtils.trackEvent("ss_controller_open_camera");
        } else if (v == playButton) {
            ScreenShareController.getInstance().showPenTool();
        } else if (v == stopButton) {
            ScreenShareController.getInstance().showResolutionTool();
        } else if (v == muteButton) {
            // Toggles the visibility of the auto-hide area and leaves the listener untouched.
            autoHideView.setVisibility(autoHideView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == toolbarView) {
            if (SessionManager.getInstance().getActivity() == null) {
                ScreenShareController.getInstance().updateFloatingCamera(false);
            } else {
                ScreenShareController.getInstance().updateFloatingCamera(false);
            }
        } else if (v == refreshButton) {
            //请礼物
            if (listener != null) listener.onRefreshClick();
            AnalyticsUtils.trackEvent("ss_controller_ask_gift");
        }
    }
}
