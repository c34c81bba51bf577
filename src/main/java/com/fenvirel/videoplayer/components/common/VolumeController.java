/*
 * Shows a centred short toast holding a VolumeView set to the given volume. The toast and its view
 * are inflated on the first show and reused afterwards, and dismiss cancels only after a show.
 */
package com.fenvirel.videoplayer.components.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fenvirel.synchfun.R;

public class VolumeController {

    private Context context;
    private VolumeView volumeView;
    private Toast toast;
    private boolean dismiss = true;

    public VolumeController(Context context) {
        this.context = context;
    }

    public void dismiss() {
        if (toast != null && !dismiss) {
            toast.cancel();
            dismiss = true;
        }
    }

    /**
     * The volume is passed unchanged to VolumeView, which clamps it to the range 0 to 100.
     */
    public void show(float volume) {
        if (toast == null) {
            toast = new Toast(context);
            View toastView = LayoutInflater.from(context).inflate(R.layout.volume_toast, null);
            volumeView = (VolumeView) toastView.findViewById(R.id.volume_view);
            toast.setView(toastView);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        volumeView.setProgress(volume);
        toast.show();
        dismiss = false;
    }
}
