/*
 * Shows the user's friend and group contacts in a ListView with a letter sidebar, filled by the
 * hosting ImFriendListActivity through setContacts and then refreshList. A tap opens a user
 * profile for type 0 entries and a troop page for others. A long press on an entry that is not
 * type 1 shows a three-item popup, and the clicked item's tag picks the case in handleContactMenu.
 * Deleting a friend or changing a remark sends a SlothGet request; on success the local contact
 * data is updated on the IM database thread pool and the activity reloads the list. The fragment
 * needs ImFriendListActivity as its host, because several paths cast getActivity() to it.
 */
package com.fenvirel.im.fragment;

import app.dialog.ClickItemHolder;
import app.dialog.InputDialog;

import actionsheet.PopupMenuHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.crypto.StringUtils;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;
import app.util2.ToastUtils;

import com.fenvirel.im.activity.ImFriendListActivity;
import com.fenvirel.im.activity.ImGroupChooseActivity;
import com.fenvirel.im.adapter.ImContactAdapter;
import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.recvbodys.get.AlterFriRemarkRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleteFriResultRecv;
import com.fenvirel.im.chat.sendbodys.get.AlterFriRemarkSend;
import com.fenvirel.im.chat.sendbodys.get.DeleteFriSend;
import com.fenvirel.im.table.Contact;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ImSidebar;

import java.util.ArrayList;
import java.util.List;

public class ImFriendListFragment extends Fragment {

	/**
	 * Created on the first long press and reused for later ones.
	 */
	private PopupMenuHelper contextMenu;
	/**
	 * Created only once, so its click listener cannot capture a row position; each long press
	 * stores the pressed position in its view type field instead.
	 */
	private ClickItemHolder menuHandler;

