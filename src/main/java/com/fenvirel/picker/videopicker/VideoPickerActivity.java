/*
 * Lets the user pick one local video from a three-column grid and hands it back to the caller,
 * optionally after compressing or editing it. initViews reads the options from the intent, wires
 * the compress toggle and starts VideoThumbLoader, whose callback fills the VideoPickerAdapter.
 * Tapping a cell toggles the adapter's single selected position. The title bar menu then sends
 * that selection through compressAndPick when compression is offered, or straight to
 * onVideoChosen. onVideoChosen checks the duration limit and then either launches
 * VideoEditActivity or returns the video. It also sets selectedVideo, which onActivityResult later
 * fills in.
 */
package com.fenvirel.picker.videopicker;

import app.dialog.MessageDialog3;

import app.util2.Logger;

import app.crypto.ChatFormatUtils;
import app.crypto.VideoHomePaths;

import compress.VideoCompressor;

import media.VideoThumbLoader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyranor.video.activity.VideoEditActivity;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.photopicker.LocalImageHelper.LocalFile;
import com.fenvirel.picker.photopicker.LocalImageHelper.LocalVideoFile;
import com.fenvirel.social.space.SocialVideoActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import java.io.File;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.LogUtil;
import app.util2.VideoCompressHelper;

public class VideoPickerActivity extends BaseActivity {
    /**
     * Names of the intent extras callers use to pass options. needCompressKey set to 1 shows the
     * compress toggle, and editCoverKey set to 1 lets the editor change the cover.
     */
    public static String needCompressKey = "need_compress";
    public static String maxSizeKey ="video_picker_max_size";
    public static String editCoverKey ="edit_cover";
    public static String editVideoKey ="edit_video";

    private GridView gridView;
    private ProgressBar progressBar;
    private TextView progressText;

    private VideoPickerAdapter adapter;
    private boolean editVideo;
    /**
     * Decides whether the chosen video is compressed before it is returned. setCompressChecked
     * sets it from the size check, and the toggle flips it.
     */
    private boolean compressEnabled = false;
    /**
     * Longest allowed video, in seconds. A value of 0 turns the check in onVideoChosen off.
     */
    private int maxDuration = 0;
    /**
     * In mode 0 the video is returned to the caller. In mode 1 it is opened in SocialVideoActivity
     * and long-press delete is enabled. Any other value only finishes the activity.
     */
    private int pickMode = 0;
    private int needCompress = 0;
    /**
     * Size limit in bytes, passed to VideoThumbLoader.getVideos and shown in the title in
     * megabytes. A value of 0 leaves the title without a size.
     */
    private int maxSize = 0;
    private boolean editCover = false;
    private LinearLayout compressLayout;
    private RadioButton compressCheck;
    /**
     * A copy of the video being returned. It is set in onVideoChosen before the editor starts, so
     * that onActivityResult can update it.
     */
    private LocalVideoFile selectedVideo = null;

