/*
 * Connects a native DLNA renderer to the app. setDeviceInfo fills the shared DeviceInfo name and
 * uuid, and startEngine starts the renderer with them, records in DeviceInfo.status whether it
 * returned 0 and tells the listener. The renderer calls the static onActionReflection, which finds
 * the most recently constructed manager through a static field and posts the command to the main
 * thread. There dispatch turns it into one IDMRReceiveAction call. releaseDmrManager stops a
 * running engine and clears both the action and the static link.
 */
package com.fenvirel.dlanmediarender.center;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvirel.dlanmediarender.util.DeviceInfo;
import com.fenvirel.dlanmediarender.util.MediaTypeContants;
import com.fenvirel.dlanmediarender.util.MediaTypeJudgeUtil;
import com.fenvirel.platinum.DlanCore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts and stops the native DLNA media renderer (DlanCore) under the name and uuid in
 * DeviceInfo, and hands the commands it receives to one IDMRReceiveAction on the main thread.
 * The renderer reports each command through onActionReflection.
 */
public class DmrManager {

    // Command codes the renderer reports.
    public static final int CMD_SET_AV_URL = 0x100;
    public static final int CMD_STOP = 0x101;
    public static final int CMD_PLAY = 0x102;
    public static final int CMD_PAUSE = 0x103;
    public static final int CMD_SEEK = 0x104;
    public static final int CMD_SET_VOLUME = 0x105;
    public static final int CMD_SET_MUTE = 0x106;

    /**
     * Non-greedy and DOTALL, so the first <dc:title> element is taken even when the metadata spans
     * several lines.
     */
    private static final Pattern TITLE = Pattern.compile("<dc:title>(.*?)</dc:title>", Pattern.DOTALL);
    /**
     * The last constructed manager and the only target of onActionReflection; releaseDmrManager
     * clears it only while it still points at that instance.
     */
    private static DmrManager current;

    private final IDevUpdateListener devUpdateListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IDMRReceiveAction receiveAction;

    public DmrManager(Context context, IDevUpdateListener listener) {
        this.devUpdateListener = listener;
        current = this;
    }

    /** Sets the renderer's friendly name, and its uuid when one is given. */
    public static void setDeviceInfo(String name, String uuid) {
        DeviceInfo.dev_name = name;
        if (uuid != null) {
            DeviceInfo.uuid = uuid;
        }
    }

    public void setIdmrReceiveAction(IDMRReceiveAction action) {
        this.receiveAction = action;
    }

    public void startEngine() {
        // The renderer counts as running only when startMediaRender returns 0; any other code
        // records status false.
        boolean ok = DlanCore.startMediaRender(DeviceInfo.dev_name, DeviceInfo.uuid) == 0;
        updateStatus(ok);
    }

    public void stopEngine() {
        DlanCore.stopMediaRender();
        updateStatus(false);
    }

    public void restartEngine() {
        stopEngine();
        startEngine();
    }

    public void releaseDmrManager() {
        // Checks the shared status, so an engine that never started is not stopped again.
        if (DeviceInfo.status) {
            stopEngine();
        }
        receiveAction = null;
        if (current == this) {
            current = null;
        }
    }

    private void updateStatus(boolean enabled) {
        DeviceInfo.status = enabled;
        if (devUpdateListener != null) {
            devUpdateListener.onUpdate(enabled);
        }
    }

    /** Called by the renderer for each command; value and data as the controller sent them. */
    public static void onActionReflection(final int cmd, final String value, final String data) {
        // Copied to a local before the null check, so the posted task keeps this manager even if
        // current changes before it runs.
        final DmrManager manager = current;
        if (manager == null) {
            return;
        }
        manager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                manager.dispatch(cmd, value, data);
            }
        });
    }

    private void dispatch(int cmd, String value, String data) {
        // Read once on the main thread, so commands that arrive after releaseDmrManager cleared
        // the action are dropped.
        IDMRReceiveAction action = receiveAction;
        if (action == null) {
            return;
        }
        switch (cmd) {
            case CMD_SET_AV_URL:
                // An empty or null URL is reported as an error and builds no model.
                if (value == null || value.isEmpty()) {
                    action.onReceiveErrorInfo();
                    return;
                }
                DlnaMediaModel model = new DlnaMediaModel();
                model.setUrl(value);
                Matcher m = TITLE.matcher(data == null ? "" : data);
                if (m.find()) {
                    model.setTitle(m.group(1).trim());
                }
                // judgeMediaType stores its answer in the static mediaType field, which the next
                // lines read; anything that is neither audio nor image goes to the video callback.
                MediaTypeJudgeUtil.judgeMediaType(value);
                if (MediaTypeJudgeUtil.mediaType == MediaTypeContants.AUDIO) {
                    action.onReceiveMusicInfo(model);
                } else if (MediaTypeJudgeUtil.mediaType == MediaTypeContants.IMG) {
                    action.onReceivePictureInfo(model);
                } else {
                    action.onReceiveVideoInfo(model);
                }
                break;
            case CMD_STOP:
                action.onRenderStop();
                break;
            case CMD_PLAY:
                action.onRenderPlay();
                break;
            case CMD_PAUSE:
                action.onRenderPause();
                break;
            case CMD_SEEK:
                action.onRenderSeek(parseTime(value));
                break;
            case CMD_SET_VOLUME:
                try {
                    // A null value throws NullPointerException and a non-number throws
                    // NumberFormatException. Both are RuntimeExceptions, so either one becomes
                    // onReceiveErrorInfo.
                    action.onRenderSetVolume(Integer.parseInt(value.trim()));
                } catch (RuntimeException e) {
                    action.onReceiveErrorInfo();
                }
                break;
            case CMD_SET_MUTE:
                action.onRenderSetMute();
                break;
            default:
                break;
        }
    }

    /** "hh:mm:ss" to milliseconds; 0 when it does not parse. */
    private static int parseTime(String time) {
        if (time == null) {
            return 0;
        }
        // Each part multiplies the running total by 60 before it is added. For example, "01:02:03"
        // gives (1*60+2)*60+3 = 3723 seconds, returned as 3723000. A fractional part such as
        // "03.5" is truncated to 3, and a single part "90" counts as 90 seconds.
        String[] parts = time.trim().split(":");
        int seconds = 0;
        try {
            for (String part : parts) {
                seconds = seconds * 60 + (int) Double.parseDouble(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    /** Told when the renderer starts or stops. */
    public interface IDevUpdateListener {
        void onUpdate(boolean isEnabled);
    }
}
