/*
 * Shows a grid of items of one content type and lets the user open them again or enter edit mode.
 * The host sets type before the view is created, and onCreateView passes it into
 * SSToolGridAdapter. When an item is tapped, it opens according to the model's own type, moves to
 * the front of the list saved under "ss_tool_list_0", and the screen-share preview stops.
 * showOptionMenu builds a reusable popup whose choices launch pickers through the activity.
 */
package com.fenvirel.screenwall.toolkit;

import app.dialog.ClickItemHolder;

import actionsheet.PopupMenuHelper;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.picker.videopicker.VideoPickerActivity;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.adapter.SSToolGridAdapter;
import com.fenvirel.screenwall.model.SSToolContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

public class ToolKitFragment extends Fragment {

	private View rootView;
	private GridView gridView;
	private SSToolGridAdapter adapter;
	private View emptyView;
	/**
	 * Package-private so that PickerPermissionCallback can read it. It must be set before
	 * onCreateView, because the adapter receives the int by value at that point.
	 */
	int type;

	private ClickItemHolder optionMenu;
	private PopupMenuHelper popupDialog ;
	/**
	 * Titles and codes are appended in the same order, so index i of the popup rows maps to code
	 * i. With the two entries here, index 0 gives code 1 (video picker) and index 1 gives code 2
	 * (system file picker).
	 */
	private void showPopup(ClickItemHolder item){

		if (popupDialog == null){
			popupDialog = new PopupMenuHelper();
		}
		ArrayList<String> titles = new ArrayList<>();
		ArrayList<Integer> cods = new ArrayList<>();


		titles.add(getString(R.string.d2));
		cods.add(1);
		titles.add(getString(R.string.e2));
		cods.add(2);

		item.setItems(cods);

		String[] string = titles.toArray(new String[titles.size()]);

		popupDialog.show(string, getActivity(), rootView,item);
	}


	/**
	 * The holder and its listener are created once and reused. The listener reads getItems() at
	 * click time, so it sees the codes stored by the latest showPopup.
	 */
	final void showOptionMenu() {


		if (optionMenu == null) {
			optionMenu = new ClickItemHolder();
			optionMenu.setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (popupDialog != null){
						popupDialog.dismiss();
					}
					// The clicked view's tag is used as an index into the codes. For example,
					// index 1 gives options.get(1) == 2, which opens the content chooser.
					int index = (Integer) v.getTag();
					ArrayList<Integer> options = optionMenu.getItems();
					if (options != null) {
						int option = options.get(index);
						switch (option) {
							case 1: {
								Intent i = new Intent(getActivity(), VideoPickerActivity.class)
										.putExtra(VideoPickerActivity.editVideoKey, false);
								// The activity starts these pickers, so request codes 1 and 1087
								// are handled in ToolKitItemActivity.onActivityResult.
								getActivity().startActivityForResult(i, 1);
								break;
							}
							case 2: {
								Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
								filePickerIntent.setType("*/*");
								filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
								getActivity().startActivityForResult(filePickerIntent, 1087);
								break;
							}
						}
					}
				}
			});
		}

		showPopup(optionMenu);
	}

	/**
	 * adapter is assigned in onCreateView, so this must not run before the view exists.
	 */
	public void refresh(){
		adapter.loadItems();
	}

	public void setType(int type){
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.s6, container, false);

		gridView = (GridView) rootView.findViewById(R.id.Zy);
		emptyView = rootView.findViewById(R.id.az);
		rootView.findViewById(R.id.Yy).setOnClickListener(new PickerClickListener(this));

		adapter = new SSToolGridAdapter(false,type, new NetWorkManager.ResultCallback() {
			@Override
			public void onResult(final boolean isSuccessful, Object data) {
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						// A failed load shows the empty view; a successful load hides it.
						emptyView.setVisibility(isSuccessful ? View.GONE : View.VISIBLE);
					}
				});
			}
		});

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// When exitEditMode reports true, the tap is consumed and nothing opens, moves or
				// stops.
				if (adapter.exitEditMode()) {
					return;
				}

				SSToolContentModel model = (SSToolContentModel) parent.getItemAtPosition(position);
				// Type 1 items are tools, and only the "pen" path triggers an action. Other type 1
				// items are only logged, yet they still go through the reorder and stopPreview
				// below.
				if (model.getType()==1){
					Logger.info("ss_tool_list "+ JSON.toJSONString(model));
					if ("pen".equals(model.getFilePath())){
						ScreenShareController.getInstance().showPenTool();
					}
				}else {
					String path = model.getFilePath();
					// A blank path returns early, before the reorder and before stopPreview.
					if (CommonUtils.isEmptyText(path)) {
						ToastUtils.show(R.string.bp);
						return;
					}

					if (model.getType() == 2) {
						List<String> pathList = new ArrayList<>();
						pathList.add(path);
						ActivityNavigator.openImageViewerAtMode(getActivity(), pathList, 0, 1);
					} else if (model.getType() == 3) {
						ActivityNavigator.openVideoPlayer(getActivity(), path);
					} else {
						// Any model type other than 1, 2 or 3 is opened as a local file, after an
						// existence check.
						File file = new File(model.getFilePath());
						if (!file.exists()) {
							ToastUtils.show(R.string.bp);
							return;
						}
						UriFileUtils.openFile(getActivity(), file);
					}
				}

				//当前要操作的文件取出来放到第一位
				String contentList = PrefsStore.getString("ss_tool_list_0");
				// The reorder happens only when a list is already stored, and the key is always
				// "ss_tool_list_0" whatever the type. The first entry with the same path is
				// removed, and the loop breaks at once so the foreach does not iterate a modified
				// list. For example, [A,B,C] with C tapped becomes [C,A,B], while an unknown X
				// gives [X,A,B,C].
				if (CommonUtils.isNotEmptyText(contentList)) {
					List<SSToolContentModel> cList = JSON.parseArray(contentList, SSToolContentModel.class);
					for(SSToolContentModel mm: cList){
						if (mm.getFilePath() != null && mm.getFilePath().equals(model.getFilePath())) {
							cList.remove(mm);
							break;
						}
					}
					cList.add(0,model);
					PrefsStore.putString("ss_tool_list_0", JSON.toJSONString(cList));
				}

				// Runs for every tap that passes the early returns above.
				ScreenShareController.getInstance().stopPreview();
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no item click follows it.
				adapter.enterEditMode();
				return true;
			}
		});

		return rootView;
	}
}
