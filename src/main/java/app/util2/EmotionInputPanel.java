/*
 * Keeps an emoji panel and the soft keyboard sharing one slot under a text input, so that
 * switching between them does not make the layout jump. The keyboard height is learned from layout
 * passes reported by the KeyboardHeightWatcher that the constructor registers on the decor view,
 * checked again by ResizeRunnable, and saved to preferences. Heights below a 240dp floor are kept
 * apart in inputSmallerHeight, and in that case the panel is collapsed to zero height instead of
 * being hidden by visibility. The package-visible fields are shared with the watcher and
 * ResizeRunnable. Most view changes are scheduled through BitmapUtil.postToMainDelayed 200 to 300
 * ms later, so the keyboard can open or close first.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.emotion.EmotionLayout;

import java.lang.ref.WeakReference;

public class EmotionInputPanel {
    /**
     * Floor for a usable panel height. A measured keyboard shorter than this is treated as a
     * smaller keyboard.
     */
    private final static int defaultKeyboardHeight = BitmapUtil.dpToPx(240);

    private View emotionButton, inputContainer;
    private EditTextPreIme inputEdit;
    private EmotionLayout emotionLayout;
    private InputMethodManager inputMethodManager;

    /**
     * inputHeight is the panel height in pixels and is 0 while unknown. inputSmallerHeight holds
     * the measured keyboard height only while that height is below the floor; otherwise it is 0.
     */
    int inputHeight = 0, inputSmallerHeight = 0;
    boolean showingEmotion;
    /**
     * Mode 0 hides the input bar when the panel closes. Any other value keeps the bar and only
     * collapses the panel.
     */
    private int replyMode = 0;
    /**
     * False until the first height update. While it is false, a touch on the input or a tap on the
     * emoji button forces a height update first.
     */
    boolean inputLocked = false;
    WeakReference activityRef;
    /**
     * A draft is restored only when showReply is called again with the same non-empty target id.
     */
    private String replyTarget = "", draftText = "";

    public EmotionInputPanel(Activity activity, EmotionLayout emotionLayout, View emotionButton, EditTextPreIme inputEdit, View inputContainer) {
        this(activity, emotionLayout, emotionButton, inputEdit, inputContainer, null);
    }

    public EmotionInputPanel(Activity activity, EmotionLayout emotionLayout, View emotionButton, EditTextPreIme inputEdit, View inputContainer, PanelListener listener) {
        bindViews(activity, emotionLayout, emotionButton, inputEdit, inputContainer);
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardHeightWatcher(this, activity.getWindow().getDecorView(), listener));
    }

    /**
     * Non-positive heights are never stored, so a 0 from loadInputKeyHeight keeps meaning unknown.
     */
    public static void saveInputKeyHeight(int height) {
        if (height > 0) {
            PrefsStore.putString("emotion_input_key_height", String.valueOf(height));
        }
    }

    /**
     * Skips non-positive and unchanged values, so the layout is resized only on a real change.
     */
    private void applyInputHeight(int height) {
        if (height <= 0 || height == inputHeight)
            return;
        inputHeight = height;
        emotionLayout.resizeForHeight(inputHeight);
    }


    /**
     * With no smaller height, the panel turns invisible but keeps its space under the input. With
     * a smaller height, its layout height drops to 0 instead.
     */
    private Runnable hideEmotionTask = new Runnable() {
        @Override
        public void run() {
            showingEmotion = false;
            Logger.warn("hide emtoion = %s", inputSmallerHeight);
            if (inputSmallerHeight <= 0) {
                if (emotionLayout.getVisibility() == View.VISIBLE)
                    emotionLayout.setVisibility(View.INVISIBLE);
            } else {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emotionLayout.getLayoutParams();
                lp.height = 0;
                emotionLayout.setLayoutParams(lp);
            }
        }
    };

    private Runnable resizeEmotionTask = new Runnable() {
        @Override
        public void run() {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emotionLayout.getLayoutParams();
            lp.height = inputHeight;
        }
    };

    /**
     * The panel is sized before the keyboard is hidden, so it fills the space as the keyboard
     * leaves. When no height is known, only the keyboard is hidden.
     */
    private void showEmotionPanel() {
        if (inputHeight > 0) {
            if (inputSmallerHeight <= 0) {
                emotionLayout.setVisibility(View.VISIBLE);
            } else {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emotionLayout.getLayoutParams();
                lp.height = inputHeight;
                emotionLayout.setLayoutParams(lp);
            }
        }
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        showingEmotion = true;
    }

    /**
     * The last visible-frame height seen by the watcher, used to skip repeated layout passes.
     */
    int keyboardTop = 0;


    public interface PanelListener {

    }

    final void onKeyboardHeightChanged(int height) {
        updateInputHeight(height,false);
    }

    /**
     * Unless forced, non-positive and unchanged heights are skipped. With a 720 px floor, a first
     * height of 600 sets inputHeight 720 and inputSmallerHeight 600 without saving. A later 900
     * sets and saves 900. A 700 then leaves inputHeight at 900 and sets inputSmallerHeight 700. An
     * 800 then shrinks inputHeight to 800 and saves it.
     */
    private void updateInputHeight(int height,boolean force) {
        if (!force) {
            if (height <= 0) {
                Logger.warn("mInputHeight == inputHeight %s return", height);
                return;
            }
            if ((inputSmallerHeight > 0 && inputSmallerHeight == height) || (inputSmallerHeight <= 0 && inputHeight == height)) {
                Logger.warn("mInputHeight == inputHeight %s return", height);
                return;
            }
        }
        boolean smaller = false;
        int defaultHeight = defaultKeyboardHeight;
        // Cleared first, so every call ends with either 0 or the newest small height.
        inputSmallerHeight = 0;
        if (inputHeight == 0) {
            smaller = height < defaultHeight;
            applyInputHeight(smaller ? defaultHeight : height);
            if (smaller)
                inputSmallerHeight = height;
            if (!smaller) {
                saveInputKeyHeight(inputHeight);
            }
        } else {
            if (height > inputHeight) {
                applyInputHeight(height);
                saveInputKeyHeight(inputHeight);
            } else if (height < defaultHeight) {
                smaller = true;
            } else {
                applyInputHeight(height);
                saveInputKeyHeight(inputHeight);
            }
            if (smaller)
                inputSmallerHeight = height;
        }

        Logger.warn("mInputHeight = %s mInputSmallerHeight = %s inputHeight= %s", inputHeight, inputSmallerHeight, height);
        // A normal keyboard gives the panel its full height. A smaller keyboard leaves the panel
        // visible but at height 0.
        if (inputSmallerHeight <= 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emotionLayout.getLayoutParams();
            lp.height = inputHeight;
            emotionLayout.setLayoutParams(lp);
        } else {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emotionLayout.getLayoutParams();
            lp.height = 0;
            emotionLayout.setLayoutParams(lp);
            emotionLayout.setVisibility(View.VISIBLE);
        }
        if (!inputLocked) {
            inputLocked = true;
        }
    }


    /**
     * The panel is hidden 300 ms after the keyboard is requested, so the keyboard has time to
     * cover that space.
     */
    private void showKeyboard() {
        inputEdit.setFocusable(true);
        inputEdit.requestFocus();
        inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
        BitmapUtil.postToMainDelayed(hideEmotionTask, 300);
    }

    /**
     * Returns 0 when nothing is saved or when the saved text does not parse.
     */
    public static int loadInputKeyHeight() {
        String height = PrefsStore.getString("emotion_input_key_height");
        if (CommonUtils.isEmptyText(height)) {
            return 0;
        } else {
            return CommonUtils.parseIntOr(height, 0);
        }
    }

    public void saveDraft() {
        if (inputEdit != null && inputEdit.getEditableText() != null)
            draftText = inputEdit.getEditableText().toString();
    }

    /**
     * An inner class, so each instance is bound to a panel and must be created through one.
     */
    public abstract class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private int lastHeight = -1;
        private View contentView;

        public KeyboardHeightListener(View decorView) {
            this.contentView = decorView;
        }

        public abstract void onLayoutChanged(int top, int height);

        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            contentView.getWindowVisibleDisplayFrame(rect);
            // The first argument is the visible frame height and the second is the full view
            // height. Their difference is the area the keyboard covers.
            onLayoutChanged(rect.bottom - rect.top, contentView.getHeight());
        }
    }

    public void setReplyMode(int mode) {
        replyMode = mode;
    }

    /**
     * Returns with nothing bound when the layout, button or edit text is null; the container is
     * not checked. A saved height is loaded only while none is known yet.
     */
    public void bindViews(Activity activity, EmotionLayout layout, View button, EditTextPreIme edit, View container) {
        if (layout == null || button == null || edit == null) {
            Logger.warn("Emotion views must be not null!");
            return;
        }
        activityRef = new WeakReference(activity);
        this.emotionLayout = layout;
        this.emotionButton = button;
        this.inputEdit = edit;
        this.inputContainer = container;
        inputMethodManager = (InputMethodManager) layout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputHeight == 0) {
            inputHeight = loadInputKeyHeight();
        }
        this.emotionLayout.resizeForHeight(inputHeight);
        this.inputEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Before the lock is set, a touch hides the input bar for 300 ms while the
                // keyboard opens, then measures the real keyboard height and shows the bar again.
                // Once locked, a touch only hides the panel after the same delay.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!inputLocked) {
                        if (inputHeight > 0) {
                            updateInputHeight(inputHeight,true);
                        }
                        inputContainer.setVisibility(View.INVISIBLE);
                        inputEdit.setFocusable(true);
                        inputEdit.requestFocus();
                        BitmapUtil.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onKeyboardHeightChanged(BitmapUtil.getKeyboardHeight((Activity) activityRef.get()));
                                inputContainer.setVisibility(View.VISIBLE);
                                hideEmotionTask.run();
                            }
                        }, 300);
                    } else {
                        BitmapUtil.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hideEmotionTask.run();
                            }
                        }, 300);
                    }
                }
                // Returning false leaves normal touch handling to the edit text, which still
                // places the cursor.
                return false;
            }
        });

        this.emotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inputLocked) {
                    updateInputHeight(inputHeight,true);
                }
                // The button toggles: the panel opens when it is hidden, and otherwise the
                // keyboard comes back.
                if (!showingEmotion) {
                    showEmotionPanel();
                } else
                    showKeyboard();
            }
        });


        this.emotionLayout.setEmotionListener(new EmotionLayout.OnEmotionClickListener() {
            @Override
            public void onEmotionClick(String resName) {
                // The name "delete" acts as backspace at the cursor.
                if ("delete".equals(resName)) {
                    if (!CommonUtils.isEmptyText(inputEdit.getText())) {
                        int selectionStart = inputEdit.getSelectionStart();
                        if (selectionStart > 0) {
                            String body = inputEdit.getText().toString();
                            String tempStr = body.substring(0, selectionStart);
                            int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                            if (i != -1) {
                                // an emoji goes in with one space after it (EmojiHelper.buildEmojiSpannable)
                                int close = tempStr.indexOf("]", i);
                                // Removes a whole token when the cursor sits just after its
                                // closing bracket or its trailing space. With "hi [smile] " and
                                // the cursor at 11, i is 3 and close is 9, which is 11 minus 2
                                // with a trailing space, so 3 to 11 is deleted if
                                // EmojiHelper.containsEmoji accepts that text. Otherwise only one
                                // character goes.
                                if ((close == selectionStart - 1 || close == selectionStart - 2 && tempStr.endsWith(" ")) && EmojiHelper.containsEmoji(tempStr.substring(i, selectionStart).toString())) {
                                    inputEdit.getEditableText().delete(i, selectionStart);
                                } else {
                                    inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                                }
                            } else {
                                inputEdit.getEditableText().delete(selectionStart - 1, selectionStart);
                            }
                        }
                    }
                    return;
                }

                // Any other name is appended as an emoji span at the end of the text, not at the
                // cursor.
                inputEdit.append(EmojiHelper.buildEmojiSpannable(emotionLayout.getContext(), resName));
            }
        });
    }

    public boolean isShowingEmotion() {
        return showingEmotion;
    }

    /**
     * The delay is 300 ms when the keyboard is also being hidden and 200 ms otherwise. In non-zero
     * modes the flags reset at once, while the collapse runs later.
     */
    public void hideEmotionPanel(boolean hideKeyboard) {
        if (hideKeyboard) {
            inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }

        if (replyMode == 0) {
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    inputContainer.setVisibility(View.GONE);
                    inputEdit.setText("");
                }
            }, hideKeyboard ? 300 : 200);
        } else {
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emotionLayout.getLayoutParams();
                    lp.height = 0;
                    emotionLayout.setLayoutParams(lp);
                }
            }, hideKeyboard ? 300 : 200);
            inputLocked = false;
            showingEmotion = false;
        }
    }


    /**
     * A blank id clears both the target and the draft, and a new id resets the draft. Mode 0 opens
     * the keyboard with the bar hidden; 200 ms later it measures the keyboard, forces a height
     * update, shows the bar and hides the panel. Other modes open the panel, but only when a
     * height is known.
     */
    public void showReply(int replyMode, String id) {
        if (CommonUtils.isNotEmptyText(id)) {
            if (id.equals(replyTarget) && CommonUtils.isNotEmptyText(draftText)) {
                inputEdit.setText(EmojiHelper.buildEmojiSpannable(emotionLayout.getContext(), draftText));
                inputEdit.setSelection(inputEdit.length());
            } else {
                replyTarget = id;
                draftText = "";
            }
        }else{
            replyTarget = "";
            draftText = "";
        }
        this.replyMode = replyMode;
        if (replyMode == 0) {
            inputContainer.setVisibility(View.GONE);
            emotionLayout.setVisibility(View.INVISIBLE);
            inputEdit.setFocusable(true);
            inputEdit.requestFocus();
            inputMethodManager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
            Logger.warn("firstShowReply mInputHeight = %s", inputHeight);
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    updateInputHeight(BitmapUtil.getKeyboardHeight((Activity) activityRef.get()),true);
                    inputContainer.setVisibility(View.VISIBLE);
                    BitmapUtil.postToMainDelayed(hideEmotionTask, 0);
                }
            }, 200);
        } else {
            if (inputHeight > 0) {
                updateInputHeight(inputHeight,true);
                showEmotionPanel();
            }
        }
    }

    public void resetEmotionPanel() {
        BitmapUtil.postToMainDelayed(hideEmotionTask, 0);
        // In the normal case the panel is collapsed here right away, because the scheduled task
        // would only make it invisible. In the smaller case the scheduled task does the collapse
        // itself.
        if (inputSmallerHeight <= 0) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) emotionLayout.getLayoutParams();
            lp.height = 0;
            emotionLayout.setLayoutParams(lp);
        }
        inputLocked = false;
    }

    /**
     * Reports whether the input bar is visible, not the emoji panel itself.
     */
    public boolean isEmotionVisible() {
        return inputContainer != null && inputContainer.getVisibility() == View.VISIBLE;
    }
}
