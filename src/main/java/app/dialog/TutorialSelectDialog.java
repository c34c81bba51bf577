/*
 * Shows a tutorial list dialog from layout E2 with a title, a ListView backed by a
 * UserTutorialAdapter, a first text button, a close icon and a third text button that
 * setThirdButtonText reveals. The list can be filled plainly or with a highlighted selection, and
 * whichever fill method runs first creates the adapter. The button views are exposed to callers,
 * and one shared view listener dismisses the dialog before routing the tap to the positive,
 * negative or third callback.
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

public class TutorialSelectDialog extends Dialog {

    private RelativeLayout container;
    /**
     * The adapter stays null until setTutorials or setTutorialsSelected first runs.
     */
    private UserTutorialAdapter adapter;

    private TextView titleView;
    private ListView listView;
    private TextView firstButton;
    private ImageView closeButton;
    private TextView thirdButton;

    private OnClickListener positiveListener;
    private OnClickListener negativeListener;
    private OnClickListener thirdListener;

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public void setTitle(int title){
        titleView.setText(title);
    }

    public TutorialSelectDialog(Context context) {
        super(context, R.style.d);
        setContentView(R.layout.E2);
        View view = this.getWindow().getDecorView();

        container = (RelativeLayout) view.findViewById(R.id.CA);
        titleView = (TextView) view.findViewById(R.id.n8);
        listView = (ListView) view.findViewById(R.id.e8);
        firstButton = (TextView) view.findViewById(R.id.G7);
        closeButton = (ImageView) view.findViewById(R.id.E7);
        thirdButton = (TextView) view.findViewById(R.id.F7);

        firstButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);

        // container width relative to the shorter screen side
        int width = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Worked example: a 1440 px shorter side gives a 1224 px wide container.
        lp.width = (int) (width * 0.85);
        container.setLayoutParams(lp);
    }
    /**
     * Returns the live view, so callers can change it directly. Replacing its click listener would
     * bypass the shared routing and the automatic dismiss.
     */
    public TextView getThirdButton(){
        return thirdButton;
    }
    public TextView getFirstButton(){
        return firstButton;
    }
    public void setTutorials(ArrayList items) {
        if (adapter == null) {
            adapter = new UserTutorialAdapter();
            listView.setAdapter(adapter);
        }
        adapter.setItems(items);
    }

    /**
     * Highlight mode is applied only when this call creates the adapter. If setTutorials or an
     * earlier call here already created it, selectedId is not passed on and only the items are
     * replaced.
     */
    public void setTutorialsSelected(ArrayList items, int selectedId) {
        if (adapter == null) {
            adapter = new UserTutorialAdapter();
            adapter.setHighlightMode(selectedId);
            listView.setAdapter(adapter);
        }
        adapter.setItems(items);
    }

    public void setNegativeListener(OnClickListener listener) {
        this.negativeListener = listener;
    }
    /**
     * The close icon is the only trigger for the negative callback in this class, so hiding it
     * leaves that callback unreachable by tap.
     */
    public void hideCloseButton(){
        if (closeButton != null) closeButton.setVisibility(View.GONE);
    }

    public void setPositiveListener(OnClickListener listener) {
        this.positiveListener = listener;
    }

    public void setFirstButtonText(int stringRes) {
        if (firstButton != null) firstButton.setText(stringRes);
    }

    /**
     * Setting the text is what makes the third button visible, since no separate show method
     * exists.
     */
    public void setThirdButtonText(int stringRes) {
        if (thirdButton != null) {
            thirdButton.setText(stringRes);
            thirdButton.setVisibility(View.VISIBLE);
        }
    }

    public void setThirdListener(OnClickListener thirdListener) {
        this.thirdListener = thirdListener;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed first, then the tapped view is matched by identity. A tap on
            // a button with no callback just closes the dialog.
            TutorialSelectDialog.this.dismiss();
            if (v == firstButton) {
                if (positiveListener != null)
                    positiveListener.onClick(TutorialSelectDialog.this, DialogInterface.BUTTON_POSITIVE);
            } else if (v == closeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(TutorialSelectDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            } else if (v == thirdButton) {
                if (thirdListener != null) {
                    // This passes -3 (BUTTON_NEGATIVE minus 1), which equals
                    // DialogInterface.BUTTON_NEUTRAL.
                    thirdListener.onClick(TutorialSelectDialog.this, DialogInterface.BUTTON_NEGATIVE - 1);
                }
            }
        }
    };

}
