/*
 * Runs a demo screen for a media renderer managed by DmrManager. onCreate inflates the layout,
 * binds four buttons plus a status text and a name box, then builds the manager and registers this
 * activity for its media and render callbacks. The buttons start, restart or stop the engine, or
 * toggle name editing. The status text is rebuilt from the static DeviceInfo fields whenever the
 * manager reports an update, and onDestroy releases the manager.
 */
package com.fenvirel.demo;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.dlanmediarender.center.DlnaMediaModel;
import com.fenvirel.dlanmediarender.center.DmrManager;
import com.fenvirel.dlanmediarender.center.IDMRReceiveAction;
import com.fenvirel.dlanmediarender.util.DeviceInfo;
import com.fenvirel.dlanmediarender.util.DlnaUtils;
import com.fenvirel.synchfun.R;

public class DlnaDemoActivity extends Activity implements View.OnClickListener,IDMRReceiveAction{

    private Button startButton;
    private Button restartButton;
    private Button stopButton;
    private Button editButton;

    private TextView statusView;
    private EditText deviceNameEdit;

    private DmrManager dmrManager;

    /**
     * Each press flips the name box. Leaving edit mode passes the typed text to setDeviceInfo with
     * a null second argument, while entering edit mode only enables the box.
     */
    private void toggleNameEditable(){
        if (deviceNameEdit.isEnabled()){
            deviceNameEdit.setEnabled(false);
            DmrManager.setDeviceInfo(deviceNameEdit.getText().toString(),null);
        }else {
            deviceNameEdit.setEnabled(true);
        }
    }


    private void setupDmr() {
        // The manager calls back with its enabled state, and the status text is redrawn from
        // DeviceInfo each time.
        dmrManager = new DmrManager(getApplication(), new DmrManager.IDevUpdateListener() {
            @Override
            public void onUpdate(boolean isEnabled) {
                Log.d("sloth", "DMR 接收到当前状态为: "+ isEnabled);
                refreshStatus();
            }
        });
        //该方法在 startEngine之前调用
        DmrManager.setDeviceInfo("大王的盒子", DlnaUtils.creat12BitUUID(this));
        dmrManager.setIdmrReceiveAction(this);
        // The box is filled from DeviceInfo rather than from the literal above, so it shows what
        // the shared state holds.
        String friendlyName = DeviceInfo.dev_name;
        deviceNameEdit.setText(friendlyName);
        // The box starts disabled, so the first press of the edit button enables it.
        deviceNameEdit.setEnabled(false);
        refreshStatus();

    }

    private void restartEngine() {
        dmrManager.restartEngine();
    }

    private void initViews(){
        startButton = (Button) findViewById(R.id.t2);
        restartButton = (Button) findViewById(R.id.x2);
        stopButton = (Button) findViewById(R.id.r2);
        editButton = (Button) findViewById(R.id.f2);

        startButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        statusView = (TextView) findViewById(R.id.Rz);
        deviceNameEdit = (EditText) findViewById(R.id.M8);
    }

    private void startEngine() {
        Log.d("sloth", "1. before startEngine ....");
        dmrManager.startEngine();
    }

    private void stopEngine() {
        dmrManager.stopEngine();
    }

    /**
     * Produces three lines from the static DeviceInfo fields; a true status, for example, gives
     * "status: open".
     */
    private void refreshStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("status: ").append(DeviceInfo.status ? "open" :"close").append("\n");
        sb.append("friend name: ").append(DeviceInfo.dev_name).append("\n");
        sb.append("uuid: ").append(DeviceInfo.uuid);
        String status = sb.toString();
        statusView.setText(status);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id; an id not listed here does nothing.
        int viewId = v.getId();
        if (viewId == R.id.t2){
            startEngine();
        }else if(viewId == R.id.x2){
            restartEngine();
        }else if(viewId == R.id.r2){
            stopEngine();
            // Finishing leads to onDestroy, which also releases the manager after it has been
            // stopped.
            this.finish();
        }else if(viewId == R.id.f2){
            toggleNameEditable();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.y);
        // initViews must run first, because setupDmr writes to the name box and the status view.
        initViews();
        setupDmr();
    }

    @Override
    protected void onDestroy() {
        // dmrManager is assigned only in setupDmr, so this check covers a destroy that happens
        // before it is set.
        if (dmrManager != null){
            dmrManager.releaseDmrManager();
        }
        super.onDestroy();
    }

    /**
     * The music, picture, play, pause, stop, volume and mute callbacks take no action; only video,
     * error and seek write to the log.
     */
    @Override
    public void onReceiveMusicInfo(DlnaMediaModel mediaInfo) {

    }

    @Override
    public void onReceivePictureInfo(DlnaMediaModel mediaInfo) {

    }

    @Override
    public void onReceiveVideoInfo(DlnaMediaModel mediaInfo) {
        // A null media model is ignored; otherwise only its title and URL are logged.
        if (mediaInfo != null){
            Log.d("sloth", "TODO 播放逻辑 video info title: " + mediaInfo.getTitle()+ " url: " + mediaInfo.getUrl());
        }
    }


    @Override
    public void onReceiveErrorInfo() {
        Log.d("sloth", "video info error onReceiveErrorInfo");
    }

    @Override
    public void onRenderPlay() {

    }

    @Override
    public void onRenderPause() {

    }

    @Override
    public void onRenderStop() {

    }

    @Override
    public void onRenderSeek(int seekTime) {
        Log.d("sloth", "onRenderSeek time = " + seekTime);
    }

    @Override
    public void onRenderSetVolume(int volume) {


    }

    @Override
    public void onRenderSetMute() {

    }

}
