/*
 * Grid adapter that shows one search type at a time and keeps its own lists of channels, videos
 * and lives. updateData records the latest result and type, then either replaces the list for that
 * type (first page) or extends it (later pages), and refreshes the grid. getCount, getItem and
 * getView all read whichever list the stored type selects. Cells are built per type and reused
 * through a ViewHolder tag.
 */
package com.fenvirel.video.search;

import actionsheet.ChannelItemView;
import actionsheet.LiveCardView;
import actionsheet.VideoThumbnailView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

import com.fenvirel.channel.model.ChannelInfoModel;
import com.fenvirel.live.model.LiveModel;
import com.fenvirel.video.model.VideoModel;
import com.fenvirel.video.model.VideoSearchModel;

import java.util.ArrayList;
import java.util.List;

public class VideoSearchAdapter extends BaseAdapter {

    private Context context;
    private VideoSearchModel searchResult;
    private List channels = new ArrayList();
    private List videos = new ArrayList();
    private  List lives = new ArrayList();
    private int searchType;

    public VideoSearchAdapter(Context context) {
        this.context = context;
    }

    public void updateData(VideoSearchModel result,int type,boolean isFirst) {
        // searchResult is kept only so getCount can report 0 until the first update.
        this.searchResult = result;
        this.searchType = type;
        if(type == 2) {//视频搜索
            if(isFirst){
                videos.clear();
            }
            // result must not be null here, and both callers check for that first; a null list
            // inside the result just adds nothing.
            if(result.getVideos() != null){
                videos.addAll(result.getVideos());
            }
        }if(type == 3){//直播搜索
            if(isFirst){
                lives.clear();
            }
            if(result.getLives() != null){
                lives.addAll(result.getLives());
            }
        }if(type == 1){//频道搜索
            if(isFirst){
                channels.clear();
            }
            if(result.getChannels() != null){
                channels.addAll(result.getChannels());
            }
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        if (searchResult != null) {
            // Type 1 reads channels, type 3 reads lives, and any other value, including 2, reads
            // videos.
            if(searchType ==1){
                if(channels != null){
                    return this.channels.size();
                }
            }else if(searchType==3){
                if(lives != null){
                    return this.lives.size();
                }
            }else {
                if(videos != null){
                    return this.videos.size();
                }
            }

        }
        return 0;
    }

    public Object getItem(int i) {
        if(searchType ==1){
            return channels.get(i);
        }else if(searchType==3){
            return lives.get(i);
        }else {
            return videos.get(i);
        }
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new cell is built for the current type. A recycled cell is taken to hold a holder for
        // that same type, since each fragment's search type stays fixed.
        if (view == null) {
            holder = new ViewHolder();
            if (2 == searchType) {
                holder.videoView = new VideoThumbnailView(context);
                // Two columns with three 8dp gaps, 16:9 cover plus a text area
                int itemWidth = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(8) * 3) / 2;
                // For example, with a 1080px screen and dpToPx(8) giving 24, the width is (1080 -
                // 72) / 2 = 504 and the height is 504 * 9 / 16 = 283, plus the 50dp text area.
                int itemHeight = itemWidth * 9 / 16 + BitmapUtil.dpToPx(50);

                AbsListView.LayoutParams params = (AbsListView.LayoutParams) holder.videoView.getLayoutParams();
                // When the new view carries no layout params, AbsListView params are made; in both
                // cases the computed size is then applied.
                if (params == null) {
                    params = new AbsListView.LayoutParams(itemWidth, itemHeight);
                }
                params.width = itemWidth;
                params.height = itemHeight;
                holder.videoView.setLayoutParams(params);
                view = holder.videoView;
            }

            if(3 == searchType){
                holder.liveView = new LiveCardView(context);
                ViewGroup.LayoutParams params = holder.liveView.getLayoutParams();
                int width = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(8) * 3) / 2;
                // Uses the same two-column width as the video cell, but the text area's height
                // comes from the card's getIntroH.
                int height = width * 9 / 16 +  holder.liveView.getIntroH();
                if(params==null){
                    params = new AbsListView.LayoutParams(width, height);
                }else{
                    params.width=width;
                    params.height=height;
                }
                holder.liveView.setLayoutParams(params);
                view = holder.liveView;

            }
            if(searchType==1){
                holder.channelView=new ChannelItemView(context);
                view=holder.channelView;
            }

            // The holder is stored as the tag so a recycled cell skips construction.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if(searchType ==1){
            // Binding runs again on every call, for new and recycled cells alike, so each cell
            // shows the item at its position.
            if(channels != null && channels.get(position) != null) {
                ChannelInfoModel channelModel = (ChannelInfoModel) channels.get(position);
                holder.channelView.setChannelData(channelModel);
            }
        }if(searchType ==3){
            if(lives != null && lives.get(position) != null) {
                LiveModel liveModel = (LiveModel) lives.get(position);
                holder.liveView.setData(liveModel);
            }
        }if(searchType ==2){
            if(videos != null && videos.get(position) != null) {
               holder.videoView.setHeader(-1, null);
               holder.videoView.setVideoData((VideoModel)videos.get(position));
            }
        }
        return view;
    }

    /**
     * Holds whichever of the three cell views was built; only the one for the adapter's type is
     * set.
     */
    class ViewHolder {
        ChannelItemView channelView;
        VideoThumbnailView videoView;
        LiveCardView liveView;
    }
}
