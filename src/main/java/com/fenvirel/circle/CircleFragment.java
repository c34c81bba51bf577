package com.fenvirel.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvirel.base.CircleAudioBaseActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.circle.model.CircleTopicModel;
import com.fenvirel.circle.model.SquareDataSource;
import com.fenvirel.model.DataSource;
import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ListEmptyView;
import com.fenvirel.view.XListView;

import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.BitmapUtil;

/**
 * Shows square topics in pages of 20, with pull-to-refresh. Load-more is enabled only while the
 * data source reports more.
 */
public class CircleFragment extends Fragment {
	private CircleContentAdapter adapter;
	// 数据源
	private SquareDataSource dataSource;

	private ListEmptyView emptyView;
	private XListView listView;

	private void setupList(final Context paramContext) {
		this.adapter = new CircleContentAdapter(paramContext);
		this.adapter.setListener(new CircleContentAdapter.TopicActionListener() {

			public void onAudioClick(BaseContentModels.AudioContentModels paramAudioContentModels) {
				// The host activity must be a CircleAudioBaseActivity because of the cast below.
				Logger.warn("onAudioClick content %s url %s",
						new Object[] { paramAudioContentModels.getName(),
								paramAudioContentModels.getUrl() });
				MusicColumnMusicsModel localMusicColumnMusicsModel = MusicDataManager
						.getInstance().getCurrentMusic();
				CircleAudioBaseActivity localCircleAudioBaseActivity = (CircleAudioBaseActivity) CircleFragment.this
						.getActivity();
				// For the track already loaded, state 3 pauses and state 2 resumes. Any other
				// state, or a different track, starts the clicked audio.
				if (MusicUtils.isSameTrack(paramAudioContentModels,
						localMusicColumnMusicsModel))
					if (MusicDataManager.getInstance().getPlaybackState()
							.getState() == 3)
						localCircleAudioBaseActivity.pausePlayback();
					else if (MusicDataManager.getInstance().getPlaybackState()
							.getState() == 2)
						localCircleAudioBaseActivity.startPlayback();
					else
						localCircleAudioBaseActivity
								.playSocialAudio(paramAudioContentModels);
				else
					localCircleAudioBaseActivity
							.playSocialAudio(paramAudioContentModels);
			}

			public void onCircleClick(String paramString1, String paramString2) {
				// A non-empty first argument opens the circle as a web page; otherwise the circle
				// content is opened by the second argument.
				if (CommonUtils.isNotEmptyText(paramString1)) {
					ActivityNavigator.openCircleWeb(CircleFragment.this
							.getActivity(), paramString1, paramString2);
				} else {
					ActivityNavigator.openCircleContent(CircleFragment.this
							.getActivity(), paramString2);
				}
			}

			public void onChatRoomClick(ChatRoomModel paramChatRoomModel) {
			}

			public void onImageClick(List paramList, int paramInt) {
				Logger.warn("onImageClick %s", paramList);
				ActivityNavigator.openImageViewer(CircleFragment.this
						.getActivity(), paramList, paramInt);
			}

			public void onTopicLongClick(CircleTopicModel paramCircleTopicModel) {
			}

			public void onUrlClick(String paramString) {
				ActivityNavigator.openWebPageWithShare(CircleFragment.this
						.getActivity(), paramString, true);
			}

			public void onUserClick(long paramLong, String paramString) {
				ActivityNavigator.openUserInfoFromSource(CircleFragment.this
						.getActivity(), paramLong, 2, paramString);
			}

			public void onVideoClick(BaseContentModels.VideoContentModels paramVideoContentModels) {
				// A positive id plays a catalogue video, -1 opens the smart-video URL and -2 opens
				// the plain player. Any other value does nothing.
				if (paramVideoContentModels.getVideoId() > 0L) {
					ActivityNavigator.openVideoPlaying(CircleFragment.this
							.getActivity(), paramVideoContentModels
							.getVideoId());
					return;
				}
				if (paramVideoContentModels.getVideoId() == -1L) {
					ActivityNavigator.openSmartVideo(CircleFragment.this
							.getActivity(), paramVideoContentModels
							.getVideoUrl());
					return;
				}
				if (paramVideoContentModels.getVideoId() == -2L) {
					ActivityNavigator.openVideoPlayer(CircleFragment.this
							.getActivity(), paramVideoContentModels
							.getVideoUrl());
				}
			}
		});
		this.listView.setAdapter(this.adapter);
		// 下来刷新， 上啦加载
		this.listView.setPullLoadEnable(false);
		this.listView
				.setXListViewListener(new com.fenvirel.view.XListView.XListViewListener() {

					public void onLoadMore() {
						CircleFragment.this.dataSource.loadData(false);
					}

					public void onRefresh() {
						CircleFragment.this.dataSource.loadData(true);
					}
				});

		this.dataSource = new SquareDataSource(20);
		this.dataSource
				.setListener(new DataSource.OnDataSourceFinishListener() {

					public void onLoadMoreDataFinish(DataSource paramDataSource,
							boolean paramBoolean, int paramInt,
							String paramString) {
						BitmapUtil.runOnWorker(new Runnable() {

							public void run() {
								CircleFragment.this.adapter
										.setTopics(CircleFragment.this.dataSource
												.getUsedDataList());
								CircleFragment.this.listView.stopLoadMore();
								CircleFragment.this.listView
										.setPullLoadEnable(CircleFragment.this.dataSource
												.isHasMore());
							}
						});
					}

					public void onReloadDataFinish(DataSource paramDataSource,
							boolean paramBoolean, int paramInt,
							String paramString) {
						// Only a successful reload replaces the list; a failed one leaves the
						// shown topics as they were.
						if (paramBoolean)
							BitmapUtil.runOnWorker(new Runnable() {

								public void run() {
									List localList = CircleFragment.this.dataSource
											.getUsedDataList();
									CircleFragment.this.adapter
											.setTopics(localList);
									// 8 is View.GONE and 0 is View.VISIBLE, so the empty view
									// shows only when there are no topics.
									CircleFragment.this.emptyView
											.setVisibility(CommonUtils
													.isNotEmptyCollection(localList) ? 8
													: 0);
									CircleFragment.this.listView.stopRefresh();
									CircleFragment.this.listView
											.setPullLoadEnable(CircleFragment.this.dataSource
													.isHasMore());
								}
							});
						else
							CircleFragment.this.listView.post(new Runnable() {

								public void run() {
									CircleFragment.this.listView.stopRefresh();
								}
							});
					}
				});
		this.dataSource.loadData(true);
	}

	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		View localView = paramLayoutInflater.inflate(R.layout.x0, null);
		this.listView = ((XListView) localView
				.findViewById(R.id.ho));
		this.emptyView = ((ListEmptyView) localView
				.findViewById(R.id.Hn));
		this.emptyView.setEmptyText(R.string.fj);
		setupList(paramLayoutInflater.getContext());
		return localView;
	}
}
