/*
 * List adapter for music rows that tracks each item's state from 0 to 4 and changes it only
 * through guarded transitions. startDownload moves 1 to 2, cancelDownload 2 to 1,
 * onDownloadFinished 2 to 3, startPlaying 3 to 4 and stopPlaying 4 to 3. Any call made in the
 * wrong state does nothing. getView picks the icon from the state; a tap on the icon forwards a
 * download, play or pause to the listener according to the state at tap time. A tap on the row
 * passes the item to onChoose once it has a local path.
 */
package com.fenvirel.material;

import music.VideoPtpManager;

import android.content.Context;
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
import app.util2.CommonUtils;

public class ChooseAdapter extends BaseAdapter {
    /**
     * Raw list of MusicModel. Its contents change only inside the runnable that setItems posts.
     */
    private List musicList = new ArrayList();
    private Context context;

    /**
     * Receives download, play, pause and choose requests; while it is null, taps do nothing.
     */
    private VideoPtpManager listener;

    public ChooseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Also stores the local path, which the row click listener requires before an item can be
     * chosen.
     */
    public void onDownloadFinished(final int position, final String localPath) {
        if (getItem(position).getState() == 2) {
            getItem(position).setState(3);
            getItem(position).setLocalPath(localPath);
            // Each state change hands the refresh to BitmapUtil.runOnWorker instead of calling
            // notifyDataSetChanged directly.
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void startDownload(final int position) {
        if (getItem(position).getState() == 1) {
            getItem(position).setState(2);
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Returning to state 1 lets another icon tap request the download again.
     */
    public void cancelDownload(final int position) {
        if (getItem(position).getState() == 2) {
            getItem(position).setState(1);
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public MusicModel getItem(int position) {
        // The list is raw, so the cast happens here; a bad position fails in List.get.
        return (MusicModel) musicList.get(position);
    }

    public void stopPlaying(final int position) {
        if (getItem(position).getState() == 4) {
            getItem(position).setState(3);
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable across setItems.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final MusicModel music = (MusicModel) musicList.get(position);
        ViewHolder holder;

        // A new row is inflated only when no recycled view is offered; otherwise the holder stored
        // in the view's tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.t4, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.Pi);
            holder.singerView = (TextView) convertView.findViewById(R.id.Oi);
            holder.durationView = (TextView) convertView.findViewById(R.id.Qi);
            holder.iconView = (ImageView) convertView.findViewById(R.id.Ni);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleView.setText(music.getName());
        holder.singerView.setText(music.getSingerName());
        holder.durationView.setText(music.getMusicDuration());
        // States 0, 1 and 2 all show the same icon; 3 and 4 each have their own.
        switch (music.getState()) {
            case 0: // 初始化
            case 1: // 待下载
                holder.iconView.setImageResource(R.drawable.c0);
                break;
            case 2: // 正在下载
                holder.iconView.setImageResource(R.drawable.c0);
                holder.iconView.setClickable(false);
                break;
            case 3: //未播放
                holder.iconView.setImageResource(R.drawable.Z0);
                break;
            case 4: // 正在播放
                holder.iconView.setImageResource(R.drawable.U0);
                break;
        }
        // Reads the captured item's state at tap time. State 1 asks for a download using the
        // parsed id and url, 3 plays the local path, 4 pauses, and 0 or 2 do nothing.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    switch (music.getState()) {
                        case 1: { // 待下载
                            listener.onDownload(position, CommonUtils.parseInt(
                                            music.getId()),
                                    music.getUrl());
                            break;
                        }
                        case 3: { //未播放
                            listener.onPlay(position, music.getLocalPath());
                            break;
                        }
                        case 4: // 正在播放
                            listener.onPause();
                            break;
                    }
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the item up by position at tap time and offers it only when its local path
                // is non-empty.
                MusicModel choose = getItem(position);
                if (!CommonUtils.isEmptyText(choose.getLocalPath())) {
                    if (listener != null) {
                        listener.onChoose(choose);
                    }
                }
            }
        });
        return convertView;
    }

    public void startPlaying(final int position) {
        if (getItem(position).getState() == 3) {
            getItem(position).setState(4);
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * items is read only when the posted runnable runs, so whatever it holds at that moment is
     * what gets shown.
     */
    public void setItems(final List items) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                musicList.clear();
                musicList.addAll(items);
                notifyDataSetChanged();
            }
        });
    }

    public void setListener(VideoPtpManager listener) {
        this.listener = listener;
    }

    /**
     * Cached in each row's tag so getView skips findViewById on recycled rows.
     */
    class ViewHolder {
        TextView titleView, singerView, durationView;
        ImageView iconView;
    }
}
