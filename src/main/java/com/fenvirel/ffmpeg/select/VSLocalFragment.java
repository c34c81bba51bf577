/*
 * Fragment that lists local video albums as folders and, after a folder is tapped, shows that
 * folder's videos in a four-column grid within one RecyclerView. Album data comes from the
 * VideoThumbLoader singleton through a callback registered in onCreateView and cleared in
 * onDestroyView; each result is turned into EditorSimpleVideo lists merged into folderMap. Grid
 * taps forward the chosen item to selectListener, and onBackPressed goes back from grid to folder
 * list.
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
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import media.VideoThumbLoader;

import app.util2.CommonUtils;
import app.util2.BitmapUtil;

/**
 * video local select.
 */
public class VSLocalFragment extends Fragment {

	private View rootView;
	// video 全局变量
	private Map folderMap;
	private RecyclerView recyclerView;
	private VideoFolderRecyclerAdapter folderAdapter;
	private VideoGridRecyclerAdapter gridAdapter;
	private SelectListener selectListener;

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
	 * Compares by identity with gridAdapter; true means the press was consumed by returning to the
	 * folder list.
	 */
	public boolean onBackPressed() {
		if (recyclerView != null && recyclerView.getAdapter() == gridAdapter) {
			switchLayout(true);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// folderMap may still be null here if the loader has not delivered albums yet.
		folderAdapter.setFolders(folderMap);
		// 初始化网格界面。
		gridAdapter = new VideoGridRecyclerAdapter(getContext());
		gridAdapter.setListener(new ItemListener() {

			@Override
			public void onItemClick(View view, int position) {
				EditorSimplePhoto video = (EditorSimplePhoto) gridAdapter.getItem(position);
				if (selectListener != null) {
					selectListener.onSelect(video);
				}
			}
		});
		// Registered here and removed in onDestroyView, so the loader only calls back while this
		// view exists, and folderAdapter is already set when it does.
		VideoThumbLoader.getInstance().setCallback(new NetWorkManager.ResultCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean success, Object result) {
				// Acts only when the call succeeded and the result, which must be a Boolean, is
				// false.
				if (success && !(Boolean) result) {
					// This local hides the field of the same name, which is why the field is
					// reached through VSLocalFragment.this.
					Map folderMap = VideoThumbLoader.getInstance().getVideoAlbums();
					if (folderMap != null) {
						Set<String> keys = folderMap.keySet();
						Iterator it = keys.iterator();
						// Created on the first result only; later results merge into it.
						if (VSLocalFragment.this.folderMap == null) {
							VSLocalFragment.this.folderMap = new HashMap(folderMap.size());
						}
						while (it.hasNext()) {
							String folderName = (String) it.next();
							List<LocalImageHelper.LocalVideoFile> localPothos = (List<LocalImageHelper.LocalVideoFile>) folderMap.get(folderName);
							// Empty folders are skipped; each file becomes an EditorSimpleVideo
							// with its path and its thumbnail as preview, and setLocalPath here
							// does not read the file.
							if (CommonUtils.isNotEmptyCollection(localPothos)) {
								List<EditorSimpleVideo> temp = new ArrayList<EditorSimpleVideo>(localPothos.size());
								for (LocalImageHelper.LocalVideoFile localFile : localPothos) {
									EditorSimpleVideo videoLocal = new EditorSimpleVideo();
									videoLocal.setLocalPath(localFile.getFilePath());
									videoLocal.setPreviewUrl(localFile.getThumbnail());
									videoLocal.setDuration(localFile.getSize());
									temp.add(videoLocal);
								}
								List<EditorSimpleVideo> folderList = (List<EditorSimpleVideo>) VSLocalFragment.this.folderMap
										.get(folderName);
								// Videos for a folder already in the map are appended to its list.
								if (folderList == null) {
									VSLocalFragment.this.folderMap.put(folderName, temp);
								} else {
									folderList.addAll(temp);
								}
							}
						}
						// While the fragment is hidden, the push waits for setUserVisibleHint.
						if (folderAdapter != null && getUserVisibleHint()) {
							folderAdapter.setFolders(VSLocalFragment.this.folderMap);
						}
					}
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		VideoThumbLoader.getInstance().setCallback(null);
		super.onDestroyView();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Resyncs only when the adapter's item count differs from the folder count, e.g. 2 shown
		// against 4 stored.
		if (isVisibleToUser && folderMap != null) {
			if (folderAdapter != null && folderAdapter.getItemCount() != folderMap.size()) {
				if (folderAdapter != null) {
					folderAdapter.setFolders(folderMap);
				}
			}
		}
	}

	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		int spacing = BitmapUtil.dpToPx(5);

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			if (parent.getLayoutManager() instanceof GridLayoutManager) {
				GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
				int position = parent.getChildAdapterPosition(view);
				int columns = layoutManager.getSpanCount();
				// A positive remainder means the cell is not last in its row: with 4 columns
				// positions 0 to 2 get right spacing and position 3 does not.
				if ((position + 1) % columns > 0) {
					outRect.right = spacing;
				}
				// Top spacing starts at the second row, position 4 with 4 columns.
				if (position >= columns) {
					outRect.top = spacing;
				}
			}
		}
	}

	/**
	 * Read at tap time, so it can be set before or after the view is created.
	 */
	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}
}
