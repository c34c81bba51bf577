/*
 * Sits in the WebRTC capture path and applies beauty filters and face tracking to camera frames
 * before they reach the sink. Texture frames are converted to I420, repacked by FaceProcessor into
 * a byte array and sent to the face tracker, together with a FaceTrackingCallback that holds the
 * retained frame. When tracking ends, DeliverFrameRunnable draws that frame through the
 * EffectFilterManager on the surface texture thread and forwards the filtered texture. Other
 * frames go straight to the sink, and filter settings are read from storage at construction.
 */
package videocall;

import android.content.Context;
import android.graphics.Matrix;

import com.alibaba.fastjson.JSON;
import com.cyranor.camera.utils.FaceDetectionTrackerVideoCall;
import com.cyranor.filter.glfilter.resource.EffectFilterHelper;
import com.cyranor.filter.glfilter.resource.bean.EffectMimeType;
import com.cyranor.filter.glfilter.resource.bean.EffectType;
import com.fenvirel.im.chat.ImDbOpera;

import java.nio.ByteBuffer;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;
import beauty.EffectFilterManager;
import config.EffectConfig;
import filter.EffectInfo;
import processing.FaceProcessor;

import org.webrtc.GlTextureFrameBuffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoFrame;
import org.webrtc.VideoFrameDrawer;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;
import org.webrtc.YuvConverter;

public class BeautyVideoProcessor implements VideoProcessor, FaceDetectionTrackerVideoCall.FaceTrackerCallback {

	private VideoFrameDrawer frameDrawer = new VideoFrameDrawer();
	/**
	 * Package-visible so DeliverFrameRunnable can forward frames; while it is null, frames are
	 * dropped.
	 */
	VideoSink sink;
	/**
	 * Its handler is the thread on which tracked frames are drawn and delivered.
	 */
	SurfaceTextureHelper surfaceTextureHelper;
	private EffectFilterManager beautyFilter;
	private FaceProcessor faceProcessor;
	/**
	 * Packed frame given to the face tracker; reallocated only when the frame size changes.
	 */
	private byte[] processedData;
	private ByteBuffer yBuffer;
	private ByteBuffer uvBuffer;
	private Context context;
	/**
	 * Also used by DeliverFrameRunnable as the output texture's transform; each drawFrame call
	 * rebuilds it.
	 */
	Matrix transformMatrix = new Matrix();
	private int frameCounter = 0;
	YuvConverter yuvConverter = new YuvConverter();
	private int frameWidth = 0;
	private int frameHeight = 0;
	private int pendingFrameCount = 0;
	// 6408 = GL_RGBA
	private final GlTextureFrameBuffer textureFrameBuffer = new GlTextureFrameBuffer(6408);

	public BeautyVideoProcessor(Context context, SurfaceTextureHelper surfaceTextureHelper) {
		this.context = context;
		this.surfaceTextureHelper = surfaceTextureHelper;
		beautyFilter = new EffectFilterManager();
		// Stored settings supply the filter name and two strength values; each string defaults to
		// 0.5 when the setting is absent.
		String filterName = ImDbOpera.getInstance().getStringSetting("u_f_f_name", "healthy");
		float brightness = CommonUtils.parseFloatOr(ImDbOpera.getInstance().getStringSetting("u_f_f_b", "0.5"), 0.5f);
		float whiteness = CommonUtils.parseFloatOr(ImDbOpera.getInstance().getStringSetting("u_f_f_c", "0.5"), 0.5f);
		// Full effect configuration stored as JSON; effectConfig stays null when the text is
		// empty.
		String effectConfigJSON = ImDbOpera.getInstance().getStringSetting("u_f_f_all", "");
		EffectConfig effectConfig = null;
		if (CommonUtils.isNotEmptyText(effectConfigJSON)) {
			effectConfig = JSON.parseObject(effectConfigJSON, EffectConfig.class);
		}
		beautyFilter.init(context, filterName, brightness, whiteness, effectConfig);
		faceProcessor = new FaceProcessor();

		// Registers this object as the tracker's callback for the front camera; each frame is
		// tracked with its own FaceTrackingCallback.
		FaceDetectionTrackerVideoCall.getInstance().initTracker().setTrackerCallback(this).createKitInstance(context).setFrontCamera(true)
				.detectScreenRotate(context);

	}

