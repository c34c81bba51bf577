/*
 * Prepares either a live broadcast or a scheduled prevue. It shows a camera preview and collects a
 * title, a category, up to two tags and an audience, then sends a publish request and either opens
 * LiveCaptureActivity or shows a toast with the result. onCreate opens the camera, then runs
 * initViews, initTroopPopup, setupClickListeners, initTagViews and loadCollections in that order,
 * because each later step uses views, adapters or lists that an earlier one creates. The two tag
 * views write into the shared selectedTagArray, and the start and prevue handlers compact it into
 * selectedTags; the publish callbacks read that list later. The audience popup's checkboxes and
 * two choice adapters feed the handlers' validation, the auth string and the notification sent
 * after publishing.
 */
package com.fenvirel.live;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvirel.R;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Troop;
import com.fenvirel.live.model.LiveForecastRequestBean;
import com.fenvirel.live.model.LivePublishChoiceModel;
import com.fenvirel.live.model.LiveRequestBean;
import com.fenvirel.manager.LiveStreamManager;
import com.fenvirel.model.BigCollection;
import com.fenvirel.model.VideoTag;
import com.fenvirel.utils.BigCollectionManager;
import com.fenvirel.utils.CheckUtils;
import com.fenvirel.utils.LinkUtils;
import com.fenvirel.utils.ScreenUtils;
import app.util2.ToastUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.PublishTagView;
import com.fenvirel.view.WheelView;
import com.fenvirel.web.ApiRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LivePresetActivity extends BaseActivity implements SurfaceHolder.Callback, PublishTagView.OnTagChangedListener {

	/**
	 * Holds the collection list; audienceLayout opens it and selectCollection closes it.
	 */
	private PopupWindow categoryPopup;
	/**
	 * Holds the everyone and friends checkboxes and the troop and contact lists. tagSelectorButton
	 * opens it, and its dismiss listener writes the audience summary into tagsText.
	 */
	private PopupWindow troopPopup;

	private ImageView backButton;
	private ImageView arrowIcon;
	private ImageView helpButton;
	private ImageView closePopupButton;

	private TextView liveTab;
	private TextView prevueTab;

	private EditText titleInput;
	private EditText prevueTitleInput;
	private EditText prevueIntroInput;
	private WheelView dateWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private TextView categoryText;
	private TextView tagsText;

	private LinearLayout cameraControls;
	private RelativeLayout cameraPanel;
	private RelativeLayout prevuePanel;
	private RelativeLayout tagSelectorButton;
	private RelativeLayout audienceLayout;
	private RelativeLayout cancelLayout;
	private RelativeLayout startLayout;
	private RelativeLayout prevueLayout;
	private PublishTagView firstTagView;
	private PublishTagView secondTagView;
	private LivePublishChoiceAdapter troopChoiceAdapter;
	private LivePublishChoiceAdapter contactChoiceAdapter;
	private BigCollectionAdapter collectionAdapter;

	private SurfaceView surfaceView;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Stays true until the first surfaceCreated, which reuses the camera opened in onCreate. Any
	 * later surfaceCreated opens a new camera because surfaceDestroyed released the old one.
	 */
	private boolean firstSurfaceCreated = true;

	private CheckBox everyoneCheckBox;
	private CheckBox friendsCheckBox;
	/**
	 * The order matters: a view's position here is the slot that onTagChanged writes in
	 * selectedTagArray.
	 */
	private List<PublishTagView> tagViews;
	/**
	 * Has two slots, one per tag view, and is handed by reference to both views; a null slot means
	 * no tag is chosen there.
	 */
	private VideoTag[] selectedTagArray;
	/**
	 * Rebuilt from selectedTagArray by collectSelectedTags; the publish callbacks read it after
	 * the request returns.
	 */
	private List<VideoTag> selectedTags;
	private List<BigCollection> collections;
	/**
	 * Set by selectCollection. publishLiveVideo sends its id as type_id and leaves type_id out
	 * while this is null.
	 */
	public BigCollection selectedCollection;

	/**
	 * Fills the date wheel with at least 15 days starting today and presets the hour and minute
	 * wheels to the current time. Each date entry is a two-digit month, the month label, a
	 * two-digit day and the day label.
	 */
	private void initTimeWheels() {
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(System.currentTimeMillis());

		List<String> dates = new ArrayList<String>();
		// 本月剩余日期，不足15天时用下月日期补足
		int currentMonth = instance.get(Calendar.MONTH);
		// Adds every remaining day of the current month, today included; for example, on the 25th
		// of a 30-day month this adds days 25 to 30, six entries.
		int day = instance.get(Calendar.DAY_OF_MONTH);
		while (day <= instance.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			dates.add((to12Hour((currentMonth+1)) < 10 ? "0" : "") + to12Hour(currentMonth + 1) + getResources().getString(R.string.text_month) +  (day < 10 ? "0" : "") + day
					+ getResources().getString(R.string.text_day));
			day++;
		}
		// With six entries, len is 9 and days 01 to 09 of the following month are appended, so the
		// wheel holds 15. In December nextMonth is 13, and to12Hour turns it into 1.
		if (dates.size() < 15) {
			int nextMonth = currentMonth + 2;
			int x = 0;
			int len = 15 - dates.size();
			while (x++ < len) {
				dates.add((to12Hour((nextMonth)) < 10 ? "0" : "") + to12Hour(nextMonth) + getResources().getString(R.string.text_month) + (x < 10 ? "0" : "") + x
						+ getResources().getString(R.string.text_day));
			}
		}

		// Each position equals its value (position 7 is "07"), so the prevue handler can use the
		// hour and minute wheel positions directly as the hour and minute.
		List<String> hours = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (i < 10) {
				hours.add("0" + String.valueOf(i));
			} else {
				hours.add(String.valueOf(i));
			}
		}

		List<String> minutes = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			if (i < 10) {
				minutes.add("0" + String.valueOf(i));
			} else {
				minutes.add(String.valueOf(i));
			}
		}
		
		dateWheel.setItems(dates);
		
		// Preselects the current hour and minute; together with today as the first date, an
		// untouched wheel set schedules for the present minute.
		hourWheel.setItemsAndSelect(hours, instance.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setItemsAndSelect(minutes, instance.get(Calendar.MINUTE));
	}

	/**
	 * Uses the showAsDropDown overload that takes a gravity argument, which the platform provides
	 * from KitKat on; the click handler calls this only on KitKat or later.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showTagPopup() {
		troopPopup.showAsDropDown(cameraPanel, 0, 20, Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * The tabs' selected flags set here are what the start and prevue handlers test to know which
	 * panel is showing.
	 */
	private void showLivePanel() {
		prevuePanel.setVisibility(View.INVISIBLE);
		cameraPanel.setVisibility(View.VISIBLE);
		cameraControls.setVisibility(View.VISIBLE);
		liveTab.setTextColor(Color.WHITE);
		liveTab.setSelected(true);
		prevueTab.setTextColor(0xffffc10c);
		prevueTab.setSelected(false);
	}

	private void showPrevuePanel() {
		prevuePanel.setVisibility(View.VISIBLE);
		cameraPanel.setVisibility(View.INVISIBLE);
		cameraControls.setVisibility(View.INVISIBLE);
		prevueTab.setTextColor(Color.WHITE);
		prevueTab.setSelected(true);
		liveTab.setTextColor(0xffffc10c);
		liveTab.setSelected(false);

		// Copies a nonempty live title into the prevue title field with the cursor at its end, so
		// a title typed on the live tab carries over.
		String title = titleInput.getText().toString();
		if (!CheckUtils.isEmptyText(title)) {
			prevueTitleInput.setText(title);
			prevueTitleInput.setSelection(title.length());
		}
	}

	/**
	 * Wires the audience, tag selector, start, prevue and cancel buttons. It must run after
	 * initViews and initTroopPopup, because it reads the views and adapters they create.
	 */
	public void setupClickListeners() {
		audienceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				categoryPopup.showAsDropDown(audienceLayout, UiUtils.dp2px(10), 0);
			}
		});

		tagSelectorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Below KitKat the popup opens as a plain drop-down without gravity.
				if (ScreenUtils.sdkInt >= Build.VERSION_CODES.KITKAT) {
					showTagPopup();
				} else {
					troopPopup.showAsDropDown(cameraPanel);
				}
			}
		});

		// If the prevue tab is showing, this switches back to the live panel first. It then checks
		// the title (nonempty and at most 25 characters, so 26 fails), at least one tag, and at
		// least one audience choice. Each failed check shows a toast and stops.
		startLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (prevueTab.isSelected()) {
					showLivePanel();
				}
				String streamDescription = titleInput.getText().toString();
				if (streamDescription != null && !streamDescription.equals("")) {
					if (streamDescription.length() > 25) {
						ToastUtils.show(R.string.livepreset_error_name_length);
						return;
					}
					// Compacts the two tag slots, so a tag picked only in the second view still
					// counts.
					collectSelectedTags();
					if (selectedTags.size() <= 0) {
						ToastUtils.show(R.string.livepreset_label_notNull);
						return;
					}
					// Tags go out as a JSON object mapping each tag id, as a string, to its name,
					// for example {"12":"Music"}.
					Map<String, String> tagsMap = new HashMap<String, String>();
					for (int i = 0; i < selectedTags.size(); i++) {
						tagsMap.put(String.valueOf(selectedTags.get(i).getId()), selectedTags.get(i).getName());
					}
					boolean isPublic = everyoneCheckBox.isChecked();
					boolean isFriends = friendsCheckBox.isChecked();
					// Any one of everyone, friends, a chosen troop or a chosen contact entry is
					// enough to pass.
					if (!isPublic && !isFriends &&
							CheckUtils.isEmptyCollection(troopChoiceAdapter.getChosenTroopIds()) && CheckUtils.isEmptyCollection(contactChoiceAdapter.getChosenTroopIds())) {
						ToastUtils.show(R.string.livepreset_toast_noselect_auto);
						return;
					}
					String tags = JSON.toJSONString(tagsMap);
					publishLiveVideo(streamDescription, tags, isPublic);
				} else {
					ToastUtils.show(R.string.livepreset_error_noname);
				}
			}
		});

		// If the live tab is showing, this switches to the prevue panel first. It builds the start
		// time from the wheels before validating the inputs.
		prevueLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (liveTab.isSelected()) {
					showPrevuePanel();
				}
				String name = prevueTitleInput.getText().toString();
				String intro = prevueIntroInput.getText().toString();
				Calendar instance = Calendar.getInstance();
				instance.setTimeInMillis(System.currentTimeMillis());

				String dateWheelValue = dateWheel.getSelectedItem();
				// Reads the month from the first two characters and the day from zero-based
				// positions 3 and 4. This requires the month label between them to be exactly one
				// character.
				int month = CheckUtils.parseInt(dateWheelValue.substring(0, 2));
				int year;
				int monthOfNow = instance.get(Calendar.MONTH);
				// Compares the 1-based wheel month with the 0-based Calendar.MONTH and moves to
				// next year when the wheel month is smaller. For example, in December (MONTH 11) a
				// wheel month of 01 gives January of the following year.
				if (month < monthOfNow) {
					year = instance.get(Calendar.YEAR) + 1;
				} else {
					year = instance.get(Calendar.YEAR);
				}
				// Calendar.set takes a 0-based month, hence month - 1. Seconds are set to zero, so
				// the time falls on a whole minute.
				instance.set(year, month - 1, CheckUtils.parseInt(dateWheelValue.substring(3, 5)),
						hourWheel.getCurrentPosition(), minuteWheel.getCurrentPosition(), 0);

				// Unlike the live path, the intro is required here while the name is optional;
				// publishPrevue replaces an empty name with a default.
				if (CheckUtils.isEmptyText(intro)) {
					ToastUtils.show(R.string.livepreset_empty_description);
					return;
				}
				if (CheckUtils.isNotEmptyText(name)) {
					if (name.length() > 25) {
						ToastUtils.show(R.string.livepreset_error_name_length);
						return;
					}
				}
				// Tags are collected only for the notification sent after publishing; the prevue
				// request itself carries no tags.
				collectSelectedTags();
				boolean everyoneChecked = everyoneCheckBox.isChecked();
				boolean friendsChecked = friendsCheckBox.isChecked();
				// The everyone checkbox alone does not pass this check; friends, a troop or a
				// contact choice is needed. Its state is still sent as is_public.
				if (!friendsChecked &&
						CheckUtils.isEmptyCollection(troopChoiceAdapter.getChosenTroopIds()) && CheckUtils.isEmptyCollection(contactChoiceAdapter.getChosenTroopIds())) {
					ToastUtils.show(R.string.livepreset_toast_noselect_prevue);
					return;
				}

				publishPrevue(name, intro, everyoneChecked, instance.getTimeInMillis());
			}
		});

		cancelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity finishes first, and the home page opens 500 ms later through
				// UiUtils.postDelayed.
				finish();
				
				UiUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						LinkUtils.openHome(LivePresetActivity.this);
					}
				}, 500);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView_activity_live);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setFixedSize(400, 300);
		WindowManager mWindowManager = ((WindowManager) getWindowManager());
		int windowWidth = mWindowManager.getDefaultDisplay().getWidth() / mWindowManager.getDefaultDisplay().getHeight();
		try {
			// Camera.open() returns the first back-facing camera. The 90-degree orientation and
			// the 640x480 preview are applied here and again in surfaceCreated.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			// setRecordingHint exists from API 14, so older versions skip this parameter block.
			if (Build.VERSION.SDK_INT > 13) {
				Camera.Parameters mParameters = camera.getParameters();
				mParameters.setRecordingHint(true);
				mParameters.setPreviewSize(640, 480);
				camera.setParameters(mParameters);
			}
		} catch (Exception e) {
			// On failure the camera is released, a toast is shown and finish() is called, but
			// onCreate still goes on to build the views below.
			e.printStackTrace();
			if (camera != null)
				camera.release();
			camera = null;
			ToastUtils.show(R.string.livepreset_error_opencamera);
			finish();
		}

		// initViews must come first because later steps use its views. initTroopPopup must come
		// before loadCollections, which fills the collections list and adapter created there.
		initViews();// 初始化控件
		initTroopPopup();// 群聊弹窗
		setupClickListeners();// 初始化监听

		// 初始化标签选择器
		initTagViews();
		loadCollections();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("Test:surfaceCreated");
		try {
			if (firstSurfaceCreated) {
				firstSurfaceCreated = false;
			} else {
				camera = Camera.open();
				camera.setDisplayOrientation(90);
				if (Build.VERSION.SDK_INT > 13) {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setRecordingHint(true);
					parameters.setPreviewSize(640, 480);
					camera.setParameters(parameters);
				}
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {

		} catch (RuntimeException e) {
			if (camera != null)
				camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		org.kymjs.kjframe.c.c_2.a("sloth,---- camera: surfaceDestroyed " + holder);
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	public void initTagViews() {
		// Registers this activity as the listener on both tag views and gives them the same
		// two-slot array; initViews must have set both tag views first.
		tagViews = new ArrayList<PublishTagView>();
		selectedTags = new ArrayList<VideoTag>();
		selectedTagArray = new VideoTag[2];
		tagViews.add(firstTagView);
		tagViews.add(secondTagView);
		for (int i = 0; i < tagViews.size(); i++) {
			tagViews.get(i).setSelectedTags(selectedTagArray);
			tagViews.get(i).setChangedListener(this);
		}
	}

	public void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		helpButton = (ImageView) findViewById(R.id.livepreset_help);
		prevuePanel = (RelativeLayout) findViewById(R.id.prevuepanel_activity_livepreset);
		cameraPanel = (RelativeLayout) findViewById(R.id.campanel_activity_livepreset);
		titleInput = (EditText) findViewById(R.id.et_livepreset_titlename);
		prevueTitleInput = (EditText) findViewById(R.id.prevuepanel_name_input);
		prevueIntroInput = (EditText) findViewById(R.id.prevuepanel_description_input);
		cameraControls = (LinearLayout) findViewById(R.id.cameracontrols_activity_livepreset);
		categoryText = (TextView) findViewById(R.id.activity_livepreset_category);
		tagSelectorButton = (RelativeLayout) findViewById(R.id.tagpanel_activity_livepreset);
		tagsText = (TextView) findViewById(R.id.activity_livepreset_tag);
		audienceLayout = (RelativeLayout) findViewById(R.id.activity_livepreset_audience_layout);
		cancelLayout = (RelativeLayout) findViewById(R.id.activity_livepreset_cancel_layout);
		startLayout = (RelativeLayout) findViewById(R.id.activity_livepreset_start_layout);
		prevueLayout = (RelativeLayout) findViewById(R.id.activity_livepreset_prevue_layout);
		firstTagView = (PublishTagView) findViewById(R.id.activity_livepreset_first_tags_view);
		secondTagView = (PublishTagView) findViewById(R.id.activity_livepreset_second_tags_view);
		firstTagView.setmIsNeedInit(true);//初始化一级标签
		
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkUtils.openPage(LivePresetActivity.this, 0, "", 0L);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		liveTab = (TextView) findViewById(R.id.tv_activity_livepreset_tab1);
		liveTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLivePanel();
			}
		});
		liveTab.setSelected(true);

		prevueTab = (TextView) findViewById(R.id.tv_activity_livepreset_tab2);
		prevueTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPrevuePanel();
			}
		});

		dateWheel = (WheelView) findViewById(R.id.activity_livepreset_date_wheel);
		hourWheel = (WheelView) findViewById(R.id.activity_livepreset_hour_wheel);
		minuteWheel = (WheelView) findViewById(R.id.activity_livepreset_minute_wheel);
		initTimeWheels();
	}

	@Override
	protected int myLayoutId() {
		return R.layout.activity_livepreset;
	}

	@Override
	public void onTagChanged(PublishTagView view, VideoTag tag) {
		// indexOf gives 0 for the first view and 1 for the second. A view not in tagViews would
		// give -1, and the array write would throw.
		int index = tagViews.indexOf(view);
		selectedTagArray[index] = tag;
	}
	@Override
	protected boolean needTitleBar() {
		return false;
	}

	/**
	 * On success with data, appends it to collections, refreshes the adapter and selects the first
	 * entry, which also sets categoryText and selectedCollection. A failed or empty result only
	 * shows a toast, so selectedCollection stays null and no type_id is sent.
	 */
	public void loadCollections() {
		BigCollectionManager.getInstance().requestCollections(true,new BigCollectionManager.CollectionCallback() {
			@Override
			public void onCollectionsLoaded(boolean result,final Collection<BigCollection> data) {
				if (result && CheckUtils.isNotEmptyCollection(data)) {
					UiUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							collections.addAll(data);
							collectionAdapter.updateCollections(collections);
							if(CheckUtils.isNotEmptyCollection(collections)){
								selectCollection(collections.get(0));
							}
						}
					});
				} else {
					UiUtils.showToast(R.string.msg_error_get_types, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Rebuilds selectedTags from the non-null slots in order; for example, [null, B] becomes [B]
	 * and [A, B] stays [A, B].
	 */
	public void collectSelectedTags() {
		selectedTags.clear();
		for (int i = 0; i < selectedTagArray.length; i++) {
			if (selectedTagArray[i] != null) {
				selectedTags.add(selectedTagArray[i]);
			}
		}
	}

	/**
	 * Builds the audience popup and the category popup. Everyone starts checked and friends
	 * unchecked, and tapping either row toggles its checkbox. Troops and contacts load
	 * asynchronously into their adapters, and each list stays collapsed until its header is
	 * tapped.
	 */
	public void initTroopPopup() {
		LinearLayout troopPopupLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_livepreset_troopmenu, null);
		troopPopup = new PopupWindow(troopPopupLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		troopPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		RelativeLayout ppwEveryoneLayout = (RelativeLayout) troopPopupLayout.findViewById(R.id.ppw_livepreset_troop_everyone_layout);
		RelativeLayout ppwFriendsLayout = (RelativeLayout) troopPopupLayout.findViewById(R.id.ppw_livepreset_troop_friends_layout);
		ppwEveryoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				everyoneCheckBox.setChecked(!everyoneCheckBox.isChecked());
			}
		});
		ppwFriendsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				friendsCheckBox.setChecked(!friendsCheckBox.isChecked());
			}
		});
		everyoneCheckBox = (CheckBox) troopPopupLayout.findViewById(R.id.ppw_livepreset_troop_everyone_checkbox);
		everyoneCheckBox.setChecked(true);

		friendsCheckBox = (CheckBox) troopPopupLayout.findViewById(R.id.ppw_livepreset_troop_friends_checkbox);
		final RelativeLayout troopOptionLayout = (RelativeLayout) troopPopupLayout.findViewById(R.id.ppw_livepreset_troop_options_layout);
		final ImageView troopOptionArrow = (ImageView) troopPopupLayout.findViewById(R.id.ppw_livepreset_troop_options_arrow);
		final ListView troopOptionList = (ListView) troopPopupLayout.findViewById(R.id.ppw_livepreset_troop_options_list);
		troopChoiceAdapter = new LivePublishChoiceAdapter(this);
		troopOptionList.setAdapter(troopChoiceAdapter);
		final List<LivePublishChoiceModel> troopModels = new ArrayList<LivePublishChoiceModel>();
		ManagerContact.getInstance().asyncGetAllTroops(new ManagerContact.OnContactLoaded() {
			@Override
			public void onSucceed(Object result) {
				try {
					@SuppressWarnings("unchecked")
					List<Troop> troops = new ArrayList<Troop>((Collection<Troop>) result);
					// An empty result returns early, leaving the adapter without data and the list
					// at its layout height.
					if (troops.size() <= 0)
						return;
					for (int i = 0; i < troops.size(); i++) {
						troopModels.add(new LivePublishChoiceModel(troops.get(i).getTroopName(), troops.get(i).getTroopId().longValue(), false));
					}
					// Each row gets 32 dp, capped at 180 dp. For example, 4 troops give 128 dp,
					// while 10 would give 320 dp and are cut to 180 dp.
					int listHeight = troopModels.size() * UiUtils.dp2px(32);
					if (listHeight > UiUtils.dp2px(180)) {
						listHeight = UiUtils.dp2px(180);
					}
					final int cappedHeight = listHeight;
					// Only the height change is posted through UiUtils.runOnUiThread; setData
					// below is called directly inside the callback.
					UiUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) troopOptionList.getLayoutParams();
							params.height = cappedHeight;
							troopOptionList.setLayoutParams(params);
						}
					});

					troopChoiceAdapter.setData(troopModels);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFialed() {
				Log.d("troops", "----o: onFialed");
			}
		});
		troopOptionList.setVisibility(View.GONE);

		final RelativeLayout contactOptionLayout = (RelativeLayout) troopPopupLayout.findViewById(R.id.ppw_livepreset_contact_options_layout);
		final ImageView contactOptionArrow = (ImageView) troopPopupLayout.findViewById(R.id.ppw_livepreset_contact_options_arrow);
		final ListView contactOptionList = (ListView) troopPopupLayout.findViewById(R.id.ppw_livepreset_contact_options_list);
		contactChoiceAdapter = new LivePublishChoiceAdapter(getApplicationContext());
		contactOptionList.setAdapter(contactChoiceAdapter);
		final List<LivePublishChoiceModel> contactModels = new ArrayList<LivePublishChoiceModel>();
		ManagerContact.getInstance().asyncGetAllContacts(new ManagerContact.OnContactLoaded() {

			@Override
			public void onSucceed(Object result) {
				try {
					@SuppressWarnings("unchecked")
					List<Contact> contacts = new ArrayList<Contact>((Collection<Contact>) result);
					if (contacts.size() <= 0)
						return;
					for (int i = 0; i < contacts.size(); i++) {
						// Contacts reuse the same choice model, storing the user id in the place
						// where troops store the troop id.
						contactModels.add(new LivePublishChoiceModel(contacts.get(i).getNickname(), contacts.get(i).getUserId(), false));
					}
					int listHeight = contactModels.size() * UiUtils.dp2px(32);
					if (listHeight > UiUtils.dp2px(180)) {
						listHeight = UiUtils.dp2px(180);
					}
					final int cappedHeight = listHeight;
					UiUtils.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contactOptionList.getLayoutParams();
							params.height = cappedHeight;
							contactOptionList.setLayoutParams(params);
						}
					});
					contactChoiceAdapter.setData(contactModels);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFialed() {

			}
		});
		contactOptionList.setVisibility(View.GONE);

		// Opening one list closes the other, so at most one is expanded at a time; arrowIcon is
		// hidden only while the contact list is open.
		troopOptionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (contactOptionLayout.isSelected()) {
					contactOptionLayout.setSelected(false);
					contactOptionArrow.setImageResource(R.drawable.arrow_down);
					contactOptionList.setVisibility(View.GONE);

					arrowIcon.setVisibility(View.VISIBLE);
				}

				if (troopOptionLayout.isSelected()) {
					troopOptionLayout.setSelected(false);
					troopOptionArrow.setImageResource(R.drawable.arrow_down);
					troopOptionList.setVisibility(View.GONE);
				} else {
					troopOptionLayout.setSelected(true);
					troopOptionArrow.setImageResource(R.drawable.arrow_up);
					troopOptionList.setVisibility(View.VISIBLE);
				}
			}
		});
		contactOptionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (troopOptionLayout.isSelected()) {
					troopOptionLayout.setSelected(false);
					troopOptionArrow.setImageResource(R.drawable.arrow_down);
					troopOptionList.setVisibility(View.GONE);
				}
				if (contactOptionLayout.isSelected()) {
					contactOptionLayout.setSelected(false);
					contactOptionArrow.setImageResource(R.drawable.arrow_down);
					contactOptionList.setVisibility(View.GONE);

					arrowIcon.setVisibility(View.VISIBLE);
				} else {
					contactOptionLayout.setSelected(true);
					contactOptionArrow.setImageResource(R.drawable.arrow_up);
					contactOptionList.setVisibility(View.VISIBLE);

					arrowIcon.setVisibility(View.GONE);
				}
			}
		});

		troopPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Builds a comma-separated summary in the order everyone, friends, troops,
				// contacts. The trailing comma is dropped, and the no-group text is used when
				// nothing is chosen.
				StringBuilder builder = new StringBuilder();
				if (everyoneCheckBox.isChecked()) {
					builder.append(LivePresetActivity.this.getString(R.string.livepreset_label_all));
					builder.append(",");
				}
				if (friendsCheckBox.isChecked()) {
					builder.append(LivePresetActivity.this.getString(R.string.livepreset_label_friends));
					builder.append(",");
				}

				List<LivePublishChoiceModel> troopModels = troopChoiceAdapter.getChosenModels();
				if (CheckUtils.isNotEmptyCollection(troopModels)) {
					for (LivePublishChoiceModel model : troopModels) {
						builder.append(model.getTroopName());
						builder.append(",");
					}
				}
				List<LivePublishChoiceModel> contactModels = contactChoiceAdapter.getChosenModels();
				if (CheckUtils.isNotEmptyCollection(contactModels)) {
					for (LivePublishChoiceModel model : contactModels) {
						// Contact entries are named through getTroopName because they share the
						// troop model.
						builder.append(model.getTroopName());
						builder.append(",");
					}
				}
				
				if(builder.length() > 0){
					builder.deleteCharAt(builder.length() - 1);
				}
				if(CheckUtils.isNotEmptyText(builder.toString())){
					tagsText.setText(builder.toString());
				}else{
					tagsText.setText(R.string.livepreset_troop_nogroup);
				}
			}
		});

		View categoryPopupLayout = getLayoutInflater().inflate(R.layout.popup_livepreset_categorymenu, null);
		// A fixed 196 x 80 dp popup listing the collections that loadCollections fills.
		categoryPopup = new PopupWindow(categoryPopupLayout, UiUtils.dp2px(196), UiUtils.dp2px(80), true);
		categoryPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		ListView collectionList = (ListView) categoryPopupLayout.findViewById(R.id.popup_livepreset_collectionList);

		collections = new ArrayList<BigCollection>();
		collectionAdapter = new BigCollectionAdapter(this, collections);
		collectionList.setAdapter(collectionAdapter);

		// arrowIcon is assigned after the list handlers that use it are set; those handlers run
		// only on taps, by which time it is set.
		arrowIcon = (ImageView) troopPopupLayout.findViewById(R.id.ppw_livepreset_contact_arrow);
		closePopupButton = (ImageView) troopPopupLayout.findViewById(R.id.ppw_livepreset_troop_close);
		closePopupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (troopPopup != null) {
					troopPopup.dismiss();
				}
			}
		});
	}


	/**
	 * Shows the collection name, keeps the collection for the publish request and closes the
	 * category popup; loadCollections calls this with the first entry.
	 */
	public void selectCollection(BigCollection collection) {
		categoryText.setText(collection.getTypeName());
		selectedCollection = collection;
		categoryPopup.dismiss();
	}

	/**
	 * Finishes at once and starts LiveCaptureActivity 500 ms later. The id, url, play and push
	 * urls and room id from the publish response are passed as extras.
	 */
	public void startLiveCapture(final LiveRequestBean bean) {
		UiUtils.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(LivePresetActivity.this, LiveCaptureActivity.class);
				intent.putExtra("id", bean.getId());
				intent.putExtra("urlId", bean.getUrl());
				intent.putExtra("playUrl", bean.getPlayUrl());
				intent.putExtra("pushUrl", bean.getPushUrl());
				intent.putExtra("roomId", bean.getRoomId());
				startActivity(intent);
			}
		}, 500);

		finish();
	}

	/**
	 * Sends the title as both name and intro, is_public as 1 or 0, the tag JSON, and the auth
	 * string built from the audience popup. On success the response is parsed, the audience is
	 * notified and the capture screen opens. On failure a network error toast is posted through
	 * UiUtils.
	 */
	public void publishLiveVideo(final String name, final String tags, final boolean isPublic) {
		ApiRequest request = new ApiRequest("api/app/live/publish_live_video");
		if (selectedCollection != null) {
			request.addParam("type_id", selectedCollection.getId());
		}
		request.addParam("name", name);
		request.addParam("intro", name);
		if (isPublic) {
			request.addParam("is_public", 1);
		} else {
			request.addParam("is_public", 0);
		}
		request.addParam("tags", tags);
		request.addParam("auth", buildAuthString(everyoneCheckBox.isChecked(), friendsCheckBox.isChecked(),
				troopChoiceAdapter.getChosenTroopIds(), contactChoiceAdapter.getChosenTroopIds()));
		request.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest request, int errCode, String message) {
				UiUtils.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(LivePresetActivity.this, R.string.error_network, 0).show();
					}
				});
			}

			@Override
			public void requestFinished(ApiRequest finishedRequest) {
				final LiveRequestBean bean = JSON.parseObject(finishedRequest.getResponse(), LiveRequestBean.class);
				System.out.println(bean.getId());
				System.out.println(bean.getUrl());

				// bean.getId() is a string here and is parsed with Long.parseLong, so it must be
				// numeric; the capture intent receives it unparsed.
				LiveStreamManager.notifyLiveAudience(LivePresetActivity.this, isPublic, name, null, selectedTags, Long.parseLong(bean.getId()),
						bean.getUrl(), true, friendsCheckBox.isChecked(), troopChoiceAdapter.getChosenTroopIds(), contactChoiceAdapter.getChosenTroopIds());

				startLiveCapture(bean);
			}
		});
		request.send(1);
	}

	/**
	 * Posts the name (or a default), the intro, is_public and the start time in epoch
	 * milliseconds. The success callback notifies the audience with the prevue id and url id, then
	 * shows a success toast while the activity stays open.
	 */
	public void publishPrevue(final String name, final String intro, final boolean isPublic, final long time) {
		ApiRequest request = new ApiRequest("api/app/live/publish_live_prevue");
		if (!CheckUtils.isEmptyText(name)) {
			request.addParam("name", name);
		} else {
			request.addParam("name", getString(R.string.livepreset_prevue_default_name));
		}
		request.addParam("intro", intro);
		if (isPublic) {
			request.addParam("is_public", 1);
		} else {
			request.addParam("is_public", 0);
		}
		request.addParam("time", time);
		request.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest request, int errCode, String message) {
				UiUtils.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(LivePresetActivity.this, R.string.livepreset_create_failed, 0).show();
					}
				});
			}

			@Override
			public void requestFinished(ApiRequest finishedRequest) {
				final LiveForecastRequestBean bean = JSON.parseObject(finishedRequest.getResponse(), LiveForecastRequestBean.class);
				// The raw name is passed here, so an empty title stays empty in the notification
				// even though the request used the default name.
				LiveStreamManager.notifyLiveAudience(LivePresetActivity.this, isPublic, name, intro, selectedTags, bean.getId(),
						bean.getUrlId(), false, friendsCheckBox.isChecked(), troopChoiceAdapter.getChosenTroopIds(), contactChoiceAdapter.getChosenTroopIds());
				UiUtils.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(LivePresetActivity.this, R.string.livepreset_create_success, 0).show();
					}
				});
			}
		});
		request.send(1);
	}

	/**
	 * Subtracts 12 from values above 12, so 13 becomes 1. initTimeWheels applies it to 1-based
	 * month numbers, so month 13 wraps to January.
	 */
	private int to12Hour(int hour) {
		if (hour > 12) {
			hour -= 12;
		}
		return hour;
	}

	// 所有人为"0"；否则好友为"0"、无为""，选中群时附加群ID列表
	private String buildAuthString(boolean everyone, boolean friends, List<Long> troopIds, List<Long> contactTroopIds) {
		// Examples, with everyone off: friends on and troops [5, 7] give "0/1:5,7"; friends off
		// gives "1:5,7"; nothing chosen gives "". Troop ids are joined with commas and no trailing
		// comma.
		String auth = "0";
		if (!everyone) {
			if (!friends) {
				auth = "";
			}
			if (CheckUtils.isNotEmptyCollection(troopIds)) {
				String ids = null;
				for (Long id : troopIds) {
					if (ids != null) {
						ids = ids + "," + id;
					} else {
						ids = "" + id;
					}
				}
				if (friends) {
					auth = auth + "/1:" + ids;
				} else {
					auth = "1:" + ids;
				}
			}
		}
		return auth;
	}
}
