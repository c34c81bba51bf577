/*
 * Records a voice clip between minSeconds and maxSeconds long, plays it back, uploads it and
 * registers its URL and duration with the server. recordState drives both the UI and the MP3
 * recorder: 0 is idle, 1 is recording while a 50 ms timer adds to durationMs, and 2 is recorded.
 * When started with "url" and "duration" extras, it can open in state 2 and downloads the existing
 * clip to the cache for playback. A confirm tap uploads the file and then calls submitVoiceInfo. A
 * delete tap calls the server and resets to idle. Record permission is requested in onCreate, and
 * setRecordState(1) will not start recording without it.
 */
package com.fenvirel.setting.verify;

import app.callback.DownloadCallback;

import app.crypto.VideoHomePaths;

import android.Manifest;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.cyvirex.jniapp.MP3RecorderManager;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.view.RecordVoiceTimeView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.Logger;
import app.util2.ToastUtils;
import com.fenvirel.utils.UiUtils;

public class RecordVoiceActivity extends BaseActivity implements View.OnClickListener {

    private RecordVoiceTimeView voiceTimeView;
    private TextView titleText, confirmButton, durationText, actionText;
    private ImageView recordIcon;

    /**
     * durationMs is counted in milliseconds. lastSecond is the whole second last written to
     * durationText. maxSeconds and minSeconds are limits in seconds, so the cap is 15000 ms and
     * the minimum is 5000 ms.
     */
    private int durationMs = 0, lastSecond = 0, maxSeconds = 15, minSeconds = 5;
    /**
     * voicePath is the local file used for playback and upload. voiceUrl is the server key, which
     * comes from the intent or from a finished upload.
     */
    private String voicePath, voiceUrl;
    /**
     * Set asynchronously by the permission callback, so it is still false if recording is
     * attempted before the user answers.
     */
    private boolean hasRecordPermission;
    // 0: idle, 1: recording, 2: recorded
    private int recordState = 0;

    /**
     * Created by startTimer and set back to null by stopTimer, so each recording gets a new Timer.
     */
    private Timer timer;
    private MediaPlayer mediaPlayer;
    /**
     * Decides whether a tap on the record icon in state 2 stops or starts playback.
     */
    private boolean playing;
    private MP3RecorderManager recorder;

