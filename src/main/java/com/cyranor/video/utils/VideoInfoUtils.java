/*
 * Reads video metadata and uses it to choose an upload strategy, save cover images, register
 * recordings in the media store and map file names to known video extensions. getVideoInfo reads
 * width, height, duration, frame rate and rotation through CainMediaMetadataRetriever, falls back
 * to MediaExtractor when no duration is found, and reports duration in microseconds. getVideoCover
 * and getVideoFourCover rely on that result to size and fetch frames at half resolution, rotate
 * them with rotateBitmap and save them through BitmapUtils. getRecommendVideoCodecType turns file
 * size and duration into an average bitrate to pick one of three upload codes. Most failures are
 * caught and returned as false, null, a default suffix or the server-transcode code.
 */
package com.cyranor.video.utils;

import image.BitmapUtils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.cyranor.media.CainMediaMetadataRetriever;
import com.cyranor.media.CainMetadata;
import com.cyranor.media.VideoInfo;
import com.cyranor.video.VideoResources;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 视频信息工具类
 */
public class VideoInfoUtils {

    /**
     * The three codes returned by getRecommendVideoCodecType; SERVER_TRANSCODE_UPLOAD is also its
     * result on every failure path.
     */
    public static final int DIRECT_UPLOAD = 1; //直接上传
    public static final int LOCAL_TRANSCODE_UPLOAD = 2; //本地转码入队
    public static final int SERVER_TRANSCODE_UPLOAD = 3; //上传服务器转码入队

    public static final String VIDEO_FORMAT_FLV = "video/flv";
    /**
     * Written as the MIME type when registering a video, and searched for as a substring of the
     * track format text.
     */
    public static final String VIDEO_FORMAT_MP4 = "video/mp4";
    public static final int FORMAT_MP4 = 1;

    /**
     * 2 * 1024 = 2048 kbit/s, compared with a rate built from kibibytes times 8 per second.
     */
    public static final long MAX_BIT_RATE = 2 * 1024; //比特率上限，单位为kbit/s
    /**
     * 82 * 60 + 6 = 4926 seconds, compared with a duration already converted to whole seconds.
     */
    public static final long MAX_DURATION = 82 * 60 + 6; //秒

