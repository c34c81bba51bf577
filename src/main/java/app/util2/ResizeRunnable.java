/*
 * Runs 200 ms after a panel-mode layout change and measures the keyboard. It passes the height on
 * only when a panel height is known and the measurement differs from it or from a recorded smaller
 * height.
 */
package app.util2;

import android.app.Activity;

class ResizeRunnable implements Runnable {
    final KeyboardHeightWatcher watcher;

    ResizeRunnable(KeyboardHeightWatcher keyboardHeightWatcher) {
        watcher = keyboardHeightWatcher;
    }

    @Override
    public void run() {
        int keyboardHeight = BitmapUtil.getKeyboardHeight((Activity) watcher.panel.activityRef.get());
        if (watcher.panel.inputHeight > 0 && (keyboardHeight != watcher.panel.inputHeight || (watcher.panel.inputSmallerHeight > 0 && watcher.panel.inputSmallerHeight != keyboardHeight))) {
            watcher.panel.onKeyboardHeightChanged(keyboardHeight);
        }
    }
}
