/*
 * Renders an edited video through MediaRenderProcess, shows its progress on a square progress bar
 * whose image is a blurred copy of the cover, and hands the output path, cover path and duration
 * back to the caller. onCreate reads a MediaRenderMode parcelable, sizes the preview to a square,
 * and loads the cover into a GLImageSurfaceView. After a delay it applies the named filter and
 * captures a frame, which the capture callback saves as the new cover file. Rendering starts at
 * the end of onCreate and can be restarted with the start button. Publishing works only after a
 * render succeeds, and the cover selection screen can replace the cover through onActivityResult.
 */
package com.cyranor.video.activity;

import util.BitmapUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.filter.glfilter.resource.FilterHelper;
import com.cyranor.filter.glfilter.resource.bean.ResourceData;
import com.cyranor.filter.widget.GLImageSurfaceView;
import com.cyranor.media.CainCommandEditor;
import com.cyranor.video.VideoResources;
import com.cyranor.video.bean.MediaRenderMode;
import com.cyranor.video.utils.DefaultFileUtils;
import com.cyranor.video.utils.FastBlur;
import com.cyranor.video.utils.MediaRenderProcess;
import com.cyranor.video.widget.squarebar.SquareProgressBar;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 渲染视频页面
 */
public class VideoRenderActivity extends AppCompatActivity {

    /**
     * File name for the captured preview frame, which then becomes the default cover.
     */
    private static final String VIDEO_RENDER_COVER_NAME = "cover_render.png";
    /**
     * Result code passed to setResult when a rendered video is published.
     */
    public static final int RESULT_CODE_RENDER_VIDEO = 101;     // 渲染成功


    private RelativeLayout mRelativeLayout;
    private Button mBtn;
    private Button mBtnPublish;
    private TextView mTextView;
    public SquareProgressBar squareProgressBar;
    private MediaRenderProcess process;
    private MediaRenderMode renderMode;
    private LinearLayout mEditPicture; //更新视频封面
    /**
     * Set from renderMode.ismNeedEditCover() == 1; when true, the edit-cover entry is shown once a
     * render succeeds.
     */
    private boolean mNeedEditCover = false;
    private Handler mMainHandler; // 主线程
    /**
     * Reset at the start of every render and set true only when onFinished reports code 0;
     * publishVideo checks it.
     */
    private boolean mRenderOK = false; //渲染成功

    /**
     * Stays empty until a render succeeds; the cover selection screen also receives it.
     */
    private String mOutPutVideo = ""; //输出视频地址
    private GLImageSurfaceView glImageSurfaceView = null;
    /**
     * Decoded once in onCreate, sampled to about 540x720.
     */
    private Bitmap mBitmap;  // 顶图/默认图  用来做模糊背景用的

    /**
     * Render mode entity
     */
    public final static String RENDER_MODE  = "render_mode";

    /**
     * The three keys below name the values in the result bundle built by publishVideo.
     */
    public final static String RESULT_VIDEO_PATH = "video_path";
    public final static String RESULT_VIDEO_COVER = "video_cover";
    public final static String RESULT_VIDEO_DURATION = "video_duration";

    /**
     * Request code for the cover selection screen; onActivityResult recognises its answer by
     * resultCode 180, not by this code.
     */
    public final static int RESULT_CODE_NEW_COVER  = 102;


    /**
     * Maps a stage percentage into overall progress: stage 0 fills 0–25 and any other stage fills
     * 25–100. For example, pos 0 at 60% gives 15, and pos 1 at 60% gives 3*60/4+25 = 70.
     */
    private int calculateProgress(int pos, int percent) {

        //分解 0-25 、 25-100
        if (pos == 0) {
            return percent/4;
        }
        // num is the remaining share. It is zero or below only when percent is 100 or more, so
        // overall progress is capped at 100; 3*percent is computed before dividing, so 99% gives
        // 74+25 = 99.
        int num = 100 - (3*percent/4 + 25 );
        if (num <= 0) {
            return 100;
        } else {
            return 3*percent/4 + 25;
        }
    }



