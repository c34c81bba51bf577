/*
 * Shows one social-circle message and lets the user comment on it, reply to a comment or delete
 * their own message. onCreate reads the message and circle ids from the intent, builds the views,
 * then loads the message with get_one_circle_msg into a SocialAdapter. The adapter's callbacks
 * open viewer screens for taps, open the comment bar, and show a popup menu on long press. The
 * send button's tag carries the target message and comment position from onCommentClick to the
 * send click. Menu entries come back through onClick, where entry 1 deletes the message and
 * broadcasts a circle-changed intent.
 */
package com.fenvirel.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.social.model.CommentModel;
import com.fenvirel.social.model.SocialModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.BroadcastHelper;
import app.util2.CommonUtils;
import app.util2.EmotionInputPanel;

public class SocialItemDetailActivity extends BaseActivity implements View.OnClickListener{	
	/**
	 * Created on first use in showActionMenu and reused after that; the tag of its content layout
	 * holds the message the open menu acts on.
	 */
	private PopupWindow popupWindow;

	private SocialAdapter adapter;
	private ListView listView;

	private RelativeLayout inputBar;
	private Button sendButton;
	private ImageView emojiButton;
	private EmotionLayout emotionLayout;

	private EditTextPreIme commentInput;
	private EmotionInputPanel commentHelper;
	private String messageId;
	/**
	 * Parsed from the "circle_id" extra with 0L passed as the fallback; a value above 0 makes
	 * onUserClick pass 1 instead of 0.
	 */
	private long circleId;
	
	@Override
	protected int myLayoutId() {
		return R.layout.d0;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageId = getIntent().getStringExtra("message_id");
		String id = getIntent().getStringExtra("circle_id");
		circleId = CommonUtils.parseLongOr(id, 0L);
		// initViews must run first, because loadDetail's callback writes into the adapter that
		// initViews creates.
		initViews();		
		loadDetail();
	}

	private void hideCommentInput() {
		inputBar.setVisibility(View.GONE);

		// Clearing the text fires the TextWatcher, which makes the send button unclickable again.
		commentInput.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

		if (commentHelper != null) {
			commentHelper.resetEmotionPanel();
		}
	}

	/**
	 * Shows progress, and each callback dismisses it. The reply is parsed as an array of
	 * SocialModel, and a null result leaves the list as it was. Favor changes and sent comments
	 * call this again to refresh.
	 */
	private void loadDetail() {
		showProgress();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msg_id", messageId);
		params.put("group_id", circleId);
		ApiRequest request = new ApiRequest("api/sns/get_one_circle_msg", params);
		request.setResponseClass(SocialModel.class);
		request.setCallback(new ApiRequest.RequestCallback2() {

			@Override
			public void requestFailed(ApiRequest request, int errCode, String errMsg) {
				BitmapUtil.showToastWithDuration(errMsg, Toast.LENGTH_SHORT);
				dismissProgress();
			}

			@Override
			public void requestFinished(ApiRequest request) {
				dismissProgress();
				List<SocialModel> socials = JSON.parseArray(request.getData(), SocialModel.class);
				if (socials != null) {
					adapter.setItems(socials);
				}

			}
		}).execute();
	}
	
