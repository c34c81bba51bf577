/*
 * Shows the account balance. On every resume it fetches and decrypts the balance, caches it, then
 * fills the frozen, charge and total-income views. onClick passes the total income computed there
 * on to the withdraw screen. The other clicks open charging, the bill lists or a web page, show a
 * toast, or close the screen.
 */
package com.fenvirel.charge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CountFormatter;
import app.util2.ToastUtils;
import app.util2.VipBalanceManager;

public class WalletActivity extends BaseActivity implements View.OnClickListener {

	private TextView totalView;
	private TextView chargeView;
	private TextView frozenView;
	private VIPChargeReturnModel balanceModel;
	/**
	 * Sum of the seven income fields from the last refresh; 0 until the first response arrives.
	 */
	private int income;

	private void initViews(){
		totalView=(TextView) findViewById(R.id.q1);
		chargeView=(TextView) findViewById(R.id.o1);
		frozenView=(TextView) findViewById(R.id.kE);
	}
	
	private void refreshViews(){
		frozenView.setText(CountFormatter.formatWithCommas(balanceModel.getFrozen())+" "+getString(R.string.q4));
		chargeView.setText(CountFormatter.formatWithCommas(balanceModel.getCharge()));
		// Adds the seven fields; for example, bid 100, ppv 50 and time 25 with the rest 0 shows
		// 175.
		income = balanceModel.getBid()+balanceModel.getLive()+balanceModel.getPpv()+balanceModel.getReward()+balanceModel.getSycnReward()+balanceModel.getTime()+balanceModel.getVideo();
		totalView.setText(CountFormatter.formatWithCommas(income)+" "+getString(R.string.q4));
	}
	
	private void getBalance(){
		ApiRequest request = new ApiRequest("api/account/get_balance_code");
		request.setResponseClass(VIPChargeReturnModel.class);
		request.setCallback(new ApiRequest.RequestCallback2() {

			@Override
			public void requestFinished(final ApiRequest apiRequest) {
				// Only a non-null decrypted model is cached. A null one is then replaced by an
				// empty model so refreshViews always has something to read.
				balanceModel = (VIPChargeReturnModel) apiRequest.decryptModel(AppConfig.baseKeyTwo);

				if(balanceModel != null){
					VipBalanceManager.setCachedBalance(balanceModel);
				}
				balanceModel = balanceModel == null ? new VIPChargeReturnModel() : balanceModel;
				// The raw response data goes back to the caller under result code 1.
				setResult(1,new Intent().putExtra("data", apiRequest.getData()));
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						refreshViews();
					}
				});
			}

			@Override
			public void requestFailed(ApiRequest apiRequest, int apiErrorCode,
					String apiErrorMessage) {

			}
		}).execute();
	}
	
	@Override
	protected int myLayoutId() {
		return R.layout.g1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	@Override
	protected boolean needTitleBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.p1){
			ActivityNavigator.openChargeSale(this);
		}else if(id == R.id.r1){
			startActivity(new Intent(this, WithDrawActivity.class).putExtra("income",income));
		}else if(id == R.id.hE){
			ActivityNavigator.openBill(this,1);
		}else if(id == R.id.gE){
			Intent intent = new Intent(this, BillActivityCopy.class);
			intent.putExtra("type", 2);
			startActivity(intent);
		}else if(id == R.id.jE){
			ToastUtils.show(R.string.Ss);
		}else if(id == R.id.m1 || id == R.id.n1){
			onBackPressed();
		}else if(id == R.id.iE){
			ActivityNavigator.openWebPage(this, AppConfig.chargeLicenceUrl);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so the figures update whenever the screen comes back to the
		// front.
		getBalance();
	}
}
