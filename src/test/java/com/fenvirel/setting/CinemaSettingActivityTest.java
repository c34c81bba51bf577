/*
 * Registers an account, builds CinemaSettingActivity from a type 1 intent aimed at target 7770026,
 * then fills the name field and taps the save view twice, judging each tap by the requests the API
 * server saw, the latest toast and the activity's roomName field.
 */
package com.fenvirel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fenvirel.AppSteps;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/**
 * Renaming a chat's cinema room as ImChatInfoActivity opens it (type 1 single chat, the
 * conversation as target): a one-letter name is not sent, a proper name is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaSettingActivityTest extends AppSteps {

    @Test
    public void aProperRoomNameIsSavedAndATooShortOneIsNot() throws Exception {
        SettingPagesTest.register("12900000026", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaSettingActivity.class)
                .putExtra("type", 1).putExtra("target_id", 7770026L);
        CinemaSettingActivity cinema = Robolectric.buildActivity(CinemaSettingActivity.class, intent).setup().get();
        EditText name = cinema.findViewById(R.id.T4);

        name.setText("x");
        cinema.findViewById(R.id.S4).performClick();
        // Checked at once, without await, since a refused name should send nothing.
        assertFalse(received("api/room/modify_cinema_room", "target_id", "7770026"));

        name.setText("Movie night");
        // The pause puts the second tap more than a second after the first.
        Thread.sleep(1100);
        cinema.findViewById(R.id.S4).performClick();
        // The toast is awaited before the request is checked, so the save has had time to run.
        await(() -> cinema.getString(R.string.Ic).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(received("api/room/modify_cinema_room", "room_name", "Movie night"));
        assertEquals("Movie night", cinema.roomName);
    }
}
