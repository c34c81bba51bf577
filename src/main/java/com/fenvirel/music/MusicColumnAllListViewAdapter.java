/*
 * Holds the music column rows for MusicColumnAllActivity and draws each one as a 16:9 cover, a
 * title and a colored track count. updateData is the only way the rows change: it replaces or
 * extends the backing list and notifies the list view. getView reuses row views through ViewHolder
 * tags and binds a MusicColumnModel cast from getItem.
 */
package com.fenvirel.music;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.music.model.MusicColumnModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.CountFormatter;
import app.util2.ScreenInfo;

public class MusicColumnAllListViewAdapter extends BaseAdapter {
    private Context context;

    /**
     * Raw list of MusicColumnModel objects; getView casts each item back.
     */
    private List items = new ArrayList();

    public MusicColumnAllListViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * With reload the old rows are dropped first, so an empty or null result on reload leaves an
     * empty list. Without reload the new page is appended after the existing rows.
     */
    public void updateData(final List data, final boolean reload){
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if(reload){
                    items.clear();
                }

                if(!CommonUtils.isEmptyCollection(data)){
                    items.addAll(data);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder ;
        if(convertView == null){
            // Inflation and child lookups happen only for new rows; recycled rows reuse the holder
            // stored in their tag.
            convertView = View.inflate(context, R.layout.E4,null);
            viewHolder = new ViewHolder();

            viewHolder.image = (WebImageView) convertView.findViewById(R.id.Sh);
            viewHolder.image.setMaxBitmapSize(ScreenInfo.screenWidth - BitmapUtil.dpToPx(50));
            viewHolder.image.setDefaultDrawable(R.mipmap.g);
            viewHolder.title = (TextView) convertView.findViewById(R.id.Th);
            viewHolder.musicNumText = (TextView) convertView.findViewById(R.id.Rh);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MusicColumnModel model = (MusicColumnModel) getItem(position);

        if(model != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();

            // The cover spans the screen minus 50dp and keeps a 16:9 ratio. For example, a 1080px
            // screen where 50dp is 150px gives 930 wide and 930 * 9 / 16 = 523 high after integer
            // division.
            params.width = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(50));
            params.height = params.width * 9 / 16;
            viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.image.setLayoutParams(params);
            viewHolder.image.setImageUrl(model.getPost());
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.s));
            if(model.getName() != null){
                viewHolder.title.setText(model.getName());
            }
            String text = CountFormatter.formatCompactCount(model.getMusicNum());
            // The R.string.Ad suffix follows the formatted count, and the span covers only the
            // first text.length() characters, so only the number gets R.color.s.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text + context.getResources().getString(R.string.Ad));
            ssb.setSpan(span, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            viewHolder.musicNumText.setText(ssb);
        }
        return convertView;
    }

    class ViewHolder{
        WebImageView image;
        TextView title;
        TextView musicNumText;
    }
}
