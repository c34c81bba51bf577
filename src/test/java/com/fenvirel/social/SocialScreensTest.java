/*
 * Drives the social screens under Robolectric against the servers that StandIns.start brings up.
 * Each test signs a user up through AppSteps, builds an activity from an intent, clicks or fills
 * its views, and waits with AppSteps.await for asynchronous loads. It then asserts on the views,
 * or on the intents and results the activity left in its shadow. The helpers post a text post
 * through the API, search a view tree depth-first by text or by type, and find a notice row by
 * post id. The SessionManager singleton holds whoever signed up or logged in last, so the order of
 * sign-ups decides who acts.
 */
package com.fenvirel.social;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.call;
import static com.fenvirel.AppSteps.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandIns;

/**
 * Social screens: a group's feed with publishing to it, and who may see a post.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    @BeforeClass
    public static void servers() {
        // Runs once before every test in the class, because the sign-ups and API calls below go to
        // the servers it starts.
        StandIns.start();
    }

    @Test
    public void aPostPublishedToAGroupShowsInItsFeed() throws Exception {
        signUp("18600000110");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSocialActivity.class);
        // The feed is opened as a group feed, with 4242 as its id under the user_id key.
        intent.putExtra("user_id", 4242L);
        intent.putExtra("is_group", true);
        intent.putExtra("name", "Film club");
        GroupSocialActivity feed = Robolectric.buildActivity(GroupSocialActivity.class, intent).setup().get();
        // Title-bar menu item 2 starts the publish screen. The intent is only recorded in the
        // shadow, so the test builds the composer from it itself.
        feed.onTitleBarMenuClicked(2);
        Intent publish = Shadows.shadowOf(feed).getNextStartedActivity();
        // The feed hands its user_id on as group_id when is_group is set, so the composer
        // publishes to that group.
        assertEquals(4242L, publish.getLongExtra("group_id", 0));
        SocialPublishActivity composer = Robolectric.buildActivity(SocialPublishActivity.class, publish).setup().get();
        ((EditText) composer.findViewById(R.id.publish_content_edit)).setText("See you on Friday");
        // The right title-bar text submits. The composer finishes only once the post is accepted
        // asynchronously, hence the wait before the check.
        composer.findViewById(R.id.title_right_text).performClick();
        await(composer::isFinishing);
        assertTrue(composer.isFinishing());

        ListView list = feed.findViewById(R.id.M6);
        // The adapter wraps the list's header and footer views, so a post row exists only when the
        // count is larger than both together. For example, one header and one footer need a count
        // of at least 3.
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // The first post row sits right after the headers. A null convertView makes the adapter
        // build a fresh row from its current data.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("See you on Friday", ((TextView) row.findViewById(R.id.social_content)).getText().toString());
    }

    @Test
    public void choosingTheWhitelistReturnsAWhiteList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishPermissionSettingActivity.class);
        // The screen starts from the permission JSON of type 1.
        intent.putExtra("json", "{\"type\":1}");
        PublishPermissionSettingActivity screen = Robolectric.buildActivity(PublishPermissionSettingActivity.class, intent).setup().get();
        screen.findViewById(R.id.Vn).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.Sk).getVisibility());
        screen.findViewById(R.id.title_right_text).performClick();
        // Confirming finishes with result code 12 and returns the chosen permission as JSON in the
        // json extra; only the presence of the white key is checked.
        assertEquals(12, Shadows.shadowOf(screen).getResultCode());
        assertTrue(JSON.parseObject(Shadows.shadowOf(screen).getResultIntent().getStringExtra("json")).containsKey("white"));
    }

    // The camera writes the photo to the file it was handed and returns no intent, or one
    // without a data URI; the photo is then shown to publish.
    @Test
    public void aPhotoTakenWithTheCameraIsShownToPublish() throws Exception {
        SocialPublishActivity composer = Robolectric.buildActivity(SocialPublishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SocialPublishActivity.class)).setup().get();
        // The same composer is run twice, once with a null result intent and once with an empty
        // one; both must end with the photo shown.
        for (Intent back : new Intent[] {null, new Intent()}) {
            composer.findViewById(R.id.publish_camera_button).performClick();
            Intent camera = Shadows.shadowOf(composer).getNextStartedActivityForResult().intent;
            // The path comes from the EXTRA_OUTPUT Uri the composer put on the camera intent.
            // Three bytes are written there, as the camera would do.
            File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
            // receiveResult delivers RESULT_OK to the composer with the request code of the
            // started camera intent.
            Shadows.shadowOf(composer).receiveResult(camera, Activity.RESULT_OK, back);
            assertTrue(photo.exists());
            // The photo's view is found in the detail layout by its file path, used as the view
            // tag.
            assertTrue(composer.findViewById(R.id.publish_detail_layout).findViewWithTag(photo.getPath()) != null);
        }
    }

    /**
     * Publishes a text post synchronously, as the current session user, to group 0 with permission
     * type 0. Returns the id field of the answer.
     */
    static String post(String text) throws InterruptedException {
        return call(new com.fenvirel.web.ApiRequest("api/sns/add_circle_state").addParam("content", text)
                .addParam("type", "text").addParam("group_id", 0).addParam("permission", "{\"type\":0}")).getString("id");
    }

    /**
     * Returns the first TextView whose text contains the given text as a substring. It checks the
     * view itself, then its children in order, depth-first, and returns null when nothing matches.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anotherUsersProfileOffersToAddThemAsAFriend() throws Exception {
        signUp("18600000120");
        // The first sign-up's id is kept. The second sign-up then becomes the session user who
        // views the first user's profile.
        long other = SessionManager.getInstance().getUserId();
        signUp("18600000130");
        // A bare Activity only serves as the context the navigator starts the profile from; the
        // started intent is then built into the profile screen.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.util2.ActivityNavigator.openUserInfoFromSource(host, other, 2, "");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        SocialUserInfoActivity profile = Robolectric.buildActivity(SocialUserInfoActivity.class, intent).setup().get();
        TextView nickname = profile.findViewById(R.id.zA);
        // Waits until the profile has loaded and shows the first user's sign-up number as the
        // nickname.
        await(() -> nickname.getText().toString().equals("18600000120"));
        assertEquals("18600000120", nickname.getText().toString());
        View addFriend = profile.findViewById(R.id.vA);
        assertEquals(View.VISIBLE, addFriend.getVisibility());
        addFriend.performClick();
        // The add click starts ImGroupChooseActivity for a result, not a plain start.
        assertEquals(com.fenvirel.im.activity.ImGroupChooseActivity.class.getName(),
                Shadows.shadowOf(profile).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // The friend-only rows of a profile follow the friendship the IM server keeps
    @Test
    public void aFriendsProfileOffersTheFriendRows() throws Exception {
        signUp("18600000140");
        long bob = SessionManager.getInstance().getUserId();
        signUp("18600000150");
        long me = SessionManager.getInstance().getUserId();
        // Each ImPeer sends its JSON as the user it was created for. These two messages are what
        // make the two users friends on the IM server before the profile opens.
        new com.fenvirel.im.ImPeer(bob).ask("{\"type\":9005,\"friend_id\":" + me + "}");
        new com.fenvirel.im.ImPeer(me).ask("{\"type\":9015,\"send_request_user_id\":" + bob + "}");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.util2.ActivityNavigator.openUserInfoFromSource(host, bob, 2, "");
        SocialUserInfoActivity profile = Robolectric.buildActivity(SocialUserInfoActivity.class, Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        // the rows all show until the profile's answer is shown: wait for the add row to go
        await(() -> profile.findViewById(R.id.vA).getVisibility() == View.GONE);
        // Once the add row is gone, both friend rows must still show.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tA).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.sA).getVisibility());
    }

    @Test
    public void aCommentOnAPostShowsUnderIt() throws Exception {
        signUp("18600000140");
        // The post is made by the user just signed up, so the detail screen shows their own post.
        String id = post("Lunch at noon");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        app.util2.ActivityNavigator.openSocialItemDetail(host, id, "0");
        SocialItemDetailActivity detail = Robolectric.buildActivity(SocialItemDetailActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = detail.findViewById(R.id.n6);
        // The adapter's first row is the post itself; the comment button on that row opens the
        // comment input.
        await(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.social_comment).performClick();
        ((EditText) detail.findViewById(R.id.l6)).setText("Count me in");
        detail.findViewById(R.id.p6).performClick();
        // getView is called again on every poll, so the row reflects the adapter's newest data and
        // the new comment shows up once it is loaded.
        await(() -> withText(list.getAdapter().getView(0, null, list), "Count me in") != null);
        assertTrue(withText(list.getAdapter().getView(0, null, list), "Count me in") != null);
    }

    @Test
    public void aCommentNoticeOpensThePost() throws Exception {
        signUp("18600000150");
        String id = post("New bike");
        // One comment from a second user leaves the author a single notice for the post.
        ListView list = noticesOf("18600000150", id, "18600000160", 1);
        Shadows.shadowOf(list).performItemClick(rowOf(list, id));
        // noticesOf returns only the list, not its activity, so the started intent is read from
        // the application's shadow.
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SocialItemDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("message_id"));
    }

    @Test
    public void noticesPastTheFirstPageLoadFromTheFooter() throws Exception {
        signUp("18600000170");
        String id = post("Old car");
        // Eleven comments give eleven notices for the same post.
        ListView list = noticesOf("18600000170", id, "18600000180", 11);
        // The last adapter position is the footer; clicking it asks for the next page.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // Only data rows count: the total minus headers and footers must reach 11.
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    /**
     * Another new user comments on the author's post that many times; the author logs in again
     * and opens the notices, once the post's notice is listed.
     */
    private static ListView noticesOf(String author, String id, String commenter, int comments) throws Exception {
        AtomicBoolean back = new AtomicBoolean();
        // Signing up switches the session to the commenter, so each comment below is sent as that
        // user.
        signUp(commenter);
        for (int i = 0; i < comments; i++) {
            call(new com.fenvirel.web.ApiRequest("api/sns/add_circle_comment").addParam("id", id).addParam("content", "Offer " + i).addParam("group_id", 0));
        }
        // The author logs in again so the notices belong to the author. The callback stores the
        // login result, and the wait lasts until it is true.
        SessionManager.getInstance().loginWithPassword(author, "secret-" + author, r -> back.set(r));
        await(back::get);
        NotificationActivity notices = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationActivity.class)).setup().get();
        // The notices list is found by type as the first ListView, depth-first, in the window's
        // decor view.
        ListView list = (ListView) withList(notices.getWindow().getDecorView());
        // Returns only after a notice for this post is listed, so callers can use rowOf at once.
        await(() -> rowOf(list, id) >= 0);
        return list;
    }

    /**
     * Returns the first ListView in a depth-first walk, starting with the view itself, or null
     * when none is found; callers cast the result.
     */
    static View withList(View view) {
        if (view instanceof ListView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = withList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the adapter position of the first NotificationModel whose content id equals postId,
     * or -1. Header and footer items are not NotificationModel and are skipped. The index is an
     * adapter position, so it can go straight to performItemClick.
     */
    static int rowOf(ListView list, String postId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.fenvirel.social.model.NotificationModel
                    && postId.equals(((com.fenvirel.social.model.NotificationModel) item).getContentId())) {
                return i;
            }
        }
        return -1;
    }
}
