/*
 * Grid adapter for gift choices with single selection: each row shows a gift's preview image, name
 * and price. Tapping a row selects it, or clears the selection if that row is already selected.
 * selectedPosition is the one shared piece of state: the click handler updates it, tells the
 * OnGiftSelectListener, and calls notifyDataSetChanged so every visible row repaints its
 * background from it.
 */
package com.fenvirel.view.gift.svga;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.gift.svga.models.GiftDataModel;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;

public class GiftAdapter extends BaseAdapter {
    private List<GiftDataModel> gifts = new ArrayList<>();
    private Context context;
    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    private GiftAdapter.OnGiftSelectListener selectionListener;
    private boolean selectionEnabled = false;

    public GiftAdapter(Context context) {
        this.context = context;
    }

    public void setGifts(final List gifts) {
        // The replacement runs inside the runnable given to BitmapUtil.runOnWorker: the list is
        // cleared, refilled with the new entries (left empty for null), and the adapter is
        // notified.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                GiftAdapter.this.gifts.clear();
                if (gifts != null) {
                    GiftAdapter.this.gifts.addAll(gifts);
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setSelectionListener(GiftAdapter.OnGiftSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each recycled view is inflated once and its children are cached in a ViewHolder tag, so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_gift,null);
            ViewHolder holder = new ViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.gift_container);
            holder.imageView = (WebImageView) convertView.findViewById(R.id.gift_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.gift_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.gift_price);
            holder.imageView.setMaxBitmapSize(BitmapUtil.dpToPx(80));
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final GiftDataModel gift = gifts.get(position);
        if (gift != null){
            holder.imageView.setImageUrl(gift.getGiftPreview());
            holder.nameView.setText(gift.getName());
            // The price text is the price followed by the gift_price_unit string.
            holder.priceView.setText(gift.getPrice() + context.getString(R.string.gift_price_unit));
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row again clears it, so the listener receives null; tapping
                // any other row moves the selection there and passes that row's gift.
                if (selectedPosition != position){
                    selectedPosition = position;
                }
                else{
                    selectedPosition = -1;
                }
                if (selectionListener != null) {
                    selectionListener.onGiftSelected(selectedPosition == -1 ? null : gift);
                }
                notifyDataSetChanged();
            }
        });

        // The background is reset on every bind, so a recycled view never keeps another row's
        // highlight.
        holder.container.setBackgroundColor(selectedPosition == position ? context.getResources().getColor(R.color.gift_selected)
                : context.getResources().getColor(R.color.gift_unselected));
        return convertView;
    }

    private class ViewHolder{
        RelativeLayout container;
        WebImageView imageView;
        TextView nameView;
        TextView priceView;
    }

    public interface OnGiftSelectListener{
        void onGiftSelected(GiftDataModel giftDataModel);
    }
}
