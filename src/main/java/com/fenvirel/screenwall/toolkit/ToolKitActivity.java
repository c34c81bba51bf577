/*
 * Screen whose only own behaviour is naming its layout resource for BaseActivity.
 */
package com.fenvirel.screenwall.toolkit;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;

/**
 * 工具箱
 */
public class ToolKitActivity extends BaseActivity{

    @Override
    protected int myLayoutId() {
        return R.layout.b1;
    }

}
