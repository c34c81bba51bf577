/*
 * Builds the whole content view in the constructor as a white vertical LinearLayout with one
 * centered, single-line row per option. The rows come from either string resource ids or literal
 * strings, depending on which constructor was used. Each row is tagged with its index. A tap
 * reports that index to an optional OnItemSelectListener and then dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class OptionListDialog extends Dialog implements View.OnClickListener {

    private int[] intItems;
    private String[] stringItems;
    private OnItemSelectListener listener;

    public OptionListDialog(Context context, String[] stringItems) {
        super(context);
        this.stringItems = stringItems;
        buildItems(context);
    }

    public OptionListDialog(Context context, int[] intItems) {
        super(context);
        this.intItems = intItems;
        buildItems(context);
    }

    private void buildItems(Context context) {
        // Only one array is ever set per instance. A non-null int array selects resource-id mode,
        // otherwise the string array is read and must not be null.
        boolean hasIntItems = false;
        if (this.intItems != null) {
            hasIntItems = true;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Every row shares one size: ScreenInfo.SCREEN_WIDTH minus dpToPx(80) wide and dpToPx(50)
        // tall.
        int width = ScreenInfo.SCREEN_WIDTH - BitmapUtil.dpToPx(80);
        int height = BitmapUtil.dpToPx(50);
        for (int i = 0; i < (hasIntItems ? intItems.length : stringItems.length); i++) {
            TextView itemView = new TextView(context);
            // The tag holds the row index as an Integer, which onClick unboxes to find the chosen
            // option.
            itemView.setTag(i);
            if (hasIntItems) {
                // setText(int) treats the value as a string resource id, not as a number to
                // display.
                itemView.setText(intItems[i]);
            } else {
                itemView.setText(stringItems[i]);
            }
            itemView.setBackgroundColor(context.getResources().getColor(R.color.w));
            itemView.setGravity(Gravity.CENTER);
            itemView.setSingleLine();
            itemView.setTextSize(16);
            itemView.setTextColor(context.getResources().getColor(R.color.i));
            itemView.setBackground(context.getResources().getDrawable(R.drawable.g2));
            layout.addView(itemView, new LinearLayout.LayoutParams(width, height));
            itemView.setOnClickListener(this);
        }
        // Called from the constructor, so the layout is in place before show() triggers onCreate.
        setContentView(layout);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Works only for views whose tag was set to an Integer in buildItems.
        int idx = (int) v.getTag();
        if (listener != null) {
            listener.onItemSelect(this, idx);
        }
        // Dismisses even when no listener is set.
        dismiss();
    }

    public interface OnItemSelectListener {
        void onItemSelect(Dialog dialog, int idx);
    }

}
