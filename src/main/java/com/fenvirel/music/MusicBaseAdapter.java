/*
 * Base adapter for music lists, holding MusicColumnMusicsModel rows in musicList and a parallel
 * highlightStates list that updateData rebuilds together with it. getView reads both lists at the
 * same position, so they must stay the same length. Each row's button records selectedPosition and
 * opens a PopupMenuHelper built from getMenuTitles. The tapped menu index goes to onMenuAction,
 * which calls collectMusic or praiseMusic for that row. Those send ApiRequests and show toasts for
 * specific error codes, and a successful collect also refreshes the home screen or the manager's
 * playlist. Subclasses can change the menu, its actions and whether duration and play counts are
 * shown.
 */
package com.fenvirel.music;

import app.dialog.ClickItemHolder;

import actionsheet.PopupMenuHelper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.Logger;
import app.util2.ToastUtils;

/**
 *  MusicBaseAdapter 类<br/>
 *  1.各种音乐列表的adapter<br/>
 */
public abstract class MusicBaseAdapter extends BaseAdapter{
    /**
     * Every read casts elements to MusicColumnMusicsModel, so only that type may be stored here.
     */
    protected List musicList = new ArrayList();
    /**
     * One Integer per musicList entry: 0 shows the row's index number, and any other value shows
     * the status icon instead.
     */
    protected List highlightStates = new ArrayList();//播放中的样式
    private ListView listView;
    /**
     * Weak, so the adapter does not keep the activity alive; get() can return null once it is
     * gone.
     */
    protected WeakReference activityRef;
    /**
     * Parsed from the session's user id, with 0 as the fallback.
     */
    protected  int userRole;
    /**
     * Row whose menu button was last tapped; collect and praise act on this value, not on a menu
     * argument.
     */
    protected int selectedPosition;
    private PopupMenuHelper menuHelper;//功能列表
    /**
     * Built once on first use and reused; each time, setViewType receives the tapped position
     * before the menu is shown.
     */
    private   ClickItemHolder actionMenu;//当前功能

    public MusicBaseAdapter(Activity activity, ListView listView) {
        activityRef = new WeakReference(activity);
        this.listView = listView;
        userRole = CommonUtils.parseIntObjectOr(SessionManager.getInstance().getUserId(), 0);
    }


    @Override
    public int getCount() {
        return musicList.size();
    }


