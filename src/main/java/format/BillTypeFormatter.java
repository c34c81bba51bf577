package format;

import android.content.Context;

import com.fenvirel.synchfun.R;

/**
 * Labels of the bill screens: how a recharge was paid (2 Alipay, 4 WeChat), the state of a
 * recharge order (2 paid, otherwise unpaid) and the kind of a consume record.
 */
public abstract class BillTypeFormatter {

    public static String formatRechargeType(Context context, int rechargeType) {
        if (rechargeType == 2) {
            return context.getString(R.string.pay_label_alipay);
        } else if (rechargeType == 4) {
            return context.getString(R.string.pay_label_wechat_pay);
        }
        return context.getString(R.string.bill_pay_way_other);
    }

    public static String formatChargeState(Context context, int state) {
        return context.getString(state == 2 ? R.string.bill_state_paid : R.string.bill_state_unpaid);
    }

    public static String formatConsumeType(Context context, int bigType, int smallType) {
        return context.getString(R.string.bill_consume_type, bigType, smallType);
    }

    public static String getTypeName(Context context, int bigType, int smallType) {
        return formatConsumeType(context, bigType, smallType);
    }
}
