/*
 * Robolectric tests that open the IM chat, its settings, the conversation list, the member chooser
 * and the search screens, then act on each one and check views, started intents, result codes and
 * database rows. Setup starts the standin helpers, resets the chat manager, logs in as 5901,
 * points the database at that id, stores friend 7901 "Alice" and clears the cached contacts. The
 * helpers follow the app's own path for results. settingsOf takes the intent the chat started for
 * result, tapRow presses a labelled row and accepts any confirmation it opened, and backTo hands
 * the settings screen's result back to the chat. Background work only finishes when waitFor idles
 * the main looper.
 */
package com.fenvirel.im.activity;

import static com.fenvirel.AppSteps.storeFriend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.AppSteps;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.Troop;
import com.fenvirel.social.SocialUserInfoActivity;
import com.fenvirel.synchfun.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import app.dialog.ChoiceDialog;
import app.dialog.MessageDialog3;

/**
 * The IM screens opened from the chat, its settings and the Flutter home: each opened with the
 * intent its caller builds, its first action done, the result checked.
 */
@RunWith(RobolectricTestRunner.class)
public class ImScreensTest {
    /**
     * The friend's id. Tests pass it as the receiverId extra and expect the same value back in
     * extras and database rows.
     */
    private static final long FRIEND = 7901L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void friend() throws Exception {
        // The database name is set to the same id the login used before any row is stored, so
        // storeFriend and every ImDbOpera call in these tests work on that one user's data.
        standin.StandIns.start();
        com.fenvirel.im.ImTestServer.freshChatManager();
        com.fenvirel.im.ImTestServer.login(5901);
        GreenDaoManager.setDbName(5901);
        storeFriend(FRIEND, "Alice");
        // the contacts are read from the database afresh, as in a new process
        com.fenvirel.im.chat.ManagerContact.clearContacts();
    }

    /**
     * setClass fills in the component of an intent that holds only extras, so each test builds
     * just what a caller would add. setup() runs the lifecycle through resume, so the views exist
     * when this returns.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get();
    }

    /**
     * Polls for up to 100 rounds. Each round idles the main looper, where background results are
     * posted, and then sleeps 50 ms, so the wait lasts about 5 s at most. The condition is called
     * once more at the end, so a timeout fails the test instead of returning quietly.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Fires the keyboard's search action after setting the text, so the screen searches through
     * its editor-action listener the way the search key would trigger it.
     */
    private static void search(BaseActivity activity, String text) {
        activity.getSearchEditText().setText(text);
        activity.getSearchEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The chat with the user, and its settings as the chat's info button opens them. */
    private ImChatInfoActivity settingsOf(ImChatActivity chat) {
        // The info button starts the settings for a result. Building the settings screen from that
        // recorded intent gives it exactly the extras the chat sent.
        chat.findViewById(R.id.chat_info).performClick();
        Intent asked = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImChatInfoActivity.class, asked).setup().get();
    }

