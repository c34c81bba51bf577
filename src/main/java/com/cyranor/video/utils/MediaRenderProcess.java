/*
 * Runs a video export pipeline on its own looper thread, reporting progress and the final path or
 * an error code through OnRenderCallBack. checkRenderMode validates the MediaRenderMode and sets
 * the work flags, then run() posts MSG_START_RENDER and each handler step starts an asynchronous
 * command or render job whose callback posts the next message. The steps pass temp-file paths to
 * each other through the mMixAudioPath fields and mRenderVideoPath. initRenderMode must be called
 * before startRenderVideo, and every path through the steps ends in MSG_CLOSE_RENDER, which
 * releases the native objects and quits the looper.
 */
package com.cyranor.video.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyranor.media.CainCommandEditor;
import com.cyranor.media.CainMediaRender;
import com.cyranor.media.IMediaPlayer;
import com.cyranor.media.VideoInfo;
import com.cyranor.video.bean.MediaRenderMode;
import com.cyranor.video.bean.WaterInfo;

import java.io.File;
import java.io.IOException;

/**
 * Each instance runs one export; once the looper quits, run() returns and the thread cannot be
 * started again.
 */
public class MediaRenderProcess extends Thread {

    private static final String TAG = "MediaRenderProcess";

    /**
     * Pipeline steps handled on the looper thread, roughly in numeric order; steps are skipped
     * depending on the work flags.
     */
    private static final int MSG_START_RENDER = 1;
    private static final int MSG_SPLIT_AUDIO = 2;
    private static final int MSG_CHANGE_SPEED = 3;
    private static final int MSG_CUT_MUSIC = 4;
    private static final int MSG_MIX_AUDIO = 5;
    private static final int MSG_RENDER_VIDEO = 6;
    private static final int MSG_MIX_MP4 = 7;
    private static final int MSG_CLOSE_RENDER = 100;

    /**
     * Posted by the renderer's completion listener, so the render result is handled back on the
     * looper thread.
     */
    private static final int MSG_RENDER_VIDEO_COMPLETE = 20;

    /**
     * Intermediate files, all created under mTempDir and deleted before reuse by getCleanFilePath.
     */
    private static final String SPLIT_AUDIO_FILE_NAME = "split_audio.aac";
    private static final String SPEED_AUDIO_FILE_NAME = "speed_audio.aac";
    private static final String CUT_MUSIC_FILE_NAME = "cut_music.aac";
    private static final String MIX_AUDIO_FILE_NAME = "mix_audio.aac";
    private static final String RENDER_VIDEO_FILE_NAME = "render_video.mp4";
    private static final String SPLIT_VIDEO_FILE_NAME = "split_video.mp4";


    /**
     * Volatile because it is read from other threads: by destroyProcess and by the renderer's
     * completion listener.
     */
    private volatile Handler mMsgHandler;
    /**
     * Created lazily by whichever command helper runs first and shared by all later command steps.
     */
    private CainCommandEditor mCommandEditor = null;
    private Context mContext;
    private CainMediaRender mCainMediaRender;

    OnRenderCallBack mRenderCallBack = null;
    MediaRenderMode mMediaRenderMode = null;
    private String mTempDir = null;

    /**
     * Original-track audio (split, and sped up if the rate changed) used as the first input when
     * mixing with music.
     */
    String mMixAudioPath1 = null;
    /**
     * Cut music clip, the second mixing input; also the final audio when the original sound is
     * closed.
     */
    String mMixAudioPath2 = null;
    /**
     * Final audio handed to MSG_MIX_MP4; it stays null when the video has no audio track and no
     * music is added.
     */
    String mMixAudioPath = null;
    /**
     * Video-only file to be muxed with mMixAudioPath in MSG_MIX_MP4.
     */
    String mRenderVideoPath = null;

    /**
     * Work flags set only to true by checkRenderMode (and mCloseOriginalAudio also in
     * MSG_SPLIT_AUDIO); nothing here clears them.
     */
    boolean mAddMusic = false;
    boolean mCloseOriginalAudio = false;
    boolean mChangeRate = false;
    boolean mForceCodec = false;
    boolean mAddEffect = false;

