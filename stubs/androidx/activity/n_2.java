// Stand-in for an R8-renamed androidx helper (androidx.activity.n_2) that sets a window's
// display-cutout mode: a(params, mode) sets WindowManager.LayoutParams.layoutInDisplayCutoutMode.
package androidx.activity;

import android.view.WindowManager;

public final class n_2 {
    private n_2() {
    }

    public static void a(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}
