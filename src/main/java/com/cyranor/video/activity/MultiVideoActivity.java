/*
 * Reads the list of video paths passed in the launching intent under PATH and shows it in a
 * MultiVideoFragment placed in the content container. If the list is missing or empty, the
 * activity closes at once.
 */
package com.cyranor.video.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cyranor.video.VideoResources;
import com.cyranor.video.fragment.MultiVideoFragment;

import java.util.ArrayList;

/**
 * 多视频选择页面
 */
public class MultiVideoActivity extends AppCompatActivity {

    public static final String PATH = "path";

    private static final String FRAGMENT_MULTI_VIDEO = "fragment_multi_video";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(VideoResources.layout.activity_multi_video);
        // Only on first creation; after recreation the fragment manager restores the tagged
        // fragment itself, and replacing it again would reset it.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            ArrayList<String> videos = intent.getStringArrayListExtra(PATH);
            if (videos != null && videos.size() > 0) {
                MultiVideoFragment fragment = MultiVideoFragment.newInstance(videos);
                getSupportFragmentManager().beginTransaction().replace(VideoResources.id.fragment_content,
                        fragment, FRAGMENT_MULTI_VIDEO).commitAllowingStateLoss();
            } else {
                finish();
            }

        }
    }
}
