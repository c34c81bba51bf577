/*
 * Main settings screen that routes taps on its rows to other settings screens, a language picker,
 * a share dialog, logout and a Wi-Fi loading switch. The switch value lives in the wifiLoading
 * field, which is loaded from ImDbOpera in onCreate and saved back through saveBooleanSetting on
 * the chat database pool. ring_is_mask and earphone_mode are also read into fields. initView runs
 * before loadSettings, so the switch first shows false and is set again once the load succeeds.
 */
package com.fenvirel.setting;

import app.dialog.OptionListDialog;
import app.dialog.ShareDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.MainActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.TransferListActivity;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Switch wifiLoadingSwitch;
    /**
     * Mirrors the switch. It flips on each tap and flips back if saving fails, so the field and
     * the switch stay in step.
     */
    private boolean wifiLoading = false;
    private boolean ringIsMask = false;
    private boolean earphoneMode = false;

    /**
     * Success and failure hooks shared by loadSettings and saveBooleanSetting. loadSettings calls
     * them on its own calling thread, while saveBooleanSetting calls them from inside its pool
     * task.
     */
    private interface ResultCallback {
        void onSuccess();

        void onFailed();
    }

    /**
     * Reads three flags from ImDbOpera on the calling thread and treats only a stored 1 as true.
     * If a read throws, onSuccess is skipped and onFailed is called; fields read before the
     * failure keep their new values, and the rest keep their old ones.
     */
    private void loadSettings(ResultCallback callback) {
        try {

            wifiLoading = ImDbOpera.getInstance().getBooleaSetting("wifi_loading") == 1;
            ringIsMask = ImDbOpera.getInstance().getBooleaSetting("ring_is_mask") == 1;
            earphoneMode = ImDbOpera.getInstance().getBooleaSetting("earphone_mode") == 1;

            callback.onSuccess();
        } catch (Exception e) {
            callback.onFailed();
            e.printStackTrace();
        }

    }

    private void setSwitchChecked(Switch sw, boolean value) {
        sw.setChecked(value);
    }

    /**
     * Queues the write on SlothChat's imDbOperaThreadPool and returns at once. The callback runs
     * inside that pool task, so UI work in it goes through postToMain, as the Wi-Fi failure path
     * does.
     */
    private void saveBooleanSetting(String key, int value, ResultCallback callback) {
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

    private void initView() {
        wifiLoadingSwitch = (Switch) findViewById(R.id.Zr);

        wifiLoadingSwitch.setOnClickListener(this);
        findViewById(R.id.Pp).setOnClickListener(this);
        findViewById(R.id.Hr).setOnClickListener(this);
        findViewById(R.id.or).setOnClickListener(this);
        findViewById(R.id.Jr).setOnClickListener(this);
        findViewById(R.id.Rr).setOnClickListener(this);
        findViewById(R.id.Vr).setOnClickListener(this);
        findViewById(R.id.nr).setOnClickListener(this);
        findViewById(R.id.qr).setOnClickListener(this);
        findViewById(R.id.Lr).setOnClickListener(this);
        findViewById(R.id.Er).setOnClickListener(this);
        findViewById(R.id.Yr).setOnClickListener(this);
        // Shows the default false here; onCreate sets the loaded value after loadSettings
        // succeeds.
        setSwitchChecked(wifiLoadingSwitch, wifiLoading);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.M;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Lr) {
            OptionListDialog optionDiaolog = new OptionListDialog(this, new int[]{R.string.a, R.string.b, R.string.c});
            optionDiaolog.setOnItemSelectListener((dialog, idx) -> {
                // languageType is compared one-based against the list index, so the three choices
                // line up with types 1, 2 and 3. For example, picking index 1 while languageType
                // is 2 changes nothing and returns.
                if (idx + 1 == AppConfig.languageType) {
                    return;
                }
                // Index 0 selects langZh, index 1 selects langZhHk, and any other index selects
                // langEn. The app, MainActivity and the chat manager are updated before the
                // Flutter side is told.
                VideoHomeApplication.applyLanguage(idx == 0 ? AppConfig.langZh : (idx == 1 ? AppConfig.langZhHk : AppConfig.langEn));
                MainActivity.refreshLanguage();
                SlothChatManager.getInstance().setLanguage(AppConfig.languageType);
                // The message reads AppConfig.languageType when the posted task runs, and any send
                // error is only printed.
                BitmapUtil.postToMain(() -> {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("key", "onLanguage");
                        json.put("value", AppConfig.languageType);
                        FlutterManager.getManager().sendMsg(json, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // Rebuilds this screen after the new language has been applied.
                SettingActivity.this.recreate();
            });
            optionDiaolog.show();
        } else if (id == R.id.Zr || id == R.id.Pp) {
            // The Zr switch and the Pp row both toggle the same setting. The field and the switch
            // change first, before it is known whether the write succeeds.
            wifiLoading = !wifiLoading;
            setSwitchChecked(wifiLoadingSwitch, wifiLoading);
            saveBooleanSetting("wifi_loading", booleanToInt(wifiLoading), new ResultCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed() {
                    // Undoes the change after a failed write by flipping the field back and
                    // redrawing the switch through postToMain.
                    BitmapUtil.postToMain(() -> {
                        wifiLoading = !wifiLoading;
                        setSwitchChecked(wifiLoadingSwitch, wifiLoading);
                    });
                }
            });
        } else if (id == R.id.Rr) {
            startActivity(new Intent(this, PrivacySettingActivity.class));
        } else if (id == R.id.Hr) {
            // Asks for confirmation with string A5. Only on confirm is the work handed to
            // runOnWorker, which logs out, then clears the local session, then closes this screen.
            DialogUtils.showTitleDialog(this, R.string.A5, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            SessionManager.getInstance().logout(null);
                            SessionManager.getInstance().logoutLocal();
                            SettingActivity.this.finish();
                        }
                    });
                }
            });
        } else if (id == R.id.or) {
            startActivity(new Intent(this, AccountSettingActivity.class));
        } else if (id == R.id.Vr) {
            // Uses the current user's nickname, cut by truncateToByteWidth with width 10, or a
            // fixed fallback name when there is no user; the user is looked up twice.
            String nickName = SessionManager.getInstance().getCurrentUserOrRestore() != null
                    ? CommonUtils.truncateToByteWidth(10, SessionManager.getInstance().getCurrentUserOrRestore().getNickname())
                    : "你的好友";

            // The nickname fills the placeholder in string nh to form the share text, and the
            // title, app link and string mh complete the dialog.
            String content = String.format(getString(R.string.nh), nickName);
            ShareDialog dialog = new ShareDialog(this, getString(R.string.oh), AppConfig.getTpAppUrl(), "", content,
                    getString(R.string.mh), 8, 0L);
            dialog.show();
        } else if (id == R.id.nr) {
            startActivity(new Intent(this, AppAboutActivity.class));
        } else if (id == R.id.qr) {
            startActivity(new Intent(this, AppCodeActivity.class));
        } else if (id == R.id.Jr) {
            startActivity(new Intent(this, GeneralSettingActivity.class));
        } else if (id == R.id.Er) {
            startActivity(new Intent(this, SettingContactActivity.class));
        } else if (id == R.id.Yr) {
            startActivity(new Intent(this, TransferListActivity.class));
        }
    }

    /**
     * Turns the flag into the 1 or 0 that ImDbOpera stores, matching the == 1 test in
     * loadSettings.
     */
    public int booleanToInt(boolean a) {
        return a ? 1 : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Pg);
        initView();
        // onFailed does nothing, so after a read error the switch keeps the false that initView
        // set.
        loadSettings(new ResultCallback() {
            @Override
            public void onSuccess() {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        setSwitchChecked(wifiLoadingSwitch, wifiLoading);
                    }
                });
            }

            @Override
            public void onFailed() {

            }
        });
    }

}
