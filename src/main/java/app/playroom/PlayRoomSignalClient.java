/*
 * Runs the play room's WebSocket signalling. Outgoing frames are fastjson objects sent as text.
 * Most senders queue a task on a serial executor that sends only while the socket reports
 * connected. Incoming text frames are parsed in the connection handler: a ping gets an encrypted
 * pong, other frames are filtered by b_type and room id, checked for an error code, and routed to
 * the PlayRoomSignalCallback by type. Expected order is construct, connect, then sendLogin and
 * sendJoinRoom; reconnect replaces the socket, and leaveRoom sends a leave frame and tears
 * everything down.
 */
package app.playroom;

import app.crypto.AesCipher;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.PlayRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.HashMap;

import chatroom.ChatRoomManager;
import chatroom.RoomTimeCallback;
import chatroom.SerialExecutor;

import app.util2.BitmapUtil;
import app.util2.Logger;

/**
 * web socket client
 */
public class PlayRoomSignalClient implements RoomTimeCallback {
    /**
     * Runs socket creation, connect and the queued senders one task at a time, off the caller's
     * thread.
     */
    private final SerialExecutor executor = new SerialExecutor();
    private final String logTag = "PlayRoomSignalClient ";
    /**
     * Set to null by leaveRoom, after which callbacks from the handler find no listener.
     */
    private PlayRoomSignalCallback listener;
    /**
     * Created on the executor, replaced by reconnect, nulled by leaveRoom; readers copy it into a
     * local before checking so a concurrent null cannot land between check and use.
     */
    private WebSocketConnection webSocket;
    private boolean connected;
    /**
     * Set by sendJoinRoom and read by the b_type filter in onTextMessage.
     */
    private long targetRoomId;

