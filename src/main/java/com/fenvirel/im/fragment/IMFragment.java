/*
 * Shows the signed-in user's conversation list, keeps it current from broadcasts, and reports the
 * chat service's start-up state in a status bar. onCreateView inflates the layout.
 * onActivityCreated then wires the views, builds the adapter over conversationList, registers
 * ConversationUpdateReceiver and installs the OnInitChat listener before calling
 * SlothChatManager.init. loadConversations clears, refills and sorts the one shared
 * conversationList in place. The receiver maps broadcast types to three Runnables the fragment
 * supplies: reload the list, re-sort the adapter, or open CallActivity. Both refresh actions push
 * new unread totals to an optional listener.
 */
package com.fenvirel.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.im.activity.ImAddFriendAndTroopActivity;
import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.adapter.ImConversationAdapter;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util2.Logger;
import app.util2.BitmapUtil;
import app.util2.StatsTracker;

public class IMFragment extends Fragment {
	/**
	 * The same instance is handed to the adapter and returned by loadConversations; it is cleared
	 * and refilled but never reassigned.
	 */
	private List<Conversation> conversationList = new ArrayList<Conversation>();// 会话列表
	private ListView listView;// 会话列表的列表
	private Button friendChooseButton;// 选择好友按钮
	private ConversationUpdateReceiver updateReceiver;// 会话更新广播接收器
	private ImConversationAdapter conversationAdapter;// 会话列表适配器
	private View rootView;
	
	 private RelativeLayout emptyLayout;// 会话列表为空时的占位界面
	/**
	 * Optional; refreshUnreadCount skips the callback while this is null.
	 */
	private IMHomeFragment.UnreadCountListener unreadListener;

	public void setUnreadListener(IMHomeFragment.UnreadCountListener listener) {
		this.unreadListener = listener;
	}
	
	/**
	 * Reads jumpType from the host activity's intent and opens the screen it names. 1 opens a chat
	 * for receiverId, 2 opens ImAddFriendAndTroopActivity, and 3 and 4 open CallActivity for
	 * com.fenvirel.im.CONVID with INITIATOR false. 0 or any other value does nothing.
	 */
	private void handleJumpIntent() {
		if(getActivity().getIntent() == null) return;
		try {
			int intType = getActivity().getIntent().getIntExtra("jumpType", 0);
			// Removing the extra means a later call on the same intent reads the default 0 and
			// does not repeat the jump.
			getActivity().getIntent().removeExtra("jumpType");
			switch(intType) {
				case 0: {
					break;
				}
				case 1: {
					long convId = getActivity().getIntent().getLongExtra("receiverId", 0L);
					// Ids of 0 or below, including the 0L default when the extra is absent, open
					// nothing.
					if(convId > 0L) {
						Intent intent = new Intent(getContext(), ImChatActivity.class);
						intent.putExtra("receiverId", convId);
						startActivity(intent);
					}
					break;
				}
				case 2: {
					startActivity(new Intent(getContext(), ImAddFriendAndTroopActivity.class));
					break;
				}
				// Cases 4 and 3 build the same intent and differ only in VIDEO_CALL, which is
				// false here and true in case 3.
				case 4: {
					long convId = getActivity().getIntent().getLongExtra("com.fenvirel.im.CONVID", 0L);
					if(convId > 0L) {
						Intent intent = new Intent(getContext(), CallActivity.class);
						intent.putExtra("com.fenvirel.im.VIDEO_CALL", false);
						intent.putExtra("com.fenvirel.im.CONVID", convId);
						intent.putExtra("com.fenvirel.im.INITIATOR", false);
						startActivity(intent);
					}
					break;
				}
				case 3: {
					long convId = getActivity().getIntent().getLongExtra("com.fenvirel.im.CONVID", 0L);
					if(convId > 0L) {
						Intent intent = new Intent(getContext(), CallActivity.class);
						intent.putExtra("com.fenvirel.im.VIDEO_CALL", true);
						intent.putExtra("com.fenvirel.im.CONVID", convId);
						intent.putExtra("com.fenvirel.im.INITIATOR", false);
						startActivity(intent);
					}
					break;
				}
			}
		}catch(Exception e) {
			// Any exception from the intent reads or startActivity is printed and swallowed, so a
			// failed jump does not propagate into onActivityCreated.
			e.printStackTrace();
		}
	}

