package listener;

import com.fenvirel.screenshare.home.model.SSFAppModel;
import com.fenvirel.screenshare.home.model.SSFContentModel;

/**
 * Taps on the screen-share home feed: an app, a content item, a category.
 */
public interface ScreenShareItemListener {

    void onAppClick(SSFAppModel model);

    void onContentClick(SSFContentModel model);

    void onCategoryClick(int noticeId);
}