    private void publishVideo() {
        if (mRenderOK) {
            // The duration from CainCommandEditor is divided by 1000 before it is stored in the
            // result.
            long l = CainCommandEditor.getDuration(mOutPutVideo) / 1000;
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(RESULT_VIDEO_PATH, mOutPutVideo);
            // The cover is whatever renderMode holds now, which the captured frame or the cover
            // selection screen may have replaced.
            bundle.putString(RESULT_VIDEO_COVER, renderMode.getmDefaultCover());
            bundle.putLong(RESULT_VIDEO_DURATION, l);
            data.putExtras(bundle);
            setResult(RESULT_CODE_RENDER_VIDEO, data);
            finish();
        } else {
            Toast.makeText(VideoRenderActivity.this, VideoResources.string.video_edit_merge_4, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Also used for re-rendering, so mRenderOK is cleared first and publishing stays blocked until
     * the new render succeeds.
     */
    private void startRenderVideo() {
        mRenderOK = false;
        if (renderMode == null ) {
            Toast.makeText(VideoRenderActivity.this, "Error params. ", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Each render gets a fresh MediaRenderProcess; an earlier one is destroyed before it is
        // replaced.
        if (null == process) {
            process = new MediaRenderProcess();
        } else {
            // 重新渲染的时候销毁再来
            process.destroyProcess();
            process = new MediaRenderProcess();
        }

        // The callbacks post their UI work through mTextView, so the progress bar, text and state
        // fields are only touched on the main thread.
        boolean b = process.initRenderMode(getApplicationContext(), renderMode, DefaultFileUtils.getInstance(getApplicationContext()).getMTempDirWithOutSeparate(), new MediaRenderProcess.OnRenderCallBack() {
            @Override
            public void onProcess(final int pos, final int percent) {
                final int num = calculateProgress(pos, percent);
                mTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        squareProgressBar.setProgress(num);
                        mTextView.setText(getString(VideoResources.string.video_edit_merge) + " " + num + "%");
                    }
                });
            }

            @Override
            public void onFinished(final int code,final String outPutVideoPath) {
                Log.d("MediaRenderProcess", "处理完成code: " + code + "  outPutVideoPath: " + outPutVideoPath );
                mTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Code 0 means success; only then are the output path stored and the
                        // publish button enabled.
                        if (code == 0) {
                            squareProgressBar.setProgress(100);
                            mRenderOK = true;
                            mOutPutVideo = outPutVideoPath;
                            mTextView.setText(VideoResources.string.video_edit_merge_1);
                            mBtnPublish.setEnabled(true);

                            // The edit-cover entry appears only after success, so the cover screen
                            // gets a real output path.
                            if (mNeedEditCover) {
                                mEditPicture.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mTextView.setText(VideoResources.string.video_edit_merge_2);
                            Toast.makeText(VideoRenderActivity.this, VideoResources.string.video_edit_merge_2, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // If initialisation fails, nothing renders and mRenderOK stays false, so publishing only
        // shows a toast.
        if (b) {
            process.startRenderVideo();
        } else {
            Toast.makeText(VideoRenderActivity.this, VideoResources.string.video_edit_merge_3, Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Receives a captured frame buffer with its size and saves it as a scaled bitmap on the main
     * thread.
     */
    private GLImageSurfaceView.CaptureCallback mCaptureCallback = new GLImageSurfaceView.CaptureCallback() {
        @Override
        public void onCapture(final ByteBuffer buffer, final  int w, final  int h) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String outPath = DefaultFileUtils.getInstance(getApplicationContext()).getCleanFilePath(VIDEO_RENDER_COVER_NAME);
                    Log.d("sloth", " GLImageSurfaceView: w: " + w + " h: " + h);

                    // 中间图、 顶图(默认是用帧来做顶图)
                    int scaleW = 720;
                    // Frames wider than 720 shrink to width 720, and frames narrower than 540 grow
                    // to width 540, both keeping the aspect ratio; other widths are unchanged. For
                    // example, 1080x1920 becomes 720x1280 and 480x640 becomes 540x720.
                    int scaleH = 720;
                    if (w > 720) {
                        scaleW = 720;
                        scaleH = 720*h/w;
                    } else if (w < 540) {
                        scaleW = 540;
                        scaleH = 540*h/w;
                    } else {
                        scaleW = w;
                        scaleH = h;
                    }

                    // After saving, renderMode's cover points to this file, so publishing returns
                    // the captured frame.
                    BitmapUtils.saveBufferAsBitmap(outPath, buffer, w, h, scaleW, scaleH);
                    if (null != renderMode) {
                        renderMode.setmDefaultCover(outPath);
                    }
                }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 180 is the answer from the cover selection screen, and cover_path holds the chosen
        // image.
        if (resultCode == 180) {
            final String coverPath = data.getStringExtra("cover_path");
            int coverWidth = data.getIntExtra("cover_width", 0);
            int coverHeight = data.getIntExtra("cover_height", 0);
            final Bitmap coverBitmap = BitmapUtils.decodeBitmap(coverPath);

            // The render is reset first, and the new cover is drawn 400 ms later instead of
            // straight away.
            glImageSurfaceView.resetRender();
            glImageSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    glImageSurfaceView.renderBitmap(coverBitmap);
                }
            }, 400);

            // The chosen cover replaces the default cover returned by publishVideo.
            if(null != renderMode) {
                renderMode.setmDefaultCover(coverPath);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(VideoResources.layout.activity_video_render);

        // Get relevant views
        squareProgressBar = (SquareProgressBar)
                findViewById(VideoResources.id.squareBar1);
        mRelativeLayout = (RelativeLayout) findViewById(VideoResources.id.render_relative_layout);
        glImageSurfaceView = (GLImageSurfaceView) findViewById(VideoResources.id.renderGlImageView);
        // Frames requested through getCaptureFrame are delivered to mCaptureCallback.
        glImageSurfaceView.setCaptureCallback(mCaptureCallback); // 设置回调


        mBtn = (Button) findViewById(VideoResources.id.btn_start);
        mBtnPublish = (Button) findViewById(VideoResources.id.btn_publish);
        mTextView = (TextView) findViewById(VideoResources.id.text_progress);
        mMainHandler = new Handler(Looper.getMainLooper());
        // The cover selection screen is opened with the current output video path.
        mEditPicture = (LinearLayout) findViewById(VideoResources.id.ll_edit_picture);
        mEditPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoRenderActivity.this, VideoCoverSelectActivity.class);
                intent.putExtra("video_path", mOutPutVideo);
                startActivityForResult(intent, RESULT_CODE_NEW_COVER);
            }
        });
        mEditPicture.setVisibility(View.INVISIBLE);


        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRenderVideo();
            }
        });

        mBtnPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishVideo();
            }
        });

