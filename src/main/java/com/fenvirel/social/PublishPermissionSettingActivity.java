/*
 * An Android screen for picking one of four visibility choices, restoring a choice from a JSON
 * string in the "json" extra and returning it as JSON in the "json" extra with result code 12.
 * onCreate calls initViews, which reads the JSON into selectedType and starting id lists, finds
 * the views, applies the choice through selectType, and then loads contacts in the background into
 * one or two SelectUserAdapter lists. Each adapter owns a list of checked ids that selectType
 * clears and onTitleBarMenuClicked reads. The "type" extra in modeType decides between the
 * white/black format with a friends list only and the friends/groups format.
 */
package com.fenvirel.social;

import app.util2.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.PermissionSelectItemView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.DebugLog;

public class PublishPermissionSettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * The position of each string id is the index stored in selectedType, and the array length
     * sets how many option rows are looked up.
     */
    private static final int[] permissionNameIds = new int[] {R.string.Sh, R.string.Th, R.string.Qh, R.string.Rh};

    /**
     * This is also the index of the selected row in permissionItems, so it must stay within 0..3
     * for a row to be marked.
     */
    private int selectedType = 1; // 0不允许 1全部允许,2白名单，3黑名单
	private PermissionSelectItemView[] permissionItems;
	private ImageView friendsArrow;
	private LinearLayout friendsHeader;
	private ListView friendsList;
	private SelectUserAdapter friendsAdapter;
	private ImageView groupsArrow;
	private LinearLayout groupsHeader;
	private ListView groupsList;
	private SelectUserAdapter groupsAdapter;
	/**
	 * Comes from the "type" extra. Most checks treat 0 as the white/black format, but the groups
	 * list and groups header are only handled when it equals 1.
	 */
	private int modeType = 0;


    
    /**
     * Example: {"white":[5,7]} in mode 0 gives selectedType 2 with ids [5,7] pre-checked.
     * {"type":0} gives 0 with no ids. With no JSON the choice stays at 1.
     */
    private void initViews(Context context) {
		String json = getIntent().getStringExtra("json");
    	JSONObject permissionJSON = JSON.parseObject(json);
		Logger.logf("sloth,----circle permission start: %s",json);

    	modeType = getIntent().getIntExtra("type",0);
		Logger.logf("sloth,----circle mModeType: %s",modeType);

		List<Long> selectUsers = null;
    	List<Long> groupLists = null;

		// 1全部允许
		selectedType = 1;
    	if (permissionJSON != null) {
    		// A "type" key means a plain choice with no id lists; without it, the id lists decide
    		// the choice.
    		if (!permissionJSON.containsKey("type")) {
    			if (modeType == 0) {
					if (permissionJSON.containsKey("white")) {
						selectedType = 2;
						JSONArray whiteJSON = permissionJSON.getJSONArray("white");
						if (whiteJSON != null) {
							selectUsers = new ArrayList<Long>(whiteJSON.size());
							for (int i = 0; i < whiteJSON.size(); i++) {selectUsers.add(whiteJSON.getLongValue(i));}
						}
					} else {
						// Any JSON without "white" counts as a blacklist. If "black" is also
						// absent, selectUsers stays null and the adapter starts with nothing
						// checked.
						selectedType = 3;
						JSONArray blackJSON = permissionJSON.getJSONArray("black");
						if (blackJSON != null) {
							selectUsers = new ArrayList<Long>(blackJSON.size());
							for (int i = 0; i < blackJSON.size(); i++) {selectUsers.add(blackJSON.getLongValue(i));}
						}
					}
				} else {
					// In the friends/groups format the choice comes from the "auth_type" extra,
					// defaulting to 0, rather than from the JSON.
					selectedType = getIntent().getIntExtra("auth_type",0);
					JSONArray customFriendsJSON = permissionJSON.getJSONArray("friends");
					JSONArray customGroupsJSON = permissionJSON.getJSONArray("groups");
					selectUsers = new ArrayList<Long>(customFriendsJSON.size());
					groupLists = new ArrayList<Long>(customGroupsJSON.size());
					for (int i = 0; i < customFriendsJSON.size(); i++) {
						selectUsers.add(customFriendsJSON.getLongValue(i));
					}
					for (int i = 0; i < customGroupsJSON.size(); i++) {
						groupLists.add(customGroupsJSON.getLongValue(i));
					}
				}
			} else {
    			selectedType = permissionJSON.getIntValue("type");
    		}
    	}
    	
    	Logger.logf("sloth, 初始类型为： mSelectedType： %s selectUsers %s", selectedType, selectUsers);
    	
    	permissionItems = new PermissionSelectItemView[permissionNameIds.length];
    	for (int i = 0; i < permissionItems.length; i++) {
    		// Needs the four option rows to have consecutive view ids starting at R.id.Vk; the tag
    		// records each row's index.
    		permissionItems[i] = (PermissionSelectItemView) this.findViewById(R.id.Vk + i);
    		permissionItems[i].setName(permissionNameIds[i]);
    		permissionItems[i].setOnClickListener(this);
    		permissionItems[i].setTag(i);
    	}
		friendsArrow = (ImageView) this.findViewById(R.id.Rk);
		friendsHeader = (LinearLayout) this.findViewById(R.id.Sk);
		friendsHeader.setSelected(false);
		friendsHeader.setOnClickListener(this);
		friendsList = (ListView) this.findViewById(R.id.Wk);
		groupsList = (ListView) this.findViewById(R.id.Qk);
    	// Both lists can be open at once in this format, so each gets a fixed 150dp height.
    	if (modeType != 0) {
			ViewGroup.LayoutParams layoutParams = friendsList.getLayoutParams();
			layoutParams.height = BitmapUtil.dpToPxWithContext(PublishPermissionSettingActivity.this, 150);
			friendsList.setLayoutParams(layoutParams);
			groupsList.getLayoutParams().height = BitmapUtil.dpToPxWithContext(PublishPermissionSettingActivity.this, 150);
			groupsList.setLayoutParams(groupsList.getLayoutParams());
		}
		groupsArrow = (ImageView) this.findViewById(R.id.Ok);
		groupsHeader = (LinearLayout) this.findViewById(R.id.Pk);
		groupsHeader.setSelected(false);
		groupsHeader.setOnClickListener(this);

    	// selectType runs here before any adapter exists, so its clear calls are skipped and the
    	// restored ids survive. An out-of-range auth_type leaves no row selected.
    	if (selectedType < permissionItems.length && selectedType >= 0) {
    		selectType(permissionItems[selectedType]);
    	}
		friendsAdapter = new SelectUserAdapter(context);
		friendsAdapter.setSelectedUsers(selectUsers);
    	friendsList.setAdapter(friendsAdapter);
    	if (modeType == 0) {
			groupsHeader.setVisibility(View.GONE);
		} else {
			groupsAdapter = new SelectUserAdapter(context);
			groupsAdapter.setSelectedUsers(groupLists);
			groupsList.setAdapter(groupsAdapter);
		}

		// A failed load does nothing, so the lists stay empty. Casting or filtering errors on
		// success are caught and printed, leaving the adapters as they were.
		ManagerContact.getInstance().getAllContacts(modeType != 0 ? 0 : 1, 0, new ManagerContact.OnContactLoaded() {
			@Override
			public void onFialed() {

			}

			@Override
			public void onSucceed(Object result) {
				try {
					List<BaseContact> returnArray = (List<BaseContact>) result;
					friendsAdapter.setContacts(returnArray, 0);
					if (modeType == 1) {
						groupsAdapter.setContacts(returnArray, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

    }

	/**
	 * Finds the index of the tapped row, places and shows or hides the contact blocks for that
	 * choice, and marks only that row as selected.
	 */
	private void selectType(PermissionSelectItemView view) {
		for (int i = 0; i < permissionItems.length; i++) {
			if (permissionItems[i] == view) {
				selectedType = i;
				// 如果当前时白名单或者黑名单，那么将联系人及分组添加
				if (selectedType >= 2) {
					ViewGroup parentView = (ViewGroup) friendsHeader.getParent();
					// The block is inserted at type*2+1 through type*2+4, so whitelist puts the
					// friends header at child 5 and blacklist puts it at 7. The block only moves
					// when it sits under the other list row. Moving it clears the checked ids,
					// because they belonged to the other choice.
					boolean isContain = parentView.indexOfChild(friendsHeader) == 5;
					if (isContain && selectedType == 3 || !isContain && selectedType == 2) {
						parentView.removeView(friendsHeader);
						parentView.removeView(friendsList);
						parentView.removeView(groupsHeader);
						parentView.removeView(groupsList);
						parentView.addView(friendsHeader, (selectedType == 2 ? 2 : 3) * 2 + 1);
						parentView.addView(friendsList, (selectedType == 2 ? 2 : 3) * 2 + 2);
						parentView.addView(groupsHeader, (selectedType == 2 ? 2 : 3) * 2 + 3);
						parentView.addView(groupsList, (selectedType == 2 ? 2 : 3) * 2 + 4);
						if (friendsAdapter != null) {
							friendsAdapter.getSelectedUsers().clear();
						}
						if (groupsAdapter != null) {
							groupsAdapter.getSelectedUsers().clear();
						}
					}
				}
				friendsHeader.setVisibility(selectedType == 2 || selectedType == 3 ? View.VISIBLE : View.GONE);
				groupsHeader.setVisibility((selectedType == 2 || selectedType == 3) && modeType == 1 ? View.VISIBLE : View.GONE);
				// Leaving a list choice also closes any open list and resets its arrow, so
				// reopening starts collapsed.
				if (selectedType != 2 && selectedType != 3 && friendsList.getVisibility() == View.VISIBLE) {
					friendsList.setVisibility(View.GONE);
					friendsArrow.setImageResource(R.drawable.M);
				}
				if (modeType == 1 && selectedType != 2 && selectedType != 3 && groupsList.getVisibility() == View.VISIBLE) {
					groupsList.setVisibility(View.GONE);
					groupsArrow.setImageResource(R.drawable.M);
				}
				// In mode 0, choosing either list opens the friends list straight away if it is
				// closed.
				if (selectedType != 1 && selectedType != 0 && modeType == 0) {
					if (!friendsHeader.isSelected()) {
						friendsHeader.setSelected(true);
						friendsArrow.setImageResource(R.drawable.L);
						friendsList.setVisibility(View.VISIBLE);
					}
				}
			}
			// Runs for every row, so the previously selected row is unmarked.
			permissionItems[i].setSelected(permissionItems[i] == view);
		}
	}

    @Override
    public void finish() {
    	super.finish();
    }

	@Override
	protected int myLayoutId() {
		return R.layout.p0;
	}

	@Override
	protected int myTitleBarTextMenu() {
		return R.string.ae;
	}

	@Override
	public void onClick(View v) {
		Logger.log("sloth, onClick, view: " + v);
		if (v instanceof PermissionSelectItemView) {
			selectType((PermissionSelectItemView) v);
		} else if (v == friendsHeader) {
			// The header's selected state is the open flag: true means the list is expanded, shown
			// with arrow L.
			boolean open = v.isSelected();
			v.setSelected(!open);
			friendsArrow.setImageResource(open ? R.drawable.M : R.drawable.L);
			friendsList.setVisibility(open ? View.GONE : View.VISIBLE);
		} else if (v == groupsHeader) {
			boolean open = v.isSelected();
			v.setSelected(!open);
			groupsArrow.setImageResource(open ? R.drawable.M : R.drawable.L);
			groupsList.setVisibility(open ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.Ph);
		initViews(this.getApplicationContext());
		
	}

	@Override
	protected void onTitleBarMenuClicked(int menu) {
		// Only menu 9 saves. Other menu ids are ignored.
		if (menu == 9) {
			Intent data = new Intent();
			JSONObject permissionJSON = new JSONObject();
			// Example: choice 3 in mode 0 with id 5 checked gives {"black":[5]}. The other format
			// gives {"type":2,"auth":{"friends":[…],"groups":[…]}}.
			if (selectedType < 2) {
				// 0隐藏 1公开
				permissionJSON.put("type", selectedType);
			} else {
				if (modeType == 0) {
					JSONArray selects = new JSONArray();
					for (Long userId : friendsAdapter.getSelectedUsers()) {
						selects.add(userId.longValue());
					}
					if (selectedType == 2) {
						// 白名单
						permissionJSON.put("white", selects);
					} else {
						// 黑名单
						permissionJSON.put("black", selects);
					}
				} else {
					permissionJSON.put("type", selectedType);
					JSONObject customAuth = new JSONObject();
					JSONArray friendAuths = new JSONArray();
					for (Long userId : friendsAdapter.getSelectedUsers()) {
						friendAuths.add(userId.longValue());
					}
					customAuth.put("friends", friendAuths);
					JSONArray groupAuths = new JSONArray();
					for (Long groupId : groupsAdapter.getSelectedUsers()) {
						groupAuths.add(groupId.longValue());
					}
					customAuth.put("groups", groupAuths);
					permissionJSON.put("auth", customAuth);
				}
			}
			data.putExtra("json", permissionJSON.toJSONString());
			Logger.log("sloth,----circle permission end: " + permissionJSON.toJSONString());
			setResult(12,data);
			this.finish();
		}
	}

	/**
	 * Shows contacts of one kind with a checkbox each. The checked ids live in the list returned
	 * by getSelectedUsers, and row taps change that list in place.
	 */
	private static class SelectUserAdapter extends BaseAdapter {
		/**
		 * Never reassigned, so the list the activity gets from getSelectedUsers stays the live one
		 * after setSelectedUsers or clear.
		 */
		private List<Long> selectedUsers = new ArrayList<Long>();
	    private List<BaseContact> contacts;
	    private Context context;

	    public SelectUserAdapter(Context context) {
	    	super();
	    	this.context = context;
	    }


		public List<Long> getSelectedUsers() {
			return selectedUsers;
		}

		/**
		 * Keeps only contacts whose gainType is 1 when contactType is 1, and only type 0
		 * otherwise. Null input keeps the previous contacts but still refreshes the list.
		 */
		public void setContacts(List<BaseContact> contains,int contactType) {
				if (contactType == 1) {
					//对联系人分组
					List<BaseContact> temp = new ArrayList<>();
					if (contains != null) {
						for (BaseContact contact : contains) {
							if (contact.gainType() == 1) {
								temp.add(contact);
							}
						}
						this.contacts = new ArrayList<BaseContact>(temp);
					}
				} else	{
					List<BaseContact> temp = new ArrayList<>();
					if (contains != null) {
						for (BaseContact contact : contains) {
							if (contact.gainType() == 0) {
								temp.add(contact);
							}
						}
						this.contacts = new ArrayList<BaseContact>(temp);
					}
				}

			notifyDataSetChanged();
		}

		public void setSelectedUsers(List<Long> users) {
			this.selectedUsers.clear();
			if (users != null) {
				this.selectedUsers.addAll(users);
			}
			DebugLog.log(" this %s setSelectedUsers %s  ssssss %s",this,selectedUsers,users);
		}

		@Override
		public int getCount() {
			// Returns 0 until setContacts has received a non-null list.
			return this.contacts == null ? 0 : this.contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = View.inflate(context,R.layout.R4, null);
					convertView.setTag(new PublishPermissionSettingActivity.SelectUserAdapter.ViewHolder(convertView));
				}
				PublishPermissionSettingActivity.SelectUserAdapter.ViewHolder holder = (PublishPermissionSettingActivity.SelectUserAdapter.ViewHolder) convertView.getTag();
				final BaseContact contact = contacts.get(position);
				final boolean contains = selectedUsers.contains(contact.gainId());
				holder.bind(contact, contains);
				DebugLog.log("this %smSelectedUsers %s user %s",this,selectedUsers,contact.gainId());
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The checkbox state decides the toggle direction. The contains checks
						// keep the id list free of duplicates.
						boolean isChecked = holder.checkBox.isChecked();
						holder.checkBox.setChecked(!isChecked);
						if (!isChecked) {
							if (!selectedUsers.contains(contact.gainId())) {
								selectedUsers.add(Long.valueOf(contact.gainId()));
							}
						} else if (selectedUsers.contains(contact.gainId())) {
							selectedUsers.remove(Long.valueOf(contact.gainId()));
						}
					}
				});

				return convertView;
			}

		private class ViewHolder {
			private CheckBox checkBox;
			private TextView nameView;
			public ViewHolder(View view) {
				checkBox = (CheckBox) view.findViewById(R.id.Tk);
				nameView = (TextView) view.findViewById(R.id.Uk);
			}

			public void bind(BaseContact contact, boolean checked) {
				checkBox.setChecked(checked);
				nameView.setText(contact.gainName());
				// Making the checkbox non-clickable lets taps reach the row listener, which keeps
				// the box and the id list in step.
				checkBox.setClickable(false);
			}
		}

	}
}
