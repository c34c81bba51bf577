/*
 * Most tests register a fresh account through profile, which then builds UserInformationActivity,
 * and reach an editor through editor, which taps a row, checks the recorded intent names the
 * expected screen and builds that screen. Because each screen is built on its own, an editor's
 * result is handed back to the profile screen with receiveResult, and the requests then sent are
 * checked on the API server with received and await. The tag and voice tests build their screens
 * straight from an intent instead.
 */
package com.fenvirel.setting;

import com.fenvirel.AppSteps;
import com.fenvirel.manager.SessionManager;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvirel.setting.verify.RecordVoiceActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;


/**
 * Editing my profile from the profile screen (UserInformationActivity, as
 * Flutter "pageSettingEditing" opens it) and the editors it opens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest extends AppSteps {

    /**
     * Registration comes first, so the profile screen is built after the account exists.
     */
    static UserInformationActivity profile(String phone) throws Exception {
        SettingPagesTest.register(phone, "secret1");
        return Robolectric.buildActivity(UserInformationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInformationActivity.class)).setup().get();
    }

    /**
     * started is a one-element array used as an out parameter, letting the caller feed the
     * editor's result back to the launching screen with the same intent.
     */
    static <T extends Activity> T editor(Activity from, int rowId, Class<T> screen, Intent[] started) {
        from.findViewById(rowId).performClick();
        started[0] = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    @Test
    public void nicknameEditedFromTheProfileIsSentForReview() throws Exception {
        UserInformationActivity info = profile("13200000016");
        Intent[] started = new Intent[1];
        EditUserNameActivity name = editor(info, R.id.s8, EditUserNameActivity.class, started);
        ((TextView) name.findViewById(R.id.w8)).setText("newnick");
        name.findViewById(R.id.title_right_text).performClick();
        // Hands the editor's result code and intent to the profile screen, which then sends the
        // nickname for review.
        shadowOf(info).receiveResult(started[0], shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        await(() -> received("api/synch/modify_anchor_info", "new_content", "newnick"));

        // The nickname change goes out with type 1.
        assertTrue(received("api/synch/modify_anchor_info", "type", "1"));
        await(() -> info.getString(R.string.kq).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(info.getString(R.string.kq), ShadowToast.getTextOfLatestToast());
    }

    // The gender picker stays shut when the server allows no more changes
    @Test
    public void genderCannotChangeWithoutChangesLeft() throws Exception {
        UserInformationActivity info = profile("13200000116");
        // Only requests after this count are searched, so earlier traffic from registration does
        // not match.
        int before = standin.ApiServer.requests.size();
        info.findViewById(R.id.Mp).performClick();

        assertEquals(info.getString(R.string.dq), ShadowToast.getTextOfLatestToast());
        // Passes when no dialog was ever shown or the latest one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(receivedSince(before, "api/user/alter_gender_age", null, null));
    }

    @Test
    public void aChangedSignLocksTheEditorForANonVipUser() throws Exception {
        UserInformationActivity info = profile("13200000018");
        Intent[] started = new Intent[1];
        EditUserSignActivity sign = editor(info, R.id.u8, EditUserSignActivity.class, started);
        // The field becomes focusable once the editor allows changes, so the test waits for that
        // before typing.
        await(sign.signEditText::isFocusable);
        assertTrue(sign.signEditText.isFocusable());
        sign.signEditText.setText("first sign");
        sign.findViewById(R.id.title_right_text).performClick();
        shadowOf(info).receiveResult(started[0], shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        await(() -> received("api/synch/modify_anchor_info", "new_content", "first sign"));

        // Reopened after the save, the editor must now be locked: not focusable, with a hint of
        // "60" followed by string Rp.
        EditUserSignActivity again = editor(info, R.id.u8, EditUserSignActivity.class, started);
        await(() -> again.hintView.getText().toString().endsWith(again.getString(R.string.Rp)));
        assertFalse(again.signEditText.isFocusable());
        assertEquals("60" + again.getString(R.string.Rp), again.hintView.getText().toString());
    }

    @Test
    public void atMostThreeTagsAreKeptAndSaved() throws Exception {
        SettingPagesTest.register("13200000021", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagChooseActivity.class)
                .putStringArrayListExtra("currentTags", new ArrayList<>(Arrays.asList("a", "b")))
                .putExtra("updateTagDirect", true);
        TagChooseActivity tags = Robolectric.buildActivity(TagChooseActivity.class, intent).setup().get();
        GridView grid = tags.findViewById(R.id.tag_grid);
        // Item 0 is remembered as the tag that joins a and b as the third.
        String third = grid.getAdapter().getItem(0).toString();
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.Mx).performClick();
        // A fourth tag is refused with the max-reached toast.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.Mx).performClick();
        assertEquals(tags.getString(R.string.tag_choose_max_reached), ShadowToast.getTextOfLatestToast());

        tags.findViewById(R.id.title_right_text).performClick();
        await(tags::isFinishing);
        // Saving sends the three tags, with the first grid item as tag3.
        assertTrue(received("api/user/alter_tags", "tag3", third));
    }

    // The MP3 encoder is native (not here), so the test stops at the recorder's rules
    @Test
    public void aTooShortRecordingIsDiscarded() throws Exception {
        UserInformationActivity info = profile("13200000022");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecordVoiceActivity voice = editor(info, R.id.Np, RecordVoiceActivity.class, new Intent[1]);
        // Two taps in a row start and at once stop a recording, which is too short to keep.
        voice.findViewById(R.id.Xm).performClick();
        voice.findViewById(R.id.Xm).performClick();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(voice.getString(R.string.Dq)));
        voice.findViewById(R.id.Vm).performClick();
        // After the short clip is discarded, tapping Vm shows string Cq.
        assertEquals(voice.getString(R.string.Cq), ShadowToast.getTextOfLatestToast());
    }

    // A clip kept from before, of 5.5 s (within the 5 to 15 s the screen asks for), is sent
    @Test
    public void aKeptClipOfFiveAndAHalfSecondsIsSent() throws Exception {
        SettingPagesTest.register("13200000023", "secret1");
        String url = standin.ApiServer.baseUrl() + "files/voice-5500.mp3";
        // The file is written where NetWorkManager caches this URL, so the screen finds the clip
        // there; mkdirs makes sure its folder exists.
        File cached = new File(NetWorkManager.getCachePath(url));
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        RecordVoiceActivity voice = Robolectric.buildActivity(RecordVoiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordVoiceActivity.class)
                        .putExtra("url", url).putExtra("duration", 5500)).setup().get();
        // Tapping Vm sends the kept clip; the 5500 ms duration from the intent must reach
        // set_voice as v_duration.
        voice.findViewById(R.id.Vm).performClick();
        await(voice::isFinishing);
        assertTrue(received("api/synch/set_voice", "v_duration", "5500"));
    }
}
