/*
 * Stand-in for KJFrameForAndroid's HttpParams (obfuscated member names as the app calls them):
 * headers, form fields and file parts of one request.
 *   h/f = put text field, g = put file, i = put bytes, j = put bytes with file name,
 *   k = put header, c = content type (multipart when a file part is present), l = set it,
 *   e = the text fields as a URL query ("" when none).
 */
package org.kymjs.kjframe.http;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {

    public static final String BOUNDARY = "----KJFrameStandInBoundary7MA4YWxkTrZu0gW";

    final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, String> fields = new LinkedHashMap<>();
    /** name -> {byte[] data, String fileName} */
    final Map<String, Object[]> parts = new LinkedHashMap<>();
    private String contentType;

    public void h(String key, String value) {
        fields.put(key, value);
    }

    public void f(String key, int value) {
        fields.put(key, String.valueOf(value));
    }

    public void g(String key, File file) {
        try {
            parts.put(key, new Object[]{Files.readAllBytes(file.toPath()), file.getName()});
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void i(String key, byte[] data) {
        parts.put(key, new Object[]{data, key});
    }

    public void j(String key, byte[] data, String fileName) {
        parts.put(key, new Object[]{data, fileName});
    }

    public void k(String key, String value) {
        headers.put(key, value);
    }

    public String c() {
        if (contentType != null) {
            return contentType;
        }
        return parts.isEmpty() ? null : "multipart/form-data; boundary=" + BOUNDARY;
    }

    public void l(String contentType) {
        this.contentType = contentType;
    }

    public String e() {
        if (fields.isEmpty()) {
            return "";
        }
        return "?" + encodedFields();
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    String encodedFields() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    byte[] body() {
        if (parts.isEmpty()) {
            return encodedFields().getBytes(StandardCharsets.UTF_8);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> e : fields.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, Object[]> e : parts.entrySet()) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"; filename=\"" + e.getValue()[1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write((byte[]) e.getValue()[0]);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    String bodyContentType() {
        String type = c();
        return type != null ? type : "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