    /**
     * 将录制的视频添加到媒体库
     * @param context
     * @param videoPath
     * @param duration 时长 ms
     */
    public static void addVideoToMediaDb(Context context, String videoPath, long duration) {
        // Only paths ending in ".mp4" are registered, and the match is case-sensitive. Any other
        // path is ignored without notice.
        if (videoPath != null && videoPath.endsWith(".mp4")) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, context.getString(VideoResources.string.video_edit_1));
                // DATE_ADDED is stored in seconds, so the millisecond clock is divided by 1000.
                values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Video.Media.MIME_TYPE, VIDEO_FORMAT_MP4);
                values.put(MediaStore.Video.Media.DURATION, duration);
                values.put(MediaStore. Video.Media.DATA, videoPath);
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (Exception e) {
                // Failures are only printed; the caller gets no result either way.
                e.printStackTrace();
            }
        }
    }

    /**
     * 得到推荐视频编码方式(耗时较多)
     *
     * @param videoPath 视频文件路径
     * @return
     */
    public static int getRecommendVideoCodecType(String videoPath) {
        try {
            boolean isMp4 = false;
            long duration = 0;  // 视频时长，最终单位是秒
            File file = new File(videoPath);
            if (!file.exists() && file.length() > 0) {
                return SERVER_TRANSCODE_UPLOAD;
            }
            // File size in kibibytes; for example, a 10 MiB file gives 10240.
            float size = file.length() / (float) 1024;
            // The path check can set isMp4, and so can the track format text below. Neither later
            // step ever resets it to false.
            isMp4 = videoPath.contains(".mp4");
            try {
                MediaExtractor extractor = new MediaExtractor();
                extractor.setDataSource(videoPath);
                boolean isSuccess = false;
                // Index of the first track whose MIME type starts with "video/", or -1 if there is
                // none.
                int track = selectVideoTrack(extractor);
                if (track != -1) {
                    isSuccess = true;
                }
                String mediaFormat = "";
                //根据视频格式做不同的处理
                if (isSuccess) {
                    MediaFormat format = extractor.getTrackFormat(track);
                    mediaFormat = format.toString();
                    if (!mediaFormat.equals("")) {
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                    if (isSuccess) {
                        if (format.containsKey(MediaFormat.KEY_DURATION)) {
                            // MediaFormat reports duration in microseconds; it is converted to
                            // seconds further down.
                            duration = format.getLong(MediaFormat.KEY_DURATION);
                        }
                        if (mediaFormat.contains(VIDEO_FORMAT_MP4)) {
                            isMp4 = true;
                        }
                    }
                }
                extractor.release();

                // When the extractor gave no duration, the retriever's "duration" value, in
                // milliseconds, is converted to whole seconds. Integer division turns anything
                // under 1000 ms into 0, which then leads to SERVER_TRANSCODE_UPLOAD.
                if (duration <= 0) {
                    CainMediaMetadataRetriever retriever = null;
                    try {
                        retriever = new CainMediaMetadataRetriever();
                        retriever.setDataSource(videoPath);
                        CainMetadata metadata = retriever.getMetadata();
                        if (metadata == null) {
                            // This early return leaves the retriever non-null, so the finally
                            // block releases it.
                            return SERVER_TRANSCODE_UPLOAD;
                        } else {
                            duration = metadata.getInt("duration") / 1000;
                            retriever.release();
                            // Nulling the retriever after releasing it keeps the finally block
                            // from releasing it a second time.
                            retriever = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return SERVER_TRANSCODE_UPLOAD;
                    } finally {
                        if (retriever != null) retriever.release();
                    }
                } else {
                    // Microseconds to whole seconds, truncated; for example, 65,400,000 becomes
                    // 65.
                    duration = duration / 1000000;
                }

                // Guards the division below, so a zero or negative duration never reaches it.
                if (duration <= 0) {
                    return SERVER_TRANSCODE_UPLOAD;
                }
                // Average rate in kbit/s. For example, 10240 KiB * 8 / 60 s ≈ 1365, which is
                // within 2048, so an MP4 would return DIRECT_UPLOAD.
                float rate = size * 8 / duration;

                if (isMp4) {
                    try {
                        if (isVideoRateOk(rate)) {
                            return DIRECT_UPLOAD;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return SERVER_TRANSCODE_UPLOAD;
                    }
                }

                // Reached for non-MP4 files and for MP4 files above the rate limit. Files shorter
                // than 4926 s are queued for local transcoding, and longer ones go to the server.
                if (duration < MAX_DURATION) {
                    return LOCAL_TRANSCODE_UPLOAD;
                }

                return SERVER_TRANSCODE_UPLOAD;
            } catch (Exception e) {
                return SERVER_TRANSCODE_UPLOAD;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return SERVER_TRANSCODE_UPLOAD;
    }


    /**
     * The limit is inclusive: a rate of exactly 2048 counts as acceptable.
     */
    private static boolean isVideoRateOk(float rate) {
        if (rate > MAX_BIT_RATE) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first matching track only. Later video tracks are never considered, and the
     * extractor's selected track is left unchanged.
     */
    private static int selectVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 得到视频的关键帧
     *
     * @param context
     * @param videoPath
     * @return
     */
    public static boolean getVideoCover(Context context, String videoPath, String mCoverPath) {
        // The retriever opened here fetches the frames, while getVideoInfo opens its own retriever
        // to read the dimensions.
        CainMediaMetadataRetriever retriever = null;
        try {
            retriever = new CainMediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            VideoInfo info = getVideoInfo(videoPath);
            // No usable info means no cover; the finally block releases the retriever.
            if (info == null) {
                return false;
            }

            // Limits the shorter side to 720 and scales the longer side by the same ratio.
            // Dimensions are taken as stored, before rotation is applied.
            int resultWidth, resultHeight, mMaxWidth = 720, mMaxHeight = 720;

            int bitmapWidth = info.width;
            int bitmapHeight = info.height;

            // Portrait or square frames are scaled by width. For example, 1080x1920 becomes 720 by
            // 1920*720/1080 = 1280.
            if (bitmapHeight >= bitmapWidth && bitmapWidth > mMaxWidth) {
                bitmapHeight = (bitmapHeight * mMaxWidth) / bitmapWidth;
                bitmapWidth = mMaxWidth;
            }
            // Landscape frames are scaled by height. For example, 1920x1080 becomes 1920*720/1080
            // = 1280 by 720.
            if (bitmapWidth > bitmapHeight && bitmapHeight > mMaxHeight) {
                bitmapWidth = (bitmapWidth * mMaxHeight) / bitmapHeight;
                bitmapHeight = mMaxHeight;
            }

            resultWidth = bitmapWidth;
            resultHeight = bitmapHeight;

            Log.d("sloth", "sloth bitmap w: " + resultWidth + " h: " + resultHeight + "  mVideoWidth: " + info.width + " mVideoHeight: " + info.height
                    + " mRotation: " + info.rotation);

            //取得视频帧图片作为封面
            int averageFrameTime = 50;//默认取50毫秒时的帧图片
            // info.duration is in microseconds, so 3,000,000 means 3 s. Longer videos use the
            // frame at 2500 ms, and shorter ones the frame at 50 ms.
            if ((info.duration) > 3000000) {
                averageFrameTime = 2500;//2500毫秒时的帧图片
            }
            Bitmap bitmap;
            // For 90 and 270 degrees, width and height are exchanged by addition and subtraction
            // without a temporary, so 720 and 1280 become 1280 and 720. Both branches request a
            // frame at half the resulting size, such as 640x360.
            if (info.rotation == 90 || info.rotation == 270) {
                resultWidth += resultHeight;
                resultHeight = resultWidth - resultHeight;
                resultWidth -= resultHeight;
                // The millisecond time is multiplied by 1000 as a long to give microseconds.
                // OPTION_CLOSEST_SYNC takes the sync frame nearest to that time.
                bitmap = retriever.getScaledFrameAtTime(averageFrameTime * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
            } else {
                bitmap = retriever.getScaledFrameAtTime(averageFrameTime * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
            }

            retriever.release();
            // Nulling the retriever keeps the finally block from releasing it again.
            retriever = null;

            // If no frame was returned, this call throws, and the catch turns that into false.
            Log.d("sloth", "sloth bitmap w: " + bitmap.getWidth() + " h: " + bitmap.getHeight());

            // The frame is turned clockwise by the stored angle so the saved cover appears
            // upright.
            if (info.rotation != 0) {
                bitmap = rotateBitmap(bitmap, info.rotation);
            }

            BitmapUtils.saveBitmap(context, mCoverPath, bitmap, false);

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) retriever.release();
        }
        return false;
    }

    /**
     * 在子线程中获取视频封面，时长不少于10秒时拼接四帧图片
     *
     * @param context
     * @param videoPath
     * @return
     */
    public static boolean getVideoFourCover(Context context, String videoPath, String mCoverPath, OnVideoCover videoCover) {
        // Validation runs on the calling thread; frame extraction, saving and the final callback
        // happen on a new thread.
        CainMediaMetadataRetriever retriever;
        try {
            retriever = new CainMediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
            } catch (Exception e) {
                // The retriever is released before the exception is rethrown, so the outer catch
                // reports false through the callback.
                retriever.release();
                throw e;
            }
            final VideoInfo info = getVideoInfo(videoPath);
            if (info == null) {
                retriever.release();
                // An early failure reports false through the callback on the calling thread and
                // also returns false.
                if (videoCover != null) videoCover.videoCoverResult(false);
                return false;
            }

            // From here the new thread owns the retriever. The method returns true at once, so
            // true only means the work has started; the real outcome arrives through videoCover.
            new Thread(() -> {
                boolean released = false;
                try {
                    // Same sizing rule as getVideoCover, but with a shorter-side limit of 540.
                    int resultWidth, resultHeight, mMaxWidth = 540, mMaxHeight = 540;

                    int bitmapWidth = info.width;
                    int bitmapHeight = info.height;

                    if (bitmapHeight >= bitmapWidth && bitmapWidth > mMaxWidth) {
                        bitmapHeight = (bitmapHeight * mMaxWidth) / bitmapWidth;
                        bitmapWidth = mMaxWidth;
                    }
                    if (bitmapWidth > bitmapHeight && bitmapHeight > mMaxHeight) {
                        bitmapWidth = (bitmapWidth * mMaxHeight) / bitmapHeight;
                        bitmapHeight = mMaxHeight;
                    }

                    resultWidth = bitmapWidth;
                    resultHeight = bitmapHeight;

                    Log.d("sloth", "sloth bitmap w: " + resultWidth + " h: " + resultHeight + "  mVideoWidth: " + info.width + " mVideoHeight: " + info.height
                            + " mRotation: " + info.rotation);

                    //取得视频帧图片作为封面
                    int averageFrameTime = 50;//默认取50毫秒时的帧图片
                    Bitmap eBitmap;
                    // Videos of 10 s or more get four frames, taken at 1/5, 2/5, 3/5 and 4/5 of
                    // the length. For example, 20,000,000 µs gives 4000, 8000, 12000 and 16000 ms.
                    if ((info.duration) >= (10 * 1000000)) {//不少于10秒
                        Bitmap bitmap1, bitmap2, bitmap3, bitmap4;
                        int duration1 = (int) (info.duration / 1000) / 5;
                        int duration2 = (int) (info.duration * 2 / 1000) / 5;
                        int duration3 = (int) (info.duration * 3 / 1000) / 5;
                        int duration4 = (int) (info.duration * 4 / 1000) / 5;
                        if (info.rotation == 90 || info.rotation == 270) {
                            resultWidth += resultHeight;
                            resultHeight = resultWidth - resultHeight;
                            resultWidth -= resultHeight;
                            bitmap1 = retriever.getScaledFrameAtTime(duration1 * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                            bitmap2 = retriever.getScaledFrameAtTime(duration2 * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                            bitmap3 = retriever.getScaledFrameAtTime(duration3 * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                            bitmap4 = retriever.getScaledFrameAtTime(duration4 * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                            // The canvas is twice the half-size tile, which rounds odd sizes down;
                            // for example, 541 becomes 270 * 2 = 540. The tiles are placed
                            // top-left, top-right, bottom-left and bottom-right, in time order.
                            eBitmap = Bitmap.createBitmap(resultWidth / 2 * 2, resultHeight / 2 * 2, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(eBitmap);
                            canvas.drawBitmap(bitmap1, 0, 0, null);
                            canvas.drawBitmap(bitmap2, resultWidth / 2, 0, null);
                            canvas.drawBitmap(bitmap3, 0, resultHeight / 2, null);
                            canvas.drawBitmap(bitmap4, resultWidth / 2, resultHeight / 2, null);
                        } else {
                            bitmap1 = retriever.getScaledFrameAtTime(duration1 * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                            bitmap2 = retriever.getScaledFrameAtTime(duration2 * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                            bitmap3 = retriever.getScaledFrameAtTime(duration3 * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                            bitmap4 = retriever.getScaledFrameAtTime(duration4 * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                            eBitmap = Bitmap.createBitmap(resultWidth / 2 * 2, resultHeight / 2 * 2, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(eBitmap);
                            canvas.drawBitmap(bitmap1, 0, 0, null);
                            canvas.drawBitmap(bitmap2, resultWidth / 2, 0, null);
                            canvas.drawBitmap(bitmap3, 0, resultHeight / 2, null);
                            canvas.drawBitmap(bitmap4, resultWidth / 2, resultHeight / 2, null);
                        }
                    } else {
                        // Shorter videos fall back to a single frame, using the same 50 ms and
                        // 2500 ms rule as getVideoCover.
                        if ((info.duration) > 3000000) {
                            averageFrameTime = 2500;//2500毫秒时的帧图片
                        }
                        if (info.rotation == 90 || info.rotation == 270) {
                            resultWidth += resultHeight;
                            resultHeight = resultWidth - resultHeight;
                            resultWidth -= resultHeight;
                            eBitmap = retriever.getScaledFrameAtTime(averageFrameTime * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                        } else {
                            eBitmap = retriever.getScaledFrameAtTime(averageFrameTime * 1000l, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, resultWidth / 2, resultHeight / 2);
                        }
                    }

                    retriever.release();
                    // The flag tells the catch block that the retriever is already released.
                    released = true;

                    Log.d("sloth", "sloth bitmap w: " + eBitmap.getWidth() + " h: " + eBitmap.getHeight() + " mCoverPath: " + mCoverPath);

                    // Rotation is applied to the whole image, including the four-tile mosaic.
                    if (info.rotation != 0) {
                        eBitmap = rotateBitmap(eBitmap, info.rotation);
                    }

                    BitmapUtils.saveBitmap(context, mCoverPath, eBitmap, false);
                    // This callback runs on the worker thread, not the thread that called
                    // getVideoFourCover.
                    if (videoCover != null) videoCover.videoCoverResult(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The retriever is released only if the normal path had not already done so,
                    // and failure is reported on the worker thread.
                    if (!released) retriever.release();
                    if (videoCover != null) videoCover.videoCoverResult(false);
                }
            }).start();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoCover != null) videoCover.videoCoverResult(false);
        return false;
    }

    /**
     * @param videoPath 视频地址
     */
    public static VideoInfo getVideoInfo(String videoPath) {
        // Returns null only when the retriever gives no metadata or something outside the inner
        // try fails. If reading fails partway, the fields already set are kept and the extractor
        // fallback is tried.
        try {
            VideoInfo info = new VideoInfo();
            CainMediaMetadataRetriever retriever = null;
            try {
                retriever = new CainMediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                CainMetadata metadata = retriever.getMetadata();
                if (metadata == null) {
                    // The finally block releases the retriever before this null is returned.
                    return null;
                }
                info.path = videoPath;
                info.width = metadata.getInt("video_width");
                info.height = metadata.getInt("video_height");
                info.duration = metadata.getInt("duration");
                // The frame rate is truncated to an int, so 29.97 becomes 29.
                info.frameRate = (int) metadata.getDouble("frame_rate");
                info.rotation = metadata.getInt("rotate");
                retriever.release();
                retriever = null;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (retriever != null) retriever.release();
            }

            // 元数据中没有时长时，改用MediaExtractor读取
            if (info.duration <= 0) {
                try {
                    MediaExtractor extractor = new MediaExtractor();
                    extractor.setDataSource(videoPath);
                    int track = selectVideoTrack(extractor);
                    if (track != -1) {
                        MediaFormat format = extractor.getTrackFormat(track);
                        info.duration = format.containsKey(MediaFormat.KEY_DURATION)
                                ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                        info.width = format.containsKey(MediaFormat.KEY_WIDTH)
                                ? format.getInteger(MediaFormat.KEY_WIDTH) : 0;
                        info.height = format.containsKey(MediaFormat.KEY_HEIGHT)
                                ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0;
                        info.frameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE)
                                ? format.getInteger(MediaFormat.KEY_FRAME_RATE) : 0;
                        info.rotation = format.containsKey(MediaFormat.KEY_ROTATION)
                                ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
                    }
                    extractor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The retriever duration is in milliseconds and is scaled to microseconds, for
                // example 12345 becomes 12,345,000, to match the extractor path.
                info.duration *= 1000;
            }

            return info;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取视频后缀
     *
     * @param filename
     * @return
     */
    public static String getVideoSuffix(String filename) {
        // Falls back to "mp4" for null, empty, dotless or dot-ending names and for extensions not
        // in the list. For example, "Clip.MOV" gives "mov" and "a.txt" gives "mp4".
        String suffix = "mp4";
        if (filename == null || "".equals(filename)) {
            return suffix;
        }
        if (!(filename.contains(".")) || (filename.endsWith("."))) {
            return suffix;
        }
        // Takes the text after the last dot, so "a.tar.mkv" gives "mkv".
        suffix = filename.substring(filename.lastIndexOf(".") + 1);
        if ("".equals(suffix)) {
            suffix = "mp4"; // 默认的 后缀名
            return suffix;
        }
        // Lowercasing first makes the lookup case-insensitive; the list match itself is exact.
        suffix = suffix.toLowerCase();
        String sound_allowsuffix = "mp4,mov,avi,wmv,flv,rmvb,mpeg,mpg,rm,ram,mkv,m4v,f4v,3gp"; // 视频的
        List<String> list = Arrays.asList(sound_allowsuffix.split(","));
        boolean isallow = list.contains(suffix);
        if (isallow) {
            return suffix;
        } else {
            suffix = "mp4"; // 默认的 后缀名
        }
        return suffix;
    }

    /**
     * 获取视频真实后缀
     *
     * @param filename
     * @return
     */
    public static String getVideoRealSuffix(String filename) {
        // Same rules as getVideoSuffix, but every rejected case, and any exception, returns ""
        // instead of "mp4". For example, "a.txt" gives "".
        String suffix = "";
        try {
            if (filename == null || "".equals(filename)) {
                return suffix;
            }
            if (!(filename.contains(".")) || (filename.endsWith("."))) {
                return suffix;
            }
            suffix = filename.substring(filename.lastIndexOf(".") + 1);
            if ("".equals(suffix)) {
                suffix = ""; // 默认的 后缀名
                return suffix;
            }
            suffix = suffix.toLowerCase();
            String sound_allowsuffix = "mp4,mov,avi,wmv,flv,rmvb,mpeg,mpg,rm,ram,mkv,m4v,f4v,3gp"; // 视频的
            List<String> list = Arrays.asList(sound_allowsuffix.split(","));
            boolean isallow = list.contains(suffix);
            if (isallow) {
                return suffix;
            } else {
                suffix = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suffix;
    }

    /**
     * 按给定角度顺时针旋转图片，失败时返回原图
     */
    public static Bitmap rotateBitmap(final Bitmap bitmap, final int avoidrotation) {
        // Returns the input unchanged when it is null or when building the rotated copy fails.
        Bitmap resizedBitmap = bitmap;
        try {
            if (resizedBitmap != null) {
                Matrix m = new Matrix();
                // Rotates by the given degrees; a 90-degree turn makes a 720x1280 image into a
                // 1280x720 one. The final true argument in createBitmap applies filtering while
                // transforming.
                m.postRotate(avoidrotation);
                // width height 长宽值
                resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(),
                        resizedBitmap.getHeight(), m, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * Receives true after a cover is saved and false on any failure. Early failures call it on the
     * calling thread, and later outcomes call it on the worker thread.
     */
    public interface OnVideoCover {
        void videoCoverResult(boolean result);
    }
}
