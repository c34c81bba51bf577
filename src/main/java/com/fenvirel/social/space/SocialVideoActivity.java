/*
 * Shows the space's videos in a two-column grid and uploads a video that comes back under request
 * code 1, registering the returned id in the current folder. onActivityResult reads a
 * LocalVideoFile and queues its path through UploadQueueManager. On a JSON result it parses
 * VideoUploadReturnModel and calls uploadResource, which reloads the grid on success.
 * onFolderChanged does nothing here, so changing folder starts no picker. A per-item menu from
 * createMenuPopup depends on whether the video is in a channel, and leads to an auth check,
 * deletion, a details popup or publishing.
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

import com.alibaba.fastjson.JSON;
import com.fenvirel.model.DataSource;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.social.model.SpaceUploadRequestModel;
import com.fenvirel.social.model.SpaceVideoItem;
import com.fenvirel.social.model.VideoUploadReturnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.UploadQueueManager;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;

public class SocialVideoActivity extends SpaceActivity implements
		SpaceActivity.OnItemViewListener, SpaceActivity.OnMenuItemSelectListener {

	private SpaceVideoGridAdapter adapter;

	@Override
	protected void onFolderChanged() {
	}
	
	@Override
	protected void refreshCurrentView() {
		// Passing null clears the adapter's videos until onDataLoaded delivers a list.
		adapter.setVideos(null);
	}
	
	@Override
	protected void onDataLoaded(boolean refresh, DataSource dataSource) {
		adapter.setVideos(dataSource.getUsedDataList());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results under request code 1 that carry a "video" extra are handled.
		if (requestCode == 1 && data != null) {
			final LocalImageHelper.LocalVideoFile video = (LocalImageHelper.LocalVideoFile) data
					.getSerializableExtra("video");

			if (video != null) {
				List<String> urls = new ArrayList<String>();
				urls.add(video.getFilePath());

				UploadQueueManager.getInstance().uploadFiles(
						urls, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, 1, new UploadTask.UploadCallback() {

							@Override
							public void onProgress(long amount, long fileSize) {
							}

							@Override
							public void onFinished(boolean isSucc, Object result) {
								// A successful result that is not JSON is printed and otherwise
								// ignored.
								if (isSucc) {
											System.out.println(result.toString());
											if (result instanceof JSON) {
												// The progress indicator is dismissed as soon as the
												// JSON result arrives, before registration is sent.
												dismissProgress();
												VideoUploadReturnModel uploadReturn = JSON
														.parseObject(result
																.toString(),
																VideoUploadReturnModel.class);

								                System.out.println("key:"+uploadReturn.getKey()+" id:"+uploadReturn.getId()+" url:"+uploadReturn.getVideoImgUrl());
                                                List<SpaceUploadRequestModel> uploadRequests = new ArrayList<SpaceUploadRequestModel>();
                                                // The name is a single space. The "0" matches the
                                                // number this activity passes to initDataSources.
                                                uploadRequests.add(new SpaceUploadRequestModel(uploadReturn.getId(), " ", "0", 0));
                                                // currentFolder must be set when the upload
                                                // finishes, because its id names the target folder.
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
											}
								} else {
									// A failed upload only prints to standard output; no toast and
									// no dismissProgress follow on this path.
									System.out.println("fail");
								}
							}
						});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		itemGridView.setNumColumns(2);
		itemGridView.setHorizontalSpacing(FIVE_DP_PX);
		itemGridView.setVerticalSpacing(FIVE_DP_PX);
		adapter = new SpaceVideoGridAdapter(this);
		adapter.setListener(this);
		itemGridView.setAdapter(adapter);
		initFolderAdapter(1);
		// The 0 passed here is also the type string sent with each video upload.
		initDataSources(0,
				SpaceVideoItem.class, true);
		setMenuListener(this);
	}

	@Override
	public void onViewAction(View view, final int position) {
		if( CommonUtils.isEmptyText(fromId) ){
			SpaceVideoItem videoItem = adapter.getVideoItem(position); 
			// The menu variant depends on the item's channel flag, and a position with no item is
			// treated as not in a channel.
			PopupWindow pop = createMenuPopup(position, videoItem != null ? videoItem.isInChannel() : false);
			pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}

	@Override
	public void onMenuItemSelected(int item, int position) {
		// The position indexes the adapter directly, with no section mapping.
		final SpaceVideoItem videoItem = (SpaceVideoItem) adapter.getItem(position);
		
		// check authority
		if (item == 0) {
			// The item's id and the auth flag are stored on the inherited fields before the
			// request. handleAuthResponse runs after the progress indicator is dismissed.
			currentFolderId = videoItem.getId();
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
			
			return;
		} else  
		// click delete 
		if( item == 1){
				DialogUtils.showTitleDialog(this, R.string.l6,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// After confirmation, the toast and full reload follow whatever
								// isSucc reports.
								deleteSpaceItem(1, videoItem.getId(), new OnOperationFinishListener() {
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
			// The details popup is built from the video item.
			SpaceItemView itemView = new SpaceItemView(this,
					0);
			itemView.setVideoSpaceItem(videoItem);
			showPopUpWindow(itemView);
		}

		else if (item == 3) {
			// Unlike the music screen, this passes the item itself to the publish screen rather
			// than a copy.
			ActivityNavigator.openSocialPublish(this,
					2, videoItem);
		}
	}

}
