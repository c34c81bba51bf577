/*
 * Each test reaches its screen the way a user would: open builds SettingActivity, taps the
 * general-settings row, builds GeneralSettingActivity from the recorded intent and, when a
 * sub-screen is wanted, taps its row and builds that screen from the next recorded intent. The
 * tests then tap a switch, list row or check box and read the value back from the class that keeps
 * it, such as ImDbOpera, DisplayModes, DarkModeUtil, UrlDomainManager or AppRTCAudioManager.
 * Several tests tap the starting choice again at the end, so the value left behind matches the one
 * found.
 */
package com.fenvirel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.base.UrlDomainManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.screenshare.DisplayModes;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import app.util2.DarkModeUtil;
import app.util2.Logger;
import app.crypto.VideoHomePaths;
import standin.StandIns;

/**
 * The general settings screen as SettingActivity opens it, and the sub-screens it
 * opens: switches are stored, each sub-screen stores the choice the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingActivityTest {

    @BeforeClass
    public static void servers() {
        // Starts the test servers once for the whole class, before any screen is built.
        StandIns.start();
    }

    /** Opens the general settings from the settings screen, then the sub-screen behind rowId. */
    private static <T extends Activity> T open(Class<T> screen, int rowId) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
        // Robolectric records the started intent instead of launching the screen, so it is taken
        // back and built here.
        settings.findViewById(R.id.Jr).performClick();
        Intent toGeneral = shadowOf(settings).getNextStartedActivity();
        GeneralSettingActivity general = Robolectric.buildActivity(GeneralSettingActivity.class, toGeneral).setup().get();
        // The general screen itself needs no second tap, so rowId is ignored here and callers pass
        // 0.
        if (screen == GeneralSettingActivity.class) {
            return screen.cast(general);
        }
        general.findViewById(rowId).performClick();
        Intent next = shadowOf(general).getNextStartedActivity();
        // Fails early if the row opens a different screen than the caller expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void recommendSwitchIsStoredAndShownAgain() {
        GeneralSettingActivity general = open(GeneralSettingActivity.class, 0);
        boolean before = ((Switch) general.findViewById(R.id.Sr)).isChecked();
        general.findViewById(R.id.Sr).performClick();
        ShadowLooper.idleMainLooper();

        // The setting is stored as an int: a switch that was on and is tapped off is stored as 0,
        // one that was off as 1.
        assertEquals(before ? 0 : 1, ImDbOpera.getInstance().getBooleaSetting("recommend_mode"));
        // A freshly built screen must show the new state, which proves it is read back from
        // storage.
        GeneralSettingActivity again = open(GeneralSettingActivity.class, 0);
        assertEquals(!before, ((Switch) again.findViewById(R.id.Sr)).isChecked());
    }

    @Test
    public void vipOnlyQualityIsRefusedToANonVipUser() {
        // Logging out locally leaves no VIP session, so the VIP-only row must be refused.
        SessionManager.getInstance().logoutLocal();
        SynchQualityActivity quality = open(SynchQualityActivity.class, R.id.Xr);
        int before = DisplayModes.getQualityModeType();
        ListView list = quality.findViewById(R.id.wx);
        // getView builds a fresh view for row 3, and its Bm child receives the tap.
        list.getAdapter().getView(3, null, list).findViewById(R.id.Bm).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(quality.getString(R.string.km), ShadowToast.getTextOfLatestToast());
        // The quality mode must stay as it was before the refused tap.
        assertEquals(before, DisplayModes.getQualityModeType());
    }

    // Kind 2 asks for a reward ad first when one is due, and changes nothing yet
    @Test
    public void adGatedQualityAsksForTheAdFirst() {
        SessionManager.getInstance().logoutLocal();
        SynchQualityActivity quality = open(SynchQualityActivity.class, R.id.Xr);
        int before = DisplayModes.getQualityModeType();
        ListView list = quality.findViewById(R.id.wx);
        list.getAdapter().getView(2, null, list).findViewById(R.id.Bm).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, DisplayModes.getQualityModeType());
    }

    @Test
    public void fullScreenModeTapIsStored() {
        SynchFullScreenSettingActivity fullScreen = open(SynchFullScreenSettingActivity.class, R.id.Wr);
        ListView list = fullScreen.findViewById(R.id.wx);
        int before = DisplayModes.getFullScreenModeType();
        // Picks whichever of modes 0 and 1 is not current, so the tap always changes something: 0
        // becomes 1, any other value picks 0.
        int target = before == 0 ? 1 : 0;
        list.getAdapter().getView(target, null, list).findViewById(R.id.Bm).performClick();

        assertEquals(target, DisplayModes.getFullScreenModeType());
        assertTrue(((TextView) fullScreen.findViewById(R.id.vx)).getText().length() > 0);
        // Tapping the original row puts the starting mode back.
        list.getAdapter().getView(before, null, list).findViewById(R.id.Bm).performClick();
        assertEquals(before, DisplayModes.getFullScreenModeType());
    }

    @Test
    public void darkModeChoiceIsStoredAndApplied() {
        DarkModeSettingActivity dark = open(DarkModeSettingActivity.class, R.id.Fr);
        // This tap must store dark mode 0, tick Yg, clear Wg and set the app's night mode to
        // MODE_NIGHT_NO.
        dark.findViewById(R.id.Xg).performClick();

        assertEquals(0, DarkModeUtil.getDarkMode());
        assertTrue(((CheckBox) dark.findViewById(R.id.Yg)).isChecked());
        assertFalse(((CheckBox) dark.findViewById(R.id.Wg)).isChecked());
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void networkReplaceModeIsStored() {
        NetworkSettingActivity network = open(NetworkSettingActivity.class, R.id.Or);
        // Nj stores replace mode 2 and ticks Rj; the later Oj tap stores 0.
        network.findViewById(R.id.Nj).performClick();

        assertEquals(2, UrlDomainManager.getInstance().getReplaceMode());
        assertTrue(((CheckBox) network.findViewById(R.id.Rj)).isChecked());
        assertFalse(((CheckBox) network.findViewById(R.id.Pj)).isChecked());
        network.findViewById(R.id.Oj).performClick();
        assertEquals(0, UrlDomainManager.getInstance().getReplaceMode());
    }

    @Test
    public void audioOutputPickIsPushedToTheAudioManager() {
        AudioOutputSettingActivity audio = open(AudioOutputSettingActivity.class, R.id.sr);
        ListView list = audio.findViewById(R.id.e1);
        // outputSetting is a static field, so its value is saved to be restored at the end.
        int before = AppRTCAudioManager.outputSetting;
        list.getAdapter().getView(1, null, list).findViewById(R.id.i1).performClick();

        assertEquals(1, AppRTCAudioManager.outputSetting);
        // The summary text must now include the string G.
        assertTrue(((TextView) audio.findViewById(R.id.d1)).getText().toString().contains(audio.getString(R.string.G)));
        list.getAdapter().getView(before, null, list).findViewById(R.id.i1).performClick();
        assertEquals(before, AppRTCAudioManager.outputSetting);
    }

    @Test
    public void cacheManagerLogsTheFilesOfAFolder() throws Exception {
        // Debug logging is switched on so the listing of the folder reaches the log.
        Logger.setDebug(true);
        java.io.File novel = new java.io.File(VideoHomePaths.txtNovelDir(), "book.txt");
        // createNewFile returns false when the file already exists, so either outcome is accepted.
        assertTrue(novel.createNewFile() || novel.exists());
        CacheFileManagerActivity cache = open(CacheFileManagerActivity.class, R.id.vr);
        cache.findViewById(R.id.yr).performClick();

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Collects over every log line whether any names the file's absolute path.
            logged |= item.msg.contains(novel.getAbsolutePath());
        }
        // Debug logging is switched off before the assertion, so a failure does not leave it on.
        Logger.setDebug(false);
        assertTrue(logged);
    }
}
