/*
 * Runs a screen for composing and publishing a wall post. A post has a title, an optional topic, a
 * pin flag, a location, and either up to nine photos, one video or no media. Media comes from the
 * camera, an album picker, an in-app recorder or a video picker. Each source returns through
 * onActivityResult or a capture listener, which passes the media to showMedia to record the
 * publish type and redraw the preview. publish checks the form, uploads the media through
 * ContentPublisher, posts the content and returns it to the caller under result code 1. A video's
 * GIF thumbnail is built in the background, and a publish tapped before it is ready is deferred
 * until it is.
 */
package com.fenvirel.screenwall;

import app.dialog.OptionListDialog;

import app.publish.ContentPublisher;

import app.util2.Logger;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cyranor.camera.model.AspectRatio;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.picker.photopicker.AlbumActivity;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.screenwall.model.HotTopicDataSource;
import com.fenvirel.screenwall.model.HotTopicModel;
import com.fenvirel.screenwall.model.SSWallContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import app.permission.PermissionInterceptor;

import appstate.AppStateManager;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.LocationHelper;
import app.util2.PrefsStore;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;
import app.util2.VideoEditor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the form's controls itself and uses long clicks on photo tiles to delete them.
 * The layout comes from myLayoutId, and onCreate binds views, applies publishMode and starts
 * loading location and topics.
 */
