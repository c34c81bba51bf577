/*
 * Lets the user view and rename a cinema room identified by the intent's type and target_id
 * extras. onCreate reads those extras, wires the save button, then calls loadRoomName, which
 * stores the current name in roomName and shows it in the input unless it is empty or the default.
 * A save sends modify_cinema_room through SaveRoomCallback, whose success task writes the new name
 * back to roomName so an unchanged name is not sent again.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.ApiRequest.RequestCallback2;

import java.util.HashMap;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

// 设置影院名字
public class CinemaSettingActivity extends BaseActivity {
	
	private TextView saveButton;
	private EditText nameInput;
	private int type;
	private long targetId;
	
	private void loadRoomName() {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("type", this.type);
		p.put("target_id", this.targetId);
		ApiRequest ar = new ApiRequest("api/room/get_cinema_room", p);
		ar.setCallback(new RequestCallback2() {

			@Override
			public void requestFailed(ApiRequest request, int code, String errorMsg) {
			}

			@Override
			public void requestFinished(ApiRequest request) {
				long roomId = request.getDataObject().getLongValue("room_id");
				roomName = request.getDataObject().getString("room_name");
				// roomName is stored even when it equals the default, so the input stays empty in
				// that case, yet typing the default name in is then refused by the save check as
				// unchanged.
				if (CommonUtils.isNotEmptyText(roomName) && DEFAULT_ROOM_NAME.equals(roomName) == false) {
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							if (nameInput != null) {
								nameInput.setText(roomName);
							}
						}
					});
				}
			}
		});
		ar.sendRequest(0);
	}
	
	/**
	 * Last name known to the server; package-visible so SaveSuccessTask can update it after a
	 * save.
	 */
	String roomName;
	private void saveRoomName(String newName) {
		ApiRequest ar = new ApiRequest("api/room/modify_cinema_room");
		ar.addParam("type", type);
		ar.addParam("target_id", targetId);
		ar.addParam("room_name", newName);
		ar.setCallback(new SaveRoomCallback(this, newName)).sendRequest(1);
	}
	
	static final String DEFAULT_ROOM_NAME = "影院";

	@Override
	protected int myLayoutId() {
		return R.layout.s;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("修改影院名称");
		
		type = getIntent().getIntExtra("type", 0);
		targetId = getIntent().getLongExtra("target_id", 0l);
		
		saveButton = (TextView) findViewById(R.id.S4);
		nameInput = (EditText) findViewById(R.id.T4);
		
		saveButton.setOnClickListener(new OnNoMultiClickListener() {
			@Override
			public void onNoMultiClick(View v) {
				if (nameInput != null && nameInput.getText() != null) {
					String name = nameInput.getText().toString();
					// Rejected input returns silently: "A" (length 1) or any 13-character name
					// fails the 2 to 12 length rule, and a name equal to roomName is skipped.
					if (CommonUtils.isNotEmptyText(name) == false || name.length() < 2 || name.length() > 12 || name.equals(roomName)) {
						return;
					}
					saveRoomName(name);
				}
			}
		});
		loadRoomName();
	}
	
}
