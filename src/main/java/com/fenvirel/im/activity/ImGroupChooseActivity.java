/*
 * Shows the friend groups held in ManagerContact.allFrendGroups, sorted by position, and works in
 * one of two modes read from the intent. In mode 1 tapping a group returns its id to the caller
 * with result code 100. In mode 2 tapping opens an action sheet to rename or delete that group. In
 * either mode the title bar menu creates a new group. Each change sends a SlothGet request through
 * SlothChatManager, and a successful reply updates the local store on imDbOperaThreadPool,
 * refreshes the list and sends the reply's broadcast intent.
 */
package com.fenvirel.im.activity;

import app.dialog.ClickItemHolder;
import app.dialog.InputDialog;

import actionsheet.PopupMenuHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.crypto.StringUtils;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;
import app.util2.Logger;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.adapter.ImGroupChooseAdapter;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.recvbodys.get.AddGroupRecv;
import com.fenvirel.im.chat.recvbodys.get.AlterGroupNameRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleteFriGroupRecv;
import com.fenvirel.im.chat.sendbodys.get.AddGroupSend;
import com.fenvirel.im.chat.sendbodys.get.AlterGroupNameSend;
import com.fenvirel.im.chat.sendbodys.get.DeleteFriGroupSend;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImGroupChooseActivity extends BaseActivity {

	private ImGroupChooseAdapter adapter;
	private ListView listView;
	// 1 选择分组，2 管理分组（改名、删除）
	private int mode = 1;
	/**
	 * Read from the "type" extra (default 1) and passed back unchanged in the mode-1 result
	 * intent; nothing else in this class reads it.
	 */
	private int type = 1;
	/**
	 * Holds the same FriendGroup objects as the shared map, not copies. reloadGroups replaces this
	 * reference and hands the new list to the adapter.
	 */
	List<FriendGroup> groups = new ArrayList<>();

	/**
	 * Created on the first mode-2 tap. Its view type stores the row position of the latest tap,
	 * which its click listener reads to find the group to act on.
	 */
	private ClickItemHolder actionPopup;

	/**
	 * Stays -1 until toggleSelection first returns a value.
	 */
	private int selectedIndex = -1;

	private PopupMenuHelper actionSheet;

	@Override
	protected int myLayoutId() {
		return R.layout.U;
	}

	@Override
	protected int myTitleBarTextMenu() {
		return R.string.U9;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		// Defaults to 0 when absent. It marks the current group in the adapter and makes taps on
		// that group do nothing.
		final long groupId = intent.getLongExtra("groupId", 0);
		mode = intent.getIntExtra("mode", 1);
		type = intent.getIntExtra("type", 1);
		listView = findViewById(R.id.td);
		// Sorts ascending by getPosition, so positions 3, 1, 2 become 1, 2, 3. Collections.sort is
		// stable, so groups with equal positions keep the map's iteration order.
		groups.addAll(ManagerContact.allFrendGroups.values());
		Collections.sort(groups, new Comparator<FriendGroup>() {

			@Override
			public int compare(FriendGroup left, FriendGroup right) {
				if (left.getPosition() > right.getPosition()) {
					return 1;
				} else if (left.getPosition() == right.getPosition()) {
					return 0;
				} else {
					return -1;
				}
			}
		});
		adapter = new ImGroupChooseAdapter(groups, groupId, mode);
		listView.setAdapter(adapter);
		if (mode == 1) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					selectedIndex = adapter.toggleSelection(position);
					// Only an index inside the list goes further, so a negative value from
					// toggleSelection is ignored.
					if (selectedIndex >= 0 && selectedIndex < groups.size()) {
						// Picking the group the caller already has returns without finishing, so
						// the screen stays open and sets no result.
						if (groupId == groups.get(selectedIndex).getGroupId()) {
							return;
						}
						Intent _intent = new Intent();
						_intent.putExtra("groupId",
								groups.get(selectedIndex).getGroupId());
						_intent.putExtra("type", type);
						// The caller must check for result code 100, not RESULT_OK.
						setResult(100, _intent);
						ImGroupChooseActivity.this.finish();
					}
				}
			});
			ImGroupChooseActivity.this.setTitle(R.string.V9);
		} else if (mode == 2) {
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					// Both helpers are built once and reused on later taps; the listener is
					// attached only when the holder is created.
					if (ImGroupChooseActivity.this.actionSheet == null) {
						ImGroupChooseActivity.this.actionSheet = new PopupMenuHelper();
					}
					if (ImGroupChooseActivity.this.actionPopup == null) {
						ImGroupChooseActivity.this.actionPopup = new ClickItemHolder();
						ImGroupChooseActivity.this.actionPopup
								.setClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// getViewType gives the position stored at the tap below.
										// The view's tag is the index of the chosen item, where 0
										// means rename and 1 means delete, matching
										// performGroupAction.
										FriendGroup group = groups.get(actionPopup
												.getViewType());
										int actionIndex = (Integer) v.getTag();
										performGroupAction(group, actionIndex);
										if (actionSheet != null) {
											actionSheet.dismiss();
										}
									}
								});
					}
					actionPopup.setViewType(position);
					// The order of this array sets the action indices that performGroupAction
					// receives.
					String[] items = { getString(R.string.I9),
							getString(R.string.H9) };
					actionSheet.show(items, ImGroupChooseActivity.this,
							listView, actionPopup);
				}
			});
			ImGroupChooseActivity.this.setTitle(R.string.W9);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list shares its objects with ManagerContact.allFrendGroups, so without this loop the
		// isChecked flags would stay set on the shared groups after the screen closes.
		if (groups != null)
			for (FriendGroup group : groups)
				group.isChecked = false;
	}

	@Override
	protected void onTitleBarMenuClicked(int menuType) {
		super.onTitleBarMenuClicked(menuType);
		DialogUtils.showCheckDialog(ImGroupChooseActivity.this, R.string.G9, false,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						InputDialog _dialog = (InputDialog) dialog;
						if (_dialog.getInputText() != null) {
							String groupNewName = StringUtils.trimIdeographicSpaces(
									_dialog.getInputText().toString());
							// Each return before the final dismiss leaves the dialog open: an
							// empty name, a name longer than 15, or a failed name check.
							if (groupNewName == null || groupNewName.isEmpty()) {
								return;
							}
							if (StringUtils.lengthGreaterThan(groupNewName, 15)) {
								Toast.makeText(ImGroupChooseActivity.this,
										ImGroupChooseActivity.this
												.getString(R.string.Z9) + "15",
										Toast.LENGTH_SHORT).show();
								return;
							}
							if (!ImUtils.checkIsNewTroopName(groupNewName)) {
								Toast.makeText(ImGroupChooseActivity.this,
										R.string.X9, Toast.LENGTH_SHORT).show();
								return;
							}
							SlothGet slothGet = new SlothGet();
							AddGroupSend addFriendSend = new AddGroupSend();
							addFriendSend.setGroup_name(groupNewName);
							slothGet.setBody(addFriendSend);
							SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {

								@Override
								public void onSyncGetMsgRecv(SlothGet entry) {
									try {
										AddGroupRecv addFriendRecv = (AddGroupRecv)entry.getBody();
										// A reply without content or without a positive group id
										// is dropped with no message to the user.
										if (addFriendRecv == null || addFriendRecv.getContent() == null
												|| addFriendRecv.getGroupId() <= 0) {
											return;
										}
										if (addFriendRecv.getError() == 0) {
											final long newGroupId = addFriendRecv.getGroupId();
											final String newGroupName = addFriendRecv.getGroupName();
											final AddGroupRecv _slothMsgRecv = addFriendRecv;
											// On the pool, the group is added to ManagerContact
											// first and then reloadGroups runs, so the reload's
											// snapshot already includes the new group. The
											// broadcast is sent last.
											SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
												@Override
												public void run() {
													FriendGroup friendGroup = new FriendGroup();
													friendGroup.setGroupId(newGroupId);
													friendGroup.setGroupName(newGroupName);
													ManagerContact.getInstance().addFriendGroup(friendGroup);
													reloadGroups();
													sendBroadcast(_slothMsgRecv.gainBroadCastIntent());
												}
											});
										} else {
											Logger.error("ImGroupChooseActivity 操作失败 %s", addFriendRecv.getError());
											Toast.makeText(ImGroupChooseActivity.this,
													ImGroupChooseActivity.this.getString(R.string.ge),
													Toast.LENGTH_LONG).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(ImGroupChooseActivity.this,
												ImGroupChooseActivity.this.getString(R.string.ge),
												Toast.LENGTH_LONG).show();
									}
								}

								// A failed send is ignored, and the dialog has already been
								// dismissed by then.
								@Override
								public void onSyncGetMsgSendFailed(int errCode) {

								}
							});
						}
						// The dialog closes as soon as the request is sent, without waiting for
						// the reply.
						dialog.dismiss();
					}
				});
	}

	/**
	 * actionIndex 0 renames and 1 deletes; any other value does nothing. A null group or a group
	 * with a non-positive id is ignored.
	 */
	private void performGroupAction(final FriendGroup group, int actionIndex) {
		if (group == null || group.getGroupId() <= 0) {
			return;
		}
		if (actionIndex == 0) { // 修改分组名称
			DialogUtils.showCheckDialog(ImGroupChooseActivity.this, R.string.I9, false,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, int which) {
							InputDialog _dialog = (InputDialog) dialog;
							// Applies the same trimming, length and name checks as adding a group,
							// and leaves the dialog open on failure.
							if (_dialog.getInputText() != null && group.getGroupId() > 0) {
								String groupNewName = StringUtils.trimIdeographicSpaces(
										_dialog.getInputText().toString());
								if (groupNewName == null || groupNewName.isEmpty()) {
									return;
								}
								if (StringUtils.lengthGreaterThan(groupNewName, 15)) {
									Toast.makeText(ImGroupChooseActivity.this,
											ImGroupChooseActivity.this
													.getString(R.string.Z9) + "15",
											Toast.LENGTH_SHORT).show();
									return;
								}
								if (!ImUtils.checkIsNewTroopName(groupNewName)) {
									Toast.makeText(ImGroupChooseActivity.this,
											R.string.X9, Toast.LENGTH_SHORT).show();
									return;
								}
								SlothGet slothGet = new SlothGet();
								AlterGroupNameSend addFriendSend = new AlterGroupNameSend();
								addFriendSend.setGroup_id(group.getGroupId());
								addFriendSend.setGroup_new_name(groupNewName);
								slothGet.setBody(addFriendSend);
								SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
									@Override
									public void onSyncGetMsgRecv(SlothGet entry) {
										try {
											final AlterGroupNameRecv addFriendRecv = (AlterGroupNameRecv)entry.getBody();
											if (addFriendRecv != null && addFriendRecv.getContent() != null
													&& addFriendRecv.getGroupId() > 0) {
												if (addFriendRecv.getError() == 0) {
													final long modifyId = addFriendRecv.getGroupId();
													// The stored name comes from the server reply, not
													// from the typed text.
													final String newName = addFriendRecv.getGroupNewName();
													SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
														@Override
														public void run() {
															// Renames the shared object in place and saves it,
															// so notifying the adapter is enough and no reload
															// is needed.
															group.setGroupName(newName);
															ImDbOpera.getInstance().updateFriendGroup(group);
															BitmapUtil.runOnWorker(new Runnable() {
																@Override
																public void run() {
																	adapter.notifyDataSetChanged();
																}
															});
															sendBroadcast(addFriendRecv.gainBroadCastIntent());
														}
													});
												} else {
													Toast.makeText(
															ImGroupChooseActivity.this,
															ImGroupChooseActivity.this
																	.getString(R.string.ge),
															Toast.LENGTH_LONG).show();
												}
											}
										} catch (Exception e) {
											Toast.makeText(
													ImGroupChooseActivity.this,
													ImGroupChooseActivity.this
															.getString(R.string.ge),
													Toast.LENGTH_LONG).show();
										}
									}

									@Override
									public void onSyncGetMsgSendFailed(int errCode) {

									}
								});
							}
							dialog.dismiss();
						}
					});
		} else if (actionIndex == 1) { // 删除分组
			DialogUtils.showMessageWithTitleDialog(ImGroupChooseActivity.this,
					getString(R.string.F9), group.getGroupName(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							if (group.getGroupId() > 0) {
								// A group that still has friends is refused locally with a toast,
								// and no request is sent.
								if (group.gainFriends() != null && !group.gainFriends().isEmpty()) {
									Toast.makeText(ImGroupChooseActivity.this,
											ImGroupChooseActivity.this.getString(R.string.E9),
											Toast.LENGTH_LONG).show();
									dialog.dismiss();
									return;
								}
								SlothGet slothGet = new SlothGet();
								DeleteFriGroupSend deleteFriGroupSend = new DeleteFriGroupSend();
								deleteFriGroupSend.setGroup_id(group.getGroupId());
								slothGet.setBody(deleteFriGroupSend);
								SlothChatManager.getInstance().sendSlothGet(slothGet,
										new IGetCallBack.Stub() {

											@Override
											public void onSyncGetMsgSendFailed(
													int errCode) {
											}

											@Override
											public void onSyncGetMsgRecv(
													SlothGet entry) {
												// A reply with no entry or no body ends here
												// silently.
												if (entry == null || entry.getBody() == null) {
													return;
												}
												try {
													final DeleteFriGroupRecv deleteFriGroupRecv = (DeleteFriGroupRecv) entry
															.getBody();
													if (deleteFriGroupRecv == null) {

														Toast.makeText(
																ImGroupChooseActivity.this,
																ImGroupChooseActivity.this
																		.getString(R.string.ge),
																Toast.LENGTH_LONG)
																.show();
														return;
													}
													// Error 0 and MSG_GROUP_NOT_FOUND are handled the
													// same way, so a group the server no longer has is
													// still removed locally.
													if (deleteFriGroupRecv.getError() == 0
															|| deleteFriGroupRecv.getError() == DeleteFriGroupRecv.MSG_GROUP_NOT_FOUND) {
														SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

															@Override
															public void run() {
																ManagerContact
																		.getInstance()
																		.deleFriendGroup(
																				group);
																reloadGroups();
																sendBroadcast(deleteFriGroupRecv.gainBroadCastIntent());
															}
														});
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										});
							}
							dialog.dismiss();
						}
					});
		}
	}

	/**
	 * Takes a snapshot of the map's values on the calling thread, then swaps it in through
	 * BitmapUtil.runOnWorker. Unlike onCreate, this list is not sorted by position.
	 */
	private void reloadGroups() {
		final List<FriendGroup> _groups = new ArrayList<>();
		_groups.addAll(ManagerContact.allFrendGroups.values());
		BitmapUtil.runOnWorker(new Runnable() {

			@Override
			public void run() {
				// Empties the old list before replacing the reference, so any holder of the old
				// list sees it empty.
				if (groups != null)
					groups.clear();
				groups = _groups;
				adapter.setGroups(groups);
			}
		});
	}
}
