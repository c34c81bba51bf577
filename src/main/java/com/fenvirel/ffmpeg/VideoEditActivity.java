/*
 * Hosts a clip editor in which a list of local clips, passed in as a serializable extra, plays
 * back-to-back in a square video view and also appears as a single-row drag-and-drop grid. Tool
 * icons open a clip trimmer, an audio-mix picker and a subtitle editor, and their results come
 * back through onActivityResult to change the clip list, the background MediaPlayer or a subtitle
 * overlay. Export runs up to three stages in turn (stitching when there are several clips, then
 * AudioMixStep, then SubtitleStep), each handing its output path to the next while startProgress
 * and stopProgress keep a repeating progress message up. The final path is stored in videoPath,
 * which then drives sharing, posting, sending and the group-folder upload.
 */
package com.fenvirel.ffmpeg;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.ffmpeg.model.AudioMix;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.ffmpeg.view.SubtitleOverlayView;
import com.fenvirel.im.table.Troop;
import com.fenvirel.social.model.SpaceVideoItem;
import com.fenvirel.social.space.SocialVideoActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ContinuesVideoView;
import com.fenvirel.view.videoEditView.CheeseDynamicAdapter;
import com.fenvirel.view.videoEditView.DynamicGridView;
import com.fenvirel.view.videoEditView.EditCallback;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.upload.UploadTask;
import app.upload2.GroupUtils;
import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.TimeFormat;
import app.util2.ToastUtils;
import app.util2.VideoEditor;

