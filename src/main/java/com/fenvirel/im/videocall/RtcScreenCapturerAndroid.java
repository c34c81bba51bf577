/*
 * Supplies WebRTC with screen frames. initialize stores the observer, texture helper and
 * projection manager in static fields, and startCapture records the size and starts
 * ScreenRecordService. The service's onStartCommand turns the stored permission intent into a
 * MediaProjection, builds a virtual display that renders into the helper's surface texture, and
 * registers the current instance as the frame sink. Each frame then reaches onFrame, goes to the
 * observer and, when the rule checks run on the first frame allow it, is periodically scaled down,
 * read back from GL and uploaded for checking, with failed checks reported through FrameCallback.
 * stopCapture tears down listening, display and projection on the helper's thread and stops the
 * services; the constructor must run before the service starts because the permission intent and
 * callback come from it.
 */
package com.fenvirel.im.videocall;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLES20;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.service.MyVoiceCallService;
import com.fenvirel.synchfun.R;

import java.nio.ByteBuffer;

import app.screenshare.ScreenWallChargeManager;

import org.webrtc.CapturerObserver;
import org.webrtc.GlRectDrawer;
import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.GlUtil;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoSink;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

/**
 * Acts both as the capturer that WebRTC drives and as the sink that receives each texture frame
 * the helper produces.
 */
public class RtcScreenCapturerAndroid implements VideoCapturer, VideoSink {

    /**
     * Set by the constructor; startListening registers this object as the helper's sink, so the
     * most recently constructed capturer is the one that receives frames.
     */
    private static RtcScreenCapturerAndroid instance;
    /**
     * Set by dispose; once true, checkNotDisposed makes the public entry points throw.
     */
    private boolean disposed;
    /**
     * Static so the service can create it and stopCapture can release it; it stays null until the
     * service handles ACTION_START and again after stopCapture.
     */
    private static transient MediaProjection mediaProjection;


