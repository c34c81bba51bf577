/*
 * Stand-in for the app's API server logic (see ApiServer): generic where it can be — an action
 * that adds/creates/publishes/sets stores its parameters under its module and answers them with a
 * new id; an action that gets/lists/searches answers what its module holds — and per-path code
 * for the account paths (send code, sign up, log in) and uploads.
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
        if (action.startsWith("login") || action.equals("reset_password")) {
            String account = first(params, "phone", "telephone", "email", "account", "username");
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
        if (action.equals("check_version")) {
            JSONArray versions = ApiServer.list("version");
            return ApiServer.Reply.ok(versions.isEmpty() ? new JSONObject() : versions.get(versions.size() - 1));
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
            return store(module, stored);
        }
        if (action.endsWith("_code")) {
            // these replies come AES-encrypted with the second base key, as the callers open them
            ApiServer.Reply reply = answer(path.substring(0, path.length() - "_code".length()), params, user);
            reply.data = encrypt(JSON.toJSONString(reply.data), SecurityUtils.getBaseTwoKey());
            return reply;
        }
        if (action.endsWith("_info") || action.equals("anchor_info")) {
            if (user != null && (action.contains("user") || action.contains("account"))) {
                return ApiServer.Reply.ok(user);
            }
            JSONArray held = ApiServer.list(module);
            return ApiServer.Reply.ok(held.isEmpty() ? new JSONObject() : held.get(held.size() - 1));
        }
        if (action.equals("get_system_notice") || action.equals("get_vip_meal") || action.equals("get_tags")) {
            return ApiServer.Reply.ok(ApiServer.list(module));
        }
        if (action.startsWith("get") || action.startsWith("list") || action.startsWith("search")
                || action.startsWith("check") || action.endsWith("_list")) {
            JSONObject page = new JSONObject(true);
            page.put("list", ApiServer.list(module));
            page.put("has_more", false);
            return ApiServer.Reply.ok(page);
        }
        return store(module, new JSONObject(params));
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
     * Some calls send their fields AES-encrypted in one "param" value, with the app's own cipher
     * (app.crypto.AesCipher) and the chat key from the settings; they are opened the same way.
     */
    private static void decryptParam(Map<String, Object> params) {
        Object param = params.get("param");
        String key = SecurityUtils.getBaseKey();
        if (!(param instanceof String) || key == null) {
            return;
        }
        try {
            if (((String) param).contains("%")) {
                // the app URL-encodes the cipher text before the form encoding
                param = java.net.URLDecoder.decode((String) param, java.nio.charset.StandardCharsets.UTF_8);
            }
            Method decrypt = Class.forName("app.crypto.AesCipher").getMethod("decrypt", String.class, String.class);
            String json = (String) decrypt.invoke(null, param, key);
            JSONObject fields = JSON.parseObject(json);
            if (fields != null) {
                params.putAll(fields);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            System.err.println("standin: cannot open param: " + e);
        }
    }
}
