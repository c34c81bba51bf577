/*
 * Compound view that lets the user pick a payment method and confirm it. The constructor reads
 * styled attributes and inflates its layout. It fills the list adapter with an optional
 * all-methods entry (id 0), Alipay (id 2) and WeChat Pay (id 4). It wires one click handler to the
 * pay button, the hint text and the toggle icon. onClick tells the three apart by identity. The
 * pay button reports the adapter's selected id only while the toggle is on, the hint reports
 * hintValue, and the toggle flips its own state and icon.
 */
package com.fenvirel.charge.pay;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.charge.model.PayWayModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

public class PayWayView extends LinearLayout implements View.OnClickListener {

    /**
     * payWayId is the id the adapter reports as selected; id is the current hintValue.
     */
    public interface PayWayListener {
        void onPayClick(View view, int payWayId);
        void onHintClick(View view, String id);
    }

    private Context context;

    private LinearLayout rootView;

    private PayWayListAdapter adapter;

    private Button payButton;
    private TextView hintView;
    private LinearLayout hintLayout;
    private ImageView toggleIcon;

    /**
     * Only toggleOn is initialised to true here; hintVisible starts false and is then set from
     * attributes. While toggleOn is false, the pay button shows a toast instead of calling the
     * listener.
     */
    private boolean hintVisible, toggleOn = true;
    /**
     * hintValue first comes from the hintValue attribute and is replaced by the id given to
     * showHint. title is the text the hint view shows at first.
     */
    private String title, hintValue;

    private PayWayListener listener;

    public PayWayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setOrientation(LinearLayout.VERTICAL);
        rootView = (LinearLayout) View.inflate(context, R.layout.crview_pay_way, null);

        // When attributes are absent, the defaults are: all-methods entry shown, cent-way spacing,
        // default button style, hint hidden. The array is recycled once every value is read, so
        // any new read must stay above recycle().
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.PayWayView);
        boolean allIncluded = t.getBoolean(R.styleable.PayWayView_isAllIncluded, true);
        boolean isCentWay = t.getBoolean(R.styleable.PayWayView_isCentWay, true);
        boolean isIdeBtnStyle = t.getBoolean(R.styleable.PayWayView_isDrawableIdeButton, false);
        hintVisible = t.getBoolean(R.styleable.PayWayView_hintVisible, false);
        title = t.getString(R.styleable.PayWayView_title);
        hintValue = t.getString(R.styleable.PayWayView_hintValue);
        String btnLabel = t.getString(R.styleable.PayWayView_payBtnLabel);
        t.recycle();

        ListView listView = rootView.findViewById(R.id.list);
        adapter = new PayWayListAdapter(getContext(), isCentWay, isIdeBtnStyle);
        List<PayWayModel> payWayList = new ArrayList<>();
        // The ids are fixed at 0, 2 and 4 and are handed to the adapter with the names.
        if (allIncluded) {
            PayWayModel wayModel = new PayWayModel();
            wayModel.setName(getResources().getString(R.string.pay_if_all));
            wayModel.setId(0);
            payWayList.add(wayModel);
        }

        PayWayModel alipayModel = new PayWayModel();
        alipayModel.setName(getResources().getString(R.string.pay_label_alipay));
        alipayModel.setId(2);
        payWayList.add(alipayModel);

        PayWayModel wechatModel = new PayWayModel();
        wechatModel.setName(getResources().getString(R.string.pay_label_wechat_pay));
        wechatModel.setId(4);
        payWayList.add(wechatModel);

        adapter.setPayWays(payWayList);
        int divider;
        // isCentWay gives 10 dp list dividers and an 18 sp label; otherwise the view uses 8 dp and
        // 16 sp.
        if (isCentWay) {
            divider = BitmapUtil.dpToPxWithContext(context, 10);
        } else {
            divider = BitmapUtil.dpToPxWithContext(context, 8);
        }
        listView.setDividerHeight(divider);
        listView.setAdapter(adapter);

        TextView payWayTv = rootView.findViewById(R.id.paying);
        payWayTv.setTextSize(isCentWay ? 18 : 16);

        payButton = rootView.findViewById(R.id.pay_charge);
        if (isIdeBtnStyle) {
            payButton.setBackground(context.getResources().getDrawable(R.drawable.drawable_ide_button));
            payButton.setTextAppearance(context, R.style.btn_ide);
        }
        // A missing or empty payBtnLabel attribute falls back to the real_pay string.
        payButton.setText(
                CommonUtils.isEmptyText(btnLabel) ?
                getResources().getString(R.string.real_pay) : btnLabel
        );
        payButton.setOnClickListener(this);

        hintLayout = rootView.findViewById(R.id.hint_layout);
        hintLayout.setVisibility(hintVisible ? VISIBLE : GONE);

        hintView = rootView.findViewById(R.id.ide);
        // The hint view starts with the title attribute, not hintValue.
        hintView.setText(title);
        hintView.setOnClickListener(this);

        toggleIcon = rootView.findViewById(R.id.toggle);
        toggleIcon.setOnClickListener(this);

        // The inflated layout was created without a parent and only becomes part of this view
        // here.
        addView(rootView);
    }

    /**
     * Shows the hint row even if the XML hid it, and sets both the text and the id that a later
     * hint click reports.
     */
    public void showHint(SpannableString hintString, String id) {
        hintVisible = true;
        hintLayout.setVisibility(VISIBLE);
        hintValue = id;
        hintView.setText(hintString);
    }

    public void selectPayWay(int payWayId) {
        adapter.setCharge(payWayId);
    }

    @Override
    public void onClick(View v) {
        // Children are matched by reference against the fields set in the constructor. With no
        // listener set, pay and hint clicks do nothing.
        if (v == hintView) {
            if (listener != null) {
                listener.onHintClick(v, hintValue);
            }
        } else if (v == payButton) {
            if (!toggleOn) {
                ToastUtils.show(R.string.agree_discl);
                return;
            }
            if (listener != null) listener.onPayClick(
                    v,
                    adapter.getSelectedId()
            );
        } else if (v == toggleIcon) {
            // Flipping changes only local state and the icon; the listener is not told.
            toggleOn = !toggleOn;
            toggleIcon.setImageResource(
                    toggleOn ? R.drawable.ico_select : R.drawable.ico_unselect
            );
        }
    }

    public void setListener(PayWayListener listener) {
        this.listener = listener;
    }
}
