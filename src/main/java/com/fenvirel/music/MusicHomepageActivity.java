/*
 * Runs the music home screen: a banner carousel above a three-page tab pager, with daily hot, my
 * collection and filter fragments. onCreate builds the views, fetches the channel list, starts the
 * playback service if it is not already looping, and binds to it; onDestroy undoes the receiver
 * registration and the binding. A playback listener is attached in onResume and detached in
 * onPause, and it refreshes the visible page's playing state. The stopOnPause flag links banner
 * clicks to onPause, so opening a column keeps the floating player visible.
 */
package com.fenvirel.music;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.music.model.MusicColumnAllDataList;
import com.fenvirel.music.model.MusicColumnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;

public class MusicHomepageActivity extends MusicBaseActivity {

    private ViewPagerTab tabBar;
    private ViewPager viewPager;

    private MusicCycleView cycleView;
    private HomeWatcherBroadcastReceiver homeWatcher;

    private RelativeLayout loadingLayout;

    /**
     * Banner poster URLs, refilled on each channel load from the first entries of columnList, so
     * banner index i matches columnList index i.
     */
    private ArrayList postList = new ArrayList();
    private List columnList;
    /**
     * Caps both the request's per_page and the number of banner posters.
     */
    private static int pageSize = 6;
    private int currentPosition = 0;

    private FrameLayout contentContainer;

    private MusicFilterFragment filterFragment;
    private MusicMyCollectionFragment myCollectionFragment;

    private boolean stopOnPause = true;

    @Override
    protected int myLayoutId() {
        return R.layout.k0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();

        loadChannels();

        // The service is started only when the manager is not already looping, but it is always
        // bound so this screen can talk to it.
        if (!MusicDataManager.getInstance().isLooping()) {
            startService();
        }

        bindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(homeWatcher);
        unbindService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // By default leaving the screen hides the player. A banner click clears the flag so only
        // that one pause skips hiding, then it is reset so later pauses hide again.
        if (stopOnPause) {
            MusicDataManager.getInstance().hide();
        } else {
            stopOnPause = true;
        }

        MusicDataManager.getInstance().removePlaybackListener(playbackListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skips listener registration and refresh if init did not leave an adapter in place.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        MusicDataManager.getInstance().addPlaybackListener(playbackListener);

        ((MusicBaseFragment) ((BaseFragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPosition)).refreshPlayingState();

        // Prompts for the overlay permission when the floating view is not shown or drawing over
        // other apps is not allowed; the button opens the system overlay settings.
        if (!MusicDataManager.getInstance().isFloatingViewShown() || !ScreenInfo.canDrawOverlays(this)) {
            DialogUtils.showTitleDialog(this, R.string.R6, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ScreenInfo.openOverlaySettings(MusicHomepageActivity.this);
                }
            }, true);
        }
    }

    @Override
    protected void onTitleBarMenuClicked(int menuIndex) {
        // Menu index 0 opens the full column list; the base class still handles every index
        // afterwards.
        if (menuIndex == 0) {
            Intent intent = new Intent(this, MusicColumnAllActivity.class);
            startActivity(intent);
        }
        super.onTitleBarMenuClicked(menuIndex);
    }

    private MusicDataManager.PlaybackListener playbackListener = new MusicDataManager.PlaybackListener() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A null metadata update is ignored and neither the page nor currentSourceId changes.
            if (metadata == null) {
                return;
            }

            ((MusicBaseFragment) ((BaseFragmentPagerAdapter) viewPager.getAdapter()).getItem(currentPosition)).refreshPlayingState();

