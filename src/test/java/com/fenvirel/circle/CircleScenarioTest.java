/*
 * Runs two circle journeys across several activities, switching accounts with signUp and logIn
 * between steps. In the first, one account creates a circle with an uploaded avatar. A second
 * account finds it through search and asks to join with a reason, the creator accepts from the
 * manager and apply screens, and the second account then sees itself as a member. In the second, a
 * circle is created through the API, a post is published from its page, and the post must appear
 * in the page's topic list. Most steps wait on asynchronous API answers with await before
 * asserting.
 */
package com.fenvirel.circle;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.AppSteps;
import com.fenvirel.circle.model.CircleTopicModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.SocialPublishActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dialog.InputDialog;
import standin.StandIns;

/**
 * For circles: a user opens a circle and a second account finds it and
 * joins it; a member publishes a post to a circle and sees it listed on the circle's page.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleScenarioTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Registers the phone's account and requires that the session is logged in afterwards.
     */
    static void signUp(String phone) throws InterruptedException {
        AppSteps.signUp(phone);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    static void logIn(String phone) throws InterruptedException {
        AtomicBoolean ok = new AtomicBoolean();
        // The password is "secret-" followed by the phone, e.g. "secret-18600000010". The
        // callback's result is kept in ok and polled, so a login that never reports success ends
        // in the assert failing.
        SessionManager.getInstance().loginWithPassword(phone, "secret-" + phone, r -> ok.set(r));
        await(ok::get);
        assertTrue(ok.get());
    }

    /**
     * Depth-first search of a view tree: the view itself first, then each child in order. It
     * returns the first ListView found, or null when the tree has none.
     */
    static ListView listIn(android.view.View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The circle name being filled shows the header has loaded.
     */
    static CircleContentActivity openCircle(Intent intent) throws InterruptedException {
        CircleContentActivity page = Robolectric.buildActivity(CircleContentActivity.class, intent).setup().get();
        TextView name = page.findViewById(R.id.Kn);
        await(() -> name.getText().length() > 0);
        // the header loads twice (at creation and on resume): a late answer would undo what the test does next
        AppSteps.awaitRequestsAnswered();
        return page;
    }

    @Test
    public void aCircleIsOpenedAndASecondAccountJoinsIt() throws Exception {
        // Adds a circle type so the editor's type spinner has an entry to wait for.
        call(new ApiRequest("api/video/add_category").addParam("type_name", "Films").addParam("type_for", 1));
        signUp("18600000010");
        // Opens the editor to create a new circle, not to change one, and not for a troop.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CircleEditActivity.class);
        edit.putExtra("isModifyType", false);
        edit.putExtra("createForTroop", false);
        CircleEditActivity editor = Robolectric.buildActivity(CircleEditActivity.class, edit).setup().get();
        android.widget.Spinner types = editor.findViewById(R.id.Lo);
        await(() -> types.getAdapter() != null && types.getAdapter().getCount() > 0); // the circle types are shown
        ((EditText) editor.findViewById(R.id.Jo)).setText("Night films");
        ((EditText) editor.findViewById(R.id.Ho)).setText("Old films, watched together");
        // the avatar: pick a picture, crop it, and the crop is uploaded
        editor.findViewById(R.id.Io).performClick();
        // The avatar click starts a picker for result; the test answers it with a content URI, and
        // the editor then starts a crop for result.
        Intent pick = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        // The crop's "output" extra names the file the editor reads back, so the test writes a
        // real 64 by 64 JPEG there.
        File cropped = new File(((Uri) crop.getParcelableExtra("output")).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(editor).receiveResult(crop, Activity.RESULT_OK, null);
        // The avatar view's tag is set only once the upload has answered, which makes it the
        // signal to submit.
        await(() -> editor.findViewById(R.id.Ko).getTag() != null);
        // Submits the circle; the editor finishing is the sign of success.
        editor.findViewById(R.id.title_right_text).performClick();
        await(editor::isFinishing);
        assertTrue(editor.isFinishing());

        // a second account finds the circle among the hot circles, opens it and asks to join
        signUp("18600000020");
        CircleHotActivity hot = Robolectric.buildActivity(CircleHotActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CircleHotActivity.class)).setup().get();
        // The search text "Night" matches the name "Night films" given above.
        hot.getSearchEditText().setText("Night");
        hot.findViewById(R.id.search_button).performClick();
        ListView found = listIn(hot.findViewById(R.id.base_layout));
        // Waits until the list holds at least one data row besides its header and footer rows.
        await(() -> found.getAdapter().getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
        // The first data row sits just after the header rows.
        Shadows.shadowOf(found).performItemClick(found.getHeaderViewsCount());
        Intent open = Shadows.shadowOf(hot).getNextStartedActivity();
        CircleContentActivity page = openCircle(open);
        assertEquals("Night films", ((TextView) page.findViewById(R.id.Kn)).getText().toString());
        Button join = page.findViewById(R.id.In);
        // Before joining, the button shows R.string.Yi; after the accept it shows R.string.dj.
        assertEquals(page.getString(R.string.Yi), join.getText().toString());
        join.performClick();
        // Joining asks for a reason in an InputDialog; confirming it sends the request, and the
        // R.string.cj toast shows it went through.
        InputDialog reason = (InputDialog) ShadowDialog.getLatestDialog();
        reason.setInputText("I like old films");
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> page.getString(R.string.cj).equals(ShadowToast.getTextOfLatestToast()));

        // the creator accepts the request from the circle's manager screens
        logIn("18600000010");
        // Reuses the intent from the search, so the creator opens the same circle.
        CircleContentActivity own = openCircle(open);
        // R.id.Ln starts the manager screen for result.
        own.findViewById(R.id.Ln).performClick();
        Intent manage = Shadows.shadowOf(own).getNextStartedActivityForResult().intent;
        CircleManagerActivity manager = Robolectric.buildActivity(CircleManagerActivity.class, manage).setup().get();
        // Position 3 of the manager's list is the entry that starts CircleApplyActivity, which is
        // read back as the next started activity.
        Shadows.shadowOf(listIn(manager.findViewById(R.id.base_layout))).performItemClick(3);
        Intent requests = Shadows.shadowOf(manager).getNextStartedActivity();
        CircleApplyActivity apply = Robolectric.buildActivity(CircleApplyActivity.class, requests).setup().get();
        ListView asked = listIn(apply.findViewById(R.id.base_layout));
        await(() -> asked.getAdapter().getCount() > asked.getHeaderViewsCount() + asked.getFooterViewsCount());
        android.view.View row = asked.getAdapter().getView(asked.getHeaderViewsCount(), null, asked);
        // The reason typed above is shown wrapped in quotes.
        assertEquals("\"I like old films\"", ((TextView) row.findViewById(R.id.En)).getText().toString());
        // R.id.Bn accepts the request; the list then empties to its header and footer rows.
        row.findViewById(R.id.Bn).performClick();
        await(() -> asked.getAdapter().getCount() == asked.getHeaderViewsCount() + asked.getFooterViewsCount());

        // now the second account is a member
        logIn("18600000020");
        CircleContentActivity member = openCircle(open);
        Button quit = member.findViewById(R.id.In);
        // The button text changes after the membership loads, so the test waits for it before
        // asserting.
        await(() -> member.getString(R.string.dj).equals(quit.getText().toString()));
        assertEquals(member.getString(R.string.dj), quit.getText().toString());
        // Expects the text "2", matching the two accounts now in the circle.
        assertEquals("2", ((TextView) member.findViewById(R.id.On)).getText().toString());
    }

    @Test
    public void aMemberPublishesAPostAndSeesItListed() throws Exception {
        signUp("18600000030");
        // Creates the circle straight through the API and keeps its id for the page intent.
        String circleId = call(new ApiRequest("api/sns/save_circle_open_apply").addParam("circle_name", "Board games")
                .addParam("intro", "Dice").addParam("avatar", "a.jpg").addParam("type", 1)).getString("id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleContentActivity.class);
        intent.putExtra("circle_id", circleId);
        CircleContentActivity page = openCircle(intent);

        // The page's first right-hand image button starts the publisher after a short delay, so
        // the looper is advanced 200 ms before the started activity is read.
        page.getmRightImageButtons()[0].performClick();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent publish = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SocialPublishActivity.class.getName(), publish.getComponent().getClassName());
        SocialPublishActivity composer = Robolectric.buildActivity(SocialPublishActivity.class, publish).setup().get();
        ((EditText) composer.findViewById(R.id.publish_title_edit)).setText("Friday night");
        ((EditText) composer.findViewById(R.id.publish_content_edit)).setText("Who brings the dice?");
        // Publishing finishes the composer; the page is left to show the new post.
        composer.findViewById(R.id.title_right_text).performClick();
        await(composer::isFinishing);
        assertTrue(composer.isFinishing());

        // The page's topic list must pick up the post, so the test waits for a data row.
        ListView topics = page.findViewById(R.id.ho);
        await(() -> topics.getAdapter().getCount() > topics.getHeaderViewsCount() + topics.getFooterViewsCount());
        CircleTopicModel topic = (CircleTopicModel) topics.getAdapter().getItem(topics.getHeaderViewsCount());
        assertEquals("Friday night", topic.getTitle());
        assertEquals("Who brings the dice?", topic.getContentText());
        // The page stays open after the composer closes.
        assertFalse(page.isFinishing());
    }
}
