/*
 * Shows finished transfers restored from the JSON array saved under the "upload_history"
 * preference, and opens an item's local file when it is tapped. onCreate parses the stored text
 * into JsonMeta objects for the adapter; TransferListActivity later prepends newly finished items
 * and can clear the list. The click handler picks a viewer by media type, using the first stored
 * path, except that type 4 may fall back to a second path.
 */
package com.fenvirel.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.model.MusicColumnMusicsModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.model.JsonMeta;
import com.fenvirel.transfer.model.Meta;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;
import app.util2.ToastUtils;

public class HistoryFragment extends Fragment {
	private ListView listView;
	protected TransferListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new TransferListAdapter(getContext());

		List<JsonMeta> items = null;
		// A parse failure is only logged and leaves items null, so the adapter starts empty
		// instead of the fragment failing.
		try {
			String str=  PrefsStore.getString("upload_history");
			if (!CommonUtils.isEmptyText(str)) {
				items = JSON.parseArray(str, JsonMeta.class);
			}
			
		} catch (Exception e) {
			Logger.error("HistoryFragment "+e.toString());
		}

		if (CommonUtils.isNotEmptyCollection(items)) {
			adapter.setJsonItems(items);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = new ListView(getContext());
		listView.setDividerHeight(BitmapUtil.dpToPx(8));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Meta meta = adapter.getItem(position);
				switch (meta.getMediaType()) {
				// Type 0 passes the whole path list to the image viewer starting at index 0, so
				// several images can be browsed.
				case 0: {
					if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0) {
						ActivityNavigator.openImageViewerAtMode(getActivity(),
								meta.getFilePaths(), 0, 1);
					}
				}
					break;
				case 1:
					if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0
							&& CommonUtils.isNotEmptyText(meta.getFilePaths().get(0))) {

						ActivityNavigator.openVideoPlayer(getActivity(),
								meta.getFilePaths().get(0));

					}
					break;
				case 2:
					if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0
							&& CommonUtils.isNotEmptyText(meta.getFilePaths().get(0))) {

						// The music player takes a list, so a one-track list is built from the
						// first path and the item's name, with a fixed id of -2 and an empty
						// singer.
						List<MusicColumnMusicsModel> musics = new ArrayList<MusicColumnMusicsModel>();
						MusicColumnMusicsModel m = new MusicColumnMusicsModel();
						m.setMusicPath(meta.getFilePaths().get(0));
						m.setMusicName(meta.getName());
						m.setId(-2L);
						m.setSinger("");
						musics.add(m);

						ActivityNavigator.playMusicList(getActivity(),
								musics, 0, MusicDataManager.MusicSource.UPLOAD);

					}
					break;
				case 3:
					if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0
							&& CommonUtils.isNotEmptyText(meta.getFilePaths().get(0))) {

						ActivityNavigator.openLocalFile(getActivity(),
								meta.getFilePaths().get(0));

					}
					break;
				case 4:

					if (meta.getFilePaths() != null && meta.getFilePaths().size() > 0
							&& CommonUtils.isNotEmptyText(meta.getFilePaths().get(0))) {

						// 第一个路径的文件不存在时，尝试第二个路径
						String filePath = meta.getFilePaths().get(0);
						if (CommonUtils.isNotEmptyText(filePath)
								&& new File(filePath).exists()) {
							ActivityNavigator.openVideoPlayer(getActivity(),
									filePath);
						} else {
							// The fallback needs exactly two paths. With [a, b] where a is
							// missing, b is played if it exists, otherwise the toast shows. With
							// only one path, or three or more, the toast shows.
							if (meta.getFilePaths().size()==2) {
								String filePath2 = meta.getFilePaths().get(1);
								if (CommonUtils.isNotEmptyText(filePath2)
										&& new File(filePath2).exists()) {
									ActivityNavigator.openVideoPlayer(getActivity(),
											filePath2);
								}else {
									ToastUtils.showToast(R.string.Pr);
								}
							}else {
								ToastUtils.showToast(R.string.Pr);
							}

						}

					}

					break;

				default:
					break;
				}
			}
		});
		return listView;
	}

}
