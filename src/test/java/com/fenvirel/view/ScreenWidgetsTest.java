/*
 * Opens chat, search and settings screens against what StandIns starts and checks the shared
 * widgets inside them with real data: avatars loaded from uploaded pictures, the pull-to-refresh
 * list reloading, the search footer paging, tabs and pagers keeping in step, search result cards
 * and the tag chooser. Pictures are uploaded first through uploadPicture, whose one-colour PNG
 * lets a test recognise the loaded image by a single pixel. Database writes and network answers
 * arrive later, so tests poll with await before asserting. Tests that store chat data first pick a
 * database number with GreenDaoManager.setDbName.
 */
package com.fenvirel.view;

import static com.fenvirel.view.WidgetSteps.event;
import static com.fenvirel.AppSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.chatroombodys.RoomSlothMsgFactory;
import com.fenvirel.im.activity.ImFriendListActivity;
import com.fenvirel.im.activity.ImSearchMessageActivity;
import com.fenvirel.im.activity.RoomConversationChatActivity;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.setting.BlackUserListActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.video.model.VideoModel;
import com.fenvirel.video.model.VideoSearchModel;
import com.fenvirel.video.search.VideoSearchAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;
import standin.StandIns;

/** Shared widgets inside the screens that use them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWidgetsTest {

    /**
     * Runs StandIns.start() once before the class's tests; the uploads and screens below reach
     * ApiServer.baseUrl().
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** Uploads a picture to the stand-in server as the app's upload path does; returns its url. */
    static String uploadPicture(int width, int height) throws Exception {
        // 0xFF3366CC is the colour the tests check for after calling this form.
        return uploadPicture(width, height, 0xFF3366CC);
    }

    /**
     * Builds a one-colour PNG and posts it by hand as a multipart form: one part named file
     * carrying the PNG bytes, then the closing boundary with its trailing "--". setDoOutput makes
     * HttpURLConnection send a POST. The reply is read as JSON and data.url returned; an error
     * status makes getInputStream throw, so a failed upload never yields a URL.
     */
    static String uploadPicture(int width, int height, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String boundary = "p8boundary";
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.baseUrl() + "api/space/upload").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(png.toByteArray());
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return com.alibaba.fastjson.JSON.parseObject(body).getJSONObject("data").getString("url");
    }

    /**
     * Counts data rows only: adapter items less header and footer views, e.g. 5 items with one
     * header and one footer give 3.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * 480 × 1600 is tall, so the rows the tests read get child views that getChildAt can reach.
     */
    private static void layout(View view) {
        WidgetSteps.layout(view, 480, 1600);
    }

    @Test
    public void blockedUsersShowTheirAvatarsAndPullingDownReloads() throws Exception {
        // Three rows share one 40 × 40 avatar; its centre is the upload colour and its corner lies
        // outside the circle.
        String avatar = uploadPicture(40, 40);
        GreenDaoManager.setDbName(8801);
        for (int i = 0; i < 3; i++) {
            // User ids 8800, 8801 and 8802.
            ImDbOpera.getInstance().addBlockStranger(8800 + i, "user" + i, avatar);
        }
        // The block list is read back until all three are stored, so the screen opens on three
        // rows.
        await(() -> ImDbOpera.getInstance().loadMoreBlockStrangers(1, 20).size() == 3);

        BlackUserListActivity screen = Robolectric.buildActivity(BlackUserListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BlackUserListActivity.class)).setup().get();
        XListView list = screen.findViewById(R.id.p);
        layout(list);
        assertEquals(3, rows(list));
        // The first data row sits just after the header views.
        WebImageView first = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.Z1);
        await(() -> first.getDrawable() instanceof BitmapDrawable);
        // the avatar is the uploaded picture, cut to a circle
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(0xFF3366CC, shown.getPixel(20, 20));
        // Pixel (0, 0) lies outside the circle, so it is fully transparent, 0.
        assertEquals(0, shown.getPixel(0, 0));

        // A fourth row added after the screen loaded: the list shows it only after the pull below.
        ImDbOpera.getInstance().addBlockStranger(8803, "user3", avatar);
        await(() -> ImDbOpera.getInstance().loadMoreBlockStrangers(1, 20).size() == 4);
        // A pull from 100 to 600, 500 points, takes the list past its header and refreshes it.
        list.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300));
        list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 600));
        list.onTouchEvent(event(MotionEvent.ACTION_UP, 600));
        assertEquals(4, rows(list));
    }

    @Test
    public void aGroupAvatarInTheRoomChatShowsBothPictures() throws Exception {
        String red = uploadPicture(40, 40, 0xFFCC3333);
        String green = uploadPicture(40, 40, 0xFF33CC33);
        com.fenvirel.im.ImTestServer.freshChatManager();
        GreenDaoManager.setDbName(8803);
        long room = 88030L;
        // Creates room 88030, so the chat screen opened with that con_id finds its conversation.
        ManagerConversation.getInstance().createNewRoomConversation(room, "Film club", null);
        // a member whose avatar is a group's: two pictures joined with "|"
        RoomSlothMsg said = RoomSlothMsgFactory.createRoomTextMsg("hello all", room);
        said.setIsSend(0);
        said.setTalkerId(8804L);
        said.setTalkerHeadicon(red + "|" + green);
        ImDbOpera.getInstance().insertRoomSlothMsg(said);
        // The message is both stored and added to the manager's conversation before the screen
        // opens.
        ManagerConversation.getInstance().addRoomSlothMsg(said);

        RoomConversationChatActivity chat = Robolectric.buildActivity(RoomConversationChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomConversationChatActivity.class).putExtra("con_id", room)).setup().get();
        ListView list = chat.findViewById(R.id.message_list);
        // Rows load after the screen opens, so this waits for the adapter to have at least one
        // item.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        // Scans rows from 0 until the message's content matches; the loop leaves its index in row.
        while (!"hello all".equals(((RoomSlothMsg) list.getAdapter().getItem(row)).getContent())) {
            row++;
        }
        // The row's view is made straight from the adapter, with the list as parent, not taken
        // from the list's children.
        WebImageView avatar = list.getAdapter().getView(row, null, list).findViewById(R.id.avatar_image);
        // the pictures side by side in the upper half of the round avatar
        await(() -> avatar.getDrawable() instanceof BitmapDrawable && pixelAt(avatar, 0.3f) == 0xFFCC3333);
        assertEquals(0xFFCC3333, pixelAt(avatar, 0.3f));
        assertEquals(0xFF33CC33, pixelAt(avatar, 0.7f));
    }

    /**
     * Reads one pixel of the avatar's bitmap at a fraction of the width and a third of the height,
     * e.g. (27, 30) for 0.3 on a 90 × 90 bitmap.
     */
    private static int pixelAt(WebImageView avatar, float across) {
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        return shown.getPixel((int) (shown.getWidth() * across), shown.getHeight() / 3);
    }

    @Test
    public void messageSearchLoadsTheNextPageFromTheFooter() throws Exception {
        // A database number of its own, so the search sees only the 60 messages stored below.
        GreenDaoManager.setDbName(8802);
        Contact friend = new Contact();
        friend.setUserId(8850L);
        friend.setNickname("Bob");
        friend.setType(Contact.TYPE_FRI);
        friend.setFlag(Contact.FLAG_USER);
        ImDbOpera.getInstance().insertContact(friend);
        // Sixty messages in conversation 8850 with times 1000 to 1059, all containing "hello".
        for (int i = 0; i < 60; i++) {
            SlothMsg msg = new SlothMsg();
            msg.setContent("hello " + i);
            msg.setMsgChatType(7001);
            msg.setConversationId(8850L);
            msg.setMsgTime(1000L + i);
            GreenDaoManager.getDaoSession().getSlothMsgDao().insert(msg);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImSearchMessageActivity.class).putExtra("conv_id", 8850L);
        ImSearchMessageActivity screen = Robolectric.buildActivity(ImSearchMessageActivity.class, intent).setup().get();
        XListView list = screen.findViewById(R.id.Od);
        // The first page holds 50 rows.
        await(() -> rows(list) == 50);
        assertEquals(50, rows(list));
        // the footer below the last row
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        footer.performClick();
        // The footer tap loads the rest: 50 + 10 = 60.
        await(() -> rows(list) == 60);
        assertEquals(60, rows(list));
    }

    @Test
    public void friendListTabsSwitchPages() {
        ImFriendListActivity screen = Robolectric.buildActivity(ImFriendListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImFriendListActivity.class)).setup().get();
        ViewPagerTab tabs = screen.findViewById(R.id.friend_list_tab);
        ViewPager pager = screen.findViewById(R.id.friend_list_pager);
        assertEquals(0, pager.getCurrentItem());
        // Tab to pager: tapping tab 1 moves the pager.
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // Pager to tab: moving the pager in code marks tab 2 selected.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    @Test
    public void searchResultCardDrawsTheVideoCoverFromTheServer() throws Exception {
        String cover = uploadPicture(64, 36);
        VideoModel video = new VideoModel();
        video.setName("Trip");
        video.setShotUrl(cover);
        VideoSearchModel result = new VideoSearchModel();
        result.setVideos(new java.util.ArrayList<>(java.util.Arrays.asList(video)));
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        VideoSearchAdapter adapter = new VideoSearchAdapter(activity);
        adapter.updateData(result, 2, true);
        // The grid exists only as getView's parent; the card's size comes from its own layout
        // params.
        android.widget.GridView grid = new android.widget.GridView(activity);
        View card = adapter.getView(0, null, grid);
        int w = card.getLayoutParams().width;
        int h = card.getLayoutParams().height;
        // Lays the card out at its layout params' size, so w and h match what the adapter chose.
        WidgetSteps.layout(card, w, h);
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Each try clears the bitmap and draws the card again, so only a draw made after the cover
        // arrived can match at (w/2, h/4).
        await(() -> {
            shot.eraseColor(0);
            card.draw(new android.graphics.Canvas(shot));
            return shot.getPixel(w / 2, h / 4) == 0xFF3366CC;
        });
        assertEquals(0xFF3366CC, shot.getPixel(w / 2, h / 4));

        // a channel result: its card shows the name and the poster from the server
        com.fenvirel.channel.model.ChannelInfoModel channel = new com.fenvirel.channel.model.ChannelInfoModel();
        channel.setName("Hiking");
        channel.setPosterUrl(cover);
        // The same result object now also carries a channel; a second adapter shows it with 1 in
        // place of 2.
        result.setChannels(new java.util.ArrayList<>(java.util.Arrays.asList(channel)));
        VideoSearchAdapter channels = new VideoSearchAdapter(activity);
        channels.updateData(result, 1, true);
        View channelCard = channels.getView(0, null, grid);
        assertEquals("Hiking", ((android.widget.TextView) channelCard.findViewById(R.id.er)).getText().toString());
        WebImageView poster = channelCard.findViewById(R.id.dr);
        // Waits until the poster's bitmap has the uploaded colour at (1, 1).
        await(() -> poster.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) poster.getDrawable()).getBitmap().getPixel(1, 1) == 0xFF3366CC);
        assertEquals(0xFF3366CC, ((BitmapDrawable) poster.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void tagChooserPicksATagFromTheServerAndClearsIt() throws Exception {
        // The flag is set on failure as on success, so the wait ends on any answer; whether the
        // tag exists is checked later by finding it in the menu.
        java.util.concurrent.atomic.AtomicBoolean added = new java.util.concurrent.atomic.AtomicBoolean();
        // Adds a tag "Travel" with classify 1 on the server, so the chooser below, built with 1,
        // can list it.
        new com.fenvirel.web.ApiRequest("api/video/add_tag").addParam("name", "Travel").addParam("classify", 1)
                .setCallback(new com.fenvirel.web.ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(com.fenvirel.web.ApiRequest r, int code, String message) {
                        added.set(true);
                    }

                    @Override
                    public void requestFinished(com.fenvirel.web.ApiRequest r) {
                        added.set(true);
                    }
                }).sendRequest(1);
        await(added::get);
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PublishTagView chooser = new PublishTagView(activity, 1);
        activity.setContentView(chooser);
        // Child 0 is the text showing the chosen tag, child 1 the control that clears it.
        android.widget.TextView shown = (android.widget.TextView) chooser.getChildAt(0);
        View clear = chooser.getChildAt(1);
        shown.performClick();
        // The tap opens a PopupWindow; Robolectric's shadow returns the latest one shown.
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView tags = menu.getContentView().findViewById(R.id.tag_list);
        await(() -> tags.getAdapter().getCount() > 0);
        int travel = -1;
        // Finds the index of "Travel" in the menu; other tags may be listed too.
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            if ("Travel".equals(((com.fenvirel.model.VideoTag) tags.getAdapter().getItem(i)).getName())) {
                travel = i;
            }
        }
        // Choosing it writes "#Travel", shows the clear control and closes the menu.
        tags.performItemClick(null, travel, travel);
        assertEquals("#Travel", shown.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertTrue(!menu.isShowing());

        // Clearing empties the text and hides the control again.
        clear.performClick();
        assertEquals("", shown.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void tagChooserWithEveryTagChosenOpensAnEmptyMenu() throws Exception {
        // Adds "Sport" and waits for the answer, so the tag list holds at least one tag.
        com.fenvirel.AppSteps.sendAndWait(new com.fenvirel.web.ApiRequest("api/video/add_tag").addParam("name", "Sport").addParam("classify", 1));
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PublishTagView chooser = new PublishTagView(activity, 1);
        activity.setContentView(chooser);
        android.widget.TextView shown = (android.widget.TextView) chooser.getChildAt(0);
        // Lets the chooser's own start-up requests finish before the tags are fetched here.
        com.fenvirel.AppSteps.awaitRequestsAnswered();
        java.util.List<com.fenvirel.model.VideoTag> all = new java.util.ArrayList<>();
        // The assertion right after reads all, so the callback has run by the time fetchTags
        // returns.
        app.util2.VideoTagManager.getInstance().fetchTags(1, (ok, list) -> all.addAll(list));
        assertTrue(!all.isEmpty());

        // every tag is taken by the other chooser: the first-tag pick finds none and picks nothing
        chooser.setSelectedTags(all.toArray(new com.fenvirel.model.VideoTag[0]));
        chooser.setmIsNeedInit(true);
        shown.performClick();
        // A second of looper time lets the popup open and its list fill.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        ListView tags = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tag_list);
        // With all tags taken the menu lists none and the text stays empty.
        assertEquals(0, tags.getAdapter().getCount());
        assertEquals("", shown.getText().toString());
    }
}
