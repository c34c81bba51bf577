/*
 * Estimates the soft keyboard height from the window's visible frame on global layout passes, in
 * one of two modes. Built with the public constructor, it registers itself on the root view and
 * tells each KeyboardCallback when the estimate rises above or falls below 200dp. Built for an
 * EmotionInputPanel, it wraps a KeyboardHeightListener that the panel registers. Its
 * onLayoutChanged then updates the panel's shared fields and schedules a ResizeRunnable to measure
 * again 200 ms later.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fenvirel.base.VideoHomeApplication;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Watches the height of the keyboard in your app.
 * 
 */
public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View rootView;

    /**
     * Set for EmotionInputPanel's private watcher (the panel registers it itself); layout passes
     * then go to the panel logic in onLayoutChanged instead of the listeners.
     */
    final EmotionInputPanel panel;
    /**
     * Non-null only in panel mode. onGlobalLayout checks it to choose the mode.
     */
    private EmotionInputPanel.KeyboardHeightListener panelListener;
    private boolean keyboardShown;
    private final List listeners = new LinkedList();
    /**
     * Set only by the public constructor, after registration has already happened. The callback
     * path uses it for rotation, navigation bar height and dp sizes.
     */
    private Context context;
    private int keyboardHeight;


    public KeyboardHeightWatcher(View rootView, Activity act) {
        this(rootView,false);
        this.context=act;
    }

    KeyboardHeightWatcher(EmotionInputPanel emotionInputPanel, View decorView, EmotionInputPanel.PanelListener listener) {
        this.rootView = decorView;
        this.panel = emotionInputPanel;
        this.panelListener = emotionInputPanel.new KeyboardHeightListener(decorView) {
            @Override
            public void onLayoutChanged(int top, int height) {
                KeyboardHeightWatcher.this.onLayoutChanged(top, height);
            }
        };
    }

    /**
     * top is the visible frame height and height is the full decor height. A covered area under
     * 100dp counts as keyboard closed: a 2400 px decor with 2350 visible leaves 50 px, which is
     * below 300 px at 3x density. In that case a locked panel that is not showing emoji is hidden
     * without hiding the keyboard again, and the draft is saved.
     */
    public void onLayoutChanged(int top, int height) {
        if (top == panel.keyboardTop) return;
        panel.keyboardTop = top;
        Logger.warn("input top %s height %s mShowingEmotion %s", top, height, panel.showingEmotion);
        if (height - top < BitmapUtil.dpToPx(100)) {
            if (panel.inputLocked && !panel.showingEmotion) {
                panel.hideEmotionPanel(false);
            }
            panel.saveDraft();
            return;
        }

        BitmapUtil.postToMainDelayed(new ResizeRunnable(this), 200);
    }

    /**
     * Registers itself as a layout listener immediately, before any caller can set context.
     */
    private KeyboardHeightWatcher(View rootView, boolean isShown) {
        super();
        this.rootView = rootView;
        this.panel = null;
        this.keyboardShown = isShown;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private static float dipToPx(Context context, float dipValue) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Null entries in the list are skipped.
     */
    private void notifyKeyboardHidden() {
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            KeyboardCallback listener = (KeyboardCallback) it.next();
            if (listener != null)
                listener.onKeyboardHidden();
        }
    }

    private void notifyKeyboardShown(int keyboardHeight) {
        this.keyboardHeight=keyboardHeight;
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            KeyboardCallback listener = (KeyboardCallback) it.next();
            if (listener != null)
                listener.onKeyboardShown(keyboardHeight);
        }
    }
    public void addListener (KeyboardCallback listener){
        listeners.add(listener);
    }

    public interface KeyboardCallback {
        /**
         * Called when the keyboard is hidden.
         */
        public void onKeyboardHidden();

        /**
         * Called when the keyboard is shown.
         * 
         * @param keyboardHeight
         *            The height of the keyboard in pixels
         */
        public void onKeyboardShown(int keyboardHeight);
    }


    @Override
    public void onGlobalLayout() {
        if (panelListener != null) {
            panelListener.onGlobalLayout();
            return;
        }
        final Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // A positive frame top has the status bar height taken off it.
        int t=r.top;
        if(t>0){
            t-=ScreenInfo.getStatusBarHeight(VideoHomeApplication.getInstance());
        }

        int coveredH;
        int excludedH;
        // When getRotation returns 2, the whole root height counts as covered and the visible
        // height is excluded. Otherwise, a root of 2400 with r.bottom 1500 and t 0 gives 900
        // covered, and a 120 px navigation bar leaves 780.
        if(ScreenInfo.getRotation((Activity) context)==2){
            coveredH=rootView.getRootView().getHeight();
            excludedH=r.bottom-t;
        }else{
            coveredH=rootView.getRootView().getHeight()-(r.bottom-t);
            excludedH=ScreenInfo.getNavigationBarHeight((Activity) context);
        }

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadH = coveredH-excludedH;

        // The shown flag makes each crossing of 200dp notify once, rather than on every layout
        // pass.
        if (!keyboardShown && keypadH > dipToPx(context, 200.0F)) {
            keyboardShown = true;
            notifyKeyboardShown(keypadH);
            return;
        }
        if (keyboardShown && keypadH < dipToPx(context, 200.0F)) {
            keyboardShown = false;
            notifyKeyboardHidden();
        }
    }
}
