/*
 * Builds a dialog-style overlay window. The constructor inflates a layout with a title, a message,
 * a custom-content slot and two buttons, and sizes its root to 80% of the shorter screen side.
 * Callers set the texts, the buttons and an optional custom view, then call updateVisibility so
 * that empty parts are hidden. They then pass getWindowLayoutParams to a WindowManager to show the
 * dialog. One params object is created and re-centred on each call, and onConfigurationChanged
 * re-centres the attached window with the same formula.
 */
package com.fenvirel.screenshare.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;

public class AlertDialogView extends FrameLayout {
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private FrameLayout customContainer;
    private LinearLayout buttonContainer;
    private Button positiveButton;
    private Button negativeButton;
    private View rootView;

    private OnDialogClickListener negativeListener;
    private OnDialogClickListener positiveListener;

    /**
     * Overlay window type. On Android 8.0 and later, adding such a window needs the
     * draw-over-other-apps permission.
     */
    private static final int DEFAULT_WINDOW_TYPE;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;


    static {
        DEFAULT_WINDOW_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * These flags only change how updateVisibility hides an empty title or message. Both start
     * false.
     */
    private boolean titleHidden = false;
    private boolean messageHidden = false;


    public AlertDialogView(Context context) {
        super(context);
        this.context = context;
        // The WindowManager comes from the application object and is used here for display metrics
        // and for updateViewLayout.
        windowManager = (WindowManager) VideoHomeApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        rootView = View.inflate(context, R.layout.K2, null);
        addView(rootView);

        int mTotalW = ScreenInfo.screenWidth;
        int mTotalH = ScreenInfo.screenHeight;
        // Uses 80% of the shorter side, so the width is the same in both orientations. For
        // example, 1080 x 2340 gives 0.8 * 1080 = 864 px.
        int lpWidth = (int) (0.8 * Math.min(mTotalW, mTotalH));
        // This must come after addView. A view inflated with a null parent has no layout params
        // until FrameLayout.addView supplies defaults, so getLayoutParams() would be null before
        // it.
        rootView.getLayoutParams().width = lpWidth;

        titleView = (TextView) rootView.findViewById(R.id.n8);
        messageView = (TextView) rootView.findViewById(R.id.g8);
        customContainer = (FrameLayout) rootView.findViewById(R.id.h8);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.D7);
        positiveButton = (Button) rootView.findViewById(R.id.G7);
        negativeButton = (Button) rootView.findViewById(R.id.E7);

        // buttonClickListener is a field initializer, which runs before this constructor body, so
        // it is already set here.
        positiveButton.setOnClickListener(buttonClickListener);
        negativeButton.setOnClickListener(buttonClickListener);
    }

    /**
     * 设置弹窗按钮
     */
    public void setPositiveButton(int text, OnDialogClickListener l) {
        setPositiveButtonText(context.getString(text), l);
    }

    public void setPositiveButtonText(CharSequence positiveText, OnDialogClickListener l) {
        if (positiveButton != null) {
            positiveButton.setText(positiveText);
            positiveListener = l;
        }
    }

