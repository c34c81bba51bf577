package com.fenvirel.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.AppSteps;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.MessageDialog3;
import app.dialog.VerifyCodeDialog;
import standin.ApiServer;

/**
 * The screens the settings screen opens (account, privacy, about, static pages) and
 * the ones behind them, each reached by the row the user taps.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest extends AppSteps {

    /**
     * Hides AppSteps.register with the same signature, so calls in this class come here. The login
     * check right after it stops a failed registration at its cause rather than on a later screen.
     */
    public static void register(String phone, String password) throws InterruptedException {
        AppSteps.register(phone, password);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    static SettingActivity settings() {
        // Builds the screen from an explicit Intent and runs setup, which takes it through create,
        // start and resume so its views exist before any click.
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    @Test
    public void accountScreenShowsThePhoneAndChangesThePassword() throws Exception {
        register("13300000009", "before9");
        AccountSettingActivity account = tap(settings(), R.id.or, AccountSettingActivity.class);
        TextView phone = account.findViewById(R.id.k);
        await(() -> phone.getText().toString().startsWith("13300000009"));
        assertTrue(phone.getText().toString().startsWith("13300000009"));

        account.findViewById(R.id.h).performClick();
        // The click must have shown a VerifyCodeDialog as the newest dialog; any other dialog
        // makes this cast throw.
        VerifyCodeDialog dialog = (VerifyCodeDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_call_cost)).setText("before9");
        ((EditText) dialog.findViewById(R.id.et_verify_code)).setText("after99");
        ((EditText) dialog.findViewById(R.id.et_password)).setText("after99");
        // The old password goes into et_call_cost and the new one into both et_verify_code and
        // et_password before the submit click. The dialog closing is the sign that the change went
        // through.
        dialog.findViewById(R.id.btn_call).performClick();
        await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());

        AtomicBoolean relogged = new AtomicBoolean();
        // Logging out locally and back in with the new password proves the server kept the change.
        // The callback's result goes into an AtomicBoolean because a lambda cannot assign a local
        // variable.
        SessionManager.getInstance().logoutLocal();
        SessionManager.getInstance().loginWithPassword("13300000009", "after99", ok -> relogged.set(ok));
        await(relogged::get);
        assertTrue(relogged.get());
    }

    @Test
    public void deletingTheAccountNeedsTheTermsAgreedFirst() throws Exception {
        register("13300000010", "secret10");
        AccountSettingActivity account = tap(settings(), R.id.or, AccountSettingActivity.class);
        DeleteAccountActivity delete = tap(account, R.id.Gr, DeleteAccountActivity.class);
        // Only requests after this count are looked at, so a cancel call from before this point
        // cannot satisfy receivedSince.
        int before = ApiServer.requests.size();

        delete.findViewById(R.id.u7).performClick();
        assertEquals(delete.getString(R.string.Rg), ShadowToast.getTextOfLatestToast());
        // The first tap of R.id.u7, made before R.id.v7 is clicked, must only toast R.string.Rg
        // and send no cancel request.
        assertFalse(receivedSince(before, "api/synch/cancel_account", null, null));

        delete.findViewById(R.id.v7).performClick();
        delete.findViewById(R.id.u7).performClick();
        // Once R.id.v7 is clicked, the same tap must send the cancel request and end with the
        // R.string.Sg toast.
        await(() -> receivedSince(before, "api/synch/cancel_account", null, null));
        await(() -> delete.getString(R.string.Sg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(delete.getString(R.string.Sg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hidingFansIsSavedAndShownAgain() throws Exception {
        register("13300000011", "secret11");
        PrivacySettingActivity privacy = tap(settings(), R.id.Rr, PrivacySettingActivity.class);
        FansSettingActivity fans = tap(privacy, R.id.Ir, FansSettingActivity.class);
        ShadowLooper.idleMainLooper();
        fans.findViewById(R.id.bh).performClick();
        // The click must reach the server as set_hide with value 2.
        await(() -> received("api/synch/alter_user_info", "set_hide", "2"));
        assertTrue(received("api/synch/alter_user_info", "set_hide", "2"));

        // A new FansSettingActivity is opened, so the checked box has to come from the saved
        // setting and not from the first screen's state.
        FansSettingActivity again = tap(privacy, R.id.Ir, FansSettingActivity.class);
        CheckBox hideAll = again.findViewById(R.id.ch);
        await(hideAll::isChecked);
        assertTrue(hideAll.isChecked());
    }

    @Test
    public void aPhoneVisibilityChangeThatFailsIsUndoneAndCanBeMadeAgain() throws Exception {
        register("13300000013", "secret13");
        PrivacySettingActivity privacy = tap(settings(), R.id.Rr, PrivacySettingActivity.class);
        TelephoneSettingActivity phone = tap(privacy, R.id.Ur, TelephoneSettingActivity.class);
        CheckBox show = phone.findViewById(R.id.Wg);
        CheckBox hide = phone.findViewById(R.id.ah);
        java.net.URL server = com.fenvirel.base.AppConfig.defaultUrl;
        // no network: nothing answers on port 1
        com.fenvirel.base.AppConfig.defaultUrl = new java.net.URL("http://127.0.0.1:1/");
        try {
            hide.performClick();
            await(show::isChecked);
        } finally {
            com.fenvirel.base.AppConfig.defaultUrl = server;
        }
        // A failed change is undone: show is checked again and hide is not.
        assertFalse(hide.isChecked());

        // With the address restored, the same click must now go out as hide_phone 1 and leave hide
        // checked.
        hide.performClick();
        await(() -> received("api/user/alter_user_info", "hide_phone", "1"));
        assertTrue(hide.isChecked());
    }

    @Test
    public void blockedAnchorsAndStrangersAreListedAndUnblocked() throws Exception {
        // The string that post returns is used as the anchor's block_uid, and the later unblock
        // request must carry the same value.
        String anchor = post("api/user/signup", "telephone=13300000112&password=anchor12&nickname=Bea");
        register("13300000012", "secret12");
        // an anchor blocked on the Dart side (a synch call naming block_uid) is listed from the server
        call(new com.fenvirel.web.ApiRequest("api/synch/block").addParam("block_uid", anchor));
        // The stranger lives only in the local store under id 4242, which the remove request must
        // send back as block_id.
        ImDbOpera.getInstance().addBlockStranger(4242L, "stranger", "");
        PrivacySettingActivity privacy = tap(settings(), R.id.Rr, PrivacySettingActivity.class);
        BlackListChooseActivity choose = tap(privacy, R.id.ur, BlackListChooseActivity.class);
        BlackAnchorListActivity anchors = tap(choose, R.id.black_anchor_row, BlackAnchorListActivity.class);
        ListView anchorList = anchors.findViewById(R.id.p);
        // The adapter count includes header and footer views, so a count above their sum means at
        // least one real row. The first real row sits at index getHeaderViewsCount.
        await(() -> anchorList.getAdapter().getCount() > anchorList.getHeaderViewsCount() + anchorList.getFooterViewsCount());
        android.view.View anchorRow = anchorList.getAdapter().getView(anchorList.getHeaderViewsCount(), null, anchorList);
        assertEquals("Bea", ((TextView) anchorRow.findViewById(R.id.b2)).getText().toString());
        anchorRow.findViewById(R.id.Y1).performClick();
        await(() -> received("api/synch/unblock", "block_uid", anchor));
        // The list is reopened after the unblock; once every request is answered, it holds headers
        // and footers only.
        ListView anchorsAgain = tap(choose, R.id.black_anchor_row, BlackAnchorListActivity.class).findViewById(R.id.p);
        awaitRequestsAnswered();
        assertEquals(anchorsAgain.getHeaderViewsCount() + anchorsAgain.getFooterViewsCount(), anchorsAgain.getAdapter().getCount());

        BlackUserListActivity strangers = tap(choose, R.id.black_user_row, BlackUserListActivity.class);
        ListView list = strangers.findViewById(R.id.p);
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int first = list.getHeaderViewsCount();
        android.view.View row = list.getAdapter().getView(first, null, list);
        assertEquals("stranger", ((TextView) row.findViewById(R.id.b2)).getText().toString());

        row.findViewById(R.id.Y1).performClick();
        await(() -> received("api/room/remove_stranger_block", "block_id", "4242"));
        // The first page of up to 20 blocked strangers must come back empty once the unblock has
        // removed the local entry.
        await(() -> ImDbOpera.getInstance().loadMoreBlockStrangers(1, 20).isEmpty());
        assertTrue(ImDbOpera.getInstance().loadMoreBlockStrangers(1, 20).isEmpty());
    }

    // Mend BlackUserListActivity.java: each answer removes the row of the user it unblocked
    @Test
    public void twoStrangersUnblockedAtOnceLeaveNoRow() throws Exception {
        register("13300000113", "secret13");
        ImDbOpera.getInstance().addBlockStranger(4301L, "first", "");
        ImDbOpera.getInstance().addBlockStranger(4302L, "second", "");
        BlackListChooseActivity choose = tap(tap(settings(), R.id.Rr, PrivacySettingActivity.class), R.id.ur, BlackListChooseActivity.class);
        ListView list = tap(choose, R.id.black_user_row, BlackUserListActivity.class).findViewById(R.id.p);
        await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 2);
        int first = list.getHeaderViewsCount();
        android.view.View firstRow = list.getAdapter().getView(first, null, list);
        android.view.View secondRow = list.getAdapter().getView(first + 1, null, list);
        // Both unblock taps happen before either answer is handled, so each answer has to take out
        // its own row.
        firstRow.findViewById(R.id.Y1).performClick();
        secondRow.findViewById(R.id.Y1).performClick();
        await(() -> ImDbOpera.getInstance().loadMoreBlockStrangers(1, 20).isEmpty());
        // Waiting for every request to be answered and then running the main looper lets both
        // answers update the list before its rows are counted.
        awaitRequestsAnswered();
        ShadowLooper.idleMainLooper();
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getAdapter().getCount());
    }

    @Test
    public void aNewerVersionIsOfferedFromTheAboutScreen() throws Exception {
        sendAndWait(new com.fenvirel.web.ApiRequest("api/version/add_version").addParam("version", 99999999).addParam("name", "99.9"));
        AppAboutActivity about = tap(settings(), R.id.nr, AppAboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.M0)).getText().length() > 0);

        about.findViewById(R.id.Sy).performClick();
        // The version check answers in the background, so the test waits until a MessageDialog3 is
        // the newest dialog before clicking its positive button.
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog3);
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent market = shadowOf(about).getNextStartedActivity();
        assertTrue(market.getDataString().contains(about.getPackageName()));
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        AppAboutActivity about = tap(settings(), R.id.nr, AppAboutActivity.class);
        SuggestionActivity suggestion = tap(about, R.id.Qy, SuggestionActivity.class);
        ((EditText) suggestion.findViewById(R.id.v)).setText("the player stutters");
        suggestion.findViewById(R.id.u).performClick();
        // The screen finishing is the signal that the send completed; the request is then checked
        // by its content parameter.
        await(suggestion::isFinishing);

        assertTrue(suggestion.isFinishing());
        assertTrue(received("api/user/return_suggestion", "content", "the player stutters"));
    }

    @Test
    public void filingPageCopiesTheNumberAndOpensTheRegistry() {
        AppCodeActivity code = tap(settings(), R.id.qr, AppCodeActivity.class);
        // A single click both copies and navigates; the clipboard and the started activity are
        // checked afterward.
        code.findViewById(R.id.J0).performClick();

        ClipboardManager clipboard = (ClipboardManager) code.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code.getString(R.string.xi), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent web = shadowOf(code).getNextStartedActivity();
        // The page address is passed in the url extra rather than as the intent's data.
        assertEquals("http://beian.miit.gov.cn", web.getStringExtra("url"));
    }
}