public class VideoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result codes returned by the clip editor
     */
    private static final int CMD_TRIM_AS_NEW_VIDEO = 21;
    private static final int CMD_TRIM_AS_FIRST_VIDEO = 22;
    private static final int CMD_TRIM_AS_SECOND_VIDEO = 23;


    private ContinuesVideoView videoView;
    private DynamicGridView gridView;
    private CheeseDynamicAdapter adapter;
    private LinearLayout toolIcons;
    /**
     * Clips in playback order, each cast to EditorSimpleVideo where read; the same list reference
     * is given to the video view and the grid adapter until moveVideo swaps in a new list.
     */
    private List videos;

    /**
     * Index into videos of the clip last tapped in the grid; -1 means no clip is selected, and the
     * trim tool and applyEdit do nothing with clips while it is -1.
     */
    private int selectedIndex = -1;

    /**
     * Set together with mediaPlayer in the request-code-10 result, so wherever audioMix is
     * non-null mediaPlayer is too, until onDestroy releases the player.
     */
    private AudioMix audioMix;
    private MediaPlayer mediaPlayer;

    /**
     * Created lazily the first time subtitles come back from the subtitle editor; while it is
     * null, export skips the subtitle stage.
     */
    private SubtitleOverlayView subtitleView;
    /**
     * Troop info
     */
    private Troop troop;

    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;

    /**
     * Bottom tool bar
     */
    private LinearLayout toolPanel;
    private Button exportButton;
    private Button shareButton;
    private Button postButton;
    private Button sendButton;
    private Button hideButton;

    /**
     * Path of the last exported file; it stays empty until an export finishes, and the share, post
     * and send buttons show a toast instead of acting while it is empty.
     */
    private String videoPath = "";

    /**
     * Progress
     */
    private long progressTime = 0L;

    /**
     * -1 none; 0 video concat; 1 video mix audio; 2 video add subtitle
     */
    private int progressType = -1;

    /**
     * Shows the progress message for the current stage and re-posts itself every 5000 ms;
     * startProgress runs it at once, and stopProgress or onDestroy stop the repeats.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            // Setting progressType to -1 or progressTime to 0 makes the next tick do nothing and
            // post nothing, which ends the loop.
            if (progressType >= 0 && progressTime > 0L) {
                // Type 0 picks the first message, type 1 the second, and any other non-negative
                // type the third, each formatted with the remaining estimate.
                showProgress(getString(progressType == 0 ? R.string.ll : (progressType == 1 ? R.string.C : R.string.ol), TimeFormat.formatElapsed(progressTime)));
                // The estimate drops by 5000 per tick only while at least 5000 remains:
                // startProgress(0, 12000) shows 12000, then 7000, then 2000, and keeps showing
                // 2000 on later ticks.
                if (progressTime >= 5 * 1000) {
                    progressTime = progressTime -( 5 * 1000);
                }
                BitmapUtil.postToMainDelayed(progressRunnable, 5 * 1000);
            }
        }
    };
    /**
     * Icon order fixes the tag each tool icon gets in initToolIcons, and onClick reads that tag: 0
     * opens the clip trimmer, 1 the audio mix and 2 the subtitle editor.
     */
    private int[] mIcons = {R.mipmap.a0, R.mipmap.Z, R.mipmap.b0};

    @Override
    protected int myLayoutId() {
        return R.layout.l1;
    }

    private void initViews() {
        videoView = (ContinuesVideoView) findViewById(R.id.EB);
        // videos must already be set from the intent, because this call and the grid setup below
        // both read it.
        videoView.playVideos(this, videos);
        // Width and height are both the screen width, so the player is a square; the subtitle
        // overlay later uses the same size so the two line up.
        RelativeLayout.LayoutParams vParam = new RelativeLayout.LayoutParams(ScreenInfo.screenWidth, ScreenInfo.screenWidth);
        videoView.setLayoutParams(vParam);
        // Keeps the background audio in step with the video position, which is compared with the
        // audio mix's position and length using a 150 ms tolerance.
        videoView.setMoveListener(new ContinuesVideoView.MoveListener() {
            @Override
            public void onMove(int position, int total, int offset, boolean fromUser) {
                if (subtitleView != null) {
                    subtitleView.setCurrentTime(position);
                }
                //秒级联动
                if (!fromUser && audioMix != null) {
                    // getLength() is used here as the video position where the added audio stops,
                    // and getPosition() as the video position where it starts.
                    int audioEnd = (int) audioMix.getLength();
                    int pos = (int) audioMix.getPosition();

                    // When audio is idle it starts only if the video is within 150 ms of the
                    // audio's start, or lies after the start and more than 150 ms before its end.
                    if (!mediaPlayer.isPlaying()) {
                        int dif = position - pos;
                        if (Math.abs(dif) <= 150 || position > pos && position < audioEnd - 150) {
                            // Example: pos 2000, audioEnd 10000 and video at 2100 give dif 100 and
                            // inter 8000; if 8000 is above the delay and the file lasts 3000 ms,
                            // audio starts at 100 % 3000 = 100.
                            int inter = audioEnd - pos;
                            int audioPosition;
                            if (inter > audioMix.getDelay()) {

                                // 追加后的音频需要循环播放，此处计算音频播放的position
                                int audioDuration = mediaPlayer.getDuration();
                                // Java's remainder keeps the sign of dif, so a video position just
                                // before pos (dif -100) gives a negative result and the playback
                                // start below is skipped; an unknown duration also gives -1.
                                audioPosition = audioDuration > 0 ? dif % audioDuration : -1;
                            } else {
                                // Without looping, the file offset is the distance past the mix
                                // start plus the trimmed start time inside the audio file.
                                audioPosition = dif + (int) audioMix.getStartTime();
                            }
                            if (audioPosition >= 0) {
                                // A result of exactly 0 is handled by playAudioAt as a request to
                                // start from the mix's start time.
                                playAudioAt(true, audioPosition);
                            }

                        }
                    } else {
                        // 播放中视频的播放位置处于追加的音频位置之间，播放追加的音频，视频播放到追加的音频末端时停止播放
                        if (Math.abs(position - audioEnd) <= 150 || position < pos || position > audioEnd) {
                            mediaPlayer.pause();
                        }
                    }
                }
            }

            @Override
            public void onMoveStop(int position, int total, int offset) {
                // Stops audio that is still running once a drag ends with the video not playing.
                if (audioMix != null && !videoView.isPlaying() && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }

            @Override
            public void onStartTrackingTouch() {
                // Pauses audio as soon as the user starts dragging; onMove restarts it at the
                // matching offset once playback resumes outside a user drag.
                if (audioMix != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
        });
        videoView.setPlayingStateListener(new ContinuesVideoView.PlayingStateListener() {
            @Override
            public void onEnded() {
                if (audioMix != null) {
                    // A mix that starts at video position 0 restarts from its start time when the
                    // video ends; any other mix is paused.
                    if (audioMix.getPosition() == 0L) {
                        startAudioPlayback();
                    } else if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                }

            }

            @Override
            public void onPause() {
                // Null-checked because this can fire before any audio mix has been chosen.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }

            }

            @Override
            public void onStart() {


            }
        });
        gridView = (DynamicGridView) findViewById(R.id.GB);
        // The column count equals the clip count, which puts every clip in one row; refreshVideos
        // keeps the grid and adapter counts matched after every change.
        adapter = new CheeseDynamicAdapter(getApplicationContext(), videos, videos.size());
        adapter.setOnDeleteListener(new CheeseDynamicAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int index) {
                videos.remove(index);
                // Keeps selectedIndex pointing at the same clip: deleting the selected clip clears
                // it, and deleting an earlier clip shifts it down, so selection 3 becomes 2 after
                // deleting index 1.
                if (index == selectedIndex) {
                    selectedIndex = -1;
                } else if (index < selectedIndex) {
                    selectedIndex--;
                }
                refreshVideos();
            }
        });
        gridView.setAdapter(adapter);
        gridView.setNumColumns(videos.size());
        gridView.setListener(new EditCallback() {

            @Override
            public void onDragPositionsChanged(int oldIndex, int newIndex) {
                Logger.warn("onDragPositionsChanged  oldpos %s newpos %s", new Object[]{oldIndex, newIndex});
                moveVideo(oldIndex, newIndex);
            }

            @Override
            public void onDragStarted(int pos) {
                Logger.warn("onDragStarted  pos %s", new Object[]{pos});
                // A drag can change positions, so the selection is cleared rather than left
                // pointing at a moved clip.
                selectedIndex = -1;
            }

            @Override
            public void onActionDrop() {
                Logger.warn("onActionDrop  ", new Object[]{});
            }

            @Override
            public void onItemClick(int pos) {
                Logger.warn("onItemClick %s ", new Object[]{pos});
                // Tapping a clip only records it; the trim tool (tag 0) opens the editor for this
                // index.
                selectedIndex = pos;
            }
        });
        toolIcons = (LinearLayout) findViewById(R.id.xB);
        // The application context is used for the icons, while each divider view in that method is
        // built with the activity.
        initToolIcons(getApplicationContext());
        exportButton = (Button) findViewById(R.id.yB);
        exportButton.setOnClickListener(this);
        toolPanel = (LinearLayout) findViewById(R.id.FB);
        shareButton = (Button) findViewById(R.id.HB);
        postButton = (Button) findViewById(R.id.OB);
        sendButton = (Button) findViewById(R.id.NB);
        hideButton = (Button) findViewById(R.id.wB);
        shareButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
    }

    @Override
    protected boolean needBackGround() {
        return false;
    }

    /**
     * Moves one clip, e.g. [A, B, C] with oldIndex 0 and newIndex 2 becomes [B, C, A].
     */
    private void moveVideo(int oldIndex, int newIndex) {
        List nvideos = new LinkedList(videos);
        EditorSimpleVideo temp = (EditorSimpleVideo) nvideos.remove(oldIndex);
        nvideos.add(newIndex, temp);
        // videos now refers to a new list, so the adapter, which was given the previous list, no
        // longer shares it with this field.
        videos = new ArrayList(nvideos);
        // Playback is paused before the video view receives the reordered clips.
        videoView.pause();
        videoView.setVideos(this, videos, false);
    }

    private void initToolIcons(Context context) {
        for (int i = 0; i < this.mIcons.length; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(this.mIcons[i]);
            // The boxed index is what onClick reads back to tell which tool was tapped.
            iv.setTag(Integer.valueOf(i));
            iv.setOnClickListener(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iv.setBackground(getResources().getDrawable(R.drawable.g2));
            // Width 0 with weight 1 gives each icon an equal share of the row; MATCH_PARENT fills the
            // height.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            ll.weight = 1.0F;
            toolIcons.addView(iv, ll);
            // A 1 dp divider goes between neighbouring icons but not after the last, so three
            // icons get two dividers.
            if (i != this.mIcons.length - 1) {
                View line = new View(this);
                line.setBackgroundColor(getResources().getColor(R.color.G));
                LinearLayout.LayoutParams lllLine = new LinearLayout.LayoutParams(BitmapUtil.dpToPx(1), LinearLayout.LayoutParams.MATCH_PARENT);
                toolIcons.addView(line, lllLine);
            }
        }
    }

    @Override
    protected List myTitleBarMenus() {
        List<LabelItem> wtms = new ArrayList<LabelItem>();
        wtms.add(new LabelItem(R.drawable.J));
        return wtms;
    }

    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        // Menu 0 is the single title-bar item built in myTitleBarMenus.
        if (menuId == 0) {
            ActivityNavigator.openVideoSelectMode(this, troop, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A troop extra that fails to parse is only printed, leaving troop null for the video
            // picker and group-file calls that use it.
            troop = JSON.parseObject(getIntent().getStringExtra("troop"), Troop.class);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // No null check follows, so the intent has to carry a video list or initViews fails on
        // videos.size().
        videos = (List) getIntent().getSerializableExtra("videos");

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Appends the clips chosen in the picker to the end of the current list; any failure, such
        // as missing data, is printed and the list stays as it was.
        if (requestCode == 91 && resultCode == 1) {
            try {
                videos.addAll((List) data.getSerializableExtra("videos"));
                refreshVideos();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // Uploads the last export into the chosen group folder; nothing happens unless both a
        // folder id and a non-zero troop id are returned and videoPath names an existing file.
        if (requestCode == 103 && resultCode == GroupUtils.requestCodeThird) {
            String nodeId = data.getStringExtra("folder_id");
            long troopId = data.getLongExtra("troop_id", 0);
            String fileName = data.getStringExtra("file_name");
            if (CommonUtils.isEmptyText(nodeId) || troopId == 0) {
                return;
            }
            File file = new File(videoPath);
            if (file.exists() && file.isFile()) {
                Uri uri = Uri.fromFile(file);
                if (uri != null) {
                    BitmapUtil.runOnWorker(new Runnable() {

                        @Override
                        final public void run() {
                            ToastUtils.show(getResources().getString(R.string.Kp));
                        }

                    });
                    // The upload callback reports only failure, while the request callback shows a
                    // toast both when the request finishes and when it fails.
                    GroupUtils.uploadFile(uri, fileName, troopId, nodeId, new UploadTask.UploadCallback() {

                        @Override
                        public void onFinished(boolean isSuccess, Object obj) {
                            if (!isSuccess) {
                                BitmapUtil.runOnWorker(new Runnable() {

                                    @Override
                                    final public void run() {
                                        ToastUtils.show(getResources().getString(R.string.Ep));
                                    }

                                });
                            }
                        }

                        @Override
                        public void onProgress(long progress, long maxProgress) {
                        }

                    }, new ApiRequest.RequestCallback2() {

                        @Override
                        public void requestFinished(ApiRequest request) {
                            BitmapUtil.runOnWorker(new Runnable() {

                                @Override
                                final public void run() {
                                    ToastUtils.show(getResources().getString(R.string.Hp));
                                }

                            });
                        }

                        @Override
                        public void requestFailed(ApiRequest request, int errorCode, String info) {
                            BitmapUtil.runOnWorker(new Runnable() {

                                @Override
                                final public void run() {
                                    ToastUtils.show(getResources().getString(R.string.Ep));
                                }
                            });
                        }
                    });
                }
            }
        } else if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                final List subtitles = (List) data.getSerializableExtra("subtitles");
                // The overlay is added once to the video view's parent with the same square size,
                // and later results reuse it.
                if (subtitleView == null) {
                    subtitleView = new SubtitleOverlayView(getApplicationContext());
                    subtitleView.setEditMode(false);
                    RelativeLayout.LayoutParams vParam = new RelativeLayout.LayoutParams(ScreenInfo.screenWidth, ScreenInfo.screenWidth);
                    ((RelativeLayout) videoView.getParent()).addView(subtitleView, vParam);
                }
                // The subtitles are handed to the overlay after a 1000 ms delay instead of at
                // once.
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        subtitleView.setSubtitles(subtitles);
                    }
                }, 1000);
            }
        } else if (requestCode == 11) {
            // Request 11 carries the trim command as its result code, with the chosen range as the
            // start and end extras in milliseconds.
            if (resultCode != RESULT_CANCELED && data != null) {
                applyEdit(resultCode, data.getIntExtra("start", 0), data.getIntExtra("end", 0));
                return;
            }
        } else if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            // An audio-mix result replaces any earlier mix; the video is muted unless the mix
            // reports itself as enabled.
            audioMix = (AudioMix) data.getSerializableExtra("audio");
            if (videoView != null) {
                videoView.setMuteMode(!audioMix.isEnabled());
            }
            // A single player is created on the first mix and reused, and each time a track
            // finishes it restarts from the mix's start time.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        startAudioPlayback();
                    }
                });
            }
            // Loads the new audio file and seeks to its start time without starting playback.
            setAudioPlaying(false);
        }
    }

    /**
     * Last step of every export: stores the output path used by the share, post, send and upload
     * actions, clears progress and shows the result toolbar.
     */
    private void onVideoProcessed(String path) {
        videoPath = path;
        stopProgress();
        BitmapUtil.showToastResIdWithDuration(R.string.ar, Toast.LENGTH_SHORT);
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                showToolbar(true);
            }
        });
    }

    /**
     * Runs the trim chosen in the clip editor on the selected clip, with start and end in
     * milliseconds, converting them to seconds for VideoEditor.cutVideo.
     */
    private void applyEdit(int resultCode, final int start, final int end) {
        // With no clip selected nothing happens, not even the progress dialog.
        if (selectedIndex >= 0) {
            showProgress();
            final EditorSimpleVideo video = (EditorSimpleVideo) videos.get(selectedIndex);
            switch (resultCode) {
                case CMD_TRIM_AS_NEW_VIDEO:
                    // Keeps the original and inserts the cut range right after it: start 2000 and
                    // end 5000 cut 3.0 s from 2.0 s into a new clip with duration 3000.
                    VideoEditor.cutVideo(video.getLocalPath(), start / 1000f, (end - start) / 1000f, new NetWorkManager.ResultCallback() {

                        @Override
                        public void onResult(boolean isSuccess, Object obj) {
                            Logger.warn("RESULT_CODE_INTERCEPT %s data %s", new Object[]{isSuccess, obj});
                            if (!isSuccess) {
                                dismissProgress();
                                return;
                            }
                            EditorSimpleVideo nvideo = new EditorSimpleVideo();
                            nvideo.setLocalPath((String) obj);
                            nvideo.setDuration(end - start);
                            // selectedIndex is read when the callback runs, not when the trim was
                            // requested.
                            videos.add(selectedIndex + 1, nvideo);
                            dismissProgress();
                            refreshVideos();
                        }
                    });
                    return;
                case CMD_TRIM_AS_FIRST_VIDEO:
                    // Splits the clip at start, and end is not used: a 10000 ms clip with start
                    // 4000 becomes a 0–4 s part and a 4–10 s part.
                    VideoEditor.cutVideo(video.getLocalPath(), 0f, start / 1000f, new NetWorkManager.ResultCallback() {

                        @Override
                        public void onResult(boolean isSuccess, Object obj) {
                            Logger.warn("RESULT_CODE_CUT %s data %s", new Object[]{isSuccess, obj});
                            if (!isSuccess) {
                                dismissProgress();
                                return;
                            }
                            EditorSimpleVideo nvideo = new EditorSimpleVideo();
                            nvideo.setLocalPath((String) obj);
                            nvideo.setDuration(start);
                            // Inserting the first part after the original and then removing the
                            // original leaves the part at selectedIndex, with the rest of the list
                            // unshifted.
                            videos.add(selectedIndex + 1, nvideo);
                            videos.remove(selectedIndex);
                            // The second cut starts only after the first succeeds, and reads the
                            // original clip's path and duration from the captured video.
                            VideoEditor.cutVideo(video.getLocalPath(), start / 1000f, (video.getDuration() - start) / 1000f, new NetWorkManager.ResultCallback() {

                                @Override
                                public void onResult(boolean isSuccess, Object obj) {
                                    Logger.warn("RESULT_CODE_CUT second %s data %s", new Object[]{isSuccess, obj});
                                    if (!isSuccess) {
                                        // The original clip takes back the place of its first part.
                                        videos.set(selectedIndex, video);
                                        dismissProgress();
                                        return;
                                    }
                                    EditorSimpleVideo nvideo = new EditorSimpleVideo();
                                    nvideo.setLocalPath((String) obj);
                                    nvideo.setDuration(video.getDuration() - start);
                                    videos.add(selectedIndex + 1, nvideo);
                                    dismissProgress();
                                    refreshVideos();
                                }
                            });
                        }
                    });
                    return;
                case CMD_TRIM_AS_SECOND_VIDEO:
                    // Keeps the parts before start and after end and drops the middle: a 10000 ms
                    // clip with start 3000 and end 6000 becomes 0–3 s and 6–10 s.
                    VideoEditor.cutVideo(video.getLocalPath(), 0f, start / 1000f, new NetWorkManager.ResultCallback() {

                        @Override
                        public void onResult(boolean isSuccess, Object obj) {
                            Logger.warn("RESULT_CODE_WEED %s data %s", new Object[]{isSuccess, obj});
                            if (!isSuccess) {
                                dismissProgress();
                                return;
                            }
                            EditorSimpleVideo nvideo = new EditorSimpleVideo();
                            nvideo.setLocalPath((String) obj);
                            nvideo.setDuration(start);
                            videos.add(selectedIndex + 1, nvideo);
                            videos.remove(selectedIndex);
                            // Cuts from end to the clip's end; the part between start and end is
                            // not kept.
                            VideoEditor.cutVideo(video.getLocalPath(), end / 1000f, (video.getDuration() - end) / 1000f, new NetWorkManager.ResultCallback() {

                                @Override
                                public void onResult(boolean isSuccess, Object obj) {
                                    Logger.warn("RESULT_CODE_WEED second %s data %s", new Object[]{isSuccess, obj});
                                    if (!isSuccess) {
                                        // The original clip takes back the place of its first part.
                                        videos.set(selectedIndex, video);
                                        dismissProgress();
                                        return;
                                    }
                                    EditorSimpleVideo nvideo = new EditorSimpleVideo();
                                    nvideo.setLocalPath((String) obj);
                                    nvideo.setDuration(video.getDuration() - end);
                                    videos.add(selectedIndex + 1, nvideo);
                                    dismissProgress();
                                    refreshVideos();
                                }
                            });
                        }
                    });
                    return;
            }
        }
    }

    private void initAnimations() {
        // Slides the panel up from one panel height below its place into its place over 200 ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(200);
        // Slides the panel down by its own height over 200 ms.
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(200);


    }

    @Override
    public void onBackPressed() {
        // While the result toolbar is open, back closes it and the activity stays.
        if (toolPanel.getVisibility() == View.VISIBLE) {
            showToolbar(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == exportButton) {
            // Video and background audio are paused before export so nothing plays while files are
            // processed.
            videoView.pausePlayback();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // One step object holds the path handed on through the chain; the single-clip branch
            // runs it directly with no stitching and no progress message at that stage.
            final AudioMixStep audioMixStep = new AudioMixStep();
            List<String> vs = new ArrayList(videos.size());
            for (EditorSimpleVideo ev : (List<EditorSimpleVideo>) videos) {
                vs.add(ev.getLocalPath());
            }
            if (vs.size() == 1) {
                audioMixStep.path = vs.get(0);
                audioMixStep.run();
            } else {
                long time = VideoEditor.estimateProcessTime(vs);
                // The stitch estimate is raised to at least 1000 ms so the progress runnable,
                // which needs a value above 0, shows at least once.
                startProgress(0, time < 1000 ? 1000 : time);
                VideoEditor.stitchMp4Videos(vs, new NetWorkManager.ResultCallback() {

                    @Override
                    public void onResult(boolean isSuccess, Object obj) {
                        Logger.warn("stitchMP4VideoByTranscodeToMpeg data %s", obj);
                        audioMixStep.path = (String) obj;
                        audioMixStep.run();
                    }
                });
            }
        } else if (v instanceof ImageView) {
            // The tag is the icon's index in mIcons set by initToolIcons; only those icons are
            // ImageViews handled here.
            int tag = ((Integer) v.getTag()).intValue();
            if (tag == 0) {
                if (selectedIndex >= 0) {
                    ActivityNavigator.openVideoEditor(this, (EditorSimpleVideo) videos.get(selectedIndex));
                } else {
                    ToastUtils.show(getResources().getString(R.string.U1));
                }
            } else if (tag == 2) {
                // The existing subtitles, if any, are passed so the editor can open with them; the
                // result comes back with request code 9.
                ActivityNavigator.openSubtitleEditor(this, videos, subtitleView == null ? null : subtitleView.getSubtitles(), 9);
            } else if (tag == 1) {
                // The current mix, which may be null, is passed in, and the result comes back with
                // request code 10.
                ActivityNavigator.openAudioMix(this, videos, audioMix, 10);
            }
        } else if (v == shareButton) {
            if (CommonUtils.isEmptyText(videoPath)) {
                ToastUtils.show(getResources().getString(R.string.v5));
                return;
            }
            File file = new File(videoPath);
            if (file.exists() && file.isFile()) {
                SpaceVideoItem svi = new SpaceVideoItem();
                // The local file path serves as the item's play URL.
                svi.setPlayURL(videoPath);
                svi.setName(file.getName());
                ActivityNavigator.openSocialPublish(this, 2, svi);
            }
        } else if (v == postButton) {
            if (CommonUtils.isEmptyText(videoPath)) {
                ToastUtils.show(getResources().getString(R.string.v5));
                return;
            }
            Intent intent = new Intent(this, SocialVideoActivity.class);
            intent.putExtra("local_video_path", videoPath);
            startActivity(intent);
        } else if (v == sendButton) {
            if (CommonUtils.isEmptyText(videoPath)) {
                ToastUtils.show(getResources().getString(R.string.v5));
                return;
            }
            File file = new File(videoPath);
            if (file.exists() && file.isFile()) {
                // Only the file name is sent; the upload itself happens when request 103 returns
                // with a folder and troop.
                ActivityNavigator.openGroupFile(this, troop, file.getName());
            }
        } else if (v == hideButton) {
            showToolbar(false);
        }
    }

    /**
     * Second export stage: if a mix is set, replaces or adds audio on the input file, then hands
     * the output to subtitleStep; with no mix, the input path passes straight through.
     */
    class AudioMixStep implements Runnable {

        public String path;

        public SubtitleStep subtitleStep = new SubtitleStep();

        @Override
        public void run() {
            if (audioMix != null) {
                stopProgress();
                // The progress estimate for this stage is two thirds of the input video's
                // duration.
                startProgress(1, VideoEditor.getVideoDuration(path) * 2 / 3);
                // Mix times are held in milliseconds and passed in seconds; the mute flag is the
                // inverse of the mix's enabled flag.
                VideoEditor.replaceAudio(path, audioMix.getPath(), !audioMix.isEnabled(), audioMix.getPosition() / 1000f, audioMix.getLength() / 1000f, audioMix.getStartTime() / 1000f, audioMix.getEndTime() / 1000f, 0f, new NetWorkManager.ResultCallback() {

                    @Override
                    public void onResult(boolean isSuccess, Object obj) {
                        // On failure the chain ends here with progress cleared, and no path is
                        // stored.
                        if (isSuccess && subtitleStep != null) {
                            subtitleStep.path = (String) obj;
                            subtitleStep.run();
                        } else {
                            stopProgress();
                        }
                    }
                });
            } else {
                subtitleStep.path = path;
                subtitleStep.run();
            }
        }
    }

    /**
     * Last processing stage: burns in the overlay's subtitles when there are any, otherwise
     * finishes the export with its input path as the result.
     */
    class SubtitleStep implements Runnable {
        public String path;

        @Override
        public void run() {
            if (subtitleView == null || !CommonUtils.isNotEmptyCollection(subtitleView.getSubtitles())) {
                onVideoProcessed(path);
            } else {
                stopProgress();
                // The progress estimate for subtitling is four times the video duration, larger
                // than for the other stages.
                startProgress(2, VideoEditor.getVideoDuration(path) * 4);
                VideoEditor.addSubtitle(path, subtitleView.getSubtitles(), new NetWorkManager.ResultCallback() {

                    @Override
                    public void onResult(boolean isSuccess, Object obj) {
                        Logger.warn("addSubtitle data %s", obj);
                        if (!isSuccess) {
                            stopProgress();
                            return;
                        }
                        onVideoProcessed((String) obj);
                    }

                });
            }
        }
    }

    private void startAudioPlayback() {
        setAudioPlaying(true);
    }

    /**
     * Position 0 tells playAudioAt to seek to the mix's start time.
     */
    private void setAudioPlaying(boolean playing) {
        playAudioAt(playing, 0);
    }

    /**
     * Each call resets the player and prepares the audio file again synchronously before seeking,
     * so every start or resync reloads the file.
     */
    private void playAudioAt(boolean playing, int pos) {
        if (audioMix != null) {
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(audioMix.getPath());
                mediaPlayer.prepare();
                // A pos of 0 cannot be used as a real offset; it always maps to the mix's start
                // time.
                if (pos != 0) {
                    mediaPlayer.seekTo(pos);
                } else {
                    mediaPlayer.seekTo((int) audioMix.getStartTime());
                }

                if (playing) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The animation runs only when the visibility actually changes, so repeated calls with the
     * same value do nothing.
     */
    private void showToolbar(boolean visible) {
        if (visible) {
            if (showAnimation == null) {
                initAnimations();
            }
            if (toolPanel.getVisibility() != View.VISIBLE) {
                toolPanel.startAnimation(showAnimation);
                toolPanel.setVisibility(View.VISIBLE);
            }
        } else {
            if (hideAnimation == null) {
                initAnimations();
            }
            if (toolPanel.getVisibility() == View.VISIBLE) {
                toolPanel.startAnimation(hideAnimation);
                toolPanel.setVisibility(View.GONE);
            }
        }
    }

    private void startProgress(int type, long time) {
        progressType = type;
        progressTime = time;
        // Running the runnable at once shows the first message now and schedules the 5000 ms
        // repeats.
        progressRunnable.run();
    }

    /**
     * Clearing the type and time first stops a tick already in progress from posting again, and
     * removing pending callbacks drops the one already posted.
     */
    private void stopProgress() {
        progressType = -1;
        progressTime = 0L;
        dismissProgress();
        BitmapUtil.removeMainCallbacks(progressRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marking no progress stops any tick that runs after this from posting again.
        progressType = -1;
        BitmapUtil.removeMainCallbacks(progressRunnable);
        // The player is released and set to null; audio code that reaches it only while audioMix
        // is non-null still depends on it.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Rebuilds playback and the grid from the current videos after any add, delete or trim,
     * setting both the grid and adapter column counts to the clip count so they stay one row.
     */
    private void refreshVideos() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                int size = videos.size();
                videoView.playVideos(VideoEditActivity.this, videos);
                gridView.reset();
                gridView.setNumColumns(size);
                adapter.setColumnCount(size);
                adapter.setItems(videos);
            }
        });
    }
}
