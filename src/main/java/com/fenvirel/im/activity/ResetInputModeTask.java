package com.fenvirel.im.activity;

/**
 * Runnable that puts the activity's input back by calling setInputMode with false, null and false.
 */
class ResetInputModeTask implements Runnable {

    final RecallResultCallback owner;

    ResetInputModeTask(RecallResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.setInputMode(false, null, false);
    }
}
