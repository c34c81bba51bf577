/*
 * Runs the base screen for browsing a user's space, which has three views: every item, the folder
 * list, and the items of one folder. The ShowState field decides which view is visible. Three data
 * sources (folders, all items, items of one folder) report through onReloadDataFinish and
 * onLoadMoreDataFinish, which fill the adapters and call the subclass hook onDataLoaded. Uploads,
 * folder creation, renaming, deletion and permission changes are sent as ApiRequest calls, and
 * their results come back through OnOperationFinishListener or RequestCallback2. onCreate reads
 * the intent and binds views; a subclass must then call initDataSources and initFolderAdapter
 * before folder results arrive.
 */
package com.fenvirel.social.space;

import app.dialog.MessageDialog3;
import app.crypto.StringUtils;
import app.upload.UploadTask.UploadCallback;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ToastUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.social.PublishPermissionSettingActivity;
import com.fenvirel.social.model.SpaceAllItemDataSource;
import com.fenvirel.social.model.SpaceFolderDataSource;
import com.fenvirel.social.model.SpaceFolderModel;
import com.fenvirel.social.model.SpaceItemDataSource;
import com.fenvirel.social.model.SpaceUploadRequestModel;
import com.fenvirel.social.model.VideoUploadReturnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.utils.BigFileUploadUtils.MediaType;
import com.fenvirel.view.GridViewWithHeaderAndFooter;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.ApiRequest.RequestCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract base for the space screens; subclasses supply onDataLoaded and refreshCurrentView and
 * choose list or grid through initDataSources.
 */
