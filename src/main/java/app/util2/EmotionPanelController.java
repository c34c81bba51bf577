package app.util2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenvirel.view.emotion.EmotionLayout;

/**
 * Swaps an emoji panel with the soft keyboard for one input box: the toggle button opens the panel
 * in the keyboard's place (same height) or goes back to the keyboard; emoji clicks go into the
 * box ("delete" removes the last emoji or character). Status: 0 nothing open, 1 keyboard,
 * 2 emoji panel. The screen reports keyboard changes (KeyboardHeightWatcher).
 */
public class EmotionPanelController {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_KEYBOARD = 1;
    public static final int STATUS_EMOTION = 2;

    private final EmotionLayout emotionLayout;
    private final EditText inputEdit;
    private final View container;
    private int status = STATUS_NONE;
    private int keyboardHeight;

    public EmotionPanelController(EmotionLayout emotionLayout, View toggleButton, EditText inputEdit, View container) {
        this.emotionLayout = emotionLayout;
        this.inputEdit = inputEdit;
        this.container = container;
        this.keyboardHeight = EmotionInputPanel.loadInputKeyHeight();
        if (toggleButton != null) {
            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status == STATUS_EMOTION) {
                        showKeyboard();
                    } else {
                        showPanel(STATUS_EMOTION);
                    }
                }
            });
        }
        if (emotionLayout != null) {
            emotionLayout.setEmotionListener(new EmotionLayout.OnEmotionClickListener() {
                @Override
                public void onEmotionClick(String resName) {
                    onEmotion(resName);
                }
            });
        }
    }

    private void onEmotion(String resName) {
        if (inputEdit == null) {
            return;
        }
        if ("delete".equals(resName)) {
            int end = inputEdit.getSelectionStart();
            if (end <= 0) {
                return;
            }
            String before = inputEdit.getText().toString().substring(0, end);
            int open = before.lastIndexOf('[');
            // an emoji goes in with one space after it (EmojiHelper.buildEmojiSpannable)
            int close = open == -1 ? -1 : before.indexOf(']', open);
            int start = close != -1 && (close == end - 1 || close == end - 2 && before.endsWith(" ")) && EmojiHelper.containsEmoji(before.substring(open)) ? open : end - 1;
            inputEdit.getEditableText().delete(start, end);
            return;
        }
        inputEdit.append(EmojiHelper.buildEmojiSpannable(inputEdit.getContext(), resName));
    }

    /** Opens the emoji panel (type 2) in the keyboard's place. */
    public void showPanel(int type) {
        if (type != STATUS_EMOTION || emotionLayout == null) {
            return;
        }
        hideKeyboard();
        if (keyboardHeight > 0) {
            emotionLayout.resizeForHeight(keyboardHeight);
        }
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        emotionLayout.setVisibility(View.VISIBLE);
        status = STATUS_EMOTION;
    }

    public void showKeyboard() {
        if (emotionLayout != null) {
            emotionLayout.setVisibility(View.GONE);
        }
        if (inputEdit != null) {
            inputEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputEdit, 0);
            }
        }
        status = STATUS_KEYBOARD;
    }

    private void hideKeyboard() {
        if (inputEdit != null) {
            InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
            }
        }
    }

    /** Closes the panel and the keyboard. */
    public void hide() {
        hideKeyboard();
        resetPanel();
    }

    public void hidePanel() {
        hide();
    }

    public boolean isShowing() {
        return emotionLayout != null && emotionLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isPanelShown() {
        return isShowing();
    }

    public boolean isPanelShowing() {
        return isShowing();
    }

    public int getPanelType() {
        return status;
    }

    public int getCurrentStatus() {
        return status;
    }

    /** Back to nothing open (the panel hidden). */
    public void resetPanel() {
        if (emotionLayout != null) {
            emotionLayout.setVisibility(View.GONE);
        }
        status = STATUS_NONE;
    }

    public void resetStatus() {
        resetPanel();
    }

    /** The keyboard opened with this height: it replaces the panel, which then uses its height. */
    public void setKeyboardHeight(int height) {
        if (height > 0) {
            keyboardHeight = height;
            EmotionInputPanel.saveInputKeyHeight(height);
        }
        if (emotionLayout != null) {
            emotionLayout.setVisibility(View.GONE);
        }
        status = STATUS_KEYBOARD;
    }

    public void onKeyboardShown(int height) {
        setKeyboardHeight(height);
    }

    public void onKeyboardShown(int height, int screenHeight) {
        setKeyboardHeight(height);
    }

    /** Sets the status: 0 closes the panel, 2 opens it, 1 marks the keyboard as open. */
    public void setMode(int mode) {
        if (mode == STATUS_NONE) {
            resetPanel();
        } else if (mode == STATUS_EMOTION) {
            showPanel(STATUS_EMOTION);
        } else {
            status = mode;
        }
    }

    public void onKeyboardHeightChanged(int height, int screenHeight) {
        setKeyboardHeight(height);
    }

    /** The keyboard closed: nothing is open unless the panel took its place. */
    public void onKeyboardHidden() {
        if (status == STATUS_KEYBOARD) {
            status = STATUS_NONE;
        }
    }
}