	private void initViews() {
		listView = (ListView) findViewById(R.id.n6);
		Drawable drawable = new ColorDrawable(getResources().getColor(R.color.c));
		listView.setDivider(drawable);
		listView.setSelector(R.color.D);

		// The listener below reads sendButton and commentInput, which are assigned later in this
		// method; that works because the callbacks only fire after initViews returns.
		adapter = new SocialAdapter(getApplicationContext(), circleId);
		adapter.setOnSocialActionListener(new SocialAdapter.OnSocialActionListener() {

			@Override
			public void onFavorChanged(SocialModel socialModel) {
				loadDetail();
			}

			@Override
			public void onContentClick(SocialModel socialModel) {
				String type =socialModel.getType();
				// The video id picks the screen: above 0 opens playback by id, -1 opens the smart
				// video URL, -2 opens the player URL. An id of 0 or below -2 does nothing.
				if ("video".equals(type)) {
					BaseContentModels.VideoContentModels video = (BaseContentModels.VideoContentModels) socialModel.getContentObj();	
					if(video.getVideoId()>0){
						ActivityNavigator.openVideoPlaying(SocialItemDetailActivity.this, video.getVideoId());
					}
					else if(video.getVideoId()==-1){
						ActivityNavigator.openSmartVideo(SocialItemDetailActivity.this, video.getVideoUrl());
					}
					else if(video.getVideoId()==-2){
						ActivityNavigator.openVideoPlayer(SocialItemDetailActivity.this, video.getVideoUrl());
					}					
				}
				else if("link".equals(type)){
					BaseContentModels.LinkContentModels link = (BaseContentModels.LinkContentModels) socialModel.getContentObj();
					ActivityNavigator.openWebPageWithShare(SocialItemDetailActivity.this, link.getLinkUrl(), true);
				}
				else if("live".equals(type)){
					BaseContentModels.LiveContentModels live = (BaseContentModels.LiveContentModels) socialModel.getContentObj();
					ActivityNavigator.noOpWithIdAndText(SocialItemDetailActivity.this,live.getLiveId(), live.getUrlId());
				}
				else if("sync".equals(type)){
					BaseContentModels.RoomContentModels synch=(BaseContentModels.RoomContentModels) socialModel.getContentObj();
				}
			}

			@Override
			public void onCommentClick(SocialModel socialModel, int position) {
				// Shared with the send click through the button's tag. A negative position means a
				// reply to the message itself; 0 or more is an index into its comment list.
				Map<String, Object> object = new HashMap<String, Object>(2);
				object.put("message", socialModel);
				object.put("position", position);
				sendButton.setTag(object);
				String replyToName;
				// For example, position -1 takes the author's nickname, while position 2 takes the
				// name of the third comment's user.
				if (position < 0) {
					replyToName = socialModel.getNickName();
				} else {
					CommentModel commentModel = socialModel.getCommentModels().get(position);
					replyToName = commentModel.getUserName();
				}
				if (CommonUtils.isNotEmptyText(replyToName)) {
					// An empty name leaves the previous hint in place.
					commentInput.setHint(getString(R.string.Yh) + replyToName);
				}
				showCommentInput(socialModel.getId());
			}

			@Override
			public void onUserClick(SocialModel socialModel,SimpleUser user) {
				// Opens the user from a tapped comment when one is given, otherwise the message
				// author.
				ActivityNavigator.openUserInfoFromCircle(SocialItemDetailActivity.this, user==null?socialModel.getUserId():user.getUserId(), circleId>0?1:0, circleId);
			}

			@Override
			public void onItemLongClick(SocialModel socialModel) {
				int menus[];
				// Non-authors get one entry (index 0). The author also gets index 1, which onClick
				// treats as delete.
				if (socialModel.getUserId() != SessionManager.getInstance().getCurrentUserOrRestore().getUserId()) {
					menus = new int[] { R.string.Gf };
				} else {
					menus = new int[] { R.string.Gf, R.string.Dh };
				}
				showActionMenu(menus, socialModel);
			}
			
			@Override
			public void onPermissionClick(SocialModel socialModel) {
				ActivityNavigator.openPermissionDetail(SocialItemDetailActivity.this, socialModel.getPermissionJson());
			}
			
			@Override
			public void onImageClick(SocialModel model, int idx) {
				BaseContentModels.ImageContentModels image = (BaseContentModels.ImageContentModels) model.getContentObj();
				// The cast needs getImageUrls to return an actual ArrayList instance.
				ArrayList<String> images=(ArrayList<String>) image.getImageUrls();
				ActivityNavigator.openImageViewer(SocialItemDetailActivity.this, images, idx);
			}

		});

		listView.setAdapter(adapter);

		inputBar = (RelativeLayout) findViewById(R.id.o6);
		emotionLayout = (EmotionLayout) findViewById(R.id.F8);

		sendButton = (Button) findViewById(R.id.p6);
		sendButton.setOnClickListener(new OnNoMultiClickListener() {

			@Override
			public void onNoMultiClick(View v) {
				// Relies on onCommentClick having already stored the message/position map in the
				// tag.
				Map<String, Object> params = (Map<String, Object>) sendButton.getTag();
				SocialModel model = (SocialModel) params.get("message");
				int position = (Integer) params.get("position");

				String comment = commentInput.getEditableText().toString();
				sendComment(model, comment, position);

				// Runs as soon as the request is queued, so the input is cleared and hidden
				// without waiting for the server's answer.
				hideCommentInput();
			}
		});
		// Starts unclickable and is only enabled by the TextWatcher once the input holds text.
		sendButton.setClickable(false);

		emojiButton = (ImageView) findViewById(R.id.m6);
		emojiButton.setOnClickListener(this);

		commentInput = (EditTextPreIme) findViewById(R.id.l6);
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (CommonUtils.isNotEmptyText(s)) {
					sendButton.setClickable(true);
				} else {
					sendButton.setClickable(false);
				}
			}
		});

		// Built last because it needs the emotion layout, the emoji button, the input and the bar,
		// all found above.
		commentHelper = new EmotionInputPanel(this, emotionLayout, emojiButton, commentInput, inputBar);
	}

	/**
	 * A position of 0 or more turns the comment into a reply to that comment's user, and reply_to
	 * is sent only when that user's id is above 0. On success a local CommentModel is appended and
	 * the list refreshed, then loadDetail reloads the message from the server.
	 */
	private void sendComment(final SocialModel socialModel, final String content, final int position) {
		SimpleUser replyUser = null;
		if (position >= 0) {
			CommentModel commentModel = socialModel.getCommentModels().get(position);
			replyUser = commentModel.getUser();
		}

		ApiRequest request = new ApiRequest("api/sns/add_circle_comment");
		request.addParam("id", socialModel.getId());
		request.addParam("content", content);
		if (replyUser != null && replyUser.getUserId() > 0) {
			request.addParam("reply_to", replyUser.getUserId());
		}
		request.addParam("group_id", circleId);
		// Copied into a final local so the anonymous callback can capture it.
		final SimpleUser replyTo = replyUser;
		request.setCallback(new ApiRequest.RequestCallback2() {

			@Override
			public void requestFinished(ApiRequest request) {
				CommentModel commentModel = new CommentModel();
				commentModel.setReplyUser(replyTo);
				commentModel.setUser(SessionManager.getInstance().getCurrentUserOrRestore().getSimpleUser());
				commentModel.setContent(content);
				socialModel.addComment(commentModel);

				BitmapUtil.runOnWorker(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
				loadDetail();

			}

			@Override
			public void requestFailed(ApiRequest request, int errCode, String errMsg) {
				BitmapUtil.showToastWithDuration(errMsg, Toast.LENGTH_SHORT);
			}
		});
		request.sendRequest(1);
	}

	private void showActionMenu(int actions[], SocialModel socialModel) {
		// The popup is built once and reused. A background drawable is needed
		// for a focusable PopupWindow to close on outside touches.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// The content layout is reused: its old entries are removed and its tag is replaced with
		// the current message, so onClick sees the right model.
		LinearLayout layout = (LinearLayout) popupWindow.getContentView();
		if (layout == null) {
			layout = new LinearLayout(this);
		}
		if (layout.getChildCount() > 0) {
			layout.removeAllViews();
		}
		layout.setTag(socialModel);
		layout.setOrientation(LinearLayout.VERTICAL);

		int w = BitmapUtil.dpToPx(200);
		int h = BitmapUtil.dpToPx(45);
		int split = BitmapUtil.dpToPx(1);
		// For two actions the layout holds text, divider, text; n actions give n-1 dividers, all
		// 200dp wide.
		for (int i = 0; i < actions.length; i++) {
			TextView textView = new TextView(this);
			textView.setText(actions[i]);
			textView.setBackgroundResource(R.drawable.z2);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine();
			textView.setTextSize(14);
			textView.setTextColor(getResources().getColor(R.color.d));
			layout.addView(textView, new LinearLayout.LayoutParams(w, h));

			// Divider
			if (i < actions.length - 1) {
				View view = new View(this);

				view.setBackgroundColor(getResources().getColor(R.color.c));
				layout.addView(view, new LinearLayout.LayoutParams(w, split));
			}

			// The index tag is what onClick reads to tell delete (1) from the first entry (0).
			textView.setTag(i);
			textView.setOnClickListener(this);
		}
		popupWindow.setContentView(layout);

		showPopWindowInRightNavi(popupWindow);
	}

	private void showCommentInput(String circleMessageId) {
		commentHelper.showReply(0, circleMessageId);
	}

	@Override
	public void onBackPressed() {
		// Back closes the comment input only while the emotion panel is showing; otherwise the
		// activity handles it as usual.
		if (commentHelper != null && commentHelper.isShowingEmotion()) {
			hideCommentInput();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// The send and emoji buttons are TextView-like views too; only popup menu entries are handled here
		if (view == sendButton || view == emojiButton) {

		} else if (view instanceof TextView) {

			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Index set in showActionMenu. The parent is the popup layout, whose tag is the
			// message.
			int position = (Integer) view.getTag();
			ViewGroup parent = (ViewGroup) view.getParent();
			final SocialModel model = (SocialModel) parent.getTag();
			// Only index 1 does anything beyond closing the popup: it deletes the message, and on
			// success sends a package broadcast with the circle id as a string and is_res set to
			// false.
			if (position == 1) {
				ApiRequest request = new ApiRequest("api/sns/delete_my_state");
				request.addParam("id", model.getId());
				request.setCallback(new ApiRequest.RequestCallback2() {

					@Override
					public void requestFinished(ApiRequest request) {
						Intent intent = new Intent("broadcast_action_circle_changed_ivideo");
						intent.putExtra("group_id", String.valueOf(circleId));
						intent.putExtra("is_res", false);
						BroadcastHelper.sendPackageBroadcast(intent);
					}

					@Override
					public void requestFailed(ApiRequest request, int errCode, String errMsg) {
					}
				}).sendRequest(1);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// commentHelper is set in initViews during onCreate, so it is never null by the time the
		// activity pauses.
		if (commentHelper.isEmotionVisible()) {
			commentHelper.hideEmotionPanel(true);
		}
	}

}
