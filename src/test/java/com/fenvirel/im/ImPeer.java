package com.fenvirel.im;

import app.crypto.AesCipher;
import app.strategy.NetworkAccessManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ChatConfig;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another user's phone on the IM server that the chat relay stands in for: it logs in and speaks
 * the server's protocol (AES frames) while the app runs.
 */
public final class ImPeer extends WebSocketClient {

    public final long id;
    private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

    public ImPeer(long id) throws Exception {
        super(new URI(NetworkAccessManager.getWsUrl()));
        this.id = id;
        connectBlocking();
        send("{\"type\":9025,\"client_user_id\":" + id + ",\"session\":\"s\",\"end_type\":2}");
        next(9026);
    }

    /** Sends one frame; a request gets a uuid and its answer is awaited. */
    public JSONObject ask(String json) throws Exception {
        JSONObject frame = JSON.parseObject(json);
        frame.put("uuid", UUID.randomUUID().toString());
        send(frame.toJSONString());
        return next(frame.getIntValue("type") + 1);
    }

    @Override
    public void send(String json) {
        super.send(AesCipher.encrypt(json, ChatConfig.CHAT_AES_KEY));
    }

    /** The next frame of this type that reached this phone, skipping others. */
    public JSONObject next(int type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ImTestServer.tick();
            JSONObject f = frames.poll(20, TimeUnit.MILLISECONDS);
            if (f != null && f.getIntValue("type") == type) {
                return f;
            }
        }
        throw new AssertionError("no frame of type " + type);
    }

    @Override public void onOpen(ServerHandshake handshake) { }
    @Override public void onMessage(String message) {
        frames.add(JSON.parseObject(AesCipher.decrypt(message, ChatConfig.CHAT_AES_KEY)));
    }
    @Override public void onClose(int code, String reason, boolean remote) { }
    @Override public void onError(Exception ex) { }
}
