/*
 * Builds the app's storage paths from relative names, hands each one to FileCopier.resolveDir and
 * returns what it yields. Shared media live under video_home/files and per-user chat media under
 * video_home plus chatDirName, while download and au_cache sit directly under the root.
 * rootDirName and chatDirName are public, non-final statics read on every call. chatDirName is
 * computed once, at class initialization, from SlothChat's current user id plus "chat" passed
 * through AesCipher.encrypt. The class also reports free and total space of the app's external
 * video_home directory and deletes named files from the ptp caches.
 */
package app.crypto;

import android.os.StatFs;

import com.cyranor.video.utils.DefaultFileUtils;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.SlothChat;

import java.io.File;

import app.common.FileCopier;
import app.util2.CommonUtils;
import app.util2.FileSelectUtils;
import app.util2.TimeFormat;

public abstract class VideoHomePaths {
    /**
     * 文件存放根目录
     */
    public static String rootDirName = "video_home";

    /**
     * 当前登录用户的聊天目录
     */
    public static String chatDirName = AesCipher.encrypt(SlothChat.getInstance().getUserId() + "chat");

    /**
     * 视频目录
     * @return string
     */
    public static String videoDir(){
        // With "/" as the separator, the relative path handed over is video_home/files/video.
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "video");
    }

    /**
     * 视频转码
     * @return 转码结果文件
     */
    public static String newVideoTranscodeFile(){
        String path = FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "video_transcode");
        // Each call yields a time-based name, <millis>.mp4. It goes in the resolved directory or,
        // when resolveDir gives empty text, in DefaultFileUtils' video_transcode folder.
        if(CommonUtils.isNotEmptyText(path)){
            return path + File.separator + System.currentTimeMillis() + ".mp4";
        }else{
            return DefaultFileUtils.getInstance(VideoHomeApplication.getInstance()).getFileFolder("video_transcode") + File.separator
                    + System.currentTimeMillis() + ".mp4";
        }
    }

    /**
     * 视频转码
     * @return 转码目录
     */
    public static String videoTranscodeDir(){
        // Uses the same resolution and fallback as newVideoTranscodeFile, so a file named there
        // lies inside the directory returned here.
        String path = FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "video_transcode");
        if(CommonUtils.isNotEmptyText(path)){
            return path;
        }else{
            return DefaultFileUtils.getInstance(VideoHomeApplication.getInstance()).getFileFolder("video_transcode");
        }
    }

    /**
     * 视频压缩
     * @return string
     */
    public static String videoCompressDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "video_compress");
    }

    /**
     * 视频检查文件是否存在
     * @param url 视频地址
     * @return 是否存在
     */
    public static boolean isVideoFileExists(String url) {
        if(url != null) {
            // The file name is derived from the URL by ChatFormatUtils, and only videoDir is
            // searched. A null URL counts as absent.
            String fileName = ChatFormatUtils.fileNameFromUrl(url);
            File file = new File(videoDir() + File.separator + fileName);
            if(file.exists()) return true;
        }
        return false;
    }

    /**
     * 消息声音目录
     * @return string
     */
    public static String audioDir(){
        // Per-user path video_home/<chatDirName>/audio. It uses the chatDirName value fixed when
        // the class was first initialized, not the shared files subtree.
        return FileCopier.resolveDir(rootDirName + File.separator + chatDirName + File.separator + "audio");
    }

    public static String txtNovelDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + chatDirName + File.separator + "txt_novel");
    }

    public static String musicDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + chatDirName + File.separator + "music");
    }

    /**
     * 消息中的图片目录
     * @return string
     */
    public static String pictureMsgDir(){
        // saveVideoThumbnail in VideoThumbnailUtils writes its PNG thumbnails into this directory.
        return FileCopier.resolveDir(rootDirName + File.separator + chatDirName + File.separator + "picture"+ File.separator + "msg");
    }

    /**
     * 素材目录
     * @return 目录
     */
    public static String materialDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "material");
    }

    /**
     * 歌词目录
     * @return 目录
     */
    public static String lyricDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "lyric");
    }

    /**
     * 图片目录
     * @return string
     */
    public static String pictureDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "picture");
    }

    /**
     * 日志目录
     * @return string
     */
    public static String slogDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "slog");
    }

    /**
     * 用于文字存图
     * @return 目录
     */
    public static String text2PicturesDir(){
        // Adds a year-month subfolder from TimeFormat.currentYearMonth, so each month gets its own
        // folder. clearText2PicturesDir removes all of them at once.
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "text2pictures" + File.separator
                + TimeFormat.currentYearMonth());
    }

    /**
     * 清空文字存图目录
     */
    public static void clearText2PicturesDir(){
        // Resolves the parent text2pictures directory rather than a month folder, and hands it to
        // FileSelectUtils.deleteRecursively.
        String path = FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "text2pictures");
        File file = new File(path);
        FileSelectUtils.deleteRecursively(file);
    }

    /**
     * 文件目录
     * @return string
     */
    public static String fileDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "file");
    }

    /**
     * 语音目录
     * @return string
     */
    public static String voiceDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "voice");
    }

    /**
     * webview 目录
     * @return 目录
     */
    public static String webviewDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "webview");
    }

    /**
     * @return string
     */
    public static String httpCacheDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "http_cache");
    }

    /**
     * files 目录
     * @return string
     */
    public static String filesDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files");
    }

    /**
     * 下载目录
     * @return 目录
     */
    public static String downloadDir() {
        // Sits directly under the root, not under files, unlike downloadFilesDir below.
        return FileCopier.resolveDir(rootDirName + File.separator + "download");
    }

    /**
     * 下载文件目录
     * @return 目录
     */
    public static String downloadFilesDir(){
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "download_files");
    }

    /**
     * Ptp 图片缓存
     * @return string
     */
    public static String ptpPictureDir() {
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "ptp_picture");
    }

    /**
     * Ptp 视频缓存
     * @return string
     */
    public static String ptpVideoDir() {
        return FileCopier.resolveDir(rootDirName + File.separator + "files" + File.separator + "ptp_video");
    }

    /**
     * au 缓存目录
     * @return string
     */
    public static String auCacheDir() {
        return FileCopier.resolveDir(rootDirName + File.separator + "au_cache");
    }

    /**
     * 返回可用存储空间（字节），失败返回 -1
     *
     * @return 可用空间
     */
    public static long availableStorageSize() {
        try {
            // getExternalFilesDir can return null when external storage is unavailable. The
            // resulting exception, like any StatFs failure, is caught and turned into -1.
            File file = VideoHomeApplication.getInstance().getExternalFilesDir("video_home");
            StatFs statFs = new StatFs(file.getPath());
            // Free bytes are block size times available blocks, e.g. 4096 × 1,000,000 =
            // 4,096,000,000. Both values are longs, so large volumes fit.
            return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 返回总存储空间（字节），失败返回 -1
     *
     * @return 总空间
     */
    public static long totalStorageSize() {
        try {
            File file = VideoHomeApplication.getInstance().getExternalFilesDir("video_home");
            StatFs statFs = new StatFs(file.getPath());
            // Same product but with the total block count; callers must treat -1 as unknown.
            return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 删除 ptp 图片文件
     * @param imageName 图片名称
     * @return 删除后的地址
     */
    public static String deletePtpPictureFile(String imageName){
        // Starts as the bare name, so if building the full path throws, the name itself is
        // returned.
        String path = imageName;
        try {
            path = VideoHomePaths.ptpPictureDir() + File.separator + imageName;
            File file = new File(path);
            // A missing file is not an error, and the result of delete() is not checked. The built
            // path is returned either way.
            if(file.exists()) {
                file.delete();
            }
        }catch (Exception e){

        }
        return path;
    }

    /**
     * 删除 ptp 视频文件
     * @param videoName 视频名称
     * @return 删除后的地址
     */
    public static String deletePtpVideoFile(String videoName){
        String path = videoName;
        try {
            // Same flow as deletePtpPictureFile, but against ptpVideoDir.
            path = VideoHomePaths.ptpVideoDir() + File.separator + videoName;
            File file = new File(path);
            if(file.exists()) {
                file.delete();
            }
        }catch (Exception e){

        }
        return path;
    }
}
