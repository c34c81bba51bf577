/*
 * Shows one kind of search result in a grid and pages through the search_video API; by the casts
 * in onItemClick, type 1 is channels, 2 is videos and 3 is lives. search resets to page 1, and
 * requestSearch sends the first request, whose SearchCallback and UpdateResultsTask replace the
 * lists. When scrolling stops near the end, pageNumber is raised and requestMore asks for the next
 * page, which LoadMoreCallback and LoadMoreTask append. Those helpers write hasMore, pageNumber,
 * searchResult and the three lists directly, so these fields are package-private and shared. A tap
 * opens the matching item or, when a MovieSelectCallback is set, hands a MovieModel to it.
 */
package com.fenvirel.video.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;

import com.fenvirel.channel.model.ChannelInfoModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.live.model.LiveModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.video.VideoPlayingActivity;
import com.fenvirel.video.model.VideoModel;
import com.fenvirel.video.model.VideoSearchModel;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import callbacks.MovieSelectCallback;

public class VideoBaseSearchFragment extends Fragment {
    /**
     * Cleared by the result tasks when a page comes back short or without its list. requestMore
     * does nothing while it is false, and search sets it back to true.
     */
    boolean hasMore;
    int searchType;
    private View rootView;
    /**
     * lives, videos and channels hold the same items, in the same order, as the adapter's lists,
     * because both are filled from the same response lists. A grid position therefore indexes them
     * directly in onItemClick.
     */
    List lives;
    List videos;
    List channels;
    private GridView gridView;
    private TextView emptyView;
    private ImageView emptyImage;
    VideoSearchAdapter adapter;
    private String keyword;
    /**
     * One-based index of the last page requested. It is raised before each next-page request and
     * lowered by LoadMoreTask when that page has no list.
     */
    int pageNumber;
    private final int pageSize = 20;
    private InputMethodManager inputMethodManager;
    /**
     * One map is reused by both request methods; all five keys are overwritten on each call, so
     * nothing from a previous search carries over.
     */
    private HashMap requestParams;
    VideoSearchModel searchResult;
    private MovieSelectCallback movieSelectListener;
    private Intent playIntent;
    /**
     * True while the grid sits at its top, so the next scroll away from the top hides the keyboard
     * once.
     */
    private boolean keyboardHidden;
    public VideoBaseSearchFragment() {
        this.hasMore = true;
        this.channels = new ArrayList();
        this.videos = new ArrayList();
        this.lives = new ArrayList();
        this.keyboardHidden = true;
    }

    /**
     * Sends the same query as requestSearch but for a later page; the LoadMoreCallback carries
     * pageSize so the answer can be judged short.
     */
    private void requestMore(int invokeType, int flag, String keyword, int pageNumber, int pageSize) {
        if (!this.hasMore) {
            return;
        }
        if (this.requestParams == null) {
            this.requestParams = new HashMap();
        }
        this.requestParams.put("type", invokeType);
        this.requestParams.put("order", flag);
        this.requestParams.put("content", keyword);
        this.requestParams.put("page", pageNumber);
        this.requestParams.put("perpage", pageSize);
        ApiRequest httpRequest = new ApiRequest("api/app/video/search_video", this.requestParams);
        httpRequest.setResponseClass(VideoSearchModel.class);
        httpRequest.setCallback(new LoadMoreCallback(this, pageSize)).execute();
    }

    private void hideKeyboard() {
        if (this.inputMethodManager.isActive()) {
            this.inputMethodManager.hideSoftInputFromWindow(this.gridView.getWindowToken(), 0);
        }
    }

    private void requestSearch(int invokeType, int flag, String keyword, int type, int pageSize) {
        // Recorded before the request so the result tasks, which read fragment.searchType, branch
        // on the type that was asked for.
        this.searchType = invokeType;
        if (this.requestParams == null) {
            this.requestParams = new HashMap();
        }
        this.requestParams.put("type", invokeType);
        this.requestParams.put("order", flag);
        this.requestParams.put("content", keyword);
        // The fourth argument is the page number sent as "page"; search passes 1.
        this.requestParams.put("page", type);
        this.requestParams.put("perpage", pageSize);
        ApiRequest httpRequest = new ApiRequest("api/app/video/search_video", this.requestParams);
        httpRequest.setResponseClass(VideoSearchModel.class);
        httpRequest.setCallback(new SearchCallback(this, invokeType, pageSize)).execute();
    }

