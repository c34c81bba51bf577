/*
 * Lets the user pick one of five audio output options and toggle two audio modes, all kept as
 * static or singleton state on AppRTCAudioManager. The output list is built here with ids 0 to 4
 * in list order, so a list index equals an id. The current choice is read from
 * AppRTCAudioManager.outputSetting, and each new choice goes to setAudioOutput through the
 * adapter's listener. The two switches flip scoMode and leakyMode between 0 and 1 and save them in
 * PrefsStore as strings, and tapping the status text toasts which headsets the manager reports.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.setting.model.AudioSettingModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;

import app.util2.BitmapUtil;
import app.util2.PrefsStore;

/**
 * 音频输出设置
 */

public class AudioOutputSettingActivity extends BaseActivity {
    private ListView listView;
    private ArrayList models;
    private AudioOutputSettingAdapter adapter;
    private TextView currentText,statusText,modeText;
    private AudioSettingModel selectedModel;
    private Switch scoSwitch, leakySwitch;
    /**
     * Both modes are only ever 0 or 1 here; they start at 0 and are overwritten from
     * AppRTCAudioManager below, before any click can reach the handlers.
     */
    private int scoMode = 0, leakyMode = 0;
    @Override
    protected int myLayoutId() {
        return R.layout.g;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.D);
        listView = findViewById(R.id.e1);

        currentText = findViewById(R.id.d1);
        statusText = findViewById(R.id.b1);
        modeText = findViewById(R.id.c1);
        scoSwitch = findViewById(R.id.Tr);
        scoSwitch.setOnClickListener(view -> {
            // A Switch toggles itself when clicked; setChecked then forces it to match the flipped
            // value, and the value is stored as "0" or "1".
            scoMode = scoMode == 0 ? 1 : 0;
            scoSwitch.setChecked(scoMode == 1);
            AppRTCAudioManager.scoMode = scoMode;
            PrefsStore.setString("audio_init_sco_mode", scoMode + "");
        });
        scoMode = AppRTCAudioManager.scoMode;
        scoSwitch.setChecked(scoMode == 1);

        leakySwitch = findViewById(R.id.Mr);
        leakySwitch.setOnClickListener(view -> {
            leakyMode = leakyMode == 0 ? 1 : 0;
            leakySwitch.setChecked(leakyMode == 1);
            AppRTCAudioManager.leakyMode = leakyMode;
            PrefsStore.setString("audio_init_leaky_mode",leakyMode + "");
        });
        leakyMode = AppRTCAudioManager.leakyMode;
        leakySwitch.setChecked(leakyMode == 1);

        models = new ArrayList();
        // Entries are added in id order, so models.get(n) is the entry with id n; for example,
        // outputSetting 2 selects the third entry, whose id is 2.
        models.add(new AudioSettingModel(0, getString(R.string.E), getString(R.string.F)));
        models.add(new AudioSettingModel(1, getString(R.string.G), getString(R.string.H)));
        models.add(new AudioSettingModel(2, getString(R.string.I), getString(R.string.J)));
        models.add(new AudioSettingModel(3, getString(R.string.K), getString(R.string.L)));
        models.add(new AudioSettingModel(4, getString(R.string.M), getString(R.string.N)));

        int selectType =  AppRTCAudioManager.getInstance().getSelectedDeviceType();
        modeText.setText(getString(R.string.O) + ((AudioSettingModel)models.get(selectType)).getName());
        selectedModel = (AudioSettingModel)models.get(AppRTCAudioManager.outputSetting);
        refreshLabels();
        adapter = new AudioOutputSettingAdapter(this,models);
        adapter.setListener(new AudioOutputSettingAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(AudioSettingModel model, int position) {
                // The adapter's getItem returns null for a position past the list end; such a call
                // changes nothing.
                if(model != null) {
                    selectedModel = model;
                    refreshLabels();
                    AppRTCAudioManager.getInstance().setAudioOutput(model.getId());
                }
            }
        });

        listView.setAdapter(adapter);
        statusText.setOnClickListener(view -> {
            boolean bluetoothHeadset, wiredHeadset;

            bluetoothHeadset =AppRTCAudioManager.getInstance().hasBluetoothHeadset();
            wiredHeadset=AppRTCAudioManager.getInstance().hasWiredHeadset();
            // The labels reuse the names of the entries with ids 3 and 4, each followed by one of
            // two status strings chosen by the manager's headset checks.
            BitmapUtil.showToast( getString(R.string.K) + ":" + (bluetoothHeadset ? getString(R.string.P) : getString(R.string.Q)) + "  " + getString(R.string.M) + ": " + (wiredHeadset ? getString(R.string.P) : getString(R.string.Q)));
        });
    }

    /**
     * Recomputes both labels: the chosen entry's name through the hh format string, and the name
     * of the entry whose id is the manager's selected device type, read fresh on every call.
     */
    private void refreshLabels() {
        if(selectedModel != null)
           currentText.setText(String.format(getString(R.string.hh),selectedModel.getName()));

        int selectType =  AppRTCAudioManager.getInstance().getSelectedDeviceType();
        modeText.setText(getString(R.string.O) + ((AudioSettingModel)models.get(selectType)).getName());
    }
}