    /**
     * Logs the input's metadata, then compresses into the compress directory only when the toggle
     * is on and the target path differs from the input path. In every other case the original file
     * goes to onVideoChosen unchanged: when compression is off, when no resolution info is found,
     * or when any step throws.
     */
    private void compressAndPick(LocalVideoFile result) {
        try {
            String inputPath = result.getFilePath();

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(inputPath);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String b = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            long length = new File(inputPath).length();
            String log = "inputPath:" + inputPath + "\n" + "width:" + w + "\n" + "height:" + h + "\n" + "bitrate:" + b + "\n" + "fileSize:" + Formatter.formatFileSize(this, length) + "\n" + "duration(ms):" + duration;
            Logger.debug(log);

            // The output name is built from the input path with an mp4 extension. If the input
            // already sits at that path, the equality check below passes it through instead of
            // compressing a file onto itself.
            String outputPath = VideoHomePaths.videoCompressDir() + File.separator + ChatFormatUtils.buildFileName(inputPath, "mp4");

            if(!outputPath.equals(inputPath) && compressEnabled) {

                VideoCompressHelper.ResolutionInfo resolutionInfo = VideoCompressHelper.getVideoSize(inputPath);
                if(resolutionInfo == null) {
                    onVideoChosen(result);
                    return;
                }
                Logger.debugf("sloth-----------h: %d, w: %d, b: %d", resolutionInfo.height, resolutionInfo.width, resolutionInfo.bitrate);

                // The callback drives the progress bar. The percentage is truncated, so 99.7 shows
                // as 99%.
                VideoCompressor.compress(inputPath, outputPath, resolutionInfo.width, resolutionInfo.height, resolutionInfo.bitrate, new VideoCompressor.Callback() {
                    @Override
                    public void onStart() {
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setText("");
                    }

                    @Override
                    public void onProgress(float percent) {
                        progressText.setText(((int)percent) + "%");
                        progressBar.setProgress((int) percent);
                    }

                    @Override
                    public void onFinish(boolean success) {
                        // On success the result's path is switched to the compressed file before
                        // onVideoChosen is called. On failure only the text resets to 0% and
                        // nothing is returned, so the user can press the menu again.
                        if(success) {
                            progressText.setText("100%");
                            progressBar.setVisibility(View.INVISIBLE);
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(outputPath);
                            String ow = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                            String oh = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                            String ob = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                            // A failure to release the retriever is only printed, so the result is
                            // still delivered.
                            try {
                                retriever.release();
                            } catch (Exception re) {
                                re.printStackTrace();
                            }
                            long ol = new File(outputPath).length();
                            String dlog = "outputPath:" + outputPath + "\n" + "width:" + ow + "\n" + "height:" + oh + "\n" + "bitrate:" + ob + "\n" + "fileSize:" + Formatter.formatFileSize(VideoPickerActivity.this, ol);
                            Logger.debug(dlog);
                            result.setFilePath(outputPath);
                            onVideoChosen(result);
                        } else {
                            progressText.setText("0%");
                        }
                    }
                });
            } else {
                onVideoChosen(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // As when no resolution info is found, the original is used as is.
            onVideoChosen(result);
        }
    }

    /**
     * Reads every option from the intent before the views are set up, because the compress row and
     * the title depend on them. editVideo defaults to true, and the other options default to 0 or
     * false.
     */
    private void initViews(Context ctx) {
        editVideo = getIntent().getBooleanExtra(editVideoKey, true);
        this.needCompress = getIntent().getIntExtra(needCompressKey, 0);
        this.maxDuration = getIntent().getIntExtra("max_duration", 0);
        this.maxSize = getIntent().getIntExtra(maxSizeKey, 0);
        this.editCover = (getIntent().getIntExtra(editCoverKey, 0) == 1);
        Log.d("sloth", " need edit cover: " + editCover + " cover: "+ getIntent().getIntExtra(editCoverKey, 0));
        int margin = BitmapUtil.dpToPx(3);

        this.gridView = findViewById(R.id.sC);

        this.progressBar = findViewById(R.id.xC);
        progressBar.setMax(100);
        this.progressText = findViewById(R.id.zC);
        this.compressLayout = findViewById(R.id.wC);
        this.compressCheck = findViewById(R.id.yC);
        // The compress row is shown only when the caller passed 1 for needCompressKey.
        if(needCompress == 1) compressLayout.setVisibility(View.VISIBLE);
        else compressLayout.setVisibility(View.GONE);

        compressCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compressEnabled = !compressEnabled;
                compressCheck.setChecked(compressEnabled);
                compressCheck.setTextColor(compressEnabled ? getBaseContext().getResources().getColor(R.color.R) : getBaseContext().getResources().getColor(R.color.k));
            }
        });

        // The toggle starts unchecked, so nothing is compressed until a selection's size check or
        // the user turns it on.
        setCompressChecked(false);

        gridView.setVerticalSpacing(margin);
        gridView.setHorizontalSpacing(margin);
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new VideoPickerAdapter(this);

        // The loader reports back later. The grid is filled only on success, and in mode 0 only
        // when the boolean passed as resultCode is false.
        VideoThumbLoader.getInstance().load(new NetWorkManager.ResultCallback() {
            @Override
            public void onResult(boolean success, Object resultCode) {
                if(success) {
                    if(pickMode != 0 || !(Boolean)resultCode) {
                        adapter.setVideos(VideoThumbLoader.getInstance().getVideos(maxSize));
                    }
                }
            }
        });

        gridView.setAdapter(adapter);

