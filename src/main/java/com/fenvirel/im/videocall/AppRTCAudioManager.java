/*
 * Keeps one shared record of which call audio outputs are usable and switches the platform
 * AudioManager between speaker, earpiece, wired headset and Bluetooth. The constructor reads a
 * stored output preference and two mode flags. It then builds the available-device set from
 * hardware probes and routes to any connected headset. It also registers an AudioRouteReceiver,
 * which later calls back into addDevice, removeDevice and applyAudioDevice as headsets come and
 * go. A forced device held in static fields overrides every routing request in applyAudioDevice.
 * getInputDevice separately picks a capture device from the same flags.
 */
package com.fenvirel.im.videocall;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import app.util2.DebugLog;
import app.util2.Logger;
import app.util2.PrefsStore;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.ImDbOpera;

import java.util.HashSet;
import java.util.Set;

public class AppRTCAudioManager {
    private static AppRTCAudioManager instance;
    private Context context;
    private AudioManager audioManager;
    /**
     * Devices currently treated as routable. Because it is a Set, each device appears at most
     * once. applyAudioDevice refuses a device missing from it unless outputSetting is nonzero.
     */
    private final Set audioDevices = new HashSet();
    // The selected audio device.
    private AudioDevice selectedAudioDevice;
    /**
     * Starts at -1 and becomes the SCO output type once hasBluetoothDevice sees such an output.
     * applyAudioDevice starts SCO only when this equals 7 and scoMode is 1.
     */
    public static int bluetoothScoType = -1;
    /**
     * A value of 1 lets applyAudioDevice and getInputDevice start Bluetooth SCO. The constructor
     * loads it from preferences, falling back to getDefaultScoMode.
     */
    public static int scoMode;
    /**
     * When 0, getInputDevice returns null without looking at inputs.
     */
    public static int leakyMode;
    public static int outputSetting;//0：系统   1：扬声器  2:听筒  3:蓝牙  4:有线耳机
    /**
     * When non-null, applyAudioDevice routes to this device whatever device it was asked for.
     */
    public static AudioDevice userForcedDevice;

