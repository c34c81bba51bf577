/*
 * Creates a space folder named Trips by posting a form to the server's create_folder endpoint. It
 * then attaches VSSpaceFragment to a plain AppCompatActivity and waits for its folderAdapter to
 * list that folder. Clicking the row built for it must show the folder's name in R.id.Js and
 * switch the fragment's showState to SINGLE_FILES.
 */
package com.fenvirel.ffmpeg.select;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.fenvirel.social.model.SpaceFolderModel;
import com.fenvirel.social.space.SpaceActivity;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.ApiServer;
import standin.StandIns;

/**
 * The space tab lists the user's space folders from the server; tapping one opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class VSSpaceFragmentTest {

    /**
     * Searches the adapter by name and returns the first matching position, or -1. The polling
     * loop below treats -1 as not yet loaded.
     */
    private static int folder(VSSpaceFragment space, String name) {
        for (int i = 0; i < space.folderAdapter.getCount(); i++) {
            if (name.equals(((SpaceFolderModel) space.folderAdapter.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aSpaceFolderIsListedAndOpened() throws Exception {
        StandIns.start();
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.baseUrl() + "api/space/create_folder").openConnection();
        // setDoOutput makes this a POST with a form body. Reading and parsing the reply waits for
        // the server to finish, and the test fails if the reply is not JSON.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("name=Trips&type=1".getBytes());
        }
        JSON.parseObject(new String(c.getInputStream().readAllBytes()));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        VSSpaceFragment space = new VSSpaceFragment();
        // commitNow attaches the fragment synchronously, so its view exists before polling starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, space).commitNow();
        // Runs up to 200 rounds, 50 ms apart (about 10 seconds), draining the main looper until
        // the folder list arrives.
        for (int i = 0; i < 200 && folder(space, "Trips") < 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        ListView folders = space.getView().findViewById(R.id.qs);
        // The row view is built through the adapter directly instead of taken from the ListView's
        // children, so the click works even if the list has not laid out that row.
        space.folderAdapter.getView(folder(space, "Trips"), null, folders).performClick();

        assertEquals("Trips", ((TextView) space.getView().findViewById(R.id.Js)).getText().toString());
        assertEquals(SpaceActivity.ShowState.SINGLE_FILES, space.showState);
    }
}
