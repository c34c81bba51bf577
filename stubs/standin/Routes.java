/*
 * Stand-in for the app's API server logic (see ApiServer): generic where it can be — an action
 * that adds/creates/publishes/sets stores its parameters under its module and answers them with a
 * new id; an action that gets/lists/searches answers what its module holds — and per-path code
 * for the account paths (send code, sign up, log in), uploads and coin spending.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.cyvirex.security.SecurityUtils;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Routes {

    /** Verification codes sent, by phone or email. Tests read them as the user reads an SMS. */
    static final Map<String, String> codes = ApiServer.shared("codes", ConcurrentHashMap::new);
    private static final SecureRandom random = new SecureRandom();
    /** The paths that spend the caller's coins: the parameter with the coins, and the one naming who gets them. */
    private static final Map<String, String[]> SPENDING = Map.of(
            "chat_by_time", new String[]{"price", "anchor_uid"}, "chat_by_time2", new String[]{"price", "anchor_uid"},
            "chat_bid2", new String[]{"price", "anchor_uid"}, "pay_chat_order", new String[]{"price", "anchor_uid"},
            "reward_movie_content", new String[]{"vcoin", "income_uid"}, "reward_resource", new String[]{"vcoin", "income_uid"},
            "reward_content", new String[]{"fee", "content_id"}, "withdraw", new String[]{"vcoin", "none"});

    private Routes() {
    }

    static ApiServer.Reply answer(String path, Map<String, Object> params, JSONObject user) {
        decryptParam(params);
        String[] segs = path.split("/");
        String action = segs[segs.length - 1];
        String module = segs.length > 1 ? segs[segs.length - 2] : "";
        if (action.startsWith("send_code")) {
            String to = first(params, "phone", "telephone", "email", "account");
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(to, code);
            return ApiServer.Reply.ok(null);
        }
        if (action.equals("verify_code") || action.startsWith("apply_reset_password")) {
            // The captcha picture (its code kept in the caller's session, a new session when it
            // has none; the latest is under "captcha" for tests, as the user reads the picture);
            // a reset request checks it against the session and sends the SMS code to the phone
            JSONObject session = user != null ? user : new JSONObject();
            if (action.equals("verify_code")) {
                String captcha = String.format("%04d", random.nextInt(10000));
                session.put("captcha", captcha);
                codes.put("captcha", captcha);
                ApiServer.Reply reply = ApiServer.Reply.ok(Captcha.png(captcha));
                if (user == null) {
                    reply.sessionId = Long.toHexString(random.nextLong());
                    ApiServer.sessions.put(reply.sessionId, session);
                }
                return reply;
            }
            String phone = first(params, "telephone", "phone", "email");
            if (!String.valueOf(params.get("verify_code")).equals(session.getString("captcha"))) {
                return ApiServer.Reply.fail(1120, "wrong captcha");
            }
            if (phone == null || !ApiServer.accounts.containsKey(phone)) {
                return ApiServer.Reply.fail(1116, "no such account");
            }
            session.put("reset_account", phone);
            codes.put(phone, String.format("%06d", random.nextInt(1000000)));
            return ApiServer.Reply.ok(null);
        }
        if (action.startsWith("verify_code") || action.startsWith("check_code")) {
            String to = first(params, "phone", "telephone", "email", "account");
            return codeMatches(to, params) ? ApiServer.Reply.ok(null) : ApiServer.Reply.fail(1119, "wrong code");
        }
        if (action.startsWith("signup")) {
            String account = first(params, "phone", "telephone", "email", "account", "username");
            if (account == null || ApiServer.accounts.containsKey(account)) {
                return ApiServer.Reply.fail(1101, "account exists");
            }
            if (params.containsKey("code") && !codeMatches(account, params)) {
                return ApiServer.Reply.fail(1119, "wrong code");
            }
            JSONObject record = new JSONObject(new java.util.LinkedHashMap<>(params));
            long userId = ApiServer.nextId();
            record.put("id", userId);
            record.put("user_id", userId);
            record.put("account", account);
            record.putIfAbsent("nickname", account);
            ApiServer.accounts.put(account, record);
            return login(record);
        }
        if (action.equals("login_by_token")) {
            // A web login page hands the app a token: the session the page signed in with
            JSONObject record = ApiServer.sessions.get(String.valueOf(params.get("token")));
            return record == null ? ApiServer.Reply.fail(1102, "wrong token") : login(record);
        }
        if (action.startsWith("login") || action.equals("reset_password")) {
            String account = first(params, "phone", "telephone", "email", "account", "username");
            if (account == null && user != null && action.equals("reset_password")) {
                // The reset flow names its phone in the session (apply_reset_password), and
                // sends the new password sealed with the chat key
                account = user.getString("reset_account");
                params.put("password", decrypt(String.valueOf(params.get("new_password")), SecurityUtils.getBaseKey()));
            }
            JSONObject record = account == null ? null : ApiServer.accounts.get(account);
            if (action.equals("reset_password")) {
                if (record == null || !codeMatches(account, params)) {
                    return ApiServer.Reply.fail(1119, "wrong code");
                }
                record.put("password", params.get("password"));
                return ApiServer.Reply.ok(null);
            }
            boolean byCode = params.containsKey("code") && !params.containsKey("password");
            if (record == null || (byCode ? !codeMatches(account, params)
                    : !String.valueOf(record.get("password")).equals(String.valueOf(params.get("password"))))) {
                return ApiServer.Reply.fail(1102, "wrong account or password");
            }
            return login(record);
        }
        if (action.equals("get_st")) {
            // the dynamic address strategy: this machine's addresses, as the static list has them
            JSONObject model = new JSONObject(true);
            model.put("id", 1);
            model.put("priority", 1);
            model.put("status", 1);
            model.put("api", SecurityUtils.getBaseDomainIp());
            model.put("www", SecurityUtils.getBaseDomainIp());
            model.put("upload", SecurityUtils.getMainUploadServerIp());
            model.put("video", SecurityUtils.getVideoServerIp());
            model.put("file", SecurityUtils.getFileServerIp());
            model.put("file1", SecurityUtils.getFileServerIp());
            model.put("file2", SecurityUtils.getFileServerIp());
            model.put("ws", SecurityUtils.getWsServer2());
            model.put("ws1", SecurityUtils.getWsServer4());
            model.put("stun", SecurityUtils.getStunServerIp());
            model.put("turn", SecurityUtils.getTurnServerIp());
            JSONObject strategy = new JSONObject(true);
            strategy.put("version", 1);
            strategy.put("time", System.currentTimeMillis() + 3600_000L);
            strategy.put("models", new JSONArray(java.util.Collections.singletonList(model)));
            JSONObject data = new JSONObject();
            data.put("result", encrypt(strategy.toJSONString(), SecurityUtils.getBaseOneKey()));
            return ApiServer.Reply.ok(data);
        }
        if (action.equals("get_cos_key")) {
            // temporary keys for the local cloud-upload stand-in, valid for an hour
            long now = System.currentTimeMillis() / 1000;
            JSONObject keys = new JSONObject(true);
            keys.put("tmpSecretId", Long.toHexString(random.nextLong()));
            keys.put("tmpSecretKey", Long.toHexString(random.nextLong()));
            keys.put("sessionToken", Long.toHexString(random.nextLong()));
            keys.put("startTime", now);
            keys.put("expiredTime", now + 3600);
            keys.put("bucket", "standin");
            keys.put("region", "local");
            return ApiServer.Reply.ok(keys);
        }
        if (module.equals("sns") && Circles.handles(action)) {
            // Circles keep their creator, members and topics apart (Circles)
            ApiServer.Reply reply = Circles.answer(action, params, user);
            if (reply != null) {
                return reply;
            }
        }
        if (module.equals("music") && (action.startsWith("get_") || action.startsWith("search_")) && !action.equals("get_collect_music")) {
            // Music replies name their lists "channels" (records with a channel_name and no music_name) and "musics" (records with a music_name, of the channel asked for); a channel's info is that channel
            JSONArray songs = new JSONArray();
            JSONArray channels = new JSONArray();
            String channel = params.containsKey("channel_id") ? String.valueOf(params.get("channel_id")) : null;
            for (Object o : ApiServer.list(module)) {
                JSONObject r = (JSONObject) o;
                if (!r.containsKey("music_name") && r.containsKey("channel_name") && (channel == null || channel.equals(r.getString("id")))) {
                    channels.add(r);
                } else if (r.containsKey("music_name") && (channel == null || channel.equals(r.getString("channel_id")))) {
                    songs.add(r);
                }
            }
            if (action.endsWith("_info")) {
                return channels.isEmpty() ? ApiServer.Reply.fail(3002, "no such channel") : ApiServer.Reply.ok(channels.get(0));
            }
            JSONObject page = new JSONObject(true);
            page.put("channels", channels);
            page.put("musics", songs);
            page.put("has_more", false);
            return ApiServer.Reply.ok(page);
        }
        if (action.equals("get_games")) {
            // The games of the module are its records with a play_url (wall pushes are kept there too)
            JSONArray games = new JSONArray();
            for (Object held : ApiServer.list(module)) {
                if (((JSONObject) held).containsKey("play_url")) {
                    games.add(held);
                }
            }
            return page(games);
        }
        if (action.equals("get_movie_count")) {
            // How many movies of the space carry the caller's id, counted now (the publisher's quota)
            long self = user == null ? 0 : user.getLongValue("user_id");
            int count = 0;
            for (Object held : ApiServer.list(module)) {
                count += ((JSONObject) held).getLongValue("user_id") == self && self > 0 ? 1 : 0;
            }
            JSONObject quota = new JSONObject(true);
            quota.put("count", count);
            quota.put("time", System.currentTimeMillis());
            return ApiServer.Reply.ok(quota);
        }
        if (module.equals("room") && action.startsWith("generate_") && action.endsWith("_room")) {
            // One room id per kind, type and pair (caller, target_id): both sides of a private room
            // meet in it; a room asked for by its room_id (an invitation) is that room, and one with
            // neither (a room chat made by name) is new; each answers its address, the link to it
            long self = user == null ? 0 : user.getLongValue("user_id");
            long target = Long.parseLong(String.valueOf(params.getOrDefault("target_id", "0")));
            String key = params.containsKey("room_id") ? "room_id:" + params.get("room_id") : !params.containsKey("target_id") ? null
                    : action + ":" + params.get("type") + ":" + Math.min(self, target) + ":" + Math.max(self, target);
            for (Object held : ApiServer.list(module)) {
                JSONObject room = (JSONObject) held;
                if (key != null && (key.equals(room.getString("room_key")) || key.equals("room_id:" + room.getString("room_id")))) {
                    return ApiServer.Reply.ok(held);
                }
            }
            JSONObject room = new JSONObject(new java.util.LinkedHashMap<>(params));
            room.put("room_key", key);
            room.putIfAbsent("room_id", ApiServer.nextId());
            room.put("url", ApiServer.baseUrl() + "room/" + room.get("room_id"));
            return store(module, room);
        }
        if (action.equals("get_declaration")) {
            // The declarations to choose from: the texts (content) of those stored for the type asked
            JSONArray texts = new JSONArray();
            for (Object held : ApiServer.list(module)) {
                JSONObject declaration = (JSONObject) held;
                if (declaration.containsKey("content") && String.valueOf(params.get("type")).equals(declaration.getString("type"))) {
                    texts.add(declaration.get("content"));
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("list", texts);
            return ApiServer.Reply.ok(data);
        }
        if (module.equals("synch") && (params.containsKey("block_uid") || action.equals("blacklist")) && user != null) {
            // Blocked anchors are kept per blocker (block_uid); unblock drops one; the blacklist
            // answers the caller's blocked accounts as its rows read them
            long self = user.getLongValue("user_id");
            java.util.List<JSONObject> blocks = ApiServer.records.computeIfAbsent("block", k -> java.util.Collections.synchronizedList(new ArrayList<>()));
            blocks.removeIf(b -> b.getLongValue("blocker_uid") == self && b.getString("block_uid").equals(String.valueOf(params.get("block_uid"))));
            if (action.equals("blacklist")) {
                JSONArray rows = new JSONArray();
                for (JSONObject block : new ArrayList<>(blocks)) {
                    for (JSONObject account : ApiServer.accounts.values()) {
                        if (block.getLongValue("blocker_uid") == self && block.getString("block_uid").equals(account.getString("user_id"))) {
                            rows.add(new JSONObject(true).fluentPut("user_id", account.get("user_id"))
                                    .fluentPut("username", account.get("nickname")).fluentPut("avatar", account.get("headicon")));
                        }
                    }
                }
                return page(rows);
            }
            if (!action.equals("unblock")) {
                JSONObject block = new JSONObject(true);
                block.put("blocker_uid", self);
                block.put("block_uid", params.get("block_uid"));
                return store("block", block);
            }
            return ApiServer.Reply.ok(null);
        }
        if (action.equals("get_user_info") && params.get("id") != null && user != null
                && !String.valueOf(params.get("id")).equals(user.getString("user_id"))) {
            // Another user's profile is that user's account (no password), and whether the IM
            // server keeps them as the caller's friend
            for (JSONObject account : ApiServer.accounts.values()) {
                if (String.valueOf(params.get("id")).equals(account.getString("user_id"))) {
                    JSONObject other = new JSONObject(new java.util.LinkedHashMap<>(account));
                    other.remove("password");
                    other.put("is_friend", RelayServer.areFriends(user.getString("user_id"), account.getString("user_id")));
                    return ApiServer.Reply.ok(other);
                }
            }
            return ApiServer.Reply.fail(1404, "no such user");
        }
        if (action.equals("get_troop_basic_info")) {
            // a troop opened by its id (a scanned code) is the one the IM server keeps, sealed with
            // base key one as the troop screen opens it
            JSONObject troop = RelayServer.troopInfo(Long.parseLong(String.valueOf(params.getOrDefault("troop_id", "0"))));
            if (troop == null) {
                return ApiServer.Reply.fail(3002, "no such record");
            }
            JSONObject data = new JSONObject();
            data.put("result", encrypt(troop.toJSONString(), SecurityUtils.getBaseOneKey()));
            return ApiServer.Reply.ok(data);
        }
        if (module.equals("space") && (action.equals("get_troop_files") || action.equals("get_files_in_folder") || action.equals("create_folder"))) {
            // A troop's files are those stored for that troop, in the folder asked for (top level: no parent); a folder is tag 0
            if (action.equals("create_folder")) {
                JSONObject folder = new JSONObject(new java.util.LinkedHashMap<>(params));
                folder.put("tag", 0);
                folder.put("time", System.currentTimeMillis() / 1000);
                return store(module, folder);
            }
            String folder = params.get("folder_id") == null ? "" : String.valueOf(params.get("folder_id"));
            JSONArray files = new JSONArray();
            for (Object held : ApiServer.list(module)) {
                JSONObject file = (JSONObject) held;
                String parent = file.get("parent_id") != null ? file.getString("parent_id") : file.getString("folder_id");
                parent = parent == null || parent.equals("root") || parent.equals("null") ? "" : parent;
                if (String.valueOf(params.get("troop_id")).equals(file.getString("troop_id")) && folder.equals(parent)) {
                    files.add(file);
                }
            }
            return page(files);
        }
        if (action.equals("get_invited_phones")) {
            // Numbers already signed up here, and those the caller invited before
            JSONArray phones = new JSONArray();
            for (JSONObject account : ApiServer.accounts.values()) {
                if (account.get("telephone") != null) {
                    phones.add(account.getString("telephone"));
                }
            }
            for (Object sent : ApiServer.list(module)) {
                Object list = ((JSONObject) sent).get("telephone_list");
                if (list != null) {
                    for (String phone : String.valueOf(list).replaceAll("[\\[\\] ]", "").split(",")) {
                        phones.add(phone);
                    }
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("registered_phone", phones);
            return ApiServer.Reply.ok(data);
        }
        if (action.equals("get_app_users")) {
            // The app's users are the accounts signed up here (the caller left out)
            JSONArray users = new JSONArray();
            for (JSONObject account : ApiServer.accounts.values()) {
                if (user == null || account.getLongValue("user_id") != user.getLongValue("user_id")) {
                    JSONObject one = new JSONObject(true);
                    one.put("user_id", account.get("user_id"));
                    one.put("nickname", account.get("nickname"));
                    one.put("headicon", account.get("avatar"));
                    users.add(one);
                }
            }
            return page(users);
        }
        if (module.equals("task")) {
            // Group tasks keep their items, joiners and log together (Tasks)
            return Tasks.answer(action, params, user);
        }
        if (SPENDING.containsKey(action)) {
            // coins the caller spends are refused (8304, as the callers read it) when the balance is
            // short; else taken from it and given to their receiver, and what was charged, when, is
            // kept with the request's record (reward replies are read as that: balance_charge, value_time)
            ApiServer.Reply refused = spend(user, params, SPENDING.get(action));
            if (refused != null) {
                return refused;
            }
        }
        if (action.equals("get_balance") && user != null) {
            // the caller's coins, as the wallet and reward screens read them, with the time they were read
            JSONObject balance = new JSONObject(true);
            balance.put("balance", user.getLongValue("balance"));
            balance.put("balance_charge", user.getLongValue("balance"));
            balance.put("value_time", System.currentTimeMillis());
            return ApiServer.Reply.ok(balance);
        }
        if (action.matches("chat_by_time2?|chat_bid2")) {
            // A timed paid chat with an anchor opens a charge history under the rule asked for
            JSONObject rule = new JSONObject(true);
            rule.put("synch_type", params.getOrDefault("synch_type", params.get("type")));
            rule.put("start_price", params.get("price"));
            rule.put("renewal_price", params.get("price"));
            rule.put("anchor_uid", params.get("anchor_uid"));
            JSONObject history = new JSONObject(true);
            history.put("history_id", "h" + ApiServer.nextId());
            history.put("synch_rule", rule);
            return store(module, history);
        }
        if (module.equals("synch") && action.matches("modify_anchor_info|get_anchor_info_check") && user != null) {
            // A profile change (type 1 nickname, 2 head icon, 3 intro, 4 background) waits for
            // review from the time it is made; the check tells the editing screens each one's state,
            // sealed with base key one as they open it
            JSONObject check = user.getJSONObject("anchor_check");
            if (check == null) {
                check = new JSONObject();
                check.put("user_id", user.get("user_id"));
                user.put("anchor_check", check);
            }
            if (action.equals("get_anchor_info_check")) {
                return ApiServer.Reply.ok(encrypt(check.toJSONString(), SecurityUtils.getBaseOneKey()));
            }
            String[] kinds = {"", "nickname", "headicon", "intro", "bg"};
            String kind = kinds[Integer.parseInt(String.valueOf(params.get("type")))];
            check.put(kind + "_status", 1);
            check.put(kind + "_time", System.currentTimeMillis());
            check.put("last_" + kind, params.get("last_content"));
            check.put("new_" + kind, params.get("new_content"));
            return ApiServer.Reply.ok(check);
        }
        if (action.matches("alter_password|get_user_account|get_bind_info") && user != null) {
            // The account and withdraw screens show the logged-in account (with the Alipay
            // account bound to it); a password change needs the old password, both sealed with
            // the chat key
            if (action.startsWith("get_")) {
                JSONObject account = new JSONObject(new java.util.LinkedHashMap<>(user));
                account.remove("password");
                return ApiServer.Reply.ok(account);
            }
            String old = decrypt(String.valueOf(params.get("old_password")), SecurityUtils.getBaseKey());
            if (!old.equals(String.valueOf(user.get("password")))) {
                return ApiServer.Reply.fail(1102, "wrong password");
            }
            user.put("password", decrypt(String.valueOf(params.get("new_password")), SecurityUtils.getBaseKey()));
            return ApiServer.Reply.ok(null);
        }
        if (module.equals("synch") && action.matches("publish_content|anchor_content|delete_content")) {
            // The wall library keeps each published content with its publisher, its pictures
            // (sent as JSON text) as a list, approved at once (nothing reviews here); anchor_content
            // lists the asked anchor's contents, delete_content drops the publisher's one by id
            if (action.equals("publish_content")) {
                JSONObject content = new JSONObject(new java.util.LinkedHashMap<>(params));
                content.put("user_id", user == null ? 0 : user.getLongValue("user_id"));
                if (params.get("pictures") instanceof String) {
                    content.put("pictures", JSON.parseArray((String) params.get("pictures")));
                }
                content.put("status", 1);
                content.put("time", System.currentTimeMillis() / 1000);
                return store("synch_content", content);
            }
            JSONArray held = new JSONArray();
            for (Object o : ApiServer.list("synch_content")) {
                JSONObject content = (JSONObject) o;
                if (action.equals("delete_content") && content.getString("id").equals(String.valueOf(params.get("content_id")))
                        && user != null && content.getLongValue("user_id") == user.getLongValue("user_id")) {
                    ApiServer.records.get("synch_content").remove(content);
                    return ApiServer.Reply.ok(null);
                }
                if (content.getString("user_id").equals(String.valueOf(params.get("anchor_uid")))) {
                    held.add(content);
                }
            }
            if (action.equals("delete_content")) {
                return ApiServer.Reply.fail(1, "no such content");
            }
            return page(held);
        }
        if (module.equals("video") && action.equals("pay_video") && user != null) {
            // a video bought with the logged-in user's coin balance: its charge_fee must be there
            // (3015), as for open_vip; the purchase is kept for the purchase list
            long fee = 0;
            for (Object o : ApiServer.list(module)) {
                if (String.valueOf(((JSONObject) o).get("id")).equals(String.valueOf(params.get("video_or_series_id")))) {
                    fee = ((JSONObject) o).getLongValue("charge_fee");
                }
            }
            long balance = user.getLongValue("balance");
            if (balance < fee) {
                return ApiServer.Reply.fail(3015, "balance too low");
            }
            user.put("balance", balance - fee);
            store(module, new JSONObject(params));
            JSONObject paid = new JSONObject();
            paid.put("balance", user.get("balance"));
            return ApiServer.Reply.ok(paid);
        }
        if (module.equals("video") && (action.equals("search_video") || action.equals("get_pay_video_list") || action.equals("get_video_info"))) {
            // A video's info is the stored video with that id; a video search answers the stored videos whose name holds the words (under "videos"); the purchase list answers the pay_video records, each with its video under "video_info"
            if (action.equals("get_video_info")) {
                for (Object o : ApiServer.list(module)) {
                    if (String.valueOf(((JSONObject) o).get("id")).equals(String.valueOf(params.get("id")))) {
                        return ApiServer.Reply.ok(o);
                    }
                }
                return ApiServer.Reply.fail(3002, "no such video");
            }
            JSONArray videos = new JSONArray();
            JSONArray paid = new JSONArray();
            String words = params.get("content") == null ? "" : String.valueOf(params.get("content"));
            for (Object o : ApiServer.list(module)) {
                JSONObject r = (JSONObject) o;
                if (r.containsKey("video_url") && String.valueOf(r.get("name")).contains(words)) {
                    videos.add(r);
                }
                if (r.containsKey("video_or_series_id")) {
                    JSONObject purchase = (JSONObject) r.clone();
                    for (Object v : ApiServer.list(module)) {
                        if (String.valueOf(((JSONObject) v).get("id")).equals(String.valueOf(r.get("video_or_series_id")))) {
                            purchase.put("video_info", ((JSONObject) v).clone());
                            purchase.put("vcoin", ((JSONObject) v).get("charge_fee"));
                        }
                    }
                    paid.add(purchase);
                }
            }
            JSONObject page = new JSONObject(true);
            page.put("videos", videos);
            page.put("channels", new JSONArray());
            page.put("lives", new JSONArray());
            page.put("list", paid);
            page.put("has_more", false);
            return ApiServer.Reply.ok(page);
        }
        if (module.equals("live") && action.matches("set_live_icon|get_icon")) {
            // The live cover is kept apart from the lives; get_icon answers the latest one set
            if (action.equals("set_live_icon")) {
                return store("live_icon", new JSONObject(params));
            }
            JSONArray icons = ApiServer.list("live_icon");
            JSONObject icon = new JSONObject(true);
            icon.put("url", icons.isEmpty() ? null : icons.getJSONObject(icons.size() - 1).getString("living_icon"));
            return ApiServer.Reply.ok(icon);
        }
        if (module.equals("live") && action.equals("delete_live")) {
            // Deleting a past live drops the stored live with that id
            ApiServer.records.getOrDefault(module, new ArrayList<>()).removeIf(live -> String.valueOf(params.get("id")).equals(live.getString("id")));
            return ApiServer.Reply.ok(null);
        }
        if (action.matches("generate_order_info|generate_business_order|check_order_info|get_vip_info|get_rechg_list|open_vip")) {
            // An order has its number, coins, money (100 coins a yuan), time and an hour to pay
            // (epoch seconds) and stays unpaid (state 1): no payment reaches this server; a check
            // answers the order's state; VIP info is the user's own VIP period (none unless paid)
            if (action.equals("get_vip_info")) {
                JSONObject vip = new JSONObject();
                vip.put("start_time", user == null ? 0 : user.getLongValue("vip_start_time"));
                vip.put("expire_time", user == null ? 0 : user.getLongValue("vip_expire_time"));
                return ApiServer.Reply.ok(vip);
            }
            if (action.equals("open_vip")) {
                // VIP bought with the coin balance: the package's coins must be there (3015)
                JSONObject meal = null;
                for (Object o : ApiServer.list("vip")) {
                    if (String.valueOf(params.get("combo_id")).equals(((JSONObject) o).getString("id"))) {
                        meal = (JSONObject) o;
                    }
                }
                if (meal == null || user == null) {
                    return ApiServer.Reply.fail(3001, "no such package");
                }
                int balance = user.getIntValue("balance");
                if (balance < meal.getIntValue("vcoin")) {
                    return ApiServer.Reply.fail(3015, "balance too low");
                }
                long now = System.currentTimeMillis() / 1000;
                user.put("balance", balance - meal.getIntValue("vcoin"));
                user.put("vip_start_time", now);
                user.put("vip_expire_time", Math.max(now, user.getLongValue("vip_expire_time")) + meal.getLongValue("days") * 86400);
                JSONObject paid = new JSONObject();
                paid.put("balance", user.get("balance"));
                return ApiServer.Reply.ok(paid);
            }
            if (action.equals("get_rechg_list")) {
                // the recharge bills: the recharge orders made for this user
                JSONArray bills = new JSONArray();
                for (Object o : ApiServer.list("order")) {
                    JSONObject order = (JSONObject) o;
                    if (order.containsKey("rechg_type") && user != null
                            && String.valueOf(user.get("user_id")).equals(order.getString("rechged_uid"))) {
                        bills.add(order);
                    }
                }
                return page(bills);
            }
            if (action.equals("check_order_info")) {
                for (Object o : ApiServer.list("order")) {
                    if (String.valueOf(params.get("order_id")).equals(((JSONObject) o).getString("order_id"))) {
                        return ApiServer.Reply.ok(o);
                    }
                }
                return ApiServer.Reply.fail(3001, "no such order");
            }
            JSONObject order = new JSONObject(new java.util.LinkedHashMap<>(params));
            long now = System.currentTimeMillis() / 1000;
            int coins = Integer.parseInt(String.valueOf(params.getOrDefault("vcoin", "0")));
            order.put("time", now);
            order.put("expire_time", now + 3600);
            order.put("money", String.valueOf(coins / 100.0));
            order.put("state", 1);
            ApiServer.Reply reply = store("order", order);
            order.put("order_id", order.getString("id"));
            order.put("trade_info", "out_trade_no=" + order.getString("id") + "&total_amount=" + coins / 100.0);
            return reply;
        }
        if (action.equals("get_material_type") || (action.equals("get_material_list") && params.get("type") != null)) {
            // Material types are the stored records of the asked business_id; a material list holds the stored materials of the asked type
            String key = action.equals("get_material_type") ? "business_id" : "type";
            JSONArray found = new JSONArray();
            for (Object o : ApiServer.list(module)) {
                if (String.valueOf(params.get(key)).equals(String.valueOf(((JSONObject) o).get(key)))) {
                    found.add(o);
                }
            }
            return page(found);
        }
        if (action.equals("check_version")) {
            JSONArray versions = ApiServer.list("version");
            return ApiServer.Reply.ok(versions.isEmpty() ? new JSONObject() : versions.get(versions.size() - 1));
        }
        if (module.equals("upload2") && params.get("params") instanceof String) {
            // The chunked upload (BigFileUploadUtils; voice messages): "params" (base key one)
            // names the step: 1 is the file known (no: upload it), 3 is a chunk there (no), 5 joins
            // the chunks posted (step 4, multipart) under that name into one stored file (see upload)
            JSONObject step = JSON.parseObject(decrypt((String) params.get("params"), SecurityUtils.getBaseOneKey()));
            JSONObject out = new JSONObject(true);
            if (step.getIntValue("status") == 3) {
                out.put("exist", 0);
            } else if (step.getIntValue("status") == 5) {
                java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
                for (int chunk = 0; chunk < step.getIntValue("chunks"); chunk++) {
                    byte[] data = null;
                    for (Map<String, Object> r : new ArrayList<>(ApiServer.requests)) {
                        Map<?, ?> p = (Map<?, ?>) r.get("params");
                        if (path.equals(r.get("path")) && p.get("file") instanceof Multipart.Part && p.get("params") instanceof String) {
                            JSONObject sent = JSON.parseObject(decrypt((String) p.get("params"), SecurityUtils.getBaseOneKey()));
                            if (step.getString("name").equals(sent.getString("name")) && sent.getIntValue("chunk") == chunk) {
                                data = ((Multipart.Part) p.get("file")).data;
                            }
                        }
                    }
                    joined.write(data, 0, data.length);
                }
                out = uploaded(path, step.getString("name"), joined.toByteArray());
            }
            return ApiServer.Reply.ok(out);
        }
        if (action.equals("upload_files")) {
            // What is uploaded to a troop's space is a file (tag 1) beside its folders (tag 0)
            params.put("tag", 1);
        }
        if (action.contains("upload")) {
            JSONObject stored = new JSONObject(true);
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() instanceof Multipart.Part) {
                    Multipart.Part part = (Multipart.Part) e.getValue();
                    String url = ApiServer.storeFile(part.fileName, part.data);
                    stored.put("url", url);
                    stored.put(e.getKey(), url);
                } else {
                    stored.put(e.getKey(), e.getValue());
                }
            }
            for (Object file : ApiServer.list("upload2")) {
                // what names an uploaded file by its id (r_id) carries that file's address
                if (((JSONObject) file).getString("id").equals(String.valueOf(stored.get("r_id")))) {
                    stored.putIfAbsent("url", ((JSONObject) file).get("url"));
                }
            }
            return store(module, stored);
        }
        if (action.equals("audit_security")) {
            // A call or room frame (its upload key in "url") is refused, 3000 as the callers
            // read it, when most of its pixels are skin coloured (Peer and Kovac's RGB rule)
            String key = String.valueOf(params.get("url"));
            try {
                java.awt.image.BufferedImage frame = javax.imageio.ImageIO.read(new java.io.File(ApiServer.files, key.substring(key.lastIndexOf('/') + 1)));
                int skin = 0;
                for (int x = 0; x < frame.getWidth(); x++) {
                    for (int y = 0; y < frame.getHeight(); y++) {
                        int rgb = frame.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                        skin += r > 95 && g > 40 && b > 20 && r - g > 15 && r > b ? 1 : 0;
                    }
                }
                if (skin * 2 > frame.getWidth() * frame.getHeight()) {
                    return ApiServer.Reply.fail(3000, "picture refused");
                }
            } catch (java.io.IOException | RuntimeException e) {
                // no picture under that key: nothing to refuse
            }
        }
        if (action.endsWith("_code")) {
            // these replies come AES-encrypted, as the callers open them: the free-chat quota and
            // the movie count with base key one, the others with the second base key
            ApiServer.Reply reply = answer(path.substring(0, path.length() - "_code".length()), params, user);
            boolean keyOne = action.equals("get_free_coin_code") || action.equals("get_movie_count_code");
            reply.data = encrypt(JSON.toJSONString(reply.data), keyOne ? SecurityUtils.getBaseOneKey() : SecurityUtils.getBaseTwoKey());
            return reply;
        }
        if (action.endsWith("_info") && action.matches("(alter|modify|update)_.*") && user != null) {
            // a change to the logged-in user's own details is kept on the user as well; the
            // account's id, password, balance and VIP state are not the client's to set
            params.forEach((key, value) -> {
                if (!key.matches("id|user_id|.*(password|vip|balance|coin|charge).*")) {
                    user.put(key, value);
                }
            });
        }
        if (action.endsWith("_info") && !action.matches("(alter|modify|update|report|generate)_.*")) {
            if (user != null && (action.contains("user") || action.contains("account"))) {
                return ApiServer.Reply.ok(user);
            }
            JSONArray held = ApiServer.list(module);
            String id = first(params, "anchor_uid", "user_id", "uid", "id");
            if (id != null) {
                // the latest record stored for that user, when the call names one; none when none is
                for (int i = held.size() - 1; i >= 0; i--) {
                    JSONObject record = held.getJSONObject(i);
                    if (id.equals(record.getString("user_id")) || id.equals(record.getString("uid"))) {
                        return ApiServer.Reply.ok(record);
                    }
                }
                return ApiServer.Reply.fail(3002, "no such record");
            }
            return ApiServer.Reply.ok(held.isEmpty() ? new JSONObject() : held.get(held.size() - 1));
        }
        if (action.equals("get_category")) {
            // Circle categories are a plain array of the records that name a category
            JSONArray categories = new JSONArray();
            for (Object held : ApiServer.list(module)) {
                if (((JSONObject) held).containsKey("type_name")) {
                    categories.add(held);
                }
            }
            return ApiServer.Reply.ok(categories);
        }
        if (action.equals("get_system_notice") || action.equals("get_vip_meal") || action.equals("get_tags")) {
            return ApiServer.Reply.ok(ApiServer.list(module));
        }
        if (action.startsWith("get") || action.startsWith("list") || action.startsWith("search")
                || action.startsWith("check") || action.endsWith("_list")) {
            JSONArray held = ApiServer.list(module);
            String words = action.startsWith("search") ? first(params, "search", "keyword", "content") : null;
            if (words != null) {
                // a search answers the records with a text that holds the words
                held.removeIf(record -> ((JSONObject) record).values().stream().noneMatch(v -> v instanceof String && ((String) v).contains(words)));
            }
            return page(held);
        }
        return store(module, new JSONObject(params));
    }

    /** One page of a list, the last. */
    private static ApiServer.Reply page(JSONArray list) {
        JSONObject page = new JSONObject(true);
        page.put("list", list);
        page.put("has_more", false);
        return ApiServer.Reply.ok(page);
    }

    /**
     * A file posted whole to the upload server (upload2/<kind>-upload, multipart) is stored with a
     * record of it; one chunk of a chunked upload (status 4) waits in the request log for the join.
     */
    static JSONObject upload(String path, Map<String, Object> params) {
        decryptParam(params);
        JSONObject out = new JSONObject(true);
        for (Object value : new ArrayList<>(params.values())) {
            if (value instanceof Multipart.Part && !String.valueOf(params.get("status")).equals("4")) {
                out = uploaded(path, ((Multipart.Part) value).fileName, ((Multipart.Part) value).data);
            }
        }
        out.put("status", 0);
        return out;
    }

    /**
     * Stores an uploaded file and a record of it (key, url, name, size); answers the key, the url
     * and the record's id under the name the kind's callers read (upload2/pic-upload: pic_id;
     * video-, music-, file-upload likewise; upload2/upload: id).
     */
    private static JSONObject uploaded(String path, String name, byte[] data) {
        String url = ApiServer.storeFile(name, data);
        JSONObject record = new JSONObject(true);
        record.put("key", url.substring(ApiServer.baseUrl().length()));
        record.put("url", url);
        record.put("name", name);
        record.put("size", data.length);
        store("upload2", record);
        String kind = path.substring(path.lastIndexOf('/') + 1);
        JSONObject out = new JSONObject(true);
        out.put("key", record.get("key"));
        out.put("url", url);
        out.put(kind.contains("-") ? kind.substring(0, kind.indexOf('-')) + "_id" : "id", record.get("id"));
        return out;
    }

    /**
     * Takes the coins a spending path names (SPENDING) from the caller's balance and gives them to
     * their receiver's account: a user id, or for content_id the content's publisher; none for a
     * withdrawal. Answers the refusal when the balance is short, else null.
     */
    private static ApiServer.Reply spend(JSONObject user, Map<String, Object> params, String[] spending) {
        long coins = Long.parseLong(String.valueOf(params.getOrDefault(spending[0], "0")));
        long balance = user == null ? 0 : user.getLongValue("balance");
        if (coins < 0 || balance < coins || user == null) {
            return ApiServer.Reply.fail(8304, "balance too low");
        }
        String receiver = String.valueOf(params.get(spending[1]));
        for (Object content : spending[1].equals("content_id") ? ApiServer.list("synch_content") : new JSONArray()) {
            if (receiver.equals(((JSONObject) content).getString("id"))) {
                receiver = ((JSONObject) content).getString("user_id");
            }
        }
        user.put("balance", balance - coins);
        for (JSONObject account : ApiServer.accounts.values()) {
            if (receiver.equals(account.getString("user_id"))) {
                account.put("balance", account.getLongValue("balance") + coins);
            }
        }
        params.put("balance", user.get("balance"));
        params.put("balance_charge", coins);
        params.put("value_time", System.currentTimeMillis());
        return null;
    }

    private static String decrypt(String text, String key) {
        try {
            if (text.contains("%")) {
                text = java.net.URLDecoder.decode(text, java.nio.charset.StandardCharsets.UTF_8);
            }
            Method decrypt = Class.forName("app.crypto.AesCipher").getMethod("decrypt", String.class, String.class);
            return (String) decrypt.invoke(null, text, key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(String json, String key) {
        try {
            Method encrypt = Class.forName("app.crypto.AesCipher").getMethod("encrypt", String.class, String.class);
            return (String) encrypt.invoke(null, json, key);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ApiServer.Reply store(String module, JSONObject record) {
        record.put("id", ApiServer.nextId());
        ApiServer.records.computeIfAbsent(module, k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(record);
        return ApiServer.Reply.ok(record);
    }

    private static ApiServer.Reply login(JSONObject record) {
        String session = Long.toHexString(random.nextLong());
        ApiServer.sessions.put(session, record);
        JSONObject data = new JSONObject(new java.util.LinkedHashMap<>(record));
        data.remove("password");
        ApiServer.Reply reply = ApiServer.Reply.ok(data);
        reply.sessionId = session;
        return reply;
    }

    private static boolean codeMatches(String to, Map<String, Object> params) {
        String given = String.valueOf(params.get("code"));
        if (to == null) {
            // a check that names no phone matches any code sent (the one the user just received)
            return codes.containsValue(given);
        }
        String sent = codes.get(to);
        return sent != null && sent.equals(given);
    }

    private static String first(Map<String, Object> params, String... keys) {
        for (String key : keys) {
            Object value = params.get(key);
            if (value != null && !String.valueOf(value).isEmpty()) {
                return String.valueOf(value);
            }
        }
        return null;
    }

    /**
     * Some calls send their fields AES-encrypted in one "param" (or "params") value, with the app's
     * own cipher (app.crypto.AesCipher) and the chat key or base key one from the settings; they
     * are opened with whichever of the two the text was sealed with.
     */
    private static void decryptParam(Map<String, Object> params) {
        for (String name : new String[]{"param", "params"}) {
            Object param = params.get(name);
            if (!(param instanceof String) || ((String) param).startsWith("{")) {
                continue;
            }
            String text = (String) param;
            if (text.contains("%")) {
                // the app URL-encodes the cipher text before the form encoding
                text = java.net.URLDecoder.decode(text, java.nio.charset.StandardCharsets.UTF_8);
            }
            for (String key : new String[]{SecurityUtils.getBaseKey(), SecurityUtils.getBaseOneKey()}) {
                try {
                    Method decrypt = Class.forName("app.crypto.AesCipher").getMethod("decryptBytes", byte[].class, String.class);
                    byte[] data = (byte[]) decrypt.invoke(null, java.util.Base64.getMimeDecoder().decode(text.trim()), key);
                    JSONObject fields = JSON.parseObject(new String(data, java.nio.charset.StandardCharsets.UTF_8));
                    if (fields != null) {
                        params.putAll(fields);
                    }
                    break;
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // sealed with the other key, or not sealed at all
                }
            }
        }
    }
}
