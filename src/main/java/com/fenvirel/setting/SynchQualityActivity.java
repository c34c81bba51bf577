/*
 * Shows the list of video quality options and a line naming the chosen one. On create it reads the
 * saved quality mode and looks up its config for the info line. It then builds the adapter with
 * that mode as the selected row. The adapter's select listener refreshes the info line whenever a
 * selection is applied, including one applied after an ad.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;

import app.screenshare.DisplayModes;
import app.screenshare.VideoSizeCalculator;

public class SynchQualityActivity extends BaseActivity {

    private ListView listView;
    private SynchQualityAdapter adapter;
    private TextView infoView;
    private VideoSizeCalculator selectedItem;

    @Override
    protected int myLayoutId() {
        return R.layout.W0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.gh);
        listView = (ListView) findViewById(R.id.wx);
        // Must be looked up before updateInfo runs, because updateInfo writes into it.
        infoView = (TextView) findViewById(R.id.vx);
        int mode = DisplayModes.getQualityModeType();
        selectedItem = DisplayModes.getQualityConfigByType(mode);
        updateInfo();
        adapter = new SynchQualityAdapter(this,mode);
        adapter.setOnSelectListener(new SynchQualityAdapter.OnQualitySelectedListener() {
            @Override
            public void onSelected(VideoSizeCalculator config,int position) {
                if (config != null) {
                    selectedItem = config;
                    updateInfo();
                }
            }
        });
        listView.setAdapter(adapter);

    }


    /**
     * Leaves the info text as it is when selectedItem is null.
     */
    private void updateInfo(){
        if(selectedItem!=null){
            String info = String.format(getString(R.string.hh), selectedItem.label);
            infoView.setText(info);
        }

    }


}
