/*
 * A MessageDialog3 whose custom content is an image and a label. Each tap on the image flips a
 * boolean and swaps the image between two drawables. The initial value comes from the constructor,
 * and getChecked and isChecked read the current value back.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

public class ImageToggleDialog extends MessageDialog3 {

    private boolean checked;

    private ImageView imageView;
    private TextView textView;

    public ImageToggleDialog(Context context, boolean checked, int rc) {
        super(context);
        // This must be set before initView, because initView uses it to choose the first drawable.
        this.checked = checked;
        initView(context);
        // textView is only assigned inside initView, so this line has to come after that call.
        textView.setText(rc);
    }

    private void initView(Context context) {

        View decorView = View.inflate(context, R.layout.r2, null);

        // Passes the inflated view to the parent's container. The parent's show() then makes that
        // container visible.
        setCustomView(decorView);

        imageView = (ImageView) decorView.findViewById(R.id.d8);
        textView = (TextView) decorView.findViewById(R.id.c8);

        imageView.setImageResource(checked ? R.drawable.Q : R.drawable.S);

        imageView.setOnClickListener(
                v -> {
                    // Each tap inverts the flag and redraws the image to match. Starting from
                    // false, one tap shows Q and a second tap shows S again.
                    checked = !checked;
                    imageView.setImageResource(checked ? R.drawable.Q : R.drawable.S);
                });
    }

    public boolean getChecked() {
        return checked;
    }

    public boolean isChecked() {
        return getChecked();
    }
}
