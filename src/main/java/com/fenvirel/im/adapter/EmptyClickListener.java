/*
 * Dialog button handler that does nothing when clicked; the order dialog uses it as its third
 * button listener.
 */
package com.fenvirel.im.adapter;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final ImChatOrderAdapter adapter;

    EmptyClickListener(ImChatOrderAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
