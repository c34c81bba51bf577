/*
 * Row with a check box and a text label whose look follows the view's selected state and one of
 * two modes. setSelected checks the box and recolours the label. setSelectMode swaps the box
 * drawable and changes the left margins of both children.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

public class PermissionSelectItemView extends LinearLayout {
    public  enum SelectMode{
      SELECT_MODE_PERMISSION,
      SELECT_MODE_PAY
    };
    private CheckBox checkBox;
    private TextView nameView ;
    private SelectMode selectMode = SelectMode.SELECT_MODE_PERMISSION;

    public PermissionSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        checkBox = new CheckBox(context);
        checkBox.setButtonDrawable((context.getResources().getDrawable(R.drawable.e2)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BitmapUtil.dpToPx(20), BitmapUtil.dpToPx(20));
        params.leftMargin = BitmapUtil.dpToPx(45);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Not clickable, so the box never toggles by itself and only reflects what setSelected
        // passes in.
        checkBox.setClickable(false);
        this.addView(checkBox, params);

        nameView = new TextView(context);
        nameView.setTextColor(getResources().getColor(R.color.t));
        nameView.setTextSize(15);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = BitmapUtil.dpToPx(20);
        nameParams.gravity = Gravity.CENTER_VERTICAL;
        this.addView(nameView, nameParams);
    }

    public void setName(int nameId) {
        nameView.setText(nameId);
    }

    /**
     * Reads and edits the LinearLayout params that initViews attached to both children, so it
     * relies on them already being added. PAY mode uses margins of 0dp and 10dp, while PERMISSION
     * mode restores 45dp and 20dp.
     */
    public void setSelectMode(SelectMode mode) {
        this.selectMode = mode ;
        boolean isPermission = mode==SelectMode.SELECT_MODE_PERMISSION;
        checkBox .setButtonDrawable(isPermission ? R.drawable.e2 : R.drawable.d2);
        LinearLayout.LayoutParams checkLayoutParams = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
        checkLayoutParams.leftMargin = BitmapUtil.dpToPx(isPermission?45:0);
        updateViewLayout(checkBox, checkLayoutParams);

        LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) nameView.getLayoutParams();
        nameParams.leftMargin = BitmapUtil.dpToPx(isPermission?20:10);
        updateViewLayout(nameView, nameParams);
    }

    /**
     * Selection also drives the check box state and the label colour, so callers change the look
     * of both through this one call.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        checkBox.setChecked(selected);
        nameView.setTextColor(getResources().getColor(selected?R.color.R: R.color.t));
    }

    @Override
    public boolean isSelected() {
        return super.isSelected();
    }
}
