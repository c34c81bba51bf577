package svga;

import com.opensource.svgaplayer.SVGACallback;

/**
 * The SVGA player's animation callback (onStep, onRepeat, onFinished, onPause).
 */
public interface SvgaCallback extends SVGACallback {
}
