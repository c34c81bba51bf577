package com.fenvirel.synchfun;

import android.view.View;
import android.widget.TextView;

import app.util2.DialogUtils;

/**
 * The row's button opens a dialog. Its confirm handler renames this row's item and updates
 * titleView.
 */
class SysShareActivity$ShareAdapter$ItemActionClickListener implements View.OnClickListener {
    final SysShareActivity activity;
    final SysShareActivity.ShareItem item;
    final TextView titleView;

    SysShareActivity$ShareAdapter$ItemActionClickListener(SysShareActivity activity, SysShareActivity.ShareItem item, TextView titleView) {
        this.activity = activity;
        this.item = item;
        this.titleView = titleView;
    }

    @Override
    public void onClick(View view) {
        DialogUtils.showCheckDialog(activity, R.string.Yo, false,
                new SysShareActivity$ShareAdapter$ItemActionClickListener$TitleDialogClickListener(this));

    }
}
