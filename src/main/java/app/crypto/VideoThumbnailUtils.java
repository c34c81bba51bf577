/*
 * Extracts a still image from a video and saves it as a PNG, and reads image dimensions without
 * decoding pixels. saveVideoThumbnail calls createVideoThumbnail on the caller's thread, then
 * writes the bitmap on a new thread into the message picture directory. It reports the outcome
 * through OnThumbnailSavedListener. createVideoThumbnail reaches MediaMetadataRetriever through
 * reflection and attempts to release it in its finally block.
 */
package app.crypto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import app.util2.CommonUtils;
import app.util2.Logger;

public abstract class VideoThumbnailUtils {

    /**
     * One callback covers both outcomes: true with the absolute PNG path, or false with null.
     */
    public interface OnThumbnailSavedListener {

        void onSucceed(boolean isSucceed, String thumbnailPath);

    }

    /**
     * Returns null on failure instead of throwing. Reflection errors are logged, while argument
     * and other runtime failures are dropped without logging.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // Assuming this is a video file, see if we can get a frame and send
        // that back to the client
        Object retriever = null;
        Class<?> cls = null;
        try {
            cls = Class.forName("android.media.MediaMetadataRetriever");
            retriever = cls.newInstance();
            Method setDataSourceMethod = cls.getMethod("setDataSource", String.class);
            setDataSourceMethod.invoke(retriever, filePath);
            // Embedded artwork is tried first. Despite its name, the variable holds
            // getEmbeddedPicture here and is reassigned below.
            Method getFrameAtTimeMethod = cls.getMethod("getEmbeddedPicture");
            byte[] buffer = (byte[]) getFrameAtTimeMethod.invoke(retriever);
            if (buffer != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                if (bitmap != null) {
                    return bitmap;
                }
            }
            // This fallback runs when there is no embedded picture or it does not decode. It calls
            // the no-argument getFrameAtTime, which lets the platform choose the frame.
            getFrameAtTimeMethod = cls.getMethod("getFrameAtTime");
            return (Bitmap) getFrameAtTimeMethod.invoke(retriever);
        } catch (IllegalArgumentException ex) {
            // Not a usable video file; no thumbnail.
        } catch (RuntimeException ex) {
            // The retriever failed on this file; no thumbnail.
        } catch (InstantiationException e) {
            Logger.error("TAG", "createVideoThumbnail", e);
        } catch (InvocationTargetException e) {
            Logger.error("TAG", "createVideoThumbnail", e);
        } catch (ClassNotFoundException e) {
            Logger.error("TAG", "createVideoThumbnail", e);
        } catch (NoSuchMethodException e) {
            Logger.error("TAG", "createVideoThumbnail", e);
        } catch (IllegalAccessException e) {
            Logger.error("TAG", "createVideoThumbnail", e);
        } finally {
            try {
                // retriever stays null if instantiation failed, so release is only invoked on a
                // created object. Errors here are swallowed, so cleanup cannot replace the result.
                if (retriever != null) {
                    cls.getMethod("release").invoke(retriever);
                }
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return null;
    }

    /**
     * 获取图片的宽高
     *
     * @return 图片宽高
     */
    public static BitmapFactory.Options getImageBounds(String imageUrl) {
        if (CommonUtils.isNotEmptyText(imageUrl)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only bounds are decoded, so decodeFile returns no bitmap. The caller reads
                // outWidth and outHeight from the returned options.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageUrl, options);
                return options;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 保存视频文件一帧的 bitmap
     *
     * @param videoPath         视频的本地路径
     * @param onThumbnailSavedListener 保存bitmap的监听函数
     */
    public static void saveVideoThumbnail(String videoPath, OnThumbnailSavedListener onThumbnailSavedListener) {
        // Frame extraction runs synchronously on the calling thread; only the file write moves to
        // the background.
        final Bitmap bitmap = VideoThumbnailUtils.createVideoThumbnail(videoPath);
        if (bitmap != null) {
            // bitmap保存路径
            final File thumbnailFile = new File(VideoHomePaths.pictureMsgDir(), "video_thmbnail_" + System.currentTimeMillis() + ".png");
            // Removes any existing file with the same millisecond-based name before writing.
            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        FileOutputStream fos = new FileOutputStream(thumbnailFile);
                        try {
                            // PNG is lossless, so the quality value 90 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        // Success and failure callbacks from this point run on the worker thread,
                        // not the caller's.
                        onThumbnailSavedListener.onSucceed(true, thumbnailFile.getAbsolutePath());
                        app.util2.Logger.log("sloth, 保存缩略图成功！");
                    } catch (Exception e) {
                        onThumbnailSavedListener.onSucceed(false, null);
                        e.printStackTrace();
                        app.util2.Logger.log("sloth, 保存缩略图失败！");
                    }

                }
            }).start();
        } else {
            // When no frame was obtained, the listener is told synchronously, on the caller's
            // thread.
            onThumbnailSavedListener.onSucceed(false, null);
        }
    }
}
