/*
 * Shows the list of local photo albums and opens PhotoPickerActivity for the album the user taps.
 * The list is filled from the LocalImageHelper singleton through its callback, and this activity
 * passes on any non-cancelled picker result to its own caller.
 */
package com.fenvirel.picker.photopicker;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;
import app.util2.Logger;

public class AlbumActivity extends BaseActivity {

	private ListView listView;
	private AlbumAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Ch);
	}

	private void initListView() {
		listView = new ListView(getApplicationContext());
		adapter = new AlbumAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		// Replaces the helper's only callback. If a scan has already finished, the helper calls it
		// at once. Every later result, success or failure, reloads the adapter from the helper's
		// album map.
		LocalImageHelper.getInstance().setCallback(new NetWorkManager.BoolResultCallback() {
			@Override
			public void onResult(boolean result) {
				adapter.setData(LocalImageHelper.getInstance().getAlbums());
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// AlbumAdapter.getItem returns the album key, which is the photo directory name.
				String key = (String) parent.getItemAtPosition(position);
				Logger.debug("setOnItemClickListener key = %s", key);
				Intent intent = new Intent(AlbumActivity.this, PhotoPickerActivity.class);
				// Copies the extras this activity was started with, so the picker gets the
				// caller's options as well as album_key.
				intent.putExtras(AlbumActivity.this.getIntent());
				intent.putExtra("album_key", key);
				startActivityForResult(intent, 0);
			}
		});
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.q)));
		listView.setDividerHeight(BitmapUtil.dpToPx(1));
	}

	@Override
	protected void onDestroy() {
		// Clears the callback so the helper stops reaching this activity's adapter once it is
		// destroyed.
		LocalImageHelper.getInstance().setCallback(null);
		super.onDestroy();
	}

	@Override
	protected View myLayoutView() {
		// Builds the list here because the base class takes its content view from myLayoutView.
		initListView();
		return listView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode 0 is RESULT_CANCELED. Any other result that carries data goes back to the
		// caller as code 10 and closes the album list.
		if (resultCode != 0 && data != null) {
			setResult(10, data);
			finish();
		}
	}
}
