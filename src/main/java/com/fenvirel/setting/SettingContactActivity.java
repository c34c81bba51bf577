/*
 * Shows AppConfig.contactInfo, formatted into string Yg, in the "as" text view under title H5.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;

public class SettingContactActivity extends BaseActivity {
    private TextView versionText;

    @Override
    protected int myLayoutId() {
        return R.layout.H0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.H5);

        // Any exception during the lookup or formatting is swallowed, which leaves the text view
        // as the layout defines it.
        try {

            versionText = (TextView) findViewById(R.id.as);
            String value = String.format(getString(R.string.Yg), AppConfig.contactInfo);
            versionText.setText(value);
        } catch (Exception e) {

        }

    }

}
