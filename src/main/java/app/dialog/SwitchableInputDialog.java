/*
 * Extends MessageDialog3 by placing a text field and a two-way choice in its custom view area.
 * setupViews inflates the layout and passes it to setCustomView. It binds both the label and the
 * icon of each choice to the same selection change, which swaps the checked icons and the hint
 * text. optionOneSelected starts true to match the initial icons. dismiss hides the soft keyboard
 * before the window closes.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

public class SwitchableInputDialog extends MessageDialog3 {
    private EditText inputField;
    private ImageView optionOneIcon;
    private ImageView optionTwoIcon;
    private TextView hintView;
    private TextView optionOneView;
    private TextView optionTwoView;
    /**
     * Starts true, matching the checked icon that setupViews puts on the first option.
     */
    private boolean optionOneSelected = true;

    public SwitchableInputDialog(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        // ADJUST_RESIZE resizes the window to fit above the keyboard, and STATE_VISIBLE asks for
        // the keyboard when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        View dialogContent = View.inflate(context, R.layout.switchable_input_dialog, null);
        setCustomView(dialogContent);

        this.inputField = dialogContent.findViewById(R.id.et_input_container);
        this.optionOneIcon = dialogContent.findViewById(R.id.iv_survixorwan_icon_forever1);
        this.optionTwoIcon = dialogContent.findViewById(R.id.iv_survixorwan_icon_forever2);
        this.hintView = dialogContent.findViewById(R.id.tv_survixorwan_input_hint);
        this.optionOneView = dialogContent.findViewById(R.id.tv_survixorwan_fornever1);
        this.optionTwoView = dialogContent.findViewById(R.id.tv_survixorwan_fornever2);

        // The initial icons match optionOneSelected = true, and the hint keeps its layout text
        // until a choice is tapped.
        optionOneIcon.setImageResource(R.drawable.ic_option_checked);
        optionTwoIcon.setImageResource(R.drawable.ic_option_unchecked);

        optionOneView.setOnClickListener(v -> {
            optionOneSelected = true;
            optionOneIcon.setImageResource(R.drawable.ic_option_checked);
            optionTwoIcon.setImageResource(R.drawable.ic_option_unchecked);
            hintView.setText(R.string.return_to_factory);
        });

        // Tapping the icon has the same effect as tapping its label, so either one switches the
        // choice.
        optionOneIcon.setOnClickListener(v -> {
            optionOneSelected = true;
            optionOneIcon.setImageResource(R.drawable.ic_option_checked);
            optionTwoIcon.setImageResource(R.drawable.ic_option_unchecked);
            hintView.setText(R.string.return_to_factory);
        });

        optionTwoView.setOnClickListener(v -> {
            optionOneSelected = false;
            optionOneIcon.setImageResource(R.drawable.ic_option_unchecked);
            optionTwoIcon.setImageResource(R.drawable.ic_option_checked);
            hintView.setText(R.string.no_return_factory);
        });

        // Mirrors the second label's handler, so both of the second choice's views clear
        // optionOneSelected.
        optionTwoIcon.setOnClickListener(v -> {
            optionOneSelected = false;
            optionOneIcon.setImageResource(R.drawable.ic_option_unchecked);
            optionTwoIcon.setImageResource(R.drawable.ic_option_checked);
            hintView.setText(R.string.no_return_factory);
        });
    }

    public boolean isOptionOneSelected() {
        return optionOneSelected;
    }

    public void setInputText(CharSequence inputText) {
        this.inputField.setText(inputText);
    }

    public void focusInput() {
        // Moves focus to the field and asks for the keyboard through the helper.
        BitmapUtil.showKeyboard(inputField);
    }

    @Override
    public void dismiss() {
        ((InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.inputField.getWindowToken(), 0);
        super.dismiss();
    }

    public CharSequence getInputText() {
        // Returns the live Editable, so later edits to the field show through it; call toString
        // for a fixed copy.
        return inputField.getEditableText();
    }
}
