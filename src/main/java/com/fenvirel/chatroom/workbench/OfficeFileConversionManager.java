/*
 * Uploads a local file as a multipart form POST to a conversion endpoint on the given host and
 * saves the response body in the app cache directory as the converted file. convertFile does the
 * work on the calling thread and throws IOException when the input is missing, the status is not a
 * success, or the body is absent. convertAsync runs convertFile inside an AsyncTask: the listener
 * hears about the start on the main thread, the work runs on a worker thread, and the outcome
 * comes back as success or error. Each call builds its own OkHttpClient. Failures on the async
 * path become a ConversionResult instead of being thrown.
 */
package com.fenvirel.chatroom.workbench;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 基于MultipartBody的文件转换工具类
 */
public abstract class OfficeFileConversionManager {

    /**
     * 转换进度回调接口
     */
    public interface ConversionListener {
        /**
         * 转换开始
         */
        void onConversionStart();
        /**
         * 转换成功
         * @param outputFile 转换后的文件
         */
        void onConversionSuccess(File outputFile);
        /**
         * 转换失败
         * @param message 错误信息
         */
        void onConversionError(String message);
        /**
         * 转换进度
         * @param progress 进度值
         */
        void onConversionProgress(int progress);
    }
    /**
     * 异步转换文件（带回调）
     * @param context 上下文
     * @param serverIp 服务器IP
     * @param inputFilePath 本地文件路径
     * @param outputFormat 目标格式
     * @param listener 回调接口
     */
    public static void convertAsync(
            Context context,
            String serverIp,
            String inputFilePath,
            String outputFormat,
            ConversionListener listener) {

        // The input path becomes the task's single parameter. AsyncTask requires execute to be
        // called from the main thread, which is also where the listener callbacks arrive.
        new ConvertTask(context, serverIp, outputFormat, listener)
                .execute(inputFilePath);
    }
    /**
     * 同步转换文件
     *
     * @param context 上下文
     * @param serverIp 服务器IP
     * @param inputFilePath 本地文件路径
     * @param outputFormat 目标格式
     * @return 转换后的文件
     * @throws IOException 转换失败时抛出
     */
    public static File convertFile(
            Context context,
            String serverIp,
            String inputFilePath,
            String outputFormat) throws IOException {

        // Checking up front makes a missing path fail with FileNotFoundException, a subclass of
        // IOException, before any client or request is built.
        File file = new File(inputFilePath);
        if (!file.exists()) {
            throw new FileNotFoundException("文件不存在: " + inputFilePath);
        }

        // 1. 创建OkHttpClient
        OkHttpClient client = createHttpClient();

        // 2. 构建MultipartBody请求体
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(buildFileBody(file), file))
                .build();

        // 3. 构建请求
        String url = "http://" + serverIp + "/conversion?format=" + outputFormat;
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("User-Agent", "Android-File-Converter/1.0")
                .build();

        // 4. 发送请求
        try (Response response = client.newCall(request).execute()) {
            // isSuccessful covers status codes 200 to 299. Any other status throws with the reason
            // phrase. The surrounding try-with-resources closes the response on every path,
            // including these throws.
            if (!response.isSuccessful()) {
                throw new IOException("服务器响应错误: " + response.message());
            }

            // 5. 保存转换后的文件
            ResponseBody responseBody = response.body();
            // This check runs before any output file is created, so a missing body leaves nothing
            // in the cache directory.
            if (responseBody == null) {
                throw new IOException("服务器返回空响应");
            }

            // 生成输出文件名
            String originalName = file.getName();
            // Everything from the last dot onward is removed only when that dot is past index 0.
            // So "report.docx" gives "report", while ".hidden" and "README" are kept whole.
            String baseName = originalName.substring(0, originalName.lastIndexOf('.') > 0 ?
                    originalName.lastIndexOf('.') : originalName.length());
            // For example, "report.docx" converted to "pdf" is saved as "report_from_server.pdf".
            // A cache file with the same name is truncated and overwritten by FileOutputStream.
            String outputFileName = baseName + "_from_server." + outputFormat;

            // 保存到应用缓存目录
            File outputFile = new File(context.getCacheDir(), outputFileName);

            // 写入文件
            try (InputStream inputStream = responseBody.byteStream();
                 FileOutputStream outputStream = new FileOutputStream(outputFile)) {

                // The body is copied in 4096-byte chunks until read returns -1. Both streams are
                // closed by the inner try before the method returns.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            // Returning after the inner try means the output stream is already closed, so the
            // whole body has been written to disk.
            return outputFile;
        }
    }
    // ==================== 内部工具方法 ====================

