/*
 * Publishes a local video as a movie. The user picks a file through the in-app picker or the
 * system file chooser, fills in title, intro and tag, accepts the protocol and taps publish.
 * Publishing follows chooseMode: mode 2 transcodes first through TranscodeCallback, mode 1 tries a
 * four-frame cover through generateVideoCover, and other modes upload directly; each path leads to
 * uploadVideo, which queues the file with a VideoUploadCallback. Picker results set videoPath,
 * tagId, recommendMode and chooseMode, and the publish step reads them. loadUploadCount fetches
 * the upload quota, and canUploadMore checks it before a new video can be chosen.
 */
package com.fenvirel.chatroom.cinema;

import app.crypto.AesCipher;
import app.crypto.VideoHomePaths;

import app.dialog.ClickItemHolder;
import app.dialog.TutorialSelectDialog;

import actionsheet.PopupMenuHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.cyranor.media.VideoInfo;
import com.cyranor.video.utils.VideoInfoUtils;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.chatroom.model.MovieUploadResultModel;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.VideoTag;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.TransferListActivity;
import com.fenvirel.transfer.UploadVideoChooseModeActivity;
import com.fenvirel.transfer.UploadQueueManager;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import app.permission.PermissionInterceptor;

import app.util2.Logger;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.FileSelectUtils;
import app.util2.PrefsStore;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;
import app.util2.VideoTagManager;

public class MoviePublishActivity extends BaseActivity implements View.OnClickListener {

    private final boolean fixedFlag = false;
    private EditText titleEdit;
    private EditText introEdit;
    private ImageView protocolCheckIcon;
    private TextView tagText;
    private View tagToggleView;
    private ListView tagListView;
    private View coverLayout;
    private WebImageView coverImage;
    private ImageView playButton;
    private View submitButton;
    private TutorialSelectDialog coverDialog;
    private TutorialSelectDialog modeDialog;
    private TutorialSelectDialog remindDialog;
    private LinearLayout modeLayout;
    private TextView modeText;

    private ClickItemHolder sourcePickerDialog;
    private PopupMenuHelper mediaSourceDialog;

    private List tagList;
    private TagAdapter tagAdapter;

    /**
     * Starts checked when the preference holds any non-empty text; the publish handler stores
     * "true" there once validation passes, so the box stays checked on later visits.
     */
    private boolean protocolChecked = CommonUtils.isNotEmptyText(PrefsStore.getString("isCheckProtocol_MoviePublish"));
    /**
     * Codec mode that VideoInfoUtils suggests for the picked video; it is 0 until a pick, and the
     * mode screen refuses to open while it is not positive.
     */
    private int recommendMode = 0;
    /**
     * Mode that publishing follows; each pick sets it equal to recommendMode, and a positive value
     * returned by the mode screen overrides it.
     */
    private int chooseMode = 0;
    /**
     * Path of the picked video; it is empty until a pick succeeds, and publishing refuses to run
     * without it.
     */
    String videoPath;
    /**
     * Id of the tag chosen from the list; TranscodeResultCallback reads it again when its cover
     * step completes.
     */
    long tagId;

    public MoviePublishActivity() {
    }

