/*
 * Starts the test servers once, opens EditUserNameActivity with an old name in its intent, types a
 * new name and taps the title's right-hand text, then reads the finishing state, result code and
 * returned extra from the Robolectric shadow.
 */
package com.fenvirel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/**
 * The nickname screen as Flutter "openNickNameSetting" opens it (current name in "data");
 * a new name is cleaned of non-word characters and handed back with result 1 when saved.
 */
@RunWith(RobolectricTestRunner.class)
public class EditUserNameActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void savedNewNameIsReturned() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditUserNameActivity.class)
                .putExtra("data", "old name");
        EditUserNameActivity edit = Robolectric.buildActivity(EditUserNameActivity.class, intent).setup().get();

        ((EditText) edit.findViewById(R.id.w8)).setText("new_name!");
        edit.findViewById(R.id.title_right_text).performClick();
        // Runs work posted to the main thread, so the result and the finish are in place before
        // the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(edit.isFinishing());
        assertEquals(1, shadowOf(edit).getResultCode());
        // From "new_name!" only the "!" goes; the underscore counts as a word character and stays.
        assertEquals("new_name", shadowOf(edit).getResultIntent().getStringExtra("data"));
    }
}
