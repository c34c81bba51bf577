/*
 * Opens real screens with Robolectric and drives the shared widgets found inside them, checking
 * what each widget shows or starts. StandIns.start() runs once for the class before any screen is
 * built. Screens that load data are waited on with AppSteps.await, and ApiServer.requests records
 * what was sent, which one test reads after a tap. Touches come from WidgetSteps.touch on views
 * sized by WidgetSteps.layout, so their coordinates are known.
 */
package com.fenvirel.view;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.view.WidgetSteps.layout;
import static com.fenvirel.view.WidgetSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.circle.CircleMembersActivity;
import com.fenvirel.setting.login.LoginActivity;
import com.fenvirel.social.PublishPermissionSettingActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.screenwall.toolkit.ToolKitActivity2;
import com.fenvirel.synchfun.SplashActivity;
import com.fenvirel.base.AppConfig;
import com.fenvirel.web.WebActivity;
import actionsheet.NoUnderlineClickableSpan;
import android.text.Spanned;
import android.text.TextPaint;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import com.fenvirel.view.edittext.TelephoneEditTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StandIns;

/** Shared widgets of contact, circle, account and publish screens, driven through those screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetScreensTest {

    /**
     * Runs once, before any screen opens, since the circle and toolkit screens load data as they
     * start.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void circleWithNoMembersShowsTheEmptyPlaceholder() throws Exception {
        // The test relies on circle 777 returning no members, so loading ends in the placeholder.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleMembersActivity.class)
                .putExtra("circle_id", "777").putExtra("show_mode", 1);
        CircleMembersActivity screen = Robolectric.buildActivity(CircleMembersActivity.class, intent).setup().get();
        ListEmptyView empty = screen.findViewById(R.id.Yo);
        // Loading finishes asynchronously, so the test waits for the placeholder to become visible
        // before reading its text.
        await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        TextView text = empty.findViewById(R.id.KD);
        // The expected text is R.string.nj formatted with R.string.Dj, both taken from the
        // screen's own resources.
        assertEquals(screen.getString(R.string.nj, screen.getString(R.string.Dj)), text.getText().toString());
    }

    @Test
    public void phoneFieldGroupsDigitsAndItsClearIconEmptiesIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        TelephoneEditTextView phone = login.findViewById(R.id.og);
        // The field takes focus first, as it has when a user types into it.
        phone.requestFocus();
        phone.setText("13812345678");
        // Eleven digits are grouped 3-4-4 with spaces. getTelephone returns them without the
        // spaces, and isValid accepts them.
        assertEquals("138 1234 5678", phone.getText().toString());
        assertEquals("13812345678", phone.getTelephone());
        assertTrue(phone.isValid());

        // At 400 by 60, x = 390 is 10 pixels in from the right edge at mid height y = 30, where a
        // down and an up tap the clear icon.
        layout(phone, 400, 60);
        phone.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 390, 30));
        phone.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 390, 30));
        assertEquals("", phone.getText().toString());
    }

    @Test
    public void publishPermissionRowsSelectOneAndReturnIt() throws Exception {
        PublishPermissionSettingActivity screen = Robolectric.buildActivity(PublishPermissionSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PublishPermissionSettingActivity.class)).setup().get();
        // The rows take consecutive ids from R.id.Vk, so Vk + 1 is the row after everyone. Each
        // row's CheckBox is its child 0.
        PermissionSelectItemView onlyFriends = screen.findViewById(R.id.Vk + 1);
        PermissionSelectItemView everyone = screen.findViewById(R.id.Vk);
        // Clicking one row checks it and leaves the other unchecked.
        onlyFriends.performClick();
        assertTrue(((CheckBox) onlyFriends.getChildAt(0)).isChecked());
        assertFalse(((CheckBox) everyone.getChildAt(0)).isChecked());

        // The right title text confirms the choice: the screen finishes, and its json result has
        // type 1, matching the row at R.id.Vk + 1.
        screen.findViewById(R.id.title_right_text).performClick();
        assertTrue(screen.isFinishing());
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertEquals(1, JSON.parseObject(result.getStringExtra("json")).getIntValue("type"));
    }

    @Test
    public void consentTextLinkOpensThePrivacyPage() {
        // A MAIN/LAUNCHER intent opens the splash as a launch from home. Its consent dialog is
        // then reached through ShadowDialog.getLatestDialog.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.zl);
        Spanned text = (Spanned) message.getText();
        NoUnderlineClickableSpan[] links = text.getSpans(0, text.length(), NoUnderlineClickableSpan.class);
        assertEquals(2, links.length);
        // Of the two link spans, the privacy one is taken to be the one that starts later in the
        // text.
        NoUnderlineClickableSpan privacy = text.getSpanStart(links[0]) > text.getSpanStart(links[1]) ? links[0] : links[1];
        // Underline is switched on first so that the check shows updateDrawState turning it off.
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        privacy.updateDrawState(paint);
        assertFalse(paint.isUnderlineText());

        // Laying the text out gives it a Layout from which the link's screen position can be
        // computed.
        layout(message, 300, 400);
        // The tap point is the middle character of the span. Its x comes from getPrimaryHorizontal
        // and its y is the middle of its line, both shifted by the total padding because Layout
        // coordinates start inside it.
        int offset = (text.getSpanStart(privacy) + text.getSpanEnd(privacy)) / 2;
        int line = message.getLayout().getLineForOffset(offset);
        float x = message.getLayout().getPrimaryHorizontal(offset) + message.getTotalPaddingLeft();
        float y = (message.getLayout().getLineTop(line) + message.getLayout().getLineBottom(line)) / 2f + message.getTotalPaddingTop();
        message.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        message.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));

        // The started WebActivity is recorded by the splash's shadow, not launched, so its url
        // extra can be read.
        Intent page = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppConfig.privacyUrl, page.getStringExtra("url"));
    }

    @Test
    public void toolkitTabsLoadTheTappedRanking() throws Exception {
        ToolKitActivity2 screen = Robolectric.buildActivity(ToolKitActivity2.class,
                new Intent(RuntimeEnvironment.getApplication(), ToolKitActivity2.class)).setup().get();
        // Child 0 of the tab view is the row holding the ten tabs.
        HorizontalTabView2 tabs = screen.findViewById(R.id.pz);
        android.view.ViewGroup row = (android.view.ViewGroup) tabs.getChildAt(0);
        assertEquals(10, row.getChildCount());
        // Counting the requests before the tap limits the search to those sent after it, and the
        // last api/news/b_rank among them is kept.
        int before = standin.ApiServer.requests.size();
        row.getChildAt(3).performClick();
        await(() -> standin.ApiServer.requests.size() > before);
        java.util.Map<String, Object> rank = null;
        for (int i = before; i < standin.ApiServer.requests.size(); i++) {
            if ("api/news/b_rank".equals(standin.ApiServer.requests.get(i).get("path"))) {
                rank = standin.ApiServer.requests.get(i);
            }
        }
        assertNotNull(rank);
        // The tab at index 3 sends type 4. String.valueOf lets the check pass whether the value
        // was stored as a string or a number.
        assertEquals("4", String.valueOf(((java.util.Map<?, ?>) rank.get("params")).get("type")));
        // The tapped tab now shows R.color.R and the first tab R.color.i.
        assertEquals(screen.getResources().getColor(R.color.R), ((TextView) row.getChildAt(3)).getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.i), ((TextView) row.getChildAt(0)).getCurrentTextColor());
    }
}
