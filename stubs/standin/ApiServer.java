/*
 * Stand-in for the app's API and upload servers: an HTTP server on localhost that answers each
 * api/... path in the reply shape ApiRequest reads ({"status", "message", "data"}), with data taken
 * from the request and from what earlier requests stored, in memory. Uploads are stored under
 * target/standin-files and served back from /files/<name>.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class ApiServer {

    /**
     * Every request received, in order: path and parameters. Tests read it. Kept in the system
     * properties, so tests in another class loader (another Robolectric sandbox) of the same
     * process see what the one running server received.
     */
    public static final List<Map<String, Object>> requests = shared("requests", () -> Collections.synchronizedList(new ArrayList<>()));
    /** Stored records by module (the path segment before the action). */
    static final Map<String, List<JSONObject>> records = shared("records", ConcurrentHashMap::new);
    /** Registered accounts by phone / email / user name: the record signup stored. */
    static final Map<String, JSONObject> accounts = shared("accounts", ConcurrentHashMap::new);
    /** Sessions: PHPSESSID value to the account it belongs to. */
    static final Map<String, JSONObject> sessions = shared("sessions", ConcurrentHashMap::new);
    private static final AtomicLong ids = new AtomicLong(1000);
    private static HttpServer server;
    private static int port;
    static File files = new File("target/standin-files");

    private ApiServer() {
    }

    static synchronized void start(int wanted) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
        } catch (BindException e) {
            if (System.getProperties().get("standin.bound." + wanted) == null) {
                throw new IllegalStateException("port " + wanted + " is taken by another process: set standin.port", e);
            }
            // already served by this process under another class loader
            port = wanted;
            return;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        port = wanted;
        System.getProperties().put("standin.bound." + wanted, Boolean.TRUE);
        server.createContext("/", ApiServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    @SuppressWarnings("unchecked")
    static <T> T shared(String name, java.util.function.Supplier<T> make) {
        synchronized (System.getProperties()) {
            Object value = System.getProperties().get("standin." + name);
            if (value == null) {
                value = make.get();
                System.getProperties().put("standin." + name, value);
            }
            return (T) value;
        }
    }

    /** Forgets what earlier tests stored, sent and received (a new server); ids keep counting. */
    public static void reset() {
        for (String name : new String[]{"requests", "records", "accounts", "sessions", "codes", "relayed"}) {
            Object held = System.getProperties().get("standin." + name);
            if (held instanceof Map) {
                ((Map<?, ?>) held).clear();
            } else if (held instanceof List) {
                ((List<?>) held).clear();
            }
        }
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        try {
            if (path.startsWith("files/")) {
                File file = new File(files, path.substring("files/".length()));
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                send(exchange, file.isFile() ? 200 : 404, body, "application/octet-stream");
                return;
            }
            Map<String, Object> params = new LinkedHashMap<>();
            query(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                Multipart.parse(body, type, params);
            } else if (type.contains("json")) {
                JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                if (json != null) {
                    params.putAll(json);
                }
            } else {
                query(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("path", path);
            entry.put("params", params);
            requests.add(entry);
            if (path.startsWith("upload2/") && type.startsWith("multipart/")) {
                // the upload server answers with the stored file's key, which the file server serves,
                // and the id of its record (its other steps, posted as forms, are answered by Routes)
                send(exchange, 200, Routes.upload(path, params).toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            String session = sessionId(exchange.getRequestHeaders().getFirst("Cookie"));
            Reply reply = Routes.answer(path, params, session == null ? null : sessions.get(session));
            if (reply.data instanceof byte[] && reply.sessionId == null) {
                // each picture (the captcha) carries the session it belongs to: its reader keeps the cookie of the latest one
                reply.sessionId = session;
            }
            if (reply.sessionId != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + reply.sessionId + "; path=/");
            }
            if (reply.data instanceof byte[]) {
                // a picture (the captcha) goes out as it is
                send(exchange, 200, (byte[]) reply.data, "image/png");
                return;
            }
            JSONObject out = new JSONObject(true);
            out.put("status", reply.status);
            out.put("message", reply.message);
            out.put("data", reply.data);
            send(exchange, 200, out.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The PHPSESSID of a Cookie header (null when it names none, or none kept here). */
    static String sessionId(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("PHPSESSID") && sessions.containsKey(kv[1])) {
                return kv[1];
            }
        }
        return null;
    }

    static long nextId() {
        return ids.incrementAndGet();
    }

    static String storeFile(String name, byte[] data) {
        files.mkdirs();
        String stored = nextId() + "_" + new File(name == null ? "file" : name).getName();
        try {
            Files.write(new File(files, stored).toPath(), data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return baseUrl() + "files/" + stored;
    }

    static JSONArray list(String module) {
        return new JSONArray(new ArrayList<>(records.getOrDefault(module, Collections.emptyList())));
    }

    private static void query(String raw, Map<String, Object> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** One answer: status 0 is success, as ApiRequest reads it. */
    static final class Reply {
        int status;
        String message = "ok";
        Object data;
        String sessionId;

        static Reply ok(Object data) {
            Reply reply = new Reply();
            reply.data = data;
            return reply;
        }

        static Reply fail(int status, String message) {
            Reply reply = new Reply();
            reply.status = status;
            reply.message = message;
            return reply;
        }
    }
}