public class SSPublishActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private RelativeLayout mediaPanel;
    private EditText titleEdit;
    private ImageView protocolIcon;

    private TextView topicLabel;
    private EditText topicEdit;
    private View topicPanel;
    private Switch topSwitch;
    private ListView topicList;
    private WebImageView coverImage;
    private WebImageView frameImage;
    private ImageView previewButton;

    private RelativeLayout photoContainer;
    private View addButton;

    /**
     * Raw list of local paths or http URLs of the chosen photos, in display order. When appending,
     * the album picker is capped at 9 minus its size. The viewer index lookup and deletion both
     * find photos by path in this list.
     */
    private List selectedImages = new ArrayList<>();
    /**
     * 0 while nothing is chosen, 1 for photos, 2 for a video. It is set by showMedia and reset to
     * 0 when the last photo is deleted. publish uses it to pick between the photo and video upload
     * paths.
     */
    private int publishType;
    /**
     * Starts checked when the preference was saved on an earlier visit. publish writes the
     * preference only after the protocol, thumbnail and title checks pass.
     */
    private boolean protocolChecked = CommonUtils.isNotEmptyText(PrefsStore.getString("isCheckProtocol_SSPublish"));
    private String videoPath;
    /**
     * True when the video came from the in-app recorder. It is passed to uploadMedia, and it also
     * lets showMedia accept a video whose getMimeType value is empty.
     */
    boolean coverSelected = false;
    private File cameraFile;
    /**
     * Taken from the video file's getMimeType value in showMedia and passed to uploadMedia as the
     * cover; every showMedia call clears it first.
     */
    private String coverPath = null;
    private HotTopicDataSource hotTopicSource;
    private TopicAdapter topicAdapter;
    /**
     * Suffix for camera temp files, incremented on each capture so every shot on this screen gets
     * a new path.
     */
    private int photoCounter = 0;
    private View emptyView;
    /**
     * 1 by default. A value of 2, read from the launching intent, hides the media panel and
     * enlarges the title editor.
     */
    private int publishMode = 1;
    /**
     * Set when publish is tapped before the video thumbnail key exists. The thumbnail callback
     * clears it and retries publish once the key is non-empty.
     */
    private boolean publishPending;
    /**
     * Both stay 0 until a location arrives; the publish button treats them as known only when both
     * are positive.
     */
    double latitude;
    double longitude;
    /**
     * True when new photos are added to selectedImages, false when they replace it. Both add-tile
     * options set it true, and the camera and album options of the main media dialog set it false.
     */
    boolean appendImages;
    /**
     * One listener serves every photo tile and the add tile, so it tells them apart by the tile's
     * tag.
     */
    private View.OnClickListener photoClickListener;

    /**
     * Places one square tile in a three-column grid inside photoContainer, using absolute margins.
     * The usable width is the screen width minus two 10dp paddings and two 5dp gaps, divided by
     * three. Example: if those come to 30px and 15px on a 1080px screen, the width is 1080 - 60 -
     * 30 = 990, so each tile is 330px. Index 4 then sits at column 1, row 1, giving both margins
     * 345px.
     */
    private void addPhotoView(int index, String photoUri) {
        int padding = BitmapUtil.dpToPx(10);
        int space = BitmapUtil.dpToPx(5);
        final int contentWidth = ScreenInfo.width - padding * 2 - space * 2;
        int itemWidth = contentWidth / 3;

        WebImageView photoView = new WebImageView(this);
        photoView.setMaxBitmapSize(itemWidth);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A null uri makes the add tile, which shows the placeholder image and gets no long-click
        // listener, so it cannot be deleted.
        if (photoUri != null) {
            // Values starting with http load from the network; anything else is read as a local
            // file path.
            if (photoUri.startsWith("http"))
                photoView.setImageUrl(photoUri);
            else photoView.setImagePath(photoUri);
            photoView.setOnLongClickListener(this);
        } else photoView.setImageResource(R.mipmap.P);
        photoView.setOnClickListener(photoClickListener);
        // The tag carries the uri used by the click, long-click and viewer lookups; null marks the
        // add tile.
        photoView.setTag(photoUri);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        int column = index % 3;
        params.leftMargin = (itemWidth + space) * column;
        int row = index / 3;
        params.topMargin = (itemWidth + space) * row;

        photoContainer.addView(photoView, params);
    }

    /**
     * Asks for both location permissions and stores the fix in latitude and longitude. With
     * performPublish true, publish runs once the attempt ends, whether the location was got, the
     * lookup failed or the permission was denied, so posting can go ahead without coordinates. A
     * location is fetched only when every requested permission is granted.
     */
    private void requestLocation(boolean performPublish) {
        XXPermissions.with(this)
                .permission("android.permission.ACCESS_COARSE_LOCATION")
                .permission("android.permission.ACCESS_FINE_LOCATION")
                .interceptor(new PermissionInterceptor(R.string.O4))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all){
                        if (all) {
                            LocationHelper.getLocation(SSPublishActivity.this, false, new LocationHelper.LocationCallback() {

                                @Override
                                public void onLocationChanged(Location location) {
                                }

                                @Override
                                public void onLocationGot(Location location) {
                                    latitude = location.getLatitude();
                                    longitude = location.getLongitude();
                                    if (performPublish) publish();
                                }

                                @Override
                                public void onFailed() {
                                    if (performPublish) publish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never){
                        if (performPublish) publish();
                    }
                });
    }

    /**
     * Opens the recorder in 16:9 with the back camera and no face-point or FPS overlay. A capture
     * of type 1 with a non-empty path and a duration value above 3 becomes the chosen video. A
     * shorter or pathless capture shows a toast, and other types are ignored.
     */
    final void startCameraPreview() {
        com.cyranor.camera.PreviewEngine.from(this)
                .setCameraRatio(AspectRatio.RATIO_16_9)
                .showFacePoints(false)
                .showFps(false)
                .backCamera(true)
                .setPreviewCaptureListener((imagePath, durationMs, type) -> BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case 1: {
                                if (CommonUtils.isNotEmptyText(imagePath) && durationMs > 3) {
                                    LocalImageHelper.LocalVideoFile video = new LocalImageHelper.LocalVideoFile();
                                    video.setFilePath(imagePath);
                                    // Set before showMedia so that its cover check accepts a
                                    // recorded file that has no getMimeType value.
                                    coverSelected = true;
                                    showMedia(2, video);
                                }
                                else ToastUtils.showToast(R.string.s9);
                                break;
                            }
                        }
                    }
                }))
                .startPreview();
    }

    /**
     * Binds views, sets up the paged hot-topic list and builds the shared photo tile listener.
     * showMedia, onClick and addPhotoView all read the fields set here, so onCreate calls this
     * first.
     */
    private void initViews() {
        mediaPanel = findViewById(R.id.eu);
        titleEdit = findViewById(R.id.gu);
        protocolIcon = findViewById(R.id.hu);
        // The checkbox image reflects the value loaded from preferences when the activity was
        // constructed.
        protocolIcon.setImageResource(protocolChecked ? R.drawable.Q : R.drawable.S);
        topicLabel = findViewById(R.id.tu);
        topSwitch = findViewById(R.id.mu);
        topicPanel = findViewById(R.id.ku);
        topicEdit = findViewById(R.id.ou);
        topicList = findViewById(R.id.su);
        topicToggle = findViewById(R.id.du);
        topicAdapter = new TopicAdapter();
        topicList.setAdapter(topicAdapter);
        hotTopicSource = new HotTopicDataSource(20);
        // Both the reload and the load-more callbacks replace the adapter's contents with whatever
        // getUsedDataList returns, whether or not the load succeeded.
        hotTopicSource.setListener(new DataSource.OnDataSourceFinishListener() {

            @Override
            public void onLoadMoreDataFinish(DataSource ds, boolean succ, int errCode, String errStr) {
                topicAdapter.setTopics(ds.getUsedDataList());
            }

            @Override
            public void onReloadDataFinish(DataSource ds, boolean succ, int errCode, String errStr) {
                topicAdapter.setTopics(ds.getUsedDataList());
            }
        });
        topicList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Loads the next page when the last visible row is the adapter's last row, more
                // data exists and no load is running. Example: first 15 and visible 5 give a last
                // index of 19, which matches a count of 20.
                if (hotTopicSource.isHasMore() && (first + visible - 1) == (view.getAdapter().getCount() - 1))
                    if (!hotTopicSource.isLoading()) hotTopicSource.loadData(false);
            }
        });
        topicList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a topic fills both the editable field and the summary label, so the
                // label shows it even while the panel stays open.
                String topic = topicAdapter.getItem(position).getTopic_name();
                topicEdit.setText(topic);
                topicLabel.setText(topic);
                topicLabel.setVisibility(View.VISIBLE);
            }
        });
        addButton = findViewById(R.id.wu);
        frameImage = findViewById(R.id.vu);
        coverImage = findViewById(R.id.uu);
        previewButton = findViewById(R.id.xu);
        previewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Plays whatever videoPath currently holds.
                ActivityNavigator.openVideoPlayer(SSPublishActivity.this, videoPath);
            }
        });
        photoContainer = findViewById(R.id.fu);
        emptyView = findViewById(R.id.cu);

        photoClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BitmapUtil.hideKeyboard(SSPublishActivity.this);
                // Tiles with a path open the viewer at that path's position in selectedImages; the
                // add tile's null tag leads to the camera-or-album dialog.
                String imagePath = (String) view.getTag();
                if (CommonUtils.isNotEmptyText(imagePath)) {
                    // 点击，查看大图
                    ActivityNavigator.openImageViewer(SSPublishActivity.this, selectedImages, selectedImages.indexOf(imagePath));
                } else {
                    // 点击了添加按钮
                    OptionListDialog dialog = new OptionListDialog(SSPublishActivity.this,
                            new int[]{R.string.Fh, R.string.Ch});
                    dialog.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {

                        @Override
                        public void onItemSelect(Dialog dialog, int index) {
                            // Both options append to the existing photos rather than replace them.
                            appendImages = true;
                            // Index 0 opens the camera after permission. Any other index opens the
                            // album, capped at the remaining room: with four photos chosen, 9 - 4
                            // = 5.
                            if (index == 0) {

                                XXPermissions.with(SSPublishActivity.this)
                                        .permission(new String[]{"android.permission.CAMERA"})
                                        .interceptor(new PermissionInterceptor(R.string.ik))
                                        .request(new OnPermissionCallback() {
                                            @Override
                                            public void onGranted(List<String> permissions, boolean all) {
                                                takePhoto();
                                            }

                                            @Override
                                            public void onDenied(List<String> permissions, boolean never) {
                                            }
                                        });
                            } else openAlbum(9 - selectedImages.size());
                        }
                    });
                    dialog.show();
                }
            }
        };
    }

    /**
     * Requests image-read permission, then starts AlbumActivity under request code 0 with maxCount
     * as its cap. The result comes back in onActivityResult with code 10 and an images extra.
     * Denial does nothing.
     */
    final void openAlbum(int maxCount) {
        XXPermissions.with(this)
                .permission(new String[]{"android.permission.READ_MEDIA_IMAGES"})
                .interceptor(new PermissionInterceptor(R.string.M4))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        BitmapUtil.runOnWorker(() -> {
                            Intent intent = new Intent(SSPublishActivity.this, AlbumActivity.class);
                            intent.putExtra("max_count", maxCount);
                            startActivityForResult(intent, 0);
                        });
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                });
    }

    /**
     * Checks the form in order (protocol, video thumbnail, title), saves protocol acceptance and
     * builds the content model. It then takes one of three paths: text only, photos or video. Each
     * path ends by posting through ContentPublisher.publishContent. On success it returns the
     * content with its new id under result code 1 and finishes; on failure it shows a toast and
     * the screen stays open.
     */
    final void publish() {
        if (!protocolChecked) {
            ToastUtils.showToast(getString(R.string.nk));
            return;
        }
        // A video cannot be posted until videoToGif has produced thumbnailKey. The tap is
        // remembered, and showMedia's callback calls publish again.
        if (publishType == 2 && CommonUtils.isEmptyText(thumbnailKey)) {
            publishPending = true;
            ToastUtils.showToast(getString(R.string.ok));
            return;
        }
        String title = titleEdit.getEditableText().toString();
        if (CommonUtils.isEmptyText(title)) {
            ToastUtils.showToast(getString(R.string.pk));
            return;
        }
        // Stored only after the checks above pass, so the protocol box starts checked on later
        // visits.
        PrefsStore.putString("isCheckProtocol_SSPublish", "true");

        final SSWallContentModel content = new SSWallContentModel();
        String topic = topicEdit.getEditableText().toString();
        if (CommonUtils.isNotEmptyText(topic)) {
            content.setTopicName(topic);
        }
        content.setTitle(title);
        content.setLat(latitude);
        content.setLng(longitude);
        content.setTop(topSwitch.isChecked() ? 1 : 0);

        // Text-only posts need no upload but require a title of at least 12 characters. With 11 or
        // fewer the toast shows and nothing is sent.
        if ((selectedImages == null || selectedImages.isEmpty())
                && CommonUtils.isEmptyText(videoPath)) {
            if (title.length() < 12) {
                ToastUtils.showToast(getString(R.string.qk));
            } else {
                // Type 3 marks a text-only post; the photo path sends 2 and the video path sends
                // 1.
                content.setType(3);
                ContentPublisher.publishContent(content, new NetWorkManager.ResultCallback() {

                    @Override
                    public void onResult(boolean success, Object contentId) {
                        BitmapUtil.runOnWorker(new Runnable() {

                            @Override
                            public void run() {
                                if (success) {
                                    ToastUtils.showToast(R.string.Zb);
                                    content.setId((String) contentId);

                                    Intent data = new Intent();
                                    data.putExtra("content", content);
                                    setResult(1, data);

                                    FlutterManager.getManager().sendMsg("onPublishContent", null);
                                    finish();
                                } else {
                                    ToastUtils.showToast(R.string.Wb);
                                }
                            }
                        });

                    }
                });
            }
        } else {
            // The progress dialog stays up until a callback dismisses it, after either a failed
            // upload or a finished post attempt.
            showProgress(getString(R.string.nb));
            if (publishType == 1) {
                content.setType(2);
                // Uploads a copy of the photo paths. The result text is parsed as a JSON array of
                // strings for the picture list, and the whole text is also stored as the cover
                // URL.
                ContentPublisher.uploadList(new ArrayList<String>(selectedImages), new NetWorkManager.ResultCallback() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success) {
                            ArrayList<String> photos = new ArrayList<>();
                            photos.addAll(JSON.parseArray(data.toString(), String.class));
                            content.setPictures(photos);
                            content.setCoverUrl(data.toString());
                            // The picture count comes from the parsed result, not from
                            // selectedImages.
                            content.setPictureNum(photos.size());
                            ContentPublisher.publishContent(content, new NetWorkManager.ResultCallback() {

                                @Override
                                public void onResult(boolean success, Object data) {
                                    BitmapUtil.runOnWorker(new Runnable() {

                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            if (success) {
                                                ToastUtils.showToast(R.string.Zb);
                                                content.setId((String) data);

                                                Intent intent = new Intent();
                                                intent.putExtra("content", content);
                                                setResult(1, intent);

                                                FlutterManager.getManager().sendMsg("onPublishContent", null);
                                                finish();
                                            } else ToastUtils.showToast(R.string.Wb);
                                        }
                                    });
                                }
                            });
                        } else BitmapUtil.runOnWorker(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgress();
                                ToastUtils.showToast(R.string.Ep);
                            }
                        });
                    }
                });
            } else {
                content.setType(1);
                // Reads the video's size for the post, passing 480 to parseIntOr as the default. A
                // rotation of 90 or 270 swaps width and height, so a 1920x1080 clip with rotation
                // 90 is sent as 1080 wide and 1920 high.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    int width = CommonUtils.parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 480);
                    int height = CommonUtils.parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 480);
                    int rotation = CommonUtils.parseIntOr(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
                    if (rotation == 90 || rotation == 270) {
                        int s = width;
                        width = height;
                        height = s;
                    }
                    content.setWidth(width);
                    content.setHeight(height);
                } catch (Exception e) {

                } finally {
                    // Any exception from reading is caught and width and height are left unset, so
                    // the upload below still runs. release sits in finally with its own exception
                    // caught.
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                // uploadMedia receives the cover path, video path, thumbnail key and recorder
                // flag. On success it returns three URLs in the order cover, video, frame.
                ContentPublisher.uploadMedia(coverPath, videoPath, thumbnailKey, coverSelected, new NetWorkManager.ResultCallback() {

                    @Override
                    public void onResult(boolean success, Object data) {
                        if (success) {
                            String[] path = (String[]) data;
                            content.setCoverUrl(path[0]);
                            content.setVideoUrl(path[1]);
                            content.setFrameUrl(path[2]);
                            ContentPublisher.publishContent(content, new NetWorkManager.ResultCallback() {

                                @Override
                                public void onResult(boolean success, Object itemId) {
                                    BitmapUtil.runOnWorker(new Runnable() {

                                        @Override
                                        public void run() {
                                            dismissProgress();
                                            if (success) {
                                                // On success the app state is set to 5. When state 1
                                                // is held, it is requested again with an empty
                                                // callback.
                                                AppStateManager.getInstance().setState(5);
                                                content.setId((String) itemId);
                                                ToastUtils.showToast(R.string.Zb);
                                                Intent intent = new Intent();
                                                intent.putExtra("content", content);
                                                setResult(1, intent);

                                                if (AppStateManager.getInstance().hasState(1)) {
                                                    AppStateManager.getInstance().requestState(1, new NetWorkManager.ResultCallback() {
                                                        @Override
                                                        public void onResult(boolean success, Object json) {

                                                        }
                                                    });
                                                }

                                                FlutterManager.getManager().sendMsg("onPublishContent", null);
                                                finish();
                                            } else ToastUtils.showToast(R.string.Wb);
                                        }
                                    });
                                }
                            });
                        } else BitmapUtil.runOnWorker(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgress();
                                ToastUtils.showToast(R.string.Ep);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Empty while the GIF thumbnail for the current video is being made, then set to the
     * videoToGif result. publish refuses a video post while it is empty.
     */
    private String thumbnailKey;

    /**
     * Records the chosen media and redraws the preview. Type 1 takes an array of photo paths,
     * rebuilds the grid and adds the add tile when there are fewer than nine. Type 2 takes a
     * LocalVideoFile, loads the cover and frame thumbnails, stores the paths and starts thumbnail
     * generation. The grid shows only for photos and the add button only for other types; the
     * empty view is hidden in both cases.
     */
    final void showMedia(int type, Serializable media) {
        // Cleared first so an earlier video's cover does not carry over.
        coverPath = null;
        publishType = type;
        photoContainer.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        addButton.setVisibility(type == 1 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        switch (type) {
            case 1: {
                if (media instanceof String[]) {
                    photoContainer.removeAllViews();
                    String[] photoList = (String[]) media;
                    for (int i = 0; i < photoList.length; ++i)
                        addPhotoView(i, photoList[i]);
                    // Nine photos fill the grid, so the add tile is left out; with eight photos it
                    // goes at index 8.
                    if (photoList.length < 9) {
                        addPhotoView(photoList.length, null);
                    }
                }
                break;
            }
            case 2: {
                LocalImageHelper.LocalVideoFile selectedFile = (LocalImageHelper.LocalVideoFile) media;
                // A video without a file path changes nothing beyond the type and visibility
                // updates above.
                if (CommonUtils.isEmptyText(selectedFile.getFilePath()))
                    return;
                else if (coverSelected || CommonUtils.isNotEmptyText(selectedFile.getMimeType())) {
                    Logger.info("sloth, cover path: %s", selectedFile.getMimeType());
                    coverImage.loadThumbnail(selectedFile.getMimeType(), selectedFile.getFilePath());
                    frameImage.loadThumbnail(selectedFile.getMimeType(), selectedFile.getFilePath());
                    coverPath = selectedFile.getMimeType();
                    videoPath = selectedFile.getFilePath();
                    // Reset before videoToGif starts, so publish waits for this video's key and a
                    // pending tap from an earlier video is dropped.
                    thumbnailKey = "";
                    publishPending = false;
                    VideoEditor.videoToGif(videoPath, 80, 18, 10, new NetWorkManager.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object data) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    // Whatever videoToGif returns is stored, even when success is
                                    // false. The deferred publish runs only when that value is
                                    // non-empty, and the pending flag is cleared either way.
                                    thumbnailKey = (String) data;
                                    boolean pending = publishPending;
                                    publishPending = false;
                                    if (pending && CommonUtils.isNotEmptyText(thumbnailKey)) publish();
                                }
                            });
                        }
                    });
                    return;
                }
            }
            default:
                break;
        }
    }

    /**
     * Hides the media panel and gives the title editor a height of 200 to 300dp.
     */
    private void adjustEditorSize() {
        mediaPanel.setVisibility(View.GONE);
        titleEdit.setMinHeight(BitmapUtil.dpToPx(200));
        titleEdit.setMaxHeight(BitmapUtil.dpToPx(300));
    }

    /**
     * Deletes any leftover file at a new temp path, creates its folder and launches the system
     * camera with a content URI as output, under request code 5. onActivityResult reads the photo
     * back from cameraFile.
     */
    final void takePhoto() {
        cameraFile = new File(NetWorkManager.getCaptureTempPathWithSuffix("" + photoCounter++));
        if (cameraFile.exists()) cameraFile.delete();
        cameraFile.getParentFile().mkdirs();
        Uri fileUri = UriFileUtils.getFileUri(this, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri), 5);
    }

    @Override
    protected int myLayoutId() {
        return R.layout.O0;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both RESULT_OK and the file's existence are checked before the photo is added.
		if (requestCode == 5 && resultCode == RESULT_OK) {
            if (cameraFile != null && cameraFile.exists()) {
                if (!appendImages) selectedImages.clear();
                selectedImages.add(cameraFile.getAbsolutePath());
                showMedia(1, selectedImages.toArray(new String[selectedImages.size()]));
			}
		} else if (requestCode == 0 && resultCode == 10) {
            // Album results arrive under code 10 with a serializable images list; a missing or
            // empty list changes nothing.
            if (data != null) {
                @SuppressWarnings("unchecked")
                List<LocalImageHelper.LocalFile> files = (List<LocalImageHelper.LocalFile>) data.getSerializableExtra("images");
                if (files != null && files.size() > 0) {
                    if (!appendImages) selectedImages.clear();
                    for (LocalImageHelper.LocalFile file : files) {
                        selectedImages.add(file.getFilePath());
                    }
                    showMedia(1, selectedImages.toArray(new String[selectedImages.size()]));
                }
            }
        } else if (requestCode == 1 && resultCode == 11) {
            // Video picker results arrive under code 11 with a video extra.
            if (data != null) {
                showMedia(2, data.getSerializableExtra("video"));
                // Clears a flag left by an earlier recording, so this picked video is uploaded
                // with coverSelected false.
                coverSelected = false;
            }
        }
	}

	/**
	 * Dispatches clicks by view id. The media panel opens the four-option source dialog only while
	 * nothing is chosen, while the empty view always opens it. The other ids toggle the protocol
	 * box, publish, toggle the topic panel, flip the pin switch or open the licence page.
	 */
	@Override
	public void onClick(View view) {
        if (view.getId() == R.id.eu || view.getId() == R.id.cu) {
            if (view.getId() != R.id.eu || publishType == 0) {
                OptionListDialog dialog = new OptionListDialog(SSPublishActivity.this,
                        new String[]{getString(R.string.jk), getString(R.string.kk), getString(R.string.lk),
                                getString(R.string.mk)});
                dialog.setOnItemSelectListener(new OptionListDialog.OnItemSelectListener() {

                    @Override
                    public void onItemSelect(Dialog dialog, int index) {
                        // Options 0 and 1 replace the existing photos; 2 records a video and 3
                        // picks one.
                        if (index == 0) {
                            appendImages = false;
                            XXPermissions.with(SSPublishActivity.this)
                                    .permission(new String[]{"android.permission.READ_MEDIA_IMAGES"})
                                    .permission(new String[]{"android.permission.READ_MEDIA_VIDEO"})
                                    .permission(new String[]{"android.permission.CAMERA"})
                                    .interceptor(new PermissionInterceptor(R.string.F4))
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            // The camera starts only when all requested
                                            // permissions are granted; a partial grant shows a
                                            // toast.
                                            if (all) {
                                                takePhoto();
                                            } else {
                                                ToastUtils.showToast(R.string.Md);
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {

                                        }
                                    });
                        } else if (index == 1) {
                            appendImages = false;
                            openAlbum(9);
                        } else if (index == 2) {
                            XXPermissions.with(SSPublishActivity.this)
                                    .permission(new String[]{"android.permission.RECORD_AUDIO"})
                                    .permission(new String[]{"android.permission.READ_MEDIA_VIDEO"})
                                    .interceptor(new PermissionInterceptor(R.string.T4))
                                    .permission(new String[]{"android.permission.CAMERA"})
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            if (all) {
                                                startCameraPreview();
                                            } else {
                                                ToastUtils.showToast(R.string.Md);
                                            }
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {

                                        }
                                    });
                        } else if (index == 3) {
                            XXPermissions.with(SSPublishActivity.this)
                                    .permission(new String[]{"android.permission.READ_MEDIA_VIDEO"})
                                    .interceptor(new PermissionInterceptor(R.string.N4))
                                    .request(new OnPermissionCallback() {
                                        @Override
                                        public void onGranted(List<String> permissions, boolean all) {
                                            BitmapUtil.runOnWorker(() -> {
                                                Intent intent = new Intent(SSPublishActivity.this, VideoPickerActivity.class);
                                                // Passes 104857600, that is 100 x 1024 x 1024, as
                                                // the picker's maximum size and asks for cover
                                                // editing. Results return under request code 1.
                                                intent.putExtra(VideoPickerActivity.maxSizeKey, 104857600);
                                                intent.putExtra(VideoPickerActivity.editCoverKey, 1);
                                                startActivityForResult(intent, 1);
                                            });
                                        }

                                        @Override
                                        public void onDenied(List<String> permissions, boolean never) {

                                        }
                                    });
                        }
                    }
                });
                dialog.show();
            }
        } else if (view.getId() == R.id.hu) {
            protocolChecked = !protocolChecked;
            protocolIcon.setImageResource(protocolChecked ? R.drawable.Q : R.drawable.S);
        } else if (view.getId() == R.id.ju) {
            // A fix counts as present only when both coordinates are positive. Otherwise location
            // is requested and publish runs from its callback.
            if (latitude > 0 && longitude > 0) publish();
            else requestLocation(true);
        } else if (view.getId() == R.id.ru || view.getId() == R.id.du || view.getId() == R.id.nu) {
            toggleTopicPanel();
        } else if (view.getId() == R.id.lu) topSwitch.toggle();
        else if (view.getId() == R.id.iu) ActivityNavigator.openWebPage(SSPublishActivity.this, AppConfig.contentLicenceUrl);
    }

    /**
     * Shown only while the topic panel is open.
     */
    private View topicToggle;
    /**
     * When closing, slides the topic panel down by its own height over 200ms; when opening, slides
     * it up from below. Closing also copies any typed topic into the summary label and hides the
     * keyboard. An empty field leaves the label as it was.
     */
    private void toggleTopicPanel() {
        if (topicPanel.getVisibility() == View.VISIBLE) {
            topicToggle.setVisibility(View.GONE);
            Animation transAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                    0, TranslateAnimation.RELATIVE_TO_SELF, 1);
            transAnimation.setDuration(200);
            topicPanel.startAnimation(transAnimation);
            topicPanel.setVisibility(View.GONE);
            String topicName = topicEdit.getEditableText().toString();
            if (CommonUtils.isNotEmptyText(topicName)) {
                topicLabel.setText(topicName);
                topicLabel.setVisibility(View.VISIBLE);
            }
            BitmapUtil.hideKeyboard(this);
        } else {
            Animation transAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                    1, TranslateAnimation.RELATIVE_TO_SELF, 0);
            transAnimation.setDuration(200);
            topicPanel.startAnimation(transAnimation);
            topicPanel.setVisibility(View.VISIBLE);
            topicToggle.setVisibility(View.VISIBLE);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ik);
        // initViews runs before adjustEditorSize, which uses views that initViews binds.
        publishMode = getIntent().getIntExtra("publishMode", 1);
        initViews();
        if (publishMode == 2) adjustEditorSize();

        // Asks for a location without publishing, so a later publish tap can skip the request once
        // a fix has arrived.
        requestLocation(false);

        hotTopicSource.loadData(true);
	}

    @Override
    public boolean onLongClick(View view) {
        if (view instanceof ImageView) {
            String imagePath = (String) view.getTag();
            if (CommonUtils.isEmptyText(imagePath))
                return false;
            else {
                DialogUtils.showNonCancelableDialog(this, R.string.x5, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (selectedImages.size() == 1) {
                            selectedImages.clear();
                            if (photoContainer != null) {
                                photoContainer.removeAllViews();
                                photoContainer.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                publishType = 0;
                            }
                        } else {
                            // Removing by object drops the first entry equal to this path.
                            selectedImages.remove(imagePath);
                            if (photoContainer != null)
                                photoContainer.removeAllViews();
                            showMedia(1, selectedImages.toArray(new String[selectedImages.size()]));
                        }
                    }
                }, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Caches a topic row's two text views on the row's tag so recycled rows skip findViewById.
     */
    class TopicViewHolder {
        TextView titleView;
        TextView playCountView;
    }

    /**
     * Shows each hot topic as a hashtag title and a shortened play count.
     */
    class TopicAdapter extends BaseAdapter {

        private List topics = new ArrayList<HotTopicModel>();

        @Override
        public HotTopicModel getItem(int index) {
            return (HotTopicModel) topics.get(index);
        }

        /**
         * Replaces the list with the given items and refreshes the view; a null list keeps the
         * current items.
         */
        public void setTopics(final List backup) {
            BitmapUtil.runOnWorker(new Runnable() {

                @Override
                public void run() {
                    if (backup != null) {
                        topics.clear();
                        topics.addAll(backup);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        @Override
        public long getItemId(int index) {
            // Positions double as ids.
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is given, so the holder is built once
            // per row and then reused.
            if (convertView == null) {
                convertView = View.inflate(SSPublishActivity.this, R.layout.Q5, null);
                TopicViewHolder holder = new TopicViewHolder();
                holder.titleView = convertView.findViewById(R.id.qu);
                holder.playCountView = convertView.findViewById(R.id.pu);
                convertView.setTag(holder);
            }
            TopicViewHolder holder = (TopicViewHolder) convertView.getTag();
            HotTopicModel model = getItem(index);
            holder.titleView.setText("#" + model.getTopic_name());
            holder.playCountView.setText(CommonUtils.formatCountShort(model.getPlay_times()));
            return convertView;
        }
    }
}
