/*
 * Menu screen for the two blocked lists, shown under the same k0 title that both list screens use.
 * Two public methods take a View, the form that Android layout onClick handlers use, and open
 * BlackAnchorListActivity and BlackUserListActivity.
 */
package com.fenvirel.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;

public class BlackListChooseActivity extends BaseActivity {

    @Override
    protected int myLayoutId() {
        return R.layout.k;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.k0);
    }
    public void blackAnchor(View view){
        Intent intent = new Intent(BlackListChooseActivity.this,BlackAnchorListActivity.class);
        startActivity(intent);
    }
    public void blackUser(View view){
        Intent intent = new Intent(BlackListChooseActivity.this,BlackUserListActivity.class);
        startActivity(intent);
    }
}
