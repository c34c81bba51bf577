/*
 * Receives the result of a LocationManager2 address lookup and, only when it succeeded, rebuilds
 * the notification on a worker thread.
 */
package app.lover.sensor;

import app.util2.BitmapUtil;

class GeoCallback implements LocationManager2.LocationListener2 {

    private final LoverNotifier outer;

    GeoCallback(LoverNotifier outer) {

        this.outer = outer;
    }

    @Override
    public void onResult(boolean success, String address) {
        if (success) {
            BitmapUtil.runOnWorker(() -> outer.showNotification(false));
        }
    }


}
