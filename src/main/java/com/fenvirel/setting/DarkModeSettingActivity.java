/*
 * Lets the user choose follow-system, dark or light theme, stored through DarkModeUtil as 2, 1 or
 * 0. initView reads the saved mode and ticks the matching box. Each click on a row or box maps to
 * a mode, saves it, re-ticks the boxes and calls applyThemeMode. That method sends an onThemeMode
 * message to the Flutter side, then switches the native skin between the night skin and the
 * default one.
 */
package com.fenvirel.setting;

import skin.SkinManager;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.synchfun.R;

import app.util2.DarkModeUtil;

public class DarkModeSettingActivity extends BaseActivity implements View.OnClickListener {
    // 2: follow system, 1: dark, 0: light
    private int themeMode = 2;
    private CheckBox systemModeBox;
    private CheckBox darkModeBox;
    private CheckBox lightModeBox;

    /**
     * Clears all three boxes first so exactly one ends up checked for 0, 1 or 2; any other value
     * leaves all three unchecked.
     */
    private void updateCheckBoxes(int mode) {
        systemModeBox.setChecked(false);
        darkModeBox.setChecked(false);
        lightModeBox.setChecked(false);
        if (mode == 2) {
            systemModeBox.setChecked(true);
        }
        if (mode == 1) {
            darkModeBox.setChecked(true);
        }
        if (mode == 0) {
            lightModeBox.setChecked(true);
        }
    }

    private void applyThemeMode(int themeMode) {
        try {
            JSONObject params = new JSONObject();
            params.put("key", "onThemeMode");
            params.put("value", themeMode);
            FlutterManager.getManager().sendMsg(params, null);

            if (themeMode == 2) {
                // In follow-system mode the app's current configuration decides: night yes loads
                // the night skin, night no restores the default, and an undefined night mode
                // changes nothing.
                int nightMode = this.getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        SkinManager.getInstance().loadSkin("night", 1);
                        break;
                    case Configuration.UI_MODE_NIGHT_NO:
                        SkinManager.getInstance().restoreDefaultSkin();
                        break;
                }
            } else if (themeMode == 1) {
                SkinManager.getInstance().loadSkin("night", 1);
            } else {
                SkinManager.getInstance().restoreDefaultSkin();
            }

        } catch (Exception e) {
            // A failure in messaging or skin loading is only printed; the mode has already been
            // saved by then.
            e.printStackTrace();
        }
    }

    private void initView() {
        findViewById(R.id.Vg).setOnClickListener(this);
        findViewById(R.id.Tg).setOnClickListener(this);
        findViewById(R.id.Xg).setOnClickListener(this);

        systemModeBox = findViewById(R.id.Wg);
        systemModeBox.setOnClickListener(this);
        darkModeBox = findViewById(R.id.Ug);
        darkModeBox.setOnClickListener(this);
        lightModeBox = findViewById(R.id.Yg);
        lightModeBox.setOnClickListener(this);
        themeMode = DarkModeUtil.getDarkMode();
        updateCheckBoxes(themeMode);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.w;
    }

    @Override
    public void onClick(View v) {
        int newMode;
        // Each mode has a row and its checkbox; any view other than these four ids, such as Xg or
        // Yg, selects light (0).
        if (v.getId() == R.id.Wg || v.getId() == R.id.Vg) {
            newMode = 2;
        } else if (v.getId() == R.id.Ug || v.getId() == R.id.Tg) {
            newMode = 1;
        } else {
            newMode = 0;
        }
        // Clicking the already selected box toggles it off by itself, so the boxes are redrawn to
        // keep it checked, without saving or reapplying.
        if (newMode == themeMode) {
            updateCheckBoxes(themeMode);
            return;
        }

        themeMode = newMode;
        DarkModeUtil.setDarkMode(newMode);
        updateCheckBoxes(newMode);
        applyThemeMode(themeMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Pg);
        initView();
    }
}
