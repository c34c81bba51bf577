/*
 * Backs a list of music entries in which each row shows the name, the singer and a status text:
 * the duration for status 4, and a fixed string for status 3, status 2 or any other value. A tap
 * on a status-4 row plays all status-4 entries, starting at the tapped one. A tap on any other row
 * shows a toast with the same string as its status text. A long press passes the view and position
 * to an optional listener.
 */
package com.fenvirel.social.space;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;

import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

public class SpaceMusicListAdapter extends BaseAdapter {

	private SpaceActivity.OnItemViewListener listener;
	private List musics = new ArrayList();
	private SpaceActivity activity;
	private int selectedIndex = -1;

	public SpaceMusicListAdapter(SpaceActivity activity) {
		this.activity = activity;
	}

	public void setMusics(final List musics) {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				// A null or empty input stores null rather than an empty list, and getCount
				// reports zero rows for null.
				SpaceMusicListAdapter.this.musics = CommonUtils.isEmptyCollection(musics) ? null : new ArrayList(musics);
				notifyDataSetChanged();
			}
		});
	}

	public void setListener(SpaceActivity.OnItemViewListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		if (musics == null) {
			return 0;
		}
		return musics.size();
	}

	@Override
	public Object getItem(int position) {
		if (musics == null) {
			return null;
		}
		return musics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MusicViewHolder holder;
		// Views are inflated once per recycled row and then reached through the holder stored in
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.t4, null);
			holder = new MusicViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.Ni);
			holder.name = (TextView) convertView.findViewById(R.id.Pi);
			holder.singer = (TextView) convertView.findViewById(R.id.Oi);
			holder.status = (TextView) convertView.findViewById(R.id.Qi);

			convertView.setTag(holder);
		} else {
			holder = (MusicViewHolder) convertView.getTag();
		}
		final MusicModel model = (MusicModel) musics.get(position);
		holder.name.setText(model.getName());
		holder.name.setText(model.getName());
		holder.singer.setText(model.getSingerName());
		
		// The status chain checks 4, then 3, then 2, and any other value falls to the last string.
		// The click handler repeats the same mapping so the toast matches this text.
		if (((MusicModel)musics.get(position)).getStatus() == 4) {
			holder.status.setText(model.getMusicDuration());
		} else {
			if (((MusicModel)musics.get(position)).getStatus() == 3) {
				holder.status.setText(R.string.zh);
			} else {
				if (((MusicModel)musics.get(position)).getStatus() == 2) {
					holder.status.setText(R.string.yh);
				} else {
					holder.status.setText(R.string.qs);
				}
			}
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int messageRes;
				if (((MusicModel) musics.get(position)).getStatus() == 4) {
					// play only the playable entries, starting at the clicked one
					ArrayList modelList = new ArrayList();
					// Maps the clicked position into the filtered list. Example: statuses [4, 2,
					// 4, 4], tap at 2: modelList holds entries 0, 2, 3, so playIndex = 1.
					int playIndex = 0;
					for (int i = 0; i < musics.size(); i++) {
						if (((MusicModel) musics.get(i)).getStatus() == 4) {
							modelList.add((MusicModel) musics.get(i));
							if (position == i) {
								playIndex = modelList.size() - 1;
							}
						}
					}
					ActivityNavigator.playMusicList(activity, MusicUtils.musicModelsToColumnModels(modelList), playIndex,
							MusicDataManager.MusicSource.SOCIAL);
					return;
				}
				// A row that is not playable only shows a toast and starts no playback.
				if (((MusicModel) musics.get(position)).getStatus() == 3) {
					messageRes = R.string.zh;
				} else if (((MusicModel) musics.get(position)).getStatus() == 2) {
					messageRes = R.string.yh;
				} else {
					messageRes = R.string.qs;
				}
				Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returns false when no listener is set, so the long press is not consumed and
				// normal handling goes on.
				if (listener != null) {
					listener.onViewAction(v, position);
					return true;
				}
				return false;
			}
		});
		return convertView;
	}

	class MusicViewHolder {
		ImageView cover;
		TextView name;
		TextView singer;
		TextView status;
	}
}
