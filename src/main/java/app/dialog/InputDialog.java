/*
 * Extends MessageDialog3 with a single EditText, inflated from layout w2 and installed as the
 * custom view, and asks the window to show the keyboard and resize for it. The text, hint and
 * input type setters act on that field directly. dismiss hides the keyboard before closing.
 */
package app.dialog;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

public class InputDialog extends MessageDialog3 {

    private EditText input;

    public InputDialog(Context context) {
        super(context);
        initInput(context);
    }

    private void initInput(Context context) {
        // STATE_VISIBLE requests the keyboard when the window gains focus, and ADJUST_RESIZE
        // shrinks the window so the field stays above the keyboard.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = View.inflate(context, R.layout.w2, null);
        setCustomView(view);
        input = (EditText) view.findViewById(R.id.i8);
    }

    public void focusInput(){
        BitmapUtil.showKeyboard(input);
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // This must run before super.dismiss, while the field's window token is still attached.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        super.dismiss();
    }

    public CharSequence getInputText(){
        // This returns the field's live Editable, so later typing changes it. Call toString to
        // keep a snapshot.
        return input.getEditableText();
    }

    public void setInputText(CharSequence text){
        input.setText(text);
    }

    public void setInputHint(CharSequence text){
        input.setHint(text);
    }

    public void setInputType(int type) {
        input.setInputType(type);
    }

    public void setPasswordInputType() {
        // This replaces the whole input type. Combining the text class with the password variation
        // masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    // The names BaseFlutterActivity uses for setInputHint and focusInput.
    public void setHint(CharSequence text) {
        setInputHint(text);
    }

    public void showKeyboard() {
        focusInput();
    }
}