	public void setFilterEffect(final EffectInfo effect) {
		if (beautyFilter != null) {
			beautyFilter.setFilter(effect);
			// The chosen name is stored off the calling thread; a null effect is saved as none.
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					ImDbOpera.getInstance().updateStringSetting("u_f_f_name", effect != null ? effect.name : "none");
				}
			});
		}

	}

	public void applyEffect(EffectType effectType) {
		if (beautyFilter != null) {
			// Filters and other effects go through different manager calls, chosen by the mime
			// type looked up from the id.
			EffectMimeType effectMimeType = EffectFilterHelper.getEffectTypeById(effectType.getId());
			if (effectMimeType == EffectMimeType.FILTER) {
				beautyFilter.applyFilter(effectType);
			} else {
				this.beautyFilter.applyEffect(effectType);
			}
		}

	}

	/**
	 * The tracker is torn down in its own try block, so an exception in the first block does not
	 * skip it.
	 */
	public void release() {
		try {
			if (faceProcessor != null) {
				faceProcessor.release();
			}
			if(frameDrawer != null){
				frameDrawer.release();
			}
			if (yuvConverter != null) {
				yuvConverter.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			FaceDetectionTrackerVideoCall.getInstance().destroyTracker();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called on the surface texture thread by DeliverFrameRunnable.
	 */
	public void drawFrame(VideoFrame frame) {
		//旋转一下 矩阵
		transformMatrix.reset();
		// Translate, flip, translate back: mirrors the unit texture square about its centre line,
		// so y maps to 1 - y.
		transformMatrix.preTranslate(0.5f, 0.5f);
		transformMatrix.preScale(1.f, -1.f);
		transformMatrix.preTranslate(-0.5f, -0.5f);
		//这里 使用自定义的滤镜
		frameDrawer.drawFrame(frame, beautyFilter, transformMatrix,
				0, 0,
				frame.getRotatedWidth(), frame.getRotatedHeight());
	}

	@Override
	public void onCapturerStarted(boolean b) {

	}

	@Override
	public void onCapturerStopped() {

	}

	@Override
	public void onFrameCaptured(VideoFrame frame) {
		if (frame == null) {
			return;
		}
		if (frame.getBuffer() instanceof VideoFrame.TextureBuffer) {
			VideoFrame.I420Buffer buffer420 = frame.getBuffer().toI420();

			if (buffer420 == null) {
				return;
			}
			// Buffers are sized per frame: Y plane w*h, chroma w*h/2 and packed output w*h*3/2;
			// for example, 640x480 gives 307200, 153600 and 460800 bytes.
			if (processedData == null || frameWidth != frame.getBuffer().getWidth() || frameHeight != frame.getBuffer().getHeight()) {
				frameWidth = frame.getBuffer().getWidth();
				frameHeight = frame.getBuffer().getHeight();
				yBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight);
				uvBuffer = ByteBuffer.allocateDirect(frameWidth * frameHeight / 2);
				processedData = new byte[frame.getBuffer().getWidth() * frame.getBuffer().getHeight() * 3 / 2];
			}

			// The returned array replaces processedData, so the converter may hand back a
			// different array.
			processedData = faceProcessor.convertI420(processedData, yBuffer, uvBuffer,
					buffer420.getDataY(), buffer420.getStrideY(),
					buffer420.getDataU(), buffer420.getStrideU(),
					buffer420.getDataV(), buffer420.getStrideV(),
					frame.getBuffer().getWidth(), frame.getBuffer().getHeight());

			try {
				// The I420 copy is released once converted. The original frame is retained below
				// for the tracking callback.
				buffer420.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 画面缩放比例
			float scaleValue = 0;
			// Screen aspect ratio passed to the tracker; stays 0 if the screen height is unknown.
			if (ScreenInfo.height > 0) {
				scaleValue = (float) ScreenInfo.width / (float) ScreenInfo.height;
			}

			// No frame is sent from here. Delivery resumes in FaceTrackingCallback when tracking
			// ends, after this method has returned, so the frame is retained until it is drawn.
			frame.retain();
			// Tracking runs on the packed copy, while the original texture frame travels in the
			// callback to be drawn.
			FaceDetectionTrackerVideoCall.getInstance().trackFace(processedData, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation(), scaleValue, new FaceTrackingCallback(this, frame));
		} else {
			// Frames that are not texture buffers are forwarded unfiltered.
			if (sink != null) {
				sink.onFrame(frame);
			}
		}
	}

	@Override
	public void onTrackingFinish() {

	}

	@Override
	public void setSink(VideoSink videoSink) {
		sink = videoSink;
	}

	public void setBeautyEnabled(boolean enabled) {
		if (beautyFilter != null) {
			beautyFilter.setEnabled(enabled);
		}
	}
}
