/*
 * Runs the home settings screen: four boolean preferences kept in ImDbOpera, a language picker,
 * logout and a link to account settings. Each switch click flips its field, shows it, and saves 1
 * or 0 on SlothChat's database pool through saveBooleanSetting. The save callback applies side
 * effects on success or flips the field back on failure. onCreate runs initView before
 * loadSettings so the switch fields exist when loaded values are pushed into them. Changing
 * language ends this screen by restarting MainActivity in a cleared task; logging out finishes it.
 */
package com.fenvirel.setting;

import app.dialog.OptionListDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.MainActivity;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.DialogUtils;

public class HomeSettingActivityOfficial extends BaseActivity implements View.OnClickListener {

    /**
     * All four start off until loadSettings replaces them with stored values, where a stored 1
     * means on.
     */
    private boolean groupLivingCall = false;
    private boolean wifiLoading = false;
    private boolean ringMask = false;
    private boolean earphoneMode = false;

    private Switch groupLivingCallSwitch;
    private Switch wifiLoadingSwitch;
    private Switch ringMaskSwitch;
    private Switch earphoneSwitch;

    /**
     * Outcome hook for loads and saves; save callbacks run inside the database pool task.
     */
    private interface SettingCallback {
        void onSuccess();
        void onFailed();
    }

    /**
     * Reads the four preferences synchronously; any value other than 1, e.g. 0, reads as off.
     * callback.onSuccess sits inside the try, so an exception it throws also triggers onFailed.
     */
    private void loadSettings(SettingCallback callback) {
        try {
            ImDbOpera db = ImDbOpera.getInstance();
            groupLivingCall = db.getBooleaSetting("group_living_call") == 1;
            wifiLoading = db.getBooleaSetting("wifi_loading") == 1;
            ringMask = db.getBooleaSetting("ring_is_mask") == 1;
            earphoneMode = db.getBooleaSetting("earphone_mode") == 1;
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailed();
            e.printStackTrace();
        }
    }

    private void setSwitchChecked(Switch switchView, boolean checked) {
        switchView.setChecked(checked);
    }