    /**
     * Does nothing when no URL is known. Only success is reported, with a toast; a failure is
     * silent.
     */
    private void delete() {
        if (CommonUtils.isEmptyText(voiceUrl)) {
            return;
        }
        ApiRequest request = new ApiRequest("api/synch/del_voice");
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {

            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.showToastResId(R.string.xq);
            }
        }).sendRequest(1);
    }

    /**
     * The save path comes from the URL through NetWorkManager.getCachePath. onLoading treats equal
     * progress values as completion, sets voicePath, then posts the duration text and the
     * play-state icon to the UI thread.
     */
    private void downloadVoice() {
        if (CommonUtils.isNotEmptyText(voiceUrl)) {
            String savePath = NetWorkManager.getCachePath(voiceUrl);
            NetWorkManager.getManager().downloadFile(savePath, voiceUrl, new DownloadCallback() {
                @Override
                public void onLoading(long l1, long l2) {
                    if (l1 == l2) {
                        voicePath = savePath;
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.info("duration " + durationMs + "   " + CommonUtils.formatDurationDetail(durationMs, false));
                                durationText.setText("00:" + CommonUtils.formatDurationDetail(durationMs, false));

                                actionText.setText(R.string.vq);
                                recordIcon.setImageResource(R.mipmap.E);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Does nothing if the file is missing. Any previous player is released first. The file is
     * opened by descriptor and prepared synchronously, and on completion stopPlayer resets playing
     * to false. If any step throws, playing stays false.
     */
    private void playVoice() {
        File file = new File(voicePath);
        if (file.exists()) {
            stopPlayer();
            mediaPlayer = new MediaPlayer();
            try {
                FileInputStream fis = new FileInputStream(file);
                FileDescriptor fd = fis.getFD();
                mediaPlayer.setDataSource(fd);
                fis.close();
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stopPlayer();
                    }
                });
                mediaPlayer.start();
                playing = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sends the duration in milliseconds and the uploaded key. Called only after a successful
     * upload, while the progress dialog from uploadVoice is still showing, so both outcomes
     * dismiss it.
     */
    private void submitVoiceInfo() {
        ApiRequest request = new ApiRequest("api/synch/set_voice");
        request.addParam("v_duration", durationMs);
        request.addParam("v_url", voiceUrl);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest apiRequest, int i, String s) {
                dismissProgress();
                UiUtils.showToast(s);
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        UiUtils.showToastResId(R.string.wq);
                        finish();
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * Runs on the timer thread and on the UI thread, so view updates are posted. The progress bar
     * is scaled against 15000 ms. Example: at 7350 ms, lastSecond becomes 7, and the text changes
     * only when the next whole second is crossed.
     */
    private void updateDuration(final int duration) {
        durationMs = duration;
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceTimeView.setProgress(durationMs, maxSeconds * 1000);
            }
        });
        // Only refresh the text when the whole second changes
        if (durationMs / 1000 != lastSecond) {
            lastSecond = durationMs / 1000;
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    durationText.setText("00:" + CommonUtils.formatDurationDetail(duration, false));
                }
            });
        }
        // With 50 ms ticks, the first value past the cap is 15050 ms, and that posts the switch to
        // state 2, which stops the timer and the recorder.
        if (durationMs > maxSeconds * 1000) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRecordState(2);
                }
            });
        }
    }

    /**
     * Synchronized on the activity, like the timer task, so a tick cannot interleave with a state
     * change. In state 1 without permission, it shows a toast and returns before starting the
     * recorder or changing the confirm button.
     */
    private synchronized void setRecordState(int value) {
        Logger.info("audioPath setStatus value " + value);
        recordState = value;
        if (value == 0) {
            stopTimer();
            updateDuration(0);
            voiceUrl = "";
            voicePath = "";
            actionText.setText(R.string.Eq);
            recordIcon.setImageResource(R.mipmap.C);
            recorder.discardRecording();
        } else if (value == 1) {
            if (!hasRecordPermission) {
                UiUtils.showToastResId(R.string.Fq);
                return;
            }
            actionText.setText(R.string.Gq);
            recordIcon.setImageResource(R.mipmap.D);
            recorder.startRecorderWithMp3();
            startTimer();
        } else if (value == 2) {
            stopTimer();
            // The file path is read before stopRecorder, and only a positive duration from the
            // recorder replaces the timer's count.
            voicePath = recorder.getVoiceFilePath();
            Logger.info("audioPath " + voicePath);
            int duration = recorder.stopRecorder();
            if (duration > 0) {
                updateDuration(duration);
            }
            actionText.setText(R.string.vq);
            recordIcon.setImageResource(R.mipmap.E);
        }
        // The confirm button is fully opaque only in state 2 and half transparent otherwise.
        confirmButton.setAlpha(value >= 2 ? 1.0f : 0.5f);
    }

    /**
     * Ticks start immediately and repeat every 50 ms, so 20 ticks make 1000 ms. Ticks add time
     * only while recordState is 1.
     */
    private void startTimer() {
        if (null == timer) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (RecordVoiceActivity.this) {
                    if (recordState == 1) {
                        updateDuration(durationMs + 50);
                    }
                }
            }
        }, 0, 50);
    }

    private void stopPlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
        }
    }

    private void stopTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs only when a local file exists. On success it reads the "key" field as voiceUrl and
     * chains to submitVoiceInfo. A failed upload dismisses the progress dialog and shows a toast.
     */
    private void uploadVoice() {
        if (CommonUtils.isNotEmptyText(voicePath)) {
            Logger.info("audioPath uploadFile");
            showProgress();
            BigFileUploadUtils.uploadFile(voicePath, BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC, 0, new app.upload.UploadTask.UploadCallback() {
                @Override
                public void onFinished(boolean success, Object result) {
                    if (success) {
                        try {
                            voiceUrl = ((JSONObject) result).getString("key");
                            submitVoiceInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        dismissProgress();
                        UiUtils.showToastResId(R.string.yq);
                    }
                }

                @Override
                public void onProgress(long current, long total) {
                }
            });
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.v0;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Wm deletes after a confirmation dialog, Ym resets locally without calling the server, Vm
        // confirms, and Xm is the record icon that steps through the states.
        if (viewId == R.id.Wm) {
            DialogUtils.showSimpleDialog(this, getString(R.string.Aq), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    delete();
                    setRecordState(0);
                    recorder.discardRecording();
                }
            });
        } else if (viewId == R.id.Ym) {
            setRecordState(0);
            recorder.discardRecording();
        } else if (viewId == R.id.Vm) {
            Logger.info("audioPath confirm");
            // Needs at least minSeconds whole seconds. For example, 4999 ms gives 4 and is
            // rejected, while 5000 ms gives 5 and is accepted.
            if (durationMs / 1000 >= minSeconds) {
                if (CommonUtils.isNotEmptyText(voicePath)) {
                    uploadVoice();
                } else {
                    ToastUtils.showRes(R.string.Bq);
                }
            } else {
                ToastUtils.showRes(R.string.Cq);
            }
        } else if (viewId == R.id.Xm) {
            // In idle, a tap starts recording. While recording, a tap stops it, and a clip shorter
            // than minSeconds is discarded with a toast naming the minimum. In state 2, a tap
            // toggles playback.
            if (recordState == 0) {
                setRecordState(1);
            } else if (recordState == 1) {
                // Example: stopping at 3200 ms gives 3, which is below 5, so the clip is reset to
                // idle.
                if (durationMs / 1000 < minSeconds) {
                    setRecordState(0);
                    ToastUtils.showText(getString(R.string.Dq) + minSeconds + "s");
                } else {
                    setRecordState(2);
                }
            } else if (recordState == 2) {
                if (CommonUtils.isNotEmptyText(voicePath)) {
                    if (playing) {
                        stopPlayer();
                    } else {
                        playVoice();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.uq);

        // An earlier clip passed in by the caller; when there is none, duration is 0 and the
        // screen starts idle.
        voiceUrl = getIntent().getStringExtra("url");
        int duration = getIntent().getIntExtra("duration", 0);

        voiceTimeView = findViewById(R.id.Um);
        titleText = findViewById(R.id.bn);
        titleText.setText(getString(R.string.zq) + "(" + minSeconds + "~" + maxSeconds + "s)");
        confirmButton = findViewById(R.id.Vm);
        durationText = findViewById(R.id.an);
        actionText = findViewById(R.id.Zm);
        recordIcon = findViewById(R.id.Xm);

        recorder = new MP3RecorderManager(this, VideoHomePaths.audioDir());
        updateDuration(duration);

        // A stored clip of at least 5000 ms opens in state 2. downloadVoice then replaces
        // voicePath with the cached copy once the download completes.
        if (duration >= minSeconds * 1000) {
            setRecordState(2);
        }
        downloadVoice();

        // A grant counts only if every requested permission is granted. A permanent denial opens
        // the settings page through XXPermissions, and any other denial keeps the flag false.
        XXPermissions.with(this).permission(Manifest.permission.RECORD_AUDIO).interceptor(new PermissionInterceptor(R.string.C4)).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                if (all) {
                    hasRecordPermission = true;
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                if (never) {
                    XXPermissions.startPermissionActivity(RecordVoiceActivity.this, Manifest.permission.RECORD_AUDIO);
                } else {
                    hasRecordPermission = false;
                }
            }
        });
    }

    /**
     * Releases the player and timer, and stops the recorder if the screen closes mid-recording.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
        stopTimer();
        if (recordState == 1) {
            recorder.stopRecorder();
        }
    }
}
