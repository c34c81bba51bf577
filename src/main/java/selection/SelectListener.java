package selection;

import com.fenvirel.ffmpeg.model.EditorSimplePhoto;

/**
 * A clip (video or photo) picked on one of the tabs of the clip chooser.
 */
public interface SelectListener {
    void onSelect(EditorSimplePhoto photo);
}
