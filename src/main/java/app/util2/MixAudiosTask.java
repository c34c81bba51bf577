/*
 * Mixes a second audio over a main one with ffmpeg amix, delaying the second to a start position
 * and cutting the result to the main file's length. When the trimmed clip (offset minus skip) is
 * shorter than the placement window, it first loops the clip with repeatAudio and lets
 * MixAudiosCallback call mixAudios again with the looped file. Otherwise it builds one ffmpeg
 * command, runs it on the current thread and reports the output path, or null on failure.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 合并两个音频
 */
class MixAudiosTask implements Runnable {
    final String path1;
    final float path2Offset;
    final float path2Skip;
    final float path2End;
    final float path2Start;
    final String path2;
    final NetWorkManager.ResultCallback callback;

    MixAudiosTask(String path1, float path2Offset, float path2Skip, float path2End, float path2Start, String path2, NetWorkManager.ResultCallback resultCallback) {
        this.path1 = path1;
        this.path2Offset = path2Offset;
        this.path2Skip = path2Skip;
        this.path2End = path2End;
        this.path2Start = path2Start;
        this.path2 = path2;
        this.callback = resultCallback;
    }

    @Override
    public void run() {
        File file = new File(NetWorkManager.getDataDir());
        String outFile = new File(file, "mix_audios.aac").getAbsolutePath();
        float path1Duration = VideoEditor.getAudioDurationSeconds(path1);
        List<String> commandList = new ArrayList<>(20);
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(path1);
        // Example: skip 2 and offset 5 give a 3 s clip; a window from 0 to 10 needs looping, and
        // loopCount = (int)(10 / 3) + 1 = 4 gives 12 s of audio.
        if (path2Offset - path2Skip > 0 && (path2Offset - path2Skip) < (path2End - path2Start)) {
            // 截取的片段比需要的时长短，先重复拼接再混合
            int loopCount = (int) ((path2End - path2Start) / (path2Offset - path2Skip)) + 1;
            VideoEditor.repeatAudio(path2, path2Skip, path2Offset, loopCount, new MixAudiosCallback(this));
        } else {
            if (path2Skip > 0) {
                commandList.add("-ss");
                commandList.add(String.valueOf(path2Skip));
            }
            // The second input is read for the window length, capped by the main audio's length.
            float durationSec = Math.min(path2End - path2Start, path1Duration);
            commandList.add("-t");
            commandList.add(String.valueOf(durationSec));
            commandList.add("-i");
            commandList.add(path2);
            commandList.add("-filter_complex");
            // adelay shifts input two by path2Start in milliseconds, one value per channel. With
            // duration=first the mix lasts as long as the main track.
            commandList.add(String.format("[0:a]volume=1.0[a1];[1:a]%svolume=1.0[a2];[a1][a2]amix=inputs=2:duration=first:dropout_transition=0[out]",
                    path2Start > 0
                            ? String.format("adelay=%s|%s|%s,",
                            (int) (path2Start * 1000), (int) (path2Start * 1000), (int) (path2Start * 1000))
                            : ""));
            commandList.add("-map");
            commandList.add("[out]");
            commandList.add("-t");
            commandList.add(String.valueOf(path1Duration));
            commandList.add("-y");
            commandList.add(outFile);
            String[] commandArray = new String[commandList.size()];
            commandList.toArray(commandArray);
            int code = VideoEditor.executeFfmpeg(commandArray);
            if (callback != null) {
                callback.onResult(code == 0, code == 0 ? outFile : null);
            }
        }
    }
}
