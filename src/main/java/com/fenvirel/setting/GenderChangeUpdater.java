/*
 * Applies a confirmed gender change to UserInformationActivity. It shows maleText for 1,
 * femaleText for 0 or a third string otherwise, stores the code and uses up one remaining change.
 * For example, 2 changes left becomes 1, shown as "(…：1)" in the counter label.
 */
package com.fenvirel.setting;

import com.fenvirel.synchfun.R;

class GenderChangeUpdater implements Runnable {
    final GenderChangeCallback callback;

    GenderChangeUpdater(GenderChangeCallback genderChangeCallback) {
        this.callback = genderChangeCallback;
    }

    @Override
    public void run() {
        callback.activity.genderView.setText(callback.gender == 1 ? callback.activity.maleText : (callback.gender == 0 ? callback.activity.femaleText : callback.activity.getString(R.string.mq)));
        callback.activity.gender = callback.gender;
        callback.activity.contact.setGenderModifyLeft(callback.activity.contact.getGenderModifyLeft() - 1);
        callback.activity.genderModifyView.setText("(" + callback.activity.getString(R.string.fq) + "：" + callback.activity.contact.getGenderModifyLeft() + ")");
    }
}
