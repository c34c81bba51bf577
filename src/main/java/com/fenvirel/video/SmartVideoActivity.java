/*
 * Full-screen video player. The "play_url" extra is read before super.onCreate, so createLayout
 * can decide whether to add a download button, and the URL is then given to the SmartVideoView.
 * The layout is a black RelativeLayout with a centered video view, and tapping the video closes
 * the screen. onResume starts playback and onPause pauses it. A toast scheduled 8 seconds after
 * creation reports a load timeout unless the activity is finishing. The download button saves the
 * video under VideoHomePaths.videoDir() through NetWorkManager.
 */
package com.fenvirel.video;

import app.callback.DownloadCallback;
import app.crypto.ChatFormatUtils;
import app.crypto.VideoHomePaths;
import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.SmartVideoView;
import com.fenvirel.web.NetWorkManager;

import java.io.File;

public class SmartVideoActivity extends BaseActivity {
    /**
     * Created in createLayout. onCreate, onResume and onPause all dereference it, so it must exist
     * before any of them use it.
     */
    private SmartVideoView videoView;
    /**
     * Taken from the "play_url" intent extra. When it is null, no download button is added.
     */
    private String playUrl;

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    /**
     * The context argument is used only for the video view. The container uses the application
     * context and the download button uses the activity itself.
     */
    private View createLayout(Context context) {
        RelativeLayout layout = new RelativeLayout(getApplicationContext());
        layout.setBackgroundColor(Color.BLACK);

        videoView = new SmartVideoView(context);
        videoView.setMuted(false);
        // Width and height both use ScreenInfo.size, so the video area is square and centered by
        // the rule below.
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(ScreenInfo.size, ScreenInfo.size);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(videoView, videoParams);

        // The button is added only when a URL exists and VideoHomePaths reports no local file for
        // it.
        if (playUrl!=null && !VideoHomePaths.isVideoFileExists(playUrl)) {
            ImageView downloadButton = new ImageView(SmartVideoActivity.this);
            downloadButton.setImageResource(R.drawable.downloadIcon);

            // The 60x60 size and the 50 top and right margins are raw pixel values.
            // ALIGN_PARENT_RIGHT pins the button to the top-right corner.
            RelativeLayout.LayoutParams downloadImgParams = new RelativeLayout.LayoutParams(60, 60);
            downloadImgParams.setMargins(0, 50, 50, 0);
            downloadImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If fileNameOf returns null for the URL, the click does nothing.
                    String name = ChatFormatUtils.fileNameOf(playUrl);
                    if (name != null) {
                        // The target path is the video directory joined to the file name taken
                        // from the URL.
                        String path = VideoHomePaths.videoDir() + File.separator + name;

                        // When the file already exists, no download starts and the save folder is
                        // shown again.
                        if (new File(path).exists()) {
                            Toast.makeText(SmartVideoActivity.this,
                                    getApplicationContext().getString(R.string.savedToPath) + ": " + VideoHomePaths.videoDir(),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(SmartVideoActivity.this, R.string.downloadStarted, Toast.LENGTH_LONG).show();
                            // downloadFile writes playUrl to path and reports progress as count
                            // and current.
                            NetWorkManager.getManager().downloadFile(path, playUrl, new DownloadCallback() {
                                @Override
                                public void onLoading(long count, long current) {
                                    // 只在 current >= count 时提示
                                    if (current >= count) {
                                        // The completion toast is handed to BitmapUtil.runOnWorker
                                        // rather than shown straight from the callback.
                                        BitmapUtil.runOnWorker(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SmartVideoActivity.this,
                                                        getApplicationContext().getString(R.string.savedToPath) + ": " + VideoHomePaths.videoDir(),
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onFailure(int code, String reason) {
                                    // On failure only a generic toast is shown. The code and
                                    // reason are ignored.
                                    BitmapUtil.runOnWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SmartVideoActivity.this, R.string.downloadFailed, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
            layout.addView(downloadButton, downloadImgParams);
        }

        return layout;
    }

    @Override
    protected View myLayoutView() {
        return createLayout(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate so the layout built during creation can see the URL. The
        // next lines also rely on videoView existing once super.onCreate returns.
        playUrl = getIntent().getStringExtra("play_url");
        super.onCreate(savedInstanceState);
        videoView.setVideoUrl(playUrl);
        // Fires 8000 ms after creation whenever the activity is not finishing, whether or not
        // playback has begun.
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()){
                    BitmapUtil.showToastResIdWithDuration(R.string.videoLoadTimeout, Toast.LENGTH_LONG);
                }
            }
        }, 8000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