    /** Taps the settings row with that label; a confirmation, if one shows, is accepted. */
    private static void tapRow(Activity screen, int label) {
        // Finds the row by its visible label. The assert message is the label, so a missing row
        // names itself in the failure.
        View row = withText(screen.getWindow().getDecorView(), screen.getString(label));
        assertNotNull(screen.getString(label), row);
        // The latest dialog is remembered before the click. Only a MessageDialog3 opened by this
        // click is then accepted, and an older one from an earlier step is not pressed again.
        Dialog before = ShadowDialog.getLatestDialog();
        row.performClick();
        if (ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MessageDialog3) {
            ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Lets work posted by the click or by the confirmation run before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose text equals the label
     * exactly. contentEquals also matches styled text. For a view that is not a ViewGroup the loop
     * ends at once, and null comes back when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The chat gets what the settings screen answered when it closed. */
    private static void backTo(ImChatActivity chat, ImChatInfoActivity info) {
        // Finishes the settings screen only if the tapped row has not already done so. The result
        // code and intent are read from its shadow, and Robolectric delivers them to the chat's
        // onActivityResult under the request code it recorded for the matching started intent.
        if (!info.isFinishing()) {
            info.finish();
        }
        Shadows.shadowOf(chat).receiveResult(new Intent(chat, ImChatInfoActivity.class),
                Shadows.shadowOf(info).getResultCode(), Shadows.shadowOf(info).getResultIntent());
    }

    @Test
    public void clearingTheHistoryInTheSettingsEmptiesTheChat() throws Exception {
        // The message is stored before the chat opens, so the chat loads it. The wait that follows
        // confirms the list is non-empty, so the empty list checked later comes from the clear.
        ImDbOpera.getInstance().insertSlothMsg(SlothMsgFactory.createSendTextSlothMsg(FRIEND, "see you", 0));
        ImChatActivity chat = open(ImChatActivity.class, new Intent().putExtra("receiverId", FRIEND));
        ListView list = chat.findViewById(R.id.chat_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        ImChatInfoActivity info = settingsOf(chat);
        tapRow(info, R.string.clear_history);
        // Pins result code 9, the code the settings screen sets after clearing and the one the
        // chat receives through backTo.
        assertEquals(9, Shadows.shadowOf(info).getResultCode());
        backTo(chat, info);
        waitFor(() -> list.getAdapter().getCount() == 0);
        // Checks the stored messages as well as the adapter, so emptying only the shown list would
        // not pass.
        assertTrue(ImDbOpera.getInstance().loadMoreSlothMsg(FRIEND, 0, 10).isEmpty());
    }

    @Test
    public void deletingTheChatInTheSettingsClosesIt() throws Exception {
        ImChatActivity chat = open(ImChatActivity.class, new Intent().putExtra("receiverId", FRIEND));
        ImChatInfoActivity info = settingsOf(chat);
        tapRow(info, R.string.delete_chat);
        backTo(chat, info);
        // The chat must both close itself and lose its stored conversation row within the same
        // wait.
        waitFor(() -> chat.isFinishing() && ImDbOpera.getInstance().loadOneConv(FRIEND) == null);
    }

    @Test
    public void aStrangerIsReportedAndBlockedFromTheChatSettings() throws Exception {
        // An id that setup never stored as a friend.
        long stranger = 7902L;
        // a paid chat with someone who is no friend starts the conversation with a stranger
        ManagerConversation.getInstance().initNewChargeConv(stranger, "", "Eve");
        ImChatActivity chat = open(ImChatActivity.class, new Intent().putExtra("receiverId", stranger));
        ImChatInfoActivity info = settingsOf(chat);

        tapRow(info, R.string.report);
        // The report row opens a ChoiceDialog. The first child of its custom view picks a reason,
        // and the positive button sends the report.
        ChoiceDialog reasons = (ChoiceDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) reasons.getCustomView()).getChildAt(0).performClick();
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until a report carrying the stranger's id reaches the API endpoint. Only then is
        // the from_type value checked, so the second assertion cannot run before the request
        // exists.
        waitFor(() -> AppSteps.received("api/sns/report_comment", "from_id", String.valueOf(stranger)));
        assertTrue(AppSteps.received("api/sns/report_comment", "from_type", "6"));

        // Before blocking, the label reads string qj. The click on c2 must switch it to rj and set
        // the block flag in the database.
        TextView block = info.findViewById(R.id.e2);
        assertEquals(info.getString(R.string.qj), block.getText().toString());
        info.findViewById(R.id.c2).performClick();
        waitFor(() -> info.getString(R.string.rj).contentEquals(block.getText()));
        assertTrue(ImDbOpera.getInstance().judgeBlockStranger(stranger));
        // back in the chat, the block notice shows
        backTo(chat, info);
        ListView list = chat.findViewById(R.id.chat_list);
        // The notice is matched as a JSON fragment whose content field is string S5. Only the last
        // item is checked, because the notice is expected at the end of the list.
        String notice = "\"content\":\"" + info.getString(R.string.S5) + "\"";
        waitFor(() -> list.getAdapter().getCount() > 0
                && ((SlothMsg) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent().contains(notice));
    }

    @Test
    public void conversationListOpensTheChat() throws Exception {
        // The stored message and the loaded conversation give the conversation list at least one
        // row to click.
        ImDbOpera.getInstance().insertSlothMsg(SlothMsgFactory.createSendTextSlothMsg(FRIEND, "hi Alice", 0));
        com.fenvirel.im.chat.ManagerConversation.getInstance().getConversation(FRIEND);
        // A plain FragmentActivity hosts the fragment, so activities the fragment starts are
        // recorded on the host's shadow.
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.fenvirel.im.fragment.IMFragment fragment = new com.fenvirel.im.fragment.IMFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView list = fragment.getView().findViewById(R.id.e7);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(ImChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(FRIEND, started.getLongExtra("receiverId", 0));
    }

    @Test
    public void memberChooserReturnsTheTickedFriend() throws Exception {
        // Both sources are asked for. The first fragment must be of type 1, which lists the
        // friends, and Alice is the only friend, so row 0 is her.
        ChooseMembersActivity screen = open(ChooseMembersActivity.class, new Intent().putExtra("needContact", true).putExtra("needRoom", true));
        com.fenvirel.im.fragment.ImChooseMembersFragment friends =
                (com.fenvirel.im.fragment.ImChooseMembersFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals(1, friends.getType());
        ListView list = (ListView) friends.getView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        // The row is built straight from the adapter, so the check box carries the click handler
        // the adapter set on it.
        android.view.View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.sim_choose_box).performClick();
        screen.findViewById(R.id.title_right_text).performClick();
        assertTrue(screen.isFinishing());
        // Pins result code 13. The data_1 array must hold exactly the one ticked friend's id.
        assertEquals(13, Shadows.shadowOf(screen).getResultCode());
        org.junit.Assert.assertArrayEquals(new long[]{FRIEND}, Shadows.shadowOf(screen).getResultIntent().getLongArrayExtra("data_1"));
    }

    // Asked for one source, the chooser stays open instead of finishing at once
    @Test
    public void memberChooserOpensForOneSource() {
        ChooseMembersActivity screen = open(ChooseMembersActivity.class, new Intent().putExtra("needContact", true));
        assertTrue(!screen.isFinishing());
    }

    // Settings opened for a receiver without a stored conversation close, not crash
    @Test
    public void chatSettingsForAnUnknownReceiverClose() {
        // 7999 has no stored conversation and was never stored as a friend.
        ImChatInfoActivity info = open(ImChatInfoActivity.class, new Intent().putExtra("receiverId", 7999L));
        assertTrue(info.isFinishing());
    }

    @Test
    public void chatSettingsPinTheConversation() throws Exception {
        ImChatInfoActivity info = open(ImChatInfoActivity.class, new Intent().putExtra("receiverId", FRIEND));
        ((Switch) info.findViewById(R.id.Qw)).setChecked(true);
        waitFor(() -> ImDbOpera.getInstance().loadOneConv(FRIEND) != null && ImDbOpera.getInstance().loadOneConv(FRIEND).getIsTop() == 1);
    }

    @Test
    public void messageSearchFindsTheMessageAndOpensIt() throws Exception {
        // The hit is kept so its time can be compared with the extra later. "good night" does not
        // contain "film", so exactly one row should survive the search.
        SlothMsg hit = SlothMsgFactory.createSendTextSlothMsg(FRIEND, "the film starts at nine", 0);
        ImDbOpera.getInstance().insertSlothMsg(hit);
        ImDbOpera.getInstance().insertSlothMsg(SlothMsgFactory.createSendTextSlothMsg(FRIEND, "good night", 0));
        ImChatInfoActivity info = settingsOf(open(ImChatActivity.class, new Intent().putExtra("receiverId", FRIEND)));
        tapRow(info, R.string.search_messages);
        ImSearchMessageActivity screen = Robolectric.buildActivity(ImSearchMessageActivity.class,
                Shadows.shadowOf(info).getNextStartedActivity()).setup().get();
        search(screen, "film");
        ListView list = screen.findViewById(R.id.Od);
        // the opening page lists every message; the search leaves the one that matches
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
        // Data rows start after the header views, so the first match sits at the header count.
        int position = list.getHeaderViewsCount();
        SlothMsg shown = (SlothMsg) list.getItemAtPosition(position);
        assertEquals("the film starts at nine", shown.getContent());
        list.performItemClick(null, position, position);
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(ImChatSearchModeActivity.class.getName(), started.getComponent().getClassName());
        // The chat in search mode is given the matching message's time as msg_time. The cast makes
        // assertEquals compare two longs.
        assertEquals((long) hit.getMsgTime(), started.getLongExtra("msg_time", 0));
    }

    @Test
    public void localSearchFindsTheFriend() throws Exception {
        ImSearchActivity screen = open(ImSearchActivity.class, new Intent());
        ((ViewPager) screen.findViewById(R.id.Rd)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        search(screen, "Alice");
        waitFor(() -> {
            // The list is looked up on every poll because it may not exist until the page is
            // built. isShown rules out a list on a page that is not visible.
            ListView list = screen.findViewById(R.id.Md);
            return list != null && list.isShown() && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
        });
        ListView list = screen.findViewById(R.id.Md);
        int position = list.getHeaderViewsCount();
        list.performItemClick(null, position, position);
        Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SocialUserInfoActivity.class.getName(), started.getComponent().getClassName());
        // The friend's profile screen receives the id as user_id.
        assertEquals(FRIEND, started.getLongExtra("user_id", 0));
    }

    // Mend SearchFinishedCallback.java: an empty next page stops the footer and turns pulling off
    @Test
    public void anEmptyNextPageOfFriendsStopsLoadingMore() throws Exception {
        // with Alice, one full first page of 50 friends
        for (long id = 7100; id < 7149; id++) {
            // Ids 7100 to 7148 add 49 friends, so together with Alice the first page is a full 50.
            storeFriend(id, "Pal" + id);
        }
        // Clears the cached contacts so the search screen reads all 50 new rows from the database.
        com.fenvirel.im.chat.ManagerContact.clearContacts();
        ImSearchActivity screen = open(ImSearchActivity.class, new Intent());
        ((ViewPager) screen.findViewById(R.id.Rd)).setCurrentItem(1);
        ListView list = screen.findViewById(R.id.Md);
        // Exactly 50 data rows besides the headers and footers, so the next page the footer asks
        // for is empty.
        waitFor(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount() + 50);
        // The footer is the adapter's last position. FE is its content view, whose height must
        // drop to 0 once the empty page arrives.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        View content = footer.findViewById(R.id.FE);
        footer.performClick();
        waitFor(() -> content.getLayoutParams().height == 0);
    }

    @Test
    public void anOwnerWithManyManagersStillSeesTheAddAndRemoveCells() throws Exception {
        // a troop the user leads, with 24 managers: the manager grid shows its first 25 cells
        String members = "5901", managers = "";
        // Ids 7000 to 7023 give 24 managers. The members string starts with the user, 5901, and
        // every id is prefixed by the separator, while the managers string has no leading
        // separator.
        for (long id = 7000; id < 7024; id++) {
            storeFriend(id, "M" + id);
            members += ChatConfig.GLOBAL_SEPATATOR + id;
            managers += (managers.isEmpty() ? "" : ChatConfig.GLOBAL_SEPATATOR) + id;
        }
        Troop troop = new Troop();
        troop.setTroopId(7950L);
        troop.setTroopName("Crew");
        // The logged-in user leads the troop, so the screen is opened from the owner's side.
        troop.setLeaderId(5901L);
        troop.setMemberId(members);
        troop.setManagerId(managers);
        ImDbOpera.getInstance().insertOneTroop(troop);
        ImChatInfoActivity info = open(ImChatInfoActivity.class, new Intent().putExtra("receiverId", 7950L));
        GridView grid = info.findViewById(R.id.pe);
        // The test expects 25 cells. Among them it wants one with temp flag 1 and one with temp
        // flag 2, so neither is crowded out by the 24 managers.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 25);
        java.util.Set<Integer> cells = new java.util.HashSet<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            cells.add(((BaseUser) grid.getAdapter().getItem(i)).gainTempFlag());
        }
        assertTrue(cells.contains(1) && cells.contains(2));
    }
}
