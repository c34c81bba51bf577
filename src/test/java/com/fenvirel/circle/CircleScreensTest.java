package com.fenvirel.circle;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.circle.model.CircleTopicModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import app.util2.ActivityNavigator;
import standin.StandIns;

/**
 * Circle screens: members, the article web page, the square of topics.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleScreensTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    static String openCircle(String name) throws InterruptedException {
        return call(new ApiRequest("api/sns/save_circle_open_apply").addParam("circle_name", name)
                .addParam("intro", "About " + name).addParam("avatar", "a.jpg").addParam("type", 1)).getString("id");
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMembersScreenListsEveryMember() throws Exception {
        CircleScenarioTest.signUp("18600000040");
        String circleId = openCircle("Chess");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCircleMembers(host, circleId, 2, 0, null, null);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        CircleMembersActivity members = Robolectric.buildActivity(CircleMembersActivity.class, intent).setup().get();
        RecyclerView grid = members.findViewById(R.id.cp);
        await(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void aLikeOnTheArticlePageTellsTheCircle() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCircleWeb(host, "77", "5");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        CircleWebActivity page = Robolectric.buildActivity(CircleWebActivity.class, intent).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("topic_id=77"));
        AtomicReference<Intent> told = new AtomicReference<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent received) {
                told.set(received);
            }
        }, new IntentFilter("broadcast_action_res_favor_changed_ivideo"), Context.RECEIVER_EXPORTED);
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("videohome");
        Method liked = bridge.getClass().getMethod("notifyFavorChanged", boolean.class);
        liked.setAccessible(true);
        liked.invoke(bridge, true);
        await(() -> told.get() != null);
        assertEquals("77", told.get().getStringExtra("article_id"));
        assertTrue(told.get().getBooleanExtra("changed_value", false));
    }

    // The signed-in user's cookie goes to the trusted article page, not to a page it links to
    @Test
    public void theArticlePageKeepsTheCookieFromALinkedPage() throws Exception {
        CircleScenarioTest.signUp("18600000330");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCircleWeb(host, "78", "5");
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        CircleWebActivity page = Robolectric.buildActivity(CircleWebActivity.class, intent).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        Object bridge = Shadows.shadowOf(web).getJavascriptInterface("videohome");
        Method cookie = bridge.getClass().getMethod("getCookie");
        cookie.setAccessible(true);
        String signedIn = NetWorkManager.getCookie();
        assertTrue(signedIn != null && !signedIn.isEmpty());
        assertEquals(signedIn, cookie.invoke(bridge));
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.example/page");
        assertNull(cookie.invoke(bridge));
    }

    @Test
    public void theSquareListsTheNewestTopics() throws Exception {
        CircleScenarioTest.signUp("18600000050");
        String circleId = openCircle("Hiking");
        call(new ApiRequest("api/sns/add_circle_topic").addParam("resource_circle_id", circleId)
                .addParam("title", "Sunday walk").addParam("content", "Meet at nine").addParam("type", "text"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CircleFragment square = new CircleFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
        ListView list = square.getView().findViewById(R.id.ho);
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        CircleTopicModel first = (CircleTopicModel) list.getAdapter().getItem(list.getHeaderViewsCount());
        assertEquals("Sunday walk", first.getTitle());
    }

    // A post to a circle needs a title
    @Test
    public void aCirclePostWithoutATitleIsNotSent() throws Exception {
        CircleScenarioTest.signUp("18600000300");
        String circleId = openCircle("Quiet");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.publishToCircle(host, circleId);
        com.fenvirel.social.SocialPublishActivity composer = Robolectric.buildActivity(com.fenvirel.social.SocialPublishActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) composer.findViewById(R.id.publish_content_edit)).setText("No title here");
        composer.findViewById(R.id.title_right_text).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(composer.getString(R.string.publish_title_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!composer.isFinishing());
        assertTrue(!standin.ApiServer.requests.toString().contains("No+title+here"));
    }

    // A member leaves after confirming
    @Test
    public void aMemberLeavesTheCircleAfterConfirming() throws Exception {
        CircleScenarioTest.signUp("18600000310");
        String circleId = openCircle("Runners");
        CircleScenarioTest.signUp("18600000320");
        long member = com.fenvirel.manager.SessionManager.getInstance().getUserId();
        call(new ApiRequest("api/sns/join_resource_circle").addParam("resource_circle_id", circleId).addParam("reason", "I run"));
        CircleScenarioTest.logIn("18600000310");
        call(new ApiRequest("api/sns/alter_circle_application").addParam("circle_id", circleId)
                .addParam("user_id", member).addParam("operation", 0));
        CircleScenarioTest.logIn("18600000320");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleContentActivity.class).putExtra("circle_id", circleId);
        CircleContentActivity page = CircleScenarioTest.openCircle(intent);
        android.widget.Button join = page.findViewById(R.id.In);
        await(() -> page.getString(R.string.dj).equals(join.getText().toString()));
        join.performClick();
        ((app.dialog.MessageDialog3) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> page.getString(R.string.Yi).equals(join.getText().toString()));
        assertEquals(page.getString(R.string.Yi), join.getText().toString());
    }
}
