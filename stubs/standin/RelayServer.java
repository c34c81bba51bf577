/*
 * Stand-in for the app's chat and room servers: a websocket relay on localhost (Java-WebSocket
 * carries the transport). Clients on the same path (room) get each text message that another
 * client sends there. The IM connection's frames are AES text (the chat key): for those the relay
 * also answers what the IM server answers — login 9025 with 9026 (telling the user's version), a
 * chat message 9059 with 9060 to the sender while the message goes to its receiver (or to the
 * members of a troop) with a numeric "_id" and the time it came, kept for a receiver who is
 * offline, the push channel 9091 with 9092, the friends, groups, troops, syncs and offline
 * messages that ImContacts keeps, and any other odd-typed request carrying a "uuid" with the next
 * type.
 * The room server's part (room JSON on the room socket, the same frames sealed on the IM socket):
 * login 5001, create 5011, join/leave 5021, room info 5031, kick 5041, take the host 5051,
 * permission 5061, content 5071, clock 5081, call signal 5091, close 5131, gift 5201 and the room
 * orders and chat above 10000 are answered with the next type to the sender and, where the room
 * hears of it, pushed as the type after that to the room's members (or the one named in send_to),
 * from the rooms it keeps: kind, owner, host, content and members in the order they came in.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class RelayServer extends WebSocketServer {

    private static RelayServer server;
    /** Every message received, in order: "path message". Tests read it. */
    public static final List<String> received = ApiServer.shared("relayed", () -> Collections.synchronizedList(new ArrayList<>()));
    /** IM connections by the user id they logged in with. */
    private final Map<Long, WebSocket> users = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    /** Rooms by id; the users logged in on the room socket; the connections that speak sealed. */
    private final Map<Long, Room> rooms = new ConcurrentHashMap<>();
    private final Map<WebSocket, Long> roomUsers = new ConcurrentHashMap<>();
    private final Set<WebSocket> sealed = ConcurrentHashMap.newKeySet();
    private final AtomicLong roomIds = new AtomicLong(5000);
    private final ImContacts contacts = new ImContacts(this);

    /** One room: its kind (b_type), owner, host, permission, size, content and members by user id. */
    private static final class Room {
        long id;
        int bType;
        long owner;
        long host;
        int permission;
        int maxMember;
        String content;
        final Map<Long, WebSocket> members = Collections.synchronizedMap(new LinkedHashMap<>());
    }

    private RelayServer(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    static synchronized void start(int port) {
        if (server != null || System.getProperties().get("standin.bound." + port) != null) {
            // started already, here or under another class loader of this process
            return;
        }
        System.getProperties().put("standin.bound." + port, Boolean.TRUE);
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
        boolean plain = message.startsWith("{");
        JSONObject frame = plain ? parse(message) : open(message);
        if (frame != null && !plain) {
            sealed.add(conn);
        }
        if (frame != null && (!plain && im(conn, frame) || room(conn, frame))) {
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
            content.put("version_id", contacts.version(frame.getLongValue("client_user_id")));
            reply(conn, 9026, null, content);
        } else if (type == 9125) {
            users.remove(userOf(conn), conn);
        } else if (type == 9059 || type == 9071) {
            if (type == 9059) {
                reply(conn, 9060, frame.getString("uuid"), null);
            }
            frame.put("_id", ids.incrementAndGet());
            frame.putIfAbsent("time", System.currentTimeMillis());
            long receiver = frame.getLongValue("receiver_id");
            List<Long> members = frame.getIntValue("is_troop") == 1 ? contacts.members(receiver) : Collections.singletonList(receiver);
            if (members == null) {
                // a troop this server never heard of: every other IM user hears it
                for (WebSocket other : getConnections()) {
                    if (other != conn && users.containsValue(other)) {
                        other.send(seal(frame));
                    }
                }
            }
            for (long to : members == null ? Collections.<Long>emptyList() : members) {
                if (to != userOf(conn) && !deliver(to, frame) && type == 9059) {
                    contacts.keep(to, frame);
                }
            }
        } else if (type == 9003) {
            // An online user search finds the signed-up accounts whose nickname holds the text
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject account : ApiServer.accounts.values()) {
                if (String.valueOf(account.get("nickname")).contains(String.valueOf(frame.get("search_data")))) {
                    found.add(new JSONObject(true).fluentPut("Id", account.get("user_id"))
                            .fluentPut("nickname", account.get("nickname")).fluentPut("headicon", account.get("headicon")));
                }
            }
            reply(conn, 9004, frame.getString("uuid"), new JSONObject(true).fluentPut("count", found.size()).fluentPut("data", found));
        } else if (type == 9091) {
            reply(conn, 9092, null, null);
        } else if (contacts.handle(conn, userOf(conn), frame)) {
            return true;
        } else if (type % 2 == 1 && frame.containsKey("uuid") && (type < 4000 || type >= 7000) && type < 10000) {
            reply(conn, type + 1, frame.getString("uuid"), null);
        } else {
            // acks ({"_id": n}), pongs, logout and the room messages that share this socket
            return !(type >= 4000 && type < 7000 || type >= 10000);
        }
        return true;
    }

    /** The room server's part for one frame; false when the frame is only to be relayed. */
    private boolean room(WebSocket conn, JSONObject f) {
        int type = f.getIntValue("type");
        if (type == 5001) {
            roomUsers.put(conn, f.getLongValue("user_id"));
            send(conn, answer(5002, 0, f));
            return true;
        }
        if (type < 5000 || type >= 6000 && type <= 10000 || type % 10 != 1) {
            // requests end in 1; answers (2) and notices (3) sent by a client go on as plain relay
            return false;
        }
        long self = type == 5021 && f.getLongValue("user_id") > 0 ? f.getLongValue("user_id") : userOf(conn);
        long roomId = f.getLongValue("room_id");
        Room room = rooms.get(roomId);
        if (type == 5011 || (type == 5031 || type == 5021 && f.getIntValue("inout") == 1) && room == null && roomId > 0) {
            // a room is made by its first request: 5011 with a new id, else the id asked for
            room = new Room();
            room.id = type == 5011 ? roomIds.incrementAndGet() : roomId;
            room.bType = f.getIntValue("b_type");
            room.owner = self;
            room.host = self;
            room.permission = f.getIntValue("permission");
            room.maxMember = f.getIntValue("max_member");
            room.content = f.getString("content");
            rooms.put(room.id, room);
        }
        if (room == null) {
            if (type == 5081) {
                send(conn, answer(5082, 0, f).fluentPut("clock", System.currentTimeMillis()));
                return true;
            }
            // a room this server never heard of: its frames go on as plain relay
            return false;
        }
        JSONObject out = answer(type + 1, 0, f).fluentPut("b_type", room.bType).fluentPut("room_id", room.id);
        switch (type) {
            case 5011:
            case 5031:
                send(conn, out.fluentPut("room", json(room)));
                break;
            case 5021:
                if (f.getIntValue("inout") == 1) {
                    boolean full = room.maxMember > 0 && room.members.size() >= room.maxMember && !room.members.containsKey(self);
                    if (!full) {
                        if (room.members.isEmpty()) {
                            room.host = self;
                        }
                        room.members.put(self, conn);
                    }
                    send(conn, out.fluentPut("code", full ? 1016 : 0).fluentPut("room", json(room)));
                    if (!full) {
                        push(room, self, push(5023, room, f, self).fluentPut("host", room.host).fluentPut("inout", 1).fluentPut("active", f.getIntValue("active")));
                    }
                } else if (room.members.remove(self) != null) {
                    push(room, self, push(5023, room, f, self).fluentPut("host", room.host).fluentPut("inout", 0).fluentPut("active", f.getIntValue("active")));
                    if (room.host == self && !room.members.isEmpty()) {
                        room.host = room.members.keySet().iterator().next();
                        push(room, 0, push(5053, room, f, self).fluentPut("host", room.host));
                    }
                }
                break;
            case 5041:
                long kicked = f.getLongValue("kick_user_id");
                out.put("user", member(kicked));
                push(room, 0, push(5043, room, f, kicked));
                room.members.remove(kicked);
                send(conn, out);
                break;
            case 5051:
                room.host = self;
                send(conn, out);
                push(room, self, push(5053, room, f, self).fluentPut("host", self));
                break;
            case 5061:
                room.permission = f.getIntValue("permission");
                send(conn, out);
                push(room, self, push(5063, room, f, self).fluentPut("permission", room.permission));
                break;
            case 5071:
                room.content = f.getString("content");
                send(conn, out);
                push(room, 0, push(5073, room, f, self));
                break;
            case 5081:
                send(conn, out.fluentPut("clock", System.currentTimeMillis()));
                break;
            case 5131:
                send(conn, out);
                push(room, self, push(5133, room, f, self));
                rooms.remove(room.id);
                break;
            default:
                // call signals, gifts, room orders and chat: acknowledged, and on to send_to or the room
                send(conn, out.fluentPut("id", f.get("id")).fluentPut("content", f.get("content")));
                if (type == 5091 || type == 5201 || type > 10000) {
                    JSONObject note = push(type + 2, room, f, self);
                    if (type > 10000) {
                        // a chat line keeps its sender's uuid, by which a recall finds it
                        note.put("uuid", f.get("uuid"));
                    }
                    long to = f.getLongValue("send_to");
                    WebSocket target = to > 0 ? room.members.get(to) : null;
                    if (target == null && to > 0 && (type == 5091 || type == 5201)) {
                        target = users.get(to);
                    }
                    if (target != null) {
                        send(target, note);
                    } else {
                        push(room, self, note);
                    }
                }
                break;
        }
        return true;
    }

    /** A reply of the given type and code to a request, carrying its uuid when it had one. */
    private static JSONObject answer(int type, int code, JSONObject request) {
        JSONObject out = new JSONObject(true);
        out.put("type", type);
        out.put("code", code);
        if (request.containsKey("uuid")) {
            out.put("uuid", request.get("uuid"));
        }
        return out;
    }

    /** A room notice: the request's own fields under the notice type, with the member it is about. */
    private JSONObject push(int type, Room room, JSONObject request, long about) {
        JSONObject out = new JSONObject(true);
        out.putAll(request);
        out.remove("uuid");
        out.remove("send_to");
        out.put("type", type);
        out.put("code", 0);
        out.put("b_type", room.bType);
        out.put("room_id", room.id);
        out.put("user", member(about));
        return out;
    }

    /** Sends to every member of the room but one (0: to all). */
    private void push(Room room, long except, JSONObject out) {
        List<Map.Entry<Long, WebSocket>> members;
        synchronized (room.members) {
            members = new ArrayList<>(room.members.entrySet());
        }
        for (Map.Entry<Long, WebSocket> e : members) {
            if (e.getKey() != except) {
                send(e.getValue(), out);
            }
        }
    }

    void send(WebSocket conn, JSONObject out) {
        if (conn.isOpen()) {
            conn.send(sealed.contains(conn) ? seal(out) : out.toJSONString());
        }
    }

    /** Sends a frame to the user's IM connection; false when the user is not online. */
    boolean deliver(long user, JSONObject frame) {
        WebSocket conn = users.get(user);
        if (conn == null || !conn.isOpen()) {
            return false;
        }
        conn.send(seal(frame));
        return true;
    }

    /** Whether two users (ids in decimal) are friends on the IM server. */
    public static boolean areFriends(String uidA, String uidB) {
        RelayServer relay = server;
        return relay != null && relay.contacts.areFriends(Long.parseLong(uidA), Long.parseLong(uidB));
    }

    /** A troop the IM server keeps (ImContacts.troopInfo), or null for one it never heard of. */
    static JSONObject troopInfo(long troopId) {
        RelayServer relay = server;
        return relay == null ? null : relay.contacts.troopInfo(troopId);
    }

    private long userOf(WebSocket conn) {
        Long user = roomUsers.get(conn);
        if (user != null) {
            return user;
        }
        for (Map.Entry<Long, WebSocket> e : users.entrySet()) {
            if (e.getValue() == conn) {
                return e.getKey();
            }
        }
        return 0;
    }

    private static JSONObject json(Room room) {
        JSONObject out = new JSONObject(true);
        out.put("room_id", room.id);
        out.put("b_type", room.bType);
        out.put("host", room.host);
        out.put("owner", member(room.owner));
        out.put("permission", room.permission);
        out.put("max_member", room.maxMember);
        out.put("content", room.content);
        List<Object> members = new ArrayList<>();
        synchronized (room.members) {
            for (Long id : room.members.keySet()) {
                members.add(member(id));
            }
        }
        out.put("members", members);
        out.put("total_member", members.size());
        return out;
    }

    /** A member as the rooms show one: id, and the nickname and head icon its account holds. */
    static JSONObject member(long id) {
        JSONObject out = new JSONObject(true);
        out.put("id", id);
        for (JSONObject account : ApiServer.accounts.values()) {
            if (account.getLongValue("user_id") == id) {
                out.put("nickname", account.get("nickname"));
                out.put("headicon", account.get("headicon"));
                break;
            }
        }
        return out;
    }

    private static JSONObject parse(String text) {
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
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
        // a member whose socket closed has left its rooms
        for (Room room : rooms.values()) {
            List<Map.Entry<Long, WebSocket>> members;
            synchronized (room.members) {
                members = new ArrayList<>(room.members.entrySet());
            }
            for (Map.Entry<Long, WebSocket> e : members) {
                if (e.getValue() == conn && room.members.remove(e.getKey(), conn)) {
                    JSONObject leave = new JSONObject();
                    leave.put("inout", 0);
                    push(room, e.getKey(), push(5023, room, leave, e.getKey()).fluentPut("host", room.host));
                }
            }
        }
        roomUsers.remove(conn);
        sealed.remove(conn);
        users.values().remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            System.err.println("standin relay: " + ex);
        }
    }

    @Override
    public void onStart() {
        keepFlushing(this, "standin-relay-flush");
    }

    /**
     * Java-WebSocket's selector drops a write demand made while it ends its write of the same
     * connection's last frame (it then waits for the connection's next one), so this thread asks
     * again, every 20 ms, for a write of each of the server's connections that still has frames
     * queued.
     */
    public static void keepFlushing(WebSocketServer server, String name) {
        Thread flush = new Thread(() -> {
            while (true) {
                for (WebSocket conn : server.getConnections()) {
                    if (conn.hasBufferedData()) {
                        server.onWriteDemand(conn);
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, name);
        flush.setDaemon(true);
        flush.start();
    }
}
