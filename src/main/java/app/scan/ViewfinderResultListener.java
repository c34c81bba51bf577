/*
 * Passes each candidate point reported during ZXing decoding to the wrapped ViewfinderView, so the
 * scanning overlay can draw it; the view is fixed at construction.
 */
package app.scan;

import com.google.zxing.view.ViewfinderView;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Listener for the {@link ViewfinderView}, forwarding ResultPoint notifications.
 */
public final class ViewfinderResultListener implements ResultPointCallback {

    private final ViewfinderView viewfinder;

    public ViewfinderResultListener(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }

}