    final void showResults() {
        BitmapUtil.runOnWorker(new Runnable() {
            public void run() {
                VideoBaseSearchFragment.this.emptyView.setVisibility(View.GONE);
                VideoBaseSearchFragment.this.emptyImage.setVisibility(View.GONE);
                VideoBaseSearchFragment.this.gridView.setVisibility(View.VISIBLE);
            }
        });
    }

    final void showEmpty(final int stringId) {
        showKeyboard();
        BitmapUtil.runOnWorker(new Runnable() {
            public void run() {
                VideoBaseSearchFragment.this.emptyView.setVisibility(View.VISIBLE);
                VideoBaseSearchFragment.this.emptyImage.setVisibility(View.VISIBLE);
                VideoBaseSearchFragment.this.gridView.setVisibility(View.GONE);
                VideoBaseSearchFragment.this.emptyView.setText(stringId);
            }
        });
    }

    private void showKeyboard() {
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void search(String keyword) {
        this.keyword = keyword;
        // Starting again from page 1 with hasMore true lets a new keyword page through its results
        // even after an earlier search ran out.
        this.pageNumber = 1;
        this.hasMore = true;
        requestSearch(searchType, 0, keyword, this.pageNumber, pageSize);
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.L2, container, false);
        gridView = (GridView) rootView.findViewById(R.id.Ra);
        emptyView = (TextView) rootView.findViewById(R.id.cA);
        emptyImage = (ImageView) rootView.findViewById(R.id.zf);
        pageNumber=1;
        adapter = new VideoSearchAdapter(getActivity());
        gridView.setAdapter(this.adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hide the keyboard once each time the list leaves its top position
                if(firstVisibleItem == 0) {
                    keyboardHidden = true;
                }
                if(keyboardHidden && firstVisibleItem != 0) {
                    hideKeyboard();
                    keyboardHidden = false;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                System.out.println(scrollState);
                // The check runs only once scrolling has stopped, so each stop sends at most one
                // next-page request.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                // Near the end means within the last three cells: with 40 items, reaching position
                // 37 or more asks for the next page.
                if(view.getLastVisiblePosition() >= view.getCount() - 3) {
                    ++pageNumber;
                    requestMore(searchType,0,keyword,pageNumber,pageSize);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (movieSelectListener != null) {
                    // With a listener set, the tapped item is read from videos, copied into a
                    // MovieModel and handed to the listener instead of navigating.
                    VideoModel videoModel = (VideoModel) videos.get(position);
                    MovieModel movieModel = new MovieModel();
                    movieModel.setCover(videoModel.getShotUrl());
                    // Appending "" turns the numeric id into its string form.
                    movieModel.setId(videoModel.getId() + "");
                    movieModel.setIntro(videoModel.getIntro());
                    movieModel.setUrl(videoModel.getVideoUrl());
                    movieModel.setName(videoModel.getName());
                    movieModel.setDuration(videoModel.getDuration());
                    movieSelectListener.onMovieSelected(movieModel);
                    return;
                }

                if(searchType == 2){
                    if (videos.get(position) != null) {
                        playIntent = new Intent(VideoBaseSearchFragment.this.getActivity(), com.fenvirel.video.VideoPlayingActivity.class);
                        playIntent.putExtra("video_id",((VideoModel) videos.get(position)).getId());
                        startActivity(playIntent);
                    }
                }else if(searchType == 3){
                    if(lives.get(position)!=null){
                        ActivityNavigator.noOpWithIdAndText(getActivity(),((LiveModel) lives.get(position)).getId(),null);
                    }
                }else if(searchType==1){
                    if(channels.get(position)!=null){
                        ActivityNavigator.noOpWithIdAndFlag(getActivity(),((ChannelInfoModel) channels.get(position)).getId(),false);
                    }
                }
            }
        });
        // Fetched here because hideKeyboard and showKeyboard use it, so both need onCreateView to
        // have run first.
        inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return rootView;
    }
}
