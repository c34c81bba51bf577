/*
 * Lets the user pick a time range of one video, cut that range into a new file and return it.
 * onCreate reads the extras, builds the preview, label, two bars and button in code, and starts
 * playback. The shared bar listener keeps the start no later than the end and refreshes the label.
 * finishEdit hands the range in seconds to the cutter, whose callback may grab a cover frame
 * before posting the result and finish to the main thread.
 */
package com.cyranor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fenvirel.web.NetWorkManager;

import java.io.File;

import app.util2.BitmapUtil;
import app.util2.TimeFormat;
import app.util2.ToastUtils;
import app.util2.VideoEditor;

/**
 * Trims one picked video and takes its cover: the clip is previewed, two bars set its start and
 * end, "Done" cuts it (VideoEditor.cutVideo) and, with "edit_cover", saves the first frame of the
 * cut as the cover. Extras: "videoPath", "edit_cover". Result 110 with "video_result_path",
 * "video_cover_path" (null without a cover) and "video_duration" (ms).
 */
public class VideoEditActivity extends Activity {

    /**
     * Set only on success; a back press leaves the activity's default cancelled result.
     */
    public static final int RESULT_CODE_EDITED = 110;

    private String videoPath;
    private boolean editCover;
    private long durationMs;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView rangeText;
    private VideoView preview;
    /**
     * True while a cut runs; cleared only on failure, because success finishes the screen.
     */
    private boolean working;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("videoPath");
        editCover = getIntent().getBooleanExtra("edit_cover", false);
        // A negative duration is clamped to 0, which gives both bars a max of 0, so the range
        // stays 0 - 0.
        durationMs = Math.max(0, VideoEditor.getVideoDuration(videoPath));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        preview = new VideoView(this);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        rangeText = new TextView(this);
        root.addView(rangeText);

        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Keeps start <= end in both directions. For example, with start at 5000 and end
                // dragged to 3000, start is set to 3000. That setProgress calls back here once
                // more, but the values are now equal, so nothing else moves.
                if (startBar.getProgress() > endBar.getProgress()) {
                    if (bar == startBar) {
                        endBar.setProgress(progress);
                    } else {
                        startBar.setProgress(progress);
                    }
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The preview jumps to the chosen start when either bar is released.
                preview.seekTo(startBar.getProgress());
            }
        };
        startBar = new SeekBar(this);
        startBar.setMax((int) durationMs);
        startBar.setOnSeekBarChangeListener(rangeListener);
        root.addView(startBar);
        endBar = new SeekBar(this);
        endBar.setMax((int) durationMs);
        // End begins at the full length, so the whole clip is selected by default.
        endBar.setProgress((int) durationMs);
        endBar.setOnSeekBarChangeListener(rangeListener);
        root.addView(endBar);

        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> finishEdit());
        root.addView(done);
        setContentView(root);
        // Needed because endBar's progress was set before its listener was attached, so no
        // callback filled the label.
        showRange();

        if (videoPath != null) {
            preview.setVideoPath(videoPath);
            preview.start();
        }
    }

    private void showRange() {
        rangeText.setText(TimeFormat.formatMillisClock(startBar.getProgress()) + " - "
                + TimeFormat.formatMillisClock(endBar.getProgress()));
    }

    private void finishEdit() {
        // The working flag ignores taps while a cut is running, so two cuts never run at once.
        if (working || videoPath == null) {
            return;
        }
        working = true;
        final long start = startBar.getProgress();
        final long end = endBar.getProgress();
        final long length = end - start;
        preview.stopPlayback();
        // The cutter takes seconds: a 1500 to 4000 ms range is passed as start 1.5 and length 2.5.
        VideoEditor.cutVideo(videoPath, start / 1000f, length / 1000f, new NetWorkManager.ResultCallback() {
            @Override
            public void onResult(boolean success, Object data) {
                // On failure the flag is cleared on the main thread so Done works again, and a
                // toast is shown.
                if (!success || data == null) {
                    BitmapUtil.postToMain(() -> {
                        working = false;
                        ToastUtils.show(getString(com.fenvirel.synchfun.R.string.video_edit_failed));
                    });
                    return;
                }
                String outPath = (String) data;
                // The cover is the cut clip's frame at 0 ms, taken inside this callback before
                // anything is posted to the main thread.
                String coverPath = editCover ? saveCover(outPath, 0) : null;
                Intent result = new Intent();
                result.putExtra("video_result_path", outPath);
                result.putExtra("video_cover_path", coverPath);
                // This is the selected length in ms from the bars, not a value read back from the
                // cut file.
                result.putExtra("video_duration", length);
                BitmapUtil.postToMain(() -> {
                    setResult(RESULT_CODE_EDITED, result);
                    finish();
                });
            }
        });
    }

    /** The frame at timeMs of the cut clip as a JPEG in the cache; null when none can be read. */
    private String saveCover(String path, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getFrameAtTime takes microseconds, hence * 1000. CLOSEST_SYNC returns the sync frame
            // nearest that time, which may not be the exact frame.
            Bitmap frame = retriever.getFrameAtTime(timeMs * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return null;
            }
            // The current time in ms is part of the name, so each call writes a new cache file.
            File cover = new File(NetWorkManager.getCachePath("cover_" + System.currentTimeMillis() + ".jpg"));
            return BitmapUtil.saveBitmapAsJpeg(frame, cover) ? cover.getAbsolutePath() : null;
        } catch (Exception e) {
            // Any failure while reading or saving yields null, the same as having no cover.
            return null;
        } finally {
            try {
                // Release is always attempted, and its own failure is swallowed so it cannot
                // replace the returned path.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
