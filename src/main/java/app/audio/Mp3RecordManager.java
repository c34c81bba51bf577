/*
 * Runs one MP3 recording at a time through an MP3Recorder and keeps the elapsed time of each
 * output path. startRecording checks the path, creates and starts the recorder, then starts a
 * thread running timerTask, which adds 100 ms to elapsedMillis and durations on each tick while
 * the static recording flag is true. stopRecording stops and drops the recorder, clears the flag
 * and stores the final duration under filePath. Once elapsedMillis passes 70000, the timer calls
 * finishRecording, which stops recording and schedules the output file for deletion on exit.
 * getMp3Duration reads a stored duration back by path.
 */
package app.audio;

import app.util2.Logger;

import com.cyvirex.jniapp.MP3Recorder;

import java.io.File;
import java.util.Hashtable;

import app.util2.CommonUtils;

public class Mp3RecordManager {
//    region Params
    private static Mp3RecordManager instance;
    /**
     * Path of the current or most recent session and the key into durations; it stays set after a
     * stop so stopRecording can store the final value.
     */
    String filePath;
    private MP3Recorder recorder;

    /** 输出的mp3文件  */
    private File outputFile;

    /** 当前是否正在录音  */
    public static volatile boolean recording=false;

    /** 流逝的毫秒数 */
    volatile int elapsedMillis=0;

    /** 各文件录音总时长记录 */
    Hashtable durations = new Hashtable();

    /** 是否已经触发单次录音时长大于7万毫秒处理 */
    static boolean limitReached=false;

//    endregion

    final String formatDuration(int elapsedMillis) {
        // Example: 3725000 ms gives totalSeconds 3725, seconds 5, minutes 62 % 60 = 2, hours 1, so
        // the result is "01:02:05"; hours are not wrapped, so 100 hours or more gives three
        // digits.
        int totalSeconds = elapsedMillis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return new StringBuilder()
                .append(hours < 10 ? "0" + hours : hours + "")
                .append(":")
                .append(minutes < 10 ? "0" + minutes : minutes + "")
                .append(":")
                .append(seconds < 10 ? "0" + seconds : seconds + "").toString();
    }

    /**
     * Creates the manager on the first call and returns that same object afterwards.
     */
    public static Mp3RecordManager getInstance() {
        if (instance == null) {
            instance = new Mp3RecordManager();
        }
        return instance;
    }

    /**
     * Does nothing when no recording has started yet; otherwise the file is deleted when the JVM
     * exits, not now.
     */
    public void deleteOutputFileOnExit(){
        try{
            if(outputFile!=null)
                outputFile.deleteOnExit();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * This is what the timer triggers at the 70000 ms limit: the session is stopped first, then
     * its file is marked for deletion on exit, and any failure is only printed.
     */
    public void finishRecording(){
        try {
            stopRecording();
            deleteOutputFileOnExit();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns the milliseconds last stored for the path, whether from a timer tick or a stop; an
     * empty path, an unknown path or a failed lookup gives 0.
     */
    public int getMp3Duration(String filePath) {

        if (CommonUtils.isNotEmptyText(filePath)) {
            try{
                Logger.logFormat("sloth->audio......audioRecordStatus getMp3Duration filePath: %s", filePath);
                Logger.log("sloth->audio......audioRecordStatus getMp3Duration mDurations:  " + durations);

                if(durations!=null && durations.containsKey(filePath)){
                    Integer duration= (Integer)durations.get(filePath);

                    Logger.logFormat("sloth->audio......audioRecordStatus getMp3Duration duration: %s", duration);
                    if(duration!=null){
                        return duration;
                    }
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return 0;
    }

    public synchronized boolean isRecording(){
        return recording;
    }

    /**
     * Result codes: 1 started, 2 already recording, 3 empty path or a path without the ".mp3"
     * suffix, 4 recorder start failed. The suffix check is case-sensitive, so "clip.MP3" returns
     * 3.
     */
    public synchronized int startRecording(String filePath) {
        if(recording)
            return 2;

        if (CommonUtils.isEmptyText(filePath)) {
            return 3;
        }

        // Only mp3 format is supported
        if (!filePath.endsWith(".mp3")) {
            return 3;
        }

        this.filePath = filePath;

        try {
            // Schedule the target file and the previous output file for deletion on exit
            new File(filePath).deleteOnExit();

            if(outputFile!=null)
                outputFile.deleteOnExit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // outputFile and recorder are replaced only after the path has passed every check.
        outputFile = new File(this.filePath);
        recorder = new MP3Recorder(outputFile);

        try {
            recorder.start();
            // The flag is set only after start() succeeds, so on code 4 no timer thread runs and
            // recording stays false, although recorder keeps the new object.
            recording = true;
            // Both counters are reset so a new session counts from zero and the 70000 ms limit can
            // fire again.
            elapsedMillis = 0;
            limitReached = false;
            // Each successful start runs a new thread over the shared timerTask; that thread
            // leaves its loop once recording is cleared.
            Thread timerThread=new Thread(timerTask);
            timerThread.start();
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 4;
        }
    }

    /**
     * Returns the session's elapsed milliseconds. If recording is already false, any leftover
     * recorder is resumed and then stopped. Before any start, filePath is null, and Hashtable
     * rejects null keys, so the put throws; the error is printed and 0 is returned.
     */
    public synchronized int stopRecording() {
        try {
            if (!recording) {
                if (recorder != null) {
                    // Resume before stopping the recorder
                    recorder.resume();
                    recorder.stop();
                    recorder = null;
                }

                durations.put(filePath, elapsedMillis);

                return elapsedMillis;
            }

            if (recorder != null) {
                recorder.stop();
                recorder = null;
            }
            // Clearing the flag is what ends the timer loop. Because this method holds the
            // manager's lock, the timer cannot add another tick between the stop and this put.
            recording = false;

            durations.put(filePath, elapsedMillis);
            return elapsedMillis;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * One runnable bound to this manager, created during construction and reused by every timer
     * thread.
     */
    private Runnable timerTask = new RecordTimerRunnable(this);
}
