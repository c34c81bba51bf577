/*
 * Backs a ListView of saved URL favorites, kept sorted newest first by getTime. A tap reports the
 * entry to an OnItemActionListener, and a long press opens a two-entry action menu. setItems
 * copies the caller's list, sorts it and refreshes, and getView binds each row and wires both
 * gestures. showContextMenu records the pressed position in a shared ClickItemHolder, and
 * onMenuAction later reads that position back to either copy the entry's URL or delete it. The
 * activity is held weakly, so each use of activityRef.get() depends on the activity still being
 * alive.
 */
package com.fenvirel.chatroom.cinema.adapter;

import app.dialog.ClickItemHolder;

import actionsheet.PopupMenuHelper;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.ToastUtils;

import com.fenvirel.chatroom.model.UrlFavoritesModel;
import com.fenvirel.synchfun.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoNetworkAdapter extends BaseAdapter {
    /**
     * Raw list of UrlFavoritesModel, created by the first setItems call and owned by the adapter;
     * until then it is null, which getCount and getItem treat as empty.
     */
    private List favorites;

    private WeakReference<Activity> activityRef;
    private OnItemActionListener itemListener;
    private ListView listView;

    private ClickItemHolder contextMenu;
    private PopupMenuHelper actionDialog;

    public VideoNetworkAdapter(Activity activity, ListView listView) {
        this.activityRef = new WeakReference<>(activity);
        this.listView = listView;
    }

    /**
     * Resolves the menu entry at index actionId against the ids stored by showContextMenu, using
     * the holder's view type as the row position; e.g. after a long press on row 3, index 1 maps
     * to id 1 and copies row 3's URL, while index 0 maps to id 2 and deletes row 3.
     */
    private void onMenuAction(int actionId) {
        final ClickItemHolder tag = contextMenu;
        if (tag == null) {
            return;
        }
        // A negative view type means no row position was recorded, so nothing is acted on.
        if (tag.getViewType() < 0) {
            return;
        }

        ArrayList actions = tag.getItems();
        if (actions != null && actionId < actions.size()) {
            // Any action other than delete (2) copies the URL
            if (((Integer) actions.get(actionId)).intValue() != 2) {
                // Any failure here, including a cleared activity reference giving null, falls to
                // the catch and shows the second toast instead of the first.
                try {
                    UrlFavoritesModel favoritesModel = getItem(tag.getViewType());
                    ClipboardManager clipboard = (ClipboardManager) activityRef.get().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", favoritesModel.getUrl());
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.show(R.string.a6);
                } catch (Exception e) {
                    ToastUtils.show(R.string.Z5);
                }
                return;
            }

            // Deletion removes by object, re-sorts, tells the listener which model went, then
            // redraws; a failure is only printed.
            try {
                UrlFavoritesModel favoritesModel = getItem(tag.getViewType());
                if (favorites != null) {
                    favorites.remove(favoritesModel);
                }
                sortItems();
                if (itemListener != null) {
                    itemListener.onItemDelete(favoritesModel);
                }

                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The holder and popup are built on first use and reused afterwards, so the click listener is
     * attached once; only the view type and the item ids are set again on each call.
     */
    private void showContextMenu(int viewType) {

        if (contextMenu == null) {
            contextMenu = new ClickItemHolder();
            contextMenu.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuAction((Integer) view.getTag());
                    if (actionDialog != null) {
                        actionDialog.dismiss();
                    }
                }
            });
        }
        contextMenu.setViewType(viewType);
        if (actionDialog == null) {
            actionDialog = new PopupMenuHelper();
        }

        // Names and ids are parallel lists in the same order, so menu entry i shows actionNames[i]
        // and resolves to actions[i].
        ArrayList actionNames = new ArrayList();
        ArrayList actions = new ArrayList();
        actionNames.add(activityRef.get().getString(R.string.m6));
        actions.add(2);
        actionNames.add(activityRef.get().getString(R.string.Ef));
        actions.add(1);

        contextMenu.setItems(actions);

        String[] names = new String[actionNames.size()];
        String[] actionName = (String[]) actionNames.toArray(names);

        actionDialog.show(actionName, activityRef.get(), listView, contextMenu);
    }

    @Override
    public UrlFavoritesModel getItem(int i) {
        if (favorites != null && favorites.size() > 0) {
            return (UrlFavoritesModel) favorites.get(i);
        }
        return null;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list don't show until
     * the next call; null or empty input leaves the adapter empty.
     */
    public void setItems(List favorites) {
        if (this.favorites == null) {
            this.favorites = new ArrayList();
        }
        this.favorites.clear();
        if (favorites != null && favorites.size() > 0) {
            this.favorites.addAll(favorites);
        }
        sortItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if (favorites != null) {
            return favorites.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Only a fresh view is inflated and given an ItemViewHolder; recycled views reuse the
        // holder from their tag.
        if (view == null) {
            view = View.inflate(activityRef.get(), R.layout.E6, null);
            ItemViewHolder holder = new ItemViewHolder();
            holder.container = (RelativeLayout) view.findViewById(R.id.fC);
            holder.indexView = (TextView) view.findViewById(R.id.eC);
            holder.nameView = (TextView) view.findViewById(R.id.gC);

            view.setTag(holder);
        }

        ItemViewHolder holder = (ItemViewHolder) view.getTag();
        final UrlFavoritesModel favorite = getItem(position);
        if (favorite != null) {
            // Shows a 1-based index, e.g. position 0 displays "1".
            holder.indexView.setText(position + 1 + "");
            holder.nameView.setText(favorite.getName());
            // Listeners are set on every bind so they capture this position and model rather than
            // those of the view's previous row.
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (itemListener != null) {
                        itemListener.onItemClick(favorite);
                    }
                }
            });
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    showContextMenu(position);
                    return true;
                }
            });
        }

        return view;
    }


    public void setItemListener(OnItemActionListener itemListener) {
        this.itemListener = itemListener;
    }

    private class ItemViewHolder {
        RelativeLayout container;
        TextView nameView;//名字
        TextView indexView;//序号
    }

    public interface OnItemActionListener {
        void onItemClick(UrlFavoritesModel favorite);

        void onItemDelete(UrlFavoritesModel favorite);
    }

    /**
     * Public so callers can re-sort on demand; lists of 0 or 1 entries are left untouched.
     */
    public void sortItems() {
        if (favorites != null && favorites.size() > 1) {
            Collections.sort(favorites, new Comparator<UrlFavoritesModel>() {

                @Override
                public int compare(UrlFavoritesModel lhs, UrlFavoritesModel rhs) {
                    long t1 = rhs.getTime();
                    long t0 = lhs.getTime();
                    // Descending by time: for times 100 and 200, compare(100-item, 200-item)
                    // returns 1, so the 200 entry comes first. Comparing rather than subtracting
                    // keeps a long difference from being cut to int.
                    return t1 == t0 ? 0 : (t1 > t0 ? 1 : -1);
                }
            });
        }
    }
}
