/*
 * Turns touch gestures on the video view into player actions: a single tap toggles the media
 * controller and posts message 1 (hidden) or 2 (shown) to the handler, a double tap pauses or
 * resumes, a fast horizontal fling shows or hides the video chat, and a vertical drag changes
 * music volume on the right half of the screen or brightness on the left. The constructor stores
 * its arguments and the derived sensitivities in static fields that the shared static listener
 * reads, so it must run before any event reaches gestureDetector. A later instance overwrites
 * those fields for every user. The scroll accumulators are reset on each down and each fling.
 */
package com.fenvirel.videoplayer.components.videogesture;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenvirel.videoplayer.components.common.DensityUtil;
import com.fenvirel.videoplayer.components.common.LightnessController;
import com.fenvirel.videoplayer.components.common.VolumeController;
import com.fenvirel.videoplayer.components.mediacontroller.MediaController;

public class DealWithGesture {
    private static String TAG = "DealWithGesture";

    private static float screenWidth;
    private static float screenHeight;
    private static MediaController mediaController;
    private static Handler handler;

    private  static Activity activity;
    private static Context context;

    //音量调节相关
    private static AudioManager mAudioManager;
    private static VolumeController volumeController;
    /**
     * Drag distance not yet turned into whole volume or brightness steps; the two Total fields
     * keep the whole drag so its main direction can be judged.
     */
    private static float scrollWidth;
    private static float scrollHeight;
    private static float scrollHeightTotal;
    private static float scrollWidthTotal;


    //音量和亮度的灵敏度
    private static float audioScrollDelta;
    private static float brightnessScrollDelta;

    public  static GestureDetector gestureDetector;

    public DealWithGesture(Activity activity, Context context,Handler handler,MediaController mediaController){
        this.activity =  activity;
        this.context = context;
        this.mediaController = mediaController;
        //实例GestureDetector
        gestureDetector = new GestureDetector(context, listener,handler);
        this.handler = handler;
        //获取屏幕相关属性
        screenWidth = DensityUtil.getWidthInPx(context);
        screenHeight = DensityUtil.getHeightInPx(context);

        //初始化系统音量控件
        mAudioManager = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
        //初始化音量调节控件
        volumeController = new VolumeController(context);
        //初始化灵敏度
        audioScrollDelta =1.7f * screenWidth /mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Pixels per brightness unit, e.g. 1.7 * 1080 / 200 = 9.18 px on a 1080 px wide screen.
        brightnessScrollDelta = 1.7f * screenWidth/(200f);
    }

    //定义手势监听内部类
    private static GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {

        //点击屏幕
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //切换显示或隐藏mediaController
            if(mediaController.isShowing()){
                mediaController.hide();
                handler.sendEmptyMessage(1);
            }else{
                mediaController.show(0);
                handler.sendEmptyMessage(2);
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            scrollWidth = 0;
            scrollHeight = 0;
            scrollWidthTotal = 0;
            scrollHeightTotal = 0;
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        //手指以一定的速度在屏幕上抬起时执行
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Clearing the accumulators here makes the next drag start from zero, even if the
            // fling itself is ignored below.
            scrollWidth = 0;
            scrollHeight = 0;
            scrollWidthTotal = 0;
            scrollHeightTotal = 0;

            //只相应在屏幕上快速滑动时产生的事件
            float mMinVelocity = 100;
            // Only the horizontal speed is tested, so a slow sideways movement never toggles the
            // chat, whatever its vertical speed.
            if (Math.abs(velocityX) < mMinVelocity) {
                return false;
            }

            // A swipe that travels more than 120 raw pixels to the left shows the chat; the check
            // below hides it for the same distance to the right.
            if(e1.getRawX()-e2.getRawX()>120 ){
                //展示视频讨论区
                mediaController.showVideoChat();
                return true;
            }

            if(e2.getRawX()-e1.getRawX()>120){
                //隐藏视频讨论区
                mediaController.hiddenVideoChat();
                return true;
            }

            return  false;
        }

        //双击时发生
        //仅支持播放和暂停
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Toggles playback and keeps the controller visible for 3000 ms, so the user sees the
            // new state.
            mediaController.doPauseResume();
            mediaController.show(3000);
            return true;
        }

        //发生double tap事件（包括down、up、move等）
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }


        //在屏幕上滑动时的调节,这里处理音量和亮度的调节
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector reports distance as the previous position minus the current one, so
            // an upward drag adds a positive amount and raises the level.
            scrollWidth = scrollWidth + distanceX;
            scrollHeight = scrollHeight + distanceY;

            scrollWidthTotal = scrollWidthTotal + distanceX;
            scrollHeightTotal = scrollHeightTotal +distanceY;

            // Nothing changes unless the drag so far is more vertical than horizontal.
            if(Math.abs(scrollHeightTotal) > Math.abs(scrollWidthTotal) ){
                //说明y滑动更大
                //右半屏调节音量，左半屏调节亮度
                if(e2.getX() > screenWidth/2){
                    if(Math.abs(scrollHeight) >= audioScrollDelta ){
                        //调节音量
                        int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // The cast drops the fraction so only whole steps are applied, and the
                        // remainder stays for the next event, e.g. 300 px at 122.4 px per step
                        // gives 2 steps and leaves 55.2 px.
                        int adjustBrightness = (int)( scrollHeight/audioScrollDelta);
                        scrollHeight = scrollHeight - adjustBrightness * audioScrollDelta;
                        volume = volume + adjustBrightness;
                        // Keeps the new volume between 0 and the stream maximum.
                        volume = Math.max(0, Math.min(volume, streamMaxVolume));
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume , 0);
                        //显示音量调节控件
                        volume = volume*100 / streamMaxVolume;
                        volumeController.show(volume);
                    }
                }else{
                    // Brightness waits for four units of drag before it first changes, e.g. 36.72
                    // px at 9.18 px per unit, then applies every whole unit gathered.
                    if(Math.abs(scrollHeight) >= brightnessScrollDelta * 4){
                        //调节亮度
                        int curBrightness = LightnessController.getLightness(activity);
                        int adjustBrightness = (int)( scrollHeight/brightnessScrollDelta);
                        curBrightness = curBrightness + adjustBrightness;
                        scrollHeight = scrollHeight - adjustBrightness * brightnessScrollDelta;
                        LightnessController lightnessController = new LightnessController(activity);
                        lightnessController.setLightness(activity, curBrightness);
                    }
                }
            }
            return false;
        }




    };
}
