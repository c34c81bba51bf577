/*
 * A HorizontalScrollView that forwards every scroll change to one optional OnScrollChangeListener.
 * The listener gets the view plus its new and old scroll offsets, which lets outside code react to
 * horizontal scrolling. Setting a new listener replaces the previous one.
 */
package actionsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ObservableHorizontalScrollView extends HorizontalScrollView {


    private actionsheet.OnScrollChangeListener scrollViewListener = null;

    public ObservableHorizontalScrollView(@NonNull Context context) {
        this(context, null);
    }

    public ObservableHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ObservableHorizontalScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public actionsheet.OnScrollChangeListener getScrollViewListener() {
        return scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        // The superclass handles the scroll first, and the listener is called after it only if one
        // is set.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChange(this, x, y, oldX, oldY);
        }
    }

    public void setScrollViewListener(actionsheet.OnScrollChangeListener listener) {
        this.scrollViewListener = listener;
    }
}
