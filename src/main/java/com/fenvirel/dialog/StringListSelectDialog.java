/*
 * Shows a dialog with a title and a list of strings, where tapping an entry closes the dialog and
 * hands that string to the caller's listener. The constructor copies the given items into the
 * dialog's own list. onCreate then inflates the layout, finds the views and calls setupList, which
 * installs a SelectAdapter whose listener wraps the caller's. SelectAdapter keeps its own list and
 * reports a tap on a row's text view through its listener.
 */
package com.fenvirel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;

public class StringListSelectDialog extends  Dialog  {

    private TextView titleView;
    private ListView listView;
    private String title ="";
    /**
     * Filled by the constructor with a copy of the caller's items, so the dialog does not hold the
     * caller's list.
     */
    private List items = new ArrayList();
    private  ItemSelectListener listener;
    private SelectAdapter adapter;

    public StringListSelectDialog(Context context, String title, List items,ItemSelectListener listener) {
        super(context);
        this.listener = listener;
        this.title = title;
        // A null or empty argument leaves this list empty, and the dialog then shows only the
        // title.
        if (items!=null && !items.isEmpty()){
            this.items.addAll(items);
        }
    }

    private void setupList(){
        adapter = new SelectAdapter();
        adapter.setItemSelectListener(new ItemSelectListener() {
            @Override
            public void onItemSelected(String data) {
                // The dialog is dismissed before the caller is notified, and it is dismissed even
                // when there is no listener.
                dismiss();
                if (listener != null){
                    listener.onItemSelected(data);
                }
            }
        });

        listView.setAdapter(adapter);
        titleView.setText(title);
        // setItems copies into the adapter's own list and refreshes it, so the order relative to
        // setAdapter does not matter.
        adapter.setItems(items);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside closes the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.y2);
        listView = findViewById(R.id.Rw);
        titleView = findViewById(R.id.Sw);
        listView.setFooterDividersEnabled(false);
        setupList();
    }


    public interface ItemSelectListener{

        void onItemSelected(String data);
    }

    public static class SelectAdapter extends BaseAdapter{

        private ItemSelectListener listener;

        private List items;

        public List getItems() {
            // The list is created lazily, so setItems can always clear and fill it.
            if (items == null) {
                items = new ArrayList();
            }
            return items;
        }

        @Override
        public String getItem(int position) {
            // Out-of-range positions yield null, and getView then shows empty text.
            if(items!= null && position>=0 && position<items.size()){
                return (String) items.get(position);
            }
            return null;
        }

        public void setItemSelectListener(ItemSelectListener listener) {
            this.listener = listener;
        }

        public void setItems(List items) {
            // Replaces the contents instead of keeping the reference; passing null leaves the
            // adapter empty.
            getItems().clear();
            if (items != null) {
                getItems().addAll(items);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.x2, null);
            }

            // The holder is cached in the view's tag, so a recycled view skips the lookup.
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ItemViewHolder();
                holder.titleView = convertView.findViewById(R.id.dd);
                convertView.setTag(holder);
            }

            String data = getItem(position);
            if (CommonUtils.isNotEmptyText(data)) {
                holder.titleView.setText(data);
            } else {
                holder.titleView.setText("");
            }

            // The click listener sits on the text view and captures this position's string;
            // rebinding a recycled view replaces it with the new row's string.
            holder.titleView.setOnClickListener((v -> {
                if (listener!=null){
                    listener.onItemSelected(data);
                }
            }));
            return convertView;
        }

        private static class ItemViewHolder {
            TextView titleView;

        }
    }
}
