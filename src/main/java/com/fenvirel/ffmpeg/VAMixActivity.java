/*
 * Activity that only runs the base class onCreate and adds nothing of its own.
 */
package com.fenvirel.ffmpeg;

import android.os.Bundle;

import com.fenvirel.base.BaseActivity;

public class VAMixActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
