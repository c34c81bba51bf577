/*
 * Shows a grid of past live broadcasts, either the signed-in user's own (no "userId" extra, so
 * `userId` is 0) or another user's. `onCreate` reads the intent extras and then calls `initViews`,
 * which builds the grid, the optional header, the adapter and the listeners, and loads the first
 * page. `loadData` drives a single `LiveHistoryDataSource` whose callbacks push the accumulated
 * list into the adapter on the UI thread. For the own-history case, a header banner is fetched
 * from api/live/get_icon. Tapping the banner picks a gallery image (request 1000), crops it 16:9
 * into `cropUri` (request 1001), uploads it, and saves it via `setLiveIcon`. Long-pressing a cell
 * offers a delete menu that calls api/live/delete_live and reloads.
 */
package com.fenvirel.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.R;
import com.fenvirel.base.BaseActivity;
import app.dialog.ClickItemHolder;
import com.fenvirel.live.model.LiveHistoryDataSource;
import com.fenvirel.live.model.LiveModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.utils.CheckUtils;
import app.util2.ImageUploader;
import com.fenvirel.utils.LinkUtils;
import app.util2.LogUtils;
import com.fenvirel.utils.ScreenUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.GridViewWithHeaderAndFooter;
import actionsheet.PopupMenuHelper;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.FilePaths;

import java.io.File;

public class LiveHistoryActivity extends BaseActivity {

    private LiveHistoryAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    private RelativeLayout emptyView;
    /**
     * Read from the "fromType" extra, default 3, and passed unchanged to the data source.
     */
    private int fromType;
    private String fromId;
    /**
     * 0 when the intent carries no "userId" extra, which is what makes `isSelfLive` true.
     */
    private long userId;
    /**
     * Created once on the first `loadData` call and reused for reloads and later pages.
     */
    private LiveHistoryDataSource dataSource;
    /**
     * Remembers which grid position the delete menu was opened for; `deleteLive` reads it back
     * when the menu entry is clicked.
     */
    private ClickItemHolder itemMenu;
    private PopupMenuHelper popupMenu;
    /**
     * Set lazily by `getCropUri`; the same Uri is handed to the crop intent as its output and
     * later uploaded in the 1001 branch of `onActivityResult`.
     */
    private Uri cropUri;
    private WebImageView headerImage;
    /**
     * Decides whether the header banner, the toolbar menu and the long-press delete menu exist.
     */
    private boolean isSelfLive = false;

