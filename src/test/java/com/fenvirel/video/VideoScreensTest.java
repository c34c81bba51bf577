/*
 * Drives video activities against the local API server, using AppSteps helpers to register users,
 * post API calls and wait. Each test creates data with post and opens screens through the intent a
 * plain Activity started. It then awaits asynchronous results and checks both the screen and, with
 * received, the requests the server got. upload posts a multipart file and returns its URL.
 * rowWithText searches a view tree for shown text.
 */
package com.fenvirel.video;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.post;
import static com.fenvirel.AppSteps.received;
import static com.fenvirel.AppSteps.register;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.fenvirel.synchfun.R;
import com.fenvirel.video.buy.PurchaseHistoryActivity;
import com.fenvirel.video.buy.PurchaseVideoActivity;
import com.fenvirel.video.model.VideoModel;
import com.fenvirel.video.search.VideoSearchActivity;
import com.fenvirel.videoplayer.newexoplayer.VideoLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import app.crypto.ChatFormatUtils;
import app.crypto.VideoHomePaths;
import app.util2.ActivityNavigator;
import standin.ApiServer;
import standin.StandIns;

/**
 * Video screens against the stand-in server: watching, buying, purchase history, search, and the
 * short-video player's download.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    /**
     * Started once, before the first test of the class.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void aFreeVideoPlaysAndCanBePraised() throws Exception {
        // Each test registers under its own phone number.
        register("13700000010", "secret7");
        String url = ApiServer.baseUrl() + "files/sea.mp4";
        // post answers with the new video's id as a string. The video URL is URL-encoded so its
        // slashes and colon stay inside one form field.
        String id = post("api/video/add_video", "name=Sea&authorize=1&praise_times=4&intro=waves&video_url="
                + URLEncoder.encode(url, "UTF-8"));
        // A plain Activity is the source, so the intent ActivityNavigator starts can be read from
        // its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openVideoPlaying(from, Long.parseLong(id));
        Intent intent = shadowOf(from).getNextStartedActivity();
        VideoPlayingActivity watch = Robolectric.buildActivity(VideoPlayingActivity.class, intent).setup().get();
        TextView intro = watch.findViewById(R.id.jA);
        // The intro appears asynchronously, so the test waits for it.
        await(() -> "waves".contentEquals(intro.getText()));

        // the player widget is handed the video (its playback is VideoLayoutTest's)
        assertEquals(url, ((VideoLayout) watch.findViewById(R.id.px)).getVideoUrl());
        assertEquals("Sea", ((TextView) watch.findViewById(R.id.title_text)).getText().toString());
        assertTrue(received("api/video/play_times", "resource_id", id));
        watch.findViewById(R.id.Ef).performClick();
        await(() -> received("api/video/support_videos", "video_id", id));
        assertTrue(received("api/video/support_videos", "video_id", id));
        // The count starts at praise_times=4, set when the video was added, so one praise shows 5.
        assertEquals("5", ((TextView) watch.findViewById(R.id.EC)).getText().toString());
    }
    /** Opens the video the way ActivityNavigator does. */
    static VideoPlayingActivity watch(String id) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openVideoPlaying(from, Long.parseLong(id));
        return Robolectric.buildActivity(VideoPlayingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    // A new user's coin balance does not cover the video: refused, the screen stays unpaid
    @Test
    public void aPaidVideoBoughtWithTooLittleBalanceIsRefused() throws Exception {
        register("13700000011", "secret7");
        // A fee of 30 with authorize=0 makes the video paid, and the freshly registered user is
        // the buyer.
        String id = post("api/video/add_video", "name=Paid&authorize=0&charge_type=2&charge_fee=30&video_url=http%3A%2F%2F127.0.0.1%2Fp.mp4");
        VideoPlayingActivity watch = watch(id);
        View panel = watch.findViewById(R.id.MC);
        await(() -> panel.getVisibility() == View.VISIBLE);

        watch.findViewById(R.id.OC).performClick();
        // The buy screen is started for a result, so it is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult buy = shadowOf(watch).getNextStartedActivityForResult();
        assertEquals(PurchaseVideoActivity.class.getName(), buy.intent.getComponent().getClassName());
        PurchaseVideoActivity purchase = Robolectric.buildActivity(PurchaseVideoActivity.class, buy.intent).setup().get();
        assertEquals("Paid", ((TextView) purchase.findViewById(R.id.purchaseName)).getText().toString());
        purchase.findViewById(R.id.pay_charge).performClick();
        // Waits for any toast; its text is checked below.
        await(() -> ShadowToast.getLatestToast() != null);

        assertTrue(received("api/video/pay_video", "video_or_series_id", id));
        assertEquals(purchase.getString(R.string.insufficientBalance), ShadowToast.getTextOfLatestToast());
        // After the refusal the purchase screen stays open.
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void thePurchaseHistoryListsTheBoughtVideo() throws Exception {
        register("13700000012", "secret7");
        String id = post("api/video/add_video", "name=Bought&intro=old&charge_fee=12&video_url=http%3A%2F%2F127.0.0.1%2Fb.mp4");
        // The purchase is made through the API before the history screen opens, so its first load
        // already includes it.
        post("api/video/pay_video", "type=1&video_or_series_id=" + id);

        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        await(() -> rowWithText(history.getWindow().getDecorView(), "Bought"));
        assertTrue(rowWithText(history.getWindow().getDecorView(), "Bought"));
    }

    @Test
    public void searchingVideosListsTheMatchingOnes() throws Exception {
        post("api/video/add_video", "name=Ocean+waves&video_url=http%3A%2F%2F127.0.0.1%2Fo.mp4");
        post("api/video/add_video", "name=Desert&video_url=http%3A%2F%2F127.0.0.1%2Fd.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSearchActivity.class).putExtra("type", 1);
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, intent).setup().get();
        // The grid is found in the view of page 1's fragment, taken from the pager's adapter.
        GridView videos = ((FragmentPagerAdapter) ((ViewPager) search.findViewById(R.id.kr)).getAdapter()).getItem(1).getView().findViewById(R.id.Ra);
        // the opening search's answer is shown first (a later one would replace the keyword's)
        await(() -> received("api/app/video/search_video", "type", "2") && videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("Ocean");
        search.findViewById(R.id.search_button).performClick();
        // Both the request and the narrowed count are awaited: Ocean matches Ocean waves but not
        // Desert.
        await(() -> received("api/app/video/search_video", "content", "Ocean") && videos.getAdapter().getCount() == 1);

        assertEquals(1, videos.getAdapter().getCount());
        assertEquals("Ocean waves", ((VideoModel) videos.getAdapter().getItem(0)).getName());
    }

    @Test
    public void theThirdTabSearchesLives() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSearchActivity.class).putExtra("type", 2);
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, intent).setup().get();
        ViewPager pager = search.findViewById(R.id.kr);
        assertEquals(2, pager.getCurrentItem());
        // Tab titles come from the pager adapter; tab 2 must read Lives.
        assertEquals("Lives", pager.getAdapter().getPageTitle(2).toString());
        await(() -> received("api/app/video/search_video", "type", "3"));
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().isShown());
    }

    @Test
    public void aSearchWithoutMatchesShowsTheEmptyMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoSearchActivity.class).putExtra("type", 1);
        VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, intent).setup().get();
        View page = ((FragmentPagerAdapter) ((ViewPager) search.findViewById(R.id.kr)).getAdapter()).getItem(1).getView();
        ((EditText) search.findViewById(R.id.search_edit_text)).setText("no such words");
        search.findViewById(R.id.search_button).performClick();
        // The message is looked up in the same page view and awaited until its text matches
        // R.string.Bg.
        TextView empty = page.findViewById(R.id.cA);
        await(() -> received("api/app/video/search_video", "content", "no such words")
                && search.getString(R.string.Bg).contentEquals(empty.getText()));

        assertEquals(search.getString(R.string.Bg), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The page's grid holds no rows.
        assertEquals(0, ((GridView) page.findViewById(R.id.Ra)).getAdapter().getCount());
    }

    @Test
    public void aShortVideoIsDownloadedToTheVideoFolder() throws Exception {
        byte[] data = {5, 6, 7, 8};
        String url = upload("short.mp4", data);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openSmartVideo(from, url);
        SmartVideoActivity smart = Robolectric.buildActivity(SmartVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The player's layout is the content view's first child. The loop keeps its last ImageView
        // child; if there is none, download stays null and performClick throws.
        ViewGroup layout = (ViewGroup) ((ViewGroup) smart.findViewById(android.R.id.content)).getChildAt(0);
        View download = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                download = layout.getChildAt(i);
            }
        }
        download.performClick();
        // The expected file is named by ChatFormatUtils.fileNameOf(url) inside
        // VideoHomePaths.videoDir().
        File saved = new File(VideoHomePaths.videoDir(), ChatFormatUtils.fileNameOf(url));
        // Waiting until the length is 4 ends once all bytes are written; the content is compared
        // next.
        await(() -> saved.length() == data.length);

        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Writes one multipart part named file: the opening boundary line, its disposition and type
     * headers, a blank line, the data, and the closing boundary ending in --. Returns the url
     * inside the answer's data object.
     */
    static String upload(String name, byte[] data) throws Exception {
        String boundary = "p7boundary";
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.baseUrl() + "api/space/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n"
                    + "Content-Type: video/mp4\r\n\r\n").getBytes());
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes());
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes())).getJSONObject("data").getString("url");
    }

    /**
     * Depth-first search that returns true at the first shown text view whose text equals text
     * exactly; a view that is not shown never matches.
     */
    static boolean rowWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (rowWithText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
