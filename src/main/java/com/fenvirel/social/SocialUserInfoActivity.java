/*
 * Shows one user's profile and offers actions that depend on whether the viewed user is the
 * signed-in user, a friend or a stranger. onCreate reads the user id from the intent and binds the
 * views. loadUserInfo then takes the profile either from the session or from the server, sets the
 * shared contact and friendType fields, and hands off to refreshView. Later actions reuse those
 * same fields and lead back into loadUserInfo or direct view updates: deleting a friend, editing
 * the remark, and sending a friend request after a group is chosen.
 */
package com.fenvirel.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.flutter.BaseFlutterActivity;
import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Contact;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.util.HashMap;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ToastUtils;

public class SocialUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Profile being shown. It is replaced on each load and read by refreshView, onClick and the
	 * friend-request path in onActivityResult.
	 */
	private SocialContact     contact;
	/**
	 * Id of the viewed user, taken from the user_id extra. It is 0 when the extra is absent, and
	 * both 0 and the session user's id send loadUserInfo down the SELF path.
	 */
	private long              userId         = 0;
	private TextView          nicknameText, locationText, remarkText;
	private RelativeLayout    mainLayout, locationLayout, chatRow,
			addFriendRow, remarkRow, reportRow, deleteFriendRow;
	private WebImageView      avatarImage;
	private ImageView         genderImage;
	private int               fromType       = 0;
	private String            fromCircleId;
	/**
	 * Relation of the viewed user to the signed-in user; refreshView chooses which action rows are
	 * visible from it.
	 */
	private enum FriendType {
			SELF,
			Friend,
			Stranger;
	}
	private FriendType friendType = FriendType.Friend;

	@Override
	protected int myLayoutId() {
		return R.layout.activity_social_user_info;
	}

	/**
	 * Asks ImUtils to remove this friend. On success it shows a toast and reloads the profile, so
	 * friendType and the visible rows are recomputed from the server.
	 */
	private void deleteFriend() {
		ImUtils.deleFriend(this, userId, new NetWorkManager.BoolResultCallback() {
			@Override
			public void onResult(boolean result) {
				if (result) {
					BitmapUtil.showToastResIdWithDuration(R.string.qi, Toast.LENGTH_SHORT);
					loadUserInfo(SocialUserInfoActivity.this
							.getApplicationContext());
				}
			}
		});
	}
	
	/**
	 * Resolves contact and friendType for userId. The own profile comes from the session with no
	 * request; any other id is fetched from api/user/get_user_info, and the view is refreshed only
	 * after a non-null data object arrives.
	 */
	private void loadUserInfo(Context mContext) {
		if (userId == 0 || userId == SessionManager.getInstance().getUserId()) {
			friendType = FriendType.SELF;
			this.contact = SessionManager.getInstance().getCurrentUserOrRestore();
			// The own profile has no remark, so the nickname is copied in and refreshView uses it
			// for both the remark text and the title.
			if (this.contact != null)
				this.contact.setRemark(contact.getNickname());
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					refreshView();
				}
			});
			return;
		}
		HashMap<String, Object> pathParameters = new HashMap<String, Object>();
		pathParameters.put("id", this.userId);

		ApiRequest apiRequest = new ApiRequest(
				"api/user/get_user_info", pathParameters);
		apiRequest.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest apiRequest, int errorCode,
			        String message) {
				// On failure the user is treated as a stranger and a toast is shown; contact keeps
				// its earlier value.
				friendType = FriendType.Stranger;
				BitmapUtil.showToastResIdWithDuration(
						R.string.Ng, 0);
			}
			
			@Override
			public void requestFinished(ApiRequest apiRequest) {
				JSONObject userJson = apiRequest.getDataObject();
				Logger.debug("userJson %s", userJson);
				// A null data object leaves contact, friendType and the view unchanged.
				if (userJson != null) {
					boolean isFriend = false;
					// When the fetched id is the session user's own, the user counts as a friend
					// whatever is_friend says.
					if (SocialUserInfoActivity.this.userId == SessionManager
						.getInstance().getCurrentUserOrRestore().getUserId()) {
						isFriend = true;
					} else {
						isFriend = userJson.getBooleanValue("is_friend");
					}
					
					// The whole data object is serialized again and parsed into SocialContact, so
					// every mapped field comes from this response.
					contact = JSON.parseObject(userJson.toJSONString(),
							SocialContact.class);
					if (isFriend) {
						friendType = FriendType.Friend;
						// For friends, a non-empty name from the local contact list overrides the
						// remark; otherwise the remark stays as parsed.
						BaseUser con = ManagerContact.getInstance()
								.getOneFriend(userId);
						if (con != null && CommonUtils.isNotEmptyText(con
								.gainName())) {
							contact.setRemark(con.gainName());
						}
					} else {
						friendType = FriendType.Stranger;
						// Strangers have no remark, so the nickname stands in for it.
						contact.setRemark(contact.getNickname());
					}
					// isFriend is reassigned above, so a final copy is needed for the anonymous
					// Runnable to capture it.
					final boolean finalIsFriend = isFriend;
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							if (contact != null) {
								// Passes the fresh avatar, nickname and friend flag to ImUtils
								// before the view is redrawn.
								ImUtils.updateContactAvatar(
										contact.getUserId(),
										contact.getHeadIcon(),
										contact.getNickname(),
										finalIsFriend);
								refreshView();
							}
						}
					});
				}
			}
		});
		apiRequest.execute();
	}

	/**
	 * Binds views by id and registers this activity as click listener on all five action rows. It
	 * must run before loadUserInfo, because refreshView uses these fields.
	 */
	private void initViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.AA);
		locationLayout = (RelativeLayout) findViewById(R.id.pA);
		chatRow = (RelativeLayout) this.findViewById(R.id.uA);
		addFriendRow = (RelativeLayout) this.findViewById(R.id.vA);
		remarkRow = (RelativeLayout) this.findViewById(R.id.tA);
		reportRow = (RelativeLayout) this.findViewById(R.id.xA);
		deleteFriendRow = (RelativeLayout) this.findViewById(R.id.sA);
		chatRow.setOnClickListener(this);
		addFriendRow.setOnClickListener(this);
		remarkRow.setOnClickListener(this);
		reportRow.setOnClickListener(this);
		deleteFriendRow.setOnClickListener(this);
		remarkText = (TextView) this.findViewById(R.id.yA);
		nicknameText = (TextView) this.findViewById(R.id.zA);
		locationText = (TextView) this.findViewById(R.id.oA);
		avatarImage = (WebImageView) this.findViewById(R.id.qA);
		avatarImage.setDefaultDrawable(R.mipmap.h);
		// Caps the avatar bitmap size at the width given in the view's layout params.
		avatarImage.setMaxBitmapSize(avatarImage.getLayoutParams().width);
		avatarImage.setRoundCorners(true,
				getResources().getColor(R.color.R));
		genderImage = (ImageView) this.findViewById(R.id.wA);
	}

	/**
	 * Applies friendType to the row visibility, then fills the texts and images from contact.
	 * Every case makes mainLayout visible.
	 */
	private void refreshView() {
		// SELF hides every action row; Friend shows every row except add-friend; Stranger shows
		// only chat and add-friend.
		switch (friendType) {
			case SELF:
				chatRow.setVisibility(View.GONE);
				addFriendRow.setVisibility(View.GONE);
				remarkRow.setVisibility(View.GONE);
				reportRow.setVisibility(View.GONE);
				deleteFriendRow.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				break;
			case Friend:
				chatRow.setVisibility(View.VISIBLE);
				addFriendRow.setVisibility(View.GONE);
				remarkRow.setVisibility(View.VISIBLE);
				reportRow.setVisibility(View.VISIBLE);
				deleteFriendRow.setVisibility(View.VISIBLE);
				mainLayout.setVisibility(View.VISIBLE);
				break;
			case Stranger:
				chatRow.setVisibility(View.VISIBLE);
				addFriendRow.setVisibility(View.VISIBLE);
				remarkRow.setVisibility(View.GONE);
				reportRow.setVisibility(View.GONE);
				deleteFriendRow.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				break;
		}

		if (contact != null) {
			// An empty remark falls back to the nickname, for both the remark text and the screen
			// title.
			if (CommonUtils.isEmptyText(contact.getRemark())) {
				remarkText.setText(contact.getNickname());
				this.setTitle(contact.getNickname());
			} else {
				remarkText.setText(contact.getRemark());
				this.setTitle(contact.getRemark());
			}
			nicknameText.setText(contact.getNickname());
			// Location shows only when country and city are both non-empty and country is not the
			// literal "null". For example, country "France" and city "Paris" display "France
			// Paris".
			if (CommonUtils.isNotEmptyText(contact.getCountry())
					&& CommonUtils.isNotEmptyText(contact.getCity())
					&& !"null".equals(contact.getCountry())) {
				locationLayout.setVisibility(View.VISIBLE);
				locationText.setText(contact.getCountry() + " "
						+ contact.getCity());
			} else {
				locationLayout.setVisibility(View.GONE);
			}
			avatarImage.setImageUrl(contact.getHeadIcon());
			// Sex values above 1 hide the gender icon. A value of 1 picks one drawable, and 0 or
			// any negative value picks the other.
			if (contact.getSex() > 1){
				genderImage.setVisibility(View.INVISIBLE);
			}else{
				genderImage
						.setImageResource(contact.getSex() == 1 ? R.drawable.p0
								: R.drawable.n0);
			}
			TextView intro = (TextView) findViewById(R.id.rA);
			String formatStr = getString(R.string.ui);
			// Sex 1 and 0 pick localized strings, and any other value uses the literal "TA". The
			// result is formatted into the intro template.
			String sex = "";
			if (contact.getSex() == 1)
				sex = getString(R.string.o7);
			else if (contact.getSex() == 0)
				sex = getString(R.string.p7);
			else
				sex = "TA";

			intro.setText(String.format(formatStr, sex));

		}
	}

	/**
	 * Edits the remark of a contact known locally. If no local contact exists for userId, a toast
	 * is shown and nothing is sent. On success a conversation-name-change broadcast goes out, and
	 * the remark text, title and cached contact remark all take the new display name.
	 */
	private void modifyRemark() {
		final Contact contact = ManagerContact.getInstance().getOneContact(
				this.userId);
		if (contact == null) {
			ToastUtils.showToast(R.string.ge);
			return;
		}

		ImUtils.modifyFriendRemark(this, contact, new NetWorkManager.ResultCallback() {
			@Override
			public void onResult(boolean result, Object object) {
				if (result) {
					try {
						// The callback object is cast to Contact. Any other type throws, is caught
						// below and gets the same toast as a failed result.
						final Contact con = (Contact) object;
						if (con != null) {
							SlothChat
									.getInstance()
									.sendBroadCast(
											ManagerConversation.getInstance()
													.gainNewConversationNameChange(
															con.getUserId()));
							BitmapUtil.runOnWorker(new Runnable() {
								@Override
								public void run() {
									remarkText.setText(con
											.gainDisplayName());
									SocialUserInfoActivity.this.setTitle(
													con.gainDisplayName());
									// contact may be null if the profile never loaded, so only
									// this field update is guarded; the views are set either way.
									if (SocialUserInfoActivity.this.contact != null)
										SocialUserInfoActivity.this.contact.setRemark(con
												.gainDisplayName());
								}
							});
						}
					} catch (Exception e) {
						ToastUtils.showToast(R.string.ge);
						e.printStackTrace();
					}
				} else {
					ToastUtils.showToast(R.string.ge);
				}
			}
		});
	}

    /**
     * Receives the group chooser opened by the add-friend row. When result code 100 comes with
     * data, a friend request is sent with the chosen groupId, which defaults to 0 if the extra is
     * missing. The callback only logs the integer response code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 100){//选择了一个分组
            if (data != null){
                long groupId = data.getLongExtra("groupId", 0);
                Logger.debug("result intent groupId = %s", groupId);
				if (contact != null) {
					// Needs contact for the id, avatar and nickname; if the profile never loaded,
					// no request is sent.
					ImUtils.sendAddFriendMsg(contact.getUserId(), contact.getHeadIcon(), contact.getNickname(), groupId, new NetWorkManager.ResultCallback() {
						@Override
						public void onResult(boolean result, Object object) {
							if (object != null){
								int responseCode = (Integer) object;
								Logger.warn("result code = %s", responseCode);
							}
						}
					});
				}
            }
        }
    }

    /**
     * Dispatches by comparing the clicked view with the stored row references. Chat opens the
     * Flutter host activity with the id, nickname and avatar. Add-friend opens the group chooser,
     * whose result returns through onActivityResult. The report row calls
     * ActivityNavigator.openChat with userId.
     */
    @Override
	public void onClick(View view) {
		if (view == chatRow) {
			Intent newIntent = new Intent(this, BaseFlutterActivity.class);
			newIntent.putExtra("entry", "entryForHost");
			newIntent.putExtra("id", userId);
			newIntent.putExtra("name", contact.getNickname());
			newIntent.putExtra("avatar", contact.getHeadIcon());
			newIntent.putExtra("anchor_type", 0);
			startActivity(newIntent);
		} else if (view == addFriendRow) {
            ActivityNavigator.openGroupChooser(this);
		} else if (view == remarkRow) {
			modifyRemark();
		} else if (view == reportRow) {
			ActivityNavigator.openChat(this, userId);
		} else if (view == deleteFriendRow) {
			deleteFriend();
		}
	}

	/**
	 * The extras are read before initViews and loadUserInfo, because loading depends on userId and
	 * the refresh needs bound views.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		userId = getIntent().getLongExtra("user_id", 0);
		fromCircleId = getIntent().getStringExtra("from_circle_id");
		fromType = getIntent().getIntExtra("from_type", 0);
		initViews();
		loadUserInfo(this.getApplicationContext());
	}

}
