/*
 * Puts an audio file onto a video with ffmpeg, copying both streams, on the thread that runs it.
 * When the trimmed music clip is shorter than its placement window, it loops the clip with
 * repeatAudio and hands over to RepeatAudioCallback, which ends this run. Otherwise it may first
 * build a shifted, trimmed track through buildAudioTrack and block until that asynchronous chain
 * answers. It then muxes video and audio and reports the output path, or false and null on
 * failure.
 */
package app.util2;

import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 合成视频和音频
 */
class MixVideoAudioTask implements Runnable {
    final String videoPath;
    final String audioPath;
    final float audioCutEnd;
    final float audioCutStart;
    final float endTime;
    final float startTime;
    final float duration;
    final NetWorkManager.ResultCallback callback;

    MixVideoAudioTask(String videoPath, String audioPath, float audioCutEnd, float audioCutStart, float endTime, float startTime, float duration, NetWorkManager.ResultCallback resultCallback) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.audioCutEnd = audioCutEnd;
        this.audioCutStart = audioCutStart;
        this.endTime = endTime;
        this.startTime = startTime;
        this.duration = duration;
        this.callback = resultCallback;
    }

    @Override
    public void run() {
        File file = new File(NetWorkManager.getDataDir());
        float audioDuration = VideoEditor.getAudioDurationSeconds(videoPath);
        String[] audioPaths = new String[]{this.audioPath};
        String outFile = new File(file, "mix_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        List<String> commandList = new ArrayList<>(12);
        commandList.add("ffmpeg");
        commandList.add("-i");
        commandList.add(videoPath);
        // 需要对音频重复，是否继续 ffmpeg 合成
        boolean hasCut = audioCutEnd - audioCutStart > 0; //音频剪辑的时间
        // Example: a cut from 3 to 6 (3 s) with a window from 0 to 10 needs repeating; audiosTime
        // = (int)(10 / 3) = 3, so four copies give 12 s.
        boolean needRepeat = hasCut && audioCutEnd - audioCutStart < endTime - startTime; //音频剪辑的时长小于配乐时长才算重复
        if (needRepeat) {
            float duration = endTime - startTime; //配乐时长（秒）
            float start = audioCutStart;
            float end = audioCutEnd;
            int audiosTime = (int) (duration / (end - start));
            VideoEditor.repeatAudio(audioPaths[0], start, end, audiosTime + 1, new RepeatAudioCallback(this));
        } else {
            //是否需要合成时间偏移，构建新的偏移后音频
            if (hasCut || endTime - startTime > 0) {
                // A trim or a placement window means the track is rebuilt with leading silence.
                // buildAudioTrack answers on other threads, so this task waits on mutex until the
                // callback stores the new path in audioPaths[0]. The one-element arrays let the
                // anonymous callback write values the enclosing method reads. The while loop also
                // covers a notify that arrives before the wait starts.
                Object mutex = new Object();
                boolean[] built = new boolean[1];
                VideoEditor.buildAudioTrack(audioPath, startTime, endTime, audioCutStart, audioCutEnd, audioDuration, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        audioPaths[0] = (String) data;
                        synchronized (mutex) {
                            built[0] = true;
                            mutex.notify();
                        }
                    }
                });
                synchronized (mutex) {
                    try {
                        while (!built[0]) {
                            mutex.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else if (audioCutStart > 0) {
                commandList.add("-ss");
                commandList.add(String.valueOf(audioCutStart));
            }
            commandList.add("-i");
            commandList.add(audioPaths[0]);
            commandList.add("-codec");
            commandList.add("copy");
            commandList.add("-t");
            // Output length is the requested duration, or the video's own length from its metadata
            // when that is not positive.
            commandList.add(String.valueOf(this.duration > 0 ? this.duration : audioDuration));
            commandList.add(outFile);
            String[] commandArray = new String[commandList.size()];
            commandList.toArray(commandArray);
            int code = VideoEditor.executeFfmpeg(commandArray);
            if (code == 0 && callback != null) {
                callback.onResult(true, outFile);
            } else if (callback != null) {
                callback.onResult(false, null);
            }
        }
    }

}
