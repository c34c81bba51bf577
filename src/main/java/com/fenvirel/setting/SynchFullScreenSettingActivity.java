/*
 * Lists the full-screen modes through SynchFullScreenAdapter, with a text above the list naming
 * the current mode. The text is filled from DisplayModes.getFullScreenMode at start and redrawn
 * whenever the adapter reports a new selection.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;

import app.screenshare.DisplayModes;
import app.screenshare.FullScreenMode;

public class SynchFullScreenSettingActivity extends BaseActivity {

    private ListView listView;
    private SynchFullScreenAdapter adapter;
    private TextView titleText;
    private FullScreenMode selectedItem;

    private void updateTitleText() {
        // When there is no mode (null), the text keeps its layout value; otherwise the mode name
        // fills the placeholder in string hh.
        if (selectedItem != null) {
            titleText.setText(String.format(getString(R.string.hh), selectedItem.name));
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.V0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.fh);
        listView = (ListView) findViewById(R.id.wx);
        titleText = (TextView) findViewById(R.id.vx);
        selectedItem = DisplayModes.getFullScreenMode(this);
        updateTitleText();
        adapter = new SynchFullScreenAdapter(this);
        adapter.setOnItemSelectListener(new SynchFullScreenAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(FullScreenMode info, int position) {
                // A null item from the adapter is ignored, so the previous name stays on screen.
                if (info != null) {
                    selectedItem = info;
                    updateTitleText();
                }

            }
        });
        listView.setAdapter(adapter);
    }
}
