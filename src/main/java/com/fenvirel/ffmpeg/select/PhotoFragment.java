/*
 * Fragment that lists the device's image albums as folders and, after a folder is tapped, shows
 * its photos in a four-column grid inside the same RecyclerView. Album data arrives through a
 * LocalImageHelper callback registered in onCreate, which merges it into folderMap; onCreateView
 * and setUserVisibleHint hand that map to the folder adapter. A grid tap forwards the chosen
 * EditorSimplePhoto to selectListener, and onBackPressed lets the host go back from the grid to
 * the folder list.
 */
package com.fenvirel.ffmpeg.select;

import selection.SelectListener;

import listener.ItemListener;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.ffmpeg.VideoFolderRecyclerAdapter;
import com.fenvirel.ffmpeg.VideoGridRecyclerAdapter;
import com.fenvirel.ffmpeg.model.EditorSimplePhoto;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util2.CommonUtils;
import app.util2.BitmapUtil;

/**
 * 图片选择
 */
public class PhotoFragment extends Fragment {

	private View rootView;
	// 照片全局变量
	private Map folderMap;
	private RecyclerView recyclerView;
	private VideoFolderRecyclerAdapter folderAdapter;
	private VideoGridRecyclerAdapter gridAdapter;
	private SelectListener selectListener;

	/**
	 * Builds a fresh layout manager on each switch; the grid uses 4 columns, which
	 * SpacesItemDecoration reads back through getSpanCount.
	 */
	private void switchLayout(boolean folderLayout) {
		if (folderLayout) {
			LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(folderAdapter);
		} else {
			GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(gridAdapter);
		}
	}

	/**
	 * True means the back press was consumed by leaving the grid for the folder list; false when
	 * the folder list is already shown or no view exists yet.
	 */
	public boolean onBackPressed() {
		if (recyclerView != null && recyclerView.getAdapter() instanceof VideoGridRecyclerAdapter) {
			switchLayout(true);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared in onDestroy so the shared helper stops calling into this fragment once it is
		// gone.
		LocalImageHelper.getInstance().setCallback(new NetWorkManager.BoolResultCallback() {

			@Override
			public void onResult(boolean success) {
				if (!success) {
					return;
				}
				Map tempfolderMap = LocalImageHelper.getInstance().getAlbums();
				Set<String> keys = tempfolderMap.keySet();
				Iterator it = keys.iterator();
				// Created once; later results merge into the same map instead of replacing it.
				if (folderMap == null) {
					folderMap = new HashMap(tempfolderMap.size());
				}
				while (it.hasNext()) {
					String folderName = (String) it.next();
					List<LocalImageHelper.LocalFile> localPothos = (List<LocalImageHelper.LocalFile>) tempfolderMap
							.get(folderName);
					// Folders with no files are skipped and never appear in folderMap.
					if (CommonUtils.isNotEmptyCollection(localPothos)) {
						List<EditorSimplePhoto> temp = new ArrayList<EditorSimplePhoto>(localPothos.size());
						for (LocalImageHelper.LocalFile localFile : localPothos) {
							EditorSimplePhoto photo = new EditorSimplePhoto();
							photo.setLocalPath(localFile.getFilePath());
							temp.add(photo);
						}
						List<EditorSimplePhoto> folderList = (List<EditorSimplePhoto>) folderMap.get(folderName);
						// A folder already in the map gets the new photos appended to its existing
						// list.
						if (folderList == null) {
							folderMap.put(folderName, temp);
						} else {
							folderList.addAll(temp);
						}
					}
				}
				// With no view yet or while hidden, the map waits for onCreateView or
				// setUserVisibleHint to pass it on.
				if (folderAdapter != null && getUserVisibleHint()) {
					folderAdapter.setFolders(folderMap);
				}
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.e3, container, false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.yD);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(new SpacesItemDecoration());
		folderAdapter = new VideoFolderRecyclerAdapter();
		folderAdapter.setItemClickListener(new ItemListener() {
			@Override
			public void onItemClick(View view, int position) {
				String currnetFolder = folderAdapter.getFolderName(position);
				switchLayout(false);
				gridAdapter.setItems(folderAdapter.getFolderPhotos(currnetFolder));
			}
		});
		recyclerView.setAdapter(folderAdapter);
		// folderMap is still null here if the album scan has not reported yet.
		folderAdapter.setFolders(folderMap);
		// 初始化网格界面。
		gridAdapter = new VideoGridRecyclerAdapter(getContext());
		gridAdapter.setListener(new ItemListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Items are cast to EditorSimplePhoto; with no selectListener the tap does
				// nothing.
				EditorSimplePhoto video = (EditorSimplePhoto) gridAdapter.getItem(position);
				if (selectListener != null) {
					selectListener.onSelect(video);
				}
			}
		});
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Refreshes only when the adapter's item count differs from the folder count, e.g. 3 shown
		// against 5 in folderMap.
		if (isVisibleToUser && folderMap != null) {
			if (folderAdapter != null && folderAdapter.getItemCount() != folderMap.size()) {
				if (folderAdapter != null) {
					folderAdapter.setFolders(folderMap);
				}
			}
		}
	}

	/**
	 * Adds offsets only in grid mode, so the folder list gets none.
	 */
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		int spacing = BitmapUtil.dpToPx(5);

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (parent.getLayoutManager() instanceof GridLayoutManager) {
				GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
				int position = parent.getChildAdapterPosition(view);
				layoutManager.getItemCount();
				int columns = layoutManager.getSpanCount();
				// Each cell but the last in its row gets right spacing: with 4 columns position 2
				// gets it, position 3 does not since (3+1)%4 is 0.
				if ((position + 1) % columns != 0) {
					outRect.right = spacing;
				}
				// Only rows after the first get top spacing, from position 4 onward with 4
				// columns.
				if (position >= columns) {
					outRect.top = spacing;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		LocalImageHelper.getInstance().setCallback(null);
		super.onDestroy();
	}

	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}
}
