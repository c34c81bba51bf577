/*
 * Exercises the account dialogs under Robolectric. Each test builds a fresh activity through
 * host(), shows a dialog on it, clicks its views by id, then checks what follows: callbacks, the
 * clipboard, toasts, closing, or requests seen by the server. Dialogs opened inside DialogUtils
 * are fetched with ShadowDialog.getLatestDialog(), so each lookup must come right after the call
 * that shows the dialog. Timers are driven by idling the main looper or moving its clock forward.
 * Network-backed steps poll with await(...) until the expected request or value appears.
 */
package app.dialog;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.received;
import static com.fenvirel.AppSteps.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.util2.DialogUtils;
import standin.ApiServer;
import standin.StandIns;

/**
 * The dialogs of the account part, shown from an activity the way their callers show them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Runs once before any test in the class, so the servers that received(...) queries, and that
     * the upload and share requests reach, are up before the first dialog talks to them.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so every dialog in these tests
     * is owned by a resumed activity of its own.
     */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** An agreement dialog's callback that records the answer: 1 agreed, -1 disagreed. */
    static DialogUtils.AgreeCallback answerInto(AtomicInteger agreed) {
        // The counter starts at 0, so a test that reads 0 knows neither method has run yet; the
        // quiz test relies on this after its first confirm click.
        return new DialogUtils.AgreeCallback() {
            @Override
            public void onAgree() {
                agreed.set(1);
            }

            @Override
            public void onDisAgree() {
                agreed.set(-1);
            }
        };
    }

    @Test
    public void agreementAcceptReportsThreeAndCloses() {
        List<Integer> answers = new ArrayList<>();
        // The listener appends every which value it gets, so the singleton assertion below also
        // fails on a second, duplicate report.
        AgreementDialog dialog = new AgreementDialog(host(), (d, which) -> answers.add(which));
        dialog.show();
        dialog.findViewById(R.id.Al).performClick();
        assertEquals(java.util.Collections.singletonList(3), answers);
        // The click must both report 3 and dismiss; the dialog is expected to close itself, not
        // just call the listener.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copyingAShareLinkFillsTheClipboardAndRecordsTheShare() throws Exception {
        Activity host = host();
        // Only the link argument is checked below; its id=55 query value is the content_id the
        // share request must carry.
        ShareDialog dialog = new ShareDialog(host, "Share", "http://127.0.0.1/app/v?id=55", "", "A film", "Watch it", 7, 0);
        dialog.show();
        dialog.findViewById(R.id.ds).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must hold the link exactly as passed to the constructor.
        assertEquals("http://127.0.0.1/app/v?id=55", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The share request goes out asynchronously, so await polls until the server has seen
        // share_content with content_id 55; the assertTrue after it repeats the check as the
        // test's verdict.
        await(() -> received("api/synch/share_content", "content_id", "55"));
        assertTrue(received("api/synch/share_content", "content_id", "55"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rechargeBelowTenIsRefusedAndFiftyIsConfirmed() {
        AtomicInteger confirmed = new AtomicInteger();
        RechargeDialog dialog = new RechargeDialog(host());
        // confirmed::set stores whatever amount the dialog confirms, and stays 0 until something
        // is confirmed.
        dialog.setOnConfirmListener(confirmed::set);
        dialog.show();
        EditText amount = dialog.findViewById(R.id.vp);
        // 5 is under the minimum of ten, so this click must not reach the listener.
        amount.setText("5");
        dialog.findViewById(R.id.up).performClick();
        // Idling the looper runs any work posted by the refused click before the counter is read,
        // so a delayed confirmation would still be caught.
        ShadowLooper.idleMainLooper();
        assertEquals(0, confirmed.get());
        // 50 clears the minimum and arrives at the listener as the integer 50 straight from the
        // click, with no looper idle.
        amount.setText("50");
        dialog.findViewById(R.id.up).performClick();
        assertEquals(50, confirmed.get());
    }

    @Test
    public void chargingMoreThanTheBalanceWarns() throws Exception {
        Activity host = host();
        ChargeDialog dialog = new ChargeDialog(host);
        // The charge of 30 is set before show(); the test expects it to exceed the balance the
        // server answers with.
        dialog.setAmount(30);
        dialog.show();
        // The click waits until the get_balance_code request has reached the server, so the check
        // has a balance to compare against.
        await(() -> received("api/account/get_balance_code", null, null));
        dialog.findViewById(R.id.iv_lottery_money).performClick();
        ShadowLooper.idleMainLooper();
        // A refused charge shows this string as a toast and also dismisses the dialog.
        assertEquals(host.getString(R.string.no_privilege_to_modify_or_delete_content), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void verifyCodeInputDropsDisallowedCharactersAndReportsItsButton() {
        AtomicInteger pressed = new AtomicInteger();
        VerifyCodeDialog dialog = new VerifyCodeDialog(host());
        // Filter mode 2 is installed before any text is set, so the text set below passes through
        // it; getInputText is read with the same mode.
        dialog.addInputFilter(2);
        dialog.setListener(pressed::set);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.et_verify_code)).setText(" 12 34\u00e9 ");
        // Spaces and the accented letter are dropped and the digits keep their order: " 12 34é "
        // becomes "1234".
        assertEquals("1234", dialog.getInputText(2));
        dialog.findViewById(R.id.btn_verify_code).performClick();
        // The button reports itself to the listener as 3.
        assertEquals(3, pressed.get());
    }

    @Test
    public void answeringNoToEveryRiskQuestionLetsTheShareGoOn() {
        AtomicInteger agreed = new AtomicInteger();
        // DialogUtils builds and shows the quiz itself, so the test picks it up as the most
        // recently shown dialog.
        DialogUtils.showAgreementDialog(host(), answerInto(agreed));
        Dialog quiz = ShadowDialog.getLatestDialog();
        quiz.findViewById(R.id.kk).performClick();
        quiz.findViewById(R.id.lk).performClick();
        quiz.findViewById(R.id.mk).performClick();
        quiz.findViewById(R.id.G7).performClick();
        // After the three answers and one G7 click the callback has still not run; only the second
        // G7 click reports agree (1) and closes the quiz.
        assertEquals(0, agreed.get());
        quiz.findViewById(R.id.G7).performClick();
        assertEquals(1, agreed.get());
        assertFalse(quiz.isShowing());
    }

    @Test
    public void tutorialConfirmWorksOnlyAfterTheCountdown() {
        AtomicInteger agreed = new AtomicInteger();
        // The cast fails with ClassCastException if DialogUtils shows any dialog type other than
        // TutorialSelectDialog.
        DialogUtils.showCinemaDlnaDialog(host(), 3, answerInto(agreed));
        TutorialSelectDialog dialog = (TutorialSelectDialog) ShadowDialog.getLatestDialog();
        // Right after showing, the first button stays unclickable while its countdown runs.
        assertFalse(dialog.getFirstButton().isClickable());
        // Moving the main looper's clock nine seconds runs the countdown's posted steps; the
        // countdown is expected to end within that span.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(dialog.getFirstButton().isClickable());
        // Once clickable, the button reports agree, which answerInto turns into 1.
        dialog.getFirstButton().performClick();
        assertEquals(1, agreed.get());
    }

    @Test
    public void threeButtonDialogHandsEachButtonToItsListener() {
        List<String> pressed = new ArrayList<>();
        // Each listener appends its own label, so the list shows both which one ran and how many
        // times.
        DialogUtils.showThreeButtonDialog(host(), "Title", "Message", (d, w) -> pressed.add("ok"),
                (d, w) -> pressed.add("center"), (d, w) -> pressed.add("no"));
        ThreeButtonDialog dialog = (ThreeButtonDialog) ShadowDialog.getLatestDialog();
        // BUTTON_NEUTRAL is the centre button; only the centre listener may run, leaving exactly
        // ["center"].
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(java.util.Collections.singletonList("center"), pressed);
    }

    @Test
    public void theSplashAdDialogClosesWhenNoAdComes() throws Exception {
        SplashAdDialog dialog = new SplashAdDialog(host());
        dialog.show();
        assertTrue(dialog.isShowing());
        // the ad stand-in has no ad; the check timer closes the dialog about three seconds on
        for (int i = 0; i < 120 && dialog.isShowing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myQrCardIsMadeOnceMyAvatarLoads() throws Exception {
        // The session needs a logged-in user before the avatar URL can be set on it and before the
        // dialog reads the user's details.
        register("18600000190", "secret-q");
        // the user's avatar, as uploaded to the file server
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // An 80×80 bitmap compressed as JPEG at quality 90 gives the uploader a real image
            // file to send.
            android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        java.util.concurrent.atomic.AtomicReference<Object> key = new java.util.concurrent.atomic.AtomicReference<>();
        // The key arrives on the upload callback; until then key stays null, and await polls for
        // that.
        app.util2.ImageUploader.uploadPath(picture.getPath(), false, 1, (ok, k) -> key.set(k));
        await(() -> key.get() != null);
        // The avatar URL is the server's base URL followed by the returned key, set on the current
        // session's user.
        com.fenvirel.manager.SessionManager.getInstance().getCurrentUserOrRestore().setHeadIcon(ApiServer.baseUrl() + key.get());

        Activity host = host();
        ProfileDialog dialog = new ProfileDialog(host);
        dialog.show();
        // The dialog shows the number the account was registered with above.
        assertEquals("18600000190", ((android.widget.TextView) dialog.findViewById(R.id.tm)).getText().toString());
        android.widget.ImageView code = dialog.findViewById(R.id.C1);
        // The code image is set only after the avatar has loaded, so the test waits until the view
        // has a drawable.
        await(() -> code.getDrawable() != null);
        // the card's code is drawn from my id once the avatar arrives (saving it to the gallery
        // needs the device's image decoder)
        assertEquals(460, ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void tappingTheAnimationClosesIt() {
        Activity host = host();
        SvgaSplashDialog dialog = new SvgaSplashDialog(host, "http://127.0.0.1:1/none.svga", 0, 1);
        dialog.show();
        dialog.findViewById(R.id.qx).performClick();
        // The looper is idled after the tap so that a dismissal posted by the click also runs
        // before isShowing() is read.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
