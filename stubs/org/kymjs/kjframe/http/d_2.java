/*
 * Stand-in for KJFrameForAndroid's HTTP client (obfuscated d_2): opens the real connection
 * (HttpURLConnection) for requests, knows the local folders of the HTTP layer and hands a given
 * reply to the requests in flight for a URL.
 *   b(path) folder for the pieces of a local file, c() temporary image folder, e(url) cache file
 *   of a URL, g(ext) new file with that extension, h(name) file named after a URL's last segment,
 *   i() data folder, j() cache folder, deliver(url, reply).
 */
package org.kymjs.kjframe.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class d_2 {

    public static int TIMEOUT = 15000;

    private final List<Request> inFlight = new ArrayList<>();
    private final Delivery delivery;

    public d_2(Delivery delivery) {
        this.delivery = delivery;
    }

    public NetworkResponse perform(Request request, File target, Delivery progress) throws IOException {
        synchronized (inFlight) {
            inFlight.add(request);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setInstanceFollowRedirects(true);
            for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (request.method == 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body = request.params.body();
                conn.setRequestProperty("Content-Type", request.params.bodyContentType());
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            // header names are case-insensitive in HTTP
            Map<String, String> headers = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey(), String.join(";", e.getValue()));
                }
            }
            if (status < 200 || status > 299) {
                throw new HttpStatusException(status, conn.getResponseMessage());
            }
            long total = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream()) {
                if (target != null) {
                    File parent = target.getParentFile();
                    if (parent != null) {
                        parent.mkdirs();
                    }
                    File temp = new File(target.getPath() + ".tmp");
                    long written = 0;
                    try (OutputStream out = new java.io.FileOutputStream(temp)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            written += n;
                            if (progress != null && written < total) {
                                progress.postProgress(request, total, written);
                            }
                        }
                    }
                    if (!temp.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                    if (progress != null) {
                        progress.postProgress(request, written, written);
                    }
                    return new NetworkResponse(status, new byte[0], headers, false);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return new NetworkResponse(status, out.toByteArray(), headers, false);
            }
        } finally {
            conn.disconnect();
            synchronized (inFlight) {
                inFlight.remove(request);
            }
        }
    }

    public void deliver(String url, g_2 response) {
        List<Request> waiting = new ArrayList<>();
        synchronized (inFlight) {
            for (Request r : inFlight) {
                if (url != null && url.equals(r.getUrl())) {
                    waiting.add(r);
                }
            }
        }
        for (Request r : waiting) {
            delivery.postResponse(r, response);
        }
    }

    public String b(String path) {
        return dir(new File(i()), "parts/" + md5(path)).getPath();
    }

    public String c() {
        return dir(new File(i()), "temp").getPath();
    }

    public String e(String url) {
        return new File(j(), md5(url)).getPath();
    }

    public String g(String ext) {
        return new File(i(), System.currentTimeMillis() + "." + ext).getPath();
    }

    public String h(String name) {
        String last = name == null ? "file" : name.replaceAll("[?#].*$", "");
        last = last.substring(last.lastIndexOf('/') + 1);
        return new File(i(), last.isEmpty() ? md5(name) : last).getPath();
    }

    public String i() {
        Context context = context();
        File base = context.getExternalFilesDir(null);
        return dir(base != null ? base : context.getFilesDir(), "data").getPath();
    }

    public String j() {
        return dir(context().getCacheDir(), "http").getPath();
    }

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Context context() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A reply with a status outside 2xx. */
    public static class HttpStatusException extends IOException {
        public final int status;

        public HttpStatusException(int status, String message) {
            super(status + " " + message);
            this.status = status;
        }
    }
}
