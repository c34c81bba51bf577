/*
 * Lets the user pick a material video by category, record a clip, and join the two into one file
 * that is returned to the caller. Categories load from the server into tabs, and the chosen tab
 * refreshes MaterialDataSource, whose finish callbacks fill the grid adapter. Confirming a cell
 * downloads its video and then asks for camera permission; CameraPermissionCallback and
 * VideoCheckRunnable bring the recording back to processVideo, which stitches the two files and
 * shows a playback preview. localPath holds the stitched result that the confirm view returns.
 */
package com.fenvirel.ffmpeg.connect;

import app.callback.DownloadCallback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.material.model.MaterialDataSource;
import com.fenvirel.material.model.MaterialModel;
import com.fenvirel.material.model.MaterialTypeModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.HorizontalTabView;
import com.fenvirel.view.ImSmartVideoView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;
import app.permission.PermissionInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.VideoEditor;

public class VideoConnectSelectActivity extends BaseActivity implements DataSource.OnDataSourceFinishListener, View.OnClickListener {

    private View baseContentView;
    private View progressView;
    private RelativeLayout previewLayout;
    private Button confirmButton;
    private GridView gridView;
    private HorizontalTabView tabView;
    private MaterialAdapter adapter;
    private MaterialDataSource dataSource;
    private MaterialTypeModel selectedType;
    /**
     * Raw list of MaterialTypeModel, and tab indices map straight onto its positions.
     */
    private List typeList;
    private TextView cancelButton, confirmView;
    private ImSmartVideoView videoView;
    /**
     * Path of the stitched video; it is set only when stitching succeeds and is null until then.
     */
    private String localPath;
    /**
     * Material chosen when the confirm button is pressed; processVideo reuses its URL to find the
     * downloaded file.
     */
    private MaterialModel selectedModel;

