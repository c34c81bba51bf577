/*
 * Stand-in for the camera QR scanner screen of the zxing "activity" module the app bundles (not
 * on Maven). There is no camera preview here: the screen closes with no result.
 */
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class ZXingCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
