/*
 * Exercises CinemaPrivateActivity as ActivityNavigator opens it from a plain launcher Activity,
 * with RoomSideClient sockets acting as the other member. Those clients log in and join by frames,
 * send chat and call signals through the room server, and read what the server relays back. The
 * test then checks the activity's fields and its fragments' views. Most tests start from ownRoom,
 * which registers a fresh user, keeps CoreService unbindable and waits until the room names that
 * user its host. The P2P tests add FriendsPhone, a socket with its own MultiCallManager and
 * PtpVideoSync, linked to the room by signals. It shares the one PtpModelCache with the room, as
 * both run in this process.
 */
package com.fenvirel.chatroom.cinema;

import static com.fenvirel.AppSteps.register;
import static com.fenvirel.chatroom.RoomSteps.await;
import static com.fenvirel.chatroom.RoomSteps.imAway;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.RoomSideClient;
import com.fenvirel.chatroom.cinema.select.CinemaSelectMovieActivity;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.im.videocall.CallCheckRules;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.platinum.DlanCoreStandIn;
import com.fenvirel.synchfun.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import app.dialog.MessageDialog3;
import app.rtc.MultiCallManager;
import app.rtc.PeerCallback;
import app.upload.NonVipPtpQuota;
import app.upload.PtpModelCache;
import app.upload.PtpVideoSync;
import app.upload.RoomIdHolder;
import app.util2.ActivityNavigator;
import standin.ApiServer;
import standin.StandIns;