    /**
     * Returns "1" only when the lowercased manufacturer string contains one specific name,
     * otherwise "0". The result is parsed into scoMode.
     */
    public static String getDefaultScoMode() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.toLowerCase().contains("xiaomi")) {
            return "1";
        }
        return "0";
    }

    public static String getDefaultLeakyMode() {
        return "0";
    }

    /**
     * Lazily creates the single instance. Being synchronized, two concurrent first calls still
     * build only one.
     */
    public static synchronized AppRTCAudioManager getInstance() {
        if (instance == null) {
            instance = new AppRTCAudioManager();
        }
        return instance;
    }

    /**
     * Each preference parse has its own try, so a malformed value leaves that static at its
     * previous value and the rest still runs. userForcedDevice is set before any applyAudioDevice
     * call here, so a forced device wins over the headset probes below.
     */
    private AppRTCAudioManager() {
        try {
            context = VideoHomeApplication.getInstance();
            try {
                // Example: a stored "2" gives outputSetting 2 and userForcedDevice EARPIECE, which
                // is also added to the set. A stored "7" sets outputSetting 7 but leaves
                // userForcedDevice unchanged.
                outputSetting = Integer.parseInt(PrefsStore.getString("app_audio_output_setting", "0"));
                if (outputSetting > 0) {
                    if (outputSetting == 1) {
                        userForcedDevice = AudioDevice.SPEAKER_PHONE;
                    } else if (outputSetting == 2) {
                        userForcedDevice = AudioDevice.EARPIECE;
                    } else if (outputSetting == 3) {
                        userForcedDevice = AudioDevice.BLUE_TOOTH;
                    } else if (outputSetting == 4) {
                        userForcedDevice = AudioDevice.WIRED_HEADSET;
                    }
                    if (userForcedDevice != null) {
                        addDevice(userForcedDevice);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                scoMode = Integer.parseInt(PrefsStore.getString("audio_init_sco_mode", getDefaultScoMode()));
            } catch (Exception e) {
            }

            try {
                leakyMode = Integer.parseInt(PrefsStore.getString("audio_init_leaky_mode", getDefaultLeakyMode()));
            } catch (Exception e) {
            }
            // audioManager must exist before the has...() probes and applyAudioDevice run, since
            // they read it.
            audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
            if (hasTelephony()) {
                addDevice(AudioDevice.EARPIECE);
            }
            addDevice(AudioDevice.SPEAKER_PHONE);
            // Bluetooth is applied first and the wired headset second, so when both are present
            // the wired headset ends as the selected route.
            if (hasBluetoothHeadset()) {
                addDevice(AudioDevice.BLUE_TOOTH);
                applyAudioDevice(AudioDevice.BLUE_TOOTH);
            }
            if (hasWiredHeadset()) {
                addDevice(AudioDevice.WIRED_HEADSET);
                applyAudioDevice(AudioDevice.WIRED_HEADSET);
            }

            registerWiredReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean hasTelephony() {
        return context.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    /**
     * Reads a stored setting through ImDbOpera and treats only the value 1 as on. The receiver
     * uses it to pick earpiece over speaker when a headset goes away.
     */
    final boolean isEarphoneModeOn() {
        return ImDbOpera.getInstance().getBooleaSetting("earphone_mode") == 1;
    }

    private BroadcastReceiver wiredHeadsetReceiver;

    private void registerWiredReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        wiredHeadsetReceiver = new AudioRouteReceiver(this);
        // The receiver holds this manager and drives every later route change from plug, Bluetooth
        // profile and adapter broadcasts.
        context.registerReceiver(wiredHeadsetReceiver, filter,Context.RECEIVER_EXPORTED);
    }

    /**
     * Only changes set membership and does not reroute audio, so callers follow up with
     * applyAudioDevice when needed.
     */
    final void removeDevice(AudioDevice device) {
        try {
            if (audioDevices.contains(device)) {
                Logger.debug("AppRTCAudioManager removeDevice " + device);
                audioDevices.remove(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The contains check limits the debug log to real additions. As with removeDevice, no routing
     * happens here.
     */
    final void addDevice(AudioDevice device) {
        try {
            if (!audioDevices.contains(device)) {
                Logger.debug("AppRTCAudioManager addDevice " + device);
                audioDevices.add(device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when audioManager is null, and any exception is only printed. The device passed
     * in is discarded whenever a forced device exists.
     */
    final void applyAudioDevice(AudioDevice device) {
        try {
            if (userForcedDevice != null) {
                DebugLog.log("sloth, 设置，强制使用的类型: " + userForcedDevice);
                device = userForcedDevice;
            }

            if (audioManager != null) {
                // A nonzero outputSetting lets the request through even if the device is absent
                // from the set, for example right after the receiver removed it.
                if (audioDevices.contains(device) || outputSetting != 0) {
                    // The "already active" checks look at the speakerphone and SCO flags. EARPIECE
                    // counts as current whenever the speaker and Bluetooth SCO are off.
                    if (device == AudioDevice.SPEAKER_PHONE && audioManager.isSpeakerphoneOn()) {
                        selectedAudioDevice = device;
                        Logger.debug("AppRTCAudioManager sloth setAudioDevice " + device + "  已经是该模式");
                        return;
                    }
                    if (device == AudioDevice.EARPIECE && !audioManager.isSpeakerphoneOn() && !audioManager.isBluetoothScoOn()) {
                        selectedAudioDevice = device;
                        Logger.debug("AppRTCAudioManager sloth setAudioDevice " + device + "  已经是该模式");
                        return;
                    }


                    Logger.debug("AppRTCAudioManager sloth setAudioDevice " + device);
                    // Every non-Bluetooth branch stops SCO and clears the SCO flag before setting
                    // the speaker. Wired headset and earpiece make identical calls and differ only
                    // in the device they record.
                    switch (device) {
                        case SPEAKER_PHONE:
                            audioManager.stopBluetoothSco();
                            audioManager.setBluetoothScoOn(false);
                            audioManager.setSpeakerphoneOn(true);
                            selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
                            break;
                        case EARPIECE:
                            audioManager.stopBluetoothSco();
                            audioManager.setBluetoothScoOn(false);
                            audioManager.setSpeakerphoneOn(false);
                            selectedAudioDevice = AudioDevice.EARPIECE;
                            break;
                        case WIRED_HEADSET:
                            audioManager.stopBluetoothSco();
                            audioManager.setBluetoothScoOn(false);
                            audioManager.setSpeakerphoneOn(false);
                            selectedAudioDevice = AudioDevice.WIRED_HEADSET;
                            break;
                        case BLUE_TOOTH:
                            Logger.debug("AppRTCAudioManager sloth setAudioDevice DEFAULT_SCO_MODE: " + scoMode + "  BLUETOOTH_SCO_TYPE: " + bluetoothScoType);
                            // SCO is started only when scoMode is 1 and hasBluetoothDevice has
                            // seen an SCO output. Otherwise this branch just turns the speaker off
                            // and records BLUE_TOOTH.
                            if (scoMode == 1) {
                                if (bluetoothScoType == 7) {
                                    audioManager.startBluetoothSco();
                                    audioManager.setBluetoothScoOn(true);
                                }
                            }

                            audioManager.setSpeakerphoneOn(false);
                            selectedAudioDevice = AudioDevice.BLUE_TOOTH;
                            break;
                        default:
                            Logger.error("AppRTCAudioManagerInvalid audio device selection");
                            break;
                    }
                } else {
                    Logger.error("AppRTCAudioManager sloth setAudioDevice " + device + "  不包含该模式");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Wired Headset -> 3
    //Wired Headphones -> 4
    public boolean hasWiredHeadset() {
        // Setting 4 reports a headset without probing. Otherwise isWiredHeadsetOn is asked first,
        // and only if that is false is the output list scanned for wired headset or headphone
        // types. An exception in either step leaves the result as it was.
        if (outputSetting == 4) {
            DebugLog.log("AppRTCAudioManager sloth, 判断，强制使用有线耳机");
            return true;
        }
        boolean speakerOn = false;
        try {
            speakerOn = audioManager.isWiredHeadsetOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!speakerOn) {

            try {
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                for (AudioDeviceInfo dev : devices) {
                    DebugLog.log("sloth..device...hasWiredHeadset: " + dev.getProductName() + " type: " + dev.getType());
                    if (dev.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET/*3*/ || dev.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES/*4*/) {
                        speakerOn = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return speakerOn;
    }


    /**
     * 获取当前选中的输出设备编号：0 无  1 扬声器  2 听筒  3 蓝牙  4 有线耳机
     *
     * @return
     */
    public int getSelectedDeviceType() {

        // Uses the same numbering as outputSetting, with 0 meaning nothing has been selected yet.
        if (selectedAudioDevice == null) {
            return 0;
        } else if (selectedAudioDevice == AudioDevice.SPEAKER_PHONE) {
            return 1;
        } else if (selectedAudioDevice == AudioDevice.EARPIECE) {
            return 2;
        } else if (selectedAudioDevice == AudioDevice.BLUE_TOOTH) {
            return 3;
        } else if (selectedAudioDevice == AudioDevice.WIRED_HEADSET) {
            return 4;
        } else {
            return 0;
        }
    }

    public boolean hasBluetoothHeadset() {
        // Setting 3 reports Bluetooth present without probing. This makes resetDevices and the
        // receiver route to Bluetooth while it is forced, even with no Bluetooth device attached.
        if (outputSetting == 3) {
            DebugLog.log("AppRTCAudioManager sloth, 判断，强制使用蓝牙耳机");
            return true;
        }
        return hasBluetoothDevice();
    }

    /**
     * Rebuilds the set and selection as the constructor does but keeps userForcedDevice, so a
     * forced device still wins in applyAudioDevice. With no headset found, nothing is applied and
     * selectedAudioDevice stays null.
     */
    public void resetDevices() {
        try {
            if (audioManager != null) {
                selectedAudioDevice = null;
                audioDevices.clear();
                if (hasTelephony()) {
                    addDevice(AudioDevice.EARPIECE);
                }
                addDevice(AudioDevice.SPEAKER_PHONE);
                if (hasBluetoothHeadset()) {
                    addDevice(AudioDevice.BLUE_TOOTH);
                    applyAudioDevice(AudioDevice.BLUE_TOOTH);
                }
                if (hasWiredHeadset()) {
                    addDevice(AudioDevice.WIRED_HEADSET);
                    applyAudioDevice(AudioDevice.WIRED_HEADSET);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Modes 1 to 4 force speaker, earpiece, Bluetooth and wired headset in turn. Any other value
     * clears the force and rebuilds through resetDevices. Example: mode 0 sets userForcedDevice to
     * null and outputSetting to 0, then resetDevices probes the hardware.
     */
    public void setAudioOutput(int mode) {
        AudioDevice forcedDevice = null;
        if (mode == 1) {
            forcedDevice = AudioDevice.SPEAKER_PHONE;
        } else if (mode == 2) {
            forcedDevice = AudioDevice.EARPIECE;
        } else if (mode == 3) {
            forcedDevice = AudioDevice.BLUE_TOOTH;
        } else if (mode == 4) {
            forcedDevice = AudioDevice.WIRED_HEADSET;
        } else {
            forcedDevice = null;
            userForcedDevice = null;
        }

        // Stored before any routing, so applyAudioDevice and the has...() probes already see the
        // new mode.
        outputSetting = mode;

        if (forcedDevice != null) {
            userForcedDevice = forcedDevice;
            addDevice(forcedDevice);
            applyAudioDevice(forcedDevice);
        } else {
            resetDevices();
        }
        try {
            // Persisted under the key the constructor reads back. A failed write is ignored, but
            // the in-memory setting has already changed.
            PrefsStore.putString("app_audio_output_setting", "" + mode);
        } catch (Exception e) {

        }
    }

    /**
     * The declaration order differs from the 1 to 4 numbering; setAudioOutput and
     * getSelectedDeviceType translate between the two.
     */
    public static enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, BLUE_TOOTH, EARPIECE;

        private AudioDevice() {

        }
    }


    /**
     * Scans outputs for Bluetooth SCO or A2DP types and reports whether either exists. As a side
     * effect it records the SCO type in bluetoothScoType, which is why the receiver calls it
     * before applying Bluetooth.
     */
    final boolean hasBluetoothDevice() {
        boolean hasDevice = false;
        try {
            AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo dev : devices) {
                DebugLog.log("sloth..device...hasBluetooth: " + dev.getProductName() + " type: " + dev.getType());
                if (dev.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO/*7*/ || dev.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP/*8*/) {
                    hasDevice = true;
                    if (dev.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        bluetoothScoType = AudioDeviceInfo.TYPE_BLUETOOTH_SCO;//7
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasDevice;
    }


    /**
     * The speaker-on branch checks the selected device, not the set, so a headset that is merely
     * available does not block the speaker. If no branch matches, nothing is applied, and a forced
     * device still overrides whatever is chosen.
     */
    public void setSpeakerPhoneOn(boolean usePhoneSpeaker) {

        DebugLog.log("AppRTCAudioManager sloth  before setSpeakerPhone usePhoneSpeaker: " + usePhoneSpeaker + " selectedAudioDevice: " + selectedAudioDevice);
        if (usePhoneSpeaker) {
            if (selectedAudioDevice == AudioDevice.BLUE_TOOTH) {
                applyAudioDevice(AudioDevice.BLUE_TOOTH);  // 蓝牙耳机连接时，禁止切换扬声器
            } else if (selectedAudioDevice == AudioDevice.WIRED_HEADSET) {
                applyAudioDevice(AudioDevice.WIRED_HEADSET);  // 有线耳机连接时，禁止切换扬声器
            } else if (audioDevices.contains(AudioDevice.SPEAKER_PHONE)) {

                applyAudioDevice(AudioDevice.SPEAKER_PHONE); // 强制使用扬声器
            }
        } else {
            if (audioDevices.contains(AudioDevice.WIRED_HEADSET)) {

                applyAudioDevice(AudioDevice.WIRED_HEADSET); // 切换到有线耳机
            } else if (audioDevices.contains(AudioDevice.BLUE_TOOTH)) {
                applyAudioDevice(AudioDevice.BLUE_TOOTH);    // 切换到蓝牙耳机
            } else if (audioDevices.contains(AudioDevice.EARPIECE)) {

                applyAudioDevice(AudioDevice.EARPIECE);      // 切换到听筒
            }
        }
    }

    /**
     * Returns null when leakyMode is 0, audioManager is null, no inputs are listed, nothing
     * matches, or an exception occurs. Only SCO inputs are kept as Bluetooth candidates; A2DP
     * inputs are recognised but never chosen. The order is: forced Bluetooth, forced wired, any
     * Bluetooth, any wired. A Bluetooth choice needs scoMode 1 and starts SCO before returning.
     * Example: with SCO and wired inputs present and scoMode 1, outputSetting 4 returns the wired
     * device while outputSetting 0 returns the SCO device.
     */
    public AudioDeviceInfo getInputDevice() {
        try {
            DebugLog.log("sloth....");
            boolean hasBuleTooth = false;
            AudioDeviceInfo wiredDevice = null;
            AudioDeviceInfo blueToothDevice = null;
            if (leakyMode == 0) {
                return null;
            }
            if (audioManager != null) {
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
                if (devices == null) {
                    return null;
                }
                for (AudioDeviceInfo dev : devices) {
                    DebugLog.log("webrtc-sloth..input device...device name: " + dev.getProductName() + " type: " + dev.getType());
                    if (dev.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || dev.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP/*8*/) {
                        if (dev.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            hasBuleTooth = true;
                            blueToothDevice = dev;
                        }
                    } else if ((dev.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) || (dev.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES)
                    ) {
                        wiredDevice = dev;
                    }
                }

                if (outputSetting == 3 && blueToothDevice != null && hasBuleTooth && scoMode == 1) {
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                    DebugLog.log("webrtc-sloth..set input device...blueToothDevice device name: " + blueToothDevice.getProductName() + " type: " + blueToothDevice.getType() + "   DEFAULT_SCO_MODE: " + scoMode);
                    return blueToothDevice;
                } else if (outputSetting == 4 && wiredDevice != null) {
                    DebugLog.log("webrtc-sloth..set input device...wiredDevice device name: " + wiredDevice.getProductName() + " type: " + wiredDevice.getType());
                    return wiredDevice;
                } else if (blueToothDevice != null && hasBuleTooth && scoMode == 1) {
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                    DebugLog.log("webrtc-sloth..set input device...blueToothDevice device name: " + blueToothDevice.getProductName() + " type: " + blueToothDevice.getType() + "   DEFAULT_SCO_MODE: " + scoMode);
                    return blueToothDevice;
                } else if (wiredDevice != null) {
                    DebugLog.log("webrtc-sloth..set input device...wiredDevice device name: " + wiredDevice.getProductName() + " type: " + wiredDevice.getType());
                    return wiredDevice;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