    /**
     * 创建HTTP客户端
     */
    private static OkHttpClient createHttpClient() {
        // The 180-second read timeout limits each wait for response data. That includes the wait
        // before the server starts replying after it receives the upload.
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 构建文件请求体的媒体类型
     */
    private static MediaType buildFileBody(File file) {
        // The MIME type is guessed from the file name's extension alone. An unrecognised name
        // yields null and falls back to application/octet-stream.
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        return MediaType.parse(mimeType);
    }

    /**
     * 异步转换任务
     */
    private static class ConvertTask extends AsyncTask<String, Integer, ConversionResult> {
        /**
         * The four fields are set once in the constructor and read by the later lifecycle
         * callbacks.
         */
        private Context context;
        private String serverIp;
        private String outputFormat;
        private ConversionListener listener;

        public ConvertTask(Context context, String serverIp, String outputFormat,
                           ConversionListener listener) {
            // Keeping the application context instead of the one passed in stops the task from
            // holding an Activity reference while it runs.
            this.context = context.getApplicationContext();
            this.serverIp = serverIp;
            this.outputFormat = outputFormat;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so onConversionStart
            // always comes before success or error.
            if (listener != null) {
                listener.onConversionStart();
            }
        }

        @Override
        protected ConversionResult doInBackground(String... params) {
            // With no path given, an error result is returned and no request is made.
            if (params.length == 0) {
                return new ConversionResult(false, "文件路径为空", null);
            }

            String inputFilePath = params[0];

            try {
                // The call runs on the worker thread, so the network call and file write stay off
                // the main thread.
                File outputFile = convertFile(context, serverIp, inputFilePath, outputFormat);

                return new ConversionResult(true, "转换成功", outputFile);
            } catch (IOException e) {
                // The IOException message is passed on with a prefix. For example, a missing file
                // gives "转换失败: 文件不存在: <path>".
                Log.e("OfficeFileConversionManager", "文件转换失败", e);
                return new ConversionResult(false, "转换失败: " + e.getMessage(), null);
            } catch (Exception e) {
                // Other exceptions are caught too. For example, an IllegalArgumentException that
                // Request.Builder throws for a malformed URL still reaches the listener as an
                // error instead of crashing the task.
                Log.e("OfficeFileConversionManager", "文件转换异常", e);
                return new ConversionResult(false, "转换异常: " + e.getMessage(), null);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Only the first value of each update is forwarded.
            if (listener != null && values.length > 0) {
                listener.onConversionProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(ConversionResult result) {
            super.onPostExecute(result);
            if (listener != null) {
                // onPostExecute runs on the main thread and picks exactly one callback from the
                // success flag. On success it passes the file; on failure it passes the message.
                if (result.success) {
                    listener.onConversionSuccess(result.file);
                } else {
                    listener.onConversionError(result.message);
                }
            }
        }
    }

    /**
     * 转换结果
     */
    public static class ConversionResult {
        /**
         * When success is false, file is null and message holds the error text.
         */
        public boolean success;
        public String message;
        public File file;

        public ConversionResult(boolean success, String message, File file) {
            this.success = success;
            this.message = message;
            this.file = file;
        }
    }



}
