/*
 * A plain ViewHolder that only passes the row view up to RecyclerView.ViewHolder.
 */
package com.fenvirel.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

}
