/*
 * Starts the local servers, logs a user in and queues files through UploadQueueManager with a
 * callback. That callback records percentages and the final result. The first test follows one
 * file from the running page, through the upload, to the history page, and reads its bytes back
 * from the server. The second test only checks that a 64 byte file finishes.
 */
package com.fenvirel.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.model.Meta;
import com.fenvirel.utils.BigFileUploadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.upload.UploadTask;
import standin.StandIns;

/** The transfer list and the upload queue behind it. */
@RunWith(RobolectricTestRunner.class)
public class TransferListActivityTest {

    @Test
    public void queuedFileUploadsToTheServerWithItsProgressShown() throws Exception {
        StandIns.start();
        ImTestServer.login(7521);
        Application app = RuntimeEnvironment.getApplication();
        // The activity is set up before the file is queued, so its first page can list the upload
        // at once.
        TransferListActivity activity = Robolectric.buildActivity(TransferListActivity.class,
                new Intent(app, TransferListActivity.class)).setup().get();
        File picture = new File(app.getCacheDir(), "album-7521.jpg");
        byte[] bytes = new byte[64 * 1024];
        // The seed gives the same 64 KiB on every run; the bytes are kept to compare with what the
        // server returns.
        new java.util.Random(7521).nextBytes(bytes);
        Files.write(picture.toPath(), bytes);

        // as the album page queues its picked pictures
        List<Long> progress = Collections.synchronizedList(new ArrayList<>());
        // A one-slot array lets the anonymous callback hand back its result, and the progress list
        // is synchronized in case the callback runs off the main thread.
        Object[] result = {null};
        UploadQueueManager.getInstance().uploadFiles(Collections.singletonList(picture.getPath()),
                BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE, 1, new UploadTask.UploadCallback() {
                    // Kept as whole percents by integer division: 32768 of 65536 bytes gives 50.
                    @Override public void onProgress(long current, long total) { progress.add(current * 100 / total); }
                    // A failure stores FALSE, so the wait ends either way and the instanceof check
                    // fails.
                    @Override public void onFinished(boolean ok, Object r) { result[0] = ok ? r : Boolean.FALSE; }
                });
        // listed at once, before the upload's answers are handled
        ListView current = list(activity, 0);
        assertEquals(1, current.getAdapter().getCount());
        View row = current.getAdapter().getView(0, null, current);
        assertTrue(((TextView) row.findViewById(R.id.yz)).getText().toString().endsWith("album-7521.jpg"));
        assertTrue(((TextView) row.findViewById(R.id.Az)).getText().toString().endsWith("%"));

        ImTestServer.waitFor(() -> result[0] != null);
        // Idling lets list updates posted after the finish reach the adapters.
        ShadowLooper.idleMainLooper();
        assertTrue(result[0] instanceof JSONObject);
        assertTrue(!progress.isEmpty() && progress.get(progress.size() - 1) == 100);
        // the file reached the stand-in server
        String key = ((JSONObject) result[0]).getString("key");
        try (java.io.InputStream in = new java.net.URL(standin.ApiServer.baseUrl() + key).openStream()) {
            assertTrue(java.util.Arrays.equals(bytes, in.readAllBytes()));
        }
        // done: off the running page, on top of the history page, at 100 %
        assertEquals(0, current.getAdapter().getCount());
        ListView history = list(activity, 1);
        Meta done = (Meta) history.getAdapter().getItem(0);
        assertEquals(3, done.getState());
        assertEquals(100, done.getProgress());
        View doneRow = history.getAdapter().getView(0, null, history);
        assertEquals(View.GONE, ((ProgressBar) doneRow.findViewById(R.id.zz)).getVisibility());
    }

    // A file under 100 bytes
    @Test
    public void aTinyFileUploadsToTheEnd() throws Exception {
        StandIns.start();
        ImTestServer.login(7522);
        File tiny = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tiny-7522.jpg");
        Files.write(tiny.toPath(), new byte[64]);
        Object[] result = {null};
        UploadQueueManager.getInstance().uploadFiles(Collections.singletonList(tiny.getPath()),
                BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE, 1, new UploadTask.UploadCallback() {
                    @Override public void onProgress(long current, long total) { }
                    @Override public void onFinished(boolean ok, Object r) { result[0] = ok ? r : Boolean.FALSE; }
                });
        ImTestServer.waitFor(() -> result[0] != null);
        assertTrue(result[0] instanceof JSONObject);
    }

    /**
     * Fragments are taken in the order the manager holds them: page 0 is running, page 1 is
     * history. A root view that is not a ListView throws ClassCastException.
     */
    private static ListView list(TransferListActivity activity, int page) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        return (ListView) fragment.getView();
    }
}
