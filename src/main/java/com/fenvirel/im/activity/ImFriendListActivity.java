/*
 * Shows a three-page pager of friend contacts, friend groups and recommendations, and keeps the
 * first two pages filled from the contact manager. onCreate builds the fragments around the shared
 * friends and groups lists and registers a receiver; when opened on page 2 it also clears link-man
 * messages on the database pool. Contact, group or troop broadcasts, and a confirmed group move,
 * all lead to refreshFriendListData, which reloads contacts, sorts both lists on a worker and
 * pushes them to the fragments. A move starts in onActivityResult with the contact stored by
 * setSelectedContact, goes to the server, and comes back through MoveFriGroupCallback and
 * MoveFriGroupTask.
 */
package com.fenvirel.im.activity;

import app.util2.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.base.LabelItem;
import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.sendbodys.get.MoveFriGroupSend;
import com.fenvirel.im.fragment.ImFriendGroupFragment;
import com.fenvirel.im.fragment.ImFriendListFragment;
import com.fenvirel.im.fragment.ImRecommendFriendFragment;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ViewPagerTab;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util2.BitmapUtil;

public class ImFriendListActivity extends BaseActivity {
	private ViewPagerTab tabBar;
	private ViewPager viewPager;

	/**
	 * Read from the "initPager" extra in onCreate; value 2 opens the third tab.
	 */
	private int currentPager = 0; // 初始显示的页面

	/**
	 * Static, so shared by every instance; addTroopGroup sets it true when troops load and a list
	 * is given, false when the troop collection is null, and leaves it unchanged when troops exist
	 * but the list is null.
	 */
	public static boolean hasTroopGroup = false;

	private BaseFragmentPagerAdapter pagerAdapter;
	private ImFriendListFragment friendListFragment;
	private ImFriendGroupFragment friendGroupFragment; // 分组 fragment
	private ImRecommendFriendFragment recommendFragment;

	/**
	 * Both lists go to the fragments in onCreate and again on each refresh, and are cleared and
	 * refilled rather than reassigned.
	 */
	private List friends = new ArrayList<>();
	private List groups = new ArrayList<>();

	private RefreshReceiver contactReceiver;

	// 待移动分组的联系人
	private Contact selectedContact = null;

	// 把联系人移动到指定分组
	private void moveContactToGroup(Contact contact, long groupId) {
		MoveFriGroupSend sendMsg = new MoveFriGroupSend();
		sendMsg.setFriend_id(contact.getUserId());
		sendMsg.setPrimary_group_id(contact.getGroupId());
		sendMsg.setTo_group_id(groupId);

		SlothGet msgObj = new SlothGet(sendMsg);
		SlothChatManager.getInstance().sendSlothGet(msgObj,
				new MoveFriGroupCallback(this, contact, groupId));
	}

	// 在分组列表首位加入群聊分组
	private void addTroopGroup(List list) {
		// The troop group uses id 0, which the targetGroupId > 0 checks in onActivityResult
		// exclude as a move or reply target.
		FriendGroup troopGroup = new FriendGroup();
		troopGroup.setGroupId(0L);
		troopGroup.setGroupName(getString(ChatConfig.CLOSE_TROOP_FUNCTION ? R.string.group_name_troop_closed : R.string.group_name_troop));

		// A null collection adds no troop group and resets the flag; an empty but non-null one
		// still adds the group with no members.
		Collection troops = ManagerContact.getInstance().syncGetAllTroops();
		if (troops != null) {
			troopGroup.allotFriends(new ArrayList<>(troops));
			if (list != null) {
				list.add(0, troopGroup); // 让群聊一直排在分组排序的第一个位置
				hasTroopGroup = true;
			}
		} else {
			hasTroopGroup = false;
		}
	}

