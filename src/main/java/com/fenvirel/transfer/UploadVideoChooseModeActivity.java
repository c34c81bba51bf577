/*
 * Lets the user pick an upload mode for one video and returns the choice to the caller. Size,
 * duration and file name from the intent extras are reduced to short display values for the mode
 * adapter. Selecting a row updates chooseMode and the title, and the confirm button returns
 * chooseMode in the result extras.
 */
package com.fenvirel.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.model.VideoUploadModeModel;

import app.util2.CommonUtils;
import app.util2.FileSelectUtils;

public class UploadVideoChooseModeActivity extends BaseActivity {

	private TextView titleView;
	private TextView confirmView;
	private ListView modeListView;
	private UploadVideoModeAdapter modeAdapter;
	private int recommendMode, chooseMode;

	@Override
	protected int myLayoutId() {
		return R.layout.i1;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.wr);
		modeListView = (ListView) findViewById(R.id.YB);
		titleView = (TextView) findViewById(R.id.WB);
		confirmView = (TextView) findViewById(R.id.UB);
		chooseMode = getIntent().getIntExtra("video_choose_mode", 0);
		recommendMode = getIntent().getIntExtra("video_recommend_mode", 0);
		String path = getIntent().getStringExtra("video_path");
		long fileSize = getIntent().getLongExtra("video_size", 0);
		long fileDuration = getIntent().getLongExtra("video_duration", 0);

		// Size is floored to whole mebibytes with a minimum of 1, so 5,500,000 bytes gives 5 and
		// anything under 1,048,576 gives 1. Duration is likewise divided by 60 and floored with a
		// minimum of 1, so 150 gives 2.
		long sizeMb = 1;
		if (fileSize >= 1024 * 1024) {
			sizeMb = fileSize / 1024 / 1024;
		}

		long durationMin = 1;
		if (fileDuration >= 60) {
			durationMin = fileDuration / 60;
		}

		String videoName = FileSelectUtils.getFileNameFromPath(path);
		// An empty name becomes "Video"; names longer than 16 characters are cut to their first
		// 16.
		if (CommonUtils.isEmptyText(videoName)) {
			videoName = "Video";
		}else {
			if (videoName.length()>16) {
				videoName=videoName.substring(0, 16);
			}
		}
		refreshModeLabel();

		modeAdapter = new UploadVideoModeAdapter(this, chooseMode, recommendMode, durationMin, sizeMb, videoName);
		modeAdapter.setOnModeSelectedListener(new UploadVideoModeAdapter.OnModeSelectedListener() {

			@Override
			public void onModeSelected(VideoUploadModeModel model, int position) {
				if (model != null) {
					chooseMode = model.modeType;
					refreshModeLabel();
				}
			}
		});

		modeListView.setAdapter(modeAdapter);
		confirmView.setOnClickListener(v -> {
			setResult(19024,
					new Intent().putExtra("video_change_mode", chooseMode));
			finish();
		});
	}

	private void refreshModeLabel() {
		// Only a positive mode changes the title: 2 selects yr, 1 keeps xr, and any other positive
		// value uses zr. Zero or below leaves the current text.
		if (chooseMode > 0) {
			int resId = R.string.xr;
			if (chooseMode == 2) {
				resId = R.string.yr;
			}else {
				if (chooseMode != 1) {
					resId = R.string.zr;
				}
			}
			titleView.setText(getString(resId));
			
		}

	}
}
