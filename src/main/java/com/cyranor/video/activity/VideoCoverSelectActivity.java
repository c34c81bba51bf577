/*
 * Lets the user pick one frame of a video as its cover, optionally lay text bubbles over it, and
 * returns the saved cover image's path and size as the activity result. onCreate reads the
 * "video_path" extra, initVideoInfo loads rotation-corrected size and duration through the
 * metadata retriever, then the preview and three horizontal lists are set up and initThumbs
 * extracts frames on a background task. Frames come back through myHandler on the main thread:
 * they fill mThumbBitmap and the frame list, and the first becomes the cover. The next button
 * either saves the plain frame or renders the bubbles as stickers and captures the surface. The
 * retriever is shared by the background loop and onDestroy, both locking on the activity.
 */
package com.cyranor.video.activity;

import utils.BitmapUtils;
import app.util2.ScreenUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyranor.filter.widget.GLImageSurfaceView;
import com.cyranor.media.CainMediaMetadataRetriever;
import com.cyranor.media.CainMetadata;
import com.cyranor.video.VideoResources;
import com.cyranor.video.adapter.CoverFrameAdapter;
import com.cyranor.video.adapter.SubtitleSizeAdapter;
import com.cyranor.video.adapter.SubtitleStyleAdapter;
import com.cyranor.video.bean.CoverFrameBean;
import com.cyranor.video.beans.SubtitleStyleBean;
import com.cyranor.video.utils.DefaultFileUtils;
import com.cyranor.video.utils.SubtitleStylesUtils;
import com.cyranor.video.view.BaseImageView;
import com.cyranor.video.view.BubbleTextView;
import com.cyranor.video.view.PopBubbleEditView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 视频封面选择画面，可在封面上添加文字。
 *
 */
public class VideoCoverSelectActivity extends AppCompatActivity {

    /**
     * Tag used by every log call in this class.
     */
    private static final String TAG = "sloth";

    /**
     * 视频封面渲染路径
     */
    private static final String VIDEO_RENDER_COVER_NAME = "cover_select_render.png";

    // 结果码
    public static final int RESULT_CODE_RENDER_COVER = 180;

    // 视频封面地址
    public static final String RESULT_COVER_PATH = "cover_path";
    // 视频封面宽度
    public static final String RESULT_COVER_W = "cover_width";
    // 视频封面高度
    public static final String RESULT_COVER_H = "cover_height";

    /**
     * 最大帧截取数目
     */
    public static int MAX_FRAME_NUM = 15;

    /**
     * 视频宽高
     */
    private int mVideoWidth;
    /**
     * Display width and height after rotation correction; 0 means the metadata could not be read,
     * and onCreate then closes.
     */
    private int mVideoHeight;
    /**
     * 旋转角度
     */
    public int mRotation = 0;
    /**
     * 截取帧数
     */
    public int mFrameNum = 0;
    /**
     * 视频路径
     */
    private String mVideoPath;
    /**
     * 视频时长
     */
    private long mVideoDuration;

    /**
     * component
     */
    // 返回
    private ImageView mBackView;
    // 完成
    private Button mBtnNext;
    // 图片
    private ImageView mImageView;
    // 已添加的文字贴纸
    private ArrayList<BaseImageView> mViews;
    // 预览根布局
    FrameLayout mContentRootView;
    // 预览布局
    private RelativeLayout mImageLayout;
    // 绘制预览布局
    private GLImageSurfaceView glImageSurfaceView;
    // 封面帧
    private RecyclerView mCoverFrameView;
    /**
     * Holds one item per extracted frame, appended in frame order by myHandler.
     */
    private CoverFrameAdapter mFrameAdapter;

    // 字幕样式设置
    private RecyclerView mSubTitleStyleView;
    // 文字大小设置
    private RecyclerView mSubTitleSizeView;
    /**
     * Supplies the text size for new bubbles and for the bubble being edited.
     */
    private SubtitleSizeAdapter sizeAdapter;

    /**
     * 主线程handler
     */
    private Handler mMainHandler;
    /**
     * 当前编辑的贴纸
     */
    private BubbleTextView mCurrentEditTextView;
    /**
     * view宽高
     */
    private int mViewWidth = 0;
    /**
     * On-screen preview size, fixed in the post runnable once layout has run; bubbles and sticker
     * placement measure against it.
     */
    private int mViewHeight = 0;

