/*
 * Keeps one WebSocket connection to the room chat server. It turns incoming JSON frames into calls
 * on a CinemaSignalListener and builds outgoing room requests as JSON text. The constructor and
 * reconnect create the connection object inside executor tasks, and most senders also queue their
 * work there and send nothing while the socket is not connected. Incoming frames are filtered by
 * b_type and by currentRoomId, which joinInOutRoom sets, then routed on their numeric type. Every
 * close calls reconnect, which allows at most one rebuild every five seconds and then calls
 * connectToServer again.
 */
package app.websocket;

import app.call.CinemaSignalListener;
import app.crypto.AesCipher;
import app.util2.Logger;

import chatroom.ChatRoomManager;
import chatroom.RoomTimeCallback;
import chatroom.SerialExecutor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.CinemaSyncOrderModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Also acts as a RoomTimeCallback: onResult turns that callback into a room info request over the
 * same socket.
 */
public class RoomWebSocketClient implements RoomTimeCallback {

    private CinemaSignalListener listener;
    private volatile boolean connected;
    /**
     * Runs connection setup and most sends off the caller's thread; it is started in the
     * constructor and shut down by leaveRoom.
     */
    private final SerialExecutor executor = new SerialExecutor();
    private final String logTag = "sloth->WSClient ";
    /**
     * Replaced on every reconnect and set to null by leaveRoom, so code that reads it outside
     * executor tasks may see null.
     */
    private WebSocketConnection webSocket;
    /**
     * Room last passed to joinInOutRoom; 0 or below means no room filter, so b_type 1 frames from
     * any room are accepted.
     */
    private volatile long currentRoomId;
    /**
     * Milliseconds of the last reconnect that actually rebuilt the connection; starting at 0 lets
     * the first reconnect run at once.
     */
    private volatile long lastReconnectTime = 0;
    /**
     * True while a delay thread waits to retry, so repeated calls inside the five-second window
     * start at most one such thread.
     */
    private volatile boolean retryPending;

    /**
     * webSocket stays null until the queued task runs, and isConnected returns false until then.
     */
    public RoomWebSocketClient(CinemaSignalListener listener) {
        this.listener = listener;
        executor.start();
        this.executor.execute(() -> {
            RoomWebSocketClient.this.webSocket = new WebSocketConnection();
        });
    }

    /**
     * Asks the connection object rather than the connected flag; false before the object exists or
     * after leaveRoom has cleared it.
     */
    public boolean isConnected() {
        if (webSocket != null) {
            return webSocket.isConnected();
        }
        return false;
    }

