/*
 * Runs a three-question check in a dialog from layout z2. Each question has two option buttons,
 * and the confirm button advances only once all three are answered. The answers live in choice1 to
 * choice3 alongside the step field, and getValidationState folds them into one code that picks
 * which follow-up panel replaces panel1. A second confirm press passes BUTTON_POSITIVE to the
 * registered listener without dismissing the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import app.util2.ScreenInfo;
import app.util2.ToastUtils;

public class ScreenShareGuideDialog extends Dialog {

    private RelativeLayout container;

    private RelativeLayout panel1;
    private TextView text1;
    private TextView choice1Option1;
    private TextView choice1Option2;

    private RelativeLayout panel2;
    private TextView text2;
    private TextView choice2Option1;
    private TextView choice2Option2;

    private RelativeLayout panel3;
    private TextView text3;
    private TextView choice3Option1;
    private TextView choice3Option2;

    private TextView confirmButton;
    private TextView titleView;

    /**
     * This listener only receives the second confirm press. Nothing in this class dismisses the
     * dialog, so the listener must do so if that is wanted.
     */
    private DialogInterface.OnClickListener positiveListener;

    public void setTitle(CharSequence title){
        titleView.setText(title);
    }

    public void setTitle(int title){
        titleView.setText(title);
    }

    /**
     * step is 1 while the questions are shown and 2 after a follow-up panel appears, and it never
     * returns to 1.
     */
    private int step = 1;
    // 每个问题的选择：0 未选，1 第一个选项，2 第二个选项
    private int choice1 = 0;
    private int choice2 = 0;
    private int choice3 = 0;

    public ScreenShareGuideDialog(Context context) {
        super(context, R.style.d);
        setContentView(R.layout.z2);

        final View view = this.getWindow().getDecorView();
        container = (RelativeLayout) view.findViewById(R.id.xx);

        panel1 = (RelativeLayout) view.findViewById(R.id.Cm);
        panel2 = (RelativeLayout) view.findViewById(R.id.rk);
        panel3 = (RelativeLayout) view.findViewById(R.id.nk);

        // 初始化时只显示panel1
        panel1.setVisibility(View.VISIBLE);
        panel2.setVisibility(View.GONE);
        panel3.setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.n8);
        confirmButton = (TextView) view.findViewById(R.id.G7);//确定按钮
        confirmButton.setOnClickListener(clickListener);
        // 初始化各个步骤的View
        text1 = (TextView) view.findViewById(R.id.yp);
        choice1Option1 = (TextView) view.findViewById(R.id.ME);
        choice1Option2 = (TextView) view.findViewById(R.id.kk);
        choice1Option1.setOnClickListener(clickListener);
        choice1Option2.setOnClickListener(clickListener);

        text2 = (TextView) view.findViewById(R.id.zp);
        choice2Option1 = (TextView) view.findViewById(R.id.NE);
        choice2Option2 = (TextView) view.findViewById(R.id.lk);
        choice2Option1.setOnClickListener(clickListener);
        choice2Option2.setOnClickListener(clickListener);

        text3 = (TextView) view.findViewById(R.id.Ap);
        choice3Option1 = (TextView) view.findViewById(R.id.OE);
        choice3Option2 = (TextView) view.findViewById(R.id.mk);
        choice3Option1.setOnClickListener(clickListener);
        choice3Option2.setOnClickListener(clickListener);


        SpannableString spans1 = new SpannableString("对方以刷单返利、点赞挣钱、领取皮肤、炒股挣钱、退货退款、保证金、解冻金、投资验资、账号认证、校园贷、公检法等理由引导你操作同屏？");
        // This colors characters 3 through 52 red. setSpan throws IndexOutOfBoundsException if the
        // end passes the string length, so these indices must follow any change to the text. The
        // same holds for the two spans below.
        spans1.setSpan(new ForegroundColorSpan(Color.RED), 3, 53, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text1.setText(spans1);

        SpannableString spans2 = new SpannableString("对方是你素未谋面的陌生人？或自称是老师、领导、客服、公安局、工作人员？要求你保密或询问你附近是否有人？");
        spans2.setSpan(new ForegroundColorSpan(Color.RED), 17, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text2.setText(spans2);

        SpannableString spans3 = new SpannableString("本次登录操作是对方发给你的陌生手机号和密码登录的？或者自称验证账号、工作账号？");
        spans3.setSpan(new ForegroundColorSpan(Color.RED), 7, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text3.setText(spans3);

        // container width relative to the shorter screen side
        int width = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        // Worked example: with a 720×1280 screen the container becomes 612 px wide.
        lp.width = (int) (width * 0.85);
        container.setLayoutParams(lp);
    }

    // 根据选择状态更新按钮背景
    private void highlightChoice(int choice, TextView option1, TextView option2){
        if (choice == 1){
            option1.setBackgroundResource(R.drawable.i2);
            option2.setBackgroundResource(R.drawable.h2);
        } else if (choice == 2){
            option1.setBackgroundResource(R.drawable.h2);
            option2.setBackgroundResource(R.drawable.i2);
        }
    }

    public void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * Returns 1 while any question is unanswered, 2 when all are answered and at least one took
     * the first option, and 3 only when all three took the second option. Example: choices 2, 1, 2
     * give 2, and choices 2, 2, 2 give 3.
     */
    public int getValidationState(){
        if (choice1 == 0 || choice2 == 0 || choice3 == 0) {
            return 1;
        }
        if (choice1 == 1 || choice2 == 1 || choice3 == 1) {
            return 2;
        }
        return 3;
    }
    private  View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == confirmButton){
                // In step 1 an incomplete answer set only shows a toast and leaves the step
                // unchanged.
                if (step == 1){
                    int state = getValidationState();
                    if (state == 1){
                        ToastUtils.show("还有未完成的问题，请选择！");
                    } else if (state == 2){
                        // 显示面板3
                        panel1.setVisibility(View.GONE);
                        panel2.setVisibility(View.GONE);
                        panel3.setVisibility(View.VISIBLE);
                        // 重置确定按钮文本
                        confirmButton.setText("知道了");
                        // From step 2 on, the next confirm press calls the listener. Option taps
                        // still change the choices but no longer affect the flow.
                        step = 2;
                    }else if (state == 3){
                        // 显示面板2
                        panel1.setVisibility(View.GONE);
                        panel2.setVisibility(View.VISIBLE);
                        panel3.setVisibility(View.GONE);
                        // 重置确定按钮文本
                        confirmButton.setText("继续同屏");
                        step = 2;
                    }
                }else{
                    if (positiveListener!=null){
                        positiveListener.onClick(ScreenShareGuideDialog.this,DialogInterface.BUTTON_POSITIVE);
                    }
                }
            }else if(v == choice1Option1){
                // Each option tap records 1 or 2 for its question and recolors that question's
                // pair, and answers may be changed any number of times.
                choice1 = 1;
                highlightChoice(choice1, choice1Option1, choice1Option2);
            }else if(v == choice1Option2){
                choice1 =2;
                highlightChoice(choice1, choice1Option1, choice1Option2);
            }else if(v==choice2Option1){
                choice2 = 1;
                highlightChoice(choice2, choice2Option1, choice2Option2);
            }else if(v==choice2Option2){
                choice2 =2;
                highlightChoice(choice2, choice2Option1, choice2Option2);
            }else if(v==choice3Option1){
                choice3 = 1;
                highlightChoice(choice3, choice3Option1, choice3Option2);
            }else if(v==choice3Option2){
                choice3 =2;
                highlightChoice(choice3, choice3Option1, choice3Option2);
            }
        }
    };

}