    /**
     * Switches the grid to the category at a tab index and reloads it. Nothing happens while no
     * categories have loaded, and the index is not range-checked here.
     */
    private void selectType(int index) {
        if (CommonUtils.isNotEmptyCollection(typeList)) {
            selectedType = (MaterialTypeModel) typeList.get(index);
            dataSource.refresh(selectedType.getId());
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.j1;
    }

    private void initViews() {
        // The base layout's first child holds the material picker, which showPreview hides later.
        baseContentView = ((ViewGroup) getBaseLayout()).getChildAt(0);
        progressView = findViewById(R.id.iB);
        previewLayout = (RelativeLayout) findViewById(R.id.kB);
        confirmButton = (Button) findViewById(R.id.hB);
        // A download starts only when the selection still resolves to a model; a selection left
        // out of range by a shorter list is ignored.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialModel model = adapter.getSelectedModel();
                if (model != null) {
                    selectedModel = model;
                    downloadVideo(model.getVideoUrl());
                }
            }
        });

        tabView = (HorizontalTabView) findViewById(R.id.qB);
        tabView.setListener(new HorizontalTabView.OnTabSelectListener() {
            @Override
            public void onTabSelected(int index, TextView tabView) {
                selectType(index);
            }
        });
        gridView = (GridView) findViewById(R.id.jB);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Center the grid horizontally, leaving the remaining screen width as side margins
        int width = ScreenInfo.screenWidth - BitmapUtil.dpToPx(310);
        int margin = BitmapUtil.dpToPx(5);
        // For example, on a 1080 px screen where dpToPx(310) gives 930, the leftover 150 px yields
        // a side margin of 75 px each.
        layoutParams.setMargins(width / 2, margin, width / 2, margin);
        // Vertically, the grid fits between the tab strip and the confirm button.
        layoutParams.addRule(RelativeLayout.BELOW, tabView.getId());
        layoutParams.addRule(RelativeLayout.ABOVE, confirmButton.getId());
        gridView.setLayoutParams(layoutParams);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // More items load only when there are over six and the last one is visible; for
                // example, 10 items with first visible 4 and 6 visible gives 4 + 6 = 10 and
                // triggers a load. This callback can fire many times at the bottom, so isHasMore
                // gates every request.
                if (totalItemCount > 6 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (dataSource.isHasMore()) {
                        dataSource.loadData(false);
                    }
                }
            }
        });
        adapter = new MaterialAdapter(this);
        gridView.setAdapter(adapter);
        videoView = (ImSmartVideoView) findViewById(R.id.O9);
        cancelButton = (TextView) findViewById(R.id.M9);
        cancelButton.setOnClickListener(this);
        confirmView = (TextView) findViewById(R.id.N9);
        confirmView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Cancel finishes the screen without setting a result.
        if (view == cancelButton) {
            finish();
        } else if (view == confirmView) {
            // Returns the stitched path under "path" with result code 1501 and currentTimes fixed
            // at 0; the path is null if no stitch has succeeded yet.
            setResult(1501, new Intent().putExtra("path", localPath)
                    .putExtra("currentTimes", 0));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.E5);
        initViews();
        // The data source must exist before loadMaterialTypes runs, because its response calls
        // selectType, which refreshes it; the scroll listener also depends on it.
        dataSource = new MaterialDataSource(10, 1);
        dataSource.setListener(this);
        loadMaterialTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // initViews assigns videoView, so it is non-null once onCreate has run.
        videoView.stopPlayback();
    }

    /**
     * Requires selectedModel to be set, which the confirm button does before the download starts.
     */
    final void processVideo(String videoPath) {
        // Uses the same URL-to-path mapping as downloadVideo, so this resolves to the downloaded
        // material file.
        String tempFile = NetWorkManager.getFilePathByName(selectedModel.getVideoUrl());
        showProgress();
        Logger.info("VideoConnect videoPath1  %s localUrl %s",tempFile , videoPath);
        // The downloaded material is passed first and the recorded clip second.
        VideoEditor.stitchTwoMp4Videos(tempFile, videoPath, new NetWorkManager.ResultCallback() {
            @Override
            public void onResult(boolean success, Object arg) {
                Logger.info("VideoConnect onResult %s data %s", success, arg);
                if (success) {
                    // Stored before the preview appears so the confirm view can return it.
                    localPath = (String) arg;
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            showPreview();
                        }
                    });
                    // Playback is scheduled as a separate task 300 ms after the preview switch is
                    // handed off.
                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoView.setVideoSource(localPath, true);
                            videoView.togglePlayback();
                        }
                    }, 300);
                } else {
                    // On failure, the picker stays in place and only the progress indicator is
                    // cleared.
                    dismissProgress();
                    ToastUtils.show(R.string.ge);
                }
            }
        });
    }

    private void downloadVideo(String url) {
        showProgress();
        // Local target path derived from the URL; processVideo later recomputes it the same way.
        String fileName = NetWorkManager.getFilePathByName(url);
        NetWorkManager.getManager().downloadFile(fileName, url, new DownloadCallback() {
            @Override
            public void onFailure(int code, String reason) {
                super.onFailure(code, reason);
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onLoading(long loaded, long targetSize) {
                super.onLoading(loaded, targetSize);
                // The download counts as finished when loaded equals targetSize, and only then is
                // camera permission requested.
                if (loaded == targetSize) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            requestCameraPermission();
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides both the picker and the progress indicator and shows the preview layout in their
     * place.
     */
    private void showPreview() {
        progressView.setVisibility(View.GONE);
        baseContentView.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
    }

    private void loadMaterialTypes() {
        // business_id is sent as 1; request failures are ignored, which leaves the tab strip
        // empty.
        HashMap requestParam = new HashMap();
        requestParam.put("business_id", 1);
        new ApiRequest("api/video/get_material_type", requestParam).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int status, String message) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getDataObject() != null) {
                    // A missing or empty list leaves the screen without tabs, and the grid never
                    // loads.
                    List typeList = JSON.parseArray(request.getDataObject().getString("list"), MaterialTypeModel.class);
                    if (CommonUtils.isNotEmptyCollection(typeList)) {
                        showMaterialTypes(typeList);
                    }
                }
            }
        }).execute();
    }

    private void showMaterialTypes(List typeList) {
        this.typeList = typeList;
        if (CommonUtils.isNotEmptyCollection(typeList)) {
            // The first category's data is requested straight away, and its tab is marked as
            // selected with index 0 once the tabs are set.
            selectType(0);
            List tabNames = new ArrayList(typeList.size());
            for (MaterialTypeModel type : (List<MaterialTypeModel>) typeList) {
                tabNames.add(type.getName());
            }
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    tabView.setTabs(tabNames, 0, true);
                }
            });
        }
    }

    /**
     * Grid adapter over the data source's list; selectedIndex is kept across setData calls rather
     * than reset.
     */
    private class MaterialAdapter extends BaseAdapter {

        private List dataList;
        private int selectedIndex;
        private Context context;

        public MaterialAdapter(Context context) {
            this.dataList = new ArrayList();
            // Starting at index 0 means the first cell is selected as soon as data exists.
            this.selectedIndex = 0;
            this.context = context;
        }

        public MaterialModel getSelectedModel() {
            // The bounds check covers an index kept from a longer list: for example, index 7 with
            // a 5-item list returns null, so confirm does nothing.
            if (CommonUtils.isNotEmptyCollection(dataList) && selectedIndex >= 0 && selectedIndex < dataList.size()) {
                return (MaterialModel) dataList.get(selectedIndex);
            }
            return null;
        }

        /**
         * Replaces the whole list rather than appending to it; a null list empties the grid.
         */
        public void setData(final List data) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    dataList.clear();
                    if (data != null) {
                        dataList.addAll(data);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Each new cell is inflated once at 150 dp square with 1 dp padding, and recycled
            // cells reuse the ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.B6, null);
                ViewHolder holder = new ViewHolder();
                holder.playButton = (ImageView) convertView.findViewById(R.id.oB);
                holder.selectedMark = (ImageView) convertView.findViewById(R.id.pB);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.nB);
                holder.previewImage = (WebImageView) convertView.findViewById(R.id.mB);
                holder.previewImage.setMaxBitmapSize(BitmapUtil.dpToPx(150));
                holder.previewImage.setRoundCornersWithRatio(true, 0, 0.030201342F);
                holder.durationText = (TextView) convertView.findViewById(R.id.lB);
                int padding = BitmapUtil.dpToPx(1);
                convertView.setPadding(padding, padding, padding, padding);
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        BitmapUtil.dpToPx(150),
                        BitmapUtil.dpToPx(150)));
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            final MaterialModel model = (MaterialModel) dataList.get(position);
            // The selection look is set on every bind, because a recycled view still carries the
            // previous cell's highlight.
            if (selectedIndex == position) {
                holder.itemLayout.setBackground(context.getResources().getDrawable(R.drawable.B2));
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundColor(0);
            }
            holder.durationText.setText(CommonUtils.formatDurationShort(model.getDuration()));
            holder.previewImage.setImageUrl(model.getPreviewUrl());
            // Listeners are rebound on each bind so that they capture this position and model
            // rather than those of the view's earlier cell.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redrawing every cell removes the highlight from the previously selected
                    // cell.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityNavigator.openVideoPlayer(VideoConnectSelectActivity.this, model.getVideoUrl());
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView playButton;
            ImageView selectedMark;
            RelativeLayout itemLayout;
            WebImageView previewImage;
            TextView durationText;
        }
    }

    /**
     * Runs only after the material download completes; the callback carries the flow on into the
     * camera preview.
     */
    private void requestCameraPermission() {
        XXPermissions.with(this)
                .permission("android.permission.CAMERA")
                .interceptor(new PermissionInterceptor(R.string.T4))
                .request(new CameraPermissionCallback(this));
    }

    @Override
    public void onReloadDataFinish(DataSource dataSource, boolean success, int result, String requestKey) {
        // The grid updates only when the selected category's id matches the data source's current
        // type, and the success flag is not checked.
        if (selectedType != null && selectedType.getId() == this.dataSource.getType()) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(VideoConnectSelectActivity.this.dataSource.getUsedDataList());
                }
            });
        }
    }

    @Override
    public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int result, String requestKey) {
        // Uses the same type check as a reload, and the adapter again receives the whole
        // getUsedDataList.
        if (selectedType != null && selectedType.getId() == this.dataSource.getType()) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(VideoConnectSelectActivity.this.dataSource.getUsedDataList());
                }
            });
        }
    }
}
