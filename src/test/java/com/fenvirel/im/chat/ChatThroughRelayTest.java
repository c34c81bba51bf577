/*
 * Runs the IM stack end to end against the test relay. A raw WebSocketClient plays Bob, sealing
 * and opening every frame with the chat key. The app's own services and SlothChatManager act for
 * the user ME. The first test sends text, image and voice one way and reads them from Bob's frame
 * queue. It then sends three frames back and checks the database, the conversation manager and the
 * list pushed over the Flutter channel. The second test logs out, has another peer send, and finds
 * the message after the next log-in. Helpers forge Bob's frames, poll stored messages and fetch
 * uploaded files over HTTP.
 */
package com.fenvirel.im.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import app.crypto.AesCipher;
import app.im.socket.ChatSocketThread;
import app.strategy.NetworkAccessManager;
import app.util2.ImageUploader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.ImPeer;
import com.fenvirel.im.ImRelaySession;
import com.fenvirel.im.ImTestServer;
import com.fenvirel.im.chat.chatbodys.MsgImage;
import com.fenvirel.im.chat.chatbodys.MsgVoice;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.MainActivity;
import com.fenvirel.utils.BigFileUploadUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;
import standin.StandIns;

/**
 * MainActivity starts the IM service, which
 * logs in to the chat relay; a text, an image and a voice message go out through the app's send
 * path (media uploaded to the stand-in server first) and reach a second IM client; the second
 * client sends the three back, and the app stores them and counts them unread in its conversation
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatThroughRelayTest {

    /**
     * ME is the logged-in app user and BOB the second client; the frames Bob sends name them as
     * sender and receiver.
     */
    private static final long ME = 7201, BOB = 7202;
    /**
     * Filled from the WebSocket client's own thread and drained by the test with a timed poll,
     * which is why a blocking queue is used.
     */
    private final BlockingQueue<JSONObject> bobFrames = new LinkedBlockingQueue<>();
    private WebSocketClient bob;

    @Test
    public void textImageAndVoiceReachTheOtherClientAndCountUnread() throws Exception {
        ImTestServer.freshSlothChat();
        StandIns.start();
        ImTestServer.login(ME);
        // Points the chat socket at the relay's WebSocket address from the current strategy. If
        // the socket thread already has a handler from an earlier run, it is reset so the new
        // address takes effect.
        ChatConfig.CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWsUrl();
        if (ChatSocketThread.connectHandler != null) {
            ChatSocketThread.resetSocket();
        }
        // Selects the database named for ME and empties the in-memory conversations, so unread
        // counts start from zero.
        GreenDaoManager.setDbName(ME);
        ManagerConversation.getInstance().clear();
        Contact bobContact = new Contact();
        bobContact.setUserId(BOB);
        bobContact.setNickname("Bob");
        bobContact.setType(Contact.TYPE_FRI);
        bobContact.setFlag(Contact.FLAG_USER);
        // Bob is stored as a user-flagged friend before any message flows.
        ImDbOpera.getInstance().insertContact(bobContact);

        bob = new WebSocketClient(new URI(ChatConfig.CHAT_DOMAIN_INTERNET)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                // Every text frame Bob receives is decrypted with the chat key and parsed as JSON
                // before it is queued.
                bobFrames.add(JSON.parseObject(AesCipher.decrypt(message, ChatConfig.CHAT_AES_KEY)));
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // connectBlocking returns once the handshake is done, so the first frame is not sent
        // before the socket is open. That frame carries Bob's id as client_user_id.
        bob.connectBlocking();
        bob.send(AesCipher.encrypt("{\"type\":9025,\"client_user_id\":" + BOB + ",\"session\":\"s\",\"end_type\":2}", ChatConfig.CHAT_AES_KEY));

        // the program's start: MainActivity binds the IM services and logs in
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start a service on bindService by itself. The binders of services
        // created here are registered so MainActivity's bind calls receive them.
        bindable(app, CoreService.class, Robolectric.buildService(CoreService.class).create().get().onBind(null));
        bindable(app, GetService.class, Robolectric.buildService(GetService.class).create().get().onBind(null));
        ImTestServer.freshChatManager();
        // the IM service hands messages to the UI while MainActivity's task runs
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // waitFor polls a condition; it is used throughout instead of fixed sleeps.
        ImTestServer.waitFor(() -> SlothChatManager.getInstance().isLogin());

        // text
        SlothMsg text = SlothMsgFactory.createSendTextSlothMsg(BOB, "hello bob", 0);
        SlothChatManager.getInstance().sendSlothMsg(text);
        // image: uploaded, then sent with the key the upload server gave
        File picture = picture();
        SlothMsg image = SlothMsgFactory.createSendImageSlothMsg(false, null, BOB, picture.getPath(), 0, 0);
        String[] imageKey = {null};
        // The callback stores the key on success and an empty string on failure, so the wait ends
        // either way and a failed upload shows up later as an assertion mismatch.
        ImageUploader.uploadPath(picture.getPath(), true, 0, (ok, key) -> imageKey[0] = ok ? (String) key : "");
        ImTestServer.waitFor(() -> imageKey[0] != null);
        ((MsgImage) image.gainBody()).setRemote_url(imageKey[0]);
        SlothChatManager.getInstance().sendSlothMsg(image);
        // voice: the recorded file is uploaded, then sent
        File recording = new File(app.getCacheDir(), "voice.amr");
        // The exact bytes written here are compared with what the file server returns for the
        // voice key.
        byte[] voiceBytes = "#!AMR\nvoice-frames".getBytes("UTF-8");
        Files.write(recording.toPath(), voiceBytes);
        SlothMsg voice = SlothMsgFactory.createSendVoiceSlothMsg(false, null, BOB, recording.getPath(), 3, 0);
        String[] voiceKey = {null};
        // The voice file is uploaded as MEDIA_TYPE_VIDEO. The result is JSON whose key field names
        // the stored file, and a failure maps to an empty string as above.
        SlothMsgUploadManager.uploadFile(recording, false, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO,
                (ok, result) -> voiceKey[0] = ok ? JSON.parseObject(String.valueOf(result)).getString("key") : "");
        ImTestServer.waitFor(() -> voiceKey[0] != null);
        ((MsgVoice) voice.gainBody()).setRemote_url(voiceKey[0]);
        SlothChatManager.getInstance().sendSlothMsg(voice);

        // the second client gets all three from the relay
        Map<Integer, JSONObject> got = new HashMap<>();
        // Up to 500 rounds of a 20 ms poll, about 10 s, with tick letting the server advance. Only
        // type 9059 frames are kept, keyed by message_type, so a repeated frame of one kind
        // replaces the earlier one.
        for (int i = 0; i < 500 && got.size() < 3; i++) {
            ImTestServer.tick();
            JSONObject f = bobFrames.poll(20, TimeUnit.MILLISECONDS);
            if (f != null && f.getIntValue("type") == 9059) {
                got.put(f.getIntValue("message_type"), f);
            }
        }
        // Under 7001 the text is read, under 7003 the image key, under 7007 the voice URL.
        assertEquals("hello bob", got.get(7001).getString("content"));
        assertEquals(imageKey[0], got.get(7003).getString("remote_url"));
        assertTrue(fetch(imageKey[0]).length > 0);
        // The voice URL from Bob's frame is fetched back and must match the written bytes exactly.
        assertArrayEquals(voiceBytes, fetch(got.get(7007).getString("remote_url")));
        assertEquals(ME, got.get(7007).getLongValue("sender_id"));

        // the sender's database holds the three, delivered
        ImTestServer.waitFor(() -> delivered(text) && delivered(image) && delivered(voice));

        // the second client sends the three back
        bobSends("{\"message_type\":7001,\"uuid\":\"b-text\",\"content\":\"hi me\"}");
        // bobSends adds type and addressing; each uuid lets the test find the stored copy
        // afterwards.
        bobSends("{\"message_type\":7003,\"uuid\":\"b-image\",\"remote_url\":\"" + imageKey[0] + "\",\"width\":8,\"height\":8}");
        bobSends("{\"message_type\":7007,\"uuid\":\"b-voice\",\"remote_url\":\"" + voiceKey[0] + "\",\"length\":3}");
        // Waits for the last message and for an unread total of 3, one per inbound message.
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().getSlothMsgByUuid("b-voice") != null
                && ManagerConversation.getInstance().getUnReadMsgCount() == 3);
        assertEquals("hi me", ImDbOpera.getInstance().getSlothMsgByUuid("b-text").getContent());
        // The image key is stored as the message's image path, while the voice key sits inside the
        // stored content JSON.
        assertEquals(imageKey[0], ImDbOpera.getInstance().getSlothMsgByUuid("b-image").getImgPath());
        assertEquals(voiceKey[0], JSON.parseObject(ImDbOpera.getInstance().getSlothMsgByUuid("b-voice").getContent()).getString("remote_url"));

        // the conversation list: one conversation with Bob, three unread, in memory and stored
        Conversation listed = ManagerConversation.getInstance().getExistConversation(BOB);
        // The count is checked on the conversation object, in the database, and by the object's
        // presence in the full list.
        assertEquals(3, (int) listed.getUnReadCount());
        assertEquals(3, ImDbOpera.getInstance().getUnreadCount(BOB));
        assertTrue(ManagerConversation.getInstance().getAllConversations().contains(listed));
        // the main screen's (Flutter) conversation list asks for the conversations: Bob's shows three unread
        main.getFlutterEngine().getDartExecutor().methodCallFromDart(VideoHomeApplication.flutterChatMethodChannel,
                new MethodCall("requestConversationUpdate", null), new MethodChannel.Result() {
                    public void success(Object r) { }
                    public void error(String c, String m, Object d) { }
                    public void notImplemented() { }
                });
        // The reply to the method call reaches Flutter over the chat channel; unreadShown reads
        // the latest list pushed there.
        ImTestServer.waitFor(() -> unreadShown(main, BOB) == 3);
        bob.closeBlocking();
    }

    // With the IM server: a message sent to the user while logged out is kept by the
    // server and reaches the app at its next log-in.
    @Test
    @org.robolectric.annotation.Config(shadows = com.fenvirel.AppSteps.ReceiverResultOnDelivery.class)
    public void aMessageSentWhileLoggedOutArrivesAtTheNextLogIn() throws Exception {
        StandIns.start();
        com.fenvirel.AppSteps.signUp("13900001921");
        // The user id comes from the session that signUp left logged in.
        long me = com.fenvirel.manager.SessionManager.getInstance().getUserId();
        // the relay's log holds the frames of earlier tests too: this log-in's acknowledgement is one more
        int acks = ImRelaySession.framesOfType(9085).size();
        ImRelaySession.startFromLauncher();
        // the log-in's own work is done (what waited offline fetched and acknowledged) before the user logs out
        ImTestServer.waitFor(() -> ImRelaySession.framesOfType(9085).size() > acks);
        ImRelaySession.logOut();
        ImPeer other = new ImPeer(BOB);
        // While the user is logged out, another peer sends a text frame addressed to that user.
        other.send("{\"type\":9059,\"message_type\":7001,\"uuid\":\"away-1\",\"sender_id\":" + BOB + ",\"receiver_id\":" + me
                + ",\"is_troop\":0,\"user_type\":0,\"nickname\":\"Bob\",\"headicon\":\"http://127.0.0.1/bob.png\",\"content\":\"while you were out\"}");
        // Waits for the relay's 9060 reply, so the send has been answered before the user logs
        // back in.
        other.next(9060);

        // Logs in again with the same phone number, then looks the message up by its uuid and
        // waits for Bob's conversation.
        ImRelaySession.logIn("13900001921");
        ImTestServer.waitFor(() -> ImDbOpera.getInstance().getSlothMsgByUuid("away-1") != null);
        assertEquals("while you were out", ImDbOpera.getInstance().getSlothMsgByUuid("away-1").getContent());
        ImTestServer.waitFor(() -> ManagerConversation.getInstance().getExistConversation(BOB) != null);
        other.closeBlocking();
    }

    /** The unread count of a conversation in the latest conversation list sent to the Flutter screen. */
    private static int unreadShown(MainActivity main, long convId) {
        // -1 means no chat-channel list was sent or Bob is not in the latest one.
        int unread = -1;
        // The log of messages sent to Dart is copied because the engine may append to it while it
        // is read.
        for (Map.Entry<String, Object> sent : new ArrayList<>(main.getFlutterEngine().getDartExecutor().sentToDart)) {
            JSONObject list = sent.getKey().equals(VideoHomeApplication.flutterChatChannel) ? JSON.parseObject(String.valueOf(sent.getValue())) : null;
            if (list != null && list.getIntValue("type") == 0 && list.containsKey("list")) {
                // Each type 0 list resets the result, so the value that remains comes from the
                // last list sent. Example: lists showing 1 and then 3 unread for Bob give 3.
                unread = -1;
                for (Object row : list.getJSONArray("list")) {
                    if (((JSONObject) row).getLongValue("id") == convId) {
                        unread = ((JSONObject) row).getIntValue("unread");
                    }
                }
            }
        }
        return unread;
    }

    private static boolean delivered(SlothMsg msg) {
        SlothMsg stored = ImDbOpera.getInstance().getSlothMsgByUuid(msg.getMsgUniqueId());
        // Counts as delivered only when the stored copy has status 1 and isSend 1.
        return stored != null && stored.getMsgStatus() == 1 && stored.getIsSend() == 1;
    }

    private void bobSends(String body) throws Exception {
        JSONObject frame = JSON.parseObject(body);
        // Fills in the fields the relay frames above carry, with Bob as sender and ME as receiver,
        // then seals the frame with the chat key.
        frame.put("type", 9059);
        frame.put("sender_id", BOB);
        frame.put("receiver_id", ME);
        frame.put("is_troop", 0);
        frame.put("user_type", 0);
        bob.send(AesCipher.encrypt(frame.toJSONString(), ChatConfig.CHAT_AES_KEY));
    }

    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // An 8x8 solid-colour PNG in the cache directory gives the upload a real image file.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What the stand-in file server serves under an uploaded key. */
    private static byte[] fetch(String key) throws Exception {
        // The key is appended directly to ApiServer's base URL, and readAllBytes returns the whole
        // body.
        try (InputStream in = new URL(ApiServer.baseUrl() + key).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void bindable(Application app, Class<?> service, android.os.IBinder binder) {
        // Makes bindService for this intent connect to the given binder.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }
}
