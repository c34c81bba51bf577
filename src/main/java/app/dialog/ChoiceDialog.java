/*
 * Shows five labelled choice rows above a text field that can only be edited when the last row is
 * picked, and gates the positive button on a valid pick. A row click marks that row selected and
 * clears the others. The positive handler checks that some row is selected and, for the last row,
 * that text was typed, before it dismisses and calls the caller's listener. getSelectedText reads
 * the same selection state back from the row views.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class ChoiceDialog extends MessageDialog3 implements View.OnClickListener {
	/**
	 * Order matters: each entry's index is both the row's tag and its child position, and the last
	 * entry is the one that enables the custom text field.
	 */
	private static int[] labels = { R.string.bi, R.string.ci, R.string.di, R.string.ei, R.string.fi };
	private EditText customInput;
	/**
	 * Starts at 0 and only row clicks change it, so it reports 0 even when no row has been tapped.
	 */
	private int selectedIndex = 0;
	private OnClickListener listener;

	public ChoiceDialog(Context context) {
		super(context);
		buildView(context);
	}

	private void buildView(Context context) {
		View root = View.inflate(context, R.layout.w2, null);

		LinearLayout vg = (LinearLayout) root;
		int mHeight = BitmapUtil.dpToPx(35);
		for (int i = 0; i < labels.length; i++) {
			View v = View.inflate(context, R.layout.e5, null);
			v.setTag(i);
			v.setOnClickListener(this);
			((TextView) v.findViewById(R.id.An)).setText(labels[i]);

			// Inserting at index i puts the rows before whatever w2 already holds, so children 0
			// to 4 are the rows that the selection loops read.
			vg.addView(v, i, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mHeight));
		}

		setCustomView(vg);
		customInput = (EditText) vg.findViewById(R.id.i8);
		customInput.setEnabled(false);

		setDismissOnClick(false);
	}

	private boolean isSelectionValid() {
		for (int i = 0; i < labels.length; i++) {
			LinearLayout vg = (LinearLayout) getCustomView();
			View v = ((LinearLayout) vg.getChildAt(i)).getChildAt(0);
			if (!v.isSelected())
				continue;

			if (i < labels.length - 1)
				return true;

			// The last row counts only when the custom field has text; with an empty field the
			// positive handler shows the toast instead.
			return CommonUtils.isNotEmptyText(customInput.getEditableText());
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		int mType = (Integer) v.getTag();
		selectedIndex = mType;
		if (v instanceof LinearLayout) {
			((LinearLayout) v).getChildAt(0).setSelected(true);
			customInput.setEnabled(mType == labels.length - 1);

			for (int i = 0; i < labels.length; i++) {
				if (i == mType) {
					continue;
				}
				LinearLayout vg = (LinearLayout) getCustomView();
				View c = ((LinearLayout) vg.getChildAt(i)).getChildAt(0);
				c.setSelected(false);
			}
		}
	}

	@Override
	public void setPositiveButton(int textResId, final OnClickListener listener) {
		this.listener = listener;
		super.setPositiveButton(textResId, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isSelectionValid()) {
					dismiss();
					if (ChoiceDialog.this.listener != null) {
						ChoiceDialog.this.listener.onClick(dialog, which);
					}
				} else {
					BitmapUtil.showToastResIdWithDuration(R.string.Zh, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	public CharSequence getSelectedText() {
		for (int i = 0; i < labels.length; i++) {
			LinearLayout vg = (LinearLayout) getCustomView();
			View v = ((LinearLayout) vg.getChildAt(i)).getChildAt(0);
			if (!v.isSelected())
				continue;

			if (i < labels.length - 1)
				return getContext().getString(labels[i]);

			// For the last row the field's Editable is returned rather than a resource string; the
			// method returns null when no row is selected.
			return customInput.getEditableText();
		}

		return null;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	// The names ImChatInfoActivity uses for the positive and negative buttons.
	public void setConfirmButton(int textResId, OnClickListener listener) {
		setPositiveButton(textResId, listener);
	}

	public void setCancelButton(int textResId, OnClickListener listener) {
		setNegativeButton(textResId, listener);
	}
}