    public PlayRoomSignalClient(PlayRoomSignalCallback listener) {
        this.listener = listener;
        executor.start();
        // The socket is created inside an executor task, so webSocket stays null until that task
        // runs; sendText and isConnected handle the null.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                webSocket = new WebSocketConnection();
            }
        });
    }

    /**
     * Nothing is sent while webSocket is null. The full text is logged before it is sent.
     */
    private void sendText(String text) {
        Logger.debug("PlayRoomSignalClient sendTextMessage: " + text);
        // Local copy so the null check and the send use the same reference.
        WebSocketConnection socket = webSocket;
        if (socket != null)
            socket.sendTextMessage(text);
    }

    @Override
    public void onResult(final int bType, final long roomId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) return;
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 5031);
                    jsonObject.put("b_type", bType);
                    jsonObject.put("room_id", roomId);
                    sendText(JSON.toJSONString(jsonObject));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * data must be non-null with String keys, or the task throws. Its entries are put after the
     * fixed fields, so a data key such as "type" replaces that field; for example, {"type": 1}
     * sends type 1.
     */
    public void sendContentChange(final int bType, final long roomId, final String content, final HashMap data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) return;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("room_id", roomId);
                jsonObject.put("content", content);
                jsonObject.put("b_type", bType);
                jsonObject.put("type", 5071);
                for (Object key : data.keySet()) {
                    jsonObject.put((String) key, data.get(key));
                }
                sendText(jsonObject.toJSONString());

                Logger.info("PlayRoomSignalClient changeContent " + jsonObject.toJSONString());
            }
        });

    }

    /**
     * Uses the webSocket field directly, so it relies on the constructor's task or reconnect
     * having created the socket first; exceptions are printed, not retried.
     */
    public void connect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    webSocket.connect(ChatConfig.ROOM_CHAT_DOMAIN, new WebSocket.ConnectionHandler() {
                        @Override
                        public void onOpen() {
                            // Only onOpen sets this flag; the send paths check the socket through
                            // isConnected instead.
                            connected = true;
                            if (listener != null) {
                                listener.onConnectionChanged(true);
                            }
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            if (listener != null) {
                                listener.onConnectionChanged(false);
                            }
                        }

                        @Override
                        public void onBinaryMessage(byte[] data) {
                        }

                        @Override
                        public void onRawTextMessage(byte[] payload) {
                        }

                        @Override
                        public void onTextMessage(String s) {
                            Logger.debug("PlayRoomSignalClient onTextMessage: " + s);
                            // Null or empty frames are ignored.
                            if (s == null || s.length() <= 0) return;
                            try {
                                JSONObject jsonObject = JSON.parseObject(s);
                                Object o = jsonObject.get("type");
                                // Only a String type of "ping" is answered. Numeric types fall
                                // through to the routing below, where getIntValue reads them. The
                                // pong is encrypted with AesCipher and any failure is swallowed.
                                if (o instanceof String && "ping".equals(jsonObject.getString("type"))) {
                                    try {
                                        webSocket.sendTextMessage(AesCipher.encrypt("{\"type\":\"pong\"}", ChatConfig.CHAT_AES_KEY));
                                    } catch (Exception ignore) {
                                    }
                                } else {
                                    // When room_id is absent or 0, the id is taken from the nested
                                    // "room" object if it parses.
                                    long receiveRoomId = jsonObject.getLongValue("room_id");
                                    if (receiveRoomId == 0L) {
                                        ChatRoomModel model = jsonObject.getObject("room", ChatRoomModel.class);
                                        if (model != null) {
                                            receiveRoomId = model.getId();
                                        }
                                    }
                                    int type = jsonObject.getIntValue("type");
                                    int bType = jsonObject.getIntValue("b_type");
                                    // A frame with positive b_type passes only when b_type is 13
                                    // and either no room is targeted or it matches. Example:
                                    // targetRoomId 42, b_type 13, room 7 is dropped and
                                    // sendMemberInOut(13, current user, 7, false) is called; room
                                    // 42 passes; b_type 0 always passes.
                                    if (bType > 0 && (bType != 13 || (targetRoomId > 0 && targetRoomId != receiveRoomId))) {
                                        if (receiveRoomId > 0)
                                            ChatRoomManager.getInstance().sendMemberInOut(bType, SessionManager.getInstance().getUserId(), receiveRoomId, false);
                                        return;
                                    }
                                    long modify_time = jsonObject.getLongValue("clock");
                                    int status = jsonObject.getIntValue("code");
                                    // Any nonzero code stops dispatch after logging, and 2001 also
                                    // shows a toast. Every callback below therefore receives
                                    // status 0.
                                    if (status != 0) {
                                        Log.e(logTag, "onTextMessage error code " + status + " s:" + s);
                                        if (status == 2001)
                                            BitmapUtil.showToastResId(R.string.room_request_failed);
                                        return;
                                    }
                                    // Types above 11000 go by their last digit: 2 gives onGiftSent
                                    // and 3 gives onMessageReceived. Types from 10001 to 11000 all
                                    // go to onMemberExtraUpdated, and a last digit of 3 adds the
                                    // "data" string to the map. For example, 11012 % 10 = 2 gives
                                    // onGiftSent.
                                    if (type > 11000) {

                                        if (type % 10 == 2) {
                                            listener.onGiftSent(type, bType, status, jsonObject.getLongValue("id"));
                                        } else if (type % 10 == 3) {

                                            listener.onMessageReceived(type, bType, jsonObject.getObject("user", RoomMemberModel.class), jsonObject.getString("content"));
                                        }

                                    } else if (type > 10000) {
                                        HashMap data = new HashMap();
                                        if (type % 10 == 3) data.put("data", jsonObject.getString("data"));
                                        listener.onMemberExtraUpdated(type, bType, modify_time, jsonObject.getObject("user", RoomMemberModel.class), data);
                                    } else {


                                        // Lower types are split by last digit, then matched
                                        // exactly; other digits and unlisted types are ignored.
                                        // Example: 5022 % 10 = 2, so it calls onJoinInOut with the
                                        // parsed ChatRoomModel.
                                        switch (type % 10) {
                                            case 2:
                                                switch (type) {
                                                    case 5012:
                                                        listener.onRoomCreated(status, bType, jsonObject.getObject("room", PlayRoomModel.class));
                                                        break;
                                                    case 5022:
                                                        listener.onJoinInOut(status, bType, jsonObject.getObject("room", ChatRoomModel.class));
                                                        break;
                                                    case 5032:
                                                        listener.onRoomInfoGot(status, bType, jsonObject.getObject("room", PlayRoomModel.class));
                                                        break;
                                                    case 5042:
                                                    case 5052:
                                                    case 5062:
                                                    case 5072:
                                                    case 5132:
                                                        // The exact type is passed through so one callback
                                                        // can tell these five seat types apart.
                                                        listener.onSeatChanged(status, type, bType, 0L);
                                                        break;
                                                    case 5002:
                                                        listener.onRoomEnded();
                                                        break;
                                                    case 5082:
                                                        listener.onRoomDisbanded(modify_time);
                                                        break;
                                                }
                                                break;
                                            case 3:
                                                switch (type) {
                                                    case 5043:
                                                        listener.onMemberKicked(bType, jsonObject.getObject("user", RoomMemberModel.class));
                                                        break;
                                                    case 5063:
                                                        listener.onCountChanged(bType, jsonObject.getIntValue("permission"));
                                                        break;
                                                    case 5073:
                                                        listener.onNoticeReceived(bType, jsonObject.getString("content"));
                                                        break;
                                                    case 5133:
                                                        listener.onRoomClosed(bType);
                                                        break;
                                                    case 5023:
                                                        // inout and active count as true only when exactly
                                                        // 1.
                                                        listener.onMicStateChanged(bType, jsonObject.getObject("user", RoomMemberModel.class), jsonObject.getLongValue("host"), jsonObject.getIntValue("inout") == 1, jsonObject.getIntValue("active") == 1);
                                                        break;
                                                    case 5053:
                                                        listener.onUserStatusChanged(bType, jsonObject.getLongValue("host"));
                                                        break;
                                                    case 5093:
                                                        MsgVideoCall chatCall = jsonObject.getObject("content", MsgVideoCall.class);
                                                        RoomMemberModel roomMemberModel = jsonObject.getObject("user", RoomMemberModel.class);
                                                        // The call is skipped unless both the content and
                                                        // the user parse to non-null objects.
                                                        if (chatCall != null && roomMemberModel != null)
                                                            listener.onVideoCallReceived(bType, roomMemberModel, chatCall);
                                                        break;
                                                }
                                                break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse or listener exception is printed and that frame is
                                // dropped without affecting later frames.
                                e.printStackTrace();

                            }
                        }
                    });
                } catch (WebSocketException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not the executor. It sends an inout 0 frame, clears the
     * listener, stops the executor, then nulls webSocket before disconnecting, so isConnected
     * afterwards returns false and any later send finds no socket.
     */
    public void leaveRoom(int bType, long userId, long roomId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", 5021);
            jsonObject.put("b_type", bType);
            jsonObject.put("user_id", userId);
            jsonObject.put("room_id", roomId);
            jsonObject.put("inout", 0);
            sendText(JSON.toJSONString(jsonObject));
        } catch (Exception e) {
            e.printStackTrace();
        }
        listener = null;
        executor.stop();
        WebSocketConnection socket = webSocket;
        webSocket = null;
        if (socket != null)
            socket.disconnect();
    }

    /**
     * Sends only type and room_id.
     */
    public void sendRoomStatus(final int bType, final long roomId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) return;
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 5081);
                    jsonObject.put("room_id", roomId);
                    sendText(JSON.toJSONString(jsonObject));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reflects the socket's own state rather than the connected field, and is false before the
     * socket exists or after leaveRoom.
     */
    public boolean isConnected() {
        WebSocketConnection socket = webSocket;
        if (socket != null)
            return socket.isConnected();
        return false;
    }

    public void sendJoinRoom(final int bType, final long userId, final long roomId, final boolean inOut) {
        // Set on the caller's thread before the task is queued, so the incoming filter targets
        // this room even before the join frame goes out.
        targetRoomId = roomId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 5021);
                    jsonObject.put("b_type", bType);
                    jsonObject.put("user_id", userId);
                    jsonObject.put("room_id", roomId);
                    // true maps to 1 and false to 0; active is always 1.
                    jsonObject.put("inout", inOut ? 1 : 0);
                    jsonObject.put("active", 1);
                    sendText(JSON.toJSONString(jsonObject));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void sendLogin(final long userId, final String session) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", 5001);
                    jsonObject.put("user_id", userId);
                    jsonObject.put("term_type", 2);
                    jsonObject.put("session", session);
                    // the session token is not written to the log
                    Logger.debug("PlayRoomSignalClient sendTextMessage: login " + userId);
                    // Writes to webSocket directly instead of through sendText, whose log line
                    // would contain the whole JSON.
                    webSocket.sendTextMessage(JSON.toJSONString(jsonObject));
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }
        });
    }

    /**
     * extras is optional; a non-String key throws ClassCastException, which is caught, so the
     * frame is not sent.
     */
    public void sendMessage(final int type, final int bType, final long roomId, final long sendTo, final HashMap extras) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) return;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", type);
                    jsonObject.put("b_type", bType);
                    jsonObject.put("room_id", roomId);
                    jsonObject.put("send_to", sendTo);
                    if (extras != null)
                        for (Object key : extras.keySet()) {
                            jsonObject.put((String) key, extras.get(key));
                        }
                    sendText(JSON.toJSONString(jsonObject));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread without the connection check, so it is dropped only when
     * webSocket is null. msgContentVideoCall must be non-null because its message type is read.
     */
    public void sendVideoCall(final int bType, final long roomId, final long sendTo, final MsgVideoCall msgContentVideoCall) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", 5091);
        jsonObject.put("b_type", bType);
        jsonObject.put("room_id", roomId);
        jsonObject.put("send_to", sendTo);
        jsonObject.put("content", msgContentVideoCall);
        jsonObject.put("message_type", msgContentVideoCall.getMessage_type());
        sendText(JSON.toJSONString(jsonObject));
    }

    /**
     * volatile so a time written by one caller of reconnect is visible to callers on other
     * threads.
     */
    private volatile long lastConnectTime = 0;

    public void reconnect() {
        // Calls within 5000 ms of the last attempt, or while connected, return at once. For
        // example, with attempts at 1000 and 3000 ms the second is ignored, while one at 6500 ms
        // goes ahead. The initial 0 lets the first call through.
        if (System.currentTimeMillis() - lastConnectTime < 5000 || isConnected())
            return;
        lastConnectTime = System.currentTimeMillis();
        // The task disconnects and drops any old socket, creates a new one, then connect() queues
        // a further task that opens it.
        executor.execute(() -> {
            if (webSocket != null) {
                if (webSocket.isConnected()) {
                    try {
                        webSocket.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                webSocket = null;
            }
            webSocket = new WebSocketConnection();
            connect();
        });
    }
}