        // Long-press deletion is offered only in mode 1.
        if (pickMode == 1) {
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String path = ((LocalVideoFile) adapterView.getItemAtPosition(i)).getFilePath();
                    confirmDelete(path);
                    return false;
                }
            });
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the selected cell again clears the selection to -1, and tapping another
                // cell moves it there, so at most one video is ever selected.
                if(adapter.getSelectedPosition() == i) adapter.setSelectedPosition(-1);
                else
                    adapter.setSelectedPosition(i);

                LocalFile result = (LocalVideoFile)adapterView.getItemAtPosition(i);

                // When the caller offers compression, the toggle is preset from the size check of
                // the newly selected file and cleared when nothing is selected. If the check
                // throws, the toggle stays as it was.
                if(needCompress == 1) {
                    try {
                        if(adapter.getSelectedPosition() >= 0) {
                            boolean needsCompression = VideoCompressHelper.needsCompression(result.getFilePath());
                            setCompressChecked(needsCompression);
                        } else {
                            setCompressChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Redraws the grid so only the newly selected cell shows the tick.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Keeps the flag, the radio button and its text colour in step. The toggle's click listener
     * above does the same steps itself.
     */
    private void setCompressChecked(boolean checked) {
        compressEnabled = checked;
        compressCheck.setChecked(compressEnabled);
        compressCheck.setTextColor(compressEnabled ? getBaseContext().getResources().getColor(R.color.R) : getBaseContext().getResources().getColor(R.color.k));
    }

    /**
     * Asks for confirmation before deleting the file at path. An empty path or a file that no
     * longer exists is skipped.
     */
    private void confirmDelete(final String path) {
        final MessageDialog3 dialog = new MessageDialog3(this);
        dialog.setMessage(R.string.Tb);
        dialog.setPositiveButton(R.string.m6, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (CommonUtils.isNotEmptyText(path)) {
                    File delFile = new File(path);
                    if (delFile.exists()) {
                        delFile.delete();
                    }
                }
            }
        });
        dialog.setNegativeButton(R.string.t0, null);
        dialog.show();
    }

    @Override
    protected int myLayoutId() {
        return R.layout.m1;
    }

    @Override
    protected int myTitleBarTextMenu() {
        return R.string.C9;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor's result code 110 with data is handled. Any other result leaves the
        // picker open.
        if(resultCode == 110 && data != null) {
            String videoPath = data.getStringExtra("video_result_path");
            String coverPath = data.getStringExtra("video_cover_path");
            // The editor's duration is stored in the size field and the cover path in the mime
            // type field of the returned video, and callers read them from those fields.
            long videoSize = data.getLongExtra("video_duration", 0);
            selectedVideo.setFilePath(videoPath);
            selectedVideo.setSize(videoSize);
            selectedVideo.setMimeType(coverPath);
            Intent result = new Intent();
            result.putExtra("video", selectedVideo);
            setResult(11, result);
            finish();
        }
    }

    /**
     * Rejects a video longer than maxDuration seconds, measured with MediaPlayer. For example,
     * with maxDuration 15, a 15 200 ms clip exceeds 15 000 ms, so only a toast is shown. If the
     * player cannot be created, the check is skipped.
     */
    private void onVideoChosen(LocalVideoFile result) {
        if (this.maxDuration > 0) {
            MediaPlayer mediaPlayer = MediaPlayer.create(this.getApplicationContext(), Uri.parse(result.getUri()));
            if (mediaPlayer != null) {
                int playerDuration = mediaPlayer.getDuration();
                mediaPlayer.release();
                LogUtil.warn("duration =%s", playerDuration);
                if (playerDuration > this.maxDuration * 1000) {
                    BitmapUtil.showToastWithDuration(String.format(this.getString(R.string.Qj), "" + this.maxDuration), Toast.LENGTH_SHORT);
                    return;
                }
            }
        }
        if (pickMode == 0) {
            // A copy is kept so the editor's result can be written into it without changing the
            // adapter's item.
            selectedVideo = LocalImageHelper.copyVideoFile(result);
            if(editVideo) {
                Intent intent = new Intent(this.getApplicationContext(), VideoEditActivity.class);
                intent.putExtra("videoPath", result.getFilePath());
                intent.putExtra("edit_cover", editCover);
                // The editor's reply arrives in onActivityResult, which finishes the pick.
                this.startActivityForResult(intent, 110);
            } else {
                Intent data = new Intent();
                data.putExtra("video", selectedVideo);
                // Uses result code 11, the same code the edit path returns with.
                setResult(11, data);
                finish();
            }

        } else if (pickMode == 1) {
            Intent goSpace = new Intent(this, SocialVideoActivity.class);
            goSpace.putExtra("local_video_path", result.getFilePath());
            startActivity(goSpace);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(this.getApplicationContext());
        // The title shows the limit in whole megabytes using integer division. A maxSize of 10 485
        // 760 shows [10M], and 5 000 000 shows [4M].
        if (pickMode == 0) {
            if(maxSize>0)
                setTitle(getResources().getString(R.string.Pj)+String.format("[%dM]", maxSize/(1024*1024)));
            else
                setTitle(R.string.Pj);
        } else {
            if (pickMode == 1) {
                setTitle(R.string.Fp);
            }
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onTitleBarMenuClicked(int menuString) {
        if (menuString == 9) {
            // Menu value 9 confirms the pick. If compression is offered, the selection goes
            // through compressAndPick; otherwise it goes straight to onVideoChosen. With nothing
            // selected, the menu acts like back.
            if(needCompress == 1 && this.adapter.getSelectedPosition() >= 0) {
                compressAndPick((LocalVideoFile)this.adapter.getItem(this.adapter.getSelectedPosition()));
            } else if (this.adapter.getSelectedPosition() >= 0) {
                onVideoChosen((LocalVideoFile)this.adapter.getItem(this.adapter.getSelectedPosition()));
            } else {
                onBackPressed();
            }
        }
    }

}
