/*
 * Shows one music channel: a header with cover, name and track count above a paged track list
 * handled by MusicBaseFragment. On every onStart it requests the channel info, binds the header
 * and only then reloads the list, so tracks load after the channel is known. The channel id comes
 * from the hosting MusicColumnPageActivity in onCreateView, and both the request and
 * createDataSource use it. Scrolling near the end asks the base class for the next page.
 */
package com.fenvirel.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.model.DataSource;
import com.fenvirel.music.model.MusicColumnModel;
import com.fenvirel.music.model.MusicColumnPageDataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import app.util2.BitmapUtil;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;

public class MusicColumnPageFragment extends MusicBaseFragment{
    private int channelId = 0;

    private View headerView;
    private WebImageView coverImage;
    private TextView titleText;
    private TextView musicNumText;

    /**
     * Sends one request per onStart. Failures are logged, and only error 3002 shows the
     * R.string.Wc toast; a success with a null model leaves both the header and the list
     * untouched.
     */
    private void requestChannelInfo(){
        final HashMap params = new HashMap();
        params.put("channel_id", channelId);

        ApiRequest request = new ApiRequest("api/app/music/get_music_channel_info", params);
        request.setResponseClass(MusicColumnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int error, String errorString) {
                Logger.error("MusicColumnPageActivity  UrlRequest: %s errorCode: %s errorString: %s", request.getUrl(), error, errorString);
                switch (error) {
                    case 3002: {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.show(getActivity(), getResources().getString(R.string.Wc));
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                MusicColumnModel model = (MusicColumnModel) request.getDataModel();
                if(model != null){
                    bindHeader(model);

                    // Reloads without a dialog; the loadData override below returns early while
                    // channelId is 0.
                    loadData(true,false);
                }
            }
        }).execute();
    }

    /**
     * Must run before the list is set up, because onCreateView adds headerView to the list.
     */
    private void initHeader(){
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.H4,null);
        coverImage = (WebImageView) headerView.findViewById(R.id.gi);

        // The division by 16 happens first, so the remainder is lost early: a width of 1000 gives
        // 1000 / 16 = 62 and 62 * 9 = 558, not 562.
        int width = ScreenInfo.screenWidth - coverImage.getPaddingLeft() - coverImage.getPaddingRight();
        int height = width / 16 * 9;
        coverImage.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
        coverImage.setDefaultDrawable(R.mipmap.g);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        titleText = (TextView) headerView.findViewById(R.id.fi);
        musicNumText = (TextView) headerView.findViewById(R.id.ei);
    }

    /**
     * Posted through BitmapUtil.runOnWorker. The count is shown as a plain number followed by
     * R.string.Ad, unlike the formatted count on the all-columns list.
     */
    public void bindHeader(final MusicColumnModel model){
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                coverImage.setImageUrl(model.getPost());
                titleText.setText(model.getName());
                musicNumText.setText(model.getMusicNum() + getResources().getString(R.string.Ad));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activityRef = new WeakReference<>(getActivity());

        // The cast requires this fragment to be hosted by MusicColumnPageActivity.
        channelId = ((MusicColumnPageActivity) getActivity()).getChannelId();

        initHeader();

        rootView = inflater.inflate(R.layout.W2, container, false);
        listView = (ListView) rootView.findViewById(R.id.xi);
        adapter = createAdapter();

        listView.addHeaderView(headerView);
        // A blank 50dp footer keeps the last track row from ending at the bottom edge.
        View view = new View(getActivity());
        view.setLayoutParams(new AbsListView.LayoutParams(ScreenInfo.screenWidth, BitmapUtil.dpToPx(50)));
        listView.addFooterView(view);
        // The header and footer are added before setAdapter, and both count toward getCount in the
        // scroll check below.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The margin is three rows because the count includes the header and footer. With
                // 20 tracks the count is 22, so paging starts once the last visible position
                // reaches 19.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() >= view.getCount() - 3) {
                    // Loads only when a data source exists, it reports more pages and the base
                    // class flag canLoadMore allows it.
                    if (null != dataSource && dataSource.isHasMore()) {
                        if (canLoadMore)
                            loadMore(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        requestChannelInfo();
    }

    @Override
    protected MusicBaseAdapter createAdapter() {
        // Passes listView, so it must be called after the list view has been found, as
        // onCreateView does.
        return new MusicColumnPageListViewAdapter(getActivity(), listView);
    }

    @Override
    protected DataSource createDataSource() {
        return new MusicColumnPageDataSource(PAGE_SIZE, channelId);
    }

    @Override
    protected MusicDataManager.MusicSource getMusicSource(){
        return MusicDataManager.MusicSource.MCPF;
    }

    @Override
    protected void loadData(final boolean reload,final boolean showDialog) {
        if(channelId == 0){
            return;
        }
        super.loadData(reload,showDialog);
    }
}
