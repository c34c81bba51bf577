/*
 * Backs both transfer lists with an in-memory list of Meta rows, each showing a label, status text
 * and upload progress. Every mutating method queues its change, together with
 * notifyDataSetChanged, through BitmapUtil.runOnWorker, so the change is applied after the call
 * returns. getView rebuilds each row from upload type, media type and state. setJsonItems converts
 * saved history entries into Meta and then follows the same path as setItems.
 */
package com.fenvirel.transfer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.model.JsonMeta;
import com.fenvirel.transfer.model.Meta;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.TimeFormat;

public class TransferListAdapter extends BaseAdapter {

	private List<Meta> items = new ArrayList<Meta>();
	private Context context;

	public TransferListAdapter(Context context) {
		this.context = context;
	}

	public void prependItem(final Meta meta) {
		BitmapUtil.runOnWorker(new Runnable() {

			@Override
			public void run() {
				items.add(0, meta);
				notifyDataSetChanged();
			}
		});
	}

	public void clearItems() {
		BitmapUtil.runOnWorker(new Runnable() {

			@Override
			public void run() {
				items.clear();
				notifyDataSetChanged();
			}
		});
	}

	public void removeItem(final Meta meta) {
		BitmapUtil.runOnWorker(new Runnable() {

			@Override
			public void run() {
				// Scans from the end and stops at the first uuid equal by ==, so only the last
				// matching entry is removed. With no match the list is unchanged, but the list is
				// still notified.
				for (int i = items.size() - 1; i >= 0; i--) {
					if (items.get(i).getUuid() == meta.getUuid()) {
						items.remove(i);
						break;
					}
				}
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public Meta getItem(int position) {
		return items.get(position);
	}

	public void replaceItem(final Meta meta) {
		BitmapUtil.runOnWorker(new Runnable() {

			@Override
			public void run() {
				for (int i = items.size() - 1; i >= 0; i--) {
					if (items.get(i).getUuid() == meta.getUuid()) {
						// Uses the same backward scan as removeItem; the new Meta object takes the
						// old one's position.
						items.set(i, meta);
						break;
					}
				}
				notifyDataSetChanged();
			}
		});
	}

	public void setItems(final List<Meta> list) {
		BitmapUtil.runOnWorker(new Runnable() {

			@Override
			public void run() {
				// The caller's list is read when the runnable runs, not at call time, and its
				// elements are copied into the adapter's own list.
				items.clear();
				items.addAll(list);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes whenever something is prepended or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(context, R.layout.u6, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) view.findViewById(R.id.yz);
			holder.percentView = (TextView) view.findViewById(R.id.Az);
			holder.statusView = (TextView) view.findViewById(R.id.Bz);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.zz);
			holder.progressBar.setMax(100);
			view.setTag(holder);
		}
		// A recycled row may have hidden progress for a finished item, so both views are made
		// visible again before binding.
		holder = (ViewHolder) view.getTag();
		holder.progressBar.setVisibility(View.VISIBLE);
		holder.percentView.setVisibility(View.VISIBLE);

		Meta meta = items.get(position);
		String tag = "";
		// The label prefix comes from upload type, then media type. Type 1 covers media 0 to 2;
		// types 2 and 4 share one leading string plus media 0 to 3; type 3 uses a single string;
		// any other combination leaves the prefix empty. For example, upload type 2 with media 1
		// gives Dp + Si + "  -  " before the name.
		switch (meta.getUploadType()) {

		case 1:
			switch (meta.getMediaType()) {
			case 0:
				tag = context.getResources().getString(R.string.vi)
						+ "  -  ";
				break;
			case 1:
				tag = context.getResources().getString(R.string.Hi)
						+ "  -  ";
				break;
			case 2:
				tag = context.getResources().getString(R.string.Fi)
						+ "  -  ";
				break;
			}
			break;
		case 2:
		case 4:
			tag = context.getResources().getString(R.string.Dp);
			switch (meta.getMediaType()) {
			case 0:
				tag = tag + context.getResources().getString(R.string.Ni)
						+ "  -  ";
				break;
			case 1:
				tag = tag + context.getResources().getString(R.string.Si)
						+ "  -  ";
				break;
			case 2:
				tag = tag + context.getResources().getString(R.string.Li)
						+ "  -  ";
				break;
			case 3:
				tag = tag + context.getResources().getString(R.string.fi)
						+ "  -  ";
				break;

			default:
				break;
			}
			break;
		case 3:
			tag = context.getResources().getString(R.string.pr) + "  -  ";
			break;

		default:
			break;
		}

		// Upload type 3 rows use their own set of status strings. In both sets, state 3 appends
		// the upload time formatted by TimeFormat. Any other state calls no setText, so a recycled
		// row keeps its previous status text.
		if (meta.getUploadType() == 3) {
			switch (meta.getState()) {

			case 1: {
				holder.statusView.setText(context.getResources().getString(
						R.string.qs));
				break;
			}
			case 2: {
				holder.statusView.setText(context.getResources().getString(
						R.string.yh));
				break;
			}
			case 3: {
				holder.statusView.setText(context.getResources().getString(
						R.string.qr)
						+ " :   "
						+ TimeFormat.formatDateTime(meta.getUploadTime()));
				break;
			}
			case 4: {
				holder.statusView.setText(context.getResources().getString(
						R.string.zh));
				break;
			}

			default:
				break;
			}
		} else {
			switch (meta.getState()) {

			case 1: {
				holder.statusView.setText(context.getResources().getString(
						R.string.ps));
				break;
			}
			case 2: {
				holder.statusView.setText(context.getResources().getString(
						R.string.nb));

				break;
			}
			case 3: {
				holder.statusView.setText(context.getResources().getString(
						R.string.Ip)
						+ ": "
						+ TimeFormat.formatDateTime(meta.getUploadTime()));
				break;
			}
			case 4: {
				holder.statusView.setText(context.getResources().getString(
						R.string.Ep));
				break;
			}

			default:
				break;
			}
		}

		if (meta.getUploadType() == 3) {
			holder.titleView.setText(tag + meta.getTranscodeName());
		} else {
			holder.titleView.setText(tag + meta.getName());
		}
		// Progress is read as a 0 to 100 value to match setMax(100), so 42 fills the bar to 42 and
		// shows "42%". States 3 and 4 then hide both views.
		holder.progressBar.setProgress(meta.getProgress());
		holder.percentView.setText(meta.getProgress() + "%");
		if (meta.getState() == 3 || meta.getState() == 4) {
			holder.progressBar.setVisibility(View.GONE);
			holder.percentView.setVisibility(View.GONE);
		}

		return view;
	}

	public void setJsonItems(List<JsonMeta> items) {
		List<Meta> lists=new ArrayList<Meta>();
		for(JsonMeta json:items){
			// Each saved entry is converted by UploadQueueManager.toMeta before the list goes to
			// setItems.
			lists.add(UploadQueueManager.toMeta(json));
		}
		setItems(lists);
	}

	class ViewHolder {
		TextView titleView;
		TextView percentView;
		TextView statusView;
		ProgressBar progressBar;
	}

}
