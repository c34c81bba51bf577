package app.util2;

import android.view.View;

class KeyboardHeightWatcher extends EmotionInputPanel.KeyboardHeightListener {
    final EmotionInputPanel panel;

    KeyboardHeightWatcher(EmotionInputPanel emotionInputPanel, View decorView, EmotionInputPanel.PanelListener listener) {
        emotionInputPanel.super(decorView);
        panel = emotionInputPanel;
    }

    @Override
    public void onLayoutChanged(int top, int height) {
        // Acts only when the visible height changes; repeated layouts with the same value are
        // ignored.
        if (top == panel.keyboardTop) return;
        panel.keyboardTop = top;
        Logger.warn("input top %s height %s mShowingEmotion %s", top, height, panel.showingEmotion);
        // A gap under 100dp between the decor and visible heights means the keyboard is closed.
        // The panel closes if locked and not showing emotions, and the draft is kept.
        if (height - top < BitmapUtil.dpToPx(100)) {
            if (panel.inputLocked && !panel.showingEmotion) {
                panel.hideEmotionPanel(false);
            }
            panel.saveDraft();
            return;
        }

        // Re-measures 200 ms later.
        BitmapUtil.postToMainDelayed(new ResizeRunnable(this), 200);
    }
}
