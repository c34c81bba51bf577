/*
 * Shows a tutorial list dialog from layout D2 with a title, a ListView filled through a
 * UserTutorialAdapter, an optional hint panel and three buttons, sized to 85% of the shorter
 * screen side. setTutorials creates the adapter on first use and reuses it afterwards. A single
 * view listener dismisses the dialog, then calls the callback for the tapped button with
 * BUTTON_POSITIVE, BUTTON_NEGATIVE or -3.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.dialog.UserTutorialAdapter;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;

import app.util2.ScreenInfo;

public class TutorialListDialog extends Dialog {

    private RelativeLayout container;
    /**
     * The adapter stays null until the first setTutorials call.
     */
    private UserTutorialAdapter adapter;

    private TextView titleView;
    private ListView listView;
    private TextView button1;
    private ImageView button2;
    private TextView button3;
    private RelativeLayout hintPanel;
    private TextView hintText;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnClickListener thirdListener;

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public void setTitle(int title){
        titleView.setText(title);
    }

    public TutorialListDialog(Context context) {
        super(context, R.style.d);
        setContentView(R.layout.D2);
        View view = this.getWindow().getDecorView();

        container = (RelativeLayout) view.findViewById(R.id.CA);
        titleView = (TextView) view.findViewById(R.id.n8);
        listView = (ListView) view.findViewById(R.id.e8);
        button1 = (TextView) view.findViewById(R.id.G7);
        button2 = (ImageView) view.findViewById(R.id.E7);
        button3 = (TextView) view.findViewById(R.id.F7);

        button1.setOnClickListener(clickListener);
        button2.setOnClickListener(clickListener);
        button3.setOnClickListener(clickListener);

        // container width relative to the shorter screen side
        int width = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Worked example: a 1080 px shorter side gives a 918 px wide container.
        lp.width = (int) (width * 0.85);
        container.setLayoutParams(lp);

        // findViewById returns null when the layout lacks an id, which the null checks in
        // hideHintPanel and showHint cover.
        hintPanel = (RelativeLayout) view.findViewById(R.id.l8);
        hintText = (TextView) view.findViewById(R.id.k8);
    }

    public void hideHintPanel() {
        if (hintPanel != null) hintPanel.setVisibility(View.GONE);
    }

    /**
     * The first call creates the adapter and attaches it to the list. Later calls only pass new
     * items to that same adapter.
     */
    public void setTutorials(ArrayList items) {
        if (adapter == null) {
            adapter = new UserTutorialAdapter();
            listView.setAdapter(adapter);
        }
        adapter.setItems(items);
    }

    public void setNegativeListener(OnClickListener listener) {
        this.negativeListener = listener;
    }

    public void setPositiveListener(OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setPositiveText(int stringRes) {
        if (button1 != null) button1.setText(stringRes);
    }

    /**
     * Shows the panel and sets its text together. hideHintPanel reverses only the visibility and
     * leaves the last text in place.
     */
    public void showHint(int stringRes) {
        if (hintPanel != null) hintPanel.setVisibility(View.VISIBLE);
        if (hintText != null) hintText.setText(stringRes);
    }

    public void setThirdListener(OnClickListener thirdListener) {
        this.thirdListener = thirdListener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed before any callback runs, so callbacks see it already
            // closed. A tap on a button with no callback just closes it.
            TutorialListDialog.this.dismiss();
            if (v == button1) {
                if (positiveListener != null) positiveListener.onClick(TutorialListDialog.this, DialogInterface.BUTTON_POSITIVE);
            } else if (v == button2) {
                if (negativeListener != null) {
                    negativeListener.onClick(TutorialListDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            } else if (v == button3) {
                if (thirdListener != null) {
                    // BUTTON_NEGATIVE minus 1 gives -3, which is numerically equal to
                    // DialogInterface.BUTTON_NEUTRAL.
                    thirdListener.onClick(TutorialListDialog.this, DialogInterface.BUTTON_NEGATIVE - 1);
                }
            }
        }
    };

}
