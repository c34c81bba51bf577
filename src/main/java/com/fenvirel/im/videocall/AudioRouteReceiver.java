/*
 * Turns system broadcasts into device-set changes and reroutes on its AppRTCAudioManager. It
 * handles wired headset plugging, Bluetooth headset and A2DP connection changes, and the Bluetooth
 * adapter turning on or off. When a device is lost, the receiver drops it and falls back to the
 * other headset kind, then to earpiece or speaker depending on earphone mode. When a device
 * arrives, it adds and applies it. Bluetooth arrivals run after a 2000 ms delayed post rather than
 * at once.
 */
package com.fenvirel.im.videocall;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.DebugLog;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

class AudioRouteReceiver extends BroadcastReceiver {
    final AppRTCAudioManager owner;

    AudioRouteReceiver(AppRTCAudioManager manager) {
        super();
        this.owner = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.log("sloth  onReceive wiredHeadsetReceiver action :" + action);
        // Broadcasts with no action are ignored.
        if (CommonUtils.isEmptyText(action)) {
            return;
        }
        switch (action) {
            case Intent.ACTION_HEADSET_PLUG:
                // A missing extra gives -1, which matches neither branch, so nothing changes.
                int state = intent.getIntExtra("state", -1);
                Logger.debug("AppRTCAudioManager onReceive state " + state);
                if (state == 0) { // 耳机拔出

                    owner.removeDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);

                    // 若蓝牙耳机可用，切换蓝牙
                    if (owner.hasBluetoothHeadset()) {
                        // hasBluetoothHeadset also returns true while Bluetooth is forced, so this
                        // path can apply Bluetooth without a connected device.
                        owner.addDevice(AppRTCAudioManager.AudioDevice.BLUE_TOOTH);
                        owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.BLUE_TOOTH);
                    }
                    // 若无蓝牙耳机，根据模式判断
                    else if (owner.isEarphoneModeOn()) {
                        owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE); // 使用手机听筒
                    } else {
                        owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE); // 使用手机扬声器
                    }
                } else if (state == 1) { // 耳机插入
                    owner.addDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                    owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                }
                break;

            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                // Headset and A2DP broadcasts share this handling. Intermediate states such as
                // connecting or disconnecting fall through and do nothing.
                int btState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                Logger.debug("AppRTCAudioManager sloth onReceive state " + btState);
                switch (btState) {
                    case BluetoothProfile.STATE_CONNECTED:
                        // Posted with a 2000 ms delay. hasBluetoothDevice is called only for its
                        // side effect of recording bluetoothScoType, which applyAudioDevice checks
                        // before starting SCO. Its return value is discarded.
                        BitmapUtil.postToMainDelayed(() -> {
                            owner.hasBluetoothDevice();
                            owner.addDevice(AppRTCAudioManager.AudioDevice.BLUE_TOOTH);
                            owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.BLUE_TOOTH);
                        }, 2000);
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // A disconnect from either profile removes BLUE_TOOTH. The fallback
                        // prefers a wired headset, which hasWiredHeadset also reports while wired
                        // output is forced, then earpiece in earphone mode, otherwise speaker.
                        owner.removeDevice(AppRTCAudioManager.AudioDevice.BLUE_TOOTH);
                        if (owner.hasWiredHeadset()) {
                            owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                        } else if (owner.isEarphoneModeOn()) {
                            owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        } else {
                            owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        }

                        break;
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                Logger.debug("AppRTCAudioManager sloth onReceive state2 " + adapterState);
                switch (adapterState) {
                    case BluetoothAdapter.STATE_OFF:
                        // Turning the adapter off uses the same removal and fallback as a profile
                        // disconnect.
                        owner.removeDevice(AppRTCAudioManager.AudioDevice.BLUE_TOOTH);
                        if (owner.hasWiredHeadset()) {
                            owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                        } else if (owner.isEarphoneModeOn()) {
                            owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                        } else {
                            owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        // Turning the adapter on follows the same delayed rescan, add and apply as
                        // a profile connect.
                        BitmapUtil.postToMainDelayed(() -> {
                            owner.hasBluetoothDevice();
                            owner.addDevice(AppRTCAudioManager.AudioDevice.BLUE_TOOTH);
                            owner.applyAudioDevice(AppRTCAudioManager.AudioDevice.BLUE_TOOTH);
                        }, 2000);
                        break;
                }
                break;
        }
    }
}