    @Override
    public Object getItem(int position) {
        // An empty list yields null, but a non-empty list still passes an out-of-range position
        // straight to List.get.
        if (CommonUtils.isEmptyCollection(musicList))
            return null;
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A position past the end gives 0. For example, with 3 items, position 3 returns 0.
        if(musicList == null || position > musicList.size() -1)
            return 0;
        return ((MusicColumnMusicsModel)musicList.get(position)).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // Views are looked up only for freshly inflated rows. Duration and play-count visibility
        // are fixed here, so recycled rows keep the visibility they were created with.
        if (convertView == null) {
            convertView = View.inflate((Context)activityRef.get(), R.layout.item_music_column, null);
            holder = new ItemViewHolder();
            holder.container = (RelativeLayout)convertView.findViewById(R.id.rl_music_container);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.iv_music_status);
            holder.playButton = (ImageView)convertView.findViewById(R.id.iv_music_edit);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_music_name);
            holder.singerText =  (TextView)convertView.findViewById(R.id.tv_music_senger);
            holder.durationText = (TextView)convertView.findViewById(R.id.tv_music_duration);
            holder.durationText.setVisibility(isDurationVisible() ? View.VISIBLE:View.INVISIBLE);
            holder.playTimesText = (TextView)convertView.findViewById(R.id.tv_music_play_times);
            holder.playTimesText.setVisibility(isPlayTimesVisible()?View.VISIBLE:View.INVISIBLE);
            holder.indexText = (TextView)convertView.findViewById(R.id.tv_music_index);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder)convertView.getTag();
        }

        // Unboxes the stored state at this position, which relies on highlightStates being as long
        // as musicList.
        int state = (Integer)highlightStates.get(position);
        holder.statusIcon.setVisibility(state == 0? View.INVISIBLE:View.VISIBLE);
        holder.indexText.setVisibility(state == 0? View.VISIBLE:View.INVISIBLE);

        holder.nameText.setText(((MusicColumnMusicsModel) musicList.get(position)).getMusicName());
        if(isDurationVisible()) {
            holder.durationText.setText(((MusicColumnMusicsModel) musicList.get(position)).getDuration());
        }
        if(isPlayTimesVisible()) {
            // The play count is formatted compactly and followed by the localized unit string.
            holder.playTimesText.setText(CountFormatter.formatCompactCount(((MusicColumnMusicsModel) musicList.get(position)).getPlayTimes()) + ((Activity) activityRef.get()).getResources().getString(R.string.music_play_times_unit));
        }

        // Singer and album get a trailing "-" only when non-empty, and null becomes empty. For
        // example, singer "A", album "" and channel "C" give "A-C".
        String singer = ((MusicColumnMusicsModel) musicList.get(position)).getSinger();
        if(singer == null){
            singer = "";
        }else if(!singer.equals("")){
            singer = singer + "-";
        }
        String album = ((MusicColumnMusicsModel) musicList.get(position)).getAlbum();
        if(album == null){
            album = "";
        }else if(!album.equals("")){
            album = album+ "-";
        }
        String channelName = ((MusicColumnMusicsModel) musicList.get(position)).getChannelName();
        if(channelName == null){
            channelName = "";
        }
        holder.singerText.setText(singer+album+channelName);
        // Rebuilt on every bind so the listener captures this position rather than the one the
        // recycled view first showed.
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                showMenuForPosition(position);
            }
        });

        // Index shown to the user is 1-based.
        holder.indexText.setText(String.valueOf(position +1));

        return convertView;
    }

    protected boolean isPlayTimesVisible() {
        return false;
    }

    protected boolean isDurationVisible() {
        return true;
    }

    private class ItemViewHolder {
        RelativeLayout container ;
        ImageView statusIcon ;
        ImageView playButton;
        TextView nameText;
        TextView singerText;
        TextView durationText;
        TextView playTimesText;
        TextView indexText;
    }

    // 设置传来的position的播放样式
    public void setHighlight(final int position,final int state) {
        // Goes through BitmapUtil.runOnWorker. A position beyond highlightStates is ignored, and
        // notifyDataSetChanged fires only when the stored state actually changes.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if(position < highlightStates.size()) {
                    int oldState = (Integer) highlightStates.get(position);
                    if (oldState != state) {
                        highlightStates.set(position, state);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void showItemMenu(int position) {
        if(actionMenu == null) {
            actionMenu = new ClickItemHolder();
            actionMenu.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The clicked menu view's tag must be an Integer index in getMenuTitles order.
                    // The popup is dismissed after the action runs.
                    int actionIndex = (Integer) v.getTag();
                    onMenuAction(actionIndex);
                    if(menuHelper != null) {
                        menuHelper.dismiss();
                    }
                }
            });
        }
        actionMenu.setViewType(position);
        showMenu(actionMenu);
    }

    private void showMenu(ClickItemHolder actionItem) {
        if(menuHelper == null) {
            menuHelper = new PopupMenuHelper();
        }
        // Anchored on the list view, centred, with no offset.
        menuHelper.showMenu(getMenuTitles(), (Activity) activityRef.get(), listView, actionItem, Gravity.CENTER, 0, 0);
    }

    protected void showMenuForPosition(int position){
        showItemMenu(position);
    }

    protected void onMenuAction(int menuIndex) {
        // Cases follow getMenuTitles order: 0 is collect, which runs only when checkLoggedIn(true)
        // passes, and 1 is praise. Both pass type 1.
        switch (menuIndex) {
            case 0:
                if(SessionManager.getInstance().checkLoggedIn(true))collectMusic(selectedPosition, 1);
                break;
            case 1:
                praiseMusic(selectedPosition, 1);
                break;
        }
    }

    //收藏和赞  等功能 item
    protected String[] getMenuTitles() {
        // Order here must match the indices handled in onMenuAction.
        return new String[]{((Activity) activityRef.get()).getResources().getString(R.string.music_menu_collect),
                ((Activity) activityRef.get()).getResources().getString(R.string.music_menu_praise)};
    }

    protected void collectMusic(int position,int type){
        ApiRequest request = new ApiRequest("api/app/music/collect_music");
        // An id that cannot be parsed is sent as 0, and a null name is sent as "fail".
        request.addParam("id", CommonUtils.parseIntObjectOr(((MusicColumnMusicsModel)musicList.get(position)).getId(),0));
        request.addParam("type", type);
        request.addParam("music_alias", CommonUtils.toStringOr(((MusicColumnMusicsModel)musicList.get(position)).getMusicName(),"fail"));
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, final int errorCode, String errorString) {
                Logger.error("UrlRequest: %s errorCode: %s errorString: %s", request.getUrl(), errorCode, errorString);
                // Once the activity is gone, the failure is only logged.
                if(activityRef.get() == null) return;
                // Only 1103, 1104 and 1105 produce a message; any other code is just logged.
                switch (errorCode) {
                    case 1103:
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show((Context) activityRef.get(), ((Activity) activityRef.get()).getResources().getString(R.string.music_collect_error_1103));
                            }
                        });
                        break;
                    case 1104:
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show((Context) activityRef.get(), ((Activity) activityRef.get()).getResources().getString(R.string.music_collect_error_1104));
                            }
                        });
                        break;
                    case 1105:
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show((Context) activityRef.get(), ((Activity) activityRef.get()).getResources().getString(R.string.music_collect_error_1105));
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // Only type 1 shows the success message, and only while the screen is still there,
                // but every success refreshes.
                Activity activity = (Activity) activityRef.get();
                if(type ==1 && activity != null) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show((Context) activityRef.get(), ((Activity) activityRef.get()).getResources().getString(R.string.music_collect_success));
                        }
                    });
                }
                // Exact class match, so a subclass of MusicHomepageActivity, or a missing
                // activity, falls through to notifyPlaylistChanged(true).
                if(activity != null && activity.getClass().equals(MusicHomepageActivity.class)){
                    ((MusicHomepageActivity)activity).refreshMyCollection();;
                }else{
                    MusicDataManager.getInstance().notifyPlaylistChanged(true);
                }

            }
        }).sendRequest(1);
    }

    protected void praiseMusic(int position,int type){
        ApiRequest request = new ApiRequest("api/app/music/praise_music");
        // This endpoint takes the id as music_id, unlike collect's id.
        request.addParam("music_id", CommonUtils.parseIntObjectOr(((MusicColumnMusicsModel)musicList.get(position)).getId(),0));
        request.addParam("type", type);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                Logger.error("UrlRequest: %s errorCode: %s errorString: %s", request.getUrl(), errorCode, errorString);;
                // Only 3003 shows a toast; other failures are only logged.
                switch (errorCode) {
                    case 3003:
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show((Context) activityRef.get(), ((Activity) activityRef.get()).getResources().getString(R.string.music_praise_error_3003));
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {

            }

        }).sendRequest(1);

    }

    /**
     * Clears both lists, then refills them with one 0 state per item, so every highlight resets.
     * Null or empty input leaves the adapter empty. The work goes through runOnWorker, so the new
     * data appears only after that runnable runs.
     */
    public  void updateData(final List items) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                musicList.clear();
                highlightStates.clear();
                if (!CommonUtils.isEmptyCollection(items)) {
                    musicList.addAll(items);
                    int count = musicList.size();
                    for (int i = 0; i < count; i++) {
                        highlightStates.add(0);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

}