        // Stays disabled until onFinished reports success.
        mBtnPublish.setEnabled(false);

        findViewById(VideoResources.id.video_crop_back).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The shorter screen side is used for both width and height, so the preview area is square
        // in either orientation.
        int screenWidth = outMetrics.widthPixels < outMetrics.heightPixels ? outMetrics.widthPixels:outMetrics.heightPixels;

        ViewGroup.LayoutParams layoutParams = mRelativeLayout.getLayoutParams();
        Log.d("sloth", "  widthPixels: " + outMetrics.widthPixels + "  outMetrics.heightPixels: " + outMetrics.heightPixels);
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        mRelativeLayout.setLayoutParams(layoutParams);

        // Without extras, or without a parcelable, renderMode stays null, and startRenderVideo
        // then shows an error and finishes.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            renderMode = bundle.getParcelable(RENDER_MODE);
            if (null != renderMode) {
                mNeedEditCover = renderMode.ismNeedEditCover() == 1 ? true : false;

                // If the cover cannot be decoded, there is no blurred background, filter or frame
                // capture, and the cover path is left as passed.
                mBitmap = BitmapUtils.decodeSampledBitmap(new File(renderMode.getmDefaultCover()), 540, 720, false);
                if (null != mBitmap) {
                    // A copy blurred with radius 10 becomes the progress bar image behind the
                    // progress.
                    squareProgressBar.setImageBitmap(FastBlur.fastblur(mBitmap, 10));
                    glImageSurfaceView.setBitmap(mBitmap);
                    // After 500 ms the named filter is applied and a frame is captured. If a
                    // filter name is given but not found, nothing is captured.
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (renderMode.getmFilterEffect() != null) {
                                ResourceData resourceByName = FilterHelper.getResourceByName(renderMode.getmFilterEffect());
                                if (null != resourceByName) {
                                    glImageSurfaceView.setFilter(resourceByName);
                                    glImageSurfaceView.getCaptureFrame();
                                }
                            } else {
                                glImageSurfaceView.getCaptureFrame();
                            }
                        }
                    }, 500);
                }
            }
        }

        // Rendering starts only after the views, handler and renderMode are set up.
        squareProgressBar.setColor("#FFC10C");
        squareProgressBar.setProgress(0);
        squareProgressBar.setWidth(4);
        startRenderVideo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //MediaRenderProcess需要销毁
        if (process != null) {
            // The render process is destroyed with the activity.
            process.destroyProcess();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The GL view is paused and resumed along with the activity's lifecycle.
        if (glImageSurfaceView != null) {
            glImageSurfaceView.onPause();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (glImageSurfaceView != null) {
            glImageSurfaceView.onResume();
        }
    }
}
