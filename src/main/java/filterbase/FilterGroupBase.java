/*
 * Holds an ordered list of filters that subclasses fill; drawFrame, size changes and release are
 * forwarded to each filter in list order.
 */
package filterbase;

import android.content.Context;

import com.cyranor.filter.webrtcfilter.base.GLImageAudioFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of filters drawn one after another onto the current target, sized and released
 * together.
 */
public class FilterGroupBase {

    protected final Context context;
    protected final List<GLImageAudioFilter> filters = new ArrayList<>();

    public FilterGroupBase(Context context) {
        this.context = context;
    }

    public void drawFrame(int textureId, int textureType) {
        for (GLImageAudioFilter filter : filters) {
            filter.drawFrame(textureId, textureType);
        }
    }

    public void onFrameSizeChanged(int width, int height) {
        for (GLImageAudioFilter filter : filters) {
            filter.onFrameSizeChanged(width, height);
        }
    }

    public void release() {
        for (GLImageAudioFilter filter : filters) {
            filter.release();
        }
        // Clearing after release keeps a later drawFrame or resize from reaching released filters;
        // for an empty group each call does nothing.
        filters.clear();
    }
}
