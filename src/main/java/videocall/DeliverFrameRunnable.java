/*
 * Runs on the surface texture handler once tracking for a frame ends. It draws the retained frame
 * through the beauty filter, wraps the filter's output texture as a new RGB frame for the sink,
 * then releases the retained frame.
 */
package videocall;

import beauty.EffectFilterManager;

import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;

class DeliverFrameRunnable implements Runnable {
	final FaceTrackingCallback callback;

	DeliverFrameRunnable(FaceTrackingCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		this.callback.processor.drawFrame(this.callback.frame);
		TextureBufferImpl buffer = new TextureBufferImpl(this.callback.frame.getRotatedWidth(), this.callback.frame.getRotatedHeight(), VideoFrame.TextureBuffer.Type.RGB, EffectFilterManager.outputTextureId, this.callback.processor.transformMatrix, this.callback.processor.surfaceTextureHelper.getHandler(), this.callback.processor.yuvConverter, (Runnable)null);
		// Rotation is 0 because the frame was drawn at its rotated size.
		VideoFrame outputFrame = new VideoFrame(buffer, 0, this.callback.frame.getTimestampNs());
		if (this.callback.processor.sink != null) {
			this.callback.processor.sink.onFrame(outputFrame);
		}
		// Drawn and passed on: the retain taken in onFrameCaptured is given back.
		this.callback.frame.release();

	}
}
