/*
 * Adapter for a list where each row is one channel block: a title and a two-column grid of up to
 * four video tiles. getView builds the tiles only when it gets no view to reuse, and stores the
 * title and grid container in a ViewHolder tag. A reused row is rebound by showing or hiding tiles
 * and tagging each tile with its data. The adapter is also the click listener of every tile:
 * onClick reads the tile's tag to choose between opening a video page by id and playing a video
 * URL directly. The Activity is held through a WeakReference, so any use of it may see null.
 */
package com.fenvirel.video.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.R;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.channel.model.ChannelInfoModel;
import com.fenvirel.utils.CheckUtils;
import app.util2.ActivityNavigator;
import app.util2.LogUtils;
import com.fenvirel.utils.ScreenUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.video.model.HomeDownVideo;
import com.fenvirel.video.model.VideoModel;
import com.fenvirel.view.VideoItemView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 首页视频列表适配器
 */
public class HomeVideoListAdapter extends BaseAdapter implements View.OnClickListener{

	/** 每个条目中的视频视图数量 */
	private static final int DEFAULT_VIDEO_ROWS = 4;
	private WeakReference<Activity> activityRef;
	/** 视频集合*/
	private List<HomeDownVideo> channelVideos;
	private String channelName;
	private class ViewHolder{
		TextView title;
		RelativeLayout videoContainer;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return null != channelVideos ? channelVideos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return channelVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Out-of-range positions and rows without a channel both report id 0.
		if(null != channelVideos && position <= channelVideos.size()-1){
			HomeDownVideo list = channelVideos.get(position);
			ChannelInfoModel channel = list.getChannel();
			return channel != null ? channel.getId() : 0;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View v;
		if(convertView == null){
			v = View.inflate(activityRef.get(), R.layout.home_video_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) v.findViewById(R.id.title);
			viewHolder.videoContainer = (RelativeLayout) v.findViewById(R.id.list_item_list_video_grid_layout);
			v.setTag(viewHolder);
			// Tile size: two columns with three 8dp gaps. If dp(8) is 24px and the screen is
			// 1080px, width = (1080 - 72) / 2 = 504 and height = 504*9/16 + dp(50) = 283 + 150 =
			// 433 at the same density.
			int p = UiUtils.dp(8); //外边界
			int width = (ScreenUtils.screenWidth - p*3)/2;
			int height = width*9/16+UiUtils.dp(50);
			for(int i=0;i<DEFAULT_VIDEO_ROWS;i++){
				VideoItemView videoItemView = new VideoItemView(activityRef.get());
				// Fixed ids 30600 to 30603 let later tiles refer to earlier ones in RelativeLayout
				// rules. Tile i sits below tile i-2 and right of tile i-1.
				videoItemView.setId(30600+i);
				videoItemView.setPlaceholder(-1, null);
				videoItemView.setPadding(0, 0, 0, 0);
				videoItemView.setOnClickListener(this);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
				// Tiles 0 and 1 form the first row under the title. Tiles 2 and 3 go under the
				// tile two ids back, which is the same column one row up.
				if(i<2){
					params.addRule(RelativeLayout.BELOW, viewHolder.title.getId());
				}else{
					params.addRule(RelativeLayout.BELOW, videoItemView.getId()-2);
				}
				params.topMargin = p;
				params.leftMargin = p+UiUtils.dp(1);

				// Even indexes go in the left column. Odd indexes are placed to the right of the
				// tile just before them.
				if(i%2 == 0){
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				}else{
					params.addRule(RelativeLayout.RIGHT_OF, videoItemView.getId()-1);
				}
				LogUtils.debug("w %s h %s view %s", width, height, videoItemView);
				viewHolder.videoContainer.addView(videoItemView, params);
			}
		}else{
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}
		HomeDownVideo video = channelVideos.get(position);
		ChannelInfoModel channel = video.getChannel();
		if(channel!=null){
			viewHolder.title.setText(channel.getName());
		}

		List<VideoModel> videos = video.getVideos();
		int videoCount = videos.size();
		if(videoCount> DEFAULT_VIDEO_ROWS){
			videoCount = DEFAULT_VIDEO_ROWS;
		}
		int p = UiUtils.dp(8); //外边界
		int width = (ScreenUtils.screenWidth - p*3)/2;
		int height = width*9/16+UiUtils.dp(50);

		for(int i = 0; i< DEFAULT_VIDEO_ROWS; i++){
			// Tiles are read from child index 3 on, so the inflated grid container must hold
			// exactly three children ahead of the four tiles appended above.
			VideoItemView child = (VideoItemView) viewHolder.videoContainer.getChildAt(i+3);
			// b marks a tile beyond this row's video count. Visibility only changes when it is
			// wrong: an unused tile that is visible becomes GONE, and a used tile that is hidden
			// becomes VISIBLE.
			boolean b = i >= videoCount;
			boolean visibility = child.getVisibility() == View.VISIBLE;
			if (b == visibility) {
				child.setVisibility(b ? View.GONE: View.VISIBLE);
			}
			if (b) continue;

			VideoModel itemData = videos.get(i);

			// Videos from the adapter's own channel are tagged with the whole VideoModel. Others
			// are tagged with their id, and onClick tells the two apart.
			if (itemData.getChannelName().equals(channelName)) {
				child.setTag(itemData);
			}else{
				child.setTag(itemData.getId());
			}
			child.setVideoData(itemData);
		}
		return v;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof VideoItemView) {
			// A non-zero id from the tag opens the playing page and logs an analytics event.
			// Otherwise the tag is treated as a VideoModel and its URL is played, and a failed
			// cast or call is caught and printed.
			long videoId = CheckUtils.getLongOrDefault(v.getTag(), 0L);
			if (videoId != 0) {

				ActivityNavigator.openVideoPlaying(activityRef.get(), videoId);

				AnalyticsUtils.trackEventWithValue("home_video_list_video", "video_id", videoId);
			}else{
				LogUtils.debug("video item is liveVideo");
				try {
					VideoModel vm = (VideoModel) v.getTag();
					ActivityNavigator.playVideoUrl(activityRef.get(), vm.getVideoUrl(), false);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

}
