/*
 * Lets the user tick circles in a multiple-choice list and returns their ids. onCreate reads the
 * ids already chosen and starts a reload. Either finish callback then rebuilds the circle list,
 * the adapter's names and the checked states from the data source, whether or not the load
 * succeeded. The title-bar confirm button reads the checked positions back into ids, relying on
 * list position i matching circles index i.
 */
package com.fenvirel.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.circle.model.BaseCircleModel;
import com.fenvirel.circle.model.CircleHotDataSource;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.BitmapUtil;

/**
 * Picks the circles a post is shared to. Intent: "type" 1 (choose), "circle_ids" the ids already
 * chosen. The confirm button returns RESULT_OK with the chosen ids under "circle_ids".
 */
public class CircleListActivity extends BaseActivity {

	private ListView listView;
	private ArrayAdapter<String> adapter;
	private final List<BaseCircleModel> circles = new ArrayList<>();
	private CircleHotDataSource dataSource;
	/**
	 * Used only for lookups. When the intent supplies ids it holds a fixed-size Arrays.asList view
	 * of them; otherwise it is empty and nothing starts checked.
	 */
	private List<String> chosenIds = new ArrayList<>();

	@Override
	protected View myLayoutView() {
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	protected int myTitleBarTextMenu() {
		return R.string.confirm;
	}

	@Override
	protected void onTitleBarMenuClicked(int index) {
		super.onTitleBarMenuClicked(index);
		// Ids come out in list order. If nothing is checked, an empty array is returned, not null.
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < circles.size(); i++) {
			if (listView.isItemChecked(i)) {
				ids.add(circles.get(i).getId());
			}
		}
		Intent data = new Intent();
		data.putExtra("circle_ids", ids.toArray(new String[0]));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] ids = getIntent().getStringArrayExtra("circle_ids");
		if (ids != null) {
			chosenIds = Arrays.asList(ids);
		}
		dataSource = new CircleHotDataSource(50, 0);
		dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
			@Override
			public void onReloadDataFinish(DataSource source, boolean success, int code, String message) {
				showCircles(source);
			}

			@Override
			public void onLoadMoreDataFinish(DataSource source, boolean success, int code, String message) {
				showCircles(source);
			}
		});
		dataSource.loadData(true);
	}

	private void showCircles(final DataSource source) {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				// Clears the circles before adding the new ones, so a second load replaces the
				// list instead of appending to it. A null list leaves it empty.
				circles.clear();
				List list = source.getUsedDataList();
				if (list != null) {
					circles.addAll(list);
				}
				adapter.clear();
				for (BaseCircleModel circle : circles) {
					adapter.add(circle.getName());
				}
				adapter.notifyDataSetChanged();
				for (int i = 0; i < circles.size(); i++) {
					// Checked state is set after the names are added, so position i matches
					// circles index i. Chosen ids that are not in the loaded list are dropped.
					listView.setItemChecked(i, chosenIds.contains(circles.get(i).getId()));
				}
			}
		});
	}
}
