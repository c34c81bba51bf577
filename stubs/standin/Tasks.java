/*
 * Stand-in for the group-task part of the app's API server (api/task/...): a task someone creates
 * keeps its items, the users who joined or were assigned each item, what they finished, and a
 * log of what was done. Everything comes from the requests received (see Routes).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Tasks {

    private Tasks() {
    }

    static ApiServer.Reply answer(String action, Map<String, Object> params, JSONObject user) {
        if (user == null) {
            return ApiServer.Reply.fail(1001, "not logged in");
        }
        long userId = user.getLongValue("user_id");
        long now = System.currentTimeMillis() / 1000;
        if (action.equals("create_task")) {
            // owner_type carries the troop the task belongs to; 1 or less is a task of no troop
            long troop = Long.parseLong(String.valueOf(params.getOrDefault("owner_type", "1")));
            JSONObject task = new JSONObject(true);
            task.put("id", ApiServer.nextId());
            task.put("name", params.get("name"));
            task.put("intro", params.get("intro"));
            task.put("duration", params.get("duration"));
            task.put("task_type", params.get("task_type"));
            task.put("owner_type", troop > 1 ? 2 : 1);
            task.put("owner_id", troop > 1 ? troop : userId);
            task.put("creator_id", userId);
            task.put("creator_nickname", user.getString("nickname"));
            task.put("creator_headicon", user.getString("avatar"));
            task.put("create_time", now);
            task.put("status", 1); // 1 running, 3 all items done (waits for the creator), 2 confirmed
            task.put("items", new JSONArray());
            tasks().add(task);
            log(task, user, "create_task");
            return ApiServer.Reply.ok(view(task));
        }
        if (action.equals("get_troop_task_list") || action.equals("get_joined_task_list")) {
            JSONArray list = new JSONArray();
            for (JSONObject task : new ArrayList<>(tasks())) {
                boolean listed = action.equals("get_troop_task_list")
                        ? task.getIntValue("owner_type") == 2 && String.valueOf(params.get("troop_id")).equals(task.getString("owner_id"))
                        : task.getLongValue("creator_id") == userId || joined(task, userId);
                if (listed) {
                    list.add(view(task));
                }
            }
            JSONObject page = new JSONObject(true);
            page.put("list", list);
            page.put("has_more", false);
            return ApiServer.Reply.ok(page);
        }
        JSONObject task = find(params.get("task_id"));
        JSONObject item = null;
        // item calls name the item as item_id (the refusal names it as task_id)
        Object itemId = params.get("item_id") != null ? params.get("item_id") : params.get("task_id");
        if (task == null && itemId != null) {
            for (JSONObject each : new ArrayList<>(tasks())) {
                for (Object one : each.getJSONArray("items")) {
                    if (String.valueOf(itemId).equals(((JSONObject) one).getString("id"))) {
                        task = each;
                        item = (JSONObject) one;
                    }
                }
            }
        }
        if (task == null) {
            return ApiServer.Reply.fail(1404, "no such task");
        }
        boolean creator = task.getLongValue("creator_id") == userId;
        switch (action) {
            case "get_task_info":
                return ApiServer.Reply.ok(view(task));
            case "get_task_log": {
                JSONObject page = new JSONObject(true);
                page.put("list", task.getJSONArray("log") == null ? new JSONArray() : task.getJSONArray("log"));
                page.put("has_more", false);
                return ApiServer.Reply.ok(page);
            }
            case "update_task":
            case "delete_task":
            case "confirm_task_finished":
            case "add_task_content":
            case "update_task_content":
            case "delete_task_content":
                if (!creator) {
                    return ApiServer.Reply.fail(1403, "not the creator");
                }
                break;
            default:
                break;
        }
        switch (action) {
            case "update_task":
                for (String key : new String[]{"name", "intro", "duration"}) {
                    if (params.get(key) != null) {
                        task.put(key, params.get(key));
                    }
                }
                break;
            case "delete_task":
                tasks().remove(task);
                break;
            case "confirm_task_finished":
                task.put("status", 2);
                task.put("finish_time", now);
                break;
            case "add_task_content":
                for (Object one : JSON.parseArray(String.valueOf(params.get("contents")))) {
                    JSONObject added = (JSONObject) one;
                    added.put("id", ApiServer.nextId());
                    added.put("task_id", task.getLongValue("id"));
                    added.put("create_time", now);
                    added.put("users", new JSONArray());
                    task.getJSONArray("items").add(added);
                }
                break;
            case "update_task_content":
                for (String key : new String[]{"name", "intro", "duration"}) {
                    if (params.get(key) != null && item != null) {
                        item.put(key, params.get(key));
                    }
                }
                break;
            case "delete_task_content":
                task.getJSONArray("items").remove(item);
                break;
            case "get_task_content":
                return item == null ? ApiServer.Reply.fail(1404, "no such item") : ApiServer.Reply.ok(itemView(item));
            case "join_task_content":
                // the same call joins, and quits an item already joined
                if (item == null) {
                    return ApiServer.Reply.fail(1404, "no such item");
                }
                if (joiner(item, userId) != null) {
                    item.getJSONArray("users").remove(joiner(item, userId));
                } else if (item.getJSONArray("users").size() >= Math.max(1, item.getIntValue("max_num"))) {
                    return ApiServer.Reply.fail(1114, "item is full");
                } else {
                    item.getJSONArray("users").add(joinerOf(user, 0));
                }
                break;
            case "assign_task_content":
                if (item == null) {
                    return ApiServer.Reply.fail(1404, "no such item");
                }
                for (String id : String.valueOf(params.get("assign_to")).replaceAll("[\\[\\]\" ]", "").split(",")) {
                    if (!id.isEmpty() && joiner(item, Long.parseLong(id)) == null) {
                        JSONObject assigned = new JSONObject(true);
                        assigned.put("id", Long.parseLong(id));
                        assigned.put("status", 0);
                        item.getJSONArray("users").add(assigned);
                    }
                }
                break;
            case "refuse_assigned_task_content":
            case "accomplish_task_content": {
                JSONObject mine = item == null ? null : joiner(item, userId);
                if (mine == null) {
                    return ApiServer.Reply.fail(1117, "not joined");
                }
                if (action.equals("refuse_assigned_task_content")) {
                    item.getJSONArray("users").remove(mine);
                } else {
                    mine.put("status", 1);
                }
                break;
            }
            default:
                return ApiServer.Reply.fail(1404, "unknown action");
        }
        log(task, user, action);
        return ApiServer.Reply.ok(item != null ? itemView(item) : view(task));
    }

    /** The task as the app reads it: its items as a JSON string, counts and progress. */
    private static JSONObject view(JSONObject task) {
        JSONObject view = new JSONObject(true);
        view.putAll(task);
        view.remove("items");
        view.remove("log");
        JSONArray items = new JSONArray();
        int finished = 0;
        int people = 0;
        for (Object one : task.getJSONArray("items")) {
            JSONObject item = itemView((JSONObject) one);
            items.add(item);
            people += item.getIntValue("join_num");
            if (item.getIntValue("status") == 3) {
                finished++;
            }
        }
        if (task.getIntValue("status") != 2) {
            view.put("status", !items.isEmpty() && finished == items.size() ? 3 : 1);
        }
        view.put("item", items.toJSONString());
        view.put("content_count", items.size());
        view.put("content_finish", finished);
        view.put("join_num", people);
        view.put("process", finished + "/" + items.size());
        return view;
    }

    private static JSONObject itemView(JSONObject item) {
        JSONObject view = new JSONObject(true);
        view.putAll(item);
        view.remove("users");
        JSONArray users = item.getJSONArray("users");
        int done = 0;
        for (Object one : users) {
            if (((JSONObject) one).getIntValue("status") == 1) {
                done++;
            }
        }
        view.put("join_users", users.toJSONString());
        view.put("join_num", users.size());
        view.put("finish_num", done);
        // an item is open (1) until someone joins, running (2), and done (3) once everyone on it finished
        view.put("status", users.isEmpty() ? 1 : done == users.size() ? 3 : 2);
        return view;
    }

    private static JSONObject joinerOf(JSONObject user, int status) {
        JSONObject joiner = new JSONObject(true);
        joiner.put("id", user.getLongValue("user_id"));
        joiner.put("name", user.getString("nickname"));
        joiner.put("icon", user.getString("avatar"));
        joiner.put("status", status);
        return joiner;
    }

    private static JSONObject joiner(JSONObject item, long userId) {
        for (Object one : item.getJSONArray("users")) {
            if (((JSONObject) one).getLongValue("id") == userId) {
                return (JSONObject) one;
            }
        }
        return null;
    }

    private static boolean joined(JSONObject task, long userId) {
        for (Object one : task.getJSONArray("items")) {
            if (joiner((JSONObject) one, userId) != null) {
                return true;
            }
        }
        return false;
    }

    private static void log(JSONObject task, JSONObject user, String what) {
        if (task.getJSONArray("log") == null) {
            task.put("log", new JSONArray());
        }
        JSONObject entry = new JSONObject(true);
        entry.put("id", ApiServer.nextId());
        entry.put("task_id", task.getLongValue("id"));
        entry.put("user_id", user.getLongValue("user_id"));
        entry.put("nickname", user.getString("nickname"));
        entry.put("headicon", user.getString("avatar"));
        entry.put("intro", what);
        entry.put("time", System.currentTimeMillis() / 1000);
        task.getJSONArray("log").add(0, entry);
    }

    private static JSONObject find(Object id) {
        for (JSONObject task : new ArrayList<>(tasks())) {
            if (task.getString("id").equals(String.valueOf(id))) {
                return task;
            }
        }
        return null;
    }

    private static List<JSONObject> tasks() {
        return ApiServer.records.computeIfAbsent("group_task", k -> Collections.synchronizedList(new ArrayList<>()));
    }
}