    private VideoInfo mVideoInfo = null;

    /**
     * onFinished gets 0 with the result path, or a negative code with null: -1 missing video or
     * duration, -2 no output path or unreadable video info, -3 bad music cut, -4 an audio step
     * failed, -5 video render failed, -6 muxing failed. onProcess step 0 is audio progress in
     * quarters, step 1 is render percentage.
     */
    public interface OnRenderCallBack {
        void onFinished(int code, String path);

        void onProcess(int step, int process);
    }

    /**
     * forceCodec is assigned after the check, so it replaces the value checkRenderMode took from
     * renderMode.forceCodec(), including setting it back to false.
     */
    public boolean initRenderMode(Context context, MediaRenderMode renderMode, String tmpdir, OnRenderCallBack renderBack, boolean forceCodec){
        boolean ret = initRenderMode(context, renderMode, tmpdir, renderBack);
        mForceCodec = forceCodec;
        return ret;
    }

    /**
     * Returns false when validation fails or tmpdir is null or empty; validation errors also reach
     * renderBack.onFinished.
     */
    public boolean initRenderMode(Context context, MediaRenderMode renderMode, String tmpdir, OnRenderCallBack renderBack){
        mContext = context;
        mMediaRenderMode = renderMode;
        mRenderCallBack = renderBack;
        mTempDir = tmpdir;
        return checkRenderMode(renderMode, renderBack) && !isEmpty(mTempDir);
    }


    /**
     * Cuts duration of audio starting at startTime into an AAC file; the callback receives a
     * result code that the caller treats as success when it is 0 or more.
     */
    final void audioCut(String path, String output, long startTime, long duration, CainCommandEditor.CommandProcessCallback back){
        if (mCommandEditor == null){
            mCommandEditor = new CainCommandEditor();
        }
        mCommandEditor.execCommand(CainCommandEditor.audioCutToAAC(path, output, startTime, duration), back);
    }

    /**
     * vol1 scales path1 and vol2 scales path2 in the mixed output.
     */
    final void audioMix(String path1, String path2, String output, float vol1, float vol2, CainCommandEditor.CommandProcessCallback back){
        if (mCommandEditor == null){
            mCommandEditor = new CainCommandEditor();
        }
        mCommandEditor.execCommand(CainCommandEditor.audioVolumeMix(path1, path2, output, vol1, vol2), back);
    }


    /**
     * A null renderMode returns false without calling renderBack; every other failure reports a
     * code first.
     */
    private boolean checkRenderMode(MediaRenderMode renderMode, OnRenderCallBack renderBack){
        if (renderMode == null){
            return false;
        }
        if (!isFileExist(renderMode.getmVideoPath()) || renderMode.getmVideoDuration() <= 0){
            if (renderBack != null) renderBack.onFinished(-1, null);
            return false;
        }
        if (isEmpty(renderMode.getmOutPutVideoPath())){
            if (renderBack != null) renderBack.onFinished(-2, null);
            return false;
        }

        // The video info is kept in mVideoInfo because renderVideo passes it to the encoder.
        mVideoInfo = VideoInfoUtils.getVideoInfo(renderMode.getmVideoPath());
        if (mVideoInfo == null || !mVideoInfo.checkLegal()){
            if (renderBack != null) renderBack.onFinished(-2, null);
            return false;
        }
        Log.d("sloth", mVideoInfo.toString());
        // Music is only used when its file exists and its volume is above zero; otherwise it is
        // ignored without an error.
        if (isFileExist(renderMode.getmMusicPath()) && renderMode.getmMusicVolume() > 0f){
            // The cut start may equal the music duration but not exceed it, e.g. duration 30000
            // with cut 30000 passes, 30001 returns -3.
            if (renderMode.getmMusicDuration() <= 0 || renderMode.getmMusicCutDuration() < 0
                    || renderMode.getmMusicCutDuration() > renderMode.getmMusicDuration()){
                if (renderBack != null) renderBack.onFinished(-3, null);
                return false;
            }
            mAddMusic = true;
        }

        // Volumes at or below 0.05 count as silent, e.g. 0.04 drops the original audio and 0.06
        // keeps it.
        if (renderMode.getmVideoVolume() <= 0.05){
            mCloseOriginalAudio = true;
        }

        // Any rate other than exactly 1 makes the audio be sped up and forces a full re-render of
        // the video.
        if (renderMode.getmRate() != 1f){
            mChangeRate = true;
        }

        // Any effect string or a non-null watermark list, even an empty one, makes the video be
        // re-rendered.
        if (!isEmpty(renderMode.getmDynamicEffect())
                || !isEmpty(renderMode.getmFilterEffect())
                || !isEmpty(renderMode.getmMultiFrameEffect())
                || renderMode.getmWaterInfos() != null){
            mAddEffect = true;
        }

        if (renderMode.forceCodec()){
            mForceCodec = true;
        }
        return true;
    }

