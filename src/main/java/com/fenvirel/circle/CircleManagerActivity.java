/*
 * Shows a five-row menu for one circle and opens the screen for the tapped row, passing the circle
 * id. onCreate reads the circle from the intent and titles the screen with its name, and
 * onActivityResult passes result code 1 on to the caller and closes.
 */
package com.fenvirel.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.circle.model.ResCircleModelUnread;
import com.fenvirel.synchfun.R;

import app.util2.ActivityNavigator;

/**
 * Manager menu of one circle (intent extra "circle", a ResCircleModelUnread): members,
 * managers, blocked users, join requests and reports. Result 1 (the circle is gone) is
 * passed up so CircleContentActivity closes too.
 */
public class CircleManagerActivity extends BaseActivity {

	/**
	 * Read from the intent in onCreate and may stay null; rows still open then, but with a null
	 * circle id.
	 */
	private ResCircleModelUnread circle;

	@Override
	protected View myLayoutView() {
		ListView listView = new ListView(this);
		// The order of these five rows is the position openRow switches on, so reordering them
		// here changes which screen each row opens.
		String[] rows = new String[] { getString(R.string.Bj), getString(R.string.Dj), getString(R.string.Ej),
				getString(R.string.Cj), getString(R.string.Fj) };
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openRow(position);
			}
		});
		return listView;
	}

	/**
	 * Reads circle when a row is tapped, not when the list is built. Positions 0, 1 and 2 are
	 * passed unchanged as the mode of the members screen, 3 and 4 start their activity with only
	 * the circle id, and any other position does nothing.
	 */
	private void openRow(int position) {
		String circleId = circle == null ? null : circle.getId();
		switch (position) {
			case 0:
			case 1:
			case 2:
				// members, managers and blocked users are show modes 0, 1 and 2 of the members screen
				ActivityNavigator.openCircleMembers(this, circleId, position, 0, null, circle);
				break;
			case 3: {
				Intent intent = new Intent(this, CircleApplyActivity.class);
				intent.putExtra("circle_id", circleId);
				startActivity(intent);
				break;
			}
			case 4: {
				Intent intent = new Intent(this, CircleReportActivity.class);
				intent.putExtra("circle_id", circleId);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		circle = (ResCircleModelUnread) getIntent().getSerializableExtra("circle");
		if (circle != null) {
			setTitle(circle.getName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a 1 from any screen that answers here makes this
		// screen answer 1 and close as well.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
	}
}
