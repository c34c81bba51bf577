package app.scan;

import com.google.zxing.view.ViewfinderView;

import app.barcode.ResultPoint;
import app.barcode.ResultPointListener;

/**
 * Listener for the {@link ViewfinderView}, forwarding ResultPoint notifications.
 */
public final class ViewfinderResultListener implements ResultPointListener {

    private final ViewfinderView viewfinder;

    /**
     * viewfinder is used without a null check. Every point is passed on unchanged and nothing is
     * kept here.
     */
    public ViewfinderResultListener(ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    @Override
    public void addPossibleResultPoint(ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }

}