    /**
     * Deleting an old file first means a later isFileSizeOK check can only pass on output written
     * by this run.
     */
    final String getCleanFilePath(String fileName) {
        String path = "";
        try {
            path = getMTempDir() + fileName;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * Creates only the last directory level with mkdir, and adds the trailing separator that the
     * file-name constants lack.
     */
    private String getMTempDir() {
        try {
            File file = new File(mTempDir);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
        return mTempDir + "/";
    }

    /**
     * Unlike getCleanFilePath, leaves any existing file in place, so it is used to read results
     * written by an earlier step.
     */
    final String getTempFilePath(String fileName) {
        return getMTempDir() + fileName;
    }

    private boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    private boolean isFileExist(String path) {
        if (isEmpty(path)) {
            return false;
        }
        boolean ret = false;
        try {
            File file = new File(path);
            ret = file.exists();
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Steps use this as their success test together with the command result, so an empty output
     * file counts as failure.
     */
    final boolean isFileSizeOK(String path) {
        if (isEmpty(path)) {
            return false;
        }
        boolean ret = false;
        try {
            File file = new File(path);
            ret = file.exists() && file.length() > 0;
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Muxes the video-only file with the audio file into output.
     */
    final void mp4Mix(String videoPath, String audioPath, String output, CainCommandEditor.CommandProcessCallback callback){
        if (mCommandEditor == null){
            mCommandEditor = new CainCommandEditor();
        }
        mCommandEditor.execCommand(CainCommandEditor.mergeAudioVideo(videoPath, audioPath, output), callback);
    }

    /**
     * Also clears mMsgHandler, so a later destroyProcess releases directly instead of posting to a
     * stopped looper.
     */
    final void release() {
        Log.d(TAG, "release MediaRenderProcess");
        if (mCommandEditor != null){
            mCommandEditor.release();
            mCommandEditor = null;
        }

        if (mCainMediaRender != null){
            mCainMediaRender.reset();
            mCainMediaRender.release();
            mCainMediaRender = null;
        }
        mMsgHandler = null;
    }

    /**
     * Frees only the renderer, leaving the command editor for the later muxing step.
     */
    final void releaseRender() {
       if (mCainMediaRender != null){
           mCainMediaRender.reset();
           mCainMediaRender.release();
           mCainMediaRender = null;
       }
    }

    /**
     * Re-encodes the source video with effects and the rate into path; completion is reported
     * asynchronously through MSG_RENDER_VIDEO_COMPLETE.
     */
    final void renderVideo(String path){
        mCainMediaRender = new CainMediaRender();

        // Playback, and therefore encoding, begins as soon as the renderer is prepared.
        mCainMediaRender.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mp.start();
            }
        });

        mCainMediaRender.setOnRenderCompletionListener(new CainMediaRender.OnRenderCompletionListener() {
            @Override
            public void onRenderCompletion() {
                 mMsgHandler.sendEmptyMessage(MSG_RENDER_VIDEO_COMPLETE);
            }
        });

        mCainMediaRender.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        // Reports render progress as step 1 of onProcess.
        mCainMediaRender.setOnCurrentPositionListener(new IMediaPlayer.OnCurrentPositionListener() {
            @Override
            public void onCurrentPosition(IMediaPlayer mp, long duration, long total) {
                // Multiplying before dividing keeps precision, e.g. 3000 of 12000 gives 300000 /
                // 12000 = 25.
                int process = (int)(duration * 100 / total);
                if (mRenderCallBack != null){
                    mRenderCallBack.onProcess(1,process);
                }
            }
        });

        try {
            mCainMediaRender.setDataSource(mMediaRenderMode.getmVideoPath());
            Log.d("sloth", mVideoInfo.toString());
            // The encoder receives the target rate and the video info gathered in checkRenderMode.
            mCainMediaRender.initVideoEncoder(path, mMediaRenderMode.getmRate(), mVideoInfo);
            mCainMediaRender.setVolume(0.5f, 0.5f);
            mCainMediaRender.setOption(4, "vcodec", "h264_mediacodec");
            mCainMediaRender.setOption(4, "sync", "video");
            mCainMediaRender.setOption(4, "an", 1L);
            mCainMediaRender.setOption(4, "framedrop", 0L);
            mCainMediaRender.prepare();

            // Effects and watermarks are applied after prepare() and before start(), so they are
            // in place when encoding begins.
            if (!isEmpty(mMediaRenderMode.getmMultiFrameEffect())){
                mCainMediaRender.changeMultiFrame(mMediaRenderMode.getmMultiFrameEffect(), mContext.getAssets());
             }

            if (!isEmpty(mMediaRenderMode.getmDynamicEffect())){
                mCainMediaRender.changeEffect(mMediaRenderMode.getmDynamicEffect(), mContext.getAssets());
            }

            if (!isEmpty(mMediaRenderMode.getmFilterEffect())){
                mCainMediaRender.changeFilter(mMediaRenderMode.getmFilterEffect(), mContext.getAssets());
             }

            if (mMediaRenderMode.getmWaterInfos() != null){
                for (WaterInfo waterInfo :  mMediaRenderMode.getmWaterInfos()){
                    Log.d(TAG, " sloth, addWater: " + waterInfo);
                    // isGif equal to 1 adds an animated watermark from the gif fields; any other
                    // value adds a still image from bitmapPath.
                    if (waterInfo.isGif == 1){
                        mCainMediaRender.addGifWater(waterInfo.x, waterInfo.y, waterInfo.w, waterInfo.h, waterInfo.rotateDegree,
                                waterInfo.startTime, waterInfo.endTime, waterInfo.gifPath, waterInfo.gifName, waterInfo.gifNum, waterInfo.gifGop);
                    } else {
                        mCainMediaRender.addPictureWater(waterInfo.x, waterInfo.y, waterInfo.w,
                                waterInfo.h, waterInfo.bitmapPath, waterInfo.rotateDegree,
                                waterInfo.startTime, waterInfo.endTime);
                    }
                }
            }

            mCainMediaRender.setLooping(false);
            mCainMediaRender.setRate(2.5f);
            mCainMediaRender.start();

        } catch (IOException e) {
            e.printStackTrace();
            // A failed setup reports -5 and ends the pipeline through the normal close step.
            if (mRenderCallBack != null) mRenderCallBack.onFinished(-5, null);
            mMsgHandler.sendEmptyMessage(MSG_CLOSE_RENDER);
        }
    }

    /**
     * Extracts the source's audio track into output.
     */
    final void splitAudioTrack(String path, String output, CainCommandEditor.CommandProcessCallback callback){
        if (mCommandEditor == null){
            mCommandEditor = new CainCommandEditor();
        }
        mCommandEditor.execCommand(CainCommandEditor.splitAudioTrack(path, output), callback);
    }

    /**
     * Copies only the video track into output, used when no re-encoding is needed.
     */
    final void splitVideoTrack(String path, String output, CainCommandEditor.CommandProcessCallback callback){
        if (mCommandEditor == null){
            mCommandEditor = new CainCommandEditor();
        }
        mCommandEditor.execCommand(CainCommandEditor.splitVideoTrack(path, output), callback);
    }

    /**
     * Writes a copy of the audio at the given playback rate.
     */
    final void transformAudioSpeed(String path, String output, float rate, CainCommandEditor.CommandProcessCallback callback){
        if (mCommandEditor == null){
            mCommandEditor = new CainCommandEditor();
        }
        mCommandEditor.execCommand(CainCommandEditor.adjustAudioSpeed(path, output, rate), callback);
    }

    /**
     * Before the thread has created its handler, or after close, resources are released on the
     * calling thread; otherwise release is queued so it runs on the looper thread.
     */
    public void destroyProcess() {
        if (mMsgHandler != null){
            mMsgHandler.sendEmptyMessage(MSG_CLOSE_RENDER);
        }else {
            release();
        }
    }


    /**
     * Creates the looper and handler on this thread, queues the first step and blocks in
     * Looper.loop() until MSG_CLOSE_RENDER quits it.
     */
    @Override
    public void run() {
        Looper.prepare();
        // The no-argument Handler binds to the looper just prepared on this thread, so all steps
        // run here.
        mMsgHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "handleMessage msg.what: "  + msg.what);
                switch (msg.what){
                    case MSG_START_RENDER:{
                        // 无需任何处理时直接返回原视频
                        if (!mAddMusic && !mCloseOriginalAudio && !mChangeRate && !mAddEffect && !mForceCodec) {
                            if (mRenderCallBack != null){
                                mRenderCallBack.onFinished(0, mMediaRenderMode.getmVideoPath());
                            }
                            sendEmptyMessage(MSG_CLOSE_RENDER);
                        } else {
                            sendEmptyMessage(MSG_SPLIT_AUDIO);
                        }
                        break;
                    }

                    case MSG_SPLIT_AUDIO:{
                        // Without an audio track the original sound is treated as closed, so the
                        // split and speed steps are skipped.
                        if (CainCommandEditor.hasAudioTrack(mMediaRenderMode.getmVideoPath())) {
                            splitAudioTrack(mMediaRenderMode.getmVideoPath(), getCleanFilePath(SPLIT_AUDIO_FILE_NAME), result -> {
                                if (result >= 0 && isFileSizeOK(getTempFilePath(SPLIT_AUDIO_FILE_NAME))){
                                    if (mRenderCallBack != null){
                                        mRenderCallBack.onProcess(0, 25);
                                    }
                                    sendEmptyMessage(MSG_CHANGE_SPEED);
                                } else {
                                    if (mRenderCallBack != null) mRenderCallBack.onFinished(-4, null);
                                    sendEmptyMessage(MSG_CLOSE_RENDER);
                                }
                            });
                        } else {  // 没有声音轨道
                            // Setting this flag makes MSG_MIX_AUDIO use the music alone and
                            // MSG_MIX_MP4 skip muxing when there is no music.
                            mCloseOriginalAudio = true;
                            if (mRenderCallBack != null){
                                mRenderCallBack.onProcess(0, 50);
                            }
                            if (mAddMusic) {
                                sendEmptyMessage(MSG_CUT_MUSIC);
                            } else {
                                if (mRenderCallBack != null){
                                    mRenderCallBack.onProcess(0, 100);
                                }
                                sendEmptyMessage(MSG_RENDER_VIDEO);
                            }
                        }
                        break;
                    }

                    // Reached only after a successful split, so SPLIT_AUDIO_FILE_NAME exists in
                    // the temp dir.
                    case MSG_CHANGE_SPEED:{
                        if (mChangeRate) { // 改变声音倍速
                            // Rate 2 halves the audio length so it stays in step with the
                            // re-rendered video.
                            transformAudioSpeed(getTempFilePath(SPLIT_AUDIO_FILE_NAME), getCleanFilePath(SPEED_AUDIO_FILE_NAME),
                                    mMediaRenderMode.getmRate(), result -> {
                                if (result >=0 && isFileSizeOK(getTempFilePath(SPEED_AUDIO_FILE_NAME))){
                                    if (mAddMusic){
                                        if (mRenderCallBack != null){
                                            mRenderCallBack.onProcess(0, 50);
                                        }
                                        mMixAudioPath1 = getTempFilePath(SPEED_AUDIO_FILE_NAME);
                                        sendEmptyMessage(MSG_CUT_MUSIC);
                                    } else {
                                        if (mRenderCallBack != null){
                                            mRenderCallBack.onProcess(0, 100);
                                        }
                                        mMixAudioPath = getTempFilePath(SPEED_AUDIO_FILE_NAME);
                                        sendEmptyMessage(MSG_RENDER_VIDEO);
                                    }
                                } else {
                                    if (mRenderCallBack != null) mRenderCallBack.onFinished(-4, null);
                                    sendEmptyMessage(MSG_CLOSE_RENDER);
                                }
                            });
                        } else { ///< 不用改变声音倍速
                            if (mAddMusic){
                                if (mRenderCallBack != null){
                                    mRenderCallBack.onProcess(0, 50);
                                }
                                mMixAudioPath1 = getTempFilePath(SPLIT_AUDIO_FILE_NAME);
                                sendEmptyMessage(MSG_CUT_MUSIC);
                            } else {
                                if (mRenderCallBack != null){
                                    mRenderCallBack.onProcess(0, 100);
                                }
                                mMixAudioPath = getTempFilePath(SPLIT_AUDIO_FILE_NAME);
                                sendEmptyMessage(MSG_RENDER_VIDEO);
                            }
                        }
                        break;
                    }

                    case MSG_CUT_MUSIC:{   //剪切音乐
                        // The music cut start is the mode's cut value and the length follows the
                        // sped video, e.g. video duration 10000 at rate 2 gives 5000.
                        audioCut(mMediaRenderMode.getmMusicPath(), getCleanFilePath(CUT_MUSIC_FILE_NAME),
                                mMediaRenderMode.getmMusicCutDuration(), (long)( mMediaRenderMode.getmVideoDuration() / mMediaRenderMode.getmRate()), result -> {
                            if (result >=0 && isFileSizeOK(getTempFilePath(CUT_MUSIC_FILE_NAME))){
                                if (mRenderCallBack != null){
                                    mRenderCallBack.onProcess(0, 75);
                                }
                                mMixAudioPath2 = getTempFilePath(CUT_MUSIC_FILE_NAME);
                                sendEmptyMessage(MSG_MIX_AUDIO);
                            } else {
                                if (mRenderCallBack != null) mRenderCallBack.onFinished(-4, null);
                                sendEmptyMessage(MSG_CLOSE_RENDER);
                            }
                        });
                        break;
                    }

                    case MSG_MIX_AUDIO:{  //融合音频
                        // The split and sped audio from earlier steps is not used in this branch;
                        // the cut music becomes the whole soundtrack.
                        if (mCloseOriginalAudio){   //当使用已经剪切的音乐
                            if (mRenderCallBack != null){
                                mRenderCallBack.onProcess(0, 100);
                            }
                            mMixAudioPath = mMixAudioPath2;
                            sendEmptyMessage(MSG_RENDER_VIDEO);
                        } else { // 将原音频和配乐进行融合

                            // Original audio is scaled by the video volume and music by the music
                            // volume.
                            audioMix(mMixAudioPath1, mMixAudioPath2, getCleanFilePath(MIX_AUDIO_FILE_NAME),
                                    mMediaRenderMode.getmVideoVolume(), mMediaRenderMode.getmMusicVolume(), result -> {
                                if (result >= 0 && isFileSizeOK(getTempFilePath(MIX_AUDIO_FILE_NAME))){
                                    if (mRenderCallBack != null){
                                        mRenderCallBack.onProcess(0, 100);
                                    }
                                    mMixAudioPath = getTempFilePath(MIX_AUDIO_FILE_NAME);
                                    sendEmptyMessage(MSG_RENDER_VIDEO);
                                } else {
                                    if (mRenderCallBack != null) mRenderCallBack.onFinished(-4, null);
                                    sendEmptyMessage(MSG_CLOSE_RENDER);
                                }
                            });
                        }
                        break;

                    }

                    case MSG_RENDER_VIDEO:

                        // With no effect, rate change or forced codec, the video track is copied
                        // instead of re-encoded.
                        if (!mAddEffect && !mChangeRate && !mForceCodec) {
                            // When there is no audio to mux, the video goes straight to the final
                            // output path; otherwise it goes to a temp file for MSG_MIX_MP4.
                            String split = (!mAddMusic && mCloseOriginalAudio) ? mMediaRenderMode.getmOutPutVideoPath() : getCleanFilePath(RENDER_VIDEO_FILE_NAME);
                            splitVideoTrack(mMediaRenderMode.getmVideoPath(), split, result -> {
                                if (result >= 0 && isFileSizeOK(split)){
                                    mRenderVideoPath = split;
                                    sendEmptyMessage(MSG_MIX_MP4);
                                } else {
                                    if (mRenderCallBack != null) mRenderCallBack.onFinished(-5, null);
                                    sendEmptyMessage(MSG_CLOSE_RENDER);
                                }
                            });
                        } else {

                            // Uses the same target rule as the copy branch, which
                            // MSG_RENDER_VIDEO_COMPLETE repeats to find the file.
                            String path = (!mAddMusic && mCloseOriginalAudio) ? mMediaRenderMode.getmOutPutVideoPath() : getCleanFilePath(RENDER_VIDEO_FILE_NAME);
                            renderVideo(path);
                        }
                        break;

                    case MSG_RENDER_VIDEO_COMPLETE:
                        // The renderer is freed on the looper thread before its output file is
                        // checked.
                        releaseRender();
                        // The render output is checked where MSG_RENDER_VIDEO wrote it: the final
                        // output when there is no audio to mux, else the temp dir.
                        String rendered = (!mAddMusic && mCloseOriginalAudio) ? mMediaRenderMode.getmOutPutVideoPath() : getTempFilePath(RENDER_VIDEO_FILE_NAME);
                        if (!isFileSizeOK(rendered)){
                            if (mRenderCallBack != null) mRenderCallBack.onFinished(-5, null);
                            sendEmptyMessage(MSG_CLOSE_RENDER);
                        } else {
                            mRenderVideoPath = rendered;
                            sendEmptyMessage(MSG_MIX_MP4);
                        }
                        break;


                    case MSG_MIX_MP4:
                        // With no music and no original audio there is nothing to mux; the video
                        // already sits at the output path.
                        if (!mAddMusic && mCloseOriginalAudio){
                            if (mRenderCallBack != null){
                                mRenderCallBack.onFinished(0, mMediaRenderMode.getmOutPutVideoPath());
                            }
                            sendEmptyMessage(MSG_CLOSE_RENDER);
                        } else {
                            // Writes the final file; success needs both a non-negative result and
                            // a non-empty output.
                            mp4Mix(mRenderVideoPath, mMixAudioPath, mMediaRenderMode.getmOutPutVideoPath(), result -> {
                                if (result >= 0 && isFileSizeOK(mMediaRenderMode.getmOutPutVideoPath())) {
                                    if (mRenderCallBack != null) {
                                        mRenderCallBack.onFinished(0, mMediaRenderMode.getmOutPutVideoPath());
                                    }
                                    sendEmptyMessage(MSG_CLOSE_RENDER);
                                } else {
                                    if (mRenderCallBack != null) mRenderCallBack.onFinished(-6, null);
                                    sendEmptyMessage(MSG_CLOSE_RENDER);
                                }
                            });
                        }
                        break;

                    // Every finished, failed or cancelled path ends here; after quit,
                    // Looper.loop() returns and run() ends.
                    case MSG_CLOSE_RENDER:
                        release();
                        getLooper().quit();
                        break;

                    default:
                        break;
                }
            }
        };
        // Queued before Looper.loop() starts, so it is the first message handled.
        mMsgHandler.sendEmptyMessage(MSG_START_RENDER);
        Looper.loop();
    }

    /**
     * Starts the thread; the pipeline runs asynchronously and results arrive only through the
     * callback.
     */
    public void startRenderVideo() {
        start();
        Log.d(TAG, "startRenderVideo");
    }

}
