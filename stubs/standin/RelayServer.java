/*
 * Stand-in for the app's chat and room servers: a websocket relay on localhost (Java-WebSocket
 * carries the transport). Clients on the same path (room) get each text message that another
 * client sends there. The IM connection's frames are AES text (the chat key): for those the relay
 * also answers what the IM server answers — login 9025 with 9026, a chat message 9059 with 9060 to
 * the sender while the message goes to its receiver with a numeric "_id", the push channel 9091
 * with 9092, and any other odd-typed request carrying a "uuid" with the next type.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyvirex.security.SecurityUtils;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class RelayServer extends WebSocketServer {

    private static RelayServer server;
    /** Every message received, in order: "path message". Tests read it. */
    public static final List<String> received = ApiServer.shared("relayed", () -> Collections.synchronizedList(new ArrayList<>()));
    /** IM connections by the user id they logged in with. */
    private final Map<Long, WebSocket> users = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();

    private RelayServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        server = new RelayServer(port);
        server.setDaemon(true);
        server.start();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(handshake.getResourceDescriptor().split("\\?")[0]);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String room = conn.getAttachment();
        received.add(room + " " + message);
        JSONObject frame = message.startsWith("{") ? null : open(message);
        if (frame != null && im(conn, frame)) {
            return;
        }
        for (WebSocket other : getConnections()) {
            if (other != conn && room.equals(other.getAttachment())) {
                other.send(message);
            }
        }
    }

    /** The IM server's part for one opened frame; false when the frame is only to be relayed. */
    private boolean im(WebSocket conn, JSONObject frame) {
        int type = frame.getIntValue("type");
        if (type == 9025) {
            users.put(frame.getLongValue("client_user_id"), conn);
            JSONObject content = new JSONObject();
            content.put("version_id", 1);
            reply(conn, 9026, null, content);
        } else if (type == 9059 || type == 9071) {
            if (type == 9059) {
                reply(conn, 9060, frame.getString("uuid"), null);
            }
            frame.put("_id", ids.incrementAndGet());
            WebSocket receiver = users.get(frame.getLongValue("receiver_id"));
            for (WebSocket other : getConnections()) {
                if (other != conn && (frame.getIntValue("is_troop") == 1 ? users.containsValue(other) : other == receiver)) {
                    other.send(seal(frame));
                }
            }
        } else if (type == 9091) {
            reply(conn, 9092, null, null);
        } else if (type % 2 == 1 && frame.containsKey("uuid") && (type < 4000 || type >= 7000) && type < 10000) {
            reply(conn, type + 1, frame.getString("uuid"), null);
        } else {
            // acks ({"_id": n}), pongs, logout and the room messages that share this socket
            return !(type >= 4000 && type < 7000 || type >= 10000);
        }
        return true;
    }

    private void reply(WebSocket conn, int type, String uuid, Object content) {
        JSONObject out = new JSONObject();
        out.put("type", type);
        out.put("error", 0);
        if (uuid != null) {
            out.put("uuid", uuid);
        }
        if (content != null) {
            out.put("content", content);
        }
        conn.send(seal(out));
    }

    private static JSONObject open(String text) {
        try {
            Method decrypt = Class.forName("app.crypto.AesCipher").getMethod("decrypt", String.class, String.class);
            return JSON.parseObject((String) decrypt.invoke(null, text.trim(), SecurityUtils.getBaseKey()));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static String seal(JSONObject frame) {
        try {
            Method encrypt = Class.forName("app.crypto.AesCipher").getMethod("encrypt", String.class, String.class);
            return (String) encrypt.invoke(null, frame.toJSONString(), SecurityUtils.getBaseKey());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            System.err.println("standin relay: " + ex);
        }
    }

    @Override
    public void onStart() {
    }
}