    /**
     * Reports through callback whether a four-frame cover was captured, uploaded and passed audit.
     * A non-VIP user, an empty path, a missing file, a size outside the range or an exception each
     * report false without capturing. Otherwise the capture writes a time-stamped jpeg, and
     * CoverCaptureListener continues from there.
     */
    final void generateVideoCover(String videoPath, VideoCoverCallback callback) {
        if (!CommonUtils.isNotEmptyText(videoPath) || !SessionManager.getInstance().isVip()){
            if (callback != null) {
                callback.onCompleted(false);
            }
            return;
        }
        try {
            File file = new File(videoPath);
            if (file.exists()) {
                long length = file.length();
                // four-frame cover only for files over 45 MB and up to 3 GB
                if (length > 45 * 1024 * 1024 && length <= 3L * 1024 * 1024 * 1024) {
                    String file1 = System.currentTimeMillis() + "_video_pic";
                    String deletePtpPictuteFile = VideoHomePaths.deletePtpPictureFile(file1 + ".jpeg");
                    VideoInfoUtils.getVideoFourCover(MoviePublishActivity.this, videoPath, deletePtpPictuteFile, new CoverCaptureListener(this, deletePtpPictuteFile, callback));
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onCompleted(false);
        }
    }

    /**
     * Registers a movie uploaded through object storage; VideoUploadCallback or
     * CoverUploadCallback calls it. The duration sent defaults to 600; otherwise it is the
     * VideoInfo duration divided by 1,000,000, so 95,000,000 gives 95. A missing VideoInfo or a
     * non-positive duration keeps 600. The outcome shows only as a toast: Ep on failure, Hp on
     * success.
     */
    final void submitMovieInfo(String videoPath, String coverUrl, String playUrl, String title, String intro) {
        final String url = playUrl;
        VideoInfo videoInfo = VideoInfoUtils.getVideoInfo(videoPath);
        long video_long = 600L;
        if (videoInfo != null) {
            long duration = videoInfo.duration;
            if (duration > 0) {
                video_long = duration / 1000000L;
            }
        }

        ApiRequest req = new ApiRequest("api/space/upload_cos_movie_file");
        req.addParam("duration", video_long);
        req.addParam("cover_url", coverUrl);
        req.addParam("play_url", url);
        req.addParam("name", title);
        req.addParam("intro", intro);
        req.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int code, String msg) {
                        BitmapUtil.showToastResId(R.string.Ep);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        BitmapUtil.showToastResId(R.string.Hp);
                    }
                })
                .sendRequest(1);
    }

    /**
     * Time of the last accepted publish tap, used for a one-second debounce.
     */
    private long lastClickTime = 0L;
    /**
     * With the starting value of 2, a non-VIP user is already at the limit until loadUploadCount
     * replaces it.
     */
    private int uploadedCount = 2;

    /**
     * Quota gate run before choosing a video. uploadedCount plus UploadQueueManager's pending
     * total must stay below 2 for non-VIP users and below 20 for VIP users. Example: a VIP with 15
     * uploaded and 5 pending reaches 20, so toast d1 shows and false is returned; with 4 pending
     * it returns true.
     */
    private boolean canUploadMore() {
        if (!SessionManager.getInstance().isVip() && uploadedCount + UploadQueueManager.getInstance().getTotalPending() >= 2) {
            BitmapUtil.showToastResId(R.string.c1);
            return false;
        }
        if (SessionManager.getInstance().isVip() && uploadedCount + UploadQueueManager.getInstance().getTotalPending() >= 20) {
            BitmapUtil.showToastResId(R.string.d1);
            return false;
        }
        return true;
    }

    /**
     * Fetches the uploaded-movie count, decrypts it with AppConfig.baseKeyOne and stores it in
     * uploadedCount. It then shows the VIP dialog if the limits used by canUploadMore are reached.
     * A failed request or a null model leaves uploadedCount unchanged.
     */
    private void loadUploadCount() {
        ApiRequest req = new ApiRequest("api/space/get_movie_count_code");
        req.setResponseClass(MovieUploadResultModel.class);
        req.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int code, String msg) {

                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        try {
                            MovieUploadResultModel resultModel = (MovieUploadResultModel) request.decryptModel(AppConfig.baseKeyOne);
                            if (resultModel != null) {
                                // A server time more than 600,000 ms (ten minutes) old counts as
                                // stale. Non-VIP users then get 2, which is already at their
                                // limit, while VIP users still take the server count.
                                if (System.currentTimeMillis() - resultModel.getTime() > 600 * 1000L) {
                                    uploadedCount = 2;
                                    if (SessionManager.getInstance().isVip()){
                                        uploadedCount = resultModel.getCount();
                                    }
                                } else {
                                    uploadedCount = resultModel.getCount();
                                }
                                // Posted after uploadedCount is assigned, so both checks see the
                                // new value.
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!SessionManager.getInstance().isVip() && uploadedCount + UploadQueueManager.getInstance().getTotalPending() >= 2) {
                                            DialogUtils.showVipDialogFromPage(MoviePublishActivity.this,getString(R.string.c1));
                                        }
                                        if (SessionManager.getInstance().isVip() && uploadedCount + UploadQueueManager.getInstance().getTotalPending() >= 20) {
                                            DialogUtils.showVipDialogFromPage(MoviePublishActivity.this,getString(R.string.d1));
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .execute();
    }

    /**
     * Binds views and listeners; onCreate runs it after super.onCreate. The play, publish-tap,
     * protocol, licence and tag toggle views route to onClick; the cover-help and mode-help views
     * open their own dialogs.
     */
    private void initViews() {
        titleEdit = (EditText) findViewById(R.id.uh);
        introEdit = (EditText) findViewById(R.id.th);
        protocolCheckIcon = (ImageView) findViewById(R.id.wh);
        protocolCheckIcon.setImageResource(protocolChecked ? R.drawable.Q : R.drawable.S);

        tagText = (TextView) findViewById(R.id.Ch);
        (findViewById(R.id.vh)).setVisibility(View.GONE);
        tagToggleView = findViewById(R.id.Ah);
        tagListView = (ListView) findViewById(R.id.Bh);
        tagAdapter = new TagAdapter();
        tagListView.setAdapter(tagAdapter);
        tagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the activity's tagList rather than the adapter's copy; both are filled
                // from the same fetched collection.
                VideoTag tag = (VideoTag) tagList.get(position);
                tagId = tag.getId();
                tagText.setText(tag.getName());
                tagText.setVisibility(View.VISIBLE);

                toggleTagList();
            }
        });

        coverLayout = findViewById(R.id.Eh);
        // Sizes the cover area 16:9 to the screen width. Integer division comes first, so a 1080
        // px width gives 1080 / 16 = 67, then 67 * 9 = 603 px.
        coverLayout.setLayoutParams(new RelativeLayout.LayoutParams(ScreenInfo.screenWidth, ScreenInfo.screenWidth / 16 * 9));
        coverImage = (WebImageView) findViewById(R.id.Dh);
        playButton = (ImageView) findViewById(R.id.Fh);
        submitButton = findViewById(R.id.sh);
        submitButton.setOnClickListener(this);
        tagToggleView.setOnClickListener(this);
        protocolCheckIcon.setOnClickListener(this);
        findViewById(R.id.yh).setOnClickListener(this);
        findViewById(R.id.xh).setOnClickListener(this);

        playButton.setOnClickListener(this);

        findViewById(R.id.zh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoverModeDialog();
            }
        });

        modeLayout = findViewById(R.id.dh);
        modeText = findViewById(R.id.eh);
        (findViewById(R.id.fh)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseModeDialog();
            }
        });
        // Opens the mode screen only for a picked, existing, non-empty, readable video with a
        // positive recommendMode. It passes size, duration divided by 1,000,000 and both modes,
        // and the answer returns to onActivityResult with result code 19024.
        modeLayout.setOnClickListener(v -> {
            if (CommonUtils.isEmptyText(videoPath) || recommendMode <= 0) {
                ToastUtils.show(R.string.Dr);
                return;
            }
            File file = new File(videoPath);
            if (!file.exists() || file.length() <= 0) {
                ToastUtils.show(R.string.Er);
                return;
            }
            VideoInfo videoInfo = VideoInfoUtils.getVideoInfo(videoPath);
            if (videoInfo == null) {
                ToastUtils.show(R.string.Er);
                return;
            }
            Log.d("devlog", " videoInfo: " + videoInfo.toString());
            Intent intent = new Intent(MoviePublishActivity.this, UploadVideoChooseModeActivity.class);
            intent.putExtra("video_path", videoPath);
            intent.putExtra("video_size", file.length());
            intent.putExtra("video_duration", videoInfo.duration/(1000*1000));
            intent.putExtra("video_recommend_mode", recommendMode);
            intent.putExtra("video_choose_mode", chooseMode);
            MoviePublishActivity.this.startActivityForResult(intent, 19023);
        });

        // Stays hidden until updateModeText shows it after a pick.
        modeLayout.setVisibility(View.GONE);
    }

    /**
     * Fills the holder with the values 1 (in-app picker) and 2 (system chooser) in the same order
     * as the labels, so a tapped position maps to its value. The popup is anchored to introEdit.
     */
    private void showSourceOptions(ClickItemHolder holder) {
        if (mediaSourceDialog == null) {
            mediaSourceDialog = new PopupMenuHelper();
        }
        ArrayList labels = new ArrayList();
        ArrayList values = new ArrayList();
        labels.add(getString(R.string.d2));
        values.add(1);
        labels.add(getString(R.string.e2));
        values.add(2);
        holder.setItems(values);
        String[] array = (String[]) labels.toArray(new String[labels.size()]);
        mediaSourceDialog.show(array, this, ((View) introEdit), holder);
    }

    /**
     * Runs after the media permission is granted and stops when canUploadMore refuses. The holder
     * and its listener are built once and reused; the listener reads the tapped position from the
     * view's tag and looks up the value set by showSourceOptions.
     */
    final void chooseVideoSource() {
        if (!canUploadMore()){
            return;
        }

        if (sourcePickerDialog == null) {
            sourcePickerDialog = new ClickItemHolder();
            sourcePickerDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaSourceDialog != null) {
                        mediaSourceDialog.dismiss();
                    }
                    int position = (Integer) v.getTag();
                    ArrayList items = sourcePickerDialog.getItems();
                    if (items != null) {
                        int type = (int) items.get(position);
                        // Type 2 opens the system chooser for any openable content (request 1087),
                        // and type 1 opens VideoPickerActivity without editing (request 1); both
                        // answers arrive in onActivityResult.
                        switch (type) {
                            case 2:
                                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                                intent1.setType("*/*");
                                intent1.addCategory(Intent.CATEGORY_OPENABLE);
                                startActivityForResult(intent1, 1087);
                                break;
                            case 1:
                                Intent intent = new Intent(MoviePublishActivity.this, VideoPickerActivity.class)
                                        .putExtra(VideoPickerActivity.editVideoKey, false);
                                startActivityForResult(intent, 1);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
        showSourceOptions(sourcePickerDialog);
    }

    /**
     * Slides the list by its own height over 200 ms: downward and out when visible, upward and in
     * when hidden. Visibility changes at once, and the animation plays over the change.
     */
    private void toggleTagList() {
        if (tagListView.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation1 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation1.setDuration(200);
            tagListView.startAnimation(animation1);
            tagListView.setVisibility(View.GONE);
        } else {
            TranslateAnimation animation2 = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation2.setDuration(200);
            tagListView.startAnimation(animation2);
            tagListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the mode row with the label for chooseMode, adding the Fr suffix when that mode is the
     * recommended one. Modes 1 and 2 are compared with recommendMode; any other value shows zr and
     * adds the suffix only when recommendMode is 3. Example: recommendMode 2 with chooseMode 1
     * gives xr alone. Does nothing before a video is picked.
     */
    private void updateModeText() {
        if (!CommonUtils.isNotEmptyText(videoPath)) {
            return;
        }
        if (chooseMode == 1) {
            modeLayout.setVisibility(View.VISIBLE);
            modeText.setText(chooseMode == recommendMode ? (getString(R.string.xr) + getString(R.string.Fr)) : getString(R.string.xr));
        } else if (chooseMode == 2) {
            modeLayout.setVisibility(View.VISIBLE);
            modeText.setText(chooseMode == recommendMode ? getString(R.string.yr) + getString(R.string.Fr) : getString(R.string.yr));
        } else {
            modeLayout.setVisibility(View.VISIBLE);
            modeText.setText(recommendMode == 3 ? getString(R.string.zr) + getString(R.string.Fr) : getString(R.string.zr));
        }
    }

    /**
     * Queues one file in UploadQueueManager as a video, passing caption through, with a
     * VideoUploadCallback that later registers the movie. The reminder shows only when remind is
     * true and remindSetting is 0, and closing that dialog finishes the activity.
     */
    final void uploadVideo(String videoPath, String title, String intro, long tagId, int authType, int caption, boolean remind, int remindSetting) {
        List paths = new ArrayList();
        paths.add(videoPath);
        ToastUtils.show(R.string.Gr);
        if (remind && remindSetting == 0) {
            showRemindDialog(true, remindSetting, true);
        }
        UploadQueueManager.getInstance().uploadFiles(paths, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, caption, new VideoUploadCallback(this, tagId, authType, title, intro, videoPath));
    }

    @Override
    protected int myLayoutId() {
        return R.layout.f0;
    }

    @Override
    protected List myTitleBarMenus() {
        List list = new ArrayList();
        LabelItem item1 = new LabelItem(R.mipmap.d0);
        LabelItem item2 = new LabelItem(R.drawable.e1);
        list.add(item1);
        list.add(item2);
        return list;
    }

    /**
     * Sends {"url": url}, encrypted by AesCipher with AppConfig.baseKeyOne and URL-encoded, as the
     * request's param; the caller's callback receives the outcome. If encryption throws, the
     * request is sent without param.
     */
    public void auditPicture(String url, ApiRequest.RequestCallback2 callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", url);
        ApiRequest req = new ApiRequest("api/file/audit_picture");

        try {
            String encode = URLEncoder.encode(AesCipher.encryptJson(jsonObject, AppConfig.baseKeyOne));
            req.addParam("param", encode);
        } catch (Exception e) {
        }
        req.setCallback(callback)
                .sendRequest(1);
    }

    /**
     * Handles three answers: the in-app picker (request 1), the mode screen (matched on result
     * code 19024 alone) and the system chooser (request 1087). A successful pick sets videoPath,
     * shows the cover area and thumbnail, and resets both modes to the recommended codec type
     * before calling updateModeText.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (data == null)
                return;
            LocalImageHelper.LocalVideoFile selectVideo = (LocalImageHelper.LocalVideoFile) data.getSerializableExtra("video");
            if (selectVideo == null)
                return;
            coverLayout.setVisibility(View.VISIBLE);
            videoPath = selectVideo.getFilePath();
            coverImage.loadThumbnail(selectVideo.getMimeType(), selectVideo.getFilePath());
            // Setting both modes together drops any mode chosen for an earlier video.
            recommendMode = chooseMode = VideoInfoUtils.getRecommendVideoCodecType(videoPath);
            updateModeText();
        }else if (resultCode == 19024) {
            // A mode of 0 or less leaves chooseMode as it was.
            int mode = data.getIntExtra("video_change_mode", 0);
            Log.d("devlog","onActivityResult RESULT_CODE_UPLOAD_MODE_TYPE: "+mode);
            if (mode > 0) {
                chooseMode = mode;
                updateModeText();
            }
        } else if (requestCode == 1087) {
            if (data == null)
                return;
            Uri uri = data.getData();
            Logger.debug("devlog, uri: " + uri);
            if (uri == null)
                return;
            try {
                // The URI must resolve to a file path with a recognised video suffix; otherwise
                // toast f2 shows and nothing changes.
                String path = UriFileUtils.getPathFromUri(this, uri);
                Logger.debug("devlog, videoPath: " + path);
                if (CommonUtils.isNotEmptyText(path)){
                    String suffix = VideoInfoUtils.getVideoRealSuffix(path);
                    Logger.debug("devlog, suffix: " + suffix);
                    if (CommonUtils.isEmptyText(suffix)){
                        ToastUtils.show(R.string.f2);
                        return;
                    }
                    coverLayout.setVisibility(View.VISIBLE);
                    videoPath = path;
                    String videoName = FileSelectUtils.getFileNameFromPath(path);
                    // The frame file name is the video name with dots turned into underscores, so
                    // movie.mkv gives movie_mkv.jpg; without a name it is the current time plus
                    // _video. The frame is extracted before the thumbnail is loaded from it.
                    String fileName = CommonUtils.isNotEmptyText(videoName) ? videoName.replace('.','_'):(System.currentTimeMillis() + "_video") ;
                    String deletePtpPictureFile = VideoHomePaths.deletePtpPictureFile( fileName + ".jpg");
                    VideoInfoUtils.getVideoCover(this, path, deletePtpPictureFile);
                    coverImage.loadThumbnail(deletePtpPictureFile, path);
                    recommendMode = chooseMode = VideoInfoUtils.getRecommendVideoCodecType(videoPath);
                    updateModeText();
                }else {
                    ToastUtils.show(R.string.f2);
                }
            } catch (Exception e) {
                Logger.debug("devlog, " + "文件选择错误！");
            }
        }
    }

    /**
     * Routes clicks by view id. Fh plays the picked video, sh requests READ_MEDIA_VIDEO and, on
     * grant, opens the source menu through PermissionCallback, wh flips the protocol box, yh
     * publishes, Ah toggles the tag list and xh opens the licence page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Fh) {
            ActivityNavigator.openVideoPlayer(MoviePublishActivity.this, videoPath);
        } else if (id == R.id.sh) {
            XXPermissions.with(this).permission("android.permission.READ_MEDIA_VIDEO")
                    .interceptor(new PermissionInterceptor(R.string.S4))
                    .request(new PermissionCallback(this));
        } else {

            if (id == R.id.wh) {
                protocolChecked = !protocolChecked;
                protocolCheckIcon.setImageResource(protocolChecked ? R.drawable.Q : R.drawable.S);
            }else if(id == R.id.yh){
                // Drops taps that come less than 1,000 ms after the last accepted one. The time is
                // recorded before validation, so a rejected tap also restarts the window.
                if (System.currentTimeMillis() - lastClickTime < 1000L){
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // The checks run in order: video, title, intro, then protocol; the first that
                // fails shows its toast and stops.
                if (CommonUtils.isEmptyText(videoPath)){
                    ToastUtils.show(R.string.Or);
                    return;
                }

                String title = titleEdit.getEditableText().toString();
                if (CommonUtils.isEmptyText(title)){
                    ToastUtils.show(R.string.Mr);
                    return;
                }
                String intro = introEdit.getEditableText().toString();
                if (CommonUtils.isEmptyText(intro)){
                    ToastUtils.show(R.string.Lr);
                    return;
                }

                if (!protocolChecked) {
                    ToastUtils.show(R.string.Kr);
                    return;
                }
                PrefsStore.putString("isCheckProtocol_MoviePublish", "true");
                // 0 means the reminder is still wanted; 1 means the user opted out, and the screen
                // then closes as soon as publishing starts.
                int remindSetting = ImDbOpera.getInstance().getIntegerSetting("remind_movie_upload_info", 0);

                // Mode 2 transcodes to a new file and uploads that with auth type 2. Mode 1 tries
                // a four-frame cover first and passes 4 if it passed audit, else 2. Other modes
                // upload at once with 1.
                if (chooseMode == 2){
                    String target = VideoHomePaths.newVideoTranscodeFile();
                    UploadQueueManager.getInstance().transcodeVideo(videoPath,target,new TranscodeCallback(this,title,intro,2, remindSetting));
                    // The reminder shows here because TranscodeResultCallback uploads with remind
                    // false.
                    if (remindSetting == 0) {
                        showRemindDialog(true, remindSetting, true);
                    }
                }else if (chooseMode == 1){
                    generateVideoCover(videoPath, new VideoCoverCallback() {
                        @Override
                        public void onCompleted(boolean uploaded) {
                            uploadVideo(videoPath, title, intro, tagId, 2, uploaded ? 4 : 2, true, remindSetting);
                        }
                    });
                    ToastUtils.show(R.string.Hr);
                }else {
                    uploadVideo(videoPath, title, intro, tagId, 2, 1, true, remindSetting);
                }
                // Finishes while the transcode, cover or upload may still be running; each
                // callback holds its own reference to the activity.
                if (remindSetting == 1) {
                    finish();
                }
            }else if (id == R.id.Ah){
                toggleTagList();
            }else if (id == R.id.xh) {
                ActivityNavigator.openWebPage(this, AppConfig.licenceUrl);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Br);
        initViews();

        // An unsuccessful or empty result leaves the tag list empty.
        VideoTagManager.getInstance().fetchTags(3, new VideoTagManager.TagCallback() {
            @Override
            public void onResult(boolean isSuccess, Collection collection) {
                if (isSuccess && CommonUtils.isNotEmptyCollection(collection)) {
                    tagList = new ArrayList<>(collection);
                    tagAdapter.setTags(tagList);
                }
            }
        });

        // Starts the quota fetch at creation so that canUploadMore can use the server count.
        loadUploadCount();

    }

    @Override
    protected void onTitleBarMenuClicked(int position) {
        super.onTitleBarMenuClicked(position);
        switch (position) {
            case 0:
                startActivity(new Intent(MoviePublishActivity.this, TransferListActivity.class));
                break;
            case 1:
                // Info use: isUpload false keeps the screen open on close, and needRemind false
                // omits the opt-out button, provided this call is the one that builds the dialog.
                showRemindDialog(false, 0, false);
                break;
            default:
                break;
        }
    }

    /**
     * Built once and reused; both buttons only dismiss it.
     */
    public void showCoverModeDialog() {
        if (coverDialog == null) {
            coverDialog = new TutorialSelectDialog(this);
            coverDialog.setTitle(R.string.Wq);
            ArrayList tutorials = new ArrayList();
            tutorials.add(getString(R.string.Uq));
            tutorials.add(getString(R.string.Vq));
            coverDialog.setTutorials(tutorials);
            coverDialog.setFirstButtonText(R.string.ae);
            coverDialog.setNegativeListener((DialogInterface.OnClickListener) (dialogInterface, i) -> dialogInterface.dismiss());
            coverDialog.setPositiveListener((DialogInterface.OnClickListener) (dialogInterface, i) -> dialogInterface.dismiss());
        }
        coverDialog.show();
    }

    /**
     * Same build-once pattern as showCoverModeDialog, listing the three modes with their
     * descriptions plus two notes.
     */
    public void showChooseModeDialog() {
        if (modeDialog == null) {
            modeDialog = new TutorialSelectDialog(this);
            modeDialog.setTitle(R.string.Wr);
            ArrayList tutorials = new ArrayList();
            tutorials.add(getString(R.string.xr) + ":  " + getString(R.string.Ar));
            tutorials.add(getString(R.string.yr) + ":  " + getString(R.string.Cr));
            tutorials.add(getString(R.string.zr) + ":  " + getString(R.string.Nr));
            tutorials.add(getString(R.string.Qr));
            tutorials.add(getString(R.string.Rr));
            modeDialog.setTutorials(tutorials);
            modeDialog.setFirstButtonText(R.string.ae);
            modeDialog.setNegativeListener((DialogInterface.OnClickListener) (dialogInterface, i) -> dialogInterface.dismiss());
            modeDialog.setPositiveListener((DialogInterface.OnClickListener) (dialogInterface, i) -> dialogInterface.dismiss());
        }
        modeDialog.show();
    }

    /**
     * Only PictureAuditCallback passes true, after a finished audit request; every other outcome
     * in the cover chain passes false.
     */
    public interface VideoCoverCallback {
        void onCompleted(boolean uploaded);
    }

    /**
     * Returns false and shows nothing when remindSetting is 1; otherwise it shows the dialog and
     * returns true. The dialog is built once, so its listeners keep the isUpload and needRemind of
     * the first call, and later calls only show it again.
     */
    public boolean showRemindDialog(boolean isUpload, int remindSetting, boolean needRemind) {
        if (remindSetting == 1)
            return false;
        if (remindDialog == null) {
            remindDialog = new TutorialSelectDialog(this);
            remindDialog.setTitle(R.string.Wr);
            ArrayList tutorials = new ArrayList();
            tutorials.add(getString(R.string.Sr));
            tutorials.add(getString(R.string.Tr));
            tutorials.add(getString(R.string.Ur));
            tutorials.add(getString(R.string.Vr));
            remindDialog.setCanceledOnTouchOutside(false);
            remindDialog.setTutorials(tutorials);
            remindDialog.setFirstButtonText(R.string.ek);
            remindDialog.setNegativeListener((DialogInterface.OnClickListener) (dialogInterface, i) -> {
                dialogInterface.dismiss();
                if (isUpload) {
                    finish();
                }
            });
            remindDialog.setPositiveListener((DialogInterface.OnClickListener) (dialogInterface, i) -> {
                dialogInterface.dismiss();
                if (isUpload) {
                    finish();
                }
            });
            if (needRemind) {
                remindDialog.setThirdButtonText(R.string.gk);
                // The opt-out button stores 1 under remind_movie_upload_info, which the publish
                // handler reads to skip the dialog and finish at once.
                remindDialog.setThirdListener((DialogInterface.OnClickListener) (dialogInterface, i) -> {
                    ImDbOpera.getInstance().updateIntegerSetting("remind_movie_upload_info", 1);
                    dialogInterface.dismiss();
                    if (isUpload) {
                        finish();
                    }
                });
            }
        }
        remindDialog.show();
        return true;
    }

    /**
     * List adapter over its own copy of the tags; each row shows the tag name after "#  " in a
     * plain text row.
     */
    class TagAdapter extends BaseAdapter {
        private List items = new ArrayList<>();

        @Override
        public VideoTag getItem(int position) {
            return (VideoTag) this.items.get(position);
        }

        /**
         * Replaces the rows through BitmapUtil.runOnWorker and refreshes the list; a null list
         * changes nothing.
         */
        public void setTags(List list){
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    if (list != null) {
                        items.clear();
                        items.addAll(list);
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row view is inflated once and then reused; the holder kept in the view's tag
            // saves the text view lookup.
            if (convertView == null) {
                convertView = View.inflate(MoviePublishActivity.this, android.R.layout.simple_list_item_1, (ViewGroup) null);
                TagViewHolder holder = new TagViewHolder();
                holder.title = convertView.findViewById(android.R.id.text1);

                convertView.setTag(holder);
            }
            TagViewHolder holder = (TagViewHolder) convertView.getTag();
            VideoTag tag = getItem(position);
            holder.title.setText("#  " + tag.getName());
            holder.title.setTextSize(18.0f);
            holder.title.setTextColor(MoviePublishActivity.this.getResources().getColor(R.color.i));
            int dp = BitmapUtil.dpToPx(20);
            holder.title.setPadding(dp, dp/2,  dp, dp/2);
            holder.title.setTextColor(MoviePublishActivity.this.getResources().getColor(R.color.i));

            return convertView;
        }
    }

    class TagViewHolder {
        TextView title;
    }

}
