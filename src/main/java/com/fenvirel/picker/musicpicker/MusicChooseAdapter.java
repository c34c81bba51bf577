/*
 * Feeds a ListView of MusicModel tracks for MusicPickerActivity and tracks which row, if any, is
 * playing. updateMusicList swaps in a copy of the activity's list. getView binds each row: a row
 * tap hands its track back to the activity, and an icon tap toggles playback through playMusic or
 * stopPlayback. selectedPosition links the two paths. It is set only when the activity reports a
 * successful start, it is cleared on a stop tap, and it decides which icon each row shows.
 */
package com.fenvirel.picker.musicpicker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.social.model.MusicModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

public class MusicChooseAdapter extends BaseAdapter {
    /**
     * Raw list whose elements getView casts to MusicModel, so every element must be one.
     */
    List musicList = new ArrayList();
    MusicPickerActivity activity;
    /**
     * -1 means no row is playing. Otherwise it holds the row whose icon shows the U0 drawable.
     */
    int selectedPosition = -1;

    public MusicChooseAdapter(MusicPickerActivity activity) {
        this.activity = activity;
    }

    public void updateMusicList(List musicList) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Copying means later changes to the caller's list don't reach the adapter until
                // the next update.
                MusicChooseAdapter.this.musicList = new ArrayList(musicList);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the tag, so findViewById runs only when a row is
        // first inflated.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.t4, null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.Pi);
            viewHolder.singerView = convertView.findViewById(R.id.Oi);
            viewHolder.durationView = convertView.findViewById(R.id.Qi);
            viewHolder.iconView = convertView.findViewById(R.id.Ni);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(((MusicModel) musicList.get(position)).getName());
        viewHolder.singerView.setText(((MusicModel) musicList.get(position)).getSingerName());
        viewHolder.durationView.setText(((MusicModel) musicList.get(position)).getMusicDuration());
        viewHolder.iconView.setImageResource(selectedPosition == position ? R.drawable.U0 : R.drawable.Z0);
        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // position.
        viewHolder.iconView.setOnClickListener(new PlayClickListener(this, position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.returnSelectedMusic((MusicModel) musicList.get(position));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView titleView;
        TextView singerView;
        TextView durationView;
        ImageView iconView;
    }

    class PlayClickListener implements View.OnClickListener {

        final int position;
        final MusicChooseAdapter adapter;

        PlayClickListener(MusicChooseAdapter adapter, int position) {
            this.position = position;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Tapping the playing row's icon stops it. Tapping any other row's icon starts that
            // row, which also replaces the earlier track, because playMusic resets the player
            // first.
            if (adapter.selectedPosition == position) {
                adapter.activity.stopPlayback(null);
                adapter.selectedPosition = -1;
            } else {
                // playMusic prepares and starts synchronously and calls back before returning, so
                // selectedPosition is already updated when notifyDataSetChanged below redraws the
                // icons. If the URL is the placeholder text, no callback runs and the selection
                // stays unchanged.
                adapter.activity.playMusic(position, ((MusicModel) musicList.get(position)).getUrl(), new PlayResultCallback(this));
            }
            adapter.notifyDataSetChanged();
        }

        class PlayResultCallback implements MusicPickerActivity.PlayCallback {

            final PlayClickListener playClickListener;
            PlayResultCallback(PlayClickListener playClickListener) {
                this.playClickListener = playClickListener;
            }

            @Override
            public void onPlayResult(boolean success) {
                if (success) {
                    playClickListener.adapter.selectedPosition = playClickListener.position;
                } else {
                    // On failure selectedPosition is left as it was and only a toast is shown.
                    ToastUtils.showToastResId(R.string.Ei);
                }
            }
        }
    }

}
