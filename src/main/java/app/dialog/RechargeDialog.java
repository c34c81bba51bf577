/*
 * Lets the user enter a recharge amount, shows the current balance fetched from the server, and
 * passes an accepted amount to an OnConfirmListener. onCreate builds the view, wires the confirm
 * button and then starts the balance request. The request's callback caches the decoded balance
 * and writes it into the balance view. The dialog does not dismiss itself on confirm; that is left
 * to the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.VipBalanceManager;

/**
 * 充值
 *
 */
public class RechargeDialog extends Dialog {

    private OnConfirmListener listener;
    private View panel;
    private EditText amountInput;
    private TextView confirmButton;
    private TextView balanceView;
    private Context context;
    /**
     * The last value parsed on confirm; it stays 0 until the button is first pressed.
     */
    private int amount;

    public RechargeDialog(Context context) {
        this(context, 0);
    }

    public RechargeDialog(Context context, int style) {
        super(context, style);
        this.context = context;
    }

    private void loadBalance(){
        ApiRequest loadBalance = new ApiRequest("api/account/get_balance_code");
        loadBalance.setResponseClass(VIPChargeReturnModel.class);
        loadBalance.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorStr) {

            }

            @Override
            public void requestFinished(ApiRequest request) {
                // The response body is decrypted with a shared key before the cast; a null result
                // leaves both the cache and the balance view untouched.
                final VIPChargeReturnModel vipChargeReturnModel = VIPChargeReturnModel.class.cast(request.decryptModel(AppConfig.baseKeyTwo));
                if (vipChargeReturnModel == null) {
                    return;
                }
                VipBalanceManager.setCachedBalance(vipChargeReturnModel);
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        balanceView.setText(CountFormatter.formatWithCommas(vipChargeReturnModel.getCharge()));
                    }
                });
            }
        }).execute();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.n5);

        panel = findViewById(R.id.wp);
        amountInput = (EditText) findViewById(R.id.vp);
        amountInput.setText("100");
        // Puts the cursor after the three characters of the default "100", so typing appends to
        // it.
        amountInput.setSelection(3);
        // Integer division runs first: a 1080 px screen gives 108 * 8 = 864, and a 1085 px screen
        // gives the same 864.
        panel.getLayoutParams().width = ScreenInfo.screenWidth / 10 * 8;

        balanceView = (TextView) findViewById(R.id.tp);

        confirmButton = (TextView) findViewById(R.id.up);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = CommonUtils.parseInt(amountInput.getEditableText().toString());
                // Amounts below 10 show a toast and never reach the listener; 10 itself is
                // accepted.
                if (amount >= 10) {
                    if (listener != null) {
                        listener.onConfirm(amount);
                    }
                }else {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.eb));
                        }
                    });
                }
            }
        });

        // Runs after balanceView is assigned, because the callback writes to it.
        loadBalance();
    }

    public interface OnConfirmListener {
        void onConfirm(int amount);
    }
}
