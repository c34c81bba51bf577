/*
 * Plays an SVGA animation downloaded from a URL for a given loop count, then dismisses itself.
 * onCreate wires the playback callback and tap handler, starts a one-second repeating timer, and
 * only then begins the asynchronous decode, so the timer runs even if loading fails. The dialog
 * closes on whichever comes first: playback finishing, a parse error, a user tap, or the timer's
 * fifteenth tick. onStart applies the status bar color and, from API 28, lets the window extend
 * into short-edge display cutouts. onStop cancels the timer.
 */
package app.dialog;

import app.util2.Logger;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import svga.SvgaCallback;

import app.util2.BitmapUtil;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class SvgaSplashDialog extends Dialog {

    private String url ;
    private int statusBarColor;
    private int loops;

    public SvgaSplashDialog(Activity context, String url, int statusBarColor, int loops) {
        super(context, R.style.b);
        this.url = url;
        this.statusBarColor = statusBarColor;
        this.loops = loops;
    }

    /**
     * Assigned in onCreate before loadAnimation runs. The parse callbacks still null-check it.
     */
    private SVGAImageView animationView;

    /**
     * A malformed URL makes new URL throw inside this try, so the exception is only printed. The
     * dialog then stays up until the timer closes it.
     */
    private void loadAnimation(String url){
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();
            parser.setFrameSize(100, 100);
            Logger.log("sloth, loadAnimationFromNetwork decodeFromURL: " + url);
            parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                    Logger.log("sloth, loadAnimationFromNetwork onError");
                    if (animationView != null) {
                        animationView.setVisibility(View.GONE);
                    }
                    // On a parse error the view is hidden and the dialog closed at once, without
                    // waiting for the timer.
                    SvgaSplashDialog.this.dismiss();
                }

                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    Logger.log("sloth, loadAnimationFromNetwork onComplete: " + videoItem);
                    if (animationView != null) {
                        animationView.setVisibility(View.VISIBLE);
                        animationView.setVideoItem(videoItem);
                        // Starts playback from frame 0. The loop count set in onCreate then
                        // governs when onFinished fires.
                        animationView.stepToFrame(0, true);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.u2);
        animationView = findViewById(R.id.qx);
        animationView.setLoops(loops);
        animationView.setCallback(new SvgaCallback() {
            @Override
            public void onStep(int i, double v) {
                Logger.log("sloth, SVGACallback onStep " + " " + i);
            }

            @Override
            public void onRepeat() {
                Logger.log("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                Logger.log("sloth, SVGACallback onFinished ");
                // Reached after the configured loops complete. Stopping and hiding the view before
                // dismiss clears the last frame.
                animationView.stopAnimation(true);
                animationView.setVisibility(View.GONE);
                dismiss();
            }

            @Override
            public void onPause() {
                Logger.log("sloth, SVGACallback onPause ");
            }
        });
        animationView.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                SvgaSplashDialog.this.dismiss();
            }
        });
        // A daemon Timer with a 1000 ms delay and 1000 ms period runs the task near seconds 1, 2,
        // 3 and so on. elapsedSeconds therefore reaches 15 at about 15 seconds.
        timer = new Timer(true);
        dismissTask = new DismissTimerTask(this);
        timer.schedule(dismissTask, 1000, 1000);
        loadAnimation(url);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setStatusBarColor(statusBarColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (timer != null) {
                // Cancel stops further runs, and clearing the field makes a second onStop skip
                // this block.
                timer.cancel();
                timer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private TimerTask dismissTask;
    private Timer timer;
    /**
     * Incremented only on the timer thread and never reset, so the 15-tick limit counts from the
     * first onCreate of this instance.
     */
    long elapsedSeconds = 0;

    class DismissTimerTask extends TimerTask {
        final SvgaSplashDialog dialog;

        DismissTimerTask(SvgaSplashDialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void run() {
            // Once the count reaches 15, each later tick also requests a dismiss until onStop
            // cancels the timer. Dismissing a dialog that is no longer showing has no effect.
            elapsedSeconds++;
            Logger.logFormat("sloth, 定时检测增强逻辑，当前time: %d", elapsedSeconds);
            if (elapsedSeconds >= 15) {
                // The dismiss is handed to BitmapUtil.runOnWorker instead of being called directly
                // on the timer thread.
                BitmapUtil.runOnWorker(() -> {
                    this.dialog.dismiss();
                });
            }
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
