/*
 * Confirmation dialog for a charge: it shows an amount given by the caller and the account balance
 * fetched from the server, and hands the amount to a listener when the confirm view is tapped.
 * setAmount may be called before or after onCreate, because the field is kept and copied into the
 * view once the view exists. onCreate builds the views and then starts loadBalance, whose reply
 * caches the model in VipBalanceManager and fills the balance field and view. The balance stays 0
 * until that reply arrives, and the confirm check treats 0 as no balance.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;
import app.util2.CountFormatter;
import app.util2.ScreenInfo;
import app.util2.VipBalanceManager;

public class ChargeDialog extends Dialog{

	private Context context;

    private TextView amountView;
    private TextView balanceView;
    private View rootView;
	private TextView confirmButton;

	/**
	 * Stays 0 unless setAmount is called.
	 */
	private int amount = 0;
	/**
	 * Written only by the balance reply, so it stays 0 while the request is pending or if it
	 * fails.
	 */
	private int balance = 0;
	private OnChargeConfirmListener confirmListener;

    public interface OnChargeConfirmListener{
        void onConfirm(int amount);
    }

	public ChargeDialog(Context context) {
		this(context,0);
	}

	public ChargeDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	/**
	 * A failed request is ignored, which leaves balance at 0 and the balance view unchanged.
	 */
	private void loadBalance(){
		ApiRequest apiRequest = new ApiRequest("api/account/get_balance_code");
		apiRequest.setResponseClass(VIPChargeReturnModel.class);
		apiRequest.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest apiRequest, int errorCode, String errorInfo) {

			}

			@Override
			public void requestFinished(ApiRequest apiRequest) {
				// The reply is decrypted with AppConfig.baseKeyTwo into the response class set
				// above. A null model ends the handler before anything is cached or shown.
				VIPChargeReturnModel model = (VIPChargeReturnModel) apiRequest.decryptModel(AppConfig.baseKeyTwo);
				if (model == null) {
					return;
				}
                VipBalanceManager.setCachedBalance(model);

				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						// The stored balance and the displayed text both come from the same
						// getCharge value.
						balance = model.getCharge();
						balanceView.setText(CountFormatter.formatWithCommas(model.getCharge()));
					}
				});
			}
		}).execute();
	}

	public void setConfirmListener(OnChargeConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	/**
	 * amountView is null until onCreate runs, so an early call skips the view update and onCreate
	 * copies the stored amount in later.
	 */
	public void setAmount(int amount) {
        this.amount = amount;
        BitmapUtil.runOnWorker(() -> {
            if(amountView != null){
                amountView.setText(amount+"");
            }
        });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.activity_wallet);

        this.rootView = findViewById(R.id.ll_wallet_balance);
		this.amountView = findViewById(R.id.tv_wallet_payprice);
        // Shows whatever setAmount stored before the dialog was created.
        this.amountView.setText(amount+"");

		ViewGroup.LayoutParams lp = rootView.getLayoutParams();
		// The division happens before the multiplication, so the result truncates first: width
		// 1080 gives 108 * 8 = 864, and width 1085 also gives 864.
		lp.width = ScreenInfo.screenWidth / 10 * 8;

		this.balanceView = findViewById(R.id.tv_wallet_balance);
        confirmButton = findViewById(R.id.iv_lottery_money);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toast is shown when no balance has loaded or the amount exceeds it, e.g.
                // balance 50 with amount 80.
                if(balance <= 0 || amount > balance){
                    BitmapUtil.showToastResId(R.string.no_privilege_to_modify_or_delete_content);
                }
                // The listener call and the dismiss run whether or not the toast was shown.
                if(confirmListener != null){
                    confirmListener.onConfirm(amount);
                }
                dismiss();
            }
        });
        // Started last, after balanceView has been looked up, because the reply writes to that
        // view.
        loadBalance();
	}
}
