/*
 * Shows a pull-to-refresh list of circle topics from a SquareDataSource. onCreateView inflates the
 * layout and finds the list and empty views before setupList, which needs them. setupList wires
 * adapter clicks to navigation or audio playback and pull gestures to loadData(true) for reload
 * and loadData(false) for more. It then starts the first reload. Each finished load copies
 * getUsedDataList into the adapter, and load-more stays enabled only while isHasMore reports more.
 */
package com.fenvirel.circle;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompat;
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

public class CircleFragment extends Fragment {
	private CircleContentAdapter adapter;
	// 数据源
	private SquareDataSource dataSource;

	private ListEmptyView emptyView;
	private XListView listView;

	/**
	 * The XListView listener only reads dataSource when a gesture fires, so assigning it below,
	 * before the first loadData, is enough.
	 */
	private void setupList(final Context context) {
		this.adapter = new CircleContentAdapter(context);
		this.adapter.setListener(new CircleContentAdapter.TopicActionListener() {

			public void onAudioClick(BaseContentModels.AudioContentModels audio) {
				Logger.warn("onAudioClick content %s url %s",
						new Object[] { audio.getName(),
								audio.getUrl() });
				MusicColumnMusicsModel currentMusic = MusicDataManager
						.getInstance().getCurrentMusic();
				// The host activity must be a CircleAudioBaseActivity; any other host fails this
				// cast when audio is clicked.
				CircleAudioBaseActivity audioActivity = (CircleAudioBaseActivity) CircleFragment.this
						.getActivity();
				// For the track already loaded, playing pauses and paused resumes. Any other
				// state, or a different track, starts the clicked audio.
				if (MusicUtils.isSameTrack(audio,
						currentMusic))
					if (MusicDataManager.getInstance().getPlaybackState()
							.getState() == PlaybackStateCompat.STATE_PLAYING)
						audioActivity.pausePlayback();
					else if (MusicDataManager.getInstance().getPlaybackState()
							.getState() == PlaybackStateCompat.STATE_PAUSED)
						audioActivity.startPlayback();
					else
						audioActivity
								.playSocialAudio(audio);
				else
					audioActivity
							.playSocialAudio(audio);
			}

			public void onCircleClick(String topicId, String circleId) {
				// A non-empty topicId opens that topic's web page inside the circle; otherwise the
				// circle's content list opens.
				if (CommonUtils.isNotEmptyText(topicId)) {
					ActivityNavigator.openCircleWeb(CircleFragment.this
							.getActivity(), topicId, circleId);
				} else {
					ActivityNavigator.openCircleContent(CircleFragment.this
							.getActivity(), circleId);
				}
			}

			// Chat room clicks and long topic presses are ignored here.
			public void onChatRoomClick(ChatRoomModel roomModel) {
			}

			public void onImageClick(List imageUrls, int position) {
				Logger.warn("onImageClick %s", imageUrls);
				ActivityNavigator.openImageViewer(CircleFragment.this
						.getActivity(), imageUrls, position);
			}

			public void onTopicLongClick(CircleTopicModel topicModel) {
			}

			public void onUrlClick(String url) {
				ActivityNavigator.openWebPageWithShare(CircleFragment.this
						.getActivity(), url, true);
			}

			public void onUserClick(long userId, String circleId) {
				ActivityNavigator.openUserInfoFromSource(CircleFragment.this
						.getActivity(), userId, 2, circleId);
			}

			public void onVideoClick(BaseContentModels.VideoContentModels video) {
				// Positive ids open the player by id, -1 opens a smart video by URL, and -2 opens
				// the plain player by URL. Zero and ids below -2 do nothing.
				if (video.getVideoId() > 0L) {
					ActivityNavigator.openVideoPlaying(CircleFragment.this
							.getActivity(), video
							.getVideoId());
					return;
				}
				if (video.getVideoId() == -1L) {
					ActivityNavigator.openSmartVideo(CircleFragment.this
							.getActivity(), video
							.getVideoUrl());
					return;
				}
				if (video.getVideoId() == -2L) {
					ActivityNavigator.openVideoPlayer(CircleFragment.this
							.getActivity(), video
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

		// Built after the list listener is set but before the first load. The argument 20 is
		// passed as is.
		this.dataSource = new SquareDataSource(20);
		this.dataSource
				.setListener(new DataSource.OnDataSourceFinishListener() {

					// Runs on success or failure alike, always refreshing the adapter and
					// load-more state.
					public void onLoadMoreDataFinish(DataSource dataSource,
							boolean success, int code,
							String message) {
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

					public void onReloadDataFinish(DataSource dataSource,
							boolean success, int code,
							String message) {
						// Only a successful reload replaces topics and toggles the empty view; a
						// failed one just stops the refresh animation and leaves the old topics
						// shown.
						if (success)
							BitmapUtil.runOnWorker(new Runnable() {

								public void run() {
									List topics = CircleFragment.this.dataSource
											.getUsedDataList();
									CircleFragment.this.adapter
											.setTopics(topics);
									// The empty view shows only when there are no topics.
									CircleFragment.this.emptyView
											.setVisibility(CommonUtils
													.isNotEmptyCollection(topics) ? View.GONE
													: View.VISIBLE);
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
		// Initial reload, which fills the list without any user gesture.
		this.dataSource.loadData(true);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from a container are not applied.
		View view = inflater.inflate(R.layout.x0, null);
		this.listView = ((XListView) view
				.findViewById(R.id.ho));
		this.emptyView = ((ListEmptyView) view
				.findViewById(R.id.Hn));
		this.emptyView.setEmptyText(R.string.fj);
		setupList(inflater.getContext());
		return view;
	}
}
