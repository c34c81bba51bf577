/*
 * Lists VideoTag names in rows, loading the tags under a root tag through VideoTagManager when the
 * adapter is constructed. The fetch result and later insertions are applied inside runnables
 * passed to BitmapUtil.runOnWorker, each followed by notifyDataSetChanged. tags stays null until
 * the fetch result arrives, and also when the fetch fails or returns nothing; getCount then
 * reports zero rows.
 */
package com.fenvirel.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.model.VideoTag;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.VideoTagManager;

public class TagListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Null means no rows; the fetch result replaces it wholesale rather than merging.
     */
    private List tags;

    public TagListAdapter(Context c, int rootTag) {
        this.context = c;
        VideoTagManager.getInstance().fetchTags(rootTag, new VideoTagManager.TagCallback() {
            @Override
            public void onResult(boolean ok, Collection tags) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        if (!ok || CommonUtils.isEmptyCollection(tags)) {
                            TagListAdapter.this.tags = null;
                        } else {
                            // The tags are copied into an ArrayList, which addTagAt later inserts
                            // into.
                            TagListAdapter.this.tags = new ArrayList(tags);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Needs tags to be non-null, which means a successful, non-empty fetch, and a location from 0
     * to the current size; for example, with 3 tags a location of 3 appends at the end.
     */
    public void addTagAt(final int location, final VideoTag tag) {
        try {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    tags.add(location, tag);
                    notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            Logger.error("TagListAdapter addTagAtLocation error %s", e);
        }
    }

    @Override
    public int getCount() {
        if (tags == null) {
            return 0;
        }
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        if (tags == null) {
            return null;
        }
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is given; the text is set every time so
        // recycled rows show the new name.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.K4, null);
        }

        TextView textView = (TextView)convertView.findViewById(R.id.ui);
        String name = ((VideoTag)tags.get(position)).getName();
        textView.setText(name);

        return convertView;
    }
}