	/**
	 * Gives the receiver its three actions and registers it for seven SlothChat actions on the
	 * context from getAppContext(); onDestroy unregisters it on that same context.
	 */
	private void registerUpdateReceiver() {
		updateReceiver = new ConversationUpdateReceiver();
		updateReceiver.setListRefreshAction(new Runnable() {
			@Override
			public void run() {
				// Reloads and re-sorts conversationList, then recomputes the unread totals.
				conversationAdapter.replaceConversations(loadConversations());
				refreshUnreadCount();
			}
		});
		updateReceiver.setAdapterRefreshAction(new Runnable() {
			@Override
			public void run() {
				conversationAdapter.sortByTime();
				refreshUnreadCount();
			}
		});
		updateReceiver.setCallAction(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(getActivity(), CallActivity.class));
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(SlothChat.getInstance().getConversationUpdateBroAction());
		filter.addAction(SlothChat.getInstance().getContactUpdateBroAction());
		filter.addAction(SlothChat.getInstance().getAsyncSlothGetNotifinBroAction());
		filter.addAction(SlothChat.getInstance().getVideoCallNotifinBroAction());
		filter.addAction(SlothChat.getInstance().getTroopUpdateBroAction());
		filter.addAction(SlothChat.getInstance().getSlothMsgRecallBroAction());
		filter.addAction(SlothChat.getInstance().getFriendGroupUpdateBroAction());
		// Priority 999 only orders this receiver for ordered broadcasts; RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app.
		filter.setPriority(999);
		SlothChat.getInstance().getAppContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	private void refreshUnreadCount() {
		// Submits the work to the IM database pool, which hands it on to BitmapUtil.runOnWorker;
		// both totals are read from ManagerConversation there.
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				 BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						int unreadMessage = ManagerConversation.getInstance().getUnReadMsgCount();
						int unreadMyTroop = ManagerConversation.getInstance().getUnReadRoomMsgCount();
						if (unreadListener != null) {
							unreadListener.onCountsChanged(unreadMessage, unreadMyTroop);
						}
					}
				});
			}
		});
	}

	// ---------------- init status ----------------
	private TextView statusText;
	private RelativeLayout initStatusLayout;
	private ProgressBar progressBar;
	private Button reInitButton;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) rootView.findViewById(R.id.e7);
		friendChooseButton = (Button) rootView.findViewById(R.id.ra);
		this.emptyLayout = (RelativeLayout)rootView.findViewById(R.id.gd);
		this.initStatusLayout=(RelativeLayout)rootView.findViewById(R.id.l3);
		// The status bar stays hidden until an OnInitChat callback shows it.
		this.initStatusLayout.setVisibility(View.GONE);
		progressBar=(ProgressBar)rootView.findViewById(R.id.m3);
		statusText = (TextView) rootView.findViewById(R.id.n3);
		reInitButton = (Button) rootView.findViewById(R.id.k3);
		reInitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SlothChatManager.getInstance().reInitChatFromWeb();
			}
		});
		// The adapter gets the same list object that loadConversations fills, so later reloads
		// change that list before replaceConversations is called.
		conversationAdapter = new ImConversationAdapter(getActivity(), listView, 1, loadConversations());
		
		conversationAdapter.setEmptyListener(new ImConversationAdapter.EmptyStateListener() {
			
			@Override
			public void onEmptyChanged(boolean isEmpty) {
				// The placeholder appears only when the adapter reports empty, a user is logged in
				// and conversationList is empty; it then also hides the status bar. Any other
				// combination hides the placeholder.
				if(isEmpty && SessionManager.getInstance().isLoggedIn() && conversationList.isEmpty()) {
					emptyLayout.setVisibility(View.VISIBLE);
					initStatusLayout.setVisibility(View.GONE);
				}else {
					emptyLayout.setVisibility(View.GONE);
				}
			}
		});

		friendChooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ImFriChooseActivity.class);
				// Request code 2 marks a return from the friend chooser, handled in
				// onActivityResult.
				startActivityForResult(intent, 2);
			}
		});

		listView.setAdapter(conversationAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				Conversation conversation = conversationAdapter.getItem(index);
				long senderId = conversation.getConversationId();
				Intent intent = new Intent(getActivity(), ImChatActivity.class);
				intent.putExtra("receiverId", senderId);
				// Request code 1 marks a return from a chat screen, handled in onActivityResult.
				startActivityForResult(intent, 1);
				AnalyticsUtils.trackEvent("home_im_start_conv");
				StatsTracker.record(1);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long position) {
				conversationAdapter.showMenuAt(index);
				// Returning true consumes the long press, so the plain item click does not also
				// fire.
				return true;
			}
		});

		registerForContextMenu(listView);

		// The guard keeps a repeated onActivityCreated call from registering a second receiver.
		if (updateReceiver == null) {
			registerUpdateReceiver();
		}

		// 监听聊天服务初始化状态并更新状态栏
		SlothChatManager.getInstance().setOnInitChat(new SlothChatManager.OnInitChat() {
			@Override
			public void onReady() {
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						if(SessionManager.getInstance().isLoggedIn()) {
							 initStatusLayout.setVisibility(View.VISIBLE);
							 progressBar.setVisibility(View.VISIBLE);
							 reInitButton.setVisibility(View.INVISIBLE);
							 statusText.setText(R.string.L1);
							 // initState is set inside the posted runnable, so onWsFailed and
							 // onWsSucceed see the ready value 0 only after this has run.
							 initState = 0;
						}										
					}
				});
			}

			@Override
			public void onInitFromDb() {
				// Records phase 1 without touching the status bar.
				initState = 1;
			}

			@Override
			public void onIniting() {
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						if(SessionManager.getInstance().isLoggedIn()) {
							 initStatusLayout.setVisibility(View.VISIBLE);
							 progressBar.setVisibility(View.VISIBLE);
							 reInitButton.setVisibility(View.INVISIBLE);
							 statusText.setText(R.string.K1);
							 initState = 2;
						}						
					}
				});

			}

			@Override
			public void onInitFailed() {
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						if(SessionManager.getInstance().isLoggedIn()) {
							 initStatusLayout.setVisibility(View.VISIBLE);
							 progressBar.setVisibility(View.GONE);
							 reInitButton.setVisibility(View.VISIBLE);
							 statusText.setText(R.string.J1);
							 // -100 marks failure: the spinner hides and the re-init button
							 // appears, and a tap on it calls reInitChatFromWeb.
							 initState = -100;
						}						
					}
				});
			}

			@Override
			public void onInitSucceed() {
				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						 // On success the bar hides and the list is re-sorted, without the login
						 // check the other callbacks use.
						 initStatusLayout.setVisibility(View.GONE);
						conversationAdapter.sortByTime();
						   initState = 100;
					}
				});
			}

			@Override
			public void onWsFailed() {
				// Acts only while initState is still 0 and a user is logged in; once onIniting has
				// set 2, for example, this callback leaves the bar unchanged.
				if(initState == 0 && SessionManager.getInstance().isLoggedIn()) {
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							 initStatusLayout.setVisibility(View.VISIBLE);
							 progressBar.setVisibility(View.GONE);
							 reInitButton.setVisibility(View.VISIBLE);
							 statusText.setText(R.string.J1);
							 initState = -100;
						}										
					});
				}
				
			}

			@Override
			public void onWsSucceed() {
				// Uses the same gate as onWsFailed, but shows the ready text with the spinner and
				// leaves initState unchanged.
				if(initState == 0 && SessionManager.getInstance().isLoggedIn()) {
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							 initStatusLayout.setVisibility(View.VISIBLE);
							 progressBar.setVisibility(View.VISIBLE);
							 reInitButton.setVisibility(View.INVISIBLE);
							 statusText.setText(R.string.L1);
						}										
					});
				}
			}
		});

		// Runs after setOnInitChat, so the listener is installed before init runs;
		// handleJumpIntent comes last, once the views and adapter exist.
		SlothChatManager.init(getContext());
		handleJumpIntent();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("sloth, requestCode, resultCode: " + requestCode + "---" + resultCode);
		// Both request codes reload the list on result code 10; any other result code leaves it as
		// it is.
		if (requestCode == 1 && resultCode == 10) {
			conversationAdapter.replaceConversations(loadConversations());
		}
		if (requestCode == 2 && resultCode == 10) {
			conversationAdapter.replaceConversations(loadConversations());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.R2, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters only if a receiver was registered; the service is destroyed either way.
		if (updateReceiver != null) {
			SlothChat.getInstance().getAppContext().unregisterReceiver(updateReceiver);
		}
		SlothChatManager.getInstance().destroyService();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 清除当前会话列表
	 */
	public void clearConversations() {
		// Empties the shared list first, then tells the adapter to drop its conversations.
		conversationList.clear();
		if (conversationAdapter != null) {
			conversationAdapter.replaceConversations(null);
		}

	}

	/**
	 * <p>
	 * Description:获取当前账户的所有会话并排序 <br>
	 * 
	 * </p>
	 */
	public List loadConversations() {
		// When logged out, the list is returned unchanged and ManagerConversation is not queried.
		if (!SessionManager.getInstance().isLoggedIn()) {
			return conversationList;
		}
		if (conversationList != null && !conversationList.isEmpty()) {
			conversationList.clear();
		}

		conversationList.addAll(ManagerConversation.getInstance().getAllConversations());
		// Pinned conversations (getIsTop() == 1) come first, and two pinned ones compare equal, so
		// the stable sort keeps their order from getAllConversations. The rest sort newest first.
		// If A is pinned and B is not, compare returns -1 and A leads; if neither is pinned and B
		// is later, B leads.
		Collections.sort(conversationList, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation conversation1, Conversation conversation2) {
				if (conversation1.getIsTop() == 1 || conversation2.getIsTop() == 1) {// 有一个置顶时，置顶的排在前面
					// 同为置顶时视为相等
					if (conversation1.getIsTop() == conversation2.getIsTop()) {
						return 0;
					}
					return conversation1.getIsTop() == 1 ? -1 : 1;
				} else {
					// 非置顶，按时间排列
					return conversation2.getConversationTime().compareTo(conversation1.getConversationTime());
				}
			}
		});
		Logger.log("sloth,IMFragment--->mConversationList: " + conversationList.size());
		return conversationList;

	}
	
	/**
	 * Last start-up phase seen: -1 before any callback, 0 ready, 1 after onInitFromDb, 2
	 * initialising, 100 succeeded, -100 failed.
	 */
	public int initState = -1;
	/**
	 * <p>
	 * Description:接收会话更新广播的广播接收器 <br>
	 * 
	 * </p>
	 */
	public static class ConversationUpdateReceiver extends BroadcastReceiver {
		/**
		 * As a static nested class the receiver holds no reference to the fragment; it reaches the
		 * fragment only through these actions.
		 */
		private Runnable listRefreshAction;
		private Runnable adapterRefreshAction;
		private Runnable callAction;

		public void setListRefreshAction(Runnable r) {
			this.listRefreshAction = r;
		}

		public void setAdapterRefreshAction(Runnable r) {
			this.adapterRefreshAction = r;
		}

		public void setCallAction(Runnable r) {
			this.callAction = r;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					final int type = intent.getIntExtra("type", 0);
					final long convId = intent.getLongExtra("id", 0);
					Logger.log("sloth, UI\u8fdb\u7a0b\u4f1a\u8bdd\u754c\u9762\u63a5\u6536\u5230\u4f1a\u8bdd\u66f4\u65b0\u5e7f\u64ad--\uff1a type  " + type + "--id\u4e3a\uff1a " + convId);
					// Broadcasts without a positive type and id land here: type 991188 opens
					// CallActivity, 6666 reloads the list, and anything else is dropped. Because
					// 991188 is positive, it reaches this branch only when id is 0 or below; with
					// id 5 it falls to the switch default and nothing happens.
					if (type <= 0 || convId <= 0) {
						if (type == 991188) {
							if (callAction != null) {
								BitmapUtil.runOnWorker(callAction);
							}
							return;
						}
						if (type == 6666) {
							if (listRefreshAction != null) {
								BitmapUtil.runOnWorker(listRefreshAction);
							}
						}
						return;
					}
					switch (type) {
						case 9040:
						case 9052: {
							// Runs on the database pool, so the troop cache and the conversation
							// are updated before the list reload is posted.
							SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
								@Override
								public void run() {
									ManagerContact.getInstance().updateOneTroopCache(convId);
									ManagerConversation.getInstance().updateOneConversation(convId, true);
									BitmapUtil.runOnWorker(listRefreshAction);
								}
							});
							break;
						}
						case 8025:
						case 8035:
						case 9058: {
							// Forwards the same type and id to the chat screen's broadcast action,
							// then drops the cached conversation before reloading.
							SlothChat.getInstance().sendBroadCast(new Intent(SlothChat.getInstance().getImChatActivityBroAction()).putExtra("type", type).putExtra("id", convId));
							ManagerConversation.getInstance().clearCacheConversation(convId);
							if (listRefreshAction != null) {
								BitmapUtil.runOnWorker(listRefreshAction);
							}
							break;
						}
						case 1000: {
							BitmapUtil.runOnWorker(adapterRefreshAction);
							return;
						}
						case 8005:
						case 8007:
						case 8013:
						case 8041:
						case 8043:
						case 9060:
						case 9082: {
							if (listRefreshAction != null) {
								BitmapUtil.runOnWorker(listRefreshAction);
							}
							break;
						}
						case 9010: {
							ManagerContact.getInstance().removeFriend(convId);
							if (listRefreshAction != null) {
								BitmapUtil.runOnWorker(listRefreshAction);
							}
							break;
						}
						// These types refresh the friend groups only; the conversation list is not
						// reloaded.
						case 9022:
						case 9024:
						case 9074: {
							ManagerContact.getInstance().updateFriendGroup();
							break;
						}
						case 9021: {
							// The recalled message comes from the msgid, topicid and topictype
							// extras and is removed from the conversation cache without reloading
							// the list.
							final String msgId = intent.getStringExtra("msgid");
							final String topicId = intent.getStringExtra("topicid");
							final int topicType = intent.getIntExtra("topictype", 0);
							BitmapUtil.runOnWorker(new Runnable() {
								@Override
								public void run() {
									Logger.log("sloth---------------imFragment\u64a4\u56de\u4e00\u6761\u6d88\u606f");
									ManagerConversation.getInstance().deleSlothMsgInCache(msgId, convId, topicId, topicType);
								}
							});
							break;
						}
						default: {
							break;
						}
					}
				} catch (Exception e) {
					// Any exception while a broadcast is handled is printed and swallowed.
					e.printStackTrace();
				}
			}
		}
	}
	
}
