/*
 * Callback receiving a view's new and old scroll offsets.
 */
package actionsheet;

import android.view.View;

public interface OnScrollChangeListener {
    void onScrollChange(View view, int x, int y, int oldX, int oldY);
}
