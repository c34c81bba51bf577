package com.fenvirel.live;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.post;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.R;
import com.fenvirel.live.model.LiveModel;
import com.fenvirel.view.GridViewWithHeaderAndFooter;
import com.fenvirel.utils.DateUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.Map;

import standin.ApiServer;
import standin.StandIns;

/**
 * Live screens of the older live module: the fans list, the received-gift records,
 * the own past lives and the live cover, against the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * True if any recorded request whose path ends with the given suffix has the parameter equal
     * to value. String.valueOf makes numeric params match their text, and a missing key compares
     * as "null".
     */
    private static boolean received(String path, String key, String value) {
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests) {
                if (String.valueOf(r.get("path")).endsWith(path) && String.valueOf(((Map<?, ?>) r.get("params")).get(key)).equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds each row through the adapter with a null convertView, so rows outside the visible
     * area are searched too. Returns the first row containing the text, or null.
     */
    private static View row(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (hasText(row, text)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals the given string exactly.
     */
    private static boolean hasText(View view, String text) {
        // contentEquals compares against the CharSequence from getText without needing a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aFanIsListedAndCanBeUnfollowed() throws Exception {
        // Seeds one fan, user 4401 named "Fan one", with time 1700000000.
        post("api/gift/add_fan", "user_id=4401&nickname=Fan+one&time=1700000000");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveFollowActivity.class)
                .putExtra("userId", 77L).putExtra("type", 1);
        LiveFollowActivity fans = Robolectric.buildActivity(LiveFollowActivity.class, intent).setup().get();
        await(() -> row(fans, R.id.live_follow_list_view, "Fan one") != null);
        View fan = row(fans, R.id.live_follow_list_view, "Fan one");
        assertTrue(received("gift/check_fan_list", "user_id", "77"));
        // The row shows the time formatted by DateUtils.formatTime, not the raw seconds.
        assertTrue(hasText(fan, DateUtils.formatTime(1700000000)));

        // Pressing the row's action button should send a follow request for 4401 with type 0.
        fan.findViewById(R.id.live_follow_action_btn).performClick();
        await(() -> received("gift/follow", "follow_id", "4401"));

        assertTrue(received("gift/follow", "type", "0"));
        // Lets the list update after the request before the row is searched again.
        ShadowLooper.idleMainLooper();
        assertFalse(row(fans, R.id.live_follow_list_view, "Fan one") != null);
    }

    @Test
    public void aReceivedGiftIsListedWithItsValue() throws Exception {
        // Seeds one gift record: Rose at price 52 from Giver.
        post("api/gift/send_gift", "nickname=Giver&gift_name=Rose&gift_price=52&gift_num=1&time=1700000000");
        LiveGiftRecordActivity records = Robolectric.buildActivity(LiveGiftRecordActivity.class).setup().get();
        await(() -> row(records, R.id.live_gift_record_list_view, "Rose") != null);

        View gift = row(records, R.id.live_gift_record_list_view, "Rose");
        assertTrue(hasText(gift, "Giver"));
        assertTrue(hasText(gift, "52"));
    }

    @Test
    public void aPickedAndCroppedImageIsUploadedAndSetAsTheLiveCover() throws Exception {
        LiveCoverActivity cover = Robolectric.buildActivity(LiveCoverActivity.class).setup().get();
        // Clicking the cover starts an ACTION_PICK for result.
        cover.findViewById(R.id.album_cover).performClick();
        ShadowActivity screen = shadowOf(cover);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Returns a content Uri as the picked image, which should lead to a crop request.
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent names its output file in the "output" extra.
        Uri output = crop.getParcelableExtra("output");
        // Writes a real 160x90 JPEG to that path, since no crop app runs here.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Reports the crop as done, which should lead to the upload and the set_live_icon request.
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent());
        await(() -> requestTo("live/set_live_icon") != null);

        String url = String.valueOf(((Map<?, ?>) requestTo("live/set_live_icon").get("params")).get("living_icon"));
        // The assertion message is the URL itself, so a failure shows what was sent.
        assertTrue(url, url.endsWith("_temp_image.jpg"));
    }

    /**
     * Returns the position of the first LiveModel with that name, or -1. Items that are not
     * LiveModel are skipped.
     */
    private static int cell(GridViewWithHeaderAndFooter grid, String name) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i) instanceof LiveModel && name.equals(((LiveModel) grid.getItemAtPosition(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void anOwnPastLiveIsListedAndDeletedFromItsLongPressMenu() throws Exception {
        // Seeds a past live named "Morning show" and keeps the id that post returns, for the
        // delete check.
        String id = post("api/live/add_live", "name=Morning+show");
        post("api/live/set_live_icon", "living_icon=http%3A%2F%2F127.0.0.1%2Fcover.jpg");
        LiveHistoryActivity history = Robolectric.buildActivity(LiveHistoryActivity.class).setup().get();
        GridViewWithHeaderAndFooter grid = history.findViewById(R.id.gridview);
        // Reads the activity's headerImage field by reflection and takes its parent as the header
        // view.
        View header = (View) ((View) ReflectionHelpers.getField(history, "headerImage")).getParent();
        // Waits until the live is in the grid and the header's become-manager image is visible.
        await(() -> cell(grid, "Morning show") >= 0 && header.findViewById(R.id.image_live_become_manager).getVisibility() == View.VISIBLE);
        int at = cell(grid, "Morning show");
        // The live's position must be greater than zero.
        assertTrue(at > 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.image_live_become_manager).getVisibility());

        // Calls the long-click listener directly with a null view and the live's position as both
        // position and id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, at, at);
        // The long press shows a popup window, and its content is a LinearLayout.
        LinearLayout menu = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's first child is clicked. The test then waits for a delete_live request with
        // the seeded id and for the live to leave the grid.
        menu.getChildAt(0).performClick();
        await(() -> received("live/delete_live", "id", id) && cell(grid, "Morning show") < 0);

        assertTrue(received("live/delete_live", "id", id));
        assertEquals(-1, cell(grid, "Morning show"));
    }

    /**
     * Returns the whole first recorded request whose path ends with the suffix, or null, while
     * holding the list's lock.
     */
    private static Map<String, Object> requestTo(String path) {
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests) {
                if (String.valueOf(r.get("path")).endsWith(path)) {
                    return r;
                }
            }
        }
        return null;
    }
}
