/*
 * Lets the user pick one music track for the current folder, uploads it, registers the returned
 * music id with the space and reloads the list. onFolderChanged starts the picker with request
 * code 6, and onActivityResult sends the track's URL through UploadQueueManager. The upload
 * callback receives either a progress fraction or a JSON result; the JSON result is parsed and
 * passed to uploadResource. Tracks appear in a pull-to-refresh list whose load-more state is reset
 * by onDataLoaded after each load. A menu on each row offers an auth check, deletion, a details
 * popup and publishing a copy of the track.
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
import com.fenvirel.picker.musicpicker.MusicPickerActivity;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.social.model.MusicUploadReturnModel;
import com.fenvirel.social.model.SpaceUploadRequestModel;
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

public class SocialMusicActivity extends SpaceActivity implements
		SpaceActivity.OnItemViewListener, SpaceActivity.OnMenuItemSelectListener {

	private SpaceMusicListAdapter adapter;

	@Override
	protected void onFolderChanged() {
		// A folder must be current, because the uploaded track is registered under currentFolder's
		// id.
		if(currentFolder!=null){
			Intent intentPublish = new Intent(SocialMusicActivity.this,
					MusicPickerActivity.class);
			intentPublish.putExtra("max_count", 8);
			startActivityForResult(intentPublish, 6);
		}
	}
	
	@Override
	protected void refreshCurrentView() {
		// Clearing the adapter with null empties the list until onDataLoaded supplies new data.
		adapter.setMusics(null);
	}

	@Override
	protected void onDataLoaded(final boolean refresh, final DataSource dataSource) {
		adapter.setMusics(dataSource.getUsedDataList());
		
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				// refresh decides which gesture to end: a full reload ends the pull-to-refresh,
				// and any other load ends the load-more footer. Load-more stays enabled only while
				// the data source reports more pages.
				if( refresh ){
					itemListView.finishRefresh();
				}else{
					itemListView.finishLoadMore();
				}
				itemListView.setPullLoadEnable( dataSource.isHasMore() );
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 6 matches onFolderChanged, and the picker returns a single MusicModel under
		// "music".
		if (requestCode == 6 && data != null) {
			final MusicModel music = (MusicModel) data
					.getSerializableExtra("music");

			if (music != null) {
				List<String> urls = new ArrayList<String>();
				// The upload queue receives the track's URL from the picked model.
				urls.add(music.getUrl());

				UploadQueueManager.getInstance().uploadFiles(urls,
						BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC, 1, new UploadTask.UploadCallback() {

							@Override
							public void onProgress(long amount, long fileSize) {
							}

							@Override
							public void onFinished(boolean isSucc, Object result) {
								if (isSucc) {
									// A JSON result is the finished upload; its text is read into
									// MusicUploadReturnModel.
									if (result instanceof JSON) {
										MusicUploadReturnModel uploadReturn = JSON
												.parseObject(result.toString(),
														MusicUploadReturnModel.class);
										System.out.println("key:"
												+ uploadReturn.getKey()
												+ " id:"
												+ uploadReturn.getMusicIcon()
												+ " url:"
												+ uploadReturn.getMusicId());

										List<SpaceUploadRequestModel> uploadRequests = new ArrayList<SpaceUploadRequestModel>();
										// The track name comes from the picked model. The "2"
										// matches the number this activity passes to
										// initDataSources.
										uploadRequests.add(new SpaceUploadRequestModel(uploadReturn.getMusicId(), music.getName(), "2", 0));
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
									} else {
										// Any other successful result is read as a progress
										// fraction: 0.375 gives (int) 37.5 = 37 and the label
										// "37%". Returning here keeps the indicator showing.
										Float progress = (Float) result;
										showProgress(String.format("%s%%",
												(int) (progress * 100)));
										return;
									}
								} else {
									System.out.println("fail");
									showErrorToast();
								}
								// This runs after every callback except a progress update.
								dismissProgress();
							}
						});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		adapter = new SpaceMusicListAdapter(this);
		itemListView.setAdapter(adapter);
		// Load-more starts off and is switched on by onDataLoaded once the data source reports
		// more pages.
		itemListView.setPullLoadEnable(false);
		adapter.setListener(this);
		initFolderAdapter(2);
		initDataSources(2, MusicModel.class, false);
		setMenuListener(this);
	}

	@Override
	public void onViewAction(View view, final int position) {
		// Rows offer the menu only when fromId is empty text.
		if( CommonUtils.isEmptyText(fromId) ){
			PopupWindow pop = getMenuPopup(position);
			pop.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}
	}
	

	@Override
	public void onMenuItemSelected(int item, int position) {
		// Unlike the album grid, the position indexes the adapter directly, and a null item ends
		// the action.
		final MusicModel music = (MusicModel) adapter.getItem(position);
		if( music == null ){
			return;
		}
		
		// check authority
		if( item == 0 ){
			// The track's id and the item auth flag are set on the inherited fields before the
			// request is sent.
			currentFolderId = music.getId();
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
		}else 
		//delete 
		if (item == 1) {
			DialogUtils.showTitleDialog(this, R.string.j6,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After confirmation deleteSpaceItem runs, and the toast and full
							// reload follow regardless of isSucc.
							deleteSpaceItem(1, music.getId(), new OnOperationFinishListener() {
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
			// The details popup is a SpaceItemView filled from the track.
			SpaceItemView itemView = new SpaceItemView(this,
					1);
			itemView.setMusicSpaceItem(music);
			showPopUpWindow(itemView);
		}

		else if (item == 3) {
			// The id is set to "-2" on a copy of this model before it is handed to the publish screen.
			MusicModel shared = JSON.parseObject(JSON.toJSONString(music), MusicModel.class);
			// Duration and singer are read under other JSON names, so they are copied by hand.
			shared.setDuration(music.getDuration(), true);
			shared.setSingerName(music.getSingerName());
			shared.setId("-2");
			// The listed model is left unchanged; only the copy carrying the new id is published,
			// under the same number 6 that serves as the picker's request code.
			ActivityNavigator.openSocialPublish(this,
					6, shared);
		}

	}

}
