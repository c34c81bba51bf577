package app.security;

import android.annotation.SuppressLint;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.table.SynchInfo;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.util.UUID;

import app.util2.CommonUtils;
import app.util2.PrefsStore;

/**
 * Security bookkeeping of the app: the device id, a local log of app events (event code, type,
 * time), a backup value kept for the login screen, the picture-check parameters from the server
 * and the upload of finished synch records.
 */
public class SecurityLogManager {

    private static final int MAX_ENTRIES = 200;
    private static SecurityLogManager instance;

    public static synchronized SecurityLogManager getInstance() {
        if (instance == null) {
            instance = new SecurityLogManager();
        }
        return instance;
    }

    @SuppressLint("HardwareIds")
    public synchronized String getDeviceId() {
        String id = PrefsStore.getString("security_device_id", "");
        if (CommonUtils.isEmptyText(id)) {
            id = Settings.Secure.getString(VideoHomeApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (CommonUtils.isEmptyText(id)) {
                id = UUID.randomUUID().toString();
            }
            PrefsStore.putString("security_device_id", id);
        }
        return id;
    }

    public String getBackupDeviceId() {
        return PrefsStore.getString("security_backup_device_id", "");
    }

    public void saveBackupDeviceId(String value) {
        PrefsStore.putString("security_backup_device_id", value);
    }

    /**
     * Adds one entry to the local event log; the oldest entries go once it holds MAX_ENTRIES.
     */
    public synchronized void appendLogEntry(int event, int type) {
        JSONArray log = null;
        try {
            log = JSON.parseArray(PrefsStore.getString("security_log", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (log == null) {
            log = new JSONArray();
        }
        JSONObject entry = new JSONObject();
        entry.put("event", event);
        entry.put("type", type);
        entry.put("time", System.currentTimeMillis());
        log.add(entry);
        while (log.size() > MAX_ENTRIES) {
            log.remove(0);
        }
        PrefsStore.putString("security_log", log.toJSONString());
    }

    public String getLog() {
        return PrefsStore.getString("security_log", "");
    }

    public void fetchSecurityResult(final NetWorkManager.ResultCallback callback) {
        new ApiRequest("api/security/get_picture_params").setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                callback.onResult(false, message);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                callback.onResult(true, request.getData());
            }
        }).sendRequest(0);
    }

    public void uploadSyncInfo(SynchInfo synchInfo) {
        new ApiRequest("api/synch/report_synch_info").addParam("info", JSON.toJSONString(synchInfo)).sendRequest(1);
    }
}