	/**
	 * The adapter holds this same list object, so the contents are changed in place and the list
	 * is never reassigned.
	 */
	private List contacts = new ArrayList();
	private ImSidebar sidebar;
	private ImContactAdapter contactAdapter;
	private View rootView;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_im_friend_list, container, false);
		listView = (ListView) rootView.findViewById(R.id.im_fri_listview);
		sidebar = (ImSidebar) rootView.findViewById(R.id.sidrbar);
		sidebar.setListView(listView);
		// The adapter wraps the contacts list by reference, so later setContacts calls show up
		// after notifyDataSetChanged.
		contactAdapter = new ImContactAdapter(getActivity(), R.layout.im_contact_list_item, contacts);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any exception from the item lookup or the navigation is caught and reported with
				// a request_failed toast.
				try {
					BaseContact bc = contactAdapter.getItem(position);
					if (bc.gainType() == 0) {
						// Type 0 entries open the user profile, passing 0 and the current IM user
						// id along with the contact id.
						ActivityNavigator.openUserInfoFromCircle(getActivity(), bc.gainId(), 0, SlothChat.getInstance().getUserId());
					} else {
						ActivityNavigator.openTroopInfo(getActivity(), bc.gainId());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
				}

			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				BaseContact bc = contactAdapter.getItem(arg2);
				// Type 1 entries take the long press with no menu; returning true also stops the
				// normal click from firing.
				if (bc.gainType() == 1) {
					return true;
				}
				if (contextMenu == null) {
					contextMenu = new PopupMenuHelper();
				}
				if (menuHandler == null) {
					menuHandler = new ClickItemHolder();
					menuHandler.setClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the position stored at the last long press rather than a
							// captured value, because this listener outlives the press that
							// created it.
							BaseContact bc = contactAdapter.getItem(menuHandler.getViewType());
							if (bc != null) {
								// The contact is fetched again by id from ManagerContact. The menu
								// action runs only if both lookups succeed, but the popup is
								// dismissed either way.
								Contact c = ManagerContact.getInstance().getOneContact(bc.gainId());
								if (c != null) {
									handleContactMenu(c, (Integer) v.getTag());
								}
							}
							if (contextMenu != null) {
								contextMenu.dismiss();
							}
						}
					});
				}
				menuHandler.setViewType(arg2);
				String itemName[] = { getString(R.string.menu_delete_friend), getString(R.string.menu_edit_remark),
						getString(R.string.menu_move_group) };
				contextMenu.show(itemName, getActivity(), rootView, menuHandler);
				return true;
			}
		});
		((ImFriendListActivity) getActivity()).refreshFriendListData(false);
		return rootView;
	}

	/**
	 * Only redraws the rows. setContacts must run first for new data to appear, and the call does
	 * nothing before onCreateView has built the adapter.
	 */
	public void refreshList() {
		if (contactAdapter != null) {
			contactAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	public void setContacts(List contacts) {
		// Clearing and refilling keeps the adapter's reference valid. If the fragment's own list
		// is passed in, the clear empties it first and it stays empty.
		this.contacts.clear();
		this.contacts.addAll(contacts);
	}

	private void handleContactMenu(final Contact contact, int tag) {
		switch (tag) {
		case 0:
			// restricted sessions may not delete a contact within a week of its reserve3 time
			if (SessionManager.getInstance().getMemberLevel() > 0) {
				if (SessionManager.getInstance().getMemberType() != 1) {
					if (contact.getReserve3() > 0) {
						// A week is 1000*60*60*24*7 = 604,800,000 ms, which fits in an int. For
						// example, if reserve3 was set three days ago, now minus a week is still
						// earlier than reserve3, so the limit toast shows and nothing is deleted.
						if (System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7 < contact.getReserve3()) {
							ToastUtils.show(R.string.delete_friend_limit);
							break;
						}
					}
				}
			}
			// The request is built only when the confirmation dialog's listener runs, and only for
			// a contact with a positive user id.
			DialogUtils.showMessageWithTitleDialog(getActivity(), getString(R.string.delete_friend_title), contact.gainDisplayName(),

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (contact.getUserId() > 0) {
								DeleteFriSend send = new DeleteFriSend();
								send.setFriend_id(contact.getUserId());
								send.setGroup_id(contact.getGroupId());
								SlothGet sg = new SlothGet();
								sg.setBody(send);
								SlothChatManager.getInstance().sendSlothGet(sg, new IGetCallBack.Stub() {
									@Override
									public void onSyncGetMsgRecv(SlothGet recv) {
										if (recv != null) {
											try {
												DeleteFriResultRecv body = (DeleteFriResultRecv) recv.getBody();
												if (body != null) {
													// Both error 0 and error 115 lead to the local
													// removal; any other error code shows a long
													// request_failed toast.
													if (body.getError() == 0 || body.getError() == 115) {
														// The removal runs on the IM database pool. The
														// refresh and broadcast are skipped if the fragment
														// has already detached and getActivity() returns
														// null.
														SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
															@Override
															public void run() {
																ManagerContact.getInstance().removeFriend(contact.getUserId());
																ImFriendListActivity activity = (ImFriendListActivity) getActivity();
																if (activity != null) {
																	activity.refreshFriendListData(false);
																	activity.sendBroadcast(contact.gainBroadCastIntent());
																}
															}
														});
													} else {
														BitmapUtil.showToastWithDuration(getString(R.string.request_failed), Toast.LENGTH_LONG);
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												BitmapUtil.showToastWithDuration(getString(R.string.request_failed), Toast.LENGTH_LONG);
											}
										}
									}

									@Override
									public void onSyncGetMsgSendFailed(int errorCode) {

									}
								});
							}
						}
					}

			);
			break;
		case 1:
			// The dialog handed to this listener is cast to InputDialog to read the typed remark.
			DialogUtils.showCheckDialog(getActivity(), R.string.friend_remark_title, false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					InputDialog inputDialog = (InputDialog) dialog;
					if (inputDialog.getInputText() != null) {
						if (contact != null && contact.getUserId() > 0) {
							// Ideographic spaces are trimmed before the length check. A
							// 16-character remark is over the limit of 15, so the toast shows the
							// max-length text with 15 appended, and the return keeps the dialog
							// open.
							final String newRemark = StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString());
							if (newRemark != null) {
								if (StringUtils.lengthGreaterThan(newRemark, 15)) {
									Toast.makeText(getActivity(), getString(R.string.remark_max_length) + 15, Toast.LENGTH_SHORT).show();
									return;
								} else {
									SlothGet send = new SlothGet();
									AlterFriRemarkSend body = new AlterFriRemarkSend();
									body.setFriend_id(contact.getUserId());
									body.setGroup_id(contact.getGroupId());
									body.setFriend_new_remark(newRemark);
									send.setBody(body);
									SlothChatManager.getInstance().sendSlothGet(send, new IGetCallBack.Stub() {
										@Override
										public void onSyncGetMsgRecv(SlothGet recv) {
											try {
												// The local update happens only when the body, its
												// content and a positive friend id are all present
												// and the error is 0. A nonzero error shows a toast,
												// and a missing part is ignored without any message.
												AlterFriRemarkRecv body = (AlterFriRemarkRecv) recv.getBody();
												if (body != null) {
													if (body.getContent() != null) {
														if (body.getFriendId() > 0) {
															if (body.getError() == 0) {
																final String friendNewRemark = body.getFriendNewRemark();
																SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
																	@Override
																	public void run() {
																		// The remark and its pinyin are updated, a
																		// conversation-name change is broadcast and the
																		// friend row is saved. The list refresh is then
																		// posted to the main thread, because this code runs
																		// on the pool thread.
																		contact.setRemark(friendNewRemark);
																		contact.updateRemarkPingYin(friendNewRemark);
																		SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationNameChange(contact.getUserId()));
																		ImDbOpera.getInstance().updateFriend(contact);
                                                                        BitmapUtil.postToMain(
                                                                                new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        ((ImFriendListActivity) getActivity()).refreshFriendListData(false);
                                                                                    }
                                                                                }
                                                                        );
																	}
																});


															} else {
                                                                BitmapUtil.showToastResId(R.string.request_failed);
															}
														}
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
                                                BitmapUtil.showToastResId(R.string.request_failed);
											}
										}

										@Override
										public void onSyncGetMsgSendFailed(int errorCode) {

										}
									});
								}
							} else {
								// A null remark keeps the dialog open with an empty-remark toast.
								Toast.makeText(getActivity(), getString(R.string.remark_empty), Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					// Reached after the request is sent, or when the input text or the contact
					// check fails; the early returns above skip it.
					inputDialog.dismiss();
				}
			});
			break;
		case 2:
			((ImFriendListActivity) getActivity()).setSelectedContact(contact);
			// The contact is stored on the activity first. The activity, not the fragment, starts
			// the chooser, so the result for request 99 goes back to the activity. The extras pass
			// mode 1, type 3 and the contact's current group id.
			Intent intent = new Intent(getActivity(), ImGroupChooseActivity.class);
			intent.putExtra("mode", 1);
			intent.putExtra("type", 3);
			intent.putExtra("groupId", contact.getGroupId());
			getActivity().startActivityForResult(intent, 99);
			break;
		default:
			break;
		}
	}

}
