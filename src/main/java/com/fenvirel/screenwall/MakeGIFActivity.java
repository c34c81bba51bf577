/*
 * Turns the video whose path arrives in the launching intent's "path" extra into a GIF, using
 * three values the user sets on seek bars, and then shows the result. While a bar moves, its
 * progress is echoed into the label beside it. The button reads the bars' current progress only at
 * click time, passes it to VideoEditor.videoToGif and records startTime. When the callback fires,
 * the returned path is loaded into the GifView, and the GIF's duration, the elapsed time and the
 * file size are written into two text views.
 */
package com.fenvirel.screenwall;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.GifView;
import com.fenvirel.web.NetWorkManager;

import java.io.File;

import app.util2.BitmapUtil;
import app.util2.VideoEditor;

/**
 * One onProgressChanged serves all three bars, because the activity registers itself as the
 * listener on each of them.
 */
public class MakeGIFActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    SeekBar rateSeekBar;
    SeekBar frameCountSeekBar;
    SeekBar outputFpsSeekBar;

    TextView rateText;
    TextView frameCountText;
    TextView outputFpsText;

    GifView gifView;

    @Override
    protected int myLayoutId() {
        return R.layout.c0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rateSeekBar = (SeekBar) findViewById(R.id.Dg);
        frameCountSeekBar = (SeekBar) findViewById(R.id.Eg);
        outputFpsSeekBar = (SeekBar) findViewById(R.id.Fg);

        rateText = (TextView) findViewById(R.id.Gg);
        frameCountText = (TextView) findViewById(R.id.Hg);
        outputFpsText = (TextView) findViewById(R.id.Ig);

        rateSeekBar.setOnSeekBarChangeListener(this);
        frameCountSeekBar.setOnSeekBarChangeListener(this);
        outputFpsSeekBar.setOnSeekBarChangeListener(this);

        gifView = (GifView) findViewById(R.id.Cg);

        // 开始转换
        findViewById(R.id.zg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in a field rather than a local so the callback can read it later. For
                // example, a click at 1000 ms and a callback at 3500 ms report 2500.
                startTime = System.currentTimeMillis();
                // 开始转化 路径 的 视频
                String path = getIntent().getStringExtra("path");
                // The progress values go through as raw ints. For example, bars at 10, 50 and 8
                // call videoToGif(path, 10, 50, 8) for parse rate, total output frames and output
                // rate.
                VideoEditor.videoToGif(path, rateSeekBar.getProgress(), frameCountSeekBar.getProgress(), outputFpsSeekBar.getProgress(), new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(final boolean success, final Object data) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                // The callback's data is read as the path of the generated GIF and
                                // is used both for display and for the size lookup.
                                String path = (String) data;
                                gifView.setGifFilePath(path);
                                File file = new File(path);
                                TextView textView = (TextView) findViewById(R.id.Bg);
                                textView.setText("gif时长:" + gifView.getDuration());
                                TextView textView2 = (TextView) findViewById(R.id.Ag);
                                // The elapsed time is in milliseconds and file.length() is in
                                // bytes.
                                textView2.setText("制作时间:" + (System.currentTimeMillis() - startTime) + " 文件大小：" + file.length());
                            }
                        });
                    }
                });
            }
        });
    }

    long startTime;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The bar is matched by reference to choose its label. The labels change only here, so
        // they show their layout text until a bar first moves.
        if (seekBar == rateSeekBar) rateText.setText("解析帧率:" + progress);
        else if (seekBar == frameCountSeekBar) frameCountText.setText("输出总帧数:" + progress);
        else if (seekBar == outputFpsSeekBar) outputFpsText.setText("输出帧率:" + progress);
    }

    /**
     * Left empty; the listener interface requires this method.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Left empty; the listener interface requires this method.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
