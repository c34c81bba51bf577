/*
 * Lists transfers still in progress. When the fragment is created, it takes a one-time snapshot of
 * the upload queue's transcode entries followed by its upload entries. The snapshot is copied into
 * a fresh list for the adapter; later changes arrive only through TransferListActivity, which
 * edits this fragment's adapter directly.
 */
package com.fenvirel.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvirel.transfer.model.Meta;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;

public class CurrentFragment extends Fragment {
	private ListView listView;
	protected TransferListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new TransferListAdapter(getContext());

		List<Meta> items = new ArrayList<>();
		items.addAll(UploadQueueManager.getInstance().transcodeList);
		items.addAll(UploadQueueManager.getInstance().uploadList);
		adapter.setItems(items);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = new ListView(getContext());
		listView.setDividerHeight(BitmapUtil.dpToPx(8));
		listView.setAdapter(adapter);
		return listView;
	}

}
