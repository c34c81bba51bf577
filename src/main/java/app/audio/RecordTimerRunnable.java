/*
 * Runs the tick loop behind Mp3RecordManager on its own thread. Every 100 ms it adds to the
 * manager's elapsed time and mirrors the value into durations, under the manager's lock. Once the
 * time passes 70000 ms, it posts finishRecording a single time per session. It logs the formatted
 * time after each tick.
 */
package app.audio;

import android.util.Log;

import app.util2.BitmapUtil;

class RecordTimerRunnable implements Runnable {

    final Mp3RecordManager recordManager;

    RecordTimerRunnable(Mp3RecordManager recordManager) {
        this.recordManager = recordManager;
    }

    @Override
    public void run() {

        // Counts sleeps, not wall time, so durations step by 100 ms. The loop ends within one tick
        // after stopRecording clears recording, and that tick is not counted.
        while (recordManager.recording){
            try {
                Thread.sleep(100);

                // This uses the same monitor as the synchronized start and stop methods, so the
                // re-check and the update cannot interleave with a stop.
                synchronized (recordManager) {
                    if (!recordManager.recording) {
                        break;
                    }
                    recordManager.elapsedMillis+=100;
                    recordManager.durations.put(recordManager.filePath, recordManager.elapsedMillis);
                }

                // The first tick that passes is at 70100 ms. limitReached keeps the post to one
                // per session, while ticks continue until finishRecording clears recording.
                if(recordManager.elapsedMillis>70000 && !recordManager.limitReached){
                    recordManager.limitReached=true;

                    BitmapUtil.postToMain(() -> {

                        recordManager.finishRecording();

                    });
                }

                Log.d("FlutterMp3RecordManager", "run: " + recordManager.formatDuration(recordManager.elapsedMillis));
            }
            catch (InterruptedException e){
                e.printStackTrace();
            }

        }
    }

}
