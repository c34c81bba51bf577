/*
 * Lets the user pick a piece of content and push it to the screen wall under one of several
 * pricing modes. Showing content saves it in preferences and fetches the server rule for it. That
 * rule overwrites the mode, durations, prices, description and member count, then redraws the
 * form. Tabs, number dialogs and the two member check boxes edit those same fields. The record
 * button requests the microphone permission, and PermissionCallback validates the fields before
 * calling pushToWall. A successful push starts ScreenWallChargeManager timers, returns result 1
 * and closes the activity.
 */
package com.fenvirel.screenwall;

import app.dialog.InputDialog;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.model.SSWallContentModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.setting.verify.AnchorCertificationActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import app.permission.PermissionInterceptor;

import java.util.HashMap;

import app.screenshare.ScreenWallChargeManager;

import app.util2.ActivityNavigator;
import app.util2.CommonUtils;
import app.util2.PrefsStore;
import app.util2.ToastUtils;
import app.util2.TimeFormat;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;

/**
 * Also serves as the click listener for the picker, the rule rows, the restore view and the record
 * view registered in initViews.
 */
public class SSPushWallActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected int myLayoutId() {
		return R.layout.P0;
	}

	private ViewPagerTab modeTabs;
	private View emptyHint, contentPicker;
	private TextView restoreButton;
	private TextView modeLabel;
	private TextView hintText1;
	private TextView hintText2;
	private CheckBox twoMemberCheck, fourMemberCheck;

	private WebImageView coverImage;

	private TextView titleText, timeText, statsText;

	private TextView recordButton;

	private TextView auctionDurationText, priceText, renewPriceText;
	private InputDialog inputDialog;
	private View auctionDurationLayout, priceLayout, renewLayout,synchDurationLayout;
	/**
	 * The push mode: tabs set it to 2, 3 or 4, and the server rule may set any value. The default
	 * of 4 hides every rule row.
	 */
	int pushType = 4;

	private SSWallRuleModel rule;
	/**
	 * Null until content is shown; PermissionCallback treats null as nothing to push.
	 */
	SSWallContentModel currentContent;
	/**
	 * The check boxes set this to 2 or 4. A value above 2 switches pushToWall to the multi-member
	 * synch types and requires a room id.
	 */
	int maxMember = 2;
	/**
	 * Stays 0 until fetchRoomId succeeds, and pushToWall refuses a multi-member push while it is 0
	 * or less.
	 */
	private long roomId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.Bk);
		initViews();

		// Both requests start before any content is shown, so anchorState and roomId keep their
		// defaults until the responses arrive.
		fetchRoomId();
		fetchAuthState();

		// A caller can pass content as a JSON string under "model"; an absent or empty extra
		// leaves the form in its empty state.
		String content = getIntent().getStringExtra("model");
		if (CommonUtils.isNotEmptyText(content)) {
			SSWallContentModel m = JSON.parseObject(content, SSWallContentModel.class);
			if (m != null) {
				showContent(m);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches both picker launches. Result code 1 is required, so returning
		// without a pick changes nothing.
		if (requestCode == 1 && resultCode == 1) {
			SSWallContentModel content = (SSWallContentModel) data.getSerializableExtra("content");
			if (content != null) {
				// Content with status 0 is refused with a toast rather than shown.
				if (content.getStatus() == 0) {
					ToastUtils.showToast(getString(R.string.Pk));
				} else {
					showContent(content);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v == contentPicker) {
			startActivityForResult(new Intent(this, SSContentListActivity.class), 1);
		} else if (v == auctionDurationLayout) {
			// The single InputDialog is reused: its text is cleared and its title and positive
			// handler are replaced, so the row opened last decides what confirm writes.
			inputDialog.setInputText("");
			inputDialog.setTitle(R.string.Jk);
			inputDialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Empty or non-numeric input parses to 0. Out-of-range values are reported and
					// then clamped into 1..30 anyway, so 45 becomes 30 and 0 becomes 1.
					auctionDuration = CommonUtils.parseIntOr(inputDialog.getInputText().toString(), 0);

					if (auctionDuration > 30 || auctionDuration < 1) {
						ToastUtils.showToast(getString(R.string.Hk));
					}
					auctionDuration = Math.max(auctionDuration, 1);
					auctionDuration = Math.min(auctionDuration, 30);
					auctionDurationText.setText(auctionDuration + getString(R.string.yk));
				}
			});
			inputDialog.show();
			inputDialog.focusInput();
		} else if (v == synchDurationLayout) {
			inputDialog.setInputText("");
			inputDialog.setTitle(R.string.Ik);
			inputDialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					synchDuration = CommonUtils.parseIntOr(inputDialog.getInputText().toString(), 0);

					// Same pattern with a 5..60 range: 3 becomes 5 and 90 becomes 60.
					if (synchDuration > 60 || synchDuration < 5) {
						ToastUtils.showToast(getString(R.string.Hk));
					}
					synchDuration = Math.max(synchDuration, 5);
					synchDuration= Math.min(synchDuration, 60);
					synchDurationText.setText(synchDuration + getString(R.string.yk));
				}
			});
			inputDialog.show();
			inputDialog.focusInput();
		} else if (v == priceLayout) {
			inputDialog.setInputText("");
			// For other modes, the title from the previous use of the dialog stays.
			if (pushType == 1) {
				inputDialog.setTitle(R.string.Gk);
			} else if (pushType == 2) {
				inputDialog.setTitle(R.string.Fk);
			} else if (pushType == 3) {
				inputDialog.setTitle(R.string.Ek);
			}
			inputDialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					int value = CommonUtils.parseIntOr(inputDialog.getInputText().toString(), 0);
					// The single price row edits renewPrice in mode 3 and startPrice otherwise,
					// matching what refreshRuleTexts shows in priceText. No clamping happens here,
					// so 0 is only rejected later by PermissionCallback for modes 2 and 3.
					if (pushType == 3) {
						renewPrice = value;
					} else {
						startPrice = value;
					}
					priceText.setText(value + getString(R.string.zk));
				}
			});
			inputDialog.show();
			inputDialog.focusInput();
		} else if (v == renewLayout) {

			// Acts as a toggle: with no renewal price set it asks for one, and otherwise it clears
			// the price to 0.
			if (renewPrice == 0) {
				inputDialog.setInputText("");
				inputDialog.setTitle(R.string.Dk);
				inputDialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						renewPrice = CommonUtils.parseIntOr(inputDialog.getInputText().toString(), 0);
						refreshRenewPrice();
					}
				});
				inputDialog.show();
				inputDialog.focusInput();
			} else {
				renewPrice = 0;
			}
			// Runs right away, before any dialog answer, so it shows the current or cleared value;
			// the dialog handler refreshes again once a price is entered.
			refreshRenewPrice();

		} else if (v == restoreButton) {

			// The key includes the user id and matches what showContent writes, so only the same
			// user's last content is restored.
			String originContent = PrefsStore.getString("last_wall_content" + SessionManager.getInstance().getUserId());
			if (CommonUtils.isNotEmptyText(originContent)) {
				SSWallContentModel m = JSON.parseObject(originContent, SSWallContentModel.class);
				if (m != null) {
					showContent(m);
				}
			}

		} else if (v == recordButton) {

			// The field checks run in PermissionCallback only after the permission result comes
			// back.
			XXPermissions.with(this).permission(Manifest.permission.RECORD_AUDIO).interceptor(new PermissionInterceptor(R.string.U4)).request(new PermissionCallback(this));
		}
	}

	private void showContent(SSWallContentModel content) {
		if (content == null) {
			return;
		}

		// The rule fetch is asynchronous, and its response replaces the mode and rule fields, so
		// edits made before it arrives are overwritten.
		fetchRule(content.getId());

		emptyHint.setVisibility(View.GONE);
		contentPicker.setVisibility(View.VISIBLE);

		this.currentContent = content;
		String key = "";

		// Type 1 is shown as a video with duration and counts, and type 2 as pictures with the
		// first picture as the cover. Other types keep an empty key and leave the cover and stats
		// unchanged.
		if (currentContent.getType() == 1) {
			key = getString(R.string.Nk);
			coverImage.setImageUrl(this.currentContent.getCoverUrl());
			coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.openVideoPlayer(SSPushWallActivity.this, SSPushWallActivity.this.currentContent.getVideoUrl());
				}
			});
			// The duration is multiplied by 1000 before formatting and is left out when zero or
			// negative.
			statsText.setText(((currentContent.getDuration() <= 0) ? "" : CommonUtils.formatDurationDetail(currentContent.getDuration() * 1000, false) + "  ") + CommonUtils.formatCountShort((currentContent.getPlayTimes())) + getString(R.string.Kk) + "  " + CommonUtils.formatCountShort(currentContent
					.getCommentTimes()) + getString(R.string.Lk) + "  " + CommonUtils.formatCountShort(currentContent.getLikeTimes()) + getString(R.string.Mk) + "  ");
		} else if (currentContent.getType() == 2) {
			key = getString(R.string.Ok);
			// get(0) requires the picture list to hold at least one entry.
			coverImage.setImageUrl(currentContent.getPictures().get(0));
			coverImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityNavigator.openImageViewer(SSPushWallActivity.this, currentContent.getPictures(), 0);
				}
			});
			statsText.setText(currentContent.getPictureNum() + getString(R.string.Ck) + "  " + CommonUtils.formatCountShort((currentContent.getPlayTimes())) + getString(R.string.Kk) + "  "
					+ CommonUtils.formatCountShort(currentContent.getCommentTimes()) + getString(R.string.Lk) + "  " + CommonUtils.formatCountShort(currentContent.getLikeTimes())
					+ getString(R.string.Mk) + "  ");
		}
		SpannableString spTitle = new SpannableString(key + this.currentContent.getTitle());
		// Colors characters 0 to 4 of the combined key-and-title string.
		spTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.R)), 0, 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		titleText.setText(spTitle);
		timeText.setText(TimeFormat.formatDateTime(currentContent.getTime()));

		// Saved on every show so the restore button can bring it back later.
		PrefsStore.putString("last_wall_content" + SessionManager.getInstance().getUserId(), JSON.toJSONString(currentContent));

	}

	/**
	 * Used by fetchRule's response handler after it has replaced every rule field.
	 */
	private void refreshAll() {
		refreshModeViews();
		refreshRenewPrice();
		refreshRuleTexts();
	}

	/**
	 * Rebuilds every rule text from the fields, so it must run after anything outside the dialogs
	 * changes them.
	 */
	private void refreshRuleTexts() {
		auctionDurationText.setText(auctionDuration + getString(R.string.yk));
		priceText.setText(((pushType == 3) ? renewPrice : startPrice) + getString(R.string.zk));
		// A zero renewal price shows a placeholder string instead of a number.
		renewPriceText.setText((renewPrice > 0) ? renewPrice + getString(R.string.Qk) : getString(R.string.sk));
		synchDurationText.setText(synchDuration + getString(R.string.yk));

		// The two boxes are kept opposite: more than 2 members checks the four-member box, and any
		// other value checks the two-member box.
		fourMemberCheck.setChecked(maxMember > 2);
		twoMemberCheck.setChecked(!fourMemberCheck.isChecked());

	}

	private void refreshRenewPrice() {
		// The renewal row is visible only in mode 1, so other modes skip the update.
		if (pushType != 1) {
			return;
		}
		renewPriceText.setText((renewPrice > 0) ? renewPrice + getString(R.string.Qk) : getString(R.string.sk));
	}

	/**
	 * Durations hold the values typed in the dialogs. Server values are divided by 60 on load and
	 * multiplied by 60 in pushToWall, so 1800 becomes 30 and goes back out as 1800.
	 */
	int auctionDuration;
	int synchDuration;
	int startPrice;
	int renewPrice;

	/**
	 * Set by fetchAuthState and stays 0 if the request fails. A value of 1 lets modes 1 to 3 push,
	 * and 3 makes PermissionCallback block pushing.
	 */
	int anchorState = 0;

	private void refreshModeViews() {
		// Modes 1 and 2 share tab 0, mode 3 is tab 1 and mode 4 is tab 2. Mode 3 leaves hintText1
		// as it was.
		if (pushType == 1) {
			synchDurationLayout.setVisibility(View.VISIBLE);
			auctionDurationLayout.setVisibility(View.VISIBLE);
			priceLayout.setVisibility(View.VISIBLE);
			renewLayout.setVisibility(View.VISIBLE);
			modeLabel.setText(R.string.xk);
			modeTabs.setCurrentPosition(0);
			hintText1.setText(R.string.np);
			hintText2.setText(R.string.op);
		} else if (pushType == 2) {
			synchDurationLayout.setVisibility(View.VISIBLE);
			auctionDurationLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			renewLayout.setVisibility(View.GONE);
			modeLabel.setText(R.string.wk);
			modeTabs.setCurrentPosition(0);
			hintText1.setText(R.string.pp);
			hintText2.setText(R.string.qp);
		} else if (pushType == 3) {
			synchDurationLayout.setVisibility(View.GONE);
			auctionDurationLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.VISIBLE);
			renewLayout.setVisibility(View.GONE);
			modeLabel.setText(R.string.vk);
			modeTabs.setCurrentPosition(1);
			hintText2.setText(R.string.rp);
		} else if (pushType == 4) {
			synchDurationLayout.setVisibility(View.GONE);
			auctionDurationLayout.setVisibility(View.GONE);
			priceLayout.setVisibility(View.GONE);
			renewLayout.setVisibility(View.GONE);
			modeTabs.setCurrentPosition(2);
		}

		// Any mode other than 4 shows the certification prompt unless anchorState is 1, so it can
		// appear on each tab change or rule load.
		if (anchorState != 1 && pushType != 4) {
			DialogUtils.showMessageWithTitleDialog(this, getString(R.string.tk), getString(R.string.uk), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(SSPushWallActivity.this, AnchorCertificationActivity.class));
				}

			});
		}
	}

	private void fetchAuthState() {
		ApiRequest r = new ApiRequest("api/synch/anchor_auth_state");
		r.setCallback(new ApiRequest.RequestCallback2() {

			@Override
			public void requestFinished(ApiRequest request) {
				// A response without a data object leaves anchorState unchanged.
				if (request.getDataObject() == null) {
					return;
				}
				anchorState = request.getDataObject().getIntValue("state");
			}

			@Override
			public void requestFailed(ApiRequest request, int errorCode, String msg) {
			}
		});
		r.execute();
	}

	private void fetchRule(String id) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("content_id", id);
		params.put("v", 3);
		ApiRequest r = new ApiRequest("api/synch/anchor_synch_rule", params);
		r.setResponseClass(SSWallRuleModel.class);
		r.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest request, int errorCode, String msg) {
			}

			@Override
			public void requestFinished(ApiRequest request) {
				BitmapUtil.runOnWorker(new Runnable() {
					public void run() {
						// Every rule value is copied into the activity fields, replacing anything
						// the user typed, including the description; the form is then redrawn from
						// those fields.
						rule = (SSWallRuleModel) request.getDataModel();
						pushType = rule.getType();
						auctionDuration = rule.getCompeteTimeLimit() / 60;
						synchDuration = rule.getTpDuration() / 60;
						startPrice = rule.getStartPrice();
						renewPrice = rule.getRenewPrice();
						descriptionInput.setText(rule.getDescription());
						maxMember = rule.getMaxMember();
						refreshAll();
					}
				});
			}
		});
		r.execute();
	}

	private void fetchRoomId() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("type", 15);
		ApiRequest r = new ApiRequest("api/room/generate_group_token", params);
		r.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFinished(ApiRequest request) {
				// Failure leaves roomId at 0, which later blocks multi-member pushes.
				roomId = request.getDataObject().getLongValue("room_id");
			}

			@Override
			public void requestFailed(ApiRequest request, int errorCode, String msg) {
			}
		});
		r.sendRequest(0);
	}

	EditText descriptionInput;

	private TextView synchDurationText;

	private void initViews() {
		modeTabs = (ViewPagerTab) findViewById(R.id.yu);
		modeTabs.setTabTitles(new String[] { getString(R.string.jp), getString(R.string.kp), getString(R.string.lp) });
		modeTabs.setOnTabReselectedListener(new ViewPagerTab.OnTabReselectedListener() {
			@Override
			public void onTabReselected(int position) {
				// Tab positions 0, 1 and 2 map to modes 2, 3 and 4, so mode 1 can only come from
				// the server rule.
				pushType = position + 2;
				// Mode 2 with more than two members only gets a warning here; pushToWall refuses
				// it later.
				if (maxMember != 2 && pushType == 2) {
					ToastUtils.showToast(R.string.bf);
				}
				refreshModeViews();
				refreshRenewPrice();
				refreshRuleTexts();
			}
		});
		emptyHint = findViewById(R.id.zu);
		contentPicker = findViewById(R.id.Au);
		restoreButton = (TextView) findViewById(R.id.Ju);
		synchDurationText = (TextView) findViewById(R.id.Vu);
		descriptionInput = (EditText) findViewById(R.id.Iu);

		auctionDurationLayout = findViewById(R.id.Ku);
		synchDurationLayout = findViewById(R.id.Lu);
		priceLayout = findViewById(R.id.Nu);
		renewLayout = findViewById(R.id.Mu);
		auctionDurationText = (TextView) findViewById(R.id.Bu);
		priceText = (TextView) findViewById(R.id.Tu);
		modeLabel = (TextView) findViewById(R.id.Uu);
		renewPriceText = (TextView) findViewById(R.id.Ru);

		recordButton = (TextView) findViewById(R.id.Qu);

		coverImage = (WebImageView) findViewById(R.id.Du);
		titleText = (TextView) findViewById(R.id.Gu);
		timeText = (TextView) findViewById(R.id.Fu);
		statsText = (TextView) findViewById(R.id.Cu);

		hintText1 = (TextView) findViewById(R.id.Hu);
		hintText2 = (TextView) findViewById(R.id.Pu);

		twoMemberCheck = (CheckBox) findViewById(R.id.Su);
		fourMemberCheck = (CheckBox) findViewById(R.id.Ou);

		inputDialog = new InputDialog(this);
		// Limits input to a number keyboard; parseIntOr still falls back to 0 for empty text.
		inputDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		inputDialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// Opens the picker when nothing is selected and otherwise previews the current content as
		// video or pictures.
		findViewById(R.id.Eu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentContent == null) {
					startActivityForResult(new Intent(SSPushWallActivity.this, SSContentListActivity.class), 1);
				} else {
					if (currentContent.getType() == 1) {
						ActivityNavigator.openVideoPlayer(SSPushWallActivity.this, currentContent.getVideoUrl());
					} else {
						ActivityNavigator.openImageViewer(SSPushWallActivity.this, currentContent.getPictures(), 0);
					}
				}
			}
		});
		contentPicker.setOnClickListener(this);
		auctionDurationLayout.setOnClickListener(this);
		synchDurationLayout.setOnClickListener(this);
		priceLayout.setOnClickListener(this);
		renewLayout.setOnClickListener(this);
		restoreButton.setOnClickListener(this);
		recordButton.setOnClickListener(this);

		twoMemberCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping either box flips the other, and maxMember follows the two-member box:
				// checked gives 2, otherwise 4.
				fourMemberCheck.setChecked(!twoMemberCheck.isChecked());
				if (twoMemberCheck.isChecked()) {
					maxMember = 2;
				} else {
					maxMember = 4;
				}
			}
		});
		fourMemberCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				twoMemberCheck.setChecked(!fourMemberCheck.isChecked());
				if (twoMemberCheck.isChecked()) {
					maxMember = 2;
				} else {
					maxMember = 4;
				}
			}
		});
		// Runs with the default mode 4, so all rule rows start hidden and no certification prompt
		// appears.
		refreshModeViews();
	}

	/**
	 * Builds a JSON rule holding only the values the given mode uses, posts it with the content
	 * id, and on success hands the returned history id to the charge manager.
	 */
	final void pushToWall(String contentId, String description, int type, int synchDuration, int startPrice, int renewPrice, int auctionDuration, int maxMember) {
		ApiRequest r = new ApiRequest("api/synch/push_to_wall");
		r.addParam("type", 1);
		r.addParam("content_id", contentId);

		JSONObject rule = new JSONObject();
		// Mode 1 sends all four values, mode 2 sends duration and start price, mode 3 sends only
		// the renewal price, and other modes send none. Durations are multiplied by 60, so 30
		// becomes 1800.
		if (type == 1) {
			rule.put("synch_duration", synchDuration * 60);
			rule.put("start_price", startPrice);
			rule.put("renewal_price", renewPrice);
			rule.put("auction_duration", auctionDuration * 60);
		} else if (type == 2) {
			rule.put("synch_duration", synchDuration * 60);
			rule.put("start_price", startPrice);
		} else if (type == 3) {
			rule.put("renewal_price", renewPrice);
		}
		// With more than two members the synch type is remapped: 1 to 6, 3 to 7 and 4 to 5. Mode 2
		// is refused with a toast, and mode 5 gets no synch_type. Otherwise the mode number itself
		// is sent.
		if (maxMember > 2) {
			if (type == 1) {
				rule.put("synch_type", 6);
			} else if (type == 3) {
				rule.put("synch_type", 7);
			} else if (type == 4) {
				rule.put("synch_type", 5);
			}
			if (type == 2) {
				ToastUtils.showToast(R.string.bf);
				return;
			}
		} else {
			rule.put("synch_type", type);
		}
		rule.put("description", description);
		rule.put("max_member", maxMember);
		// A multi-member push needs the room id from fetchRoomId and stops with a toast if it is
		// not set.
		if (maxMember > 2) {
			if (roomId <= 0) {
				ToastUtils.showToast(getString(R.string.rk));
				return;
			}
			rule.put("synch_room_id", roomId);
		}
		// Progress is shown only after all checks pass, so the early returns above never leave it
		// on screen.
		showProgress();
		r.addParam("rule", rule.toJSONString());
		r.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest request, int errorCode, String msg) {
				dismissProgress();
				BitmapUtil.runOnWorker(new Runnable() {
					public void run() {
						// Error 1115 gets its own message, and every other failure shares a
						// generic one.
						if (errorCode == 1115) {
							ToastUtils.showToast(getString(R.string.a2));
						} else {
							ToastUtils.showToast(R.string.df);
						}
					}
				});
			}

			@Override
			public void requestFinished(ApiRequest request) {
				dismissProgress();
				BitmapUtil.runOnWorker(new Runnable() {
					public void run() {
						ToastUtils.showToast(R.string.ef);
						// Any exception while starting charge tracking or notifying Flutter is
						// caught, so the activity still returns result 1 and finishes.
						try {
							ScreenWallChargeManager.getInstance().setHistoryId(request.getDataObject().getString("history_id"));
							ScreenWallChargeManager.getInstance().startUpdateTimer();
							ScreenWallChargeManager.getInstance().startReportTimer();
							FlutterManager.getManager().sendMsg("onPushWall", null);
						} catch (Exception e) {
							e.printStackTrace();
						}
						setResult(1);
						finish();
					}
				});
			}
		});
		r.sendRequest(1);
	}

}
