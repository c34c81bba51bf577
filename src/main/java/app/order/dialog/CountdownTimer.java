package app.order.dialog;

import android.os.CountDownTimer;

import app.util2.BitmapUtil;

class CountdownTimer extends CountDownTimer {
    final ShowCountdownListener listener;

    /**
     * Creates a countdown timer that updates and finally dismisses the listener's dialog.
     *
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done
     *                          and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    CountdownTimer(ShowCountdownListener showCountdownListenerImpl, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        listener = showCountdownListenerImpl;
    }

    @Override
    public void onFinish() {
        BitmapUtil.runOnWorker(() -> {
            if (listener.dialog.isShowing()) {
                listener.dialog.dismiss();
            }
        });
    }

    @Override
    public void onTick(long millisUntilFinished) {
        BitmapUtil.runOnWorker(() -> {
            if (listener.dialog.isShowing()) {
                listener.dialog.setCountdownText((millisUntilFinished / 1000) + " s");
            }
        });
    }
}
