/*
 * Builds a SysShareActivity from an ACTION_SEND intent carrying a small text file. It then checks
 * the title bar's text, that the login-on-other-phone broadcast finishes the screen, and that the
 * title bar's left button finishes it.
 */
package com.fenvirel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.synchfun.R;
import com.fenvirel.synchfun.SysShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A screen built on BaseActivity gets the title bar with its title and its content below;
 * "logged in on another phone" closes it; the title bar's back button goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Writes a one-byte file to the cache dir so the stream URI in the intent points at an
     * existing file.
     */
    private static SysShareActivity screen() throws Exception {
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write('a');
        }
        // setClass targets the screen explicitly, while the text/plain type and EXTRA_STREAM make
        // the intent a share of that file.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc))
                .setClass(RuntimeEnvironment.getApplication(), SysShareActivity.class);
        return Robolectric.buildActivity(SysShareActivity.class, send).setup().get();
    }

    @Test
    public void titleBarShowsTheTitleAndLoginElsewhereClosesTheScreen() throws Exception {
        SysShareActivity screen = screen();
        assertEquals(screen.getString(R.string.g), ((TextView) screen.findViewById(R.id.title_text)).getText().toString());

        // setPackage limits delivery to the app's own receivers. idleMainLooper then delivers the
        // broadcast before isFinishing is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SlothChat.getInstance().getLoginOnOtherPhone())
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theTitleBarBackButtonLeavesTheScreen() throws Exception {
        SysShareActivity screen = screen();
        // performClick runs the listener at once, so the screen is already finishing without
        // idling the looper.
        screen.findViewById(R.id.title_left_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
