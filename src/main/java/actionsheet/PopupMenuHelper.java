/*
 * Shows a vertical list of text items in a single PopupWindow kept across calls. The window is
 * built lazily on the first showMenu. Each call rebuilds its rows, shows it at the given gravity
 * and offset, and dims the activity shortly afterwards. Dismissing restores full opacity. The
 * ClickItemHolder receives clicks and reads the row index from each view's tag.
 */
package actionsheet;

import app.dialog.ClickItemHolder;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class PopupMenuHelper {

    /**
     * Created on the first showMenu and reused, so later calls only replace its rows.
     */
    private PopupWindow popupWindow;

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void show(String[] items,
                     Activity activity,
                     View parent,
                     ClickItemHolder listener) {
        // Shows the menu centred on the parent's window with no offset.
        showMenu(items, activity, parent, listener, Gravity.CENTER, 0, 0);
    }

    public void showMenu(String[] items,
                         Activity activity,
                         View parent,
                         ClickItemHolder listener,
                         int gravity, int x, int y) {
        if (this.popupWindow == null) {
            this.popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setFocusable(true);//设置可获得焦点
            this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // The dismiss listener is attached only when the window is created, so it restores
            // alpha on the activity passed to the first call.
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(activity, 1.0f);
                }
            });
        }
        LinearLayout layout;
        View view = this.popupWindow.getContentView();
        // The existing content layout is reused, and its old rows are removed before the new items
        // are added.
        if (view == null) {
            layout = new LinearLayout(activity);
        } else {
            layout = (LinearLayout) view;
        }
        layout.setBackgroundColor(activity.getResources().getColor(R.color.Q));
        //清空已有的子View
        if (layout.getChildCount() > 0) {
            layout.removeAllViews();
        }
        layout.setOrientation(LinearLayout.VERTICAL);

        /**
         * 动态添加子元素
         */
        int width = ScreenInfo.screenWidth - BitmapUtil.dpToPx(80);
        int height = BitmapUtil.dpToPx(50);
        TextView itemView;
        for (int i = 0; i < items.length; i++) {
            itemView = new TextView(activity);
            itemView.setText(items[i]);
            itemView.setGravity(Gravity.CENTER);
            itemView.setSingleLine();
            itemView.setTextSize(16);
            itemView.setTextColor(activity.getResources().getColor(R.color.i));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layout.addView(itemView, layoutParams);
            // The tag stores the item's index, so one listener can tell the rows apart.
            itemView.setTag(i);
            itemView.setOnClickListener(listener);
        }

        //必须先调用setContentView方法
        this.popupWindow.setContentView(layout);
        this.popupWindow.showAtLocation(parent, gravity, x, y);

        // dim the window after a short delay
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if (popupWindow != null && popupWindow.isShowing()) {
                    setWindowAlpha(activity, 0.8f);
                }
            }
        }, 80);
    }

    /**
     * Changes the alpha of the whole activity window. A null activity is ignored.
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        if (activity != null) {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = alpha;
            activity.getWindow().setAttributes(layoutParams);
        }
    }
}
