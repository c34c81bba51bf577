/*
 * Lets the user pick up to nine local images for the current folder, uploads them, registers the
 * returned ids with the space and reloads the grid. onFolderChanged starts the picker with request
 * code 0. onActivityResult sends the picked paths through UploadQueueManager and then passes the
 * results to uploadResource. The grid is fixed at three columns to match the three-per-row month
 * sections built by SpaceAlbumGridAdapter. A long press opens a menu, and onMenuItemSelected turns
 * the grid position back into an album through the adapter.
 */
package com.fenvirel.social.space;

import actionsheet.SpaceItemView;

import app.upload.UploadTask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.model.DataSource;
import com.fenvirel.picker.photopicker.AlbumActivity;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.social.model.SpaceAlbumList;
import com.fenvirel.social.model.SpaceAlbumModel;
import com.fenvirel.social.model.SpaceUploadRequestModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.UploadQueueManager;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.web.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;

public class SocialAlbumActivity extends SpaceActivity implements
		SpaceActivity.OnItemViewListener, SpaceActivity.OnMenuItemSelectListener {

	private SpaceAlbumGridAdapter adapter;

	@Override
	protected void onFolderChanged() {
		// Nothing is picked without a target folder, because the later upload registers the files
		// under currentFolder's id.
		if(currentFolder!=null){
			Intent intentPublish = new Intent(SocialAlbumActivity.this,
					AlbumActivity.class);
			intentPublish.putExtra("max_count", 9);
			startActivityForResult(intentPublish, 0);
		}
	}
	
	@Override
	protected void refreshCurrentView() {
		// Passing null makes the adapter drop its albums and sections, so the grid shows zero
		// cells until onDataLoaded supplies a list.
		adapter.setData(null);
	}

	@Override
	protected void onDataLoaded(boolean refresh, DataSource dataSource) {
		adapter.setData(dataSource.getUsedDataList());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the one used by onFolderChanged, and the "images" extra holds the
		// picked LocalFile entries.
		if (requestCode == 0 && data != null) {
			List<LocalImageHelper.LocalFile> list = (List<LocalImageHelper.LocalFile>) data
					.getSerializableExtra("images");

			if (list != null && !list.isEmpty()) {
				
				// Paths are kept in pick order so that upload result i can be named after the i-th
				// picked file below.
				final List<String> imagePaths = new ArrayList<String>(list.size());
				for (LocalImageHelper.LocalFile localFile : list) {
					imagePaths.add(localFile.getFilePath());
				}
				
				UploadQueueManager.getInstance().uploadFiles(imagePaths, BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE, 1, new UploadTask.UploadCallback() {
					
					@Override
					public void onProgress(long amount, long fileSize) {
					}
					
					@Override
					public void onFinished(boolean isSucc, Object result) {
						// A failed upload or a null result ends here with a toast, and nothing is
						// registered with the folder.
						if( !isSucc || result == null ){
							showErrorToast();
							dismissProgress();
							return;
						}
						// results of any other type are ignored
						if( !(result instanceof List) && !(result instanceof JSONObject) ){
							dismissProgress();
							return;
						}
						
						List<JSONObject> uploadResults = null;
						// A single-file upload may come back as one JSONObject; wrapping it in a
						// list lets one loop handle both shapes.
						if( result instanceof JSONObject ){
							uploadResults = new ArrayList<JSONObject>();
							uploadResults.add((JSONObject)result);
						}else{
							uploadResults = (List<JSONObject>)result;
						}
						List<SpaceUploadRequestModel> uploadRequests = new ArrayList<SpaceUploadRequestModel>();
						for( int i=0; i< uploadResults.size(); i++){
							JSONObject jsonObject = uploadResults.get(i);
							
							// When there are more results than picked paths, the extra entries get
							// this placeholder as their name.
							String imagePath = "unkown name";
							if( i < imagePaths.size()) {
								imagePath = imagePaths.get(i);
							}
							File file = new File(
								imagePath);
							// Only the last path segment is sent as the name, so "/photos/a.jpg"
							// becomes "a.jpg". The "1" matches the number this activity passes to
							// initDataSources.
							uploadRequests.add(new SpaceUploadRequestModel(jsonObject.getString("pic_id"), file.getName(), "1", 0));
						}

						// The ids are registered in the folder that is current when the upload
						// finishes. Success reloads the data and failure shows the error toast.
						uploadResource(currentFolder.getId(), uploadRequests, new OnOperationFinishListener() {
							@Override
							public void onFinished(boolean isSucc) {
								if( isSucc ){
									reloadCurrentData();
								}else{
									showErrorToast();
								}
							}
						});
						
						 // This runs as soon as the registration request is issued, not when its
						 // listener runs.
						 dismissProgress();
					}
				});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Three columns must stay in step with the adapter, which pads every month section to a
		// multiple of three cells so that each title starts a new row.
		itemGridView.setNumColumns(3);
		itemGridView.setHorizontalSpacing(FIVE_DP_PX);
		itemGridView.setVerticalSpacing(FIVE_DP_PX);
		adapter = new SpaceAlbumGridAdapter(this);
		// On a long press the adapter passes grid positions, not album indexes, to onViewAction.
		adapter.setItemLongClickListener(this);
		itemGridView.setAdapter(adapter);
		initFolderAdapter(0);
		initDataSources(1,
				SpaceAlbumList.class, true);
		setMenuListener(this);

	}

	@Override
	public void onViewAction(View view, int position) {
		// The item menu is offered only when fromId is empty text.
		if( CommonUtils.isEmptyText(fromId) ){
			PopupWindow pop = getMenuPopup(position);
			pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onMenuItemSelected(int item, int position) {
		// The position is a grid position and may land on a filler cell; getAlbumModel then
		// returns null and no action runs.
		final SpaceAlbumModel albumModel = adapter.getAlbumModel(position);
		if( albumModel == null ){
			return;
		}
		
		// check folder authority 
		if( item == 0 ){
			// The album's id and the item auth flag are stored on the inherited fields before the
			// auth request goes out. handleAuthResponse is called after the progress indicator is
			// dismissed.
			currentFolderId = albumModel.getId();
			isItemAuthMode = true;
			showProgress();
			requestFolderAuth(currentFolderId, 1, new ApiRequest.RequestCallback2() {
				@Override
				public void requestFinished(ApiRequest apiRequest) {
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							handleAuthResponse(1, apiRequest);
						}
					});
				}
				
				@Override
				public void requestFailed(ApiRequest apiRequest, int statusCode, String msg) { 
					// request error
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							BitmapUtil.showToastResIdWithDuration(R.string.ac, Toast.LENGTH_SHORT);
							dismissProgress();
						}
					});
				}
			});
		}else 
		//delete item 
		if (item == 1) {
				DialogUtils.showTitleDialog(this, R.string.i6,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The same toast and a full reload follow whatever isSucc reports.
								deleteSpaceItem(1, albumModel.getId(), new OnOperationFinishListener() {
									@Override
									public void onFinished(boolean isSucc) {
										BitmapUtil
												.showToastResIdWithDuration(
														R.string.k6,
														Toast.LENGTH_SHORT);
										itemDataSource.loadData(true);
									}
								});
							}
 
						}, true);
			}

		 else if (item == 2) {
			// Builds a SpaceItemView from the album and shows it with showPopUpWindow.
			SpaceItemView itemView = new SpaceItemView(this,
					2);
			itemView.setAlbumIMGSpaceItem(albumModel);
			showPopUpWindow(itemView);

		}

		else if (item == 3) {
			// Publishing hands over only the album's image URL, as a one-element array.
			ActivityNavigator.openSocialPublish(this,
					1, new String[] { albumModel.getImageUrl() });
		}

	}

}
