/*
 * Opens UploadVideoChooseModeActivity with video extras and picks the last row of its mode list.
 * After confirming, it checks the activity finishes with result 19024 and hands back the picked
 * mode type.
 */
package com.fenvirel.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.model.VideoUploadModeModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The upload quality picker the movie publish page opens. */
@RunWith(RobolectricTestRunner.class)
public class UploadVideoChooseModeActivityTest {

    @Test
    public void aPickedModeIsHandedBackOnConfirm() {
        Application app = RuntimeEnvironment.getApplication();
        // as MoviePublishActivity opens it for a 5 MiB, 150 s video
        Intent intent = new Intent(app, UploadVideoChooseModeActivity.class)
                .putExtra("video_path", "/sdcard/DCIM/holiday.mp4")
                .putExtra("video_size", 5L * 1024 * 1024)
                .putExtra("video_duration", 150L)
                .putExtra("video_recommend_mode", 1)
                .putExtra("video_choose_mode", 1);
        UploadVideoChooseModeActivity activity = Robolectric.buildActivity(UploadVideoChooseModeActivity.class, intent).setup().get();
        ListView modes = activity.findViewById(R.id.YB);
        // At least two rows, so picking the last one is a real choice.
        assertTrue(modes.getAdapter().getCount() > 1);

        // getView with no convert view builds a new row; the click is made on that row's cC child.
        View last = modes.getAdapter().getView(modes.getAdapter().getCount() - 1, null, modes);
        last.findViewById(R.id.cC).performClick();
        VideoUploadModeModel picked = (VideoUploadModeModel) modes.getAdapter().getItem(modes.getAdapter().getCount() - 1);
        // A second new row is built after the click, so its visible VB reflects the adapter's
        // state rather than the clicked row.
        View row = modes.getAdapter().getView(modes.getAdapter().getCount() - 1, null, modes);
        assertEquals(View.VISIBLE, row.findViewById(R.id.VB).getVisibility());

        activity.findViewById(R.id.UB).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(19024, Shadows.shadowOf(activity).getResultCode());
        // With 0 as the default, a missing extra passes only if the picked mode type is 0.
        assertEquals(picked.modeType, Shadows.shadowOf(activity).getResultIntent().getIntExtra("video_change_mode", 0));
    }
}
