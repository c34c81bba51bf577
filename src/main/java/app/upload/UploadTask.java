/*
 * Posts one file, given as a File or a byte array, as a multipart form to a url, along with
 * optional text fields, and does so off the calling thread. upload queues a task on a shared pool.
 * The task builds the form, wraps the data in ProgressBody so that each chunk written to the
 * network is reported through onProgress, and runs the call synchronously on the shared client.
 * When a callback is given, onFinished is called once per task, with the reply body on a
 * successful response and null otherwise.
 */
package app.upload;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads one file (a File or bytes) to an upload-server url as multipart form data: the params
 * as text fields and the data as the "file" field. Runs on a background thread; the callback
 * hears the progress and then the reply body (a String) or failure (null).
 */
public class UploadTask {

    public interface UploadCallback {
        void onFinished(boolean success, Object result);

        void onProgress(long current, long total);
    }

    /**
     * At most three uploads run at a time, and later calls wait in the pool's queue. This pool and
     * the client below are shared by every upload.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * A connection must open within 30 seconds. After that, each write or read may stall up to 120
     * seconds before the call fails and onFinished reports false.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

    /**
     * Returns at once. params is a raw Map whose keys and values become text through
     * String.valueOf, and fileName may be null.
     */
    public static void upload(final Object data, final String fileName, final String url, final Map params, final UploadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                boolean ok = false;
                try {
                    MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
                    if (params != null) {
                        Iterator it = params.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            // Entries with a null key or value are skipped rather than sent as the
                            // text "null".
                            if (entry.getKey() != null && entry.getValue() != null) {
                                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                            }
                        }
                    }
                    // With null data, the form carries only the text fields.
                    if (data != null) {
                        String name = fileName;
                        if (name == null) {
                            // Without a fileName, a File keeps its own name and a byte array is
                            // sent under the name "file".
                            name = data instanceof File ? ((File) data).getName() : "file";
                        }
                        builder.addFormDataPart("file", name, new ProgressBody(data, callback));
                    }
                    Request request = new Request.Builder().url(url).post(builder.build()).build();
                    // try-with-resources closes the response. A non-2xx status or a missing body
                    // leaves ok false without throwing.
                    try (Response response = CLIENT.newCall(request).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            body = response.body().string();
                            ok = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while building or running the request ends here, with
                    // ok still false.
                    e.printStackTrace();
                }
                // Both callback methods run on the pool thread, not on the caller's thread.
                if (callback != null) {
                    callback.onFinished(ok, ok ? body : null);
                }
            }
        });
    }

    /** The file part, reporting the bytes written. */
    private static class ProgressBody extends RequestBody {

        private final Object data;
        private final UploadCallback callback;

        ProgressBody(Object data, UploadCallback callback) {
            this.data = data;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            // The byte count of the data, sent as the part's length and passed as total to
            // onProgress.
            return data instanceof File ? ((File) data).length() : ((byte[]) data).length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            Source source = data instanceof File ? Okio.source((File) data)
                    : Okio.source(new java.io.ByteArrayInputStream((byte[]) data));
            try {
                okio.Buffer buffer = new okio.Buffer();
                long written = 0;
                long read;
                // Reads at most 8192 bytes per pass. A 20000-byte array reports 8192, then 16384,
                // then 20000, each against a total of 20000.
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    written += read;
                    if (callback != null) {
                        callback.onProgress(written, total);
                    }
                }
            } finally {
                // The file or array stream is closed even when the network write throws.
                source.close();
            }
        }
    }
}