    /**
     * Finishes this screen, then starts MainActivity with NEW_TASK and CLEAR_TASK so the existing
     * task's activities are cleared and MainActivity becomes its new root.
     */
    private void returnToMain() {
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Looks up the switches and buttons, routes all their clicks to onClick, and shows the field
     * values. Because it runs before loadSettings, every switch starts unchecked.
     */
    private void initView() {
        // 初始化所有开关
        groupLivingCallSwitch = findViewById(R.id.Nr);
        wifiLoadingSwitch = findViewById(R.id.Zr);
        ringMaskSwitch = findViewById(R.id.Pr);
        earphoneSwitch = findViewById(R.id.rr);

        // 统一设置点击监听器
        groupLivingCallSwitch.setOnClickListener(this);
        wifiLoadingSwitch.setOnClickListener(this);
        ringMaskSwitch.setOnClickListener(this);
        earphoneSwitch.setOnClickListener(this);

        // 其他按钮点击监听
        findViewById(R.id.Hr).setOnClickListener(this);
        findViewById(R.id.or).setOnClickListener(this);
        findViewById(R.id.Lr).setOnClickListener(this);

        // 初始化开关状态
        setSwitchChecked(groupLivingCallSwitch, groupLivingCall);
        setSwitchChecked(wifiLoadingSwitch, wifiLoading);
        setSwitchChecked(ringMaskSwitch, ringMask);
        setSwitchChecked(earphoneSwitch, earphoneMode);
    }

    /**
     * Submits the write to SlothChat's imDbOperaThreadPool and returns at once. The callback runs
     * inside that task, and onFailed is also reached if onSuccess throws.
     */
    private void saveBooleanSetting(String key, int value, SettingCallback callback) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
            try {
                ImDbOpera.getInstance().updateBooleaSetting(key, value);
                callback.onSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailed();
            }
        });
    }

    /**
     * Gives the 1 or 0 encoding that the == 1 checks in loadSettings expect.
     */
    public int boolToInt(boolean value) {
        return value ? 1 : 0;
    }

    @Override
    protected int myLayoutId() {
        return R.layout.N;
    }

    @Override
    public void onClick(View v) {
        // The four switches share one pattern: flip the field, show it, save, and flip back
        // through BitmapUtil.postToMain if the save fails.
        int id = v.getId();

        if (id == R.id.Lr) {
            // Option order matters: index 0, 1 and 2 map to language types 1, 2 and 3, which
            // select langZh, langEn and langJa below.
            OptionListDialog dialog = new OptionListDialog(this,
                    new int[]{R.string.a, R.string.c, R.string.d});

            dialog.setOnItemSelectListener((dialog1, index) -> {
                int selectedLanguage = index + 1;

                // Picking the current language again does nothing; e.g. index 1 gives 2, and if
                // AppConfig.languageType is already 2 the handler returns before applying
                // anything.
                if (selectedLanguage == AppConfig.languageType) {
                    return;
                }
                VideoHomeApplication.applyLanguage(selectedLanguage == 1 ? AppConfig.langZh :
                        selectedLanguage == 2 ? AppConfig.langEn : AppConfig.langJa);

                // Passes AppConfig.languageType as it stands after applyLanguage.
                SlothChatManager.getInstance().setLanguage(AppConfig.languageType);

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Confirming this dialog calls returnToMain, which restarts MainActivity.
                        DialogUtils.showTitleDialog(
                                HomeSettingActivityOfficial.this,
                                R.string.Zf,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        returnToMain();
                                    }
                                },
                                true
                        );
                    }
                });
            });
            dialog.show();


        } else if (id == R.id.Nr) {
            // Group living call and wifi loading only store the value; their success callbacks are
            // empty.
            groupLivingCall = !groupLivingCall;
            setSwitchChecked(groupLivingCallSwitch, groupLivingCall);
            saveBooleanSetting("group_living_call", boolToInt(groupLivingCall),
                    new SettingCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            BitmapUtil.postToMain(() -> {
                                groupLivingCall = !groupLivingCall;
                                setSwitchChecked(groupLivingCallSwitch, groupLivingCall);
                            });
                        }
                    });

        } else if (id == R.id.Zr) {
            wifiLoading = !wifiLoading;
            setSwitchChecked(wifiLoadingSwitch, wifiLoading);
            saveBooleanSetting("wifi_loading", boolToInt(wifiLoading),
                    new SettingCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                            BitmapUtil.postToMain(() -> {
                                wifiLoading = !wifiLoading;
                                setSwitchChecked(wifiLoadingSwitch, wifiLoading);
                            });
                        }
                    });

        } else if (id == R.id.Pr) {
            ringMask = !ringMask;
            setSwitchChecked(ringMaskSwitch, ringMask);
            saveBooleanSetting("ring_is_mask", boolToInt(ringMask),
                    new SettingCallback() {
                        @Override
                        public void onSuccess() {
                            // After the save succeeds, the ring mask is synced as service item 1
                            // and applied to SlothChat, using the field's value at callback time.
                            SlothChatManager.getInstance().syncServiceItem(1,
                                    String.valueOf(boolToInt(ringMask)));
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

        } else if (id == R.id.rr) {
            earphoneMode = !earphoneMode;
            setSwitchChecked(earphoneSwitch, earphoneMode);
            saveBooleanSetting("earphone_mode", boolToInt(earphoneMode),
                    new SettingCallback() {
                        @Override
                        public void onSuccess() {
                            // A successful save also pushes the earphone mode to SlothChat.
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

        } else if (id == R.id.Hr) {
            // Logout happens only after confirmation. The listener calls
            // SessionManager.logout(null), then logoutLocal, then finishes this screen, all inside
            // BitmapUtil.runOnWorker.
            DialogUtils.showTitleDialog(
                    HomeSettingActivityOfficial.this,
                    R.string.A5,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    SessionManager.getInstance().logout(null);
                                    SessionManager.getInstance().logoutLocal();
                                    finish();
                                }
                            });

                        }
                    },
                    true
            );

        } else if (id == R.id.or) {
            startActivity(new Intent(this, AccountSettingActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come before loadSettings, whose success path writes into the switch
        // fields. On failure the switches stay unchecked from initView.
        super.onCreate(savedInstanceState);
        initView();

        loadSettings(new SettingCallback() {
            @Override
            public void onSuccess() {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        setSwitchChecked(groupLivingCallSwitch, groupLivingCall);
                        setSwitchChecked(wifiLoadingSwitch, wifiLoading);
                        setSwitchChecked(ringMaskSwitch, ringMask);
                        setSwitchChecked(earphoneSwitch, earphoneMode);
                    }
                });
            }

            @Override
            public void onFailed() {
            }
        });
    }
}
