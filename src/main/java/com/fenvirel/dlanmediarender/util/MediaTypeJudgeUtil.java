/*
 * Classifies a media address as audio, video or image by case-insensitive substring checks on its
 * scheme and extension, storing the code in a shared static field instead of returning it. Callers
 * read mediaType after calling judgeMediaType; it is -1 until the first non-empty call.
 */
package com.fenvirel.dlanmediarender.util;

/**
 * 媒体类型判断工具类
 */

public class MediaTypeJudgeUtil {

    public static int mediaType = -1;

    public static MediaTypeJudgeUtil instance;

    /**
     * 根据地址的协议和扩展名判断媒体类型，结果存入 mediaType，无法识别时按视频处理
     */
    public static void judgeMediaType(String currentUrl) {
        // Empty input leaves the previous result in place; null input throws here.
        if (currentUrl.length() == 0) {
            return;
        }
        // Lowercasing lets every check match any case, e.g. FILM.MP4.
        currentUrl = currentUrl.toLowerCase();
        if (currentUrl.startsWith("rtsp") || currentUrl.startsWith("rtmp")) {
            MediaTypeJudgeUtil.mediaType = MediaTypeContants.VIDEO;
            return;
        }
        // Video is tested first, so a.mp4?x.jpg counts as video; the regex takes .ra only at the
        // end or before a non-alphanumeric, letting .raw reach the audio check.
        if (currentUrl.contains(".flv") || currentUrl.contains(".mp4") || currentUrl.contains(".m4v")
                || currentUrl.contains(".3gp") || currentUrl.contains(".mov")
                || currentUrl.contains(".wmv") || currentUrl.contains(".avi") || currentUrl.contains(".mkv")
                || currentUrl.contains(".vob") || currentUrl.matches(".*\\.ra([^a-z0-9].*)?") || currentUrl.contains(".rm")
                || currentUrl.contains(".rmvb") || currentUrl.contains(".asf") || currentUrl.contains(".asx")
                || currentUrl.contains(".m3u8") || currentUrl.contains(".dat") || currentUrl.contains(".mpeg")
                || currentUrl.contains(".ram") || currentUrl.contains(".vb") || currentUrl.contains(".nkv")) {
            MediaTypeJudgeUtil.mediaType = MediaTypeContants.VIDEO;
            return;
        }
        if (currentUrl.contains(".jpg") || currentUrl.contains(".jpeg") || currentUrl.contains(".png")
                || currentUrl.contains(".gif") || currentUrl.contains(".bmp") || currentUrl.contains(".webp")) {
            MediaTypeJudgeUtil.mediaType = MediaTypeContants.IMG;
            return;
        }
        if (currentUrl.contains(".mp3") || currentUrl.contains(".aac") || currentUrl.contains(".ape")
                || currentUrl.contains(".ogg") || currentUrl.contains(".wav") || currentUrl.contains(".wma")
                || currentUrl.contains(".raw")) {
            MediaTypeJudgeUtil.mediaType = MediaTypeContants.AUDIO;
        } else {
            // Unrecognised addresses, such as one with no extension, default to video.
            MediaTypeJudgeUtil.mediaType = MediaTypeContants.VIDEO;
        }
    }

}