public abstract class SpaceActivity extends BaseActivity
		implements DataSource.OnDataSourceFinishListener, OnClickListener {

	private TextView loadingView;
	private TextView title;
	private TextView subTitle;
	protected XListView folderListView;
	private ImageView allFilesTab;
	private ImageView foldersTab;
	protected XListView itemListView;
	protected GridViewWithHeaderAndFooter itemGridView;

	/**
	 * Computed once when the class loads, through BitmapUtil.dpToPx(5).
	 */
	public static final int FIVE_DP_PX = BitmapUtil.dpToPx(5);

	/**
	 * Target id for setItemAuth; onActivityResult replaces it with the folder adapter's selected
	 * folder unless item-auth mode is on.
	 */
	protected String currentFolderId;

	public SpaceFolderAdapter folderAdapter;

	protected SpaceFolderDataSource folderDataSource;
	protected SpaceItemDataSource itemDataSource;
	protected SpaceAllItemDataSource allItemDataSource;

	/**
	 * Either itemListView or itemGridView; initViews defaults it to the list and initDataSources
	 * may switch it to the grid.
	 */
	protected View currentListView;

	//弹窗view
	protected PopupWindow folderPopup;
	protected ListView popupListView;

	/**
	 * Null until the first successful folder reload, because setupFolderPopup creates it and that
	 * method runs from onReloadDataFinish.
	 */
	public FolderListAdapter popupAdapter;

	private MessageDialog3 createFolderDialog;
	private EditText etFolderName;

	/**
	 * Stored by initDataSources; nothing in this class reads it.
	 */
	protected Class pickerClass;

	private LinearLayout option0Layout;
	private LinearLayout option3Layout;
	private LinearLayout option1Layout;
	private LinearLayout option2Layout;

	/**
	 * One menu popup, built on first use and reused for every position.
	 */
	private PopupWindow currentPopup;

	/**
	 * Set by a pick in the folder popup or by enterFolder; a local video upload attaches the file
	 * to this folder's id.
	 */
	public SpaceFolderModel currentFolder;

	/**
	 * ALL_FILE shows every item, ALL_FOLDER shows the folder list, and SINGLE_FILES shows the
	 * items of currentFolder.
	 */
	public ShowState showState = ShowState.ALL_FILE;

	/**
	 * Read from the intent; a non-empty fromId removes the title bar menu and is passed on to
	 * every data source.
	 */
	protected int fromType;
	protected String fromId;

	/**
	 * Taken from the "user_id" extra; when that is 0, onCreate uses the logged-in user's id.
	 */
	protected long userId;
	/**
	 * Stays -1 until initDataSources runs; the value 0 turns on the video picker and local-upload
	 * paths.
	 */
	protected int spaceType = -1;

	/**
	 * Page size shared by all three data sources.
	 */
	public final int pageSize = 18;

	private OnMenuItemSelectListener menuListener;

	public enum ShowState {
		ALL_FILE, ALL_FOLDER, SINGLE_FILES
	}

	/**
	 * Set by handleAuthResponse; it chooses type 1 or 0 for setItemAuth and keeps currentFolderId
	 * from being replaced by the selected folder.
	 */
	protected boolean isItemAuthMode = false;

	/**
	 * Flips the clicked tab and gives the other tab the opposite state, so exactly one is selected
	 * afterwards. Example: allFilesTab goes from unselected to selected, and foldersTab becomes
	 * unselected.
	 */
	private void toggleTabSelection(View tab) {
		tab.setSelected(!tab.isSelected());
		if (tab == foldersTab) {
			allFilesTab.setSelected(!tab.isSelected());
		} else {
			foldersTab.setSelected(!tab.isSelected());
		}
	}

	public PopupWindow getMenuPopup(int position) {
		return createMenuPopup(position, false);
	}

	/**
	 * Inflates the menu only on the first call, but rebinds all four click listeners on every call
	 * so they report the latest position. Each option passes its own index (0 to 3) with that
	 * position to menuListener, if one is set, and then dismisses the popup.
	 */
	public PopupWindow createMenuPopup(int position, boolean isGroup) {
		if (currentPopup == null) {
			View menuView = View.inflate(this, R.layout.Z4, null);
			currentPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			currentPopup.setBackgroundDrawable(new BitmapDrawable());
			option0Layout = menuView.findViewById(R.id.L);
			option3Layout = menuView.findViewById(R.id.M);
			option1Layout = menuView.findViewById(R.id.I);
			option2Layout = menuView.findViewById(R.id.J);
		}
		option0Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onMenuItemSelected(0, position);
				}
				currentPopup.dismiss();
			}
		});
		option1Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onMenuItemSelected(1, position);
				}
				currentPopup.dismiss();
			}
		});
		option2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onMenuItemSelected(2, position);
				}
				currentPopup.dismiss();
			}
		});
		option3Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onMenuItemSelected(3, position);
				}
				currentPopup.dismiss();
			}
		});

		return currentPopup;
	}

	/**
	 * isReload is true after a first-page reload and false after a further page has been appended.
	 */
	protected abstract void onDataLoaded(boolean isReload, DataSource dataSource);

	/**
	 * Needs initViews to have run, because it toggles folderListView and the chosen item view. It
	 * builds all three sources with the same paging and user parameters and loads the first page
	 * of folders and of all items at once; itemDataSource gets no initial load here.
	 */
	protected void initDataSources(int spaceType, Class pickerClass, boolean isGrid) {
		this.spaceType = spaceType;
		this.pickerClass = pickerClass;

		if (isGrid) {
			currentListView = itemGridView;
		} else {
			currentListView = itemListView;
		}

		if (showState == ShowState.ALL_FILE) {
			folderListView.setVisibility(View.GONE);
			currentListView.setVisibility(View.VISIBLE);
		} else {
			folderListView.setVisibility(View.VISIBLE);
			currentListView.setVisibility(View.GONE);
		}

		folderDataSource = new SpaceFolderDataSource(pageSize, this.spaceType, userId, fromType, fromId);
		folderDataSource.setListener(this);
		folderDataSource.loadData(true);

		itemDataSource = new SpaceItemDataSource(pageSize, this.spaceType, userId, fromType, fromId);
		itemDataSource.setListener(this);

		allItemDataSource = new SpaceAllItemDataSource(pageSize, this.spaceType, userId, fromType, fromId);
		allItemDataSource.setListener(this);

		allItemDataSource.loadData(true);
	}

	/**
	 * The resource object is serialized with fastjson into the "resource" parameter. On success
	 * the listener is told first and then the folder list reloads so folder counts refresh; the
	 * listener must not be null.
	 */
	protected void uploadResource(String folderId, Object resJson, SpaceActivity.OnOperationFinishListener listener) {
		ApiRequest request = new ApiRequest("api/space/upload_file_space");
		request.addParam("folder_id", folderId);
		request.addParam("resource", JSON.toJSONString(resJson));
		request.setCallback(new RequestCallback2() {
			@Override
			public void requestFinished(ApiRequest request) {
				listener.onFinished(true);
				SpaceActivity.this.folderDataSource.loadData(true);
			}

			@Override
			public void requestFailed(ApiRequest request, int errorType, String relayCode) {
				listener.onFinished(false);
			}
		}).sendRequest(1);
	}

	private String localVideoPath;

	private boolean localVideoMode = false;

	/**
	 * Uploads the file at localVideoPath as video and shows progress as a whole percentage. On a
	 * JSON result it attaches the uploaded video to currentFolder. On any other result it treats
	 * responseData as a 0–1 Float progress value and returns early.
	 */
	public void uploadLocalVideo() {
		BigFileUploadUtils.uploadFile(localVideoPath, MediaType.MEDIA_TYPE_VIDEO, 1, new UploadCallback() {
			@Override
			public void onProgress(long current, long total) {
				// The cast truncates: current 512 of total 2048 gives 0.25 × 100, shown as "25%".
				showProgress(String.format("%s%%", (int) (((float) current) / total * 100)));
			}

			@Override
			public void onFinished(boolean succeeded, Object responseData) {
				if (succeeded) {
					System.out.println("success");
					System.out.println(responseData.toString());
					// Only a JSON response counts as the final result; its id becomes the single
					// entry of the request list sent to uploadResource.
					if (responseData instanceof JSON) {
						VideoUploadReturnModel returnModel = JSON.parseObject(responseData.toString(),
								VideoUploadReturnModel.class);
						System.out.println("key:" + returnModel.getKey() + " id:" + returnModel.getId() + " url:"
								+ returnModel.getVideoImgUrl());
						List<SpaceUploadRequestModel> resList = new ArrayList<SpaceUploadRequestModel>();
						resList.add(new SpaceUploadRequestModel(returnModel.getId(), "", "0", 0));

						uploadResource(currentFolder.getId(), resList, new OnOperationFinishListener() {

							@Override
							public void onFinished(boolean isSuccess) {
								if (isSuccess) {
									reloadCurrentData();
								} else {
									showErrorToast();
								}
							}
						});
					} else {
						// Example: a Float of 0.4 is shown as "40%", and the method returns before
						// the dismiss-and-finish steps below.
						showProgress(String.format("%s%%", (int) (((Float) responseData) * 100)));
						return;
					}
				} else {
					System.out.println("fail");
				}

				// Except on a progress update, and whether or not the upload succeeded, the progress
				// is dismissed, a toast is shown and the activity finishes.
				dismissProgress();

				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						ToastUtils.show(SpaceActivity.this, getResources().getString(R.string.Jp));
					}
				});

				finish();
			}
		});
	}

	/**
	 * Shows a short toast with string Ep, passing the work through BitmapUtil.runOnWorker.
	 */
	public void showErrorToast() {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SpaceActivity.this, R.string.Ep, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The check uses the name with ideographic spaces trimmed, but the untrimmed text is sent. An
	 * empty name sends nothing, and the listener runs only on success, so a failed request leaves
	 * the dialog open.
	 */
	protected void createFolder(final SpaceActivity.OnOperationFinishListener listener) {
		if (CommonUtils.isNotEmptyText(StringUtils.trimIdeographicSpaces(etFolderName.getText().toString()))) {
			ApiRequest request = new ApiRequest("api/space/create_space_folder");
			request.addParam("name", etFolderName.getText().toString());
			request.addParam("type", spaceType);
			request.setCallback(new RequestCallback2() {
				@Override
				public void requestFinished(ApiRequest request) {
					listener.onFinished(true);
				}

				@Override
				public void requestFailed(ApiRequest request, int errorType, String relayCode) {
				}
			}).sendRequest(1);
		}
	}

	/**
	 * Builds a 260 × 270 dp folder-picker popup with an "add folder" footer, plus the
	 * create-folder dialog. It runs on every successful folder reload, so the popup, its adapter
	 * and the dialog are rebuilt each time; the caller then fills the new adapter.
	 */
	private void setupFolderPopup() {
		View popupLayout = View.inflate(this, R.layout.Y4, null);
		folderPopup = new PopupWindow(popupLayout, BitmapUtil.dpToPx(260), BitmapUtil.dpToPx(270), true);
		folderPopup.setBackgroundDrawable(new BitmapDrawable());
		popupListView = popupLayout.findViewById(R.id.N);
		popupAdapter = new FolderListAdapter(this, spaceType);
		View addFolderView = View.inflate(this, R.layout.D5, null);
		addFolderView.setLayoutParams(new AbsListView.LayoutParams(BitmapUtil.dpToPx(140), BitmapUtil.dpToPx(46)));

		addFolderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				folderPopup.dismiss();
				createFolderDialog.show();
			}
		});

		// The footer is added before setAdapter, which older Android ListView versions require.
		popupListView.addFooterView(addFolderView);
		popupListView.setAdapter(popupAdapter);
		popupListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				folderPopup.dismiss();
				// List positions map straight to items because the only footer sits after them and
				// has its own click listener.
				currentFolder = popupAdapter.items.get(position);
				onFolderChanged();
				// For video spaces, a folder pick starts the picker with request code 1, or
				// uploads the local video when one was passed in.
				if (spaceType == 0) {
					if (!localVideoMode) {
						Intent selectPictureIntent = new Intent(SpaceActivity.this, VideoPickerActivity.class);
						startActivityForResult(selectPictureIntent, 1);
					} else {
						uploadLocalVideo();
					}
				}

			}
		});

		// 创建文件夹对话框
		createFolderDialog = new MessageDialog3(this);
		View createFolderView = View.inflate(this, R.layout.d5, null);
		etFolderName = (EditText) createFolderView.findViewById(R.id.t8);
		createFolderDialog.setMessage(R.string.xh);
		createFolderDialog.setCustomView(createFolderView);
		// The dialog is cleared, closed and the folders reloaded only when creation succeeds; an
		// empty name or a failed request leaves the dialog as it is.
		createFolderDialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				createFolder(new SpaceActivity.OnOperationFinishListener() {
					@Override
					public void onFinished(boolean isSuccess) {
						etFolderName.setText("");
						createFolderDialog.dismiss();
						folderDataSource.loadData(true);
					}
				});
			}
		});
		createFolderDialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etFolderName.setText("");
				createFolderDialog.dismiss();
			}
		});
	}

	/**
	 * Hook that subclasses may override; it runs after the target folder changes.
	 */
	protected void onFolderChanged() {
	}

	public interface OnMenuItemSelectListener {
		void onMenuItemSelected(int option, int position);
	}

	/**
	 * callback may be null. After a success, only the all-items view is reloaded here; in other
	 * states the caller's callback must refresh the view.
	 */
	public void deleteSpaceItem(int type, String id, OnOperationFinishListener callback) {
		ApiRequest request = new ApiRequest("api/space/delete_space_item");
		request.addParam("type", type);
		request.addParam("target_id", id);
		request.setCallback(new RequestCallback2() {
			@Override
			public void requestFinished(ApiRequest request) {
				if (callback != null) {
					callback.onFinished(true);
				}
				if (showState == ShowState.ALL_FILE) {
					allItemDataSource.loadData(true);
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int errorType, String relayCode) {
				if (callback != null) {
					callback.onFinished(false);
				}
			}
		}).sendRequest(1);
	}

	/**
	 * Removes the folder from the popup list by equality, through the adapter's posted update.
	 */
	public void removePopupFolder(SpaceFolderModel folder) {
		popupAdapter.removeItem(folder);
	}

	/**
	 * Binds views and paging listeners. Tab selection starts from showState: in ALL_FILE
	 * foldersTab is selected and allFilesTab is not, and the reverse holds otherwise. Pull actions
	 * on the item list go to itemDataSource in SINGLE_FILES and to allItemDataSource in the other
	 * states.
	 */
	private void initViews() {
		title = findViewById(R.id.Is);
		subTitle = findViewById(R.id.Js);

		allFilesTab = findViewById(R.id.H9);
		if (showState == ShowState.ALL_FILE) {
			allFilesTab.setSelected(false);
		} else {
			allFilesTab.setSelected(true);
		}

		foldersTab = findViewById(R.id.Mf);
		if (showState == ShowState.ALL_FILE) {
			foldersTab.setSelected(true);
		} else {
			foldersTab.setSelected(false);
		}

		itemListView = findViewById(R.id.ss);
		itemListView.setPullRefreshEnable(true);
		itemListView.setPullLoadEnable(true);
		itemListView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				if (showState == ShowState.SINGLE_FILES) {
					itemDataSource.loadData(true);
				} else {
					allItemDataSource.loadData(true);
				}
			}

			@Override
			public void onLoadMore() {
				if (showState == ShowState.SINGLE_FILES) {
					itemDataSource.loadData(false);
				} else {
					allItemDataSource.loadData(false);
				}
			}
		});

		// Load-more starts disabled; each folder page result then turns it on or off from
		// isHasMore.
		folderListView = findViewById(R.id.qs);
		folderListView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				folderDataSource.loadData(true);
			}

			@Override
			public void onLoadMore() {
				folderDataSource.loadData(false);
			}
		});
		folderListView.setPullRefreshEnable(true);
		folderListView.setPullLoadEnable(false);

		itemGridView = findViewById(R.id.rs);

		// A footer on the grid that is shown only while the scroll listener is fetching the next
		// page.
		loadingView = new TextView(getApplicationContext());
		loadingView.setText("Loading...");
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
				BitmapUtil.dpToPx(30)));

		itemGridView.addFooterView(loadingView);
		setLoadingVisible(false);

		itemGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// Loads the next page when the last visible index equals the adapter's last index.
			// Example: firstVisibleItem 10 and visibleItemCount 8 give 17, and an adapter count of
			// 18 gives 17, so a load starts. The isLoading check stops repeated requests while
			// scrolling continues.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				DataSource currentDataSource = null;
				if (showState == ShowState.ALL_FILE) {
					currentDataSource = allItemDataSource;
				} else {
					currentDataSource = itemDataSource;
				}
				if (currentDataSource != null) {
					if (currentDataSource.isHasMore()
							&& (firstVisibleItem + visibleItemCount - 1) == view.getAdapter().getCount() - 1
							&& !currentDataSource.isLoading()) {
						setLoadingVisible(true);
						currentDataSource.loadData(false);
					}
				}
			}
		});

		currentListView = itemListView;

		allFilesTab.setOnClickListener(this);
		foldersTab.setOnClickListener(this);
	}

	private void setLoadingVisible(boolean isVisible) {
		loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Handles only result code 12, whose "json" extra holds the new permission. Type 0 becomes 2,
	 * type 2 becomes 4, and other values stay, which is the reverse of the mapping in
	 * handleAuthResponse. The "auth" string is read only for types of 2 or more.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 12) {
			JSONObject resJson = JSON.parseObject(data.getStringExtra("json"));
			if (resJson != null) {
				int authType = -1;
				String authStr = null;
				if (resJson.containsKey("type")) {
					authType = resJson.getIntValue("type");
				}

				if (authType == 0) {
					authType = 2;
				} else if (authType == 2) {
					authType = 4;
				}

				if (authType >= 2) {
					if (resJson.containsKey("auth")) {
						authStr = resJson.getString("auth");
					}
				}

				if (!isItemAuthMode) {
					if (folderAdapter.selectedFolder != null) {

						currentFolderId = folderAdapter.selectedFolder.getId();
					}
				}
				// Types below 3 go ahead without an auth string, and 3 or more need a non-empty
				// one. Example: type 2 maps to 4 and needs "auth"; type 1 stays 1 and is sent with
				// a null auth.
				boolean hasAuth = (authType >= 3 && CommonUtils.isNotEmptyText(authStr)) ||
						authType < 3;
				if (hasAuth) {
					showProgress();
					// The last value passed before the callback is shareAll 0, so the setting is
					// not applied to the folder's files.
					setItemAuth(currentFolderId, isItemAuthMode ? 1 : 0, authType, authStr, 0, new RequestCallback2() {
						@Override
						public void requestFinished(ApiRequest request) {
							BitmapUtil.runOnWorker(new Runnable() {
								@Override
								public void run() {
									BitmapUtil.showToastResIdWithDuration(R.string.Ic, Toast.LENGTH_SHORT);
									dismissProgress();
								}
							});
						}

						@Override
						public void requestFailed(ApiRequest request, int errorType, String relayCode) {
							BitmapUtil.runOnWorker(new Runnable() {
								@Override
								public void run() {
									BitmapUtil.showToastResIdWithDuration(R.string.ge, Toast.LENGTH_SHORT);
									dismissProgress();
								}
							});
						}
					});
				}
			}
		}
	}

	/**
	 * Posts the permission change; shareAll is sent as "adapt_to_its_files".
	 */
	public void setItemAuth(String id, int type, int authType, String authJson, int shareAll, RequestCallback2 callback) {
		ApiRequest apiRequest = new ApiRequest("api/space/set_space_item_auth");
		apiRequest.addParam("id", id);
		apiRequest.addParam("type", type);
		apiRequest.addParam("auth_type", authType);
		apiRequest.addParam("auth", authJson);
		apiRequest.addParam("adapt_to_its_files", shareAll);
		apiRequest.setCallback(callback).sendRequest(1);
	}

	@Override
	protected int myLayoutId() {
		return R.layout.I0;
	}

	/**
	 * Locks the screen to portrait and finishes if the session check fails. It then builds the
	 * title from a format chosen by the subclass type, filling in the gender extra or a default
	 * string. Local video mode is on exactly when the "local_video_path" extra is non-empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (!SessionManager.getInstance().checkLoggedIn(true)) {
			finish();
			return;
		}

		String gender = getIntent().getStringExtra("gender");

		if (CommonUtils.isEmptyText(gender)) {
			gender = getString(R.string.Ji);
		}

		String titleFormat = getResources().getString(R.string.Ci);
		if (this instanceof SocialVideoActivity) {
			titleFormat = getResources().getString(R.string.Di);
		} else if (this instanceof SocialAlbumActivity) {
			titleFormat = getResources().getString(R.string.Bi);
		}

		this.setTitle(String.format(titleFormat, gender));

		userId = getIntent().getLongExtra("user_id", 0);
		fromId = getIntent().getStringExtra("from_id");
		fromType = getIntent().getIntExtra("from_type", 0);
		Logger.warn("user id %s fromId = %s", userId, fromId);
		localVideoPath = getIntent().getStringExtra("local_video_path");
		if (CommonUtils.isNotEmptyText(localVideoPath)) {
			localVideoMode = true;
		} else {
			localVideoMode = false;
		}
		if (userId == 0) {
			if (SessionManager.getInstance().getCurrentUserOrRestore() == null) {
				Toast.makeText(this, R.string.Fd, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				userId = SessionManager.getInstance().getCurrentUserOrRestore().getUserId();
			}
		}

		updateToolbarMenu();
		initViews();
	}

	/**
	 * enterFolder calls this only when a different folder instance is entered.
	 */
	protected abstract void refreshCurrentView();

	/**
	 * Returns no menu when fromId is set. Otherwise it returns one item whose icon depends on
	 * whether items or folders are shown.
	 */
	@Override
	protected List myTitleBarMenus() {
		if (CommonUtils.isNotEmptyText(fromId)) {
			return null;
		}
		if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FILE) {
			List menuItems = new ArrayList();
			menuItems.add(new LabelItem(R.drawable.w1));
			return menuItems;
		}
		List menuItems = new ArrayList();
		menuItems.add(new LabelItem(R.drawable.K));
		return menuItems;
	}

	/**
	 * Index 0 only. In ALL_FILE it opens the folder popup to choose a target; in SINGLE_FILES it
	 * uses currentFolder directly; in ALL_FOLDER it opens the create-folder dialog.
	 */
	@Override
	protected void onTitleBarMenuClicked(int position) {
		if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FILE) {
			if (position == 0) {
				if (showState == ShowState.ALL_FILE) {
					if (folderPopup != null) {
						folderPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
				} else {
					if (spaceType == 0) {
						if (!localVideoMode) {
							Intent selectPictureIntent = new Intent(this, VideoPickerActivity.class);
							startActivityForResult(selectPictureIntent, 1);
						} else {
							uploadLocalVideo();
						}
					}
					onFolderChanged();
				}
			}
		} else {
			if (position == 0) {
				if (createFolderDialog != null) {
					createFolderDialog.show();
				}
			}
		}
	}

	/**
	 * Sends with execute(), unlike the other requests here, which use sendRequest(1).
	 */
	public void requestFolderAuth(String folderId, int type, RequestCallback2 callback) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("id", folderId);
		params.put("type", type);
		new ApiRequest("api/space/get_space_folder_auth", params).setCallback(callback).execute();
	}

	/**
	 * Accepts only auth_type 1–4 with a non-empty "authority" and shows an error toast otherwise.
	 * Type 2 becomes 0 and type 4 becomes 2 for the settings screen, started with request code 2.
	 * Example: auth_type 4 is sent as 2, and onActivityResult maps a returned 2 back to 4.
	 */
	public void handleAuthResponse(int type, ApiRequest apiRequest) {
		isItemAuthMode = (type == 1);
		JSONObject result = null;
		int authType = 0;
		String auth = null;
		if (apiRequest != null) {
			if (CommonUtils.isNotEmptyText(apiRequest.getData())) {
				result = JSON.parseObject(apiRequest.getData());
				if (result != null) {
					if (result.containsKey("auth_type")) {
						authType = result.getIntValue("auth_type");
					}
					if (result.containsKey("authority")) {
						auth = result.getString("authority");
					}
				}
			}
		}
		boolean isAuthTypeValid = authType > 0 && authType < 5;
		if (!isAuthTypeValid || !CommonUtils.isNotEmptyText(auth)) {
			BitmapUtil.showToastResIdWithDuration(R.string.ge, Toast.LENGTH_SHORT);
			return;
		}
		Intent intentAuth = new Intent(SpaceActivity.this, PublishPermissionSettingActivity.class);
		intentAuth.putExtra("type", 1);
		intentAuth.putExtra("json", auth);
		if (authType == 2) {
			authType = 0;
		} else if (authType == 4) {
			authType = 2;
		}
		intentAuth.putExtra("auth_type", authType);
		startActivityForResult(intentAuth, 2);
	}

	/**
	 * The third argument is true only when fromId is empty.
	 */
	protected void initFolderAdapter(int type) {
		folderAdapter = new SpaceFolderAdapter(this, type, CommonUtils.isEmptyText(fromId));
		folderListView.setAdapter(folderAdapter);
	}

	/**
	 * On success the listener is told and the folder list reloads; the listener must not be null.
	 */
	public void renameFolder(String id, String currentName, String newName,
			SpaceActivity.OnOperationFinishListener listener) {
		ApiRequest request = new ApiRequest("api/space/alter_space_folder");
		request.addParam("id", id);
		request.addParam("new_name", newName);
		request.setCallback(new RequestCallback2() {
			@Override
			public void requestFinished(ApiRequest request) {
				listener.onFinished(true);
				SpaceActivity.this.folderDataSource.loadData(true);
			}

			@Override
			public void requestFailed(ApiRequest request, int errorType, String relayCode) {
				listener.onFinished(false);
			}
		}).sendRequest(1);
	}

	/**
	 * The passed view becomes the popup's content, shown centred on the window's decor view.
	 */
	public void showPopUpWindow(final View anchor) {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				PopupWindow popupWindow = new PopupWindow(anchor, ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);

			}
		});
	}

	/**
	 * From a folder's contents, back returns to the folder list instead of closing the screen.
	 */
	@Override
	public void onBackPressed() {
		if (showState == ShowState.SINGLE_FILES) {
			switchView(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Clicks on the tab that is already selected do nothing. allFilesTab calls switchView(false)
	 * from ALL_FILE or SINGLE_FILES. foldersTab toggles the tabs and calls switchView(true) only
	 * from SINGLE_FILES or ALL_FOLDER.
	 */
	@Override
	public void onClick(View v) {
		if (v == allFilesTab) {
			if (v.isSelected()) {
				return;
			}
			toggleTabSelection(v);
			if (showState == ShowState.ALL_FILE || showState == ShowState.SINGLE_FILES) {
				switchView(false);
			}
		} else if (v == foldersTab) {
			if (v.isSelected()) {
				return;
			}

			if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FOLDER) {
				toggleTabSelection(v);
				switchView(true);
			}
		}
	}

	/**
	 * @param toFolder
	 *            true 切换到全部文件，false 切换到文件夹列表
	 */
	public void switchView(final boolean toFolder) {
		// true moves from SINGLE_FILES or ALL_FOLDER to ALL_FILE. Otherwise, from SINGLE_FILES or
		// ALL_FILE, it moves to ALL_FOLDER and reloads folders. false while in ALL_FOLDER does
		// nothing.
		if (toFolder) {
			if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FOLDER) {
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						showState = ShowState.ALL_FILE;
						title.setText(R.string.Uj);
						subTitle.setVisibility(View.INVISIBLE);
						updateToolbarMenu();
						currentListView.setVisibility(View.VISIBLE);
						folderListView.setVisibility(View.GONE);
						// showState was just set to ALL_FILE, so this conditional passes
						// allItemDataSource.
						onDataLoaded(true,
								showState == ShowState.SINGLE_FILES ? SpaceActivity.this.itemDataSource
										: SpaceActivity.this.allItemDataSource);
					}
				});
				return;
			}
		}
		if (showState == ShowState.SINGLE_FILES || showState == ShowState.ALL_FILE) {
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					allFilesTab.setVisibility(View.VISIBLE);
					foldersTab.setVisibility(View.VISIBLE);
					showState = ShowState.ALL_FOLDER;
					title.setText(R.string.Vj);
					subTitle.setVisibility(View.INVISIBLE);
					updateToolbarMenu();
					currentListView.setVisibility(View.GONE);
					folderListView.setVisibility(View.VISIBLE);
				}
			});
			// Runs right away rather than inside the posted runnable, so the reload may start
			// before the view switch is applied.
			folderDataSource.loadData(true);
			return;
		}
	}

	/**
	 * Entering the same instance again skips refreshCurrentView. It hides both tabs, shows
	 * progress and points itemDataSource at the folder; the progress is dismissed when that
	 * source's reload finishes.
	 */
	public void enterFolder(SpaceFolderModel folderModel) {
		boolean folderClicked = folderModel == currentFolder;
		currentFolder = folderModel;

		allFilesTab.setVisibility(View.GONE);
		foldersTab.setVisibility(View.GONE);
		showState = ShowState.SINGLE_FILES;
		title.setText(R.string.Vj);
		subTitle.setText(currentFolder.getName());
		subTitle.setVisibility(View.VISIBLE);
		updateToolbarMenu();
		if (!folderClicked) {
			refreshCurrentView();
		}
		currentListView.setVisibility(View.VISIBLE);
		folderListView.setVisibility(View.GONE);
		showProgress();
		itemDataSource.setFolderId(folderModel.getId());
	}

	/**
	 * The succeeded flag is not checked. Folder pages refresh the adapter, the popup list and the
	 * load-more state; item pages hide the grid footer and call onDataLoaded with isReload false.
	 */
	@Override
	public void onLoadMoreDataFinish(final DataSource dataSource, boolean succeeded, int errorType, String relayCode) {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (dataSource == folderDataSource) {
					folderAdapter.setFolders(folderDataSource.getUsedDataList());
					folderListView.stopLoadMore();
					folderListView.setPullLoadEnable(dataSource.isHasMore());
					List<SpaceFolderModel> folders = dataSource.getUsedDataList();
					if (folders != null) {
						popupAdapter.setItems(folders);
					}
				} else if (dataSource == itemDataSource) {
					setLoadingVisible(false);
					onDataLoaded(false, itemDataSource);
				} else if (dataSource == allItemDataSource) {
					setLoadingVisible(false);
					onDataLoaded(false, allItemDataSource);
				}
			}
		});
	}

	@Override
	public void onReloadDataFinish(final DataSource dataSource, final boolean succeeded, int errorType,
			String relayCode) {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (succeeded) {
					if (dataSource == folderDataSource) {
						folderListView.stopRefresh();
						folderListView.setPullLoadEnable(dataSource.isHasMore());
						folderAdapter.setFolders(folderDataSource.getUsedDataList());
						// Must come before popupAdapter.setItems, because it replaces popupAdapter
						// with a new, empty adapter.
						setupFolderPopup();
						List<SpaceFolderModel> folders = dataSource.getUsedDataList();
						if (folders != null) {
							popupAdapter.setItems(folders);
						}

						// In local video mode the title is replaced once the folder list is ready.
						if (spaceType == 0 && localVideoMode) {
							setTitle(getResources().getString(R.string.S1));
						}

					} else if (dataSource == itemDataSource) {
						dismissProgress();
						onDataLoaded(true, itemDataSource);
					} else if (dataSource == allItemDataSource) {
						dismissProgress();
						onDataLoaded(true, allItemDataSource);
					}
				} else {
					// On failure, progress is dismissed for every source; only the folder list
					// needs its refresh header stopped.
					dismissProgress();
					if (dataSource == folderDataSource) {
						folderListView.stopRefresh();
					}
					BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Reloads whichever item source the current state shows; ALL_FOLDER also reloads all items.
	 */
	protected void reloadCurrentData() {
		if (showState == ShowState.SINGLE_FILES) {
			itemDataSource.loadData(true);
		} else {
			allItemDataSource.loadData(true);
		}
	}

	/**
	 * Folder rows for the picker popup. Updates are passed through BitmapUtil.runOnWorker so the
	 * list changes together with notifyDataSetChanged.
	 */
	class FolderListAdapter extends BaseAdapter {

		private Context context;
		private String countFormat = "";

		/**
		 * Copies the elements into the adapter's own list, so later changes to the given list show
		 * only after the next setItems.
		 */
		public void setItems(final List<SpaceFolderModel> items) {
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					FolderListAdapter.this.items.clear();
					FolderListAdapter.this.items.addAll(items);
					notifyDataSetChanged();
				}
			});
		}

		private List<SpaceFolderModel> items = new ArrayList<SpaceFolderModel>();

		/**
		 * Chooses the count format by space type 0, 1 or 2; any other type keeps the empty format.
		 */
		public FolderListAdapter(Context context, int type) {
			this.context = context;
			switch (type) {
			case 0:
				countFormat = context.getResources().getString(R.string.cr);
				break;
			case 1:
				countFormat = context.getResources().getString(R.string.Ae);
				break;
			case 2:
				countFormat = context.getResources().getString(R.string.ed);
				break;
			}
		}

		public void removeItem(final SpaceFolderModel item) {
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					items.remove(item);
					notifyDataSetChanged();
				}
			});

		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and its holder, inflating a new one only when none is given.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.x6, null);
				holder = new FolderViewHolder();
				holder.nameView = convertView.findViewById(R.id.kf);
				holder.countView = convertView.findViewById(R.id.jf);
				convertView.setTag(holder);
			}
			holder = (FolderViewHolder) convertView.getTag();
			holder.nameView.setText(items.get(position).getName());
			// With the empty format for an unknown type, the count text is empty.
			holder.countView.setText(String.format(countFormat, items.get(position).getCount()));
			return convertView;
		}

		class FolderViewHolder {
			TextView nameView;
			TextView countView;
		}
	}

	/**
	 * Action callback for an item view and its position.
	 */
	public interface OnItemViewListener {
		void onViewAction(View view, int position);
	}

	/**
	 * Reports whether a server operation succeeded.
	 */
	public interface OnOperationFinishListener {
		void onFinished(boolean isSuccess);
	}

	/**
	 * The listener that receives option index and position from the menu popup; null means menu
	 * picks only dismiss it.
	 */
	public void setMenuListener(OnMenuItemSelectListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * Same flag handleAuthResponse sets; it decides the type passed to setItemAuth.
	 */
	public void setItemAuthMode(boolean itemAuthMode) {
		isItemAuthMode = itemAuthMode;
	}

}
