/*
 * Shows a chat order offer with a countdown that closes it: the other user's avatar, nickname and
 * VIP badge, the price per duration and the chat type. The constructor inflates the layout and
 * picks which buttons appear from its type argument. bindOrder then fills in the order and user
 * data. It also registers a show listener that creates the timer and a dismiss listener that
 * cancels it. Every button tap first dismisses the dialog, then reports the choice to whichever
 * listener was set for that button.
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

import com.fenvirel.screenwall.order.ChatOrderInfo;
import com.fenvirel.screenwall.order.OrderUserInfo;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import app.util2.BitmapUtil;
import app.util2.ChatTypeResolver;
import app.util2.ScreenInfo;

public class ChatOrderDialog extends Dialog {
    private TextView title;
    private WebImageView avatar;
    private ImageView vipBadge;
    private ImageView positiveButton;
    private ImageView negativeButton;
    private ImageView thirdButton;
    private TextView priceText;
    private TextView typeText;
    private TextView nickname;
    private TextView hiddenTextOne;
    private TextView hiddenTextTwo;
    private TextView hiddenTextThree;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener thirdListener;
    private RelativeLayout root;
    private TextView countdownText;
    private OrderUserInfo userInfo;
    private ChatOrderInfo chatOrder;
    private TextView hintText;
    private TextView hintDetailText;
    /**
     * Package-private so the show listener can store the timer it creates here; it stays null
     * until the dialog is shown after bindOrder.
     */
    CountDownTimer countdown;
    /**
     * Stored by bindOrder; within this class it only decides which pair of hint strings is
     * displayed.
     */
    private boolean isRenewing;
    /**
     * One listener serves all three buttons and tells them apart by comparing the clicked view
     * with each button field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first fires the dismiss listener, which cancels the countdown before the
            // button's callback runs; the callback therefore receives a dialog that is already
            // closed.
            dismiss();
            // A button whose listener is null still closes the dialog; it just reports nothing.
            if (v == positiveButton) {
                if (positiveListener != null) {
                    positiveListener.onClick(ChatOrderDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (v == negativeButton) {
                if (negativeListener != null) {
                    negativeListener.onClick(ChatOrderDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            } else if (v == thirdButton) {
                if (thirdListener != null) {
                    thirdListener.onClick(ChatOrderDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
        }
    };

    /**
     * A type of 1 shows the positive and negative buttons with their labels and hides the third;
     * any other value shows only the third button. Views are looked up once here and kept in
     * fields for bindOrder and setCountdownText.
     */
    public ChatOrderDialog(Context context, int type) {
        super(context, R.style.d);
        setContentView(R.layout.p2);
        View view = getWindow().getDecorView();
        title = (TextView) view.findViewById(R.id.a8);
        nickname = (TextView) view.findViewById(R.id.U7);
        priceText = (TextView) view.findViewById(R.id.V7);
        typeText = (TextView) view.findViewById(R.id.W7);
        countdownText = (TextView) view.findViewById(R.id.Z7);
        avatar = (WebImageView) view.findViewById(R.id.L7);
        avatar.setMaxBitmapSize(BitmapUtil.dpToPx(120));
        avatar.setRoundCorners(true, getContext().getResources().getColor(R.color.D));

        vipBadge = (ImageView) view.findViewById(R.id.b8);
        positiveButton = (ImageView) view.findViewById(R.id.J7);
        negativeButton = (ImageView) view.findViewById(R.id.O7);
        thirdButton = (ImageView) view.findViewById(R.id.M7);
        hiddenTextOne = (TextView) view.findViewById(R.id.K7);
        hiddenTextTwo = (TextView) view.findViewById(R.id.P7);
        hiddenTextThree = (TextView) view.findViewById(R.id.N7);
        hintText = (TextView) view.findViewById(R.id.X7);
        hintDetailText = (TextView) view.findViewById(R.id.Y7);

        positiveButton.setOnClickListener(clickListener);
        negativeButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        // Hidden buttons stay wired to clickListener, but as GONE views they take neither taps nor
        // space.
        if (type == 1) {
            thirdButton.setVisibility(View.GONE);
            hiddenTextThree.setVisibility(View.GONE);
            title.setText(R.string.An);
        } else {
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            hiddenTextOne.setVisibility(View.GONE);
            hiddenTextTwo.setVisibility(View.GONE);
            title.setText(R.string.Bn);
        }

        root = (RelativeLayout) view.findViewById(R.id.u1);
        // The width follows the shorter screen side, so the dialog fits in either orientation;
        // e.g. on a 1080 by 1920 screen it becomes (int) (1080 * 0.85) = 918.
        int wh = Math.min(ScreenInfo.screenWidth, ScreenInfo.screenHeight);

        ViewGroup.LayoutParams lp = root.getLayoutParams();
        lp.width = (int) (wh * 0.85);
        root.setLayoutParams(lp);
    }

    /**
     * Must be called before show() for the countdown to run, because the show listener is
     * registered here; a second call replaces the earlier show and dismiss listeners. A null
     * userInfo or chatOrder leaves those views as the layout set them.
     */
    public void bindOrder(boolean isRenewing, ChatOrderInfo chatOrder, OrderUserInfo userInfo) {
        this.userInfo = userInfo;
        this.chatOrder = chatOrder;
        this.isRenewing = isRenewing;
        if (isRenewing) {
            hintText.setText(R.string.Cn);
            hintDetailText.setText(R.string.Dn);
        } else {
            hintText.setText(R.string.Fn);
            hintDetailText.setText(R.string.Gn);
        }
        if (this.userInfo != null) {
            nickname.setText(userInfo.getNickname());
            avatar.setImageUrl(this.userInfo.getAvatar());
            // INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift
            // when the vip value is anything other than 1.
            vipBadge.setVisibility(this.userInfo.getVip() == 1 ? View.VISIBLE : View.INVISIBLE);
        }
        if (this.chatOrder != null) {
            // Built from price, a unit string, a slash, duration and a second unit string; e.g.
            // price 30 and duration 10 give "30", the first unit, "/10", then the second unit.
            priceText.setText(chatOrder.getPrice() + getContext().getString(R.string.tm) + "/" + chatOrder.getDuration() + getContext().getString(R.string.um));
            typeText.setText(ChatTypeResolver.getTypeName(chatOrder.getType()));
        }
        setOnShowListener(new ChatShowCountdownListener(this));

        // Cancelling here stops the timer however the dialog closes, whether through a button, the
        // timer's own finish or any other dismiss; an exception from cancel is printed and
        // swallowed, so closing goes on.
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
     * The countdown timer calls this on each tick with text such as "9 s"; the null check skips
     * the update if the layout had no countdown view.
     */
    public void setCountdownText(String s) {
        if (countdownText != null) {
            countdownText.setText(s);
        }
    }
}
