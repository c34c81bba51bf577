/*
 * Lets the user create a circle or edit an existing one's name, intro, avatar and category.
 * onCreate reads intent extras (edit flag, troop flags, the circle being edited), fills the fields
 * in edit mode, and fetches categories asynchronously before building the spinner. The avatar
 * flows from a gallery pick (request 0) to a crop (request 1) into cropImageUri, then to an upload
 * whose returned string becomes avatarView's tag. Title menu 9 validates the fields and calls
 * saveCircle, which posts to one of two endpoints and, on success, finishes with result code 2
 * carrying the name and intro.
 */
package com.fenvirel.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.circle.model.BaseCircleModel;
import com.fenvirel.model.BigCollection;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;
import com.fenvirel.web.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ImageUploader;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.VideoTagManager;

/**
 * 创建圈子或修改圈子名字 简介 分类等信息的activity
 *
 */
public class CircleEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created lazily by getCropOutputUri; the same URI is the crop output and the file uploaded
	 * afterwards, so both steps refer to one file.
	 */
	private Uri cropImageUri;

	private EditText nameEdit;
	private EditText introEdit;
	private RelativeLayout avatarPickLayout;
	private WebImageView avatarView;

	private Spinner typeSpinner;

	// 圈子类型
	private List typeList = new ArrayList();
	/**
	 * Category whose id is submitted. The fetch callback sets it first (the matching category in
	 * edit mode, else the first), then the spinner listener replaces it. It stays null until
	 * categories load, which blocks submission.
	 */
	private BigCollection selectedType;

	private boolean isModify = false;
	/**
	 * Only set in edit mode, so a create request sends a null circle_id.
	 */
	private String circleId;
	// 从群那里创建成圈子
	private boolean createForTroop = false;
	// 从群账户体系中创建圈子时，自动把群名当默认名
	private String troopName = null;
	// troopId
	private long troopId = 0;

	@Override
	protected int myLayoutId() {
		return R.layout.y0;
	}

	/**
	 * The extras are read before super.onCreate, so isModify and the troop fields already hold
	 * their values for any override the base class may call during its own onCreate, such as
	 * myTitleBarTextMenu.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// 是否编辑模式
		isModify = this.getIntent().getBooleanExtra("isModifyType", false);

		createForTroop = this.getIntent().getBooleanExtra("createForTroop",
				false);
		
		if (createForTroop) {
			troopId = this.getIntent().getLongExtra("troopId", 0);
			troopName = this.getIntent().getStringExtra("troopName");
		}
		
		super.onCreate(savedInstanceState);

		initViews();

		// The model is only dereferenced when isModify is true, here and in the category match
		// below.
		BaseCircleModel model = (BaseCircleModel) getIntent()
				.getSerializableExtra("circle");
		if (isModify) {
			nameEdit.setText(model.getName());
			introEdit.setText(model.getIntro());
			avatarView.setImageUrl(model.getIconUrl());
			// The tag holds the current icon URL, so an unchanged avatar passes the empty-avatar
			// check on submit and is sent as is.
			avatarView.setTag(model.getIconUrl());
			circleId = model.getId();
		}

		// 获取圈子类型列表
		VideoTagManager.getInstance().fetchCategories(false,
				new VideoTagManager.CategoryCallback() {

					public void onResult(boolean success,
							Collection data) {
						if (success) {
							// typeList order defines spinner positions, because setupTypeSpinner
							// builds its labels in the same order and onItemSelected indexes
							// typeList by position.
							typeList.addAll(data);
							if (CommonUtils.isNotEmptyCollection(typeList)) {
								if (isModify) {
									for (Object item : typeList) {
										BigCollection each = (BigCollection) item;
										if (each.getId() == model.getType()) {
											selectedType = each;
											break;
										}
									}
								}
								// 默认选择第一个
								if (selectedType == null) {
									selectedType = (BigCollection) typeList
											.get(0);
								}
							}
							// Called on every successful fetch, even when the list is empty, in
							// which case selectedType stays null.
							setupTypeSpinner(typeList);
						} else {
							// 获取圈子类型失败
							BitmapUtil.showToastResIdWithDuration(
									R.string.Ed, Toast.LENGTH_SHORT);
						}
					}
				});

		// Runs after the edit-mode prefill, so when both flags are set the troop name replaces the
		// circle's name.
		fillTroopName();
	}

	private void fillTroopName() {
		if (createForTroop) {
			if (CommonUtils.isNotEmptyText(troopName)) {
				nameEdit.setText(troopName);
				// Places the cursor after the prefilled troop name.
				nameEdit.setSelection(troopName.length());
			}
		}
	}

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.Jo);
		introEdit = (EditText) findViewById(R.id.Ho);
		avatarPickLayout = (RelativeLayout) findViewById(R.id.Io);
		avatarPickLayout.setOnClickListener(this);
		avatarView = (WebImageView) findViewById(R.id.Ko);
		avatarView.setRoundCorners(true, getResources().getColor(R.color.R));

		typeSpinner = (Spinner) findViewById(R.id.Lo);
	}

	@Override
	protected int myTitleBarTextMenu() {
		if (isModify) {
			return R.string.Dc;
		} else {
			return R.string.yj;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.debug("requstcode %s resultCode = %s data = %s", requestCode,
				resultCode, data);
		// 上传头像
		if (requestCode == 0 && resultCode == Activity.RESULT_OK
				&& data != null) {
			Uri originUri = data.getData();

			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(originUri, "image/*");

			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			intent.putExtra("output", getCropOutputUri());

			// Half the screen width on each side, e.g. a 1080 px wide screen gives a 540 x 540
			// crop.
			int size = (ScreenInfo.screenWidth / 2);
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);

			intent.putExtra("scale", true);

			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			intent.putExtra("noFaceDetection", true);

			startActivityForResult(intent, 1);
		}
		// Uploads the cropped file. On success the local crop is shown and the returned string
		// becomes the tag that onTitleBarMenuClicked submits as the avatar. On failure the
		// previous tag is kept.
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			ImageUploader.uploadUri(this.cropImageUri, 2,
					new NetWorkManager.ResultCallback() {

						public void onResult(final boolean success,
								final Object data) {
							BitmapUtil.runOnWorker(new Runnable() {

								public void run() {
									if (success) {
										avatarView
												.setImageURIWithRefresh(cropImageUri);
										avatarView
												.setTag((String) data);
									} else {
										BitmapUtil.showToastResIdWithDuration(
												R.string.Gp,
												Toast.LENGTH_SHORT);
									}
								}
							});
						}
					});
		}
	}

	/**
	 * 提交开放圈子申请或修改圈子资料
	 */
	private void saveCircle(final String name, long type, String avatar,
			final String intro) {
		showProgress();

		// Edit mode alters the profile of circleId; otherwise an open-circle application is
		// submitted.
		ApiRequest req = new ApiRequest(
				isModify ? "api/sns/alter_circle_profile"
						: "api/sns/save_circle_open_apply");
		req.addParam("circle_id", circleId);
		req.addParam("circle_name", name);
		req.addParam("type", type);
		req.addParam("avatar", avatar);
		req.addParam("intro", intro);
		if (createForTroop) {
			// The troop check comes after showProgress, so the progress is dismissed before
			// returning without sending anything.
			if (troopId <= 0) {
				dismissProgress();
				BitmapUtil.showToastResIdWithDuration(R.string.ge,
						Toast.LENGTH_SHORT);
				return;
			}
			req.addParam("troop_id", troopId);
		}
		req.setCallback(new ApiRequest.RequestCallback2() {

					public void requestFailed(ApiRequest request,
							int code, String message) {
						dismissProgress();

						// 错误码1115时显示单独的提示
						if (code == 1115) {
							BitmapUtil.runOnWorker(new Runnable() {

										public void run() {
											BitmapUtil
													.showToastResIdWithDuration(
															R.string.Vf,
															Toast.LENGTH_SHORT);
										}
									});
						} else {
							BitmapUtil.showToastResIdWithDuration(
									isModify ? R.string.Ec
											: R.string.zj, Toast.LENGTH_SHORT);
						}
					}
					// On success, name and intro go back to the caller under result code 2 before
					// the activity finishes.
					public void requestFinished(ApiRequest request) {
						BitmapUtil.runOnWorker(new Runnable() {
							
									public void run() {
										dismissProgress();

										BitmapUtil
												.showToastResIdWithDuration(
														isModify ? R.string.Ic
																: R.string.Aj,
														Toast.LENGTH_SHORT);
										Intent intent = new Intent();
										intent.putExtra("intro", intro);
										intent.putExtra("circle_name",name);
										setResult(2, intent);
										CircleEditActivity.this.finish();
									}
								});
					}
				}).sendRequest(1);
	}

	/**
	 * 选择圈子分类的spinner的adapter
	 */
	private void setupTypeSpinner(final List types) {
		// A null list leaves the spinner without an adapter.
		if (types == null) {
			return;
		}

		// 转换成String数组以使用ArrayAdapter
		int count = types.size();
		// Label i comes from types index i, which keeps spinner positions aligned with typeList.
		final String[] spinnerArray = new String[count];
		for (int i = 0; i < count; i++) {
			BigCollection each = (BigCollection) types.get(i);
			spinnerArray[i] = each.getTypeName();
		}

		// 跑到主线程更新UI
		BitmapUtil.runOnWorker(new Runnable() {
			
				public void run() {
					// Application of the Array to the Spinner
					ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(
							CircleEditActivity.this.getApplicationContext(),
							android.R.layout.simple_spinner_item, spinnerArray);
					spinnerArrayAdapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					typeSpinner.setAdapter(spinnerArrayAdapter);

					typeSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// The position indexes typeList directly, relying on the label
									// order built above.
									selectedType = (BigCollection) typeList
											.get(position);
								}

								public void onNothingSelected(
										AdapterView<?> parent) {
									;
								}
							});

					// Shows the preselected category, e.g. an edited circle whose type matched the
					// third fetched category selects position 2.
					typeSpinner.setSelection(typeList.indexOf(selectedType));

					// In edit mode the category cannot be changed, but the matched selectedType is
					// still sent.
					if (isModify) {
						typeSpinner.setEnabled(false);
						typeSpinner
								.setBackgroundResource(R.drawable.l2);
					}
				}
			});
	}

	/**
	 * Creates the URI once from the capture temp path, making its parent directory if needed;
	 * later calls return the same URI.
	 */
	public Uri getCropOutputUri() {
		if (cropImageUri == null) {
			File localFile = new File(NetWorkManager.getCaptureTempPath());
			if (!localFile.getParentFile().exists()) {
				localFile.getParentFile().mkdirs();
			}
			cropImageUri = Uri.fromFile(localFile);
		}
		return cropImageUri;
	}

	public void onClick(View v) {
		if (v == avatarPickLayout) {
			startActivityForResult(new Intent("android.intent.action.PICK",
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 0);
		}
	}

	/**
	 * Menu 9 submits. The first empty field, checked in the order name, intro, avatar, picks the
	 * message. For example, a filled name with an empty intro shows the intro message. The
	 * category check comes next, catching categories that have not loaded or failed to load.
	 */
	protected void onTitleBarMenuClicked(int menuId) {
		// 发表申请
		if (menuId == 9) {
			String name = nameEdit.getText().toString();
			String intro = introEdit.getText().toString();
			String avatar = (String) avatarView.getTag();

			boolean isEmptyName = CommonUtils.isEmptyText(name);
			boolean isEmptyIntro = CommonUtils.isEmptyText(intro);
			boolean isEmptyAvatar = CommonUtils.isEmptyText(avatar);
			if (isEmptyName || isEmptyIntro || isEmptyAvatar) {
				BitmapUtil.showToastResIdWithDuration(
						isEmptyName ? R.string.Ij
								: (isEmptyIntro ? R.string.Hj
										: R.string.Jj), Toast.LENGTH_SHORT);
				return;
			}
			if (this.selectedType == null) {
				BitmapUtil.showToastResIdWithDuration(R.string.Ed,
						Toast.LENGTH_SHORT);
				return;
			}
			saveCircle(name, this.selectedType.getId(), avatar, intro);
		}
	}
}
