/*
 * Runs the general settings screen: boolean preferences stored in ImDbOpera, rows that open other
 * setting screens and system pages, permission requests, and a camera beauty preview. Every
 * boolean toggle works the same way: flip the field, push it to its Switch, then store 1 or 0
 * through saveBooleanSetting on SlothChat's database pool. Its callback applies side effects on
 * success or flips the field back on failure. The fields hold the state, not the widgets. The
 * chat-service flag and switch are shared with ChatStateCallback.
 */
package com.fenvirel.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.cyranor.camera.PreviewEngine;
import com.cyranor.camera.camera.CameraParam;
import com.cyranor.camera.model.AspectRatio;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import com.cyranor.camera.model.BeautyParam;

import app.permission.PermissionInterceptor;

import java.util.List;

import app.util2.BatteryOptimizationHelper;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ToastUtils;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener {

    // 设置项状态
    private boolean ringMask = false;
    private boolean earphoneMode = false;
    /**
     * Package-private so ChatStateCallback can read it and undo a failed toggle.
     */
    boolean chatServiceOn = false;
    private boolean recommendMode = false;
    /**
     * Both cinema voice settings start true, matching the default of 1 that loadSettings passes
     * for their keys.
     */
    private boolean cinemaVoice = true;
    private boolean cinemaVoiceState = true;

    // 开关控件
    private Switch ringMaskSwitch;
    private Switch earphoneSwitch;
    /**
     * Shared with ChatStateCallback, which re-checks it after a failed save.
     */
    Switch chatServiceSwitch;
    private Switch recommendSwitch;
    private Switch cinemaVoiceSwitch;
    private Switch cinemaVoiceStateSwitch;

    /**
     * Result hook for loading or saving settings; onSuccess and onFailed are invoked from
     * whichever thread did the work, e.g. inside the database pool task in saveBooleanSetting.
     */
    interface OperationCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Binds every row and switch to this activity's onClick, then pushes the current field values
     * into the switches. It is called before loadSettings, so at that point every switch is off
     * except the two cinema voice ones.
     */
    private void initView() {
        // 绑定列表项点击事件
        findViewById(R.id.Xr).setOnClickListener(this);
        // Several of these row ids (Fp, Op, Dp, Ep, Cp) are matched in onClick together with a
        // switch id, so tapping the row toggles the same setting as tapping its switch.
        findViewById(R.id.Wr).setOnClickListener(this);
        findViewById(R.id.Fr).setOnClickListener(this);
        findViewById(R.id.Qr).setOnClickListener(this);
        findViewById(R.id.tr).setOnClickListener(this);
        findViewById(R.id.pr).setOnClickListener(this);
        findViewById(R.id.Kr).setOnClickListener(this);
        findViewById(R.id.Or).setOnClickListener(this);
        findViewById(R.id.Fp).setOnClickListener(this);
        findViewById(R.id.Op).setOnClickListener(this);
        findViewById(R.id.vr).setOnClickListener(this);
        findViewById(R.id.Dp).setOnClickListener(this);
        findViewById(R.id.Ep).setOnClickListener(this);
        findViewById(R.id.Cp).setOnClickListener(this);
        findViewById(R.id.sr).setOnClickListener(this);
        findViewById(R.id.Ar).setOnClickListener(this);

        // 初始化开关
        earphoneSwitch = findViewById(R.id.rr);
        // Each Switch also uses this activity as its click listener; onClick then sets the checked
        // state from the field, overriding whatever the widget toggled itself.
        earphoneSwitch.setOnClickListener(this);

        ringMaskSwitch = findViewById(R.id.Pr);
        ringMaskSwitch.setOnClickListener(this);

        chatServiceSwitch = findViewById(R.id.Br);
        chatServiceSwitch.setOnClickListener(this);

        recommendSwitch = findViewById(R.id.Sr);
        recommendSwitch.setOnClickListener(this);

        cinemaVoiceSwitch = findViewById(R.id.Cr);
        cinemaVoiceSwitch.setOnClickListener(this);

        cinemaVoiceStateSwitch = findViewById(R.id.Dr);
        cinemaVoiceStateSwitch.setOnClickListener(this);

        // 同步当前状态
        setSwitchChecked(ringMaskSwitch, ringMask);
        setSwitchChecked(earphoneSwitch, earphoneMode);
        setSwitchChecked(recommendSwitch, recommendMode);
        setSwitchChecked(cinemaVoiceSwitch, cinemaVoice);
        setSwitchChecked(chatServiceSwitch, chatServiceOn);
        setSwitchChecked(cinemaVoiceStateSwitch, cinemaVoiceState);
    }

    /**
     * Reads every preference synchronously on the calling thread and hands the outcome to
     * callback. Values are stored as 1 or 0, so anything other than 1 reads as off. The cinema
     * keys pass 1 as their default and the chat key passes -1. Because callback.onSuccess runs
     * inside the try, an exception thrown by it also reaches onFailed.
     */
    private void loadSettings(OperationCallback callback) {
        try {
            ringMask = ImDbOpera.getInstance().getBooleaSetting("ring_is_mask") == 1;
            earphoneMode = ImDbOpera.getInstance().getBooleaSetting("earphone_mode") == 1;
            recommendMode = ImDbOpera.getInstance().getBooleaSetting("recommend_mode") == 1;
            // -1 marks a chat-service state that was never stored; the service then defaults to on
            // when the session has a user id above 0, e.g. user 42 gives on and 0 gives off. Any
            // other stored value wins over that fallback, with only 1 meaning on.
            int chatServiceState = ImDbOpera.getInstance().getBooleaSetting("chat_service_state", -1);
            if (chatServiceState == -1) {
                chatServiceOn = SessionManager.getInstance().getUserId() > 0;
            } else {
                chatServiceOn = chatServiceState == 1;
            }
            cinemaVoice = ImDbOpera.getInstance().getBooleaSetting("cinema_voice", 1) == 1;
            cinemaVoiceState = ImDbOpera.getInstance().getBooleaSetting("cinema_voice_state", 1) == 1;
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailed();
            e.printStackTrace();
        }
    }

    /**
     * Package-private and final so ChatStateCallback can call it to resync the chat-service
     * switch.
     */
    final void setSwitchChecked(Switch switchView, boolean checked) {
        switchView.setChecked(checked);
    }

    /**
     * Flips the chat-service flag and its switch first, then saves 1 or 0. ChatStateCallback
     * starts or stops the service only after the save succeeds, and flips the flag back if it
     * fails.
     */
    private void toggleChatService() {
        chatServiceOn = !chatServiceOn;
        setSwitchChecked(chatServiceSwitch, chatServiceOn);
        saveBooleanSetting("chat_service_state", boolToInt(chatServiceOn),
                new ChatStateCallback(this));
    }

    /**
     * Submits the write of key and value to SlothChat's imDbOperaThreadPool and returns at once.
     * The callback runs inside that task, after the write or after it throws, and any exception
     * from updateBooleaSetting or from onSuccess leads to onFailed.
     */
    private void saveBooleanSetting(String key, int value, OperationCallback callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    ImDbOpera.getInstance().updateBooleaSetting(key, value);
                    callback.onSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * Encodes a flag as the 1 or 0 that loadSettings compares against 1, e.g. true gives 1.
     */
    public int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.D;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Pg);
        // initView must run before loadSettings, whose success path writes to the switch fields
        // that initView assigns.
        initView();

        // Loads synchronously here. On success the loaded values are pushed to the switches
        // through BitmapUtil.runOnWorker; on failure the switches keep the field initial values
        // that initView applied.
        loadSettings(new OperationCallback() {
            @Override
            public void onSuccess() {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        setSwitchChecked(ringMaskSwitch, ringMask);
                        setSwitchChecked(earphoneSwitch, earphoneMode);
                        setSwitchChecked(recommendSwitch, recommendMode);
                        setSwitchChecked(cinemaVoiceSwitch, cinemaVoice);
                        setSwitchChecked(chatServiceSwitch, chatServiceOn);
                        setSwitchChecked(cinemaVoiceStateSwitch, cinemaVoiceState);
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Dispatches each click by view id. Navigation rows start other activities or system pages.
     * Switch ids, each paired with a row id, toggle a setting with the flip, save and
     * flip-back-on-failure pattern.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.Xr) {
            startActivity(new Intent(this, SynchQualityActivity.class));
        } else if (id == R.id.Wr) {
            startActivity(new Intent(this, SynchFullScreenSettingActivity.class));
        } else if (id == R.id.Fr) {
            startActivity(new Intent(this, DarkModeSettingActivity.class));
        } else if (id == R.id.Qr) {
            // Opens the system notification settings for this package; if the intent cannot be
            // started, the exception is printed and nothing else happens.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.tr) {
            // Hands off to XXPermissions.startPermissionActivity; any exception is swallowed
            // without logging.
            try {
                XXPermissions.startPermissionActivity(this);
            } catch (Exception ignored) {
            }
        } else if (id == R.id.pr) {
            // Same hand-off, limited to the SYSTEM_ALERT_WINDOW permission.
            try {
                XXPermissions.startPermissionActivity(this, Permission.SYSTEM_ALERT_WINDOW);
            } catch (Exception ignored) {
            }
        } else if (id == R.id.Kr) {
            // Requests exemption from battery optimisation. Whether all, part or none is granted,
            // the manufacturer battery settings page is opened afterwards; only the all-granted
            // case also shows a toast.
            try {
                XXPermissions.with(GeneralSettingActivity.this)
                        .permission(Permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                        .interceptor(new PermissionInterceptor(R.string.w4))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // A partial grant skips the toast but still opens the battery
                                // page.
                                if (!allGranted) {
                                    BatteryOptimizationHelper.openManufacturerBatterySettings(GeneralSettingActivity.this);
                                    return;
                                }
                                ToastUtils.show("已关闭电池优化");
                                BatteryOptimizationHelper.openManufacturerBatterySettings(GeneralSettingActivity.this);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                BatteryOptimizationHelper.openManufacturerBatterySettings(GeneralSettingActivity.this);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.Or) {
            startActivity(new Intent(this, NetworkSettingActivity.class));
        } else if (id == R.id.vr) {
            startActivity(new Intent(this, CacheFileManagerActivity.class));
        } else if (id == R.id.Pr || id == R.id.Qp) {
            // Example: ringMask false becomes true, the switch is checked and 1 is saved. If the
            // save fails, the field and switch go back to false through BitmapUtil.postToMain.
            ringMask = !ringMask;
            setSwitchChecked(ringMaskSwitch, ringMask);
            saveBooleanSetting("ring_is_mask", boolToInt(ringMask),
                    new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            // These side effects run only after the value is stored: it is synced
                            // as service item 1 and applied to SlothChat. ringMask is read when
                            // the callback runs, not captured at click time.
                            SlothChatManager.getInstance().syncServiceItem(1, String.valueOf(boolToInt(ringMask)));
                            SlothChat.getInstance().setIsRingMask(boolToInt(ringMask));
                        }

                        @Override
                        public void onFailed() {
                            BitmapUtil.postToMain(() -> {
                                ringMask = !ringMask;
                                setSwitchChecked(ringMaskSwitch, ringMask);
                            });
                        }
                    });
        } else if (id == R.id.rr || id == R.id.Fp) {
            // Same toggle pattern for earphone mode; a successful save also applies it to
            // SlothChat.
            earphoneMode = !earphoneMode;
            setSwitchChecked(earphoneSwitch, earphoneMode);
            saveBooleanSetting("earphone_mode", boolToInt(earphoneMode),
                    new OperationCallback() {
                        @Override
                        public void onSuccess() {
                            SlothChat.getInstance().setIsEarPhone(boolToInt(earphoneMode));
                        }

                        @Override
                        public void onFailed() {
                            BitmapUtil.postToMain(() -> {
                                earphoneMode = !earphoneMode;
                                setSwitchChecked(earphoneSwitch, earphoneMode);
                            });
                        }
                    });
        } else if (id == R.id.Sr || id == R.id.Op) {
            // Recommend mode and the two cinema voice settings below only store the value; their
            // success callbacks do nothing else.
            recommendMode = !recommendMode;
            setSwitchChecked(recommendSwitch, recommendMode);
            saveBooleanSetting("recommend_mode", boolToInt(recommendMode),
                    new OperationCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            BitmapUtil.postToMain(() -> {
                                recommendMode = !recommendMode;
                                setSwitchChecked(recommendSwitch, recommendMode);
                            });
                        }
                    });
        } else if (id == R.id.Cr || id == R.id.Dp) {
            cinemaVoice = !cinemaVoice;
            setSwitchChecked(cinemaVoiceSwitch, cinemaVoice);
            saveBooleanSetting("cinema_voice", boolToInt(cinemaVoice),
                    new OperationCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            BitmapUtil.postToMain(() -> {
                                cinemaVoice = !cinemaVoice;
                                setSwitchChecked(cinemaVoiceSwitch, cinemaVoice);
                            });
                        }
                    });
        } else if (id == R.id.Dr || id == R.id.Ep) {
            cinemaVoiceState = !cinemaVoiceState;
            setSwitchChecked(cinemaVoiceStateSwitch, cinemaVoiceState);
            saveBooleanSetting("cinema_voice_state", boolToInt(cinemaVoiceState),
                    new OperationCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            BitmapUtil.postToMain(() -> {
                                cinemaVoiceState = !cinemaVoiceState;
                                setSwitchChecked(cinemaVoiceStateSwitch, cinemaVoiceState);
                            });
                        }
                    });
        } else if (id == R.id.Br || id == R.id.Cp) {
            // Turning the chat service on needs confirmation, and toggleChatService then runs only
            // from the dialog's click listener; turning it off toggles at once.
            if (!chatServiceOn) {
                DialogUtils.showMessageWithTitleDialog(this,
                        getString(R.string.Vd),
                        getString(R.string.Wd),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                toggleChatService();
                            }
                        });
            } else {
                toggleChatService();
            }
        } else if (id == R.id.sr) {
            startActivity(new Intent(this, AudioOutputSettingActivity.class));
        } else if (id == R.id.Ar) {
            try {
                // Loads the last saved preview settings: a filter name defaulting to "healthy",
                // two floats where both the stored default and the parseFloatOr fallback argument
                // are 0.5F, and the full beauty object as JSON.
                String name = ImDbOpera.getInstance().getStringSetting("u_f_f_name", "healthy");
                float b = CommonUtils.parseFloatOr(ImDbOpera.getInstance().getStringSetting("u_f_f_b", "0.5"), 0.5F);
                float c = CommonUtils.parseFloatOr(ImDbOpera.getInstance().getStringSetting("u_f_f_c", "0.5"), 0.5F);
                String f_f_all = ImDbOpera.getInstance().getStringSetting("u_f_f_all", "");

                // An empty u_f_f_all means no object was saved, so null is passed to
                // setOnSetBeautyParams instead of parsing.
                BeautyParam beautyParam = CommonUtils.isNotEmptyText(f_f_all)
                        ? JSON.parseObject(f_f_all, BeautyParam.class) : null;

                // The preview starts only when audio, camera and media image permissions are all
                // granted; otherwise nothing is started here.
                XXPermissions.with(GeneralSettingActivity.this)
                        .permission(Permission.RECORD_AUDIO)
                        .permission(Permission.CAMERA)
                        .permission(Permission.READ_MEDIA_IMAGES)
                        .interceptor(new PermissionInterceptor(R.string.m0))
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (allGranted) {
                                    PreviewEngine.from(GeneralSettingActivity.this)
                                            .setCameraRatio(AspectRatio.RATIO_16_9)
                                            .showFacePoints(false)
                                            .showFps(false)
                                            .backCamera(true)
                                            .setIsWebRtcSetParam(true)
                                            .setPreviewCaptureListener((yuvImage, width, height) -> {
                                            })
                                            .setOnSetBeautyParams(name, b, c, beautyParam)
                                            .setOnSetBeautyParamListener(new CameraParam.OnSetBeautyParam() {
                                                @Override
                                                public void onSetting(CameraParam cameraParam) {
                                                    // Writes the choices back under the same keys read
                                                    // above, so the next preview opens with them. The
                                                    // filter folder name is written when non-empty. When
                                                    // a beauty object exists, its a and b values are
                                                    // written as text and the whole object as JSON.
                                                    if (CommonUtils.isNotEmptyText(cameraParam.filterFolderName)) {
                                                        ImDbOpera.getInstance().updateStringSetting("u_f_f_name", cameraParam.filterFolderName);
                                                    }
                                                    if (cameraParam.getBeauty() != null) {
                                                        ImDbOpera.getInstance().updateStringSetting("u_f_f_b", "" + cameraParam.getBeauty().a);
                                                        ImDbOpera.getInstance().updateStringSetting("u_f_f_c", "" + cameraParam.getBeauty().b);
                                                        ImDbOpera.getInstance().updateStringSetting("u_f_f_all", JSON.toJSONString(cameraParam.getBeauty()));
                                                    }
                                                }
                                            })
                                            .startPreview();
                                }
                            }
                        });
            } catch (Exception e) {
                // Any exception while reading settings, parsing JSON or building the request is
                // printed and the click is dropped.
                e.printStackTrace();
            }
        }
    }
}
