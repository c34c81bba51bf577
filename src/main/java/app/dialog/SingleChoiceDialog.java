/*
 * Shows eight fixed text options as rows under a centred title, tracks which one was tapped and
 * reports it through the positive button. A row click sets the selection and clears the selected
 * state of the other rows. The positive handler acts only after a pick: it dismisses the dialog
 * and passes the 1-based position to the caller's listener.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

/**
 * 单选对话框
 */
public class SingleChoiceDialog extends MessageDialog3 implements View.OnClickListener {
	private OnClickListener listener;
	private int selectedIndex;
	private String[] options;

	public SingleChoiceDialog(Context context) {
		super(context);
		this.options = new String[]{getContext().getString(R.string.Hf)
				, getContext().getString(R.string.If)
				, getContext().getString(R.string.Jf)
				, getContext().getString(R.string.Kf)
				, getContext().getString(R.string.Lf)
				, getContext().getString(R.string.Mf)
				, getContext().getString(R.string.Nf)
				, getContext().getString(R.string.Of)};
		// -1 means nothing is picked yet; the positive handler ignores presses until a row click
		// sets it.
		selectedIndex = -1;

		buildView(context);
	}


	private void buildView(Context context) {
		LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) getTitleView().getLayoutParams();
		titleLayoutParams.gravity = Gravity.CENTER;

		LinearLayout vg = new LinearLayout(context);
        vg.setOrientation(LinearLayout.VERTICAL);
		int mHeight = BitmapUtil.dpToPx(35);
		for (int i = 0; i < options.length; i++) {
			View v = View.inflate(context, R.layout.e5, null);
			v.setTag(i);
			v.setOnClickListener(this);
			((TextView) v.findViewById(R.id.An)).setText(options[i]);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mHeight);
			layoutParams.leftMargin = BitmapUtil.dpToPx(40);

			vg.addView(v, i,layoutParams );
		}

		setCustomView(vg);
	}


	@Override
	public void onClick(View v) {
        int mType = (Integer) v.getTag();
		// The row's tag is its index in options, set in buildView.
		selectedIndex = (int) v.getTag();
		if (v instanceof LinearLayout) {
			((LinearLayout) v).getChildAt(0).setSelected(true);

			for (int i = 0; i < options.length; i++) {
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
				// With no pick, this handler neither dismisses the dialog nor calls the listener.
				if (selectedIndex >= 0) {
					dismiss();
					// For example, tapping the third row, index 2, passes which = 3.
					if (SingleChoiceDialog.this.listener != null) {
						// 回传的序号从 1 开始
						SingleChoiceDialog.this.listener.onClick(dialog, selectedIndex + 1);
					}
				}
			}
		});
	}

}
