/*
 * Fills a detail screen for one bill from two intent extras, an int "type" and a serializable
 * "model". The type picks the heading, the field labels and the model class the extra is cast to:
 * 0 for charge, 1 and 2 for consume, and 3 for reward. Once the switch is done, the screen title
 * is copied from the heading. A type outside 0 to 3 leaves every view as the layout defines it.
 */
package com.fenvirel.charge;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.ChargeBillModel;
import com.fenvirel.charge.model.ConsumeBillModel;
import com.fenvirel.charge.model.RewardBillModel;
import com.fenvirel.synchfun.R;

import format.BillTypeFormatter;

import app.util2.TimeFormat;

public class BillDetailsActivity extends BaseActivity {


    @Override
    protected int myLayoutId() {
        return R.layout.j;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, the charge case, when no type was passed.
        int type = getIntent().getIntExtra("type", 0);
        TextView coinView = findViewById(R.id.F1);
        TextView nameView = findViewById(R.id.G1);
        TextView fieldView1 = findViewById(R.id.H1);
        TextView fieldView2 = findViewById(R.id.I1);
        TextView fieldView3 = findViewById(R.id.J1);
        TextView fieldView4 = findViewById(R.id.K1);
        TextView fieldInfo1 = findViewById(R.id.L1);
        TextView fieldInfo2 = findViewById(R.id.M1);
        TextView fieldInfo3 = findViewById(R.id.N1);
        TextView fieldInfo4 = findViewById(R.id.O1);
        TextView fieldInfo5 = findViewById(R.id.P1);
        TextView fieldInfo6 = findViewById(R.id.Q1);
        String plusSign = "+";
        switch (type) {
            case 0:
                nameView.setText(R.string.f0);
                fieldView1.setText(R.string.X);
                fieldView2.setText(R.string.a0);
                fieldView3.setText(R.string.b0);
                fieldView4.setText(R.string.Y);
                // The cast throws if the sender put a model of another class under this type. The
                // list screens avoid this by taking the model from the adapter that matches the
                // type.
                ChargeBillModel chargeBillModel = (ChargeBillModel) getIntent().getSerializableExtra("model");
                if (chargeBillModel != null) {
                    fieldInfo2.setText(chargeBillModel.getOrderId());
                    fieldInfo3.setText(BillTypeFormatter.formatRechargeType(this, chargeBillModel.getRechargeType()));
                    fieldInfo4.setText(TimeFormat.formatDateTime(chargeBillModel.getTime()));
                    fieldInfo5.setText(BillTypeFormatter.formatChargeState(this, chargeBillModel.getState()));
                    // Only state 2 gets a plus sign. Every other state shows the bare amount, the
                    // same rule the charge list row applies.
                    coinView.setText((chargeBillModel.getState() == 2 ? plusSign : "") + chargeBillModel.getVCoin());
                }
                break;
            case 1:
            case 2:
                nameView.setText(type == 1 ? R.string.d0 : R.string.e0);
                fieldView1.setText(R.string.Z);
                fieldView2.setText(R.string.a0);
                fieldView3.setText(R.string.b0);
                ConsumeBillModel consumeBillModel = (ConsumeBillModel) getIntent().getSerializableExtra("model");
                if (consumeBillModel != null) {
                    // Big types 14, 7 and 1 show a fixed label in place of the nickname.
                    fieldInfo2.setText(consumeBillModel.getBigType() == 14 || consumeBillModel.getBigType() == 7 || consumeBillModel.getBigType() == 1 ? "系统" : consumeBillModel.getNickName());
                    fieldInfo3.setText(BillTypeFormatter.formatConsumeType(this, consumeBillModel.getBigType(), consumeBillModel.getSmallType()));
                    fieldInfo4.setText(TimeFormat.formatDateTime(consumeBillModel.getTime()));
                    // Type 1 shows the amount with a plus sign and type 2 with a minus sign.
                    coinView.setText((type == 1 ? plusSign : "-") + consumeBillModel.getvCoin());
                }
                break;
            case 3:
                RewardBillModel model = (RewardBillModel) getIntent().getSerializableExtra("model");
                nameView.setText(R.string.W);
                fieldView1.setText(R.string.Z);
                fieldView2.setText(R.string.a0);
                fieldView3.setText(R.string.b0);
                if (model != null) {
                    fieldInfo2.setText(R.string.c0);
                    // Reward types 1 to 5 each map to their own string, and any other value, such
                    // as 0 or 9, falls to R.string.Rs.
                    fieldInfo3.setText(model.getType() == 1 ? R.string.Ms : model.getType() == 2 ? R.string.Ns : model.getType() == 3 ? R.string.Os : model.getType() == 4 ? R.string.Ps : model.getType() == 5 ? R.string.Qs : R.string.Rs);
                    fieldInfo4.setText(TimeFormat.formatDateTime(model.getTime()));
                    coinView.setText(plusSign + model.getCoin());
                }
                break;
        }
        // Read back after the switch so the title always matches the heading that branch set, or
        // the layout's text for an unknown type.
        setTitle(nameView.getText());
    }
}
