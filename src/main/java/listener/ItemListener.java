package listener;

import android.view.View;

/**
 * Click on one row of a list or grid: the row's view and its position.
 */
public interface ItemListener {
    void onItemClick(View view, int position);
}