    // 更新视图显示
    protected void updateVisibility() {
        // 更新标题与提示语显示
        if (CommonUtils.isEmptyText(titleView.getText())) {
            // With both hidden flags false (their default), an empty title stays INVISIBLE and
            // keeps its space, while an empty message below is GONE. Each flag flips its own
            // outcome.
            titleView.setVisibility(titleHidden ? GONE : INVISIBLE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
        if (CommonUtils.isEmptyText(messageView.getText())) {
            messageView.setVisibility(messageHidden ? INVISIBLE : GONE);
        } else {
            messageView.setVisibility(VISIBLE);
        }
        // The custom slot follows customView, so call this method again after setCustomView to
        // refresh it.
        if (customView != null) {
            customContainer.setVisibility(VISIBLE);
        } else {
            customContainer.setVisibility(GONE);
        }

        // The button bar is dropped when neither button has text. Otherwise each button shows only
        // if it has text; for example, text on the positive button alone hides the negative one.
        if (CommonUtils.isEmptyText(positiveButton.getText()) && CommonUtils.isEmptyText(negativeButton.getText())) {
            buttonContainer.setVisibility(GONE);
        } else {
            buttonContainer.setVisibility(VISIBLE);
            positiveButton.setVisibility(CommonUtils.isEmptyText(positiveButton.getText()) ? GONE : VISIBLE);
            negativeButton.setVisibility(CommonUtils.isEmptyText(negativeButton.getText()) ? GONE : VISIBLE);
        }
    }

    public String getMessage() {
        return messageView.getText().toString();
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        // The object is created once and reused, so the x and y computed below overwrite the same
        // object that onConfigurationChanged later passes to updateViewLayout.
        if (windowParams == null) {
            windowParams = new WindowManager.LayoutParams();
            windowParams.type = DEFAULT_WINDOW_TYPE;
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            windowParams.format = PixelFormat.TRANSLUCENT;
            windowParams.gravity = Gravity.START | Gravity.TOP;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Position uses the real display size, including system bars, while the width still comes
        // from ScreenInfo as in the constructor.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        int mTotalW = ScreenInfo.screenWidth;
        int mTotalH = ScreenInfo.screenHeight;

        int lpWidth = (int) (0.8 * Math.min(mTotalW, mTotalH));
        // With START|TOP gravity, x and y are offsets from the top-left corner. This centres an
        // 864 px box on a 1080 px wide display: (1080 - 864) / 2 = 108.
        int left = (displayMetrics.widthPixels - lpWidth) / 2;
        // Vertical centring assumes a fixed dialog height of 380 dp rather than the measured
        // height.
        int gapTop = (displayMetrics.heightPixels - BitmapUtil.dpToPx(380)) / 2;
        windowParams.x = left;
        windowParams.y = gapTop;

        // WRAP_CONTENT lets the window take the root view's width that was set in the constructor.
        windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return windowParams;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateViewLayout throws for a view that is not attached to the window manager, so an
        // unattached dialog is skipped. windowParams is filled by getWindowLayoutParams before the
        // view is added.
        if (!ViewCompat.isAttachedToWindow(this)) return;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int mTotalW = ScreenInfo.screenWidth;
        int mTotalH = ScreenInfo.screenHeight;
        int lpWidth = (int) (0.8 * Math.min(mTotalW, mTotalH));

        int left = (displayMetrics.widthPixels - lpWidth) / 2;
        int gapTop = (displayMetrics.heightPixels - BitmapUtil.dpToPx(380)) / 2;
        windowParams.x = left;
        windowParams.y = gapTop;
        windowManager.updateViewLayout(this, windowParams);
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Has no effect until a custom view is set. The given params replace the container's own
     * layout params.
     */
    public void setCustomLayoutLP(LinearLayout.LayoutParams layoutLP) {
        if (customView != null) {
            customContainer.setLayoutParams(layoutLP);
        }
    }

    private View customView;
    public void setCustomView(View value) {
        customView = value;

        // Clearing first keeps at most one custom view in the container; passing null just empties
        // it.
        customContainer.removeAllViews();
        if (customView != null) {
            customContainer.addView(customView);
        }
    }

    //按钮点击事件监听器
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Picks the button by identity. A click with no stored listener does nothing.
            if (view == positiveButton) {
                if (positiveListener != null) {
                    positiveListener.onClick();
                }
            } else if (view == negativeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick();
                }
            }
        }
    };


    /**
     * 弹窗点击事件
     */
    public interface OnDialogClickListener {
        void onClick();
    }


    /**
     * The int goes to TextView.setTextSize(float), which reads it as scaled sp units.
     */
    public void setTitleSize(int pxSp) {
        titleView.setTextSize(pxSp);
    }
}