    /**
     * `isReload` true restarts from the first page, false asks for the next page. The listener is
     * attached only when the source is first created, so later calls just trigger loads.
     */
    private void loadData(final boolean isReload) {
        if (dataSource == null) {
            dataSource = new LiveHistoryDataSource(8, fromType, userId, fromId);
            dataSource
                    .setListener(new DataSource.OnDataSourceFinishListener() {
                        @Override
                        public void onReloadDataFinish(DataSource source,
                                                       final boolean success, int errorCode, String errorMessage) {
                            org.kymjs.kjframe.c.c_2.a("sloth, -----onReloadDataFinish: %s", success);
                            // Failed loads leave the grid and the empty view exactly as they were.
                            if (success) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The whole accumulated list is handed over because the
                                        // adapter replaces its contents rather than appending.
                                        if (dataSource.getDataList() != null) {
                                            adapter.setLiveModels(dataSource
                                                    .getDataList().getDataList());
                                        }
                                        // The empty placeholder shows when the source has no list
                                        // at all or an empty one, and hides otherwise.
                                        emptyView.setVisibility((dataSource
                                                .getDataList() == null || CheckUtils
                                                .isEmpty(dataSource.getDataList()
                                                        .getDataList()))
                                                ? View.VISIBLE : View.GONE);
                                        // `headerImage` is only created for the own-history case,
                                        // so it is null when viewing someone else.
                                        if (headerImage != null) {
                                            headerImage.setBackgroundColor(getResources().getColor(R.color.header_image_default));
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadMoreDataFinish(DataSource source,
                                                         final boolean success, int errorCode, String errorMessage) {
                            org.kymjs.kjframe.c.c_2.a("sloth, -----onLoadMoreDataFinish: %s", success);
                            if (success) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Load-more also passes the full list, not just the new
                                        // page, for the same replace-not-append reason; the empty
                                        // view is not touched here.
                                        if (dataSource.getDataList() != null) {
                                            adapter.setLiveModels(dataSource
                                                    .getDataList().getDataList());
                                        }
                                    }
                                });
                            }

                        }
                    });
        }

        org.kymjs.kjframe.c.c_2.a("sloth, mLiveDataSource: %s,  isReload: %s", dataSource, isReload);
        dataSource.loadData(isReload);
    }

    /**
     * Builds the own-history banner sized to a 16:9 box the width of the screen minus 10dp. For
     * example, a screen 1080 pixels wide at density 3 gives 1080 - 30 = 1050 wide and 1050 * 9 /
     * 16 = 590 high. It then requests the current icon and adds the header to the grid. It is
     * called from `initViews` before the adapter is set.
     */
    private void initHeaderView() {
        final View header = View.inflate(this, R.layout.live_list_header_layout, null);
        headerImage = header.findViewById(R.id.image_live_header);

        headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 is what `onActivityResult` matches to start the crop step.
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intentFromGallery,
                        1000);
            }
        });
        headerImage.setMaxBitmapSize(ScreenUtils.screenWidth - UiUtils.dp2px(10));
        // The cast requires the inflated image's layout params to be margin params supplied by its
        // parent in the header layout.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerImage
                .getLayoutParams();
        layoutParams.width = ScreenUtils.screenWidth - UiUtils.dp2px(10);
        layoutParams.height = layoutParams.width * 9 / 16;
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage.setLayoutParams(layoutParams);
        ApiRequest request = new ApiRequest("api/live/get_icon");
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int error_code,
                                      String msg) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // Failures and empty or unparsable responses are silently ignored, so the banner
                // keeps its default look.
                if (request != null && CheckUtils.isNotEmpty(request.getData())) {
                    try {
                        final JSONObject jsonObject = JSON.parseObject(request.getData());
                        final String url = (String) jsonObject.get("url");
                        if (CheckUtils.isNotEmpty(url)) {
                            // View changes are posted to the UI thread because the request
                            // callback is not assumed to run there.
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    headerImage.setImageUrl(url);
                                    // This header view is revealed only once a non-empty icon url
                                    // has arrived.
                                    header.findViewById(R.id.image_live_become_manager).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        request.execute();
        gridView.addHeaderView(header);
    }

    /**
     * Must run after `isSelfLive` is set in `onCreate`, because that flag decides whether the
     * header is built.
     */
    private void initViews() {
        gridView = findViewById(R.id.gridview);
        gridView.setVerticalSpacing(UiUtils.dp2px(10));
        if (isSelfLive) {
            initHeaderView();
        }
        emptyView = findViewById(R.id.ly_empty);
        adapter = new LiveHistoryAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging triggers only when scrolling stops with the last cell visible. The count
                // includes the header row, so with a header plus 8 items it fires when the last
                // visible position is 8.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // `isHasMore` stops further page requests once the source reports no more
                    // data.
                    if (dataSource != null && dataSource.isHasMore()) {
                        loadData(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LiveModel liveModel = adapter.getItem(position);
                if (liveModel != null) {
                    LinkUtils.openLiveRoom(LiveHistoryActivity.this, liveModel.getId(), null);
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes every long press, so no item click follows it even when
                // no menu is shown.
                if (isSelfLive) {
                    showItemMenu(position);
                }
                return true;
            }
        });
        // The first page is requested as a reload.
        loadData(true);
    }

    /**
     * Runs the two-step banner flow: the gallery pick (1000) feeds a system crop intent, and the
     * crop result (1001) is uploaded. Cancelled or empty results in either step do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("requstcode %s resultCode = %s data = %s", requestCode, resultCode,
                data);
        if (requestCode == 1000 && resultCode == RESULT_OK
                && null != data) {
            Uri uri = data.getData();
            // The crop asks for a 16:9 selection written to the file behind `getCropUri`, rather
            // than returned in the result intent.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 16);
            intent.putExtra("aspectY", 9);
            intent.putExtra("output", getCropUri());
            // Output size is based on screen height. For example, a height of 1920 requests 1920
            // by 1920 * 9 / 16 = 1080.
            intent.putExtra("outputX", ScreenUtils.screenHeight);
            intent.putExtra("outputY", ScreenUtils.screenHeight * 9 / 16);
            LogUtils.info("output x %s y = %s", ScreenUtils.screenHeight, ScreenUtils.screenHeight * 9 / 16);
            intent.putExtra("scale", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, 1001);
        } else if (requestCode == 1001 && resultCode == RESULT_OK
                && null != data) {
            // Uploads the file at `cropUri` rather than anything inside `data`, because the crop
            // output was directed there.
            org.kymjs.kjframe.c.c_2.a("sloth,requestCode---" + requestCode + "---cropUri: " + cropUri);
            showProgress();
            ImageUploader.uploadUri(cropUri, 2,
                    new FilePaths.ResultCallback() {
                        @Override
                        public void onResult(boolean success, final Object result) {
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    // On success the result is treated as the uploaded image url,
                                    // shown in the banner at once, and then saved to the server by
                                    // `setLiveIcon`. On failure only a toast appears.
                                    if (success) {
                                        String imageUrl = (String) result;
                                        headerImage.setImageUrl(imageUrl);
                                        setLiveIcon(imageUrl);
                                    } else {
                                        UiUtils.showToast(R.string.image_upload_failed, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.activity_live_history_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromType = getIntent().getIntExtra("fromType", 3);
        fromId = getIntent().getStringExtra("fromId");
        userId = getIntent().getLongExtra("userId", 0);
        // No "userId" extra means the user is viewing their own history.
        isSelfLive = userId == 0;
        if (isSelfLive) {
            setTitle(R.string.live_history);
            updateToolbarMenu();
        } else {
            setTitle(R.string.live_other_history);
        }
        org.kymjs.kjframe.c.c_2.a("sloth,直播历史参数fromType: %s,  fromId:  %s,  userId:  %s", fromType, fromId, userId);
        initViews();
    }

    /**
     * Builds the crop target Uri once from `FilePaths.getCropImagePath()`, creating missing parent
     * directories first. Later calls return the same Uri.
     */
    public Uri getCropUri() {
        if (cropUri == null) {
            File target = new File(FilePaths.getCropImagePath());
            if (!target.getParentFile().exists()) {
                target.getParentFile().mkdirs();
            }
            cropUri = Uri.fromFile(target);
        }
        return cropUri;
    }

    /**
     * Acts on the grid position stored in `itemMenu` by `showItemMenu`. Only `type` 0 (delete) is
     * handled, and other values do nothing. On success a toast is shown and the list is reloaded
     * from the first page. On failure only a toast is shown.
     */
    private void deleteLive(int type) {
        if (itemMenu.getPosition() >= 0) {
            LiveModel liveModel = adapter.getItem(itemMenu.getPosition());
            if (liveModel != null) {
                switch (type) {
                    case 0: {
                        ApiRequest request = new ApiRequest("api/live/delete_live");
                        request.addParam("id", liveModel.getId());
                        request.setCallback(new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFailed(ApiRequest request, int error_code,
                                                      String msg) {
                                UiUtils.showToast(R.string.delete_live_failed, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void requestFinished(ApiRequest request) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiUtils.showToast(R.string.delete_live_success, Toast.LENGTH_SHORT);
                                        loadData(true);
                                    }
                                });
                            }
                        });
                        request.sendRequest(1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The popup and its click holder are created once and reused. Only the stored position changes
     * per long press, so the shared click listener deletes the item most recently pressed. The
     * menu offers a single "delete" entry.
     */
    private void showItemMenu(final int position) {
        if (popupMenu == null) {
            popupMenu = new PopupMenuHelper();
        }
        if (itemMenu == null) {
            itemMenu = new ClickItemHolder();
            itemMenu.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Integer tag of the clicked view is passed straight through as the
                    // `deleteLive` type.
                    deleteLive((Integer) v.getTag());
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }
                }
            });
        }
        itemMenu.setPosition(position);
        if (position >= 0) {
            String deleteStr = getString(R.string.delete);
            String[] text = {deleteStr};
            popupMenu.show(text, this, gridView, itemMenu);
        }
    }

    /**
     * Empty urls are skipped, so no request is sent.
     */
    private void setLiveIcon(String url) {
        if (CheckUtils.isNotEmpty(url)) {
            ApiRequest request = new ApiRequest("api/live/set_live_icon");
            request.addParam("living_icon", url);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int error_code,
                                          String msg) {
                    UiUtils.showToast(R.string.live_icon_failed, Toast.LENGTH_SHORT);
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    UiUtils.showToast(R.string.live_icon_success, Toast.LENGTH_SHORT);
                }
            });
            request.sendRequest(1);
        }
    }
}