            // Stores the manager's current index in the inherited currentSourceId after the page
            // refresh.
            currentSourceId = MusicDataManager.getInstance().getCurrentIndex();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
        }

        @Override
        public void onPositionChanged(long position) {
        }
    };

    private void loadChannels() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("type", 0);
        param.put("page", 1);
        param.put("per_page", pageSize);
        ApiRequest apiRequest = new ApiRequest("api/app/music/get_music_channels", param);
        // The response is parsed into MusicColumnAllDataList; if the model is null, nothing is
        // shown and the loading layout stays visible.
        apiRequest.setResponseClass(MusicColumnAllDataList.class);
        apiRequest.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest urlRequest) {

                MusicColumnAllDataList columnAllModel = (MusicColumnAllDataList) urlRequest.getDataModel();
                if (columnAllModel != null) {
                    columnList = columnAllModel.getDataList();

                    // Clearing first keeps repeated loads from stacking posters.
                    if (postList != null) {
                        postList.clear();
                    }

                    // Takes at most pageSize posters. With 4 columns returned, size is 4; with 10
                    // columns, size is 6.
                    int size = (columnList.size() >= pageSize ? pageSize : columnList.size());
                    for (int i = 0; i < size; i++) {
                        postList.add(((MusicColumnModel) columnList.get(i)).getPost());
                    }
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the loading layout and reveals the banner, pager, tabs and
                            // content only after data has arrived.
                            loadingLayout.setVisibility(View.GONE);
                            cycleView.setData(postList, cycleClickListener);
                            viewPager.setVisibility(View.VISIBLE);
                            tabBar.setVisibility(View.VISIBLE);
                            contentContainer.setVisibility(View.VISIBLE);
                        }
                    });

                }

            }

            @Override
            public void requestFailed(ApiRequest urlRequest, int httpCode, String failure) {
                // Failures are only logged, so the loading layout remains on screen.
                Logger.error("MusicHomepageActivity  UrlRequest: %s errorCode: %s errorString: %s", urlRequest.getUrl(), httpCode, failure);
            }
        }).execute();
    }

    private void init() {

        cycleView = (MusicCycleView) findViewById(R.id.zi);
        cycleView.setWidth(getWindowManager().getDefaultDisplay().getWidth());
        ViewGroup.LayoutParams layoutParams = cycleView.getLayoutParams();
        // 高度是宽度的9/16
        layoutParams.height = ScreenInfo.screenWidth / 16 * 9;
        cycleView.setLayoutParams(layoutParams);

        loadingLayout = (RelativeLayout) findViewById(R.id.Ai);
        contentContainer = (FrameLayout) findViewById(R.id.yi);

        tabBar = (ViewPagerTab) findViewById(R.id.Ci);
        viewPager = (ViewPager) findViewById(R.id.Bi);

        ArrayList fragmentList = new ArrayList();

        myCollectionFragment = new MusicMyCollectionFragment();
        filterFragment = new MusicFilterFragment();

        fragmentList.add(new MusicDailyHotFragment());
        fragmentList.add(myCollectionFragment);
        fragmentList.add(filterFragment);

        // The tab titles come from a string array, one per fragment in the order added: daily hot,
        // collection, filter.
        viewPager.setAdapter(new BaseFragmentPagerAdapter(fragmentList, getSupportFragmentManager(), getResources().getStringArray(R.array.h)));
        // A limit of 2 with three pages keeps every fragment alive, so getItem refreshes reach
        // existing instances.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);

        tabBar.setViewPager(viewPager);
        tabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Refreshes only when the scroll reports a page index different from the last one,
                // then records it as current. onResume and the metadata listener use this index.
                if (position == currentPosition) {
                    return;
                }

                ((MusicBaseFragment) ((BaseFragmentPagerAdapter) viewPager.getAdapter()).getItem(position)).refreshPlayingState();

                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        homeWatcher = new HomeWatcherBroadcastReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, for example on a
        // home press. The receiver is unregistered in onDestroy.
        IntentFilter homePressFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeWatcher, homePressFilter, Context.RECEIVER_EXPORTED);
    }

    private MusicCycleView.ItemCallback cycleClickListener = new MusicCycleView.ItemCallback() {

        @Override
        public void onItemClick(int position, View view) {
            // Banner position indexes columnList directly, which holds because postList was built
            // from columnList's leading entries in order.
            if (columnList != null) {
                long id = ((MusicColumnModel) columnList.get(position)).getId();
                stopOnPause = false; // 跳转到栏目不隐藏播放器
                ActivityNavigator.openMusicColumn(MusicHomepageActivity.this, id);
            }
        }

        @Override
        public void onBindImage(String imageUrl, WebImageView imageView) {
            imageView.setImageUrl(imageUrl);
        }
    };

    /**
     * Delegates to the filter fragment's tag id; filterFragment is only assigned in init, so this
     * relies on onCreate having run.
     */
    public int getFilterType() {
        return filterFragment.getTagId();
    }

    /**
     * Lets other code reload the collection page through the fragment instance created in init.
     */
    public void refreshMyCollection() {
        myCollectionFragment.refresh();
    }

}