/**
 * The private cinema room as the program opens it (ActivityNavigator), with a second member on the
 * room socket: the movie, the chat panel, the studio, the web finder, casting, the ad prompt, an
 * incoming call, and the P2P video list with the friend's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaPrivateActivityTest {

    /** The other member, on the room socket (the screenwall tests name it so). */
    public static final class OtherMember extends RoomSideClient {
        public OtherMember() throws Exception {
        }
    }

    /**
     * The member socket a test opens through joins or friendOnTheLink, closed by tearDown. A test
     * that makes a second one must close the first itself, as the maker sockets are.
     */
    private RoomSideClient other;
    /**
     * Set by open, so tearDown finishes whichever room was opened last. It stays null when a test
     * fails before any room is opened.
     */
    private ActivityController<CinemaPrivateActivity> controller;

    /**
     * Once for the class, before any test registers a user or connects a socket.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @After
    public void tearDown() {
        // Both are null-checked, so a test that failed before opening a room or a socket still
        // tears down.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (other != null) {
            other.close();
        }
    }

    /** Opens the room as the given navigator call does, from the screen before it. */
    private CinemaPrivateActivity open(Consumer<Activity> navigator) {
        // A real launcher is needed because the navigator starts the room from an Activity. Its
        // shadow keeps the intent, and the room is built from it rather than launched.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        navigator.accept(launcher);
        // setup() runs the room through create, start, post-create, resume and visible, so its
        // fragments have views once this returns.
        controller = Robolectric.buildActivity(CinemaPrivateActivity.class, Shadows.shadowOf(launcher).getNextStartedActivity()).setup();
        return controller.get();
    }

    /**
     * A new user's private room with a friend, once it names the user its host. The join may still
     * be on the way: the voice set-up that it starts shows its own toast (no microphone permission
     * here), so a test looks for its toast among those shown.
     */
    private CinemaPrivateActivity ownRoom(String phone, long friend) throws Exception {
        imAway();
        register(phone, "secret4");
        CinemaPrivateActivity room = open(l -> ActivityNavigator.openCinemaPrivate(l, 1, friend));
        // The room's info arrives over the socket after setup. This waits for cinema to be set and
        // for its host to equal selfUserId, testing for null first so getHost is never called on
        // nothing.
        await(() -> room.cinema != null && room.cinema.getHost() == room.selfUserId);
        return room;
    }

    /** The member logs in on the room socket and comes into the room. */
    private void joins(long userId, long roomId) throws Exception {
        other = new OtherMember();
        other.connectBlocking(5, TimeUnit.SECONDS);
        // The login frame. Its 5002 reply must arrive before the join, or the server would not
        // know the socket's user.
        other.send("{\"type\":5001,\"user_id\":" + userId + ",\"term_type\":2}");
        assertNotNull("login", other.await(5002));
        // The join frame for that room, with inout and active both 1. The 5022 reply must carry
        // code 0, or the test fails here.
        other.send("{\"type\":5021,\"b_type\":1,\"user_id\":" + userId + ",\"room_id\":" + roomId + ",\"inout\":1,\"active\":1}");
        assertEquals(0, other.await(5022).getIntValue("code"));
    }

    private static View view(androidx.fragment.app.Fragment panel, int id) {
        // Fragment views are searched inside the fragment, since the same ids may appear in more
        // than one panel.
        return panel.getView().findViewById(id);
    }

    private static void touch(View view, int action) {
        // Down time and event time are the same instant, at (5,5) inside the view. Each call reads
        // a fresh uptime, so a DOWN and a later UP lie as far apart as the test waited between
        // them.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    /** The other member's message of that type, as the room server relays it. */
    private JSONObject otherGets(int type) throws Exception {
        // A null from await means the frame never came. The assertion turns that into a failure
        // that names the type.
        JSONObject message = other.await(type);
        assertNotNull("message " + type, message);
        return message;
    }

    @Test
    public void roomPlaysItsMovieAndTheChatPanelTalksWithTheOtherMember() throws Exception {
        imAway();
        register("13600000401", "secret4");
        File movieFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.mp4");
        try (FileOutputStream out = new FileOutputStream(movieFile)) {
            out.write(new byte[1024]);
        }
        String movieUrl = "file://" + movieFile.getAbsolutePath();
        // the other member makes a two-seat cinema room with the movie and leaves it
        JSONObject movie = new JSONObject();
        movie.put("name", "Home movie");
        movie.put("url", movieUrl);
        RoomSideClient maker = new RoomSideClient();
        maker.connectBlocking(5, TimeUnit.SECONDS);
        maker.send("{\"type\":5001,\"user_id\":9401,\"term_type\":2}");
        maker.await(5002);
        // Permission 0 and two seats. The movie JSON is encoded again as a string, so "content"
        // carries text, not an object.
        maker.send("{\"type\":5011,\"b_type\":1,\"permission\":0,\"max_member\":2,\"content\":" + JSON.toJSONString(movie.toJSONString()) + "}");
        long roomId = maker.await(5012).getJSONObject("room").getLongValue("room_id");
        // The maker leaves before the room opens. Its user id 9401 is used again later when the
        // member joins the open room.
        maker.close();

        // Opened by room id, with 2 and two empty strings as the navigator takes them.
        CinemaPrivateActivity room = open(l -> ActivityNavigator.openCinemaRoom(l, roomId, 2, "", ""));
        await(() -> room.playerLayout.getVideoUrl() != null);
        assertEquals(movieUrl, room.playerLayout.getVideoUrl());
        // The member joins only after the movie has loaded, so every frame it gets from here on
        // comes from an open room.
        joins(9401, roomId);

        // a text from the panel
        ((EditText) view(room.chatFragment, R.id.P3)).setText("hello room");
        // f4 sends what was typed into P3. The server relays it to the member as 11013, with the
        // sender under user.id.
        view(room.chatFragment, R.id.f4).performClick();
        JSONObject text = otherGets(11013);
        assertEquals("hello room", text.getString("content"));
        assertEquals(SessionManager.getInstance().getUserId(), text.getJSONObject("user").getLongValue("id"));

        // a voice message: held a second and a half, uploaded, its address sent
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // a4 is clicked before b4 is held, as the panel needs that order for a voice recording.
        view(room.chatFragment, R.id.a4).performClick();
        touch(view(room.chatFragment, R.id.b4), MotionEvent.ACTION_DOWN);
        // Thread.sleep, not the looper clock, keeps b4 down for 1.5 s. The sent length is then
        // expected to be at least 1.
        Thread.sleep(1500);
        touch(view(room.chatFragment, R.id.b4), MotionEvent.ACTION_UP);
        // The 11023 frame's content is itself a JSON string, so it is parsed a second time to
        // reach length and url.
        JSONObject voice = JSON.parseObject(otherGets(11023).getString("content"));
        assertTrue(voice.getIntValue("length") >= 1);
        assertNotNull(voice.getString("url"));

        // the other member's text and voice reach the panel
        other.send("{\"type\":11011,\"b_type\":1,\"room_id\":" + roomId + ",\"id\":1,\"content\":\"hi back\"}");
        other.send("{\"type\":11021,\"b_type\":1,\"room_id\":" + roomId + ",\"id\":2,\"content\":"
                + JSON.toJSONString(voice.toJSONString()) + "}");
        ListView list = (ListView) view(room.chatFragment, R.id.W3);
        // Four lines: the user's text and voice at positions 0 and 1, then the member's two at 2
        // and 3.
        await(() -> list.getAdapter().getCount() == 4);
        SlothMsg hiBack = (SlothMsg) list.getAdapter().getItem(2);
        assertEquals("hi back", hiBack.getContent());
        // isSend 0 marks a line as received rather than sent by the user.
        assertEquals(0, (int) hiBack.getIsSend());
        SlothMsg voiceBack = (SlothMsg) list.getAdapter().getItem(3);
        assertEquals(7007, (int) voiceBack.getMsgChatType());
        assertEquals(0, (int) voiceBack.getIsSend());
    }

    @Test
    public void studioInvitesPicksAMovieAfterTheAdPromptAndLeaves() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600000413", 9413L);
        // The studio is the room's managerFragment; each of its buttons is clicked by view id.
        CinemaManagerFragment studio = room.managerFragment;

        // B4 starts the friend chooser. Only the started intent is checked; the chooser is never
        // run.
        view(studio, R.id.B4).performClick();
        assertEquals(ImFriChooseActivity.class.getName(), Shadows.shadowOf(room).getNextStartedActivity().getComponent().getClassName());

        view(studio, R.id.F4).performClick();
        // F4 starts the movie picker. Its intent is kept so the result can be sent back against
        // it.
        Intent picker = Shadows.shadowOf(room).getNextStartedActivity();
        assertEquals(CinemaSelectMovieActivity.class.getName(), picker.getComponent().getClassName());
        MovieModel movie = new MovieModel();
        movie.setName("Ours");
        movie.setUrl("http://127.0.0.1/ours.mp4");
        // Result code 1 with a MovieModel under "data", as a pick from the picker.
        Shadows.shadowOf(room).receiveResult(picker, 1, new Intent().putExtra("data", movie));
        // The ad prompt is posted, so the looper runs before the latest dialog is cast. Any other
        // dialog there would fail the cast.
        ShadowLooper.idleMainLooper();
        MessageDialog3 prompt = (MessageDialog3) ShadowDialog.getLatestDialog();
        assertEquals(room.getString(R.string.cinema_ad_title), prompt.getTitleView().getText().toString());
        // Only after the positive button does the room switch movies, so the player's url is
        // awaited after this click.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "http://127.0.0.1/ours.mp4".equals(room.playerLayout.getVideoUrl()));
        assertEquals("http://127.0.0.1/ours.mp4", room.playerLayout.getVideoUrl());

        view(studio, R.id.x4).performClick();
        // x4's leave is posted, so the looper runs before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(room.isFinishing());
    }

    @Test
    public void aVideoFoundInTheWebFinderPlaysInTheRoom() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600000408", 9408L);
        // a video file on a web server (the stand-in serves uploaded files back)
        java.net.HttpURLConnection upload = (java.net.HttpURLConnection) new java.net.URL(ApiServer.baseUrl() + "api/file/upload_file").openConnection();
        upload.setDoOutput(true);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=p4");
        try (java.io.OutputStream out = upload.getOutputStream()) {
            out.write(("--p4\r\nContent-Disposition: form-data; name=\"file\"; filename=\"clip.mp4\"\r\nContent-Type: video/mp4\r\n\r\n").getBytes());
            out.write(new byte[512]);
            out.write("\r\n--p4--\r\n".getBytes());
        }
        String video = JSON.parseObject(new String(upload.getInputStream().readAllBytes())).getJSONObject("data").getString("url");

        // E4 opens the web finder inside cinema_panel_container, which must be visible after the
        // looper runs.
        view(room.managerFragment, R.id.E4).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, room.findViewById(R.id.cinema_panel_container).getVisibility());
        // dk is clicked first. Then the name Yj and address Mj are filled, and Xj hands the
        // address to the room.
        view(room.networkVideoFragment, R.id.dk).performClick();
        ((EditText) view(room.networkVideoFragment, R.id.Yj)).setText("Clip");
        ((EditText) view(room.networkVideoFragment, R.id.Mj)).setText(video);
        view(room.networkVideoFragment, R.id.Xj).performClick();
        await(() -> video.equals(room.playerLayout.getVideoUrl()));
        assertEquals(video, room.playerLayout.getVideoUrl());
        // Once the video plays, the panel container is hidden again.
        assertEquals(View.GONE, room.findViewById(R.id.cinema_panel_container).getVisibility());
    }

    @Test
    public void aVideoCastToTheRoomPlaysAndOneFromAPrivateAddressIsRefused() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600000409", 9409L);
        // The room shows up to casting under cinema_title_format filled with the user's nickname.
        // discover() must list that exact name before anything is cast to it.
        String renderer = String.format(room.getString(R.string.cinema_title_format),
                SessionManager.getInstance().getCurrentUserOrRestore().getNickname());
        assertTrue(DlanCoreStandIn.discover().contains(renderer));

        // cast() reports true even for the private address. The refusal shows in the room as the
        // dlna_private_host_tip toast, after the looper runs.
        assertTrue(DlanCoreStandIn.cast(renderer, "http://192.168.1.20/home.mp4", "Home"));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(room.getString(R.string.dlna_private_host_tip)));

        // A public host name is let through and becomes the player's url.
        assertTrue(DlanCoreStandIn.cast(renderer, "http://video.example/cast.mp4", "Cast"));
        await(() -> "http://video.example/cast.mp4".equals(room.playerLayout.getVideoUrl()));
        assertEquals("http://video.example/cast.mp4", room.playerLayout.getVideoUrl());
    }

    /** The member joins and video-calls the user; the call's prompt shows. */
    private MessageDialog3 videoCallPrompt(CinemaPrivateActivity room, long member) throws Exception {
        // The member joins first; the call signal goes to the room's user only after that.
        joins(member, room.roomId);
        JSONObject call = new JSONObject();
        call.put("signal_type", 104);
        call.put("rtc_type", 3);
        call.put("sender_id", member);
        call.put("receiver_id", room.selfUserId);
        // A 5091 frame addressed by send_to to the room's user. Here content is a JSON object, not
        // a string as in the room-making frame.
        other.send("{\"type\":5091,\"b_type\":1,\"room_id\":" + room.roomId + ",\"send_to\":" + room.selfUserId
                + ",\"content\":" + call.toJSONString() + "}");
        // The prompt is posted from the socket's frame, so it is polled for.
        await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog3);
        return (MessageDialog3) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aMembersVideoCallShowsThePromptAndARefusalAnswersIt() throws Exception {
        // The friend given to ownRoom and the caller are the same id, so the call comes from the
        // room's own friend.
        CinemaPrivateActivity room = ownRoom("13600000416", 9406L);
        MessageDialog3 prompt = videoCallPrompt(room, 9406L);
        assertEquals(room.getString(R.string.X2), prompt.getTitleView().getText().toString());

        // Refusing answers the caller with a 5093 frame whose content has signal_type 105 and
        // is_agree 0.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JSONObject answer = otherGets(5093).getJSONObject("content");
        assertEquals(105, answer.getIntValue("signal_type"));
        assertEquals(0, answer.getIntValue("is_agree"));
    }

    // Accepting without the camera permission answers with a refusal
    @Test
    public void aMembersVideoCallAcceptedWithoutTheCameraIsRefused() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600000417", 9417L);
        // No CAMERA permission is granted in this test. The positive button therefore still
        // produces a 105 answer with is_agree 0, addressed back to the caller 9417.
        videoCallPrompt(room, 9417L).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject answer = otherGets(5093).getJSONObject("content");
        assertEquals(105, answer.getIntValue("signal_type"));
        assertEquals(0, answer.getIntValue("is_agree"));
        assertEquals(9417, answer.getLongValue("receiver_id"));
    }

    /**
     * The friend's phone in the room: on the room socket, with its own peer connection to the user
     * (signals through the room server, as the room sends them) and its own P2P engine on it.
     */
    private final class FriendsPhone extends RoomSideClient implements PeerCallback {
        /**
         * self is the friend's id, user the room's user, whose peer every signal and data call
         * targets, and roomId the room both are in.
         */
        final long self;
        final long user;
        final long roomId;
        final MultiCallManager rtc;
        final PtpVideoSync ptp;

        FriendsPhone(long self, long user, long roomId) throws Exception {
            this.self = self;
            this.user = user;
            this.roomId = roomId;
            // A separate Activity gives the friend's MultiCallManager and PtpVideoSync their own
            // context, apart from the room's.
            Activity phone = Robolectric.buildActivity(Activity.class).setup().get();
            // This object is the PeerCallback, so local descriptions and candidates leave through
            // signal. The listener routes data channel text and bytes into ptp, and peer status
            // into its auto-accept state.
            rtc = new MultiCallManager(phone, phone.getApplicationContext(), this, null, null, false, roomId, 2, new MultiCallManager.MediaEventListener() {
                @Override
                public void onMessage(String message) {
                    ptp.handleDataChannelMessage(message);
                }

                @Override
                public void onPeerError(long peerId) {
                }

                @Override
                public void onData(long peerId, byte[] data) {
                    ptp.handleBinaryMessage(data);
                }

                @Override
                public void onPeerDisconnected(long peerId, boolean closed, String reason) {
                    // A disconnected peer is treated like a status of false, turning auto-accept
                    // off for that peer.
                    ptp.onAutoAcceptChanged(peerId, false);
                }

                @Override
                public void onPeerStatus(long peerId, boolean status) {
                    ptp.onAutoAcceptChanged(peerId, status);
                }
            });
            // Built for user, so the engine's list and transfers belong to the pair of this friend
            // and the room's user.
            ptp = new PtpVideoSync(user, phone);
            // Text, binary and buffered amount all go through rtc to user's peer; the holder
            // passes through unchanged.
            ptp.setDataChannel(new PtpVideoSync.PtpDataChannel() {
                @Override
                public boolean sendText(String text) {
                    return rtc.sendTextMessage(text, user);
                }

                @Override
                public boolean sendBinary(byte[] data, RoomIdHolder holder) {
                    return rtc.sendDataChannelMessage(data, user, holder);
                }

                @Override
                public long getBufferedAmount() {
                    return rtc.getPeerBufferedAmount(user);
                }
            });
        }

        /**
         * Wraps a signal with sender self and receiver user, for example signal(104, "") sends
         * {"signal_type":104,"content":"","sender_id":friend,"receiver_id":user} as a 5091 frame
         * with send_to user.
         */
        void signal(int type, String content) {
            JSONObject call = new JSONObject();
            call.put("signal_type", type);
            call.put("content", content);
            call.put("sender_id", self);
            call.put("receiver_id", user);
            send("{\"type\":5091,\"b_type\":1,\"room_id\":" + roomId + ",\"send_to\":" + user + ",\"content\":" + call.toJSONString() + "}");
        }

        @Override
        public void onMessage(String message) {
            // super runs first, so the frame is still recorded for RoomSideClient's await before
            // it is acted on.
            super.onMessage(message);
            JSONObject frame = JSON.parseObject(message);
            // Signals reach this side as 5093 frames; all other types are left to the base class
            // alone.
            if (frame.getIntValue("type") != 5093) {
                return;
            }
            JSONObject call = frame.getJSONObject("content");
            String content = call.getString("content");
            switch (call.getIntValue("signal_type")) {
                // 105 makes the friend reconnect its peer with user, both flags set.
                case 105:
                    rtc.reconnectPeer(user, true, true);
                    break;
                // 100 and 101 carry a remote offer and answer, and 102 a candidate whose content
                // is JSON with sdpMid, sdpMLineIndex and sdp.
                case 100:
                    rtc.setRemoteDescription(user, new SessionDescription(SessionDescription.Type.OFFER, content));
                    break;
                case 101:
                    rtc.setRemoteDescription(user, new SessionDescription(SessionDescription.Type.ANSWER, content));
                    break;
                case 102:
                    JSONObject ice = JSON.parseObject(content);
                    rtc.addRemoteIceCandidate(user, new IceCandidate(ice.getString("sdpMid"), ice.getIntValue("sdpMLineIndex"), ice.getString("sdp")));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onOffer(long peerId, SessionDescription sdp) {
            signal(101, sdp.description);
        }

        @Override
        public void onAnswer(long peerId, SessionDescription sdp) {
            signal(100, sdp.description);
        }

        @Override
        public void onIceCandidate(long peerId, IceCandidate candidate) {
            signal(102, JSON.toJSONString(candidate));
        }

    }

    @Test
    public void theFriendsVideoShowsInTheP2pListAndComesOverWhole() throws Exception {
        // Granted before the room opens, so the voice link that carries the data channel can be
        // set up.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        CinemaPrivateActivity room = ownRoom("13600000424", 24L);
        // w4 opens the P2P list panel, which needs a looper turn before its views exist.
        view(room.managerFragment, R.id.w4).performClick();
        ShadowLooper.idleMainLooper();
        android.widget.CheckBox autoAccept = (android.widget.CheckBox) view(room.videoPtpFragment, R.id.SC);
        // Clicked only when unchecked, so the box ends up checked whatever its saved state was.
        if (!autoAccept.isChecked()) {
            autoAccept.performClick();
        }

        FriendsPhone friend = friendOnTheLink(room, 24L);

        // the friend's video, offered to the user
        byte[] bytes = new byte[300 * 1024 + 17];
        // 300 KB plus 17 bytes, 307217 in all, filled from a fixed seed so every run sends the
        // same content.
        new Random(24).nextBytes(bytes);
        // On the friend's side the model's room_id is the user and from_type is 1, so it starts at
        // trans_status 4, ready to send.
        VideoPtpModel video = ptpVideo(room.selfUserId, 24L, 1, bytes);
        friend.ptp.addPtpVideo(video);

        // Both phones share one PtpModelCache. The user's copy is found by the video's uuid with
        // 24, the friend's id, and it is whole when trans_status reaches 8.
        await(() -> {
            VideoPtpModel copy = PtpModelCache.getInstance().findModel(video.getUuid(), 24L);
            return copy != null && copy.getTrans_status() == 8;
        });
        VideoPtpModel copy = PtpModelCache.getInstance().findModel(video.getUuid(), 24L);
        assertEquals(8, (int) copy.getTrans_status());
        // The received file at slice_path must match the sent bytes one for one, not just in size.
        assertTrue(java.util.Arrays.equals(bytes, Files.readAllBytes(new File(copy.getSlice_path()).toPath())));
        ListView list = (ListView) view(room.videoPtpFragment, R.id.cD);
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("Beach", ((VideoPtpModel) list.getAdapter().getItem(0)).getName());
        // The friend's link and engine are shut here. The socket is closed by tearDown, because
        // friendOnTheLink stored the friend in other.
        friend.rtc.disconnect();
        friend.ptp.release();
    }

    @Test
    public void aNonVipUsersSeventhImportOfTheDayIsTurnedToTheVipOffer() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600000425", 25L);
        view(room.managerFragment, R.id.w4).performClick();
        ShadowLooper.idleMainLooper();
        // Six imports are recorded for today first, so the import through TC is the seventh.
        for (int i = 0; i < 6; i++) {
            NonVipPtpQuota.addNonVipPtpVideo();
        }
        // TC starts an import. The prompt that follows is accepted, and the test only checks that
        // some activity was started.
        view(room.videoPtpFragment, R.id.TC).performClick();
        ShadowLooper.idleMainLooper();
        ((MessageDialog3) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(Shadows.shadowOf(room).getNextStartedActivity());
    }

    /** The friend comes in and asks for the room's voice link, which carries the data channel. */
    private FriendsPhone friendOnTheLink(CinemaPrivateActivity room, long friendId) throws Exception {
        // Stored in other, so tearDown closes this socket as well.
        FriendsPhone friend = new FriendsPhone(friendId, room.selfUserId, room.roomId);
        other = friend;
        friend.connectBlocking(5, TimeUnit.SECONDS);
        // Login and join are sent without awaiting their replies; instead the room's member count
        // reaching 2 shows the join took effect.
        friend.send("{\"type\":5001,\"user_id\":" + friendId + ",\"term_type\":2}");
        friend.send("{\"type\":5021,\"b_type\":1,\"user_id\":" + friendId + ",\"room_id\":" + room.roomId + ",\"inout\":1,\"active\":1}");
        await(() -> room.members.size() == 2);
        // An empty 104 signal asks the room's user for the voice link. The wait ends only when
        // both engines report a connection.
        friend.signal(104, "");
        await(() -> room.ptpVideoSync.isConnected() && friend.ptp.isConnected());
        return friend;
    }

    /**
     * A whole video on a phone's P2P list with the other phone (roomId: that phone's user), from
     * fromUid: its own (from type 1, ready to send) or one it received (2, there to play).
     */
    private static VideoPtpModel ptpVideo(long roomId, long fromUid, int fromType, byte[] bytes) throws Exception {
        // A temp file in the cache dir holds the bytes, and its path serves as both path and
        // slice_path.
        File file = File.createTempFile("beach", ".mp4", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), bytes);
        VideoPtpModel video = new VideoPtpModel();
        video.setUuid(UUID.randomUUID().toString());
        video.setName("Beach");
        video.setRoom_id(roomId);
        // from_type 1 marks the phone's own video, mine 1, while any other type is received, mine
        // 0.
        video.setMine(fromType == 1 ? 1 : 0);
        video.setFrom_type(fromType);
        video.setFile_type(1);
        video.setType(1);
        video.setStatus(1);
        video.setPath(file.getPath());
        // size and current_size are equal, so the model counts as a complete file.
        video.setSize((long) bytes.length);
        video.setCurrent_size((long) bytes.length);
        video.setDuration(3L);
        video.setSlice_id(1);
        video.setSlice_start(0L);
        video.setSlice_end(3000L);
        video.setSlice_duration(3L);
        video.setSlice_status(1);
        video.setSlice_path(file.getPath());
        video.setSlice_size((long) bytes.length);
        video.setPlay_mode(1);
        // 4 for a video ready to send, 8 for one already received whole, the status the transfer
        // test waits for.
        video.setTrans_status(fromType == 1 ? 4 : 8);
        video.setTrans_progress(0);
        video.setHide(0);
        video.setTime(System.currentTimeMillis());
        video.setFrom_uid(fromUid);
        // Added to the shared cache before returning, so a list opened later already sees it.
        PtpModelCache.getInstance().addModel(video);
        return video;
    }

    @Test
    public void theP2pListOpenedAfterTheLinkIsUpSendsAVideo() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.INTERNET);
        // The friend's id 2401 is also the room_id of the user's own video, so the video belongs
        // to the list with that friend.
        CinemaPrivateActivity room = ownRoom("13600002401", 2401L);
        FriendsPhone friend = friendOnTheLink(room, 2401L);
        VideoPtpModel video = ptpVideo(2401L, room.selfUserId, 1, new byte[4096]);
        // the friend's phone takes what comes in its list with the user
        PtpModelCache.getInstance().setAutoAccept(true, room.selfUserId);

        // The list is opened only after the link is up, unlike the test that opens it first.
        view(room.managerFragment, R.id.w4).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) view(room.videoPtpFragment, R.id.cD);
        await(() -> list.getAdapter().getCount() == 1);
        // The row view is built fresh from the adapter, and Cz on row 0 is clicked to send the
        // video.
        list.getAdapter().getView(0, null, list).findViewById(R.id.Cz).performClick();
        // The friend's copy is filed under the user's id, the other side of the pair.
        await(() -> PtpModelCache.getInstance().findModel(video.getUuid(), room.selfUserId) != null);
        assertNotNull("the friend's phone has the offer", PtpModelCache.getInstance().findModel(video.getUuid(), room.selfUserId));
        friend.rtc.disconnect();
        friend.ptp.release();
    }

    @Test
    public void aReceivedVideoTappedInTheListPlaysInARoomFromItsOwnCopy() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600002402", 2402L);
        // A received copy from 2402, type 2, so trans_status 8 and playable at once.
        VideoPtpModel copy = ptpVideo(2402L, 2402L, 2, new byte[4096]);
        view(room.managerFragment, R.id.w4).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) view(room.videoPtpFragment, R.id.cD);
        await(() -> list.getAdapter().getCount() == 1);
        // ZC on row 0 plays the video; the player's url becomes the copy's slice_path.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ZC).performClick();
        await(() -> copy.getSlice_path().equals(room.playerLayout.getVideoUrl()));

        // a room that opens on that movie (the friend's, as it comes in) finds it by its own copy
        controller.pause().stop().destroy();
        // The first room is destroyed before a new one opens with the same friend, so only one
        // room lives at a time. tearDown then finishes the second.
        CinemaPrivateActivity again = open(l -> ActivityNavigator.openCinemaPrivate(l, 1, 2402L));
        // The reopened room starts on that movie and plays it from the same copy.
        await(() -> copy.getSlice_path().equals(again.playerLayout.getVideoUrl()));
        assertEquals(copy.getSlice_path(), again.playerLayout.getVideoUrl());
    }

    // The friend already in the room gets the change as a room notice
    @Test
    public void aReceivedVideoTheSenderTapsPlaysInTheFriendsOpenRoomFromItsOwnCopy() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600002412", 2412L);
        VideoPtpModel copy = ptpVideo(2412L, 2412L, 2, new byte[4096]);
        joins(2412L, room.roomId);
        JSONObject movie = new JSONObject();
        movie.put("name", "Beach");
        // The url is a device path that is not the copy's file. r_id local_video and pushWallDes
        // carrying the copy's uuid are sent with it.
        movie.put("url", "/storage/emulated/0/DCIM/beach.mp4");
        movie.put("r_id", "local_video");
        movie.put("pushWallDes", copy.getUuid());
        // A 5071 frame from the member, with the movie JSON encoded as a string in content.
        other.send("{\"type\":5071,\"b_type\":1,\"room_id\":" + room.roomId + ",\"content\":" + JSON.toJSONString(movie.toJSONString()) + "}");
        await(() -> room.playerLayout.getVideoUrl() != null);
        // The player ends on the copy's slice_path, not the url sent, so the uuid picks the file.
        assertEquals(copy.getSlice_path(), room.playerLayout.getVideoUrl());
    }

    // Mend VideoPtpAdapter.java: the long-pressed row's menu acts on that row
    @Test
    public void hidingTheSecondVideoOfTheP2pListHidesThatVideo() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600002406", 2406L);
        // Two received videos with the same friend, so the list shows two rows.
        ptpVideo(2406L, 2406L, 2, new byte[16]);
        ptpVideo(2406L, 2406L, 2, new byte[16]);
        view(room.managerFragment, R.id.w4).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) view(room.videoPtpFragment, R.id.cD);
        await(() -> list.getAdapter().getCount() == 2);
        // Row 0's item is kept to check, by identity, that it is the one left.
        Object kept = list.getAdapter().getItem(0);
        // The long press is on row 1's ZC, built fresh by the adapter.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ZC).performLongClick();
        android.widget.LinearLayout menu = (android.widget.LinearLayout)
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's second entry, which the test name calls hiding, is clicked. The list must
        // then hold only the first item, the same object.
        menu.getChildAt(1).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(kept == list.getAdapter().getItem(0));
    }

    @Test
    public void invitingBeforeAnyMovieSendsTheCard() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600002403", 2403L);
        view(room.managerFragment, R.id.B4).performClick();
        Intent chooser = Shadows.shadowOf(room).getNextStartedActivity();
        // The chooser's result uses result code 101 and a long[] of friend ids under "friends". No
        // movie has been set yet, and the v7 toast is expected.
        Shadows.shadowOf(room).receiveResult(chooser, 101, new Intent().putExtra("friends", new long[]{2403L}));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedToast(room.getString(R.string.v7)));
    }

    @Test
    public void aPanelLineLosesItsSpinnerWhenTheRoomServerAcknowledgesIt() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600002404", 2404L);
        ((EditText) view(room.chatFragment, R.id.P3)).setText("seen?");
        view(room.chatFragment, R.id.f4).performClick();
        ListView list = (ListView) view(room.chatFragment, R.id.W3);
        // The user's own line at position 0 is polled until its status is 1, set when the server
        // acknowledges it.
        await(() -> ((SlothMsg) list.getAdapter().getItem(0)).getMsgStatus() == 1);
        // A fresh row view from the adapter shows the spinner Lk gone for a line with that status.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.Lk).getVisibility());
    }

    @Test
    public void theDlnaRefusalNoteShowsInThePanelAsASentLine() throws Exception {
        CinemaPrivateActivity room = ownRoom("13600002405", 2405L);
        // The same private-address cast as the casting test, here checked in the chat panel
        // instead of the toast.
        assertTrue(DlanCoreStandIn.cast(String.format(room.getString(R.string.cinema_title_format),
                SessionManager.getInstance().getCurrentUserOrRestore().getNickname()), "http://192.168.1.20/home.mp4", "Home"));
        ListView list = (ListView) view(room.chatFragment, R.id.W3);
        await(() -> list.getAdapter().getCount() == 1);
        SlothMsg note = (SlothMsg) list.getAdapter().getItem(0);
        // The panel line is dlna_private_host_message with the cast's title "Home" filled in, and
        // isSend 1 marks it as sent.
        assertEquals(String.format(room.getString(R.string.dlna_private_host_message), "Home"), note.getContent());
        assertEquals(1, (int) note.getIsSend());
    }

    /** A movie frame as the player would give it, mostly skin coloured. */
    private static Bitmap skinFrame() {
        // 64 by 48, 3072 pixels, every one the same colour.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFFE0A080);
        return frame;
    }

    // Robolectric's TextureView gives the player no frame, so the frame is
    // handed to the room's check; the audit (the API stand-in) refuses it
    @Test
    public void aFailedCaptureCheckPromptsThenTellsThePeerAndClosesTheRoom() throws Exception {
        // Both rules are static, so they are saved here and restored in finally for the tests that
        // run after.
        int mode = CallCheckRules.rule1ModeCode;
        int strikes = CallCheckRules.rule3VipSwitch;
        // the rules as the server sets them: every user is checked, the second strike ends the room
        CallCheckRules.rule1ModeCode = 1;
        CallCheckRules.rule3VipSwitch = 2;
        try {
            CinemaPrivateActivity room = ownRoom("13600000411", 9412L);
            joins(9412, room.roomId);
            // The frame goes to the room's check directly. The first failed check must show the
            // prompt titled o and leave the room open.
            room.checkFrame(skinFrame());
            await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog3);
            assertEquals(room.getString(R.string.o), ((MessageDialog3) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
            assertFalse("one strike is not enough", room.isFinishing());

            // The second failed check sends the member a 5093 frame with signal_type 103, and then
            // the room finishes.
            room.checkFrame(skinFrame());
            assertEquals(103, otherGets(5093).getJSONObject("content").getIntValue("signal_type"));
            await(room::isFinishing);
            assertTrue(room.isFinishing());
        } finally {
            CallCheckRules.rule1ModeCode = mode;
            CallCheckRules.rule3VipSwitch = strikes;
        }
    }
}