    /**
     * Both arguments go into static fields that ScreenRecordService reads later, so they must be
     * supplied before the start action is delivered.
     */
    public RtcScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        captureIntent = mediaProjectionPermissionResultData;
        projectionCallback = mediaProjectionCallback;
        instance = this;
    }

    /**
     * Prefers the activity held by SessionManager and falls back to the application, so service
     * intents can still be sent when no activity is available.
     */
    private static Context getContext() {
        Activity activity = SessionManager.getInstance().getActivity();
        if (activity != null) {
            return activity;
        }
        return VideoHomeApplication.getInstance();
    }

    /**
     * 确保实例未被销毁
     */
    private void checkNotDisposed() {
        if (disposed) {
            throw new RuntimeException("capturer is disposed.");
        }
    }

    /**
     * 启动虚拟屏幕
     */
    public static void startVirtualDisplay() {
        try {
            // Returns quietly until both the helper and the projection exist, so a call before
            // initialize or before the service start action has no effect.
            if (surfaceTextureHelper == null) {
                return;
            }
            if (mediaProjection == null) {
                return;
            }
            // Sizes the texture buffer to the same dimensions the virtual display is created with;
            // the values come from startCapture or changeCaptureFormat.
            surfaceTextureHelper.setTextureSize(captureWidth, captureHeight);
            // The display draws into a Surface that wraps the helper's SurfaceTexture, so once
            // startListening has run, each screen update is delivered to onFrame.
            virtualDisplay = mediaProjection.createVirtualDisplay("WebRTC_ScreenCapture", captureWidth, captureHeight, DisplayMetrics.DENSITY_400, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, new Surface(surfaceTextureHelper.getSurfaceTexture()), null, null);
        } catch (Exception e) {
            // A failure while creating the display is reported to the user with a toast asking
            // them to request screen recording permission again.
            e.printStackTrace();
            BitmapUtil.runOnWorker(() -> ToastUtils.showText("屏幕录制权限已失效，请尝试重新申请"));
        }
    }

    public static RtcScreenCapturerAndroid getInstance() {
        return instance;
    }

    public static MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    /**
     * Tells the observer that capture started, then registers the current instance as the sink;
     * the service calls this right after creating the virtual display.
     */
    public static void startListening() {
        if (capturerObserver != null) {
            capturerObserver.onCapturerStarted(true);
        }
        if (surfaceTextureHelper != null) {
            try {
                surfaceTextureHelper.startListening(getInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts ScreenRecordService with ACTION_START as a foreground service; the projection itself
     * is set up later in its onStartCommand.
     */
    private void startScreenRecordService() {
        try {
            Intent intent = new Intent(getContext(), ScreenRecordService.class).setAction(ScreenRecordService.ACTION_START);
            getContext().startForegroundService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变投影的捕获格式
     *
     * @param width     捕获的宽
     * @param height    捕获的高
     * @param framerate 捕获的帧率
     */
    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        checkNotDisposed();
        captureWidth = width;
        captureHeight = height;
        //改变屏幕录制分辨率
        if (virtualDisplay != null && surfaceTextureHelper != null) {
            // Runs on the helper's thread and blocks until done, so the old display is released
            // and a new one is created at the new size before this method returns. If no display
            // exists yet, only the stored size changes, and the next startVirtualDisplay uses it.
            ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), () -> {
                virtualDisplay.release();
                startVirtualDisplay();
            });
        }
    }

    /**
     * 销毁RtcScreenCapturerAndroid实例
     */
    @Override
    public synchronized void dispose() {
        // Only marks the instance as disposed; the projection and display are released by
        // stopCapture, not here.
        disposed = true;
    }

    /**
     * 配置RtcScreenCapturerAndroid实例
     *
     * @param surfaceTextureHelper 连接到WebRTC堆栈的生产者端EGL的帮助程序类
     * @param applicationContext   应用的上下文
     * @param capturerObserver     捕获器观察者
     */
    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        checkNotDisposed();
        if (capturerObserver == null) {
            throw new RuntimeException("capturerObserver not set.");
        }
        // Observer and helper are static, so calling initialize on any instance replaces them for
        // the service and for the static helpers.
        RtcScreenCapturerAndroid.capturerObserver = capturerObserver;

        if (surfaceTextureHelper == null) {
            throw new RuntimeException("surfaceTextureHelper not set.");
        }
        RtcScreenCapturerAndroid.surfaceTextureHelper = surfaceTextureHelper;
        // Kept for ScreenRecordService, which needs it to turn captureIntent into a
        // MediaProjection.
        projectionManager = (MediaProjectionManager) applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * 是否投屏
     *
     * @return true
     */
    @Override
    public boolean isScreencast() {
        return true;
    }

    /**
     * Shared by startVirtualDisplay and the texture buffer; both stay zero until startCapture or
     * changeCaptureFormat sets them.
     */
    private static int captureWidth;
    private static int captureHeight;

    /**
     * Notified from uploadFrame when a checked frame is reported not ok; setCallback sets it
     * together with sessionId.
     */
    private FrameCallback frameCallback;

    private long sessionId;

    @Override
    public void onFrame(VideoFrame frame) {
        frameCount++;
        //数据输入
        if (capturerObserver != null) {
            capturerObserver.onFrameCaptured(frame);
        }
        //截屏
        if (!firstFrameSeen) {
            firstFrameSeen = true;
            sampleEnabled = CallCheckRules.isRule1Applicable(sessionId);
            isSecondary = CallCheckRules.isAnchorRecordStale(sessionId);

            if (!sampleEnabled) {
                typeOneActive = CallCheckRules.rule10Level == 1
                        && CallCheckRules.passesRule1Check(sessionId, ScreenWallChargeManager.cachedRoomId);
                if (typeOneActive) {
                    captureType = 3;
                } else {
                    typeTwoActive = CallCheckRules.rule1Mode == 1
                            && CallCheckRules.passesRule2Check(sessionId, ScreenWallChargeManager.cachedRoomId);
                    if (typeTwoActive) {
                        captureType = 4;
                    }
                }
            } else {
                captureType = 2;
            }
        }
        //按间隔抽取帧上传检测
        if (!ScreenWallChargeManager.anonymous && (sampleEnabled || typeOneActive || typeTwoActive)
                && System.currentTimeMillis() - lastUploadTime > CallCheckRules.getRuleTimeoutAlt(captureType, isSecondary)
                && uploadCount < CallCheckRules.rule4Level) {
            try{
                // The timestamp is taken before uploading, so an upload that throws still waits a
                // full interval before the next attempt.
                lastUploadTime = System.currentTimeMillis();
                uploadFrame(frame, ++uploadCount, captureType, isSecondary);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private int uploadCount = 0;
    /**
     * Initialised at construction, so even the first upload waits one full interval after the
     * capturer is created.
     */
    private long lastUploadTime = System.currentTimeMillis();
    private boolean firstFrameSeen = false;
    private int captureType = 0;
    private boolean sampleEnabled = false;
    private boolean isSecondary = false;
    private boolean typeOneActive = false;
    private boolean typeTwoActive = false;
    private final Matrix matrix = new Matrix();
    private long frameCount;

    /**
     * Must be called before the first frame arrives if sessionId is to reach the one-time rule
     * checks in onFrame.
     */
    public void setCallback(long sessionId, FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
        this.sessionId = sessionId;
    }

    /**
     * Reused for each sampled frame and resized on every upload; the GL calls in uploadFrame rely
     * on running on the helper's thread, where onFrame is invoked.
     */
    private final GlTextureFrameBuffer frameBuffer = new GlTextureFrameBuffer(GLES20.GL_RGBA);
    private VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
    private GlRectDrawer rectDrawer = new GlRectDrawer();

    public void uploadFrame(VideoFrame frame, final int uploadIndex, final int type, boolean secondary) {
        // Builds a vertical flip about the texture centre, so rows read back bottom-first by
        // glReadPixels come out top-first in the bitmap.
        matrix.reset();
        matrix.preTranslate(0.5f, 0.5f);
        matrix.preScale(1f, -1f);
        matrix.preTranslate(-0.5f, -0.5f);

        // Scales the shorter side to 300 and the longer side in proportion, rounding an odd result
        // up to even, and uses a 320 square when the size is unknown. For example, 1920x1080 gives
        // height 300 and width 1920/1080*300 = 533.3, truncated to 533 and bumped to 534.
        int width = 320;
        int height = 320;
        if (frame.getRotatedWidth() > 0 && frame.getRotatedHeight() > 0) {
            if (frame.getRotatedWidth() > frame.getRotatedHeight()) {
                height = 300;
                width = (int) ((float) frame.getRotatedWidth() / (float) frame.getRotatedHeight() * height);
                width = width % 2 == 1 ? width + 1 : width;
            } else {
                width = 300;
                height = (int) ((float) frame.getRotatedHeight() / (float) frame.getRotatedWidth() * width);
                height = height % 2 == 1 ? height + 1 : height;
            }
        }

        Log.d("sloth", "RtcScreenCapturerAndroid onFrame video " + " saveImgBitmap width: " + width + " height: " + height + " captureType: " + type);

        // Renders the frame into the offscreen texture at the reduced size, then reads it back as
        // RGBA, four bytes per pixel, matching the buffer size.
        frameBuffer.setSize(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.getFrameBufferId());
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameBuffer.getTextureId(), 0);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        frameDrawer.drawFrame(frame, rectDrawer, matrix, 0, 0, width, height);
        final ByteBuffer bitmapBuffer = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bitmapBuffer);
        // Rebinds the default framebuffer so later drawing on this context does not land in the
        // offscreen texture.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtil.checkNoGLES2Error("EglRenderer.notifyCallbacks");

        // An ARGB_8888 bitmap stores its pixels as RGBA bytes in memory, so the buffer from
        // glReadPixels can be copied in directly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(bitmapBuffer);
        // The frame callback fires only when the check reports not ok, and it receives the upload
        // index, type and secondary flag captured when the frame was sampled.
        CallCheckRules.uploadBitmapForCheck(bitmap, SessionManager.getInstance().getUserId(), sessionId, 1, type, new CallCheckRules.UploadCheckListener() {
            @Override
            public void onUploadChecked(boolean isOk) {
                if (!isOk) {
                    if (frameCallback != null) {
                        frameCallback.onFrameSaved(uploadIndex, type, secondary);
                    }
                } else {
                    app.util2.Logger.log("sloth.screen..uploadBitmapCheck...img is ok!");
                }
            }
        });
    }

    /**
     * 开始截屏
     *
     * @param width     捕获的宽
     * @param height    捕获的高
     * @param framerate 捕获的帧率
     */
    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        // Only records the size and starts the service; frames begin once the service has created
        // the projection and the display.
        checkNotDisposed();
        captureWidth = width;
        captureHeight = height;
        startScreenRecordService();
    }

    @Override
    public synchronized void stopCapture() {
        checkNotDisposed();
        //停止发送截屏帧
        if (surfaceTextureHelper != null) {
            // Teardown runs on the helper's thread and this call waits for it; listening stops
            // first, so no further frames reach onFrame after the observer hears that capture
            // stopped.
            ThreadUtils.invokeAtFrontUninterruptibly(surfaceTextureHelper.getHandler(), () -> {
                surfaceTextureHelper.stopListening();
                if (capturerObserver != null) {
                    capturerObserver.onCapturerStopped();
                }
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                    virtualDisplay = null;
                }
                if (mediaProjection != null) {
                    //反注册MediaProjection的回调
                    mediaProjection.unregisterCallback(projectionCallback);
                    mediaProjection.stop();
                    mediaProjection = null;
                }
            });
        }
        // After teardown, the screen-record service is stopped, then the voice call service is
        // stopped using the activity that ScreenShareController holds.
        stopScreenRecordService();
        //关闭前台服务
        MyVoiceCallService.stopCallService(ScreenShareController.getInstance().getActivity());
    }

    /**
     * Delivers ACTION_STOP, which makes the service cancel its notification and stop itself.
     */
    public void stopScreenRecordService() {
        try {
            Intent intent = new Intent(getContext(), ScreenRecordService.class).setAction(ScreenRecordService.ACTION_STOP);
            getContext().startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Foreground service that hosts the projection session. Creating it shows the notification,
     * the start action builds the projection and display from the outer class's static fields, and
     * the stop action removes the notification and ends the service.
     */
    public static class ScreenRecordService extends Service {
        public static final String ACTION_START = "ScreenRecordService:Start";
        public static final String ACTION_STOP = "ScreenRecordService:Stop";
        private int notificationId = 128755;

        /**
         * Builds a notification that opens the app's launch activity and promotes the service to
         * the foreground, declaring the media-projection service type on Android Q and later.
         */
        private void showForegroundNotification() {
            try {
                Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                PendingIntent pendingIntent;
                // Android S and later require an explicit mutability flag on PendingIntents, so
                // FLAG_IMMUTABLE is passed there and no flags are passed on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                }
                Notification notification = new Notification.Builder(getContext(), "synch_remind").setAutoCancel(true)
                        .setContentTitle("同娱-同屏分享中").setContentText("分享屏幕时，请注意隐私保护").setContentIntent(pendingIntent).setSmallIcon(R.mipmap.k).setWhen(System.currentTimeMillis()).setOngoing(false).build();

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
                    } else {
                        startForeground(notificationId, notification);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return new LocalBinder();
        }

        @Override
        public void onCreate() {
            super.onCreate();
            Log.e("sloth", "sloth....onCreate.... showNotificationChannel 1");
            // onCreate runs before onStartCommand, so the service is already in the foreground
            // when the start action requests the projection.
            showForegroundNotification();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public int onStartCommand(Intent intent, int flag, int startId) {
            Log.e("sloth", "sloth....onStartCommand.... getMediaProjection 2");
            if (intent != null) {
                if (ACTION_START.equals(intent.getAction())) {
                    // Does nothing unless initialize has run, since the projection manager, helper
                    // and observer all come from it.
                    if (projectionManager != null && surfaceTextureHelper != null && capturerObserver != null) {
                        mediaProjection  = projectionManager.getMediaProjection(Activity.RESULT_OK, captureIntent);
                        // The callback is dispatched on the helper's thread, the same thread
                        // stopCapture uses for teardown.
                        mediaProjection.registerCallback(projectionCallback, surfaceTextureHelper.getHandler());
                        startVirtualDisplay();
                        startListening();
                    }
                } else if (ACTION_STOP.equals(intent.getAction())) {
                    try {
                        NotificationManager manager = (NotificationManager) getContext().getSystemService(NOTIFICATION_SERVICE);
                        manager.cancel(notificationId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    stopSelf();
                }
            }
            // START_NOT_STICKY keeps the system from recreating the service after it is killed.
            return START_NOT_STICKY;
        }

        public class LocalBinder extends Binder {
            public LocalBinder() {

            }

        }

        @Override
        public boolean onUnbind(Intent intent) {
            return super.onUnbind(intent);
        }
    }

    private static MediaProjectionManager projectionManager;
    private static Intent captureIntent;
    private static SurfaceTextureHelper surfaceTextureHelper;
    private static CapturerObserver capturerObserver;
    private static MediaProjection.Callback projectionCallback;
    private static VirtualDisplay virtualDisplay;

    /**
     * Told when an uploaded frame fails the check; uploadIndex counts from 1 and is never reset
     * for a capturer.
     */
    public interface FrameCallback {
        void onFrameSaved(int uploadIndex, int type, boolean isSecondary);
    }
}
