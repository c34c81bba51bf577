package com.fenvirel.chatroom;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ChatConfig;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Another member on the room socket (the room server at ChatConfig.ROOM_CHAT_DOMAIN). */
public class RoomSideClient extends WebSocketClient {
    private final LinkedBlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    public RoomSideClient() throws Exception {
        super(new URI(ChatConfig.ROOM_CHAT_DOMAIN));
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        received.add(JSON.parseObject(message));
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }

    /** Waits (running the app's main looper) for the next message of the given type, up to about 20 s. */
    public JSONObject await(int type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            JSONObject m = received.poll(100, TimeUnit.MILLISECONDS);
            if (m != null && m.getIntValue("type") == type) {
                return m;
            }
        }
        return null;
    }

    /** The member userId makes a 20-seat cinema room showing the movie "First" and leaves; answers its id. */
    public static long cinemaRoomWithFirstMovie(long userId) throws Exception {
        RoomSideClient maker = new RoomSideClient();
        maker.connectBlocking(5, TimeUnit.SECONDS);
        maker.send("{\"type\":5001,\"user_id\":" + userId + "}");
        maker.send("{\"type\":5011,\"b_type\":1,\"permission\":1,\"max_member\":20,\"content\":"
                + JSON.toJSONString("{\"name\":\"First\",\"url\":\"http://127.0.0.1/first.mp4\"}") + "}");
        long roomId = maker.await(5012).getJSONObject("room").getLongValue("room_id");
        maker.close();
        return roomId;
    }
}
