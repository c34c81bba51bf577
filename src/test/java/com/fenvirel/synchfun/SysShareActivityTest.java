/*
 * Drives SysShareActivity with hand-built SEND and SEND_MULTIPLE intents, then checks what it
 * shows, whether it finishes, and the JSON lists it writes to PrefsStore.
 */
package com.fenvirel.synchfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.util2.PrefsStore;

/**
 * A PDF shared from another app is shown by name, renamed by the user and saved into the
 * screen-wall tool lists (its type's list and list 0).
 */
@RunWith(RobolectricTestRunner.class)
public class SysShareActivityTest {

    @Test
    public void aSharedDocumentIsSavedUnderItsTitleInTheToolLists() throws Exception {
        // The file gets a PDF header so it exists and is not empty; its getPath() is the filePath
        // expected below.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("%PDF-1.4".getBytes());
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc))
                .setClass(RuntimeEnvironment.getApplication(), SysShareActivity.class);
        // setup runs onCreate with the intent, so the stream is read before the first assertion.
        SysShareActivity share = Robolectric.buildActivity(SysShareActivity.class, send).setup().get();

        // The shown text is the bare file name, while the saved filePath is the full path.
        assertEquals("notes.pdf", ((TextView) share.findViewById(R.id.Kx)).getText().toString());
        ((EditText) share.findViewById(R.id.Ix)).setText("Meeting notes");
        share.findViewById(R.id.Cx).performClick();

        assertTrue(share.isFinishing());
        // Each list is stored as a JSON array string. List 4 must hold only this document under
        // its new title, and list 0 must also hold one entry.
        JSONArray docs = JSON.parseArray(PrefsStore.getString("ss_tool_list_4"));
        assertEquals(1, docs.size());
        assertEquals("Meeting notes", docs.getJSONObject(0).getString("title"));
        assertEquals(doc.getPath(), docs.getJSONObject(0).getString("filePath"));
        assertEquals(1, JSON.parseArray(PrefsStore.getString("ss_tool_list_0")).size());
    }

    // a multi-file share none of whose files is found ends with the error message at once
    @Test
    public void aMultiShareOfMissingFilesEnds() {
        ArrayList<Uri> uris = new ArrayList<>();
        // The file is never written, so the only shared path does not exist.
        uris.add(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.pdf")));
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .setClass(RuntimeEnvironment.getApplication(), SysShareActivity.class);
        SysShareActivity share = Robolectric.buildActivity(SysShareActivity.class, send).setup().get();

        assertTrue(share.isFinishing());
    }
}
