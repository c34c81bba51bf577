/*
 * Shows a title-and-message dialog from layout A2. Each time it is shown, it hides empty text
 * views and applies the cancelable flag to both back press and outside touch.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

public class MessageDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private boolean hideEmptyAsGone = false;
    private boolean cancelable = true;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public void setTitle(int title){
        titleView.setText(title);
    }

    public MessageDialog(Context context) {
        super(context, R.style.d);
        initViews(context);
    }

    private void initViews(Context context) {
        setContentView(R.layout.A2);
        View view = this.getWindow().getDecorView();
        titleView = (TextView) view.findViewById(R.id.n8);
        messageView = (TextView) view.findViewById(R.id.g8);
    }

    public void setMessage(CharSequence message){
        messageView.setText(message);
    }

    /**
     * An empty title stays INVISIBLE by default, which keeps its space in the layout, or becomes
     * GONE when hideEmptyAsGone is set. An empty message is always GONE. Emptiness is whatever
     * CommonUtils.isEmptyText reports.
     */
    protected void updateVisibility() {
        // visibility
        if(CommonUtils.isEmptyText(titleView.getText())){
            titleView.setVisibility(hideEmptyAsGone ? View.GONE : View.INVISIBLE);
        }else {
            titleView.setVisibility(View.VISIBLE);
        }
        if(CommonUtils.isEmptyText(messageView.getText())){
            messageView.setVisibility(View.GONE);
        }else {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // Visibility is recomputed on every show, so text changed between shows is reflected.
        updateVisibility();
        setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);
        super.show();
    }

}
