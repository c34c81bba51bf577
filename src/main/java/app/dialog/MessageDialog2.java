/*
 * General-purpose message dialog with a title, a message, a subtitle, three selectable option
 * views, a custom content frame and a positive/negative button pair. The constructor inflates the
 * layout and routes every option and button click through one shared listener, which tells the
 * views apart by identity. An option click updates selectedOption and redraws all three
 * backgrounds so that the chosen one shows as checked. The negative button always dismisses, while
 * the positive button dismisses only while dismissOnPositive is true; each then reports the
 * matching DialogInterface code. Setters change only text and listener fields, and show() then
 * runs refreshVisibility, so empty texts hide their views and an empty button pair hides the whole
 * bar.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

public class MessageDialog2 extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private TextView subtitleView;

    private TextView firstOptionView;
    private TextView secondOptionView;
    private TextView thirdOptionView;

    private Button positiveButton;
    private Button negativeButton;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * With false, an empty title becomes INVISIBLE and keeps its space in the layout; with true it
     * would become GONE.
     */
    private static final boolean DEFAULT_HIDE_TITLE_WHEN_EMPTY = false;
    private boolean hideTitleWhenEmpty = DEFAULT_HIDE_TITLE_WHEN_EMPTY;

    /**
     * While true, the positive button dismisses the dialog before its listener runs.
     */
    private static final boolean DEFAULT_DISMISS_ON_POSITIVE = true;
    private boolean dismissOnPositive = DEFAULT_DISMISS_ON_POSITIVE;

    private FrameLayout contentFrame;
    private View customView;

    private LinearLayout buttonBar;

    private static final boolean DEFAULT_HIDE_MESSAGE_WHEN_EMPTY = false;
    private boolean hideMessageWhenEmpty = DEFAULT_HIDE_MESSAGE_WHEN_EMPTY;

    /**
     * A 1-based index of the checked option, starting at the first. setMessageWithOption stores
     * any int, and a value outside 1 to 3 leaves all three options unchecked.
     */
    private int selectedOption = 1;

    private OnOptionClickListener optionListener;

    /**
     * titleView is looked up by the constructor, so this override works at any time after
     * construction. It sets only the text view, not the window title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.titleView.setText(title);
    }

    @Override
    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    public MessageDialog2(Context context) {
        // Always uses the CommonDialog style, so no theme can be passed in.
        super(context, R.style.CommonDialog);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.message_dialog2);

        // The views are looked up through the decor view after setContentView has attached the
        // layout.
        View contentView = this.getWindow().getDecorView();

        titleView = (TextView)contentView.findViewById(R.id.tv_setting_name);

        messageView = (TextView)contentView.findViewById(R.id.tv_register_phone);
        subtitleView = (TextView)contentView.findViewById(R.id.tv_register_title);

        firstOptionView = (TextView)contentView.findViewById(R.id.tv_contact_userinfos_first);
        secondOptionView = (TextView)contentView.findViewById(R.id.tv_contact_userinfos_second);
        thirdOptionView = (TextView)contentView.findViewById(R.id.tv_contact_userinfos_third);

        firstOptionView.setOnClickListener(optionClickListener);
        secondOptionView.setOnClickListener(optionClickListener);
        thirdOptionView.setOnClickListener(optionClickListener);

        contentFrame = (FrameLayout)contentView.findViewById(R.id.fl_register_content_container);

        buttonBar = (LinearLayout) contentView.findViewById(R.id.ll_register);
        positiveButton = (Button) contentView.findViewById(R.id.btn_register_third_party_forgot_password);
        negativeButton = (Button) contentView.findViewById(R.id.btn_login_forgot_password);
        // The buttons share the option listener, and onClick separates them by reference.
        positiveButton.setOnClickListener(optionClickListener);
        negativeButton.setOnClickListener(optionClickListener);
    }

    /**
     * Each option gets the checked background only when its number equals selectedOption, e.g. a
     * value of 2 checks only the second option.
     */
    private void updateOptionStyles() {
        firstOptionView.setBackgroundResource(selectedOption == 1 ? R.drawable.bg_option_checked : R.drawable.bg_option_unchecked);
        secondOptionView.setBackgroundResource(selectedOption == 2 ? R.drawable.bg_option_checked : R.drawable.bg_option_unchecked);
        thirdOptionView.setBackgroundResource(selectedOption == 3 ? R.drawable.bg_option_checked : R.drawable.bg_option_unchecked);
    }

    /**
     * BUTTON_POSITIVE selects the positive button and BUTTON_NEGATIVE the negative one, the same
     * codes passed to the listeners. Any other value returns null.
     */
    public Button getButton(int which) {
        switch(which) {
            case DialogInterface.BUTTON_NEGATIVE:
                return this.negativeButton;
            case DialogInterface.BUTTON_POSITIVE:
                return this.positiveButton;
            default:
                return null;
        }
    }

    private View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When dismissOnPositive is set, the dialog is already dismissed by the time the
            // positive listener runs.
            if(v == MessageDialog2.this.positiveButton) {
                if(MessageDialog2.this.dismissOnPositive) {
                    MessageDialog2.this.dismiss();
                }

                if (positiveListener != null) {
                    positiveListener.onClick(MessageDialog2.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if(v == MessageDialog2.this.negativeButton) {
                // The negative path dismisses on every click, whatever the dismissOnPositive
                // setting.
                MessageDialog2.this.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(MessageDialog2.this, DialogInterface.BUTTON_NEGATIVE);
                }
            } else if (v == firstOptionView) {
                // The listener is told before selectedOption changes, so calling getSelectedOption
                // inside it still returns the previous choice.
                if (optionListener != null) {
                    optionListener.onOptionClick(1);
                }
                selectedOption = 1;
                updateOptionStyles();
            } else if (v == secondOptionView) {
                if (optionListener != null) {
                    optionListener.onOptionClick(2);
                }
                selectedOption = 2;
                updateOptionStyles();
            } else if (v == thirdOptionView) {
                if (optionListener != null) {
                    optionListener.onOptionClick(3);
                }
                selectedOption = 3;
                updateOptionStyles();
            }

        }
    };

    public interface OnOptionClickListener {
        void onOptionClick(int option);
    }

    /**
     * 获取当前选中的选项
     */
    public int getSelectedOption() {
        return selectedOption;
    }

    /**
     * 设置消息内容和选择状态
     * @param selection 选择状态
     * @param message 消息内容
     */
    public void setMessageWithOption(int selection, String message) {
        // The selection is stored without a range check, and the backgrounds are redrawn at once,
        // e.g. selection 3 checks the third option.
        selectedOption = selection;
        messageView.setText(message);
        updateOptionStyles();
    }

    /**
     * 设置选项按钮的文本
     */
    public void setOptionText(int index, String text) {
        // Any index other than 1 or 2, including 0 or a negative value, writes to the third
        // option.
        switch(index) {
            case 1:
                firstOptionView.setText(text);
                break;
            case 2:
                secondOptionView.setText(text);
                break;
            default:
                thirdOptionView.setText(text);
                break;
        }
    }

    /**
     * 设置选项点击监听器
     */
    public void setOptionListener(OnOptionClickListener listener) {
        this.optionListener = listener;
    }

    public void setMessageView(CharSequence message) {
        this.messageView.setText(message);
    }

    @Override
    public void show() {
        // Visibility is decided here rather than in each setter, so text changed after show() does
        // not change which views are visible until the next show().
        refreshVisibility(); // 在显示对话框时刷新视图可见性
        super.show();
    }

    public void setNegativeButtonRes(int resId, DialogInterface.OnClickListener listener) {
        this.setNegativeButton(this.getContext().getString(resId), listener);
    }

    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // The listener is read only at click time, so replacing it later takes effect on the next
        // click.
        Button btn = this.getButton(DialogInterface.BUTTON_NEGATIVE);
        if(btn != null) {
            btn.setText(text);
            this.negativeListener = listener;
        }
    }

    public void setPositiveButtonRes(int resId, DialogInterface.OnClickListener listener) {
        this.setPositiveButton(this.getContext().getString(resId), listener);
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        // Sets the text and the listener together; a button with empty text is hidden at the next
        // show.
        Button btn = this.getButton(DialogInterface.BUTTON_POSITIVE);
        if(btn != null) {
            btn.setText(text);
            this.positiveListener = listener;
        }
    }

    protected void refreshVisibility () {
        // 处理标题文本
        if(CommonUtils.isEmptyText(titleView.getText())) {
            // INVISIBLE keeps the title's space in the layout, while GONE removes it.
            if(hideTitleWhenEmpty) {
                titleView.setVisibility(View.GONE);
            }else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }else {
            titleView.setVisibility(View.VISIBLE);
        }

        // 处理主要消息文本
        if(CommonUtils.isEmptyText(messageView.getText())) {
            if(hideMessageWhenEmpty) {
                messageView.setVisibility(View.INVISIBLE);
            }else {
                messageView.setVisibility(View.GONE);
            }
        }else {
            messageView.setVisibility(View.VISIBLE);
        }

        // 处理自定义内容视图
        if (customView != null) {
            // The frame is visible only when customView is non-null.
            contentFrame.setVisibility(View.VISIBLE);
        } else {
            contentFrame.setVisibility(View.GONE);
        }

        // 处理按钮区域
        if (CommonUtils.isEmptyText(positiveButton.getText()) && CommonUtils.isEmptyText(negativeButton.getText())) {
            buttonBar.setVisibility(View.GONE);
        } else {
            buttonBar.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(CommonUtils.isEmptyText(positiveButton.getText()) ? View.GONE : View.VISIBLE);
            negativeButton.setVisibility(CommonUtils.isEmptyText(negativeButton.getText()) ? View.GONE : View.VISIBLE);
        }
    }
}
