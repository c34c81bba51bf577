/*
 * Stand-in for the circle part of the app's API server (api/sns/...): a circle someone opens keeps
 * its creator and members, joining and quitting change them, and a topic published to a circle is
 * listed for that circle only. Everything comes from the requests received (see Routes).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Circles {

    private Circles() {
    }

    static boolean handles(String action) {
        switch (action) {
            case "save_circle_open_apply":
            case "alter_circle_profile":
            case "join_resource_circle":
            case "get_circle_applications":
            case "alter_circle_application":
            case "quit_circle":
            case "get_circle_info":
            case "add_circle_topic":
            case "get_resource_topic_list":
            case "search_circle":
            case "add_circle_state":
            case "get_circle":
            case "get_circle_user_list":
            case "get_circle_manager_list":
            case "get_home_page_topics":
            case "add_circle_comment":
            case "get_one_circle_msg":
            case "get_notifications":
            case "get_circle_block_list":
            case "add_circle_block_user":
                return true;
            default:
                return false;
        }
    }

    /** The reply, or null for a request this part does not keep (Routes stores it as any other). */
    static ApiServer.Reply answer(String action, Map<String, Object> params, JSONObject user) {
        if (action.startsWith("get") || action.startsWith("search")) {
            return read(action, params, user);
        }
        if (user == null) {
            return null; // nobody to keep it for: stored as any other request
        }
        long userId = user.getLongValue("user_id");
        if (action.equals("add_circle_state")) {
            // a post to one's own circle (group 0) or to a group's feed
            JSONObject state = new JSONObject(true);
            state.put("id", String.valueOf(ApiServer.nextId()));
            state.put("user_id", userId);
            state.put("nickname", user.getString("nickname"));
            state.put("avatar", user.getString("avatar"));
            state.put("group_id", String.valueOf(params.get("group_id")));
            state.put("type", params.get("type"));
            state.put("text", decode(params.get("content")));
            state.put("access", com.alibaba.fastjson.JSON.parseObject(String.valueOf(params.get("permission"))));
            state.put("time", System.currentTimeMillis());
            states().add(0, state);
            return ApiServer.Reply.ok(state);
        }
        if (action.equals("add_circle_comment")) {
            JSONObject state = state(params.get("id"));
            if (state == null) {
                return ApiServer.Reply.fail(1404, "no such post");
            }
            JSONObject comment = new JSONObject(true);
            comment.put("id", userId);
            comment.put("nickname", user.getString("nickname"));
            comment.put("avatar", user.getString("avatar"));
            comment.put("comment_content", decode(params.get("content")));
            comment.put("time", System.currentTimeMillis());
            if (params.get("reply_to") != null) {
                comment.put("replyer", simpleUser(Long.parseLong(String.valueOf(params.get("reply_to")))));
            }
            if (state.getJSONArray("comment") == null) {
                state.put("comment", new JSONArray());
            }
            state.getJSONArray("comment").add(comment);
            if (state.getLongValue("user_id") != userId) {
                // the post's author is told: type 1 a comment, from a personal (1) or group (2) post
                JSONObject notice = new JSONObject(true);
                notice.put("_id", String.valueOf(ApiServer.nextId()));
                notice.put("to", state.getLongValue("user_id"));
                notice.put("type", 1);
                notice.put("from_type", "0".equals(state.getString("group_id")) ? 1 : 2);
                notice.put("from_id", state.getString("group_id"));
                notice.put("content_id", state.getString("id"));
                notice.put("content", comment.getString("comment_content"));
                notice.put("sender", simpleUser(userId));
                notice.put("time", System.currentTimeMillis());
                notices().add(0, notice);
            }
            return ApiServer.Reply.ok(comment);
        }
        if (action.equals("save_circle_open_apply")) {
            JSONObject circle = new JSONObject(true);
            circle.putAll(params);
            circle.put("id", String.valueOf(ApiServer.nextId()));
            circle.put("creator_id", userId);
            circle.put("members", new JSONArray(new ArrayList<>(Collections.singletonList(userId))));
            circles().add(circle);
            return ApiServer.Reply.ok(view(circle, userId));
        }
        JSONObject circle = circle(first(params, "circle_id", "resource_circle_id"));
        if (circle == null) {
            // a topic for a circle not opened here is stored as any other request
            return action.equals("add_circle_topic") ? null : ApiServer.Reply.fail(1404, "no such circle");
        }
        JSONArray members = circle.getJSONArray("members");
        switch (action) {
            case "alter_circle_profile":
                if (circle.getLongValue("creator_id") != userId) {
                    return ApiServer.Reply.fail(1403, "not the creator");
                }
                for (String key : new String[]{"circle_name", "intro", "avatar"}) {
                    if (params.get(key) != null) {
                        circle.put(key, params.get(key));
                    }
                }
                return ApiServer.Reply.ok(view(circle, userId));
            case "add_circle_block_user": {
                if (circle.getLongValue("creator_id") != userId) {
                    return ApiServer.Reply.fail(1114, "not a manager");
                }
                long blocked = Long.parseLong(String.valueOf(params.get("user_id")));
                if (circle.getJSONArray("blocked") == null) {
                    circle.put("blocked", new JSONArray());
                }
                if (!circle.getJSONArray("blocked").contains(blocked)) {
                    circle.getJSONArray("blocked").add(blocked);
                }
                members.remove(blocked);
                return ApiServer.Reply.ok(view(circle, userId));
            }
            case "join_resource_circle":
                // joining is a request with a reason, which a manager of the circle accepts
                if (members.contains(userId)) {
                    return ApiServer.Reply.fail(1003, "already a member");
                }
                JSONObject application = new JSONObject(true);
                application.put("applyId", ApiServer.nextId());
                application.put("userId", userId);
                application.put("userName", user.getString("nickname"));
                application.put("avatarUrl", user.getString("avatar"));
                application.put("reason", params.get("reason"));
                application.put("time", System.currentTimeMillis());
                applications(circle).fluentRemove(applicationOf(circle, userId)).add(application);
                return ApiServer.Reply.ok(application);
            case "alter_circle_application": {
                if (circle.getLongValue("creator_id") != userId) {
                    return ApiServer.Reply.fail(1114, "not a manager");
                }
                long applicant = Long.parseLong(String.valueOf(params.get("user_id")));
                JSONObject asked = applicationOf(circle, applicant);
                if (asked == null) {
                    return ApiServer.Reply.fail(1117, "no such application");
                }
                applications(circle).remove(asked);
                // operation 0 accepts, 1 refuses
                if ("0".equals(String.valueOf(params.get("operation"))) && !members.contains(applicant)) {
                    members.add(applicant);
                }
                return ApiServer.Reply.ok(view(circle, userId));
            }
            case "quit_circle":
                members.remove(userId);
                return ApiServer.Reply.ok(view(circle, userId));
            default: // add_circle_topic: members only
                if (!members.contains(userId)) {
                    return ApiServer.Reply.fail(1403, "not a member");
                }
                JSONObject topic = new JSONObject(true);
                topic.put("_id", String.valueOf(ApiServer.nextId()));
                topic.put("circle_id", circle.getString("id"));
                topic.put("circle_name", circle.getString("circle_name"));
                topic.put("circle_avatar", circle.getString("avatar"));
                topic.put("publisher_id", userId);
                topic.put("nickname", user.getString("nickname"));
                topic.put("headicon", user.getString("avatar"));
                topic.put("title", params.get("title"));
                topic.put("type", params.get("type"));
                topic.put("preview", decode(params.get("preview")));
                topic.put("text", decode(params.get("content")));
                topic.put("time", System.currentTimeMillis());
                topics().add(0, topic);
                return ApiServer.Reply.ok(topic);
        }
    }

    private static ApiServer.Reply read(String action, Map<String, Object> params, JSONObject user) {
        long userId = user == null ? 0 : user.getLongValue("user_id");
        if (action.equals("get_circle_info")) {
            JSONObject circle = circle(first(params, "circle_id"));
            return circle == null ? ApiServer.Reply.fail(1404, "no such circle") : ApiServer.Reply.ok(view(circle, userId));
        }
        if (action.equals("get_circle_manager_list")) {
            JSONObject circle = circle(first(params, "circle_id"));
            if (circle == null) {
                return ApiServer.Reply.fail(1404, "no such circle");
            }
            JSONObject managers = new JSONObject(true);
            managers.put("creator", simpleUser(circle.getLongValue("creator_id")));
            managers.put("managers", new JSONArray());
            return ApiServer.Reply.ok(managers);
        }
        if (action.equals("get_one_circle_msg")) {
            // one post, answered as a list of one
            JSONObject state = state(params.get("msg_id"));
            JSONArray one = new JSONArray();
            if (state != null) {
                one.add(state);
            }
            return ApiServer.Reply.ok(one);
        }
        JSONArray list = new JSONArray();
        if (action.equals("get_notifications")) {
            for (JSONObject notice : new ArrayList<>(notices())) {
                if (notice.getLongValue("to") == userId) {
                    list.add(notice);
                }
            }
            // the asked page of perpage notices (all of them when no size is named), its number in
            // the pager, and whether more follow
            int pageNumber = Integer.parseInt(String.valueOf(params.getOrDefault("page", 1)));
            int perPage = Integer.parseInt(String.valueOf(params.getOrDefault("perpage", list.size())));
            int from = Math.min(list.size(), (pageNumber - 1) * perPage);
            int to = Math.min(list.size(), from + perPage);
            JSONObject pager = new JSONObject(true);
            pager.put("current_page", pageNumber);
            JSONObject page = new JSONObject(true);
            page.put("list", new JSONArray(new ArrayList<>(list.subList(from, to))));
            page.put("has_more", to < list.size());
            page.put("pager", pager);
            return ApiServer.Reply.ok(page);
        } else if (action.equals("get_circle_block_list")) {
            // the users blocked in a circle (none for a circle not opened here)
            JSONObject circle = circle(first(params, "circle_id"));
            if (circle != null && circle.getJSONArray("blocked") != null) {
                for (Object blocked : circle.getJSONArray("blocked")) {
                    list.add(simpleUser(Long.parseLong(String.valueOf(blocked))));
                }
            }
        } else if (action.equals("get_circle_user_list")) {
            JSONObject circle = circle(first(params, "circle_id"));
            if (circle != null) {
                for (Object member : circle.getJSONArray("members")) {
                    list.add(simpleUser(Long.parseLong(String.valueOf(member))));
                }
            }
        } else if (action.equals("get_circle_applications")) {
            JSONObject circle = circle(first(params, "circle_id"));
            if (circle != null && circle.getLongValue("creator_id") == userId) {
                list.addAll(applications(circle));
            }
        } else if (action.equals("search_circle")) {
            // the search answers a plain array of the circles whose name holds the text
            String key = String.valueOf(params.get("circle_name"));
            for (JSONObject circle : new ArrayList<>(circles())) {
                if (circle.getString("circle_name").contains(key)) {
                    list.add(view(circle, userId));
                }
            }
            return ApiServer.Reply.ok(list);
        } else if (action.equals("get_circle")) {
            // a group's feed, or one user's posts to their own circle
            String group = String.valueOf(params.get("group_id"));
            String owner = params.get("user_id") == null ? String.valueOf(userId) : String.valueOf(params.get("user_id"));
            for (JSONObject state : new ArrayList<>(states())) {
                if (!"0".equals(group) ? group.equals(state.getString("group_id"))
                        : "0".equals(state.getString("group_id")) && owner.equals(state.getString("user_id"))) {
                    list.add(state);
                }
            }
        } else if (action.equals("get_home_page_topics")) {
            // the square: the newest topics of every circle
            list.addAll(topics());
        } else {
            String circleId = String.valueOf(params.get("resource_id"));
            for (JSONObject topic : new ArrayList<>(topics())) {
                if (circleId.equals(topic.getString("circle_id"))) {
                    list.add(topic);
                }
            }
        }
        JSONObject page = new JSONObject(true);
        page.put("list", list);
        page.put("has_more", false);
        return ApiServer.Reply.ok(page);
    }

    /** The circle as the reader sees it: counts, its creator, and whether the reader is in it. */
    private static JSONObject view(JSONObject circle, long userId) {
        JSONObject view = new JSONObject(true);
        view.put("id", circle.getString("id"));
        view.put("circle_name", circle.getString("circle_name"));
        view.put("title", circle.getString("circle_name"));
        view.put("intro", circle.getString("intro"));
        view.put("avatar", circle.getString("avatar"));
        view.put("type", circle.get("type"));
        JSONArray members = circle.getJSONArray("members");
        view.put("user_nums", members.size());
        view.put("member_count", members.size());
        view.put("is_member", members.contains(userId));
        // 2 the creator, 0 anyone else
        view.put("manage", circle.getLongValue("creator_id") == userId ? 2 : 0);
        int topics = 0;
        for (JSONObject topic : new ArrayList<>(topics())) {
            if (circle.getString("id").equals(topic.getString("circle_id"))) {
                topics++;
            }
        }
        view.put("topic_nums", topics);
        view.put("creator", simpleUser(circle.getLongValue("creator_id")));
        return view;
    }

    /** A user as lists carry one (the app's SimpleUser). */
    private static JSONObject simpleUser(long userId) {
        JSONObject one = new JSONObject(true);
        one.put("userId", userId);
        for (JSONObject account : ApiServer.accounts.values()) {
            if (account.getLongValue("user_id") == userId) {
                one.put("userName", account.getString("nickname"));
                one.put("avatarUrl", account.getString("avatar"));
            }
        }
        return one;
    }

    private static JSONArray applications(JSONObject circle) {
        if (circle.getJSONArray("applications") == null) {
            circle.put("applications", new JSONArray());
        }
        return circle.getJSONArray("applications");
    }

    private static JSONObject applicationOf(JSONObject circle, long userId) {
        for (Object each : applications(circle)) {
            if (((JSONObject) each).getLongValue("userId") == userId) {
                return (JSONObject) each;
            }
        }
        return null;
    }

    private static JSONObject circle(Object id) {
        for (JSONObject circle : new ArrayList<>(circles())) {
            if (circle.getString("id").equals(String.valueOf(id))) {
                return circle;
            }
        }
        return null;
    }

    private static List<JSONObject> circles() {
        return ApiServer.records.computeIfAbsent("circle", k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static JSONObject state(Object id) {
        for (JSONObject state : new ArrayList<>(states())) {
            if (state.getString("id").equals(String.valueOf(id))) {
                return state;
            }
        }
        return null;
    }

    private static List<JSONObject> notices() {
        return ApiServer.records.computeIfAbsent("circle_notice", k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static List<JSONObject> states() {
        return ApiServer.records.computeIfAbsent("circle_state", k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static List<JSONObject> topics() {
        return ApiServer.records.computeIfAbsent("circle_topic", k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private static Object first(Map<String, Object> params, String... keys) {
        for (String key : keys) {
            if (params.get(key) != null) {
                return params.get(key);
            }
        }
        return null;
    }

    private static String decode(Object text) {
        try {
            return text == null ? null : URLDecoder.decode(String.valueOf(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return String.valueOf(text); // a preview cut inside an escape
        }
    }
}
