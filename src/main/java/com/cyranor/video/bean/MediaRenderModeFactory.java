/*
 * Builds a render mode that re-encodes sourcePath into outPath with the video at full volume. It
 * returns null for a null path, identical paths, a missing source file or a duration that never
 * turns positive.
 */
package com.cyranor.video.bean;

import com.cyranor.media.CainCommandEditor;
import com.cyranor.media.VideoInfo;
import com.cyranor.video.utils.VideoInfoUtils;

import java.io.File;

public class MediaRenderModeFactory {
    public static MediaRenderMode createTranscodeRenderMode(String sourcePath,String outPath){

        if ( sourcePath==null || outPath == null || sourcePath.equals(outPath)){
            return null;
        }
        File file = new File(sourcePath);
        if (!file.exists()){
            return null;
        }
        MediaRenderMode mediaRenderMode = new MediaRenderMode();
        mediaRenderMode.setmVideoPath(sourcePath);
        mediaRenderMode.setmOutPutVideoPath(outPath);
        mediaRenderMode.setmVideoDuration(CainCommandEditor.getDuration(sourcePath)/1000L);

        // When the editor reports no positive duration, falls back to the VideoInfo duration,
        // scaled the same way; if both fail, the result is null.
        if (mediaRenderMode.getmVideoDuration()<=0){
            VideoInfo info = VideoInfoUtils.getVideoInfo(sourcePath);
            if (info!=null){
                mediaRenderMode.setmVideoDuration(info.duration/1000L);
            }
        }

        mediaRenderMode.setmVideoVolume(1.f);

        if (mediaRenderMode.getmVideoDuration()<=0){
            return null;
        }
        return mediaRenderMode;
    }
}