    /**
     * 文字编辑弹窗
     */
    private PopBubbleEditView popBubbleEditView;

    /**
     * Frame currently shown as the cover: the first extracted frame, then whichever thumbnail the
     * user taps.
     */
    private Bitmap mCurrentBitmap = null;

    // 捕获回调
    private GLImageSurfaceView.CaptureCallback mCaptureCallback = new GLImageSurfaceView.CaptureCallback() {
        // Receives the captured surface pixels after getCaptureFrame; the saving work is moved
        // onto the main thread.
        @Override
        public void onCapture(ByteBuffer buffer, int width, int height) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String coverPath = DefaultFileUtils
                            .getInstance(getApplicationContext())
                            .getCleanFilePath(VIDEO_RENDER_COVER_NAME);

                    // Widens small videos to 540 and scales height by the capture's aspect, e.g. a
                    // 1080x1920 capture gives 540x960; the new size is kept in the fields and
                    // reported.
                    if (mVideoWidth < 540) {
                        mVideoWidth = 540;
                        mVideoHeight = mVideoWidth * height / width;
                    }
                    BitmapUtils.saveBuffer(coverPath,
                            buffer,
                            width,
                            height,
                            mVideoWidth,
                            mVideoHeight);
                    // Ends the activity with the saved file's path and the output size.
                    finishCover(coverPath, mVideoWidth, mVideoHeight);
                }
            });
        }
    };

    /**
     * 视频元数据读取，用于获取视频信息和帧缩略图
     */
    private CainMediaMetadataRetriever mMetadataRetriever;

    /**
     * Thumbnails stored at the index the background loop gave them; set to null in onDestroy so
     * late frames are dropped.
     */
    private List<Bitmap> mThumbBitmap = new ArrayList<>();

    /**
     * Created while the activity is constructed, so it binds to the main looper and its messages
     * run on the UI thread.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null list means the activity is destroyed, so the frame is ignored.
            if (mThumbBitmap != null) {
                // The first frame to arrive becomes the default cover.
                if (mThumbBitmap.isEmpty()) {
                    mCurrentBitmap = (Bitmap) msg.obj;
                    glImageSurfaceView.setCoverBitmap(mCurrentBitmap);
                }
                // arg1 is the loop index; frames come from one thread in order, so each index
                // equals the current size.
                mThumbBitmap.add(msg.arg1, (Bitmap) msg.obj);

                mFrameAdapter.addItem(new CoverFrameBean((Bitmap) msg.obj));
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(VideoResources.layout.activity_cover_render);

        mMainHandler = new Handler(Looper.getMainLooper());
        // 初始化容器
        mViews = new ArrayList<>();

        mContentRootView = (FrameLayout) findViewById(VideoResources.id.fl_content_root);

        mBackView = (ImageView) findViewById(VideoResources.id.video_cover_back);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mBtnNext = (Button) findViewById(VideoResources.id.btn_edit_next);
        // With bubbles present the cover must go through the GL capture; otherwise the selected
        // frame is saved directly, and with neither nothing happens.
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, " click size: " + mViews.size());
                if (mViews.size() > 0) {
                    renderCover();
                } else if (mCurrentBitmap != null) {
                    String coverPath = DefaultFileUtils
                            .getInstance(getApplicationContext())
                            .getCleanFilePath(VIDEO_RENDER_COVER_NAME);


                    // Both branches write the same file name, so the last result replaces any
                    // earlier one.
                    BitmapUtils.saveBitmap(coverPath,mCurrentBitmap,80);
                    finishCover(coverPath, mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());
                }
            }
        });


        mImageLayout = (RelativeLayout) findViewById(VideoResources.id.video_cover_layout);

        glImageSurfaceView = (GLImageSurfaceView) findViewById(VideoResources.id.cover_render_view);

        try {
            Intent intent = getIntent();
            mVideoPath = intent.getStringExtra("video_path");
            // finish() does not stop onCreate; execution continues into initVideoInfo, and the
            // size check below returns early.
            if (mVideoPath == null || mVideoPath.equals("")) {
                Toast.makeText(getApplicationContext(), VideoResources.string.video_edit_5, Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initVideoInfo();
        // This check also keeps the divisions by mVideoWidth and mVideoHeight below from dividing
        // by zero.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            finish();
            return;
        }

        // One thumbnail per whole second of duration, capped at MAX_FRAME_NUM. 10500 ms gives 10
        // and 30000 ms gives 15. Under one second gives 1, so the first frame is still extracted.
        mFrameNum = (int) (mVideoDuration / 1000L);
        if (mFrameNum > MAX_FRAME_NUM) {
            mFrameNum = MAX_FRAME_NUM;
        }
        if (mFrameNum < 1) {
            mFrameNum = 1;
        }

        ViewGroup.LayoutParams videoParams = glImageSurfaceView.getLayoutParams();
        videoParams.width = ScreenUtil.getScreenWidth(getApplicationContext());
        // Screen-wide preview with the video's aspect, e.g. a 1080 screen and 720x1280 video give
        // 1080x1920.
        videoParams.height = videoParams.width * mVideoHeight / mVideoWidth;
        glImageSurfaceView.setLayoutParams(videoParams);

        mSubTitleStyleView = (RecyclerView) findViewById(VideoResources.id.subtitle_recycler);
        SubtitleStyleAdapter mStyleAdapter = new SubtitleStyleAdapter(getApplicationContext() ,SubtitleStylesUtils.getSubtitleList());
        mStyleAdapter.setOnSubtitleSelectedListener(new SubtitleStyleAdapter.OnSubtitleItemSelectedListener() {
            @Override
            public void onSubTitleItemSelected(SubtitleStyleBean bean) {
                // Tapping a style adds a new bubble built from that style.
                if (bean != null) {
                    addBubble(bean);
                }
            }
        });
        mSubTitleStyleView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        mSubTitleStyleView.setAdapter(mStyleAdapter);

        mSubTitleSizeView = (RecyclerView) findViewById(VideoResources.id.subtitle_size_recycler);
        sizeAdapter = new SubtitleSizeAdapter(getApplicationContext());
        sizeAdapter.setOnSubtitleSizeSelectedListener(new SubtitleSizeAdapter.OnSubtitleSizeSelectedListener() {
            @Override
            public void onSubTitleItemSelected(int textSize) {
                // A size change only affects the bubble currently in edit mode.
                if (mCurrentEditTextView != null && mCurrentEditTextView.isInEdit()){
                    mCurrentEditTextView.updateStyleSize(sizeAdapter.getTextSize());
                }
            }
        });
        mSubTitleSizeView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        mSubTitleSizeView.setAdapter(sizeAdapter);

        mCoverFrameView = (RecyclerView) findViewById(VideoResources.id.frame_recycler);
        mFrameAdapter = new CoverFrameAdapter(getApplicationContext());
        // Items are sized from the video's display dimensions.
        mFrameAdapter.setItemSize(mVideoWidth ,mVideoHeight);
        mFrameAdapter.setmListener(new CoverFrameAdapter.OnCoverItemSelectedListener() {
            @Override
            public void onCoverItemSelected(CoverFrameBean bean) {
                // Tapping a thumbnail replaces both the stored cover and what the surface shows.
                mCurrentBitmap = bean.getBitmap();
                glImageSurfaceView.setCoverBitmap(mCurrentBitmap);
            }
        });


        mCoverFrameView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        mCoverFrameView.setAdapter(mFrameAdapter);

        // Posted so it runs after layout, when getHeight reports the real height.
        glImageSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                mViewHeight = glImageSurfaceView.getHeight();
                // Width follows from the laid-out height at the video's aspect: height 1200 and
                // 720x1280 video give 675.
                mViewWidth = mViewHeight * mVideoWidth / mVideoHeight;

                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) glImageSurfaceView.getLayoutParams();
                imageLayoutParams.width = mViewWidth;
                imageLayoutParams.height = mViewHeight;

                glImageSurfaceView.setLayoutParams(imageLayoutParams);
                glImageSurfaceView.setSurfaceSize(mViewWidth, mViewHeight);

                // The bubble container gets the same size, so bubbles cover exactly the rendered
                // frame.
                mContentRootView.setLayoutParams(imageLayoutParams);

            }
        });
        // Must follow initVideoInfo, which creates the retriever and sets the duration and frame
        // count this uses.
        initThumbs();
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull String name,
            @NonNull Context context,
            @NonNull AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the thumbnails and nulls the list before the retriever goes away.
        destroyEditView();
        // Same lock as the extraction loop, so release never overlaps a frame grab, and the loop
        // stops once it sees null.
        synchronized (this) {
            if (mMetadataRetriever != null) {
                mMetadataRetriever.release();
                mMetadataRetriever = null;
            }
        }
        if (glImageSurfaceView != null) {
            glImageSurfaceView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the surface view.
        if (glImageSurfaceView != null) {
            glImageSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the resume to the surface view.
        if (glImageSurfaceView != null) {
            glImageSurfaceView.onResume();
        }
    }

    /**
     * 添加一个文字
     */
    private void addBubble(SubtitleStyleBean styleBean) {
        // At most 40 bubbles; the 41st shows a notice and is not added.
        if (mViews.size() >= 40) {
            Toast.makeText(getApplicationContext(), VideoResources.string.video_edit_3, Toast.LENGTH_SHORT).show();
            return;
        }
        // Writes a fixed width and the current size-list text size into the style bean before the
        // bubble is built from it.
        styleBean.mWidth = 360;
        styleBean.textSize = sizeAdapter.getTextSize();
        hasSelectStickerView = false;

        final BubbleTextView textView = new BubbleTextView(this, Color.BLACK, 0L);
        // The bubble's movement area is the container's measured size.
        textView.setParentSize(mContentRootView.getMeasuredWidth(), mContentRootView.getMeasuredHeight());
        textView.setVideoViewSize(mViewWidth ,mViewHeight);
        textView.setImageResource(styleBean);
        textView.setGif(false);
        // Same object as textView, captured so the delete handler removes this exact bubble from
        // the list and the container.
        final BubbleTextView finalTextView = textView;
        textView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onClick(BubbleTextView textView) {
                Log.e(TAG, "BubbleTextView onClick");
                // The popup is created on first use, here or at the end of addBubble, and shared
                // after that.
                if (popBubbleEditView == null) {
                    popBubbleEditView = new PopBubbleEditView(VideoCoverSelectActivity.this);
                    popBubbleEditView.setOnTextSendListener(new PopBubbleEditView.OnTextSendListener() {
                        @Override
                        public void onTextSend(String textStr) {
                            // Sent text goes to mCurrentEditTextView, the bubble that
                            // setCurrentEdit or onEdit last made current.
                            mCurrentEditTextView.setText(textStr);
                        }
                    });
                }
                // Opens the editor prefilled with the tapped bubble's current text.
                popBubbleEditView.show(textView.getmStr(), VideoResources.layout.activity_cover_render);
            }

            @Override
            public void onDeleteClick() {
                Log.e(TAG, "BubbleTextView onDeleteClick");
                // Removal from mViews keeps the bubble out of renderCover.
                mViews.remove(finalTextView);
                mContentRootView.removeView(finalTextView);
            }

            @Override
            public void onEdit(BubbleTextView textView) {
                Log.e(TAG, "BubbleTextView onEdit");
                hasSelectStickerView = false;
                // Moves the edit flag from the previous current bubble to this one.
                mCurrentEditTextView.setInEdit(false);
                mCurrentEditTextView = textView;
                mCurrentEditTextView.setInEdit(true);
                if (mViews != null && mViews.size() > 0) {
                    int index = mViews.indexOf(mCurrentEditTextView);
                    if (index != -1) {
                        mViews.get(index).setRotateDegree(mCurrentEditTextView.getRotateDegree());
                        mViews.get(index).setViewHeight(mCurrentEditTextView.getViewHeight());
                        mViews.get(index).setViewWidth(mCurrentEditTextView.getViewWidth());
                        mViews.get(index).setX(mCurrentEditTextView.getX());
                        mViews.get(index).setY(mCurrentEditTextView.getY());
                    }
                }

            }

            @Override
            public void onTop(BubbleTextView textView) {
                // Moves the bubble to the end of mViews, the order renderCover hands stickers to
                // the surface; a bubble already last returns early.
                int position = mViews.indexOf(textView);
                if (position == mViews.size() - 1) {
                    return;
                }
                BubbleTextView textView2 = (BubbleTextView) mViews.remove(position);
                mViews.add(mViews.size(), textView2);
            }
        });

        // Each bubble fills the container and positions itself inside it.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentRootView.addView(textView, lp);
        // Time range 0 to 1000, matching the range renderCover passes for stickers.
        textView.setStartTime(0L);
        textView.setEndTime(1000L);
        textView.setTimeStamp(System.currentTimeMillis());
        mViews.add(textView);
        // Clears edit mode on the previous bubble and puts the new one in edit mode.
        setCurrentEdit(textView);
        if (popBubbleEditView == null) {
            popBubbleEditView = new PopBubbleEditView(VideoCoverSelectActivity.this);
            popBubbleEditView.setOnTextSendListener(new PopBubbleEditView.OnTextSendListener() {
                @Override
                public void onTextSend(String textStr) {
                    mCurrentEditTextView.setText(textStr);
                }
            });
        }

        // A new bubble opens the text editor right away with its initial text.
        popBubbleEditView.show(mCurrentEditTextView.getmStr(), VideoResources.layout.activity_cover_render);
    }

    private boolean hasSelectStickerView;

    /**
     * Recycles every non-null thumbnail; the frame list items and mCurrentBitmap can refer to
     * these same bitmaps, so this runs only in onDestroy.
     */
    private void destroyEditView() {
        if (mThumbBitmap != null) {
            for (int i = 0; i < mThumbBitmap.size(); i++) {
                if (mThumbBitmap.get(i) != null) {
                    mThumbBitmap.get(i).recycle();
                }
            }
            // Null here makes handleMessage drop frames that arrive after destruction.
            mThumbBitmap = null;
        }

        System.gc();
    }

    // 完成封面截取
    private void finishCover(String coverPath, int w, int h) {
        // The caller gets result code 180, not RESULT_OK, with width, height and path as extras.
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT_COVER_W, w);
        bundle.putInt(RESULT_COVER_H, h);
        bundle.putString(RESULT_COVER_PATH, coverPath);
        result.putExtras(bundle);
        setResult(RESULT_CODE_RENDER_COVER, result);
        finish();
    }

    /**
     * 初始化缩略图线程
     */
    private void initThumbs() {
        Log.e(TAG, "frame:" + mFrameNum);
        int frameTime;
        if (mFrameNum > 0) {
            // Step between frames in microseconds: 10500 ms over 10 frames gives 1050 ms, i.e.
            // 1050000.
            frameTime = (int) (mVideoDuration / mFrameNum * 1000L);
        } else {
            frameTime = 1000;
        }
        // Frames are extracted off the main thread and passed back one by one through myHandler.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    //获取帧缩略图，需要指定帧的时间（单位是微秒）
                    for (int i = 0; i < mFrameNum; i++) {
                        // Caps the shorter side at 720 and keeps the aspect: 1080x1920 gives
                        // 720x1280, 1920x1080 gives 1280x720.
                        int w = mVideoWidth;
                        int h = mVideoHeight;
                        if (mVideoHeight >= mVideoWidth && mVideoWidth > 720) {
                            w = 720;
                            h = mVideoHeight * 720 / mVideoWidth;
                        }
                        if (mVideoWidth > mVideoHeight && mVideoHeight > 720) {
                            h = 720;
                            w = mVideoWidth * 720 / mVideoHeight;
                        }
                        Bitmap bitmap;
                        synchronized (VideoCoverSelectActivity.this) {
                            // A null retriever means onDestroy has released it, so extraction
                            // stops.
                            if (mMetadataRetriever == null) {
                                break;
                            }
                            // Frame i is taken at i times the step, so frame 0 is the start of the
                            // video.
                            bitmap = mMetadataRetriever.getScaledFrameAtTime(
                                    frameTime * (long) i, 2,w,h);
                        }
                        // The extracted frame is turned by the metadata rotation, e.g. 90 degrees
                        // makes 1280x720 into 720x1280.
                        if (mRotation != 0) {
                            bitmap = rotateBitmap(bitmap, mRotation);
                        }

                        Message message = myHandler.obtainMessage();
                        message.obj = bitmap;
                        // The index lets handleMessage store the frame at its position.
                        message.arg1 = i;
                        myHandler.sendMessage(message);

                    }
                } catch (Exception e) {
                    // Any exception ends extraction; frames already sent stay in the lists.
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (mThumbBitmap != null) {

                }
            }
        }.execute();
    }

    /**
     * Loads rotation, width, height and duration (milliseconds) from the file's metadata into the
     * fields.
     */
    private void initVideoInfo() {
        try {
            // The retriever is created only once and kept for frame extraction until onDestroy.
            if (mMetadataRetriever == null) {
                mMetadataRetriever = new CainMediaMetadataRetriever();
            }
            mMetadataRetriever.setDataSource(mVideoPath);
            CainMetadata metadata = mMetadataRetriever.getMetadata();
            int rotation = metadata.getInt("rotate");
            mRotation = rotation;
            // Each chained assignment sets the field and the local together.
            int videoHeight = mVideoWidth = metadata.getInt("video_width");
            int videoWidth = mVideoHeight = metadata.getInt("video_height");
            // For 90 or 270 degrees width and height are swapped to display orientation, e.g.
            // 1920x1080 becomes 1080x1920.
            if(mRotation == 90 || mRotation == 270) {
                videoHeight = mVideoWidth;
                videoWidth = mVideoHeight;
                mVideoWidth = videoWidth;
                mVideoHeight = videoHeight;
            }

            mVideoDuration = metadata.getInt("duration");
        } catch (Exception e) {
            // On failure the fields keep what was read before the error, and zero dimensions make
            // onCreate close.
            e.printStackTrace();
        }
        Log.e(TAG, "mVideoDuration:" + mVideoDuration + " mVideoWidth: " + mVideoWidth + " mVideoHeight: " + mVideoHeight);
    }

    /**
     * 设置当前编辑的文本
     */
    private void setCurrentEdit(BubbleTextView textView) {
        // Only one bubble is in edit mode at a time.
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }

        mCurrentEditTextView = textView;
        mCurrentEditTextView.setInEdit(true);
    }

    /**
     * Returns a rotated copy; null input comes back null and a failed rotation returns the input
     * unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {

        if (bitmap == null) {
            return bitmap;
        }

        try {
            Matrix m = new Matrix();
            m.postRotate(rotate);
            // The last argument turns on filtering while the matrix is applied.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m,
                    true);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Turns each bubble into a sticker on the surface, then asks for a capture that reaches
     * mCaptureCallback.
     */
    private void renderCover() {
        // The callback must be set before getCaptureFrame so the captured frame is saved and
        // returned.
        glImageSurfaceView.setCaptureCallback(mCaptureCallback);

        for (BaseImageView imageViews : mViews) {
             try {
                 // Every entry of mViews is a BubbleTextView; a failing bubble is skipped by the
                 // catch and the rest are still added.
                 BubbleTextView textView2 = (BubbleTextView) imageViews;
                 Matrix matrix = textView2.getMatrix();
                 float[] matrixValue = new float[9];
                 matrix.getValues(matrixValue);
                 // 度数diff
                 float degreeDiff = Math.round(Math.atan2(matrixValue[Matrix.MSKEW_X],
                         matrixValue[Matrix.MSCALE_X]) * (180 / Math.PI)) * -1L;
                 // atan2(MSKEW_X, MSCALE_X) gives the negated rotation, so 30 degrees gives about
                 // -0.5 and 0.866, -30, then 30.
                 int[] finalImagebtnLocations = new int[2];
                 glImageSurfaceView.getLocationOnScreen(finalImagebtnLocations);
                 float offsetY = textView2.getLeftBottomY();
                 // Measures from the bottom edge instead of the top: preview height 1200 and
                 // corner y 900 give 300.
                 int top = (int) (mViewHeight - offsetY);
                 Bitmap textBitmap = imageViews.getBitmap();
                 // Sticker size comes from the bubble's bitmap, with the same 0 to 1000 time range
                 // the bubble was given.
                 glImageSurfaceView.addSticker(
                         (int)textView2.getLeftBottomX(),
                         top,
                         textBitmap.getWidth(),
                         textBitmap.getHeight(),
                         0L,
                         1000L,
                         textBitmap,
                         0,false,degreeDiff);

             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
        // Capture result arrives asynchronously in onCapture, which saves the image and finishes
        // the activity.
        glImageSurfaceView.getCaptureFrame();
        Log.d(TAG, " getCaptureFrame.");
    }


}
