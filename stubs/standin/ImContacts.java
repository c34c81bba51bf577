/*
 * Stand-in for the chat server's store behind RelayServer's IM socket. Per user it keeps the
 * friends (each with the user's group for them and remark), the friend groups, the friend requests
 * waiting for an answer, a change log numbered by the user's version, and what waits while the user
 * is offline (chat messages, notices); and the troops: owner, managers, members with their names in
 * the troop, join requests. Each request is answered with the next type, in the shapes the app's
 * im/chat/recvbodys read, and the other users it concerns get the 80xx events the app's receivers
 * read. A change is logged for each user it touches under that user's next version: log-in tells
 * the version, an incremental sync (9037) hands back the logged frames after the client's version,
 * a full sync (9035 friends, 9069 troops) answers with the state itself, and 9061 hands over what
 * waited offline (dropped when the client acknowledges it with 9085).
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class ImContacts {

    /** Events told to the troop's other members, by the request that changes the troop. */
    private static final Map<Integer, Integer> TROOP_EVENTS = new HashMap<>();
    private static final List<Integer> FRIEND_REQUESTS = java.util.Arrays.asList(9005, 9009, 9011, 9013, 9015, 9017, 9021, 9023, 9073);

    static {
        int[][] pairs = {{9063, 8031}, {9065, 8033}, {9067, 8037}, {9055, 8021}, {9057, 8023}, {9077, 8041}, {9083, 8047}};
        for (int[] pair : pairs) {
            TROOP_EVENTS.put(pair[0], pair[1]);
        }
    }

    private final RelayServer relay;
    private final Map<Long, User> users = new HashMap<>();
    private final Map<Long, Troop> troops = new HashMap<>();
    private final AtomicLong groupIds = new AtomicLong(100);
    private final AtomicLong troopIds = new AtomicLong(90000);
    /** The connection whose request is being answered. */
    private WebSocket asking;

    private static final class User {
        int version;
        final List<JSONObject> log = new ArrayList<>();
        final Map<Long, String> groups = new LinkedHashMap<>();
        /** Friend id to {group_id, remark, time}. */
        final Map<Long, JSONObject> friends = new LinkedHashMap<>();
        /** Who asked to be this user's friend, to the group they put this user in. */
        final Map<Long, Long> asked = new LinkedHashMap<>();
        final List<JSONObject> waiting = new ArrayList<>();
        int handedOver;
    }

    private static final class Troop {
        long id;
        String name;
        String intro;
        int type;
        long leader;
        int version;
        final List<Long> managers = new ArrayList<>();
        /** Member id to the member's name in the troop (null: none given). */
        final Map<Long, String> members = new LinkedHashMap<>();
        final List<Long> asked = new ArrayList<>();
    }

    ImContacts(RelayServer relay) {
        this.relay = relay;
    }

    synchronized int version(long user) {
        return user(user).version;
    }

    synchronized boolean areFriends(long a, long b) {
        return user(a).friends.containsKey(b);
    }

    /** The members of a troop this server made, or null for one it never heard of. */
    synchronized List<Long> members(long troopId) {
        Troop t = troops.get(troopId);
        return t == null ? null : new ArrayList<>(t.members.keySet());
    }

    /**
     * A troop's name and head icon (its members' icons joined, as the app composes a troop's), or
     * null for one this server never heard of.
     */
    synchronized JSONObject troopInfo(long troopId) {
        Troop t = troops.get(troopId);
        if (t == null) {
            return null;
        }
        StringBuilder icons = new StringBuilder();
        for (long id : t.members.keySet()) {
            String icon = icon(id);
            if (icon != null && !icon.isEmpty()) {
                icons.append(icons.length() > 0 ? "|" : "").append(icon);
            }
        }
        return new JSONObject(true).fluentPut("troop_name", t.name).fluentPut("troop_headicon", icons.length() > 0 ? icons.toString() : null);
    }

    /** Keeps a frame for an offline user until it is handed over and acknowledged. */
    synchronized void keep(long user, JSONObject frame) {
        user(user).waiting.add(frame);
    }

    /** Answers one request of user me; false when it is none of this store's. */
    synchronized boolean handle(WebSocket conn, long me, JSONObject f) {
        int type = f.getIntValue("type");
        asking = conn;
        User u = user(me);
        JSONObject out = new JSONObject(true);
        out.put("type", type + 1);
        out.put("error", 0);
        out.put("uuid", f.get("uuid"));
        if (type == 9035) {
            out.put("content", groups(u));
        } else if (type == 9069) {
            List<JSONObject> content = new ArrayList<>();
            for (Troop t : troops.values()) {
                if (t.members.containsKey(me)) {
                    content.add(new JSONObject(true).fluentPut("troop", troopRow(t)).fluentPut("contacts", members(t, "userId")));
                }
            }
            out.put("content", content);
        } else if (type == 9037) {
            List<JSONObject> content = new ArrayList<>();
            for (JSONObject change : u.log) {
                if (change.getIntValue("version_id") > f.getIntValue("version_id")) {
                    content.add(change);
                }
            }
            out.put("version_id", u.version);
            out.put("content", content);
        } else if (type == 9061) {
            out.put("off_message", offline(u));
        } else if (type == 9085) {
            u.waiting.subList(0, Math.min(u.handedOver, u.waiting.size())).clear();
            u.handedOver = 0;
            return true;
        } else if (FRIEND_REQUESTS.contains(type)) {
            friends(me, u, f, out);
            return true;
        } else if (type == 9045 || type == 9047 || type == 9049 || type == 9079 || type == 9081 || TROOP_EVENTS.containsKey(type)) {
            troop(me, f, out);
            return true;
        } else {
            return false;
        }
        reply(out);
        return true;
    }

    /** Friend requests and answers, deletion, remarks, groups and moves between them. */
    private void friends(long me, User u, JSONObject f, JSONObject out) {
        int type = f.getIntValue("type");
        long other = f.getLongValue(type == 9015 || type == 9017 ? "send_request_user_id" : "friend_id");
        JSONObject friend = u.friends.get(other);
        long group = f.getLongValue("group_id");
        if (type == 9005) {
            if (friend != null || user(other).asked.containsKey(me)) {
                out.put("error", friend != null ? 108 : 111);
            } else {
                user(other).asked.put(me, f.getLongValue("add_to_group_id"));
                notice(other, event(8003).fluentPut("request_user_id", me).fluentPut("request_user_name", name(me))
                        .fluentPut("request_user_headicon", icon(me)));
            }
            reply(out);
        } else if (type == 9015 || type == 9017) {
            Long theirGroup = u.asked.remove(other);
            if (theirGroup == null) {
                reply(out.fluentPut("error", friend != null ? 108 : 110));
            } else if (type == 9017) {
                notice(other, event(8009).fluentPut("refuse_add_friend_id", me).fluentPut("refuse_add_friend_name", name(me)));
                reply(out);
            } else {
                befriend(u, other, f.getLongValue("add_to_friend_group_id"));
                befriend(user(other), me, theirGroup);
                reply(change(me, out.fluentPut("content", friendData(u, other))));
                tell(other, event(8007).fluentPut("content", friendData(user(other), me)));
            }
        } else if (type == 9023 || type == 9021 && u.groups.containsKey(group) || type == 9073 && u.groups.containsKey(group)) {
            if (type == 9073) {
                u.groups.remove(group);
                for (JSONObject each : u.friends.values()) {
                    if (each.getLongValue("group_id") == group) {
                        each.put("group_id", groupFor(u, 0));
                    }
                }
                reply(change(me, out.fluentPut("group_id", group)));
                return;
            }
            String name = f.getString(type == 9023 ? "group_name" : "group_new_name");
            group = type == 9023 ? groupIds.incrementAndGet() : group;
            u.groups.put(group, name);
            reply(change(me, out.fluentPut("content", new JSONObject(true).fluentPut("group_id", group)
                    .fluentPut(type == 9023 ? "group_name" : "group_new_name", name))));
        } else if (friend == null || type == 9011 && !u.groups.containsKey(f.getLongValue("to_group_id"))) {
            // not (or no longer) a friend, or no such group: 115, which the delete takes as done
            reply(out.fluentPut("error", 115));
        } else if (type == 9009) {
            u.friends.remove(other);
            user(other).friends.remove(me);
            reply(change(me, out.fluentPut("content", new JSONObject(true).fluentPut("group_id", friend.get("group_id")).fluentPut("friend_id", other))));
            tell(other, event(8005).fluentPut("friend_id", me));
        } else if (type == 9013) {
            friend.put("remark", f.getString("friend_new_remark"));
            reply(change(me, out.fluentPut("content", new JSONObject(true).fluentPut("friend_id", other)
                    .fluentPut("friend_new_remark", friend.get("remark")))));
        } else if (type == 9011) {
            JSONObject move = new JSONObject(true).fluentPut("friend_id", other).fluentPut("primary_group_id", friend.get("group_id"))
                    .fluentPut("to_group_id", f.getLongValue("to_group_id"));
            friend.put("group_id", f.getLongValue("to_group_id"));
            reply(change(me, out.fluentPut("content", move)));
        } else {
            reply(out.fluentPut("error", 110));
        }
    }

    /** Troop creation, join requests and answers, pulling friends in, and the member changes. */
    private void troop(long me, JSONObject f, JSONObject out) {
        int type = f.getIntValue("type");
        Troop t = troops.get(f.getLongValue("troop_id"));
        if (type == 9081) {
            t = new Troop();
            t.id = troopIds.incrementAndGet();
            t.name = f.getString("troop_name");
            t.intro = f.getString("troop_intro");
            t.type = f.getIntValue("troop_type");
            t.leader = me;
            troops.put(t.id, t);
            List<Long> joining = new ArrayList<>(Collections.singletonList(me));
            joining.addAll(f.getJSONArray("friends") == null ? Collections.emptyList() : f.getJSONArray("friends").toJavaList(Long.class));
            join(me, t, joining, out.fluentPut("troop_id", t.id).fluentPut("troop_type", t.type).fluentPut("troop_name", t.name));
            return;
        }
        if (t == null || type != 9045 && !t.members.containsKey(me)) {
            reply(out.fluentPut("error", 110));
            return;
        }
        out.put("troop_id", t.id);
        long who = f.getLongValue("requester_user_id");
        if (type == 9045) {
            if (!t.members.containsKey(me) && !t.asked.contains(me)) {
                t.asked.add(me);
                List<Long> deciders = new ArrayList<>(t.managers);
                deciders.add(t.leader);
                for (long decider : deciders) {
                    notice(decider, event(8011).fluentPut("request_user_id", me).fluentPut("request_user_name", name(me))
                            .fluentPut("request_user_headicon", icon(me)).fluentPut("troop_id", t.id).fluentPut("troop_name", t.name));
                }
            }
            reply(out);
        } else if (type == 9049) {
            if (t.asked.remove(who)) {
                notice(who, event(8017).fluentPut("troop_id", t.id).fluentPut("troop_name", t.name));
            }
            reply(out);
        } else if (type == 9047 || type == 9079) {
            List<Long> joining = new ArrayList<>();
            if (type == 9047 && t.asked.remove(who)) {
                joining.add(who);
            }
            for (Object id : type == 9079 && f.getJSONArray("friends") != null ? f.getJSONArray("friends") : Collections.emptyList()) {
                if (!t.members.containsKey(((Number) id).longValue())) {
                    joining.add(((Number) id).longValue());
                }
            }
            if (type == 9047) {
                out.fluentPut("requester_id", who).fluentPut("requester_name", name(who)).fluentPut("requester_headicon", icon(who));
            }
            join(me, t, joining, out);
        } else {
            // managers, members, names in the troop, troop info and state: kept, answered with the
            // request's own fields, and told to the other members
            long about = f.getLongValue(type == 9067 ? "member_id" : "manager_id");
            if (type == 9063 && !t.managers.contains(about)) {
                t.managers.add(about);
            } else if (type == 9065) {
                t.managers.remove(about);
            } else if (type == 9055) {
                t.members.put(me, f.getString("new_name_in_troop"));
            } else if (type == 9057 || type == 9067) {
                long gone = type == 9057 ? me : about;
                t.members.remove(gone);
                t.managers.remove(gone);
                if (type == 9067) {
                    tell(gone, event(8035).fluentPut("troop_id", t.id).fluentPut("troop_name", t.name));
                }
            }
            JSONObject fields = new JSONObject(true);
            fields.putAll(f);
            fields.remove("uuid");
            fields.remove("type");
            fields.put("user_id", me);
            fields.put("user_name", name(me));
            fields.put("troop_version_id", ++t.version);
            out.putAll(fields);
            if (type == 9055) {
                out.put("content", fields);
            }
            reply(change(me, out));
            tellMembers(t, me, event(TROOP_EVENTS.get(type)).fluentPut("troop_version_id", t.version), fields);
        }
    }

    /** Adds the joining users to the troop; answers me, tells each new member and the earlier ones. */
    private void join(long me, Troop t, List<Long> joining, JSONObject out) {
        List<Long> earlier = new ArrayList<>(t.members.keySet());
        List<JSONObject> added = new ArrayList<>();
        for (long id : joining) {
            if (!t.members.containsKey(id)) {
                t.members.put(id, null);
                added.add(new JSONObject(true).fluentPut("id", id).fluentPut("nickname", name(id)).fluentPut("headicon", icon(id)));
            }
        }
        t.version++;
        reply(change(me, out.fluentPut("troop_version_id", t.version).fluentPut("friends", added)));
        for (JSONObject member : added) {
            long id = member.getLongValue("id");
            if (id != me) {
                tell(id, event(out.getIntValue("type") == 9048 ? 8013 : 8043).fluentPut("troopId", t.id)
                        .fluentPut("troopName", t.name).fluentPut("content", detail(t)));
            }
            for (long other : earlier) {
                if (other != me) {
                    tell(other, event(8015).fluentPut("troop_id", t.id).fluentPut("requester_id", id).fluentPut("requester_name", name(id))
                            .fluentPut("requester_headicon", icon(id)).fluentPut("troop_version_id", t.version));
                }
            }
        }
    }

    /** Tells every member but the actor an event with these fields. */
    private void tellMembers(Troop t, long actor, JSONObject event, JSONObject fields) {
        for (long member : new ArrayList<>(t.members.keySet())) {
            if (member != actor) {
                JSONObject each = new JSONObject(true);
                each.putAll(fields);
                each.putAll(event);
                tell(member, each);
            }
        }
    }

    private void befriend(User u, long friend, long group) {
        u.friends.put(friend, new JSONObject(true).fluentPut("group_id", groupFor(u, group)).fluentPut("time", System.currentTimeMillis()));
    }

    /** The group asked for when the user has it, else the user's first group (made when none). */
    private long groupFor(User u, long group) {
        if (!u.groups.containsKey(group)) {
            if (u.groups.isEmpty()) {
                u.groups.put(groupIds.incrementAndGet(), "Friends");
            }
            group = u.groups.keySet().iterator().next();
        }
        return group;
    }

    /** A friend as the friend events carry one: id, name, icon and the group the owner keeps them in. */
    private static JSONObject friendData(User owner, long friend) {
        return new JSONObject(true).fluentPut("Id", friend).fluentPut("nickname", name(friend)).fluentPut("headicon", icon(friend))
                .fluentPut("group_id", owner.friends.get(friend).get("group_id"));
    }

    /** The full friend sync: each group with its members {id: {username, headicon, remark, time}}. */
    private static List<JSONObject> groups(User u) {
        List<JSONObject> content = new ArrayList<>();
        int position = 0;
        for (Map.Entry<Long, String> g : u.groups.entrySet()) {
            List<JSONObject> members = new ArrayList<>();
            for (Map.Entry<Long, JSONObject> friend : u.friends.entrySet()) {
                if (friend.getValue().getLongValue("group_id") == g.getKey()) {
                    JSONObject data = new JSONObject(true).fluentPut("username", name(friend.getKey())).fluentPut("headicon", icon(friend.getKey()))
                            .fluentPut("remark", friend.getValue().get("remark")).fluentPut("time", friend.getValue().get("time"));
                    members.add(new JSONObject(true).fluentPut(String.valueOf(friend.getKey()), data));
                }
            }
            content.add(new JSONObject(true).fluentPut("group_id", g.getKey()).fluentPut("group_name", g.getValue())
                    .fluentPut("position", position++).fluentPut("group_member", members));
        }
        return content;
    }

    private static JSONObject troopRow(Troop t) {
        StringBuilder managers = new StringBuilder();
        for (long id : t.managers) {
            managers.append(managers.length() > 0 ? "|" : "").append(id);
        }
        return new JSONObject(true).fluentPut("troopId", t.id).fluentPut("troopName", t.name).fluentPut("troopIntro", t.intro)
                .fluentPut("leaderId", t.leader).fluentPut("managerId", managers.toString()).fluentPut("type", t.type).fluentPut("reserve1", t.version);
    }

    /** The troop's members, each with id (under the given key), name, icon and name in the troop. */
    private static List<JSONObject> members(Troop t, String idKey) {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<Long, String> m : t.members.entrySet()) {
            out.add(new JSONObject(true).fluentPut(idKey, m.getKey()).fluentPut("nickname", name(m.getKey()))
                    .fluentPut("headicon", icon(m.getKey())).fluentPut("troop_nickname", m.getValue()));
        }
        return out;
    }

    /** The troop as a new member gets it. */
    private static JSONObject detail(Troop t) {
        return new JSONObject(true).fluentPut("troop_id", t.id).fluentPut("leader_id", t.leader).fluentPut("troop_name", t.name)
                .fluentPut("troop_intro", t.intro).fluentPut("troop_type", t.type).fluentPut("troop_version_id", t.version)
                .fluentPut("troop_member_count", t.members.size()).fluentPut("manager", t.managers).fluentPut("troop_member", members(t, "userId"));
    }

    /** What waited offline, in the off_message shape: friend chats 8001, troop chats 8019, the rest 8027. */
    private static List<JSONObject> offline(User u) {
        Map<Integer, List<JSONObject>> kinds = new LinkedHashMap<>();
        for (JSONObject frame : u.waiting) {
            int kind = frame.getIntValue("type") != 9059 ? 8027 : frame.getIntValue("is_troop") == 1 ? 8019 : 8001;
            kinds.computeIfAbsent(kind, k -> new ArrayList<>()).add(frame);
        }
        u.handedOver = u.waiting.size();
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<Integer, List<JSONObject>> kind : kinds.entrySet()) {
            Object content = kind.getKey() == 8027 ? kind.getValue()
                    : Collections.singletonList(new JSONObject(true).fluentPut("type", 9059).fluentPut("is_troop", kind.getKey() == 8019 ? 1 : 0)
                    .fluentPut("content", kind.getValue()));
            out.add(new JSONObject(true).fluentPut("type", kind.getKey()).fluentPut("content", content));
        }
        return out;
    }

    /** Logs a change of what the user sees under the user's next version. */
    private JSONObject change(long user, JSONObject frame) {
        User u = user(user);
        frame.put("version_id", ++u.version);
        JSONObject logged = new JSONObject(true);
        logged.putAll(frame);
        logged.remove("uuid");
        u.log.add(logged);
        return frame;
    }

    /** A change told to another user: logged, and sent when the user is online. */
    private void tell(long user, JSONObject event) {
        relay.deliver(user, change(user, event));
    }

    /** A notice that changes nothing kept: sent, or kept for the user's next log-in. */
    private void notice(long user, JSONObject event) {
        if (!relay.deliver(user, event)) {
            user(user).waiting.add(event);
        }
    }

    private void reply(JSONObject out) {
        relay.send(asking, out);
    }

    private static JSONObject event(int type) {
        return new JSONObject(true).fluentPut("type", type);
    }

    private User user(long id) {
        return users.computeIfAbsent(id, k -> new User());
    }

    private static String name(long id) {
        return RelayServer.member(id).getString("nickname");
    }

    private static String icon(long id) {
        return RelayServer.member(id).getString("headicon");
    }
}
