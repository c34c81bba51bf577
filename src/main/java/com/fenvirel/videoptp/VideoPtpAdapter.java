/*
 * List adapter that shows video entries with type, name, duration, size, id, thumbnail, transfer
 * progress and a status label, keeping a full list and a filtered, sorted visible list. setModels
 * and setShowHidden refill the data and rebuild visibleModels through applyFilter, which drops
 * entries with a nonzero hide flag unless hidden entries are shown, then sorts by id descending.
 * Status labels, backgrounds and which taps act depend on the connection flag set by
 * setPtpConnected, and taps are forwarded to a PtpListener. A long press opens a popup menu whose
 * actions delete, hide or unhide, or enqueue the entry through PtpModelCache and VideoPtpManager.
 */
package com.fenvirel.videoptp;

import app.dialog.ClickItemHolder;

import app.upload.PtpModelCache;

import app.util2.Logger;

import actionsheet.PopupMenuHelper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import app.crypto.ChatFormatUtils;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;
import app.util2.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoPtpAdapter extends BaseAdapter {

    /**
     * Held weakly, so the adapter does not keep the activity from being collected.
     */
    private WeakReference<Activity> activityRef;
    private ListView listView;
    private PtpListener listener;
    /**
     * allModels holds every entry passed to setModels; visibleModels is derived from it by
     * applyFilter, and list positions index into visibleModels.
     */
    private List allModels;
    private List visibleModels;
    /**
     * Written inside a Runnable handed to BitmapUtil.runOnWorker and read by getView and the click
     * handlers.
     */
    private volatile boolean ptpConnected = false;
    private boolean showHidden = false;
    /**
     * contextMenu remembers the long-pressed position between showItemMenu and handleMenuAction;
     * it and menuDialog are created on the first long press and reused.
     */
    private ClickItemHolder contextMenu;
    private PopupMenuHelper menuDialog;

    public VideoPtpAdapter(Activity activity, ListView listView) {
        activityRef = new WeakReference<>(activity);
        this.listView = listView;
    }

    /**
     * Maps a status code from gainPtpStatus to a string resource; codes 0 and 4 share a label
     * chosen by the local flag, which getView passes as from_type == 1, and unlisted codes fall
     * back to K2.
     */
    private int getStatusTextRes(int status, boolean local) {
        switch (status) {
            case 0:
                return local ? R.string.A2 : R.string.B2;
            case 1:
                return R.string.C2;
            case 2:
                return R.string.D2;
            case 3:
                return R.string.E2;
            case 4:
                return local ? R.string.A2 : R.string.B2;
            case 5:
                return R.string.F2;
            case 6:
                return R.string.G2;
            case 7:
                return R.string.H2;
            case 8:
                return R.string.J2;
            default:
                return R.string.K2;
        }
    }

    /**
     * action 0 deletes the entry, 1 toggles its hide flag and 2 enqueues it; the value is read
     * from the tapped menu view's tag.
     */
    private void handleMenuAction(int action) {
        if (contextMenu == null || contextMenu.getPosition() < 0) {
            return;
        }
        // Looked up by the stored position in visibleModels, so the list must not have changed
        // since the menu opened.
        VideoPtpModel model = getItem(contextMenu.getPosition());
        if (action == 0) {
            // Removed from the cache and from allModels before refiltering, so it cannot reappear
            // in visibleModels; the listener receives the connection state at delete time.
            PtpModelCache.getInstance().removeModel(model);
            if (allModels != null) {
                allModels.remove(model);
            }
            applyFilter();
            if (listener != null) {
                listener.onDeleteRequested(model, ptpConnected);
            }
            notifyDataSetChanged();
            return;
        }

        if (action == 1) {
            // Toggles hide between 0 and 1; e.g. hide 0 becomes 1 and, with showHidden false,
            // applyFilter drops the entry from view.
            model.setHide(model.getHide() == 0 ? 1 : 0);
            PtpModelCache.getInstance().updateModel(model);
            applyFilter();
            notifyDataSetChanged();
            return;
        }

        if (action == 2) {
            // An entry already in the queue gets a toast instead of a second enqueue.
            if (VideoPtpManager.getInstance().isInQueue(model)) {
                ToastUtils.showToast(R.string.z2);
                return;
            }
            VideoPtpManager.getInstance().enqueue(model, null);
        }
    }

    private void showItemMenu(int position, VideoPtpModel model) {
        if (contextMenu == null) {
            contextMenu = new ClickItemHolder();
            contextMenu.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleMenuAction((Integer) v.getTag());
                    if (menuDialog != null) {
                        menuDialog.dismiss();
                    }
                }
            });
        }
        contextMenu.setPosition(position);
        if (menuDialog == null) {
            menuDialog = new PopupMenuHelper();
        }

        ArrayList<String> menuItems = new ArrayList<>();
        menuItems.add(activityRef.get().getString(R.string.u2));
        // The second menu label depends on the hide flag; a null model gets the w2 label as if
        // hidden.
        if (model == null || model.getHide() != 0) {
            menuItems.add(activityRef.get().getString(R.string.w2));
        } else {
            menuItems.add(activityRef.get().getString(R.string.v2));
        }
        // The third item is offered only for from_type 1 entries with status 1 and slice_status 0
        // that are not already queued.
        if (model != null && model.getFrom_type() == 1
                && model.getStatus() == 1
                && model.getSlice_status() == 0
                && !VideoPtpManager.getInstance().isInQueue(model)) {
            menuItems.add(activityRef.get().getString(R.string.y2));
        }
        menuDialog.show(menuItems.toArray(new String[menuItems.size()]), activityRef.get(), listView, contextMenu);
    }

    @Override
    public int getCount() {
        if (visibleModels != null) {
            return visibleModels.size();
        }
        return 0;
    }

    @Override
    public VideoPtpModel getItem(int position) {
        // Returns null when nothing is visible; getView skips binding for a null model.
        if (visibleModels != null && visibleModels.size() > 0) {
            return (VideoPtpModel) visibleModels.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the filter or sort changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and recycled; the ViewHolder in the tag caches the child lookups.
        if (convertView == null) {
            convertView = View.inflate(activityRef.get(), R.layout.L6, null);
            ViewHolder holder = new ViewHolder();
            holder.typeText = (TextView) convertView.findViewById(R.id.WC);
            holder.nameText = (TextView) convertView.findViewById(R.id.YC);
            holder.durationText = (TextView) convertView.findViewById(R.id.VC);
            holder.sizeText = (TextView) convertView.findViewById(R.id.aD);
            holder.statusText = (TextView) convertView.findViewById(R.id.Cz);
            holder.progressText = (TextView) convertView.findViewById(R.id.Az);
            holder.thumbnail = (WebImageView) convertView.findViewById(R.id.XC);
            holder.thumbnail.setDefaultDrawable(R.mipmap.g);
            holder.thumbnail.setMaxBitmapSize(BitmapUtil.dpToPx(120));
            holder.thumbnail.setRoundCornersPixels(true, -1, BitmapUtil.dpToPx(10));
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ZC);
            holder.idText = (TextView) convertView.findViewById(R.id.bD);
            convertView.setTag(holder);
        }

        VideoPtpAdapter.ViewHolder holder = (VideoPtpAdapter.ViewHolder) convertView.getTag();
        VideoPtpModel model = getItem(position);
        if (model != null) {
            holder.typeText.setText(model.getFrom_type() == 1 ? R.string.o2 : R.string.p2);
            holder.nameText.setText(model.gainShowName());
            holder.durationText.setText(activityRef.get().getString(R.string.q2) + "：" + CommonUtils.formatDurationShort(model.getSlice_duration().intValue()));
            holder.sizeText.setText(activityRef.get().getString(R.string.r2) + "：" + ChatFormatUtils.formatSize(model.getSlice_size()));
            holder.idText.setText(activityRef.get().getString(R.string.s2) + "：" + model.getSlice_id());

            // The thumbnail loads from the image path only when it is non-empty and slice_status
            // is 1; otherwise the default drawable is shown. Both branches reset the corners
            // because rows are recycled.
            if (CommonUtils.isNotEmptyText(model.getImage())
                    && model.getSlice_status() == 1) {
                holder.thumbnail.setRoundCornersPixels(true, -1, BitmapUtil.dpToPx(10));
                holder.thumbnail.setImagePath(model.getImage());
            } else {
                holder.thumbnail.setRoundCornersPixels(true, -1, BitmapUtil.dpToPx(10));
                holder.thumbnail.setDefaultDrawable(R.mipmap.g);
            }

            // Progress shows only for trans_status 1, 5 or 6 and is hidden otherwise, so a
            // recycled row does not keep a stale percentage.
            if (model.getTrans_status() == 1 || model.getTrans_status() == 5 || model.getTrans_status() == 6) {
                holder.progressText.setVisibility(View.VISIBLE);
                holder.progressText.setText("Progress：" + model.getTrans_progress() + "%");
            } else {
                holder.progressText.setVisibility(View.GONE);
            }

            // Computed once to pick label, background and tap behaviour; the tap handler
            // recomputes it because the connection or model may change before the tap.
            int status = model.gainPtpStatus(ptpConnected);
            holder.statusText.setText(getStatusTextRes(status, model.getFrom_type() == 1));

            // from_type 2 entries use background c for status 5 or 6 and b otherwise; other
            // entries use a for 0, c for 4, 5 or 6, and b otherwise.
            if (model.getFrom_type() == 2) {
                if (status == 5 || status == 6) {
                    holder.statusText.setBackgroundResource(R.drawable.c);
                } else {
                    holder.statusText.setBackgroundResource(R.drawable.b);
                }
            } else {
                if (status == 0 || status == 4 || status == 5 || status == 6) {
                    holder.statusText.setBackgroundResource(status == 0 ? R.drawable.a : R.drawable.c);
                } else {
                    holder.statusText.setBackgroundResource(R.drawable.b);
                }
            }

            // When connected, status 4 routes to onStatusClicked and 5 or 6 to onStopTransfer,
            // decided again at tap time.
            if (ptpConnected && (status == 4 || status == 5 || status == 6)) {
                holder.statusText.setClickable(true);
                holder.statusText.setOnClickListener(v -> {
                    if (listener == null) {
                        notifyDataSetChanged();
                    } else if (ptpConnected) {
                        Logger.log("sloth-->ptp, render click status: " + model.gainPtpStatus(ptpConnected));
                        if (model.gainPtpStatus(ptpConnected) == 4) {
                            listener.onStatusClicked(model, ptpConnected, model.gainPtpStatus(ptpConnected));
                        } else if (model.gainPtpStatus(ptpConnected) == 5 || model.gainPtpStatus(ptpConnected) == 6) {
                            listener.onStopTransfer(model);
                            // trans_status is set to 4 locally right after asking to stop, so the
                            // row redraws without waiting for an update.
                            model.setTrans_status(4);
                            notifyDataSetChanged();
                        }
                    } else {
                        ToastUtils.showToast(R.string.t2);
                    }
                });
            } else if (!ptpConnected && status == 0 && model.getFrom_type() == 1) {
                // When disconnected, a local entry with status 0 is tappable only to show the t2
                // toast.
                holder.statusText.setClickable(true);
                holder.statusText.setOnClickListener(v -> {
                    if (!ptpConnected) {
                        ToastUtils.showToast(R.string.t2);
                    }
                });
            } else {
                // Clickability is turned off rather than removing the listener; a listener left
                // from a recycled row stays attached but is not triggered while the view is not
                // clickable.
                holder.statusText.setClickable(false);
            }

            // Background reflects canPlayVideo under the current connection state.
            holder.itemLayout.setBackgroundResource(model.canPlayVideo(ptpConnected)
                    ? R.drawable.F2
                    : R.drawable.G);

            holder.itemLayout.setOnClickListener(v -> {
                Logger.log("sloth-->ptp,  click item iVideoPtp: " + listener);
                if (listener != null) {
                    listener.onItemClicked(model, ptpConnected);
                }
            });

            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The position is kept so handleMenuAction can resolve the entry later through
                    // getItem.
                    showItemMenu(position, model);
                    return true;
                }
            });
        }

        return convertView;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list do not show; null
     * or empty input clears everything.
     */
    public void setModels(List list) {
        if (allModels == null) {
            allModels = new ArrayList();
        }
        allModels.clear();
        if (list != null && list.size() > 0) {
            allModels.addAll(list);
        }
        applyFilter();
        notifyDataSetChanged();
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
        applyFilter();
        notifyDataSetChanged();
    }

    public void setListener(PtpListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is stored and the list refreshed inside a Runnable passed to
     * BitmapUtil.runOnWorker, not directly in this call.
     */
    public void setPtpConnected(boolean connected) {
        Logger.log("sloth-->ptp, updatePtpConnected， connected： " + connected);
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                ptpConnected = connected;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Rebuilds visibleModels from scratch on each call; callers invoke notifyDataSetChanged
     * afterward.
     */
    public void applyFilter() {
        if (visibleModels == null) {
            visibleModels = new ArrayList();
        }
        visibleModels.clear();
        if (allModels == null || allModels.size() <= 0) {
            return;
        }
        if (showHidden) {
            visibleModels.addAll(allModels);
        } else {
            for (VideoPtpModel model : (List<VideoPtpModel>) allModels) {
                if (model.getHide() == 0) {
                    visibleModels.add(model);
                }
            }
        }
        if (visibleModels != null && visibleModels.size() > 1) {
            // Sorts by id descending by comparing the second entry with the first, e.g. ids 3, 7,
            // 5 become 7, 5, 3.
            Collections.sort(visibleModels,
                    new Comparator() {
                        public int compareById(VideoPtpModel module1, VideoPtpModel module2) {
                            return module2.getId().compareTo(module1.getId());
                        }

                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareById((VideoPtpModel) o1, (VideoPtpModel) o2);
                        }
                    });
        }
    }

    /**
     * Receives row taps, status taps and delete requests, most with the connection state at the
     * moment of the tap.
     */
    public interface PtpListener {

        void onItemClicked(VideoPtpModel model, boolean ptpConnected);

        void onStatusClicked(VideoPtpModel model, boolean ptpConnected, int status);

        void onStopTransfer(VideoPtpModel model);

        void onDeleteRequested(VideoPtpModel model, boolean ptpConnected);
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private class ViewHolder {
        RelativeLayout itemLayout;
        TextView nameText;
        TextView typeText;
        TextView durationText;
        TextView sizeText;
        TextView idText;
        TextView statusText;
        TextView progressText;
        WebImageView thumbnail;
    }
}
