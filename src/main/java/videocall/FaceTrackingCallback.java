/*
 * Carries one retained frame and its processor through face tracking; on completion it posts
 * delivery to the surface texture helper's thread rather than running it on the tracker's thread.
 */
package videocall;

import com.cyranor.camera.utils.FaceDetectionTrackerVideoCall;

import org.webrtc.VideoFrame;

class FaceTrackingCallback implements FaceDetectionTrackerVideoCall.FaceTrackerCallback {
	final BeautyVideoProcessor processor;
	final VideoFrame frame;

	FaceTrackingCallback(BeautyVideoProcessor processor, VideoFrame frame) {
		this.processor = processor;
		this.frame = frame;
	}

	@Override
	public void onTrackingFinish() {
		this.processor.surfaceTextureHelper.getHandler().post(new DeliverFrameRunnable(this));
	}
}
