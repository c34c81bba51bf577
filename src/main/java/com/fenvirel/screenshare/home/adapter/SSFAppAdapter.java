/*
 * Shows a row of app entries in a RecyclerView. Each row inflates item_ssf_app and shows the app's
 * icon and name, and a tap on the icon is passed to ScreenShareItemListener.onAppClick with that
 * app. The backing list starts empty and changes only through updateApps, which replaces all of
 * its contents and then asks the RecyclerView to rebind.
 */
package com.fenvirel.screenshare.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.screenshare.home.model.SSFAppModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import listener.ScreenShareItemListener;

import app.util2.BitmapUtil;

public class SSFAppAdapter extends RecyclerView.Adapter<SSFAppAdapter.AppViewHolder> {
    private Context context;
    /**
     * Raw list that onBindViewHolder casts to SSFAppModel element by element, so any other element
     * type fails when its row is bound.
     */
    private List apps = new ArrayList();
    private ScreenShareItemListener listener;

    public SSFAppAdapter(Context context, ScreenShareItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent gives the row its layout params from the XML root, and attachToRoot
        // is false because RecyclerView adds the view itself.
        return new AppViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_ssf_app, parent, false));
    }

    /**
     * Finds the icon and name views once per inflated row, so later binds reuse them without
     * calling findViewById again.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        private WebImageView iconView;
        private TextView nameView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.iconView = (WebImageView) itemView.findViewById(R.id.ssf_app_icon);
            this.nameView = (TextView) itemView.findViewById(R.id.ssf_app_name);
        }
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        final SSFAppModel app = (SSFAppModel) this.apps.get(position);
        holder.iconView.loadImageUrl(app.getIcon(), 20);
        holder.nameView.setText(app.getName());
        // The listener is replaced on every bind, so a recycled holder reports the app at its
        // current position instead of the one it showed before.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SSFAppAdapter.this.listener.onAppClick(app);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    /**
     * A null list is ignored and the current apps stay. Otherwise the elements are copied in, so
     * later changes to the caller's list show only after the next call. The clear, copy and notify
     * all run in that order inside the Runnable given to BitmapUtil.runOnWorker.
     */
    public void updateApps(final List apps) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (apps != null) {
                    SSFAppAdapter.this.apps.clear();
                    SSFAppAdapter.this.apps.addAll(apps);
                    SSFAppAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }
}
