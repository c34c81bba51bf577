/*
 * Exercises the method calls a Flutter host screen accepts on the chat channel. openHost starts
 * BaseFlutterActivity with the intent that ActivityNavigator.openHostFlutter builds. dart pushes a
 * MethodCall into the engine's DartExecutor as if sent from Dart, drains the main looper and
 * returns what the handler reported. Each test then inspects the next started activity, the latest
 * dialog or toast, or the values the app sent back to Dart. Tests whose replies arrive
 * asynchronously sign users up or start local servers first and wait with await or polling loops.
 */
package com.fenvirel.flutter;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.call;
import static com.fenvirel.AppSteps.post;
import static com.fenvirel.AppSteps.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.activity.RoomConversationChatActivity;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.dialog.RechargeDialog;
import app.dialog.ShareDialog;

import app.dialog.SvgaSplashDialog;
import com.fenvirel.chatroom.cinema.CinemaPrivateActivity;
import com.fenvirel.screenwall.SSCompeteActivity;
import app.util2.ActivityNavigator;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Dart's calls (a tip, a room chat made from Dart) on the chat method
 * channel of a Flutter host screen reach their screen or call, as Dart would make them (the stand-in
 * engine hands each call to the handler set).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFlutterActivityTest {

    /** Opens the host screen the way ActivityNavigator does, from a plain activity. */
    private static BaseFlutterActivity openHost() {
        // openHostFlutter only starts an activity, so a plain activity acts as the caller and its
        // shadow yields the intent it asked to start. The 5 passed here comes back as id in the
        // entry data test.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openHostFlutter(from, 5, "host", "http://127.0.0.1/a.png");
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BaseFlutterActivity.class, intent).setup().get();
    }

    /** Calls the method as Dart would; returns what the app answered (null if nothing). */
    static Object dart(BaseFlutterActivity activity, String method, Object arguments) {
        // Success stores the result, error stores "error " followed by the code and message, and
        // notImplemented stores "notImplemented". Callers can therefore assert on any outcome
        // through one value, which stays null if the handler never answers.
        AtomicReference<Object> answer = new AtomicReference<>();
        activity.getFlutterEngine().getDartExecutor().methodCallFromDart(VideoHomeApplication.flutterChatMethodChannel,
                new MethodCall(method, arguments), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer.set(result);
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        answer.set("error " + code + " " + message);
                    }

                    @Override
                    public void notImplemented() {
                        answer.set("notImplemented");
                    }
                });
        // Draining the main looper runs any work the handler posted. Answers that arrive after
        // this point are missed, and the method returns null.
        ShadowLooper.idleMainLooper();
        return answer.get();
    }

    private static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns the class name of the next activity the host started, or null if there is none.
        // Each call consumes one entry from the shadow's queue of started activities.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void hostScreenAnswersItsEntryDataAndBackToNativeCloses() {
        BaseFlutterActivity host = openHost();

        // The entry data comes back as a JSON string. Its id must be the 5 given in openHost and
        // its anchor_type must be 0.
        JSONObject init = JSON.parseObject((String) dart(host, "getEntryInitDataForHost", null));
        assertEquals(5L, init.getLongValue("id"));
        assertEquals(0, init.getIntValue("anchor_type"));

        dart(host, "backToNative", null);
        assertTrue(host.isFinishing());
    }

    @Test
    public void settingPageOpensSettings() {
        BaseFlutterActivity host = openHost();
        dart(host, "settingPage", null);
        assertEquals(SettingActivity.class.getName(), next(host));
    }

    @Test
    public void openAudioCallWithMicrophoneStartsAVoiceCall() {
        // RECORD_AUDIO is granted before the call. The argument 77 must then arrive as the long
        // extra com.fenvirel.im.CONVID on the VoiceCallActivity intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BaseFlutterActivity host = openHost();
        dart(host, "openAudioCall", 77);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(VoiceCallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(77L, next.getLongExtra("com.fenvirel.im.CONVID", 0));
    }

    @Test
    public void encodeThenDecodeGivesBackTheText() {
        BaseFlutterActivity host = openHost();
        // The encoded value only has to differ from the input and decode back to it. Its format is
        // not checked.
        Object secret = dart(host, "encode", "hello dart");
        assertNotEquals("hello dart", secret);
        assertEquals("hello dart", dart(host, "decode", secret));
    }

    @Test
    public void sendStringToPhoneOpensTheSmsAppWithTheText() {
        BaseFlutterActivity host = openHost();
        java.util.Map<String, Object> args = new java.util.HashMap<>();
        args.put("number", "13800138000");
        args.put("content", "join me");
        // The map's number must become the smsto: URI, and its content must become the sms_body
        // extra of an ACTION_SENDTO intent.
        dart(host, "sendStringToPHONE", args);
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138000", sms.getDataString());
        assertEquals("join me", sms.getStringExtra("sms_body"));
    }

    @Test
    public void aRepeatedPageCallWithin400msIsDropped() {
        BaseFlutterActivity host = openHost();
        // Two identical calls run back to back. Only the first may start SettingActivity, so the
        // second next() must find the queue empty.
        dart(host, "settingPage", null);
        dart(host, "settingPage", null);
        assertEquals(SettingActivity.class.getName(), next(host));
        assertEquals(null, next(host));
    }

    @Test
    public void aFreeCompeteRuleOpensTheCompeteWall() {
        BaseFlutterActivity host = openHost();
        // A type 1 payload whose rule has synch_type 1 must open SSCompeteActivity.
        dart(host, "competePage", "{\"type\":1,\"rule\":{\"synch_type\":1}}");
        assertEquals(SSCompeteActivity.class.getName(), next(host));
    }

    @Test
    public void buyingVipOnChannelOneEndsUnpaidAndTellsDart() throws Exception {
        BaseFlutterActivity host = openHost();
        // The servers are started after the host opens but before the purchase call that needs
        // them.
        standin.StandIns.start();
        // The outcome comes back as a map with key buyVipResult pushed to Dart. The loop scans
        // sentToDart for it for up to 200 rounds, about 10 seconds in all.
        dart(host, "buyVipByPayMoney", "{\"vipMealId\":3,\"coin\":30,\"payType\":1}");
        Object result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // The list is copied before iterating so that pushes made meanwhile do not disturb the
            // scan. The last matching entry wins.
            for (java.util.Map.Entry<String, Object> sent : new java.util.ArrayList<>(host.getFlutterEngine().getDartExecutor().sentToDart)) {
                if (sent.getValue() instanceof java.util.Map && "buyVipResult".equals(((java.util.Map<?, ?>) sent.getValue()).get("key"))) {
                    result = ((java.util.Map<?, ?>) sent.getValue()).get("value");
                }
            }
        }
        // Alipay (stand-in) answers 6001, cancelled: the order ends as failed (2)
        assertEquals(2, result);
    }

    @Test
    public void aFullScreenSvgaGiftShowsItsDialog() {
        BaseFlutterActivity host = openHost();
        java.util.Map<String, Object> args = new java.util.HashMap<>();
        // The params value is itself a JSON string inside the argument map, giving the animation
        // URL and a single play.
        args.put("params", "{\"play_url\":\"http://127.0.0.1:18080/files/gift.svga\",\"play_times\":1}");
        dart(host, "openFullScreenSVGA", args);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SvgaSplashDialog);
    }

    @Test
    public void aTipIsRefusedBeyondTheBalanceAndTakenFromItWithin() throws Exception {
        // One account publishes the content to be tipped. A second account, signed up with a
        // balance of 30, logs in and does the tipping.
        signUp("13700000681");
        String content = call(new ApiRequest("api/synch/publish_content").addParam("title", "Sunset")).getString("id");
        // the tipper's coins, bought before (no payment reaches the stand-in: the test's own call)
        post("api/user/signup", "telephone=13700000682&password=tip682&balance=30");
        AtomicBoolean in = new AtomicBoolean();
        // loginWithPassword reports through a callback, and await blocks until that callback has
        // set the flag.
        SessionManager.getInstance().loginWithPassword("13700000682", "tip682", in::set);
        await(in::get);
        BaseFlutterActivity host = openHost();
        dart(host, "gift", "{\"id\":\"" + content + "\"}");
        RechargeDialog dialog = (RechargeDialog) ShadowDialog.getLatestDialog();
        TextView balance = dialog.findViewById(R.id.tp);
        // The balance in R.id.tp fills in asynchronously, so the test waits for it to show 30
        // before entering any amount.
        await(() -> "30".contentEquals(balance.getText()));

        ((EditText) dialog.findViewById(R.id.vp)).setText("50");
        dialog.findViewById(R.id.up).performClick();
        await(() -> host.getString(R.string.reward_balance_insufficient).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.vp)).setText("20");
        dialog.findViewById(R.id.up).performClick();
        await(() -> !dialog.isShowing());
        assertEquals(host.getString(R.string.reward_success), ShadowToast.getTextOfLatestToast());
        Thread.sleep(400); // the same call again within 400 ms is dropped
        dart(host, "gift", "{\"id\":\"" + content + "\"}");
        // The dialog opened by the second gift call must show the reduced balance of 10 once it
        // has loaded.
        TextView left = ShadowDialog.getLatestDialog().findViewById(R.id.tp);
        await(() -> "10".contentEquals(left.getText()));
        assertEquals("10", left.getText().toString());
    }

    @Test
    public void aRoomChatMadeOnTheDartSideOpens() throws Exception {
        signUp("13700000322");
        BaseFlutterActivity host = openHost();
        // Creating a room from Dart must show a ShareDialog and add a room conversation named
        // Hikers as the first one in ManagerConversation.
        dart(host, "onCreateRoomConversation", "Hikers");
        await(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        RoomConversation room = ManagerConversation.getInstance().getAllRoomConversations().get(0);
        assertEquals("Hikers", room.getConvName());

        // Opening the room by that conversation id must start RoomConversationChatActivity, which
        // must not finish itself during setup with that intent.
        dart(host, "openRoomConversation", room.getConversationId());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(RoomConversationChatActivity.class.getName(), next.getComponent().getClassName());
        RoomConversationChatActivity chat = Robolectric.buildActivity(RoomConversationChatActivity.class, next).setup().get();
        assertFalse(chat.isFinishing());
    }

    @Test
    public void watchingAMovieTogetherOpensThePrivateCinema() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BaseFlutterActivity host = openHost();
        java.util.Map<String, Object> args = new java.util.HashMap<>();
        args.put("target_id", 12);
        // The target_id of 12 in the argument map must reach CinemaPrivateActivity as a long extra
        // of the same name.
        dart(host, "loverMovie", args);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CinemaPrivateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12L, next.getLongExtra("target_id", 0));
    }
}
