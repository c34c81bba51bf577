/*
 * Asks the user to confirm renewing an order, showing the other user's avatar, nickname and VIP
 * badge with the renewal price and a countdown that closes the dialog. The constructor inflates
 * the layout and chooses the button set from its type argument. bindOrder fills in the data and
 * registers a show listener that starts the timer and a dismiss listener that stops it. A tap on
 * any button dismisses the dialog first and then calls the matching listener, if one was set.
 */
package app.order.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.screenwall.order.OrderUserInfo;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class RenewConfirmDialog extends Dialog {
    private TextView title;
    private WebImageView avatar;
    private ImageView vipBadge;
    private ImageView positiveButton;
    private ImageView negativeButton;
    private ImageView thirdButton;
    private TextView nickname;
    private TextView price;
    private TextView hiddenTextOne;
    private TextView hiddenTextTwo;
    private TextView hiddenTextThree;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener thirdListener;
    private RelativeLayout root;
    private TextView countdownText;
    private OrderUserInfo userInfo;
    private SSWallRuleModel ruleModel;
    /**
     * Package-private so ShowCountdownListener can store the timer it starts; it stays null until
     * the dialog is shown after bindOrder.
     */
    CountDownTimer countdown;
    /**
     * Dismissing before the callback fires the dismiss listener, so the countdown is cancelled
     * before the caller's listener sees the choice.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            // The clicked view is compared with each button field to choose which callback and
            // which button constant to report.
            if (v == positiveButton) {
                if (positiveListener != null) {
                    positiveListener.onClick(RenewConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v == negativeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(RenewConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            } else if (v == thirdButton) {
                if (thirdListener != null) {
                    thirdListener.onClick(RenewConfirmDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
        }
    };

    /**
     * A type of 1 keeps the positive and negative buttons and hides the third with its label; any
     * other value leaves only the third button visible.
     */
    public RenewConfirmDialog(Context context, int type) {
        super(context, R.style.d);
        setContentView(R.layout.l2);
        View view = getWindow().getDecorView();
        title = (TextView) view.findViewById(R.id.C0);
        nickname = (TextView) view.findViewById(R.id.z0);
        price = (TextView) view.findViewById(R.id.A0);
        avatar = (WebImageView) view.findViewById(R.id.u0);
        avatar.setMaxBitmapSize(BitmapUtil.dpToPx(120));
        avatar.setRoundCorners(true, getContext().getResources().getColor(R.color.D));

        vipBadge = (ImageView) view.findViewById(R.id.D0);
        positiveButton = (ImageView) view.findViewById(R.id.s0);
        negativeButton = (ImageView) view.findViewById(R.id.x0);
        thirdButton = (ImageView) view.findViewById(R.id.v0);
        hiddenTextOne = (TextView) view.findViewById(R.id.t0);
        hiddenTextTwo = (TextView) view.findViewById(R.id.y0);
        hiddenTextThree = (TextView) view.findViewById(R.id.w0);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        // Hidden buttons keep their click listener, but as GONE views they cannot be tapped and
        // take no space.
        if (type == 1) {
            thirdButton.setVisibility(View.GONE);
            hiddenTextThree.setVisibility(View.GONE);
            title.setText(R.string.Hn);
        } else {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            hiddenTextOne.setVisibility(View.GONE);
            hiddenTextTwo.setVisibility(View.GONE);
            title.setText(R.string.In);
        }
        countdownText = (TextView) view.findViewById(R.id.B0);
        root = (RelativeLayout) view.findViewById(R.id.u1);
        // The width is 85% of the shorter screen side; e.g. a 1080 by 1920 screen gives (int)
        // (1080 * 0.85) = 918.
        int wh = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);

        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = (int) (wh * 0.85);
        root.setLayoutParams(lp);
    }

    /**
     * Call this before show(), since it installs the listener that starts the countdown; calling
     * it again replaces both listeners. A null userInfo or ruleModel leaves those views untouched.
     */
    public void bindOrder(SSWallRuleModel ruleModel, OrderUserInfo userInfo) {
        this.userInfo = userInfo;
        this.ruleModel = ruleModel;
        if (userInfo != null) {
            nickname.setText(userInfo.getNickname());
            avatar.setImageUrl(this.userInfo.getAvatar());
            // INVISIBLE keeps the badge's space in the layout when the vip value is not 1.
            vipBadge.setVisibility(this.userInfo.getVip() == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        if (this.ruleModel != null) {
            // The renewal price is followed directly by a unit string, e.g. a price of 50 shows
            // "50" and then the unit.
            price.setText(this.ruleModel.getRenewPrice() + getContext().getString(R.string.Jn));
        }

        setOnShowListener(new ShowCountdownListener(this));

        // Cancelling on every dismiss stops the timer whether the dialog was closed by a button or
        // by the timer finishing; any exception from cancel is printed and ignored.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (countdown != null) {
                        countdown.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setThirdListener(DialogInterface.OnClickListener thirdListener) {
        this.thirdListener = thirdListener;
    }

    public void setNegativeListener
            (DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveListener
            (DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * Called on each timer tick with text such as "7 s"; a missing countdown view makes this a
     * no-op.
     */
    public void setCountdownText(String s) {
        if (countdownText != null) {
            countdownText.setText(s);
        }
    }
}