	// 注册IM广播
	private void registerContactReceiver() {
		// The receiver is static, so it reaches the activity only through this Runnable, which
		// passes groupChanged to the refresh and then clears it, so a group change marks only the
		// next refresh.
		contactReceiver = new RefreshReceiver();
		contactReceiver.setRefreshCallback(new Runnable() {
			public void run() {
				refreshFriendListData(contactReceiver.groupChanged);
				contactReceiver.groupChanged = false;
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction(SlothChat.getInstance().getContactUpdateBroAction());
		filter.addAction(SlothChat.getInstance().getFriendGroupUpdateBroAction());
		filter.addAction(SlothChat.getInstance().getTroopUpdateBroAction());
		// The three update actions are received at high priority until onDestroy unregisters the
		// receiver.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		this.registerReceiver(contactReceiver, filter, RECEIVER_EXPORTED);
	}

	/**
	 * Synchronization covers only starting the load; sorting and fragment updates run later on a
	 * worker from the load callback. The argument only reaches the group fragment's refreshList,
	 * e.g. true after a group-changing broadcast, false after a move.
	 */
	public synchronized void refreshFriendListData(final boolean refreshFriendListDataArg) {
		Logger.d("Begin to refreshFriendListData,进入刷新数据流程，准备刷新数据!!");
		ManagerContact.getInstance().getAllContacts(0, 0, new ManagerContact.OnContactLoaded() {

			@Override
			public void onSucceed(Object result) {
				try {
					// A result that is not an ArrayList throws here and is caught below, so
					// nothing is refreshed.
					final ArrayList loaded = (ArrayList) result;

					Logger.d("刷新联系人后的联系人（好友和群）获取的数据成功，数据大小为: " + loaded.size());
					BitmapUtil.runOnWorker(new Runnable() {
						public void run() {
							if (loaded != null) {
								friends.clear();
								//把整个好友列表添加一下
								friends.addAll(loaded);
								// 好友列表按名称首字母排序，升序，没有首字母的排在前面
								Collections.sort(friends, new Comparator<BaseContact>() {
									@Override
									public int compare(final BaseContact baseContact, final BaseContact baseContact1) {
										// Example: headers "B", null, "A" sort as null, "A", "B";
										// two null headers compare equal.
										if (baseContact.gainHeader() == null) {
											return baseContact1.gainHeader() == null ? 0 : -1;
										}
										if (baseContact1.gainHeader() == null) {
											return 1;
										}
										return baseContact.gainHeader().compareTo(baseContact1.gainHeader());
									}
								});

								friendListFragment.setContacts(friends);
								friendListFragment.refreshList();

								//获得好友分组信息
								groups.clear();
								// The map's value order does not matter, since the groups are
								// sorted next.
								groups.addAll(ManagerContact.getInstance().allFrendGroups.values());
								// 分组按位置升序排列
								Collections.sort(groups, new Comparator<FriendGroup>() {
									public int compare(FriendGroup friendGroup, FriendGroup friendGroup1) {
										int returnValue = 0;
										// Equal positions return 0, and Collections.sort is
										// stable, so ties keep the map's iteration order.
										if (friendGroup.getPosition() > friendGroup1.getPosition()) {
											returnValue = 1;
										} else if (friendGroup.getPosition() == friendGroup1.getPosition()) {
											returnValue = 0;
										} else {
											returnValue = -1;
										}

										return returnValue;
									}
								});
								// Called after sorting so the troop group stays first whatever its
								// position field holds.
								addTroopGroup(groups);
								Logger.d("2. 刷新联系人--分组个数groupList： " + groups.size());

								// 刷新列表
								friendGroupFragment.setGroups(groups);
								friendGroupFragment.refreshList(refreshFriendListDataArg);
							}
						}
					});

				} catch (Exception e) {
					// Only failures of the cast or size() are caught here; the worker body runs
					// later and is outside this try.
					e.printStackTrace();
				}
			}

			@Override
			public void onFialed() {
				// On failure the current lists stay as they were and only a toast is shown.
				BitmapUtil.showToastResId(R.string.load_contacts_failed);
			}
		});
	}

	public void setSelectedContact(Contact selectedContact) {
		this.selectedContact = selectedContact;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only a receiver that was registered, because Android throws when
		// unregistering an unknown receiver.
		if (contactReceiver != null) {
			unregisterReceiver(contactReceiver);
		}
	}

	@Override
	protected int myLayoutId() {
		return R.layout.activity_im_friend_list;
	}

	@Override
	protected List myTitleBarMenus() {
		// Order matters: onTitleBarMenuClicked maps index 0 to the add-contact item and 1 to the
		// group item.
		List menus = new ArrayList();
		menus.add(new LabelItem(R.drawable.ic_menu_add_contact));
		menus.add(new LabelItem(R.drawable.ic_menu_group));
		return menus;
	}

	@Override
	protected void onTitleBarMenuClicked(int menuIndex) {
		switch (menuIndex) {
			// 点击添加按钮跳转到添加好友和群页面
			case 0: {
				startActivity(new Intent(getApplicationContext(), ImAddFriendAndTroopActivity.class));
			}
			break;
			// 分组操作
			case 1: {
				// Skips the group action if the fragment was never created.
				if (friendGroupFragment != null) {
					friendGroupFragment.handleGroupAction(null, 2);
				}
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 99 with result 100 is handled; type 3 moves the selected contact, type 2
		// answers the recommend page's pending request, and any other type is ignored.
		if (requestCode == 99) {
			if (resultCode == 100) {
				if (data != null) {
					int type = data.getIntExtra("type", 0);
					if (type == 3) {
						// 选择分组后移动联系人
						long targetGroupId = data.getLongExtra("groupId", 0L);
						// Example: a contact in group 5 with target 5 sends nothing; target 0, the
						// default or the troop group, sends nothing; target 7 sends a move from 5
						// to 7.
						if (targetGroupId > 0 && selectedContact != null
								&& targetGroupId != selectedContact.getGroupId()) {
							moveContactToGroup(selectedContact, targetGroupId);
						}
					} else if (type == 2) {
						// 选择分组后处理好友申请
						long targetGroupId = data.getLongExtra("groupId", 0L);
						if (targetGroupId > 0) {
							recommendFragment.replyToPendingRequest(true, targetGroupId);
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_friend_list);
		registerContactReceiver();

		viewPager = (ViewPager) findViewById(R.id.friend_list_pager);
		tabBar = (ViewPagerTab) findViewById(R.id.friend_list_tab);

		friendListFragment = new ImFriendListFragment();
		friendGroupFragment = new ImFriendGroupFragment();
		recommendFragment = new ImRecommendFriendFragment();

		// The fragments get the empty shared lists before the first refresh fills them.
		friendListFragment.setContacts(friends);
		friendGroupFragment.setGroups(groups);

		List fragments = new ArrayList();
		fragments.add(friendListFragment);
		fragments.add(friendGroupFragment);
		fragments.add(recommendFragment);
		pagerAdapter = new BaseFragmentPagerAdapter(fragments,
				getSupportFragmentManager(), getResources().getStringArray(R.array.friend_list_tab_titles));

		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three pages alive, so the list and group fragments stay in memory
		// while off screen.
		viewPager.setOffscreenPageLimit(2);

		// 初始页面由启动方指定
		currentPager = getIntent().getIntExtra("initPager", 0);
		viewPager.setCurrentItem(currentPager);
		tabBar.setViewPager(viewPager);

		// On the third page, link-man messages are cleared on the database pool instead of the
		// main thread.
		if (currentPager == 2) {
			// 在数据库线程中清除联系人消息
			SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					SlothChat.getInstance().clearmLinkManMsg();
				}
			});
		}
	}

	/**
	 * Holds no reference to the activity; it keeps only the Runnable and the groupChanged flag.
	 */
	private static class RefreshReceiver extends BroadcastReceiver {
		private Runnable refreshCallback;
		public boolean groupChanged = false;

		public void setRefreshCallback(Runnable refreshCallback) {
			this.refreshCallback = refreshCallback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					int type = intent.getIntExtra("type", 0);
					long id = intent.getLongExtra("id", 0L);
					// Intents without a positive type and a positive id are ignored.
					if (type > 0 && id > 0) {
						// 联系人、分组或群发生变化时刷新列表
						switch (type) {
							case 8025:
							case 9016:
							case 9060:
							case 9074:
							case 8023:
							case 9024:
							case 8005:
							case 9022:
							case 9058:
							case 8007:
							case 9010:
								// Only these three types set the flag, so the next refresh passes
								// true to the group fragment; the other listed types refresh with
								// the flag as it stands.
								if (type == 9024 || type == 9074 || type == 9058) {
									groupChanged = true;
								}

								if (refreshCallback != null) {
									// The refresh runs on a worker, not on the receiver's thread.
									BitmapUtil.runOnWorker(refreshCallback);
								}
							break;
							default:
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
