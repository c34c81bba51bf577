/*
 * Adapter for the album list. It maps each row position to a key of an album map, where each key
 * is a directory name and its value is a list of LocalFile. Each row shows the first file as a
 * cover and labels it with the album name and file count.
 */
package com.fenvirel.picker.photopicker;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class AlbumAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Album name to List of LocalImageHelper.LocalFile. It is null when there is nothing to show.
	 */
	private Map data;

	public AlbumAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Copies the map, so later keys added to or removed from the caller's map do not shift row
	 * positions. The lists inside are shared with the caller. The refresh goes through
	 * BitmapUtil.runOnWorker instead of calling notifyDataSetChanged here.
	 */
	public void setData(Map data) {
		if (data == null || data.size() <= 0)
			this.data = null;
		else
			this.data = new HashMap(data);
		BitmapUtil.runOnWorker(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public int getCount() {
		if (this.data == null)
			return 0;
		return this.data.size();
	}

	public Object getItem(int position) {
		// Positions follow the HashMap's key order. getView uses the same order, so a row and its
		// click stay matched while data is unchanged.
		Object[] keys = this.data.keySet().toArray();
		if ((keys == null) || (keys.length <= position))
			return null;
		return (String) keys[position];
	}

	public long getItemId(int position) {
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = View.inflate(this.context, R.layout.E1, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
		}
		ViewHolder holder = (ViewHolder) view.getTag();

		Object[] keys = this.data.keySet().toArray();
		if ((keys != null) && (keys.length > position)) {
			String key = (String) keys[position];
			List list = (List) this.data.get(key);
			LocalImageHelper.LocalFile lcf = null;
			
			if (!CommonUtils.isEmptyCollection(list)) {
				// The scan queries newest first, so the cover is the album's most recent image.
				lcf = (LocalImageHelper.LocalFile) list.get(0);
			}		
			// For example, an album "Screenshots" with 3 files is labelled "Screenshots(3)". An
			// empty or null list gives a count of 0 and no cover.
			holder.bind(lcf != null ? lcf.getUri() : null, String.format("%s(%s)", new Object[] { key,
					Integer.valueOf(list != null ? list.size() : 0) }));
		}
		return view;
	}

	private class ViewHolder {
		private WebImageView image;
		private TextView text;

		public ViewHolder(View imageView) {
			this.image = ((WebImageView) imageView.findViewById(com.fenvirel.synchfun.R.id.G));
			this.image.setMaxBitmapSize(BitmapUtil.dpToPx(80));
			this.text = ((TextView) imageView.findViewById(com.fenvirel.synchfun.R.id.H));
		}

		public void bind(String uri, String name) {
			
			// Clears any image left over from a recycled row before the new URI is set.
			this.image.setImageURI(null);
			this.image.setImageURI(!CommonUtils.isEmptyText(uri) ? Uri.parse(uri) : null);
			this.text.setText(name);
		}
	}
}
