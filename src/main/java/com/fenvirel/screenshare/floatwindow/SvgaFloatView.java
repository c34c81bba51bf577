/*
 * Plays a one-shot SVGA animation from svgaUrl in a full-screen overlay window that lets every
 * touch pass through. The constructor centres a square SVGAImageView as wide as the screen. It
 * also sets a callback whose onFinished hides that view and asks ScreenShareController to hide the
 * gift animation. playSvga loads the file from svgaUrl; once the parser hands back a video entity,
 * the view is made visible, given the entity and started. svgaUrl must be set before playSvga is
 * called.
 */
package com.fenvirel.screenshare.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.screenshare.ScreenShareController;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

import svga.SvgaCallback;
import app.util2.Logger;
import app.util2.ScreenInfo;

@SuppressLint("ViewConstructor")
public class SvgaFloatView extends FrameLayout {
    private static final int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    private WindowManager.LayoutParams windowParams;
    public String svgaUrl;


    private SVGAImageView svgaView;
    private WindowManager windowManager;

    public SvgaFloatView(Context ctx) throws MalformedURLException, NoSuchAlgorithmException {
        super(ctx);

        windowManager = (WindowManager) VideoHomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        svgaView = new SVGAImageView(ctx);

        int w = ScreenInfo.screenWidth;
        LayoutParams layoutParams = new LayoutParams(
                w,
                w
        );
        layoutParams.gravity = Gravity.CENTER;
        svgaView.setLayoutParams(layoutParams);
        // With a single loop, onFinished fires after one pass, and that callback is what takes the
        // overlay down.
        svgaView.setLoops(1);
        svgaView.setCallback(new SvgaCallback() {
            @Override
            public void onStep(int i, double d) {

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onFinished() {
                svgaView.x(true);
                svgaView.setVisibility(GONE);
                ScreenShareController.getInstance().hideGiftAnimation();

            }

            @Override
            public void onPause() {

            }
        });
        addView(svgaView);

    }

    public void playSvga() {
        // Any exception while starting the load, such as a malformed svgaUrl, is printed and the
        // view is left unchanged.
        try {
            Logger.info("ss playSvga");
            SVGAParser parser = SVGAParser.h.b();
            parser.z(100, 100);

            parser.s(new URL(svgaUrl), new SVGAParser.c() {
                @Override
                public void a() {

                }

                @Override
                public void b(SVGAVideoEntity videoItem) {
                    // The null check guards the parser's later callback before the view is
                    // touched.
                    if (svgaView != null) {
                        svgaView.setVisibility(VISIBLE);
                        svgaView.setVideoItem(videoItem);
                        svgaView.v(0, true);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public WindowManager.LayoutParams getWindowLayoutParams() {

        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams();
            windowParams.type = windowType;
            // FLAG_NOT_TOUCHABLE sends every touch to the windows below, so the animation never
            // blocks the screen underneath.
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.gravity = Gravity.TOP | Gravity.START;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // The window always covers the whole screen from the top-left corner; position and size
        // are reset on every call.
        windowParams.x = 0;
        windowParams.y = 0;
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        return windowParams;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Expects windowParams from getWindowLayoutParams before the view was added, because it
        // isn't null-checked here.
        if (!ViewCompat.isAttachedToWindow(this)) {
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // After a rotation the window is moved back to the corner and its layout pushed again.
        windowParams.x = 0;
        windowParams.y = 0;
        windowManager.updateViewLayout(this, windowParams);
    }


}
