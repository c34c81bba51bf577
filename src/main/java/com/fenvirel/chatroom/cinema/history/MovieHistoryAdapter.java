/*
 * Binds movie history rows, each from a CinemaModel, to a cover, name, short duration, time-ago
 * and intro. setMovies replaces the contents with one entry per movie id and then refreshes.
 * getItem casts from the raw list, and getView binds rows through a ViewHolder kept in each view's
 * tag.
 */
package com.fenvirel.chatroom.cinema.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MovieHistoryAdapter extends BaseAdapter {
    /**
     * Starts empty and is only replaced wholesale by setMovies, so getCount is 0 before the first
     * load.
     */
    private List movies = new ArrayList();
    private Context context;

    public MovieHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CinemaModel getItem(int i) {
        // No bounds check: the position must be below getCount.
        return (CinemaModel) movies.get(i);
    }

    /**
     * Hands the work to BitmapUtil.runOnWorker, so the list changes when that runnable runs rather
     * than on return. Null input keeps the current list and only triggers a refresh.
     */
    public void setMovies(final List models) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (models != null) {
                    // Keep one entry per movie id
                    HashMap map = new HashMap();
                    // Later entries overwrite earlier ones with the same id: for ids [5, 7, 5] the
                    // second id-5 model is kept, giving two rows. The resulting order follows
                    // HashMap iteration, not the input order.
                    for (Object object : models) {
                        map.put(((CinemaModel) object).getMovie().getId(), (CinemaModel) object);
                    }
                    movies.clear();
                    movies.addAll(map.values());
                }
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getCount() {
        return movies.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        WebImageView cover;
        ImageView actionButton;
        TextView nameView;
        TextView introView;
        TextView durationView;
        TextView timeView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Fresh views are inflated with a ViewHolder once; recycled ones reuse it.
        if (view == null) {
            view = View.inflate(context, R.layout.C4, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.cover = (WebImageView) view.findViewById(R.id.hh);
            viewHolder.actionButton = (ImageView) view.findViewById(R.id.mh);
            viewHolder.nameView = (TextView) view.findViewById(R.id.lh);
            viewHolder.introView = (TextView) view.findViewById(R.id.kh);
            viewHolder.durationView = (TextView) view.findViewById(R.id.ih);
            viewHolder.timeView = (TextView) view.findViewById(R.id.oh);
            view.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        CinemaModel model = getItem(i);

        // Fields are only bound when the entry has a movie.
        if (model.getMovie() != null) {
            viewHolder.cover.setImageUrl(model.getMovie().getCover());
            viewHolder.nameView.setText(model.getMovie().getName());
            viewHolder.durationView.setText(CommonUtils.formatDurationShort(model.getMovie().getDuration()));
            // Time-ago comes from the CinemaModel's own time, not from the movie.
            viewHolder.timeView.setText(CommonUtils.formatTimeAgo(model.getTime()));
            viewHolder.introView.setText(model.getMovie().getIntro());

            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.parseIntOr(model.getMovie().getId(), 0);
                }
            });
        }
        return view;
    }
}
