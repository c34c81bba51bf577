/*
 * Hosts ToolKitFragment for one content type, read from the "type" extra, and turns picker results
 * into shares. A title bar click requests the image permission, and ActivityPermissionCallback
 * then opens the picker that matches the type. Each result in onActivityResult becomes an Intent
 * to SysShareActivity with request code 2. When that share returns result 1, the fragment
 * refreshes and this activity passes result 1 on to its own caller.
 */
package com.fenvirel.screenwall.toolkit;

import app.dialog.ClickItemHolder;

import app.util2.DebugLog;

import actionsheet.PopupMenuHelper;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.cyranor.video.utils.VideoInfoUtils;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.synchfun.SysShareActivity;

import app.permission.PermissionInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

public class ToolKitItemActivity extends BaseActivity{

	private FrameLayout container ;
	/**
	 * Set in onCreate and read by ActivityPermissionCallback to choose which picker to open.
	 */
	int type = 0;

	private ToolKitFragment fragment;

	private PopupMenuHelper popupDialog ;
	/**
	 * Same two choices as in the fragment, but the popup is anchored to the container instead of
	 * the fragment's root view.
	 */
	private void showPopup(ClickItemHolder item){

		if (popupDialog == null){
			popupDialog = new PopupMenuHelper();
		}
		ArrayList<String> titles = new ArrayList<>();
		ArrayList<Integer> cods = new ArrayList<>();


		titles.add(getString(R.string.d2));
		cods.add(1);
		titles.add(getString(R.string.e2));
		cods.add(2);

		item.setItems(cods);

		String[] string = titles.toArray(new String[titles.size()]);

		popupDialog.show(string, this, container,item);
	}


	private ClickItemHolder optionMenu;
	/**
	 * Launches through this activity with codes 1 and 1087, the same codes the fragment's menu
	 * uses, so both menus share the handling in onActivityResult.
	 */
	final void showOptionMenu() {


		if (optionMenu == null) {
			optionMenu = new ClickItemHolder();
			optionMenu.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (popupDialog != null){
						popupDialog.dismiss();
					}
					int index = (Integer) v.getTag();
					ArrayList<Integer> options = optionMenu.getItems();
					if (options != null) {
						int option = options.get(index);
						switch (option) {
							case 1: {
								Intent i = new Intent(ToolKitItemActivity.this, VideoPickerActivity.class)
										.putExtra(VideoPickerActivity.editVideoKey, false);
								startActivityForResult(i, 1);
								break;
							}
							case 2: {
								Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
								filePickerIntent.setType("*/*");
								filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
								startActivityForResult(filePickerIntent, 1087);
								break;
							}
						}
					}
				}
			});
		}

		showPopup(optionMenu);
	}

	@Override
	protected int myLayoutId() {
		return R.layout.s1;
	}

	@Override
	protected List myTitleBarMenus() {
		List<LabelItem> menus = new ArrayList<>();
		// A single menu item, so onTitleBarMenuClicked ignores its index and any click requests
		// permission.
		menus.add(new LabelItem(R.drawable.K));
		return menus;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The album result is used without checking resultCode; only null data stops it. Each
		// LocalFile path becomes a file Uri, so two picked images are sent as two streams with
		// ACTION_SEND_MULTIPLE.
		if (requestCode == 0) {
			if (data == null) {
				return;
			}
			List<LocalImageHelper.LocalFile> list = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("images");
			ArrayList<Uri> uris = new ArrayList<>();
			for (int i = 0, len = list.size(); i < len; i++) {
				File file = new File(list.get(i).getFilePath());
				Uri uri = Uri.fromFile(file);
				uris.add(uri);
			}


			Intent intent = new Intent(this, SysShareActivity.class)
					.setAction(Intent.ACTION_SEND_MULTIPLE)
					.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			startActivityForResult(intent, 2);

		} else if (requestCode == 1) {
			// The video picker result is acted on only with result code 11 and a LocalVideoFile
			// under "video". Anything else is ignored, and failures only print a stack trace.
			if (resultCode == 11) {
				if (data == null) {
					return;
				}

				Object videoO = data.getSerializableExtra("video");
				if (videoO instanceof LocalImageHelper.LocalVideoFile) {
					LocalImageHelper.LocalVideoFile videoModel = (LocalImageHelper.LocalVideoFile) videoO;
					try {
						String path = videoModel.getFilePath();
						Uri url = Uri.fromFile(new File(path));
						Intent intent = new Intent(this, SysShareActivity.class)
								.setAction(Intent.ACTION_SEND)
								.putExtra(Intent.EXTRA_STREAM, url);
						startActivityForResult(intent, 2);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		} else if (requestCode == 24) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				// The chooser's Uri is forwarded unchanged as EXTRA_STREAM.
				Uri uri = data.getData();
				try {
					Intent intent = new Intent(this, SysShareActivity.class)
							.setAction(Intent.ACTION_SEND)
							.putExtra(Intent.EXTRA_STREAM, uri);
					startActivityForResult(intent, 2);
				}catch (Exception e){

				}


			}
		}else if (requestCode == 2 && resultCode == 1){

			// Result 1 from the share screen reloads the grid and passes the same result upward.
			fragment.refresh();

			setResult(1,new Intent());

		}else if (requestCode == 1087 && data != null) {
			Uri uri = data.getData();
			DebugLog.log("otter, uri: "+uri);
			if (uri != null){
				try {
					String path = UriFileUtils.getPathFromUri(this, uri);
					DebugLog.log("otter, videoPath: "+path);
					if (CommonUtils.isNotEmptyText(path)) {
						String suffix = VideoInfoUtils.getVideoRealSuffix(path);
						DebugLog.log("otter, suffix: "+suffix);
						if (CommonUtils.isEmptyText(suffix)) {
							ToastUtils.show(R.string.cp);
							return;
						}

						Intent intent = new Intent(this, SysShareActivity.class)
								.setAction(Intent.ACTION_SEND)
								.putExtra(Intent.EXTRA_STREAM, uri);
						startActivityForResult(intent, 2);
					} else {
						ToastUtils.show(R.string.cp);
					}
				}catch (Exception e){
					DebugLog.log("otter, 文件选择错误！");
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is missing, type defaults to 2. A title is set only for types 2, 3 and 4.
		type = getIntent().getIntExtra("type",2);

		if (type == 2){
			setTitle(R.string.dp);
		}else if (type == 3){
			setTitle(R.string.ep);
		}else if (type == 4){
			setTitle(R.string.fp);
		}

		container = findViewById(R.id.x);
		fragment = new ToolKitFragment();
		// Set before the transaction commits, so the fragment has the type before its onCreateView
		// runs.
		fragment.setType(type);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.x,fragment);
		transaction.commit();
	}

	@Override
	protected void onTitleBarMenuClicked(int index) {
		super.onTitleBarMenuClicked(index);

		// Only the image permission is requested here, while the fragment's button requests both
		// images and video.
		XXPermissions.with(this).permission(Permission.READ_MEDIA_IMAGES)
				.interceptor(new PermissionInterceptor(R.string.L4))
				.request(new ActivityPermissionCallback(this));

	}
}