    /**
     * The queued task connects whatever object webSocket holds when it runs, which reconnect has
     * already replaced; a WebSocketException is only printed and is not reported to the listener.
     */
    public void connectToServer() {
        Logger.debug(logTag + "connectToServer 执行连接请求. ");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    webSocket.connect(ChatConfig.ROOM_CHAT_DOMAIN, new WebSocket.ConnectionHandler() {

                        @Override
                        public void onOpen() {
                            connected = true;
                            listener.onWsStatus(true);
                        }

                        @Override
                        public void onTextMessage(String payload) {
                            Logger.debug(logTag + "onTextMessage: " + payload);
                            // Null or empty frames are ignored; any parse or listener failure
                            // below is caught and printed, so one bad frame does not stop later
                            // ones.
                            if (payload != null && payload.length() > 0) {
                                try {
                                    JSONObject data = JSON.parseObject(payload);
                                    Object ttype = data.get("type");
                                    // A frame whose type is the string ping gets an AES-encrypted
                                    // pong made with ChatConfig.CHAT_AES_KEY and goes no further;
                                    // every other frame is read below with a numeric type.
                                    if (ttype instanceof String && "ping".equals(data.getString("type"))) {
                                        try {
                                            webSocket.sendTextMessage(AesCipher.encrypt("{\"type\":\"pong\"}", ChatConfig.CHAT_AES_KEY));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // room_id comes from the top level or, when that is
                                        // missing or 0, from the id of an embedded room object; it
                                        // stays 0 when neither is present.
                                        long room_id = data.getLongValue("room_id");
                                        if (room_id == 0) {
                                            ChatRoomModel room = data.getObject("room", ChatRoomModel.class);
                                            if (room != null) {
                                                room_id = room.getId();
                                            }
                                        }

                                        // Missing type or b_type fields read as 0, which puts a
                                        // frame with no b_type through the filter below.
                                        int type = data.getIntValue("type");
                                        int b_type = data.getIntValue("b_type");

                                        // 只处理 b_type 为 1 且属于当前房间的消息, 其余情况离开该房间
                                        if (b_type <= 0 || (b_type == 1 && (currentRoomId <= 0 || currentRoomId == room_id))) {
                                            // clock and code default to 0 when absent and are only
                                            // passed on to the listener.
                                            long clock = data.getLongValue("clock");
                                            int code = data.getIntValue("code");
                                            // Types above 11000 are split by their last digit:
                                            // 11012 ends in 2 and becomes onGiftSent with the
                                            // sender taken from id, 11013 ends in 3 and becomes
                                            // onMessageReceived, and other endings are dropped.
                                            if (type > 11000) {
                                                if (type % 10 == 2) {
                                                    long user_id = data.getLongValue("id");
                                                    listener.onGiftSent(type, b_type, code, user_id);
                                                } else if (type % 10 == 3) {
                                                    RoomMemberModel userModel = data.getObject("user", RoomMemberModel.class);
                                                    String content = data.getString("content");
                                                    listener.onMessageReceived(type, b_type, userModel, content);
                                                }
                                            } else if (type > 10000) {
                                                // Types 10001 to 11000 always reach
                                                // onMemberExtraUpdated; only those ending in 3, such
                                                // as 10013, add an order entry, and the rest pass an
                                                // empty map.
                                                HashMap dataHash = new HashMap();
                                                if (type % 10 == 3) {
                                                    // The whole payload is parsed as the order, so its
                                                    // fields are read from the top level of the frame. A
                                                    // zero user id is filled from the embedded user; if
                                                    // that user is missing, the call throws and the
                                                    // outer catch skips the listener call.
                                                    CinemaSyncOrderModel order = JSON.parseObject(payload, CinemaSyncOrderModel.class);
                                                    if (order.getUserId() == 0) {
                                                        order.setUserId(data.getObject("user", RoomMemberModel.class).getUserId());
                                                    }
                                                    dataHash.put("order", order);
                                                }
                                                listener.onMemberExtraUpdated(type, b_type, clock, null, dataHash);
                                            } else {
                                                // Types up to 10000 are routed by exact value inside
                                                // the last-digit group, so 5022 reaches the first
                                                // switch and 5023 the second; values not listed are
                                                // ignored.
                                                int lastType = type % 10;
                                                if (lastType == 2) {
                                                    switch (type) {
                                                        case 5002:
                                                            listener.onHostExit();
                                                            return;
                                                        case 5012:
                                                            CinemaModel createdRoom = data.getObject("room", CinemaModel.class);
                                                            listener.onRoomCreated(code, b_type, createdRoom);
                                                            return;
                                                        case 5022:
                                                            ChatRoomModel joinedRoom = data.getObject("room", ChatRoomModel.class);
                                                            listener.onJoinInOut(code, b_type, joinedRoom);
                                                            return;
                                                        case 5082:
                                                            listener.onRoomDisbanded(clock);
                                                            return;
                                                        case 5132:
                                                            // Like the 5052 to 5072 group below, this reply goes
                                                            // to onSeatChanged with the type itself and a fixed
                                                            // 0.
                                                            listener.onSeatChanged(code, type, b_type, 0L);
                                                            return;
                                                        case 5032:
                                                            CinemaModel room1 = data.getObject("room", CinemaModel.class);
                                                            listener.onRoomInfoGot(code, b_type, room1);
                                                            return;
                                                        // After the kick is reported, 5042 falls through
                                                        // into the 5052 group, so onSeatChanged also
                                                        // receives the same code and type.
                                                        case 5042:
                                                            RoomMemberModel member = data.getObject("user", RoomMemberModel.class);
                                                            listener.onMemberKicked(b_type, member);
                                                            // 继续通知请求结果
                                                        case 5052:
                                                        case 5062:
                                                        case 5072:
                                                            listener.onSeatChanged(code, type, b_type, 0L);
                                                            return;
                                                    }
                                                } else if (lastType == 3) {
                                                    switch (type) {
                                                        case 5023:
                                                            RoomMemberModel user = data.getObject("user", RoomMemberModel.class);
                                                            long host = data.getLongValue("host");
                                                            int inout = data.getIntValue("inout");
                                                            int active = data.getIntValue("active");
                                                            // inout and active become booleans that are true
                                                            // only when the field is exactly 1; a missing field
                                                            // reads as 0 and so as false.
                                                            listener.onMicStateChanged(b_type, user, host,  inout == 1, active == 1);
                                                            return;
                                                        case 5043:
                                                            RoomMemberModel user1 = data.getObject("user", RoomMemberModel.class);
                                                            listener.onMemberKicked(b_type, user1);
                                                            return;
                                                        case 5053:
                                                            long host1 = data.getLongValue("host");
                                                            listener.onUserStatusChanged(b_type, host1);
                                                            return;
                                                        case 5063:
                                                            int permission = data.getIntValue("permission");
                                                            listener.onCountChanged(b_type, permission);
                                                            return;
                                                        case 5073:
                                                            String content = data.getString("content");
                                                            listener.onNoticeReceived(b_type, content);
                                                            return;
                                                        // The video call and the gift below reach the
                                                        // listener only when both content and user parse to
                                                        // objects; their break ends the handler just as
                                                        // return does, because nothing follows the switch.
                                                        case 5093:
                                                            MsgVideoCall videoCall = data.getObject("content", MsgVideoCall.class);
                                                            RoomMemberModel userModel = data.getObject("user", RoomMemberModel.class);
                                                            if (videoCall != null && userModel != null) {
                                                                listener.onVideoCallReceived(b_type, userModel, videoCall);
                                                            }
                                                            break;
                                                        case 5133:
                                                            listener.onRoomClosed(b_type);
                                                            return;
                                                        case 5203:
                                                            GiftDataModel giftData = data.getObject("content", GiftDataModel.class);
                                                            RoomMemberModel user2 = data.getObject("user", RoomMemberModel.class);
                                                            if (giftData != null && user2 != null) {
                                                                listener.onGiftReceived(b_type, user2, giftData);
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        } else {
                                            // A frame rejected by the filter makes this client
                                            // send a leave, as the current session user, for the
                                            // room it came from, but only when that room id could
                                            // be read.
                                            if (room_id > 0) {
                                                ChatRoomManager.getInstance().sendMemberInOut(b_type, SessionManager.getInstance().getUserId(), room_id, false);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            // Every close reported by the library marks the client down, tells the
                            // listener, and calls reconnect, so the connection keeps being
                            // restored until leaveRoom.
                            connected = false;
                            listener.onWsStatus(false);
                            reconnect();
                        }

                        @Override
                        public void onRawTextMessage(byte[] payload) {

                        }

                        @Override
                        public void onBinaryMessage(byte[] bytes) {

                        }
                    });
                } catch (WebSocketException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronized, so the window check and the timestamp update are not interleaved between
     * callers. Inside five seconds of the last rebuild it schedules at most one delayed retry. For
     * example, a rebuild at 10000 ms and a call at 12000 ms give a 3000 ms sleep, after which
     * reconnect runs again and goes ahead.
     */
    public synchronized void reconnect() {
        if (System.currentTimeMillis() - lastReconnectTime < 5000) {//5秒内不重复重连
            if (!retryPending) {
                retryPending = true;
                long delay = 5000 - (System.currentTimeMillis() - lastReconnectTime);
                new Thread(() -> {
                    try {
                        Thread.sleep(Math.max(delay, 0));
                    } catch (InterruptedException e) {
                        // An interrupt clears the flag and drops the retry, so a later close has
                        // to call reconnect again.
                        retryPending = false;
                        return;
                    }
                    retryPending = false;
                    reconnect();
                }).start();
            }
            return;
        }
        Logger.debug(logTag + "tryToReconnect isConnected: " + isConnected());
        // Nothing is rebuilt while the socket still reports connected, and only a real rebuild
        // moves lastReconnectTime forward.
        if (!isConnected()) {
            lastReconnectTime = System.currentTimeMillis();
            // In the task, a connection that is still up is disconnected and replaced by a new
            // object. connectToServer then queues its own task, which connects whatever webSocket
            // holds when it runs, normally this new object.
            this.executor.execute(() -> {
                if (RoomWebSocketClient.this.webSocket != null) {
                    if (isConnected()) {
                        try {
                            webSocket.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    RoomWebSocketClient.this.webSocket = null;
                }
                RoomWebSocketClient.this.webSocket = new WebSocketConnection();
                connectToServer();
            });
        }
    }

    /**
     * Every request builder ends here; the JSON is sent as plain text, unlike the encrypted pong.
     * A null webSocket or a send failure is caught and only printed.
     */
    private void sendRaw(String msg) {
        try {
            Logger.debug(logTag + "sendTextMessage: " + msg);
            webSocket.sendTextMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a 5001 frame carrying the user id, the session and term_type 2. If the socket is not
     * connected when the task runs, nothing is sent and nothing reports it.
     */
    public void login(long userId, String session) {
        this.executor.execute(() -> {
            if (isConnected()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", 5001);
                    data.put("user_id",userId);
                    data.put("term_type", 2);
                    data.put("session",session);
                    sendRaw(JSON.toJSONString(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The frame carries only type 5081 and room_id; the handler above routes 5082 frames to
     * onRoomDisbanded.
     */
    public void requestRoomStatus(int b_type,long room_id) {
        this.executor.execute(() -> {
            if (isConnected()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", 5081);
                    data.put("room_id", room_id);
                    sendRaw(JSON.toJSONString(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //加入或离开房间, joinIn 为 false 时离开
    public void joinInOutRoom(int b_type,long userId, long room_id, boolean joinIn) {
        // currentRoomId changes at once on the caller's thread, even when the socket is down, so
        // the incoming filter moves to this room before the frame goes out. A leave sets it too,
        // so b_type 1 frames from the room just left still pass until another id is set.
        Logger.info(logTag + "joinInOutRoom bType: " + b_type + " userId: " + userId + " roomId: " + room_id + " joinIn: " + joinIn);
        currentRoomId = room_id;
        this.executor.execute(() -> {
            if (isConnected()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", 5021);
                    data.put("b_type", b_type);
                    data.put("user_id",userId);
                    data.put("room_id", room_id);
                    data.put("inout", joinIn ? 1 : 0);
                    data.put("active", 1);
                    sendRaw(JSON.toJSONString(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues type 5041 naming the user to remove; the handler passes 5042 frames to onMemberKicked
     * and then onSeatChanged, and 5043 frames to onMemberKicked alone.
     */
    public void kickUser(int b_type, long kickUserId, long room_id) {
        this.executor.execute(() -> {
            if (isConnected()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", 5041);
                    data.put("b_type", b_type);
                    data.put("room_id", room_id);
                    data.put("kick_user_id", kickUserId);
                    sendRaw(JSON.toJSONString(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the queued senders, it builds and sends on the caller's thread without checking
     * isConnected. message_type is copied from the call object, so a null call throws inside the
     * try and nothing is sent.
     */
    public void sendVideoCall(int b_type, long room_id, long userId, MsgVideoCall call) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", 5091);
            data.put("b_type", b_type);
            data.put("room_id", room_id);
            data.put("send_to", userId);
            data.put("content", call);
            data.put("message_type", call.getMessage_type());
            sendRaw(JSON.toJSONString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also sent on the caller's thread without a connection check; type 5201 carries the gift as
     * content and the recipient as send_to.
     */
    public void sendGift(int b_type, long room_id, long userId, GiftDataModel giftData) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", 5201);
            data.put("b_type", b_type);
            data.put("room_id", room_id);
            data.put("send_to", userId);
            data.put("content", giftData);
            sendRaw(JSON.toJSONString(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the leave frame directly, then shuts the executor down, disconnects and clears
     * webSocket. Unlike joinInOutRoom, it neither queues the frame nor changes currentRoomId and
     * sends no active field. An exception from shutdown or disconnect skips the remaining steps.
     */
    public void leaveRoom(int b_type, long userId, long room_id) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", 5021);
            data.put("b_type", b_type);
            data.put("user_id", userId);
            data.put("room_id", room_id);
            data.put("inout", 0);
            sendRaw(JSON.toJSONString(data));
            this.executor.shutdown();
            webSocket.disconnect();
            webSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues type 5051 for the room; the handler passes 5052 frames to onSeatChanged.
     */
    public void requestRoomMembers(int b_type, long room_id) {
        this.executor.execute(() -> {
            if (isConnected()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", 5051);
                    data.put("b_type", b_type);
                    data.put("room_id", room_id);
                    sendRaw(JSON.toJSONString(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queues type 5131 and logs the frame only after sending it; the handler passes 5132 frames to
     * onSeatChanged.
     */
    public void clearContent(int b_type, long room_id) {
        this.executor.execute(() -> {
            try {
                if (isConnected()) {
                    JSONObject data = new JSONObject();
                    data.put("room_id", room_id);
                    data.put("b_type", b_type);
                    data.put("type", 5131);
                    sendRaw(data.toJSONString());
                    Logger.info(logTag + "clearContent " + data.toJSONString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Each receivers entry is copied to the top level after the fixed fields, so a key such as
     * type or room_id replaces the value set here. A null map throws inside the try and nothing is
     * sent.
     */
    public void changeContent(int b_type, long room_id, String content, HashMap receivers) {
        this.executor.execute(() -> {
            try {
                if (isConnected()) {
                    JSONObject data = new JSONObject();
                    data.put("room_id", room_id);
                    data.put("content", content);
                    data.put("b_type", b_type);
                    data.put("type", 5071);
                    Iterator<String> iterator = receivers.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        data.put(key, receivers.get(key));
                    }
                    sendRaw(data.toJSONString());
                    Logger.info(logTag + "changeContent " + data.toJSONString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * imtype becomes the frame type, and extras entries are merged at the top level after the
     * fixed fields, overriding any that share a key; a null extras map is skipped.
     */
    public void sendWithExtras(int imtype, int b_type, long room_id, long userId, HashMap extras) {
        this.executor.execute(() -> {
            if (isConnected()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", imtype);
                    data.put("b_type", b_type);
                    data.put("room_id", room_id);
                    data.put("send_to", userId);
                    if (extras != null) {
                        Iterator<String> iterator = extras.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            data.put(key, extras.get(key));
                        }
                    }
                    sendRaw(JSON.toJSONString(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Answers the RoomTimeCallback by queuing a type 5031 room info request for the given room;
     * the message handler passes 5032 frames to onRoomInfoGot.
     */
    @Override
    public void onResult(int b_type, long room_id) {
        Logger.debug(logTag + " begin getRoomInfo roomId:" + room_id);
        this.executor.execute(() -> {
            if (isConnected()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("type", 5031);
                    data.put("b_type", b_type);
                    data.put("room_id", room_id);
                    sendRaw(JSON.toJSONString(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
