/*
 * Shows the user's room conversations in a list. From this list the user can create a room through
 * a server request, open a room's chat screen, or leave and delete a room with a long press. The
 * adapter owns the loaded conversations and reports when the list becomes empty or non-empty,
 * which toggles the empty layout. A broadcast receiver is registered on the application context
 * for three SlothChat room actions: conversation update, message receive and message recall. Each
 * handled broadcast reloads the adapter and recomputes the two unread counts, which go to an
 * optional listener set by the host. When a room is created, a new local conversation is stored
 * and a share dialog opens with the returned URL.
 */
package com.fenvirel.im.fragment;

import app.dialog.InputDialog;
import app.dialog.ShareDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.activity.RoomConversationChatActivity;
import com.fenvirel.im.adapter.RoomConversationAdapter;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import chatroom.ChatRoomManager;

import app.util2.Logger;

import java.util.HashMap;

public class RoomConversationsFragment extends Fragment {

    private ListView listView;
    private RelativeLayout emptyLayout;
    private Button createRoomButton;
    private RoomConversationAdapter adapter;
    /**
     * Stays null until registerReceivers runs. onCreateView checks it, so recreating the view for
     * the same fragment instance does not register a second receiver, and onDestroy unregisters
     * only when it was set.
     */
    private RoomConversationUpdateReceiver updateReceiver;
    /**
     * Set from outside through setUnreadCountListener and may be null; in that case refreshed
     * counts are computed but not delivered.
     */
    private IMHomeFragment.UnreadCountListener unreadCountListener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.E0, viewGroup, false);

        listView = (ListView) rootView.findViewById(R.id.Rp);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.Sp);
        createRoomButton = (Button) rootView.findViewById(R.id.ra);

        adapter = new RoomConversationAdapter(getActivity());
        // The adapter calls back whenever its contents switch between empty and non-empty, so the
        // placeholder layout shows only when there are no room conversations.
        adapter.setEmptyStateListener(new RoomConversationAdapter.EmptyStateListener() {
            @Override
            public void onEmptyChanged(boolean isEmpty) {
                emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        });

        createRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final InputDialog inputDialog = new InputDialog(getActivity());
                inputDialog.setTitle(getString(R.string.gf));
                inputDialog.setInputHint(getString(R.string.room_name_hint));
                inputDialog.setPositiveButton(R.string.ae, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputDialog.dismiss();
                        // The text is read from the dialog passed to the callback, and it is
                        // passed on even when empty; createRoom then leaves room_name out of the
                        // request.
                        createRoom(((InputDialog) dialog).getInputText().toString());
                    }
                });
                inputDialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        inputDialog.dismiss();
                    }
                });
                inputDialog.show();
                inputDialog.focusInput();
            }
        });

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chat activity receives the conversation id under the extra key con_id.
                long conversationId = adapter.getItem(position).getConversationId();
                Intent intent = new Intent(getActivity(), RoomConversationChatActivity.class);
                intent.putExtra("con_id", conversationId);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final RoomConversation conversation = adapter.getItem(position);
                // Leaving the room happens only inside the listener passed to this confirmation
                // dialog.
                DialogUtils.showNonCancelableDialog(getActivity(), R.string.F1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The membership change is sent first; the local conversation is then
                        // deleted and the adapter reloaded so the row disappears.
                        ChatRoomManager.getInstance().sendMemberInOut(10, SessionManager.getInstance().getUserId(), conversation.getConversationId(), false);
                        ManagerConversation.getInstance().deleteRoomConversation(conversation.getConversationId());
                        adapter.loadConversations();
                    }
                }, true);
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        if (updateReceiver == null) {
            registerReceivers();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered on the application context, so it is unregistered on that
        // same context; otherwise it would outlive the fragment.
        if (updateReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(updateReceiver);
        }
    }

    /**
     * Both callbacks reload the adapter and then refresh unread counts. The receiver picks which
     * callback to run from the broadcast's type extra.
     */
    private void registerReceivers() {
        updateReceiver = new RoomConversationUpdateReceiver();
        updateReceiver.setConversationUpdateCallback(new Runnable() {
            @Override
            public void run() {
                adapter.loadConversations();
                refreshUnreadCounts();
            }
        });
        updateReceiver.setRoomMsgCallback(new Runnable() {
            @Override
            public void run() {
                adapter.loadConversations();
                refreshUnreadCounts();
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(SlothChat.getInstance().getRoomConversationUpdateBroAction());
        filter.addAction(SlothChat.getInstance().getRoomSlothMsgRecvBroAction());
        filter.addAction(SlothChat.getInstance().getRoomSlothMsgRecallBroAction());
        // Priority matters only for ordered broadcasts; at 999 this receiver is placed ahead of
        // receivers with lower priority.
        filter.setPriority(999);
        // RECEIVER_NOT_EXPORTED stops broadcasts sent by other apps from reaching this receiver.
        getActivity().getApplicationContext().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The direct-message and room unread counts are read in one runnable, so the listener always
     * receives them together as a pair.
     */
    private void refreshUnreadCounts() {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        int unreadMsgCount = ManagerConversation.getInstance().getUnReadMsgCount();
                        int unreadRoomCount = ManagerConversation.getInstance().getUnReadRoomMsgCount();
                        if (unreadCountListener != null) {
                            unreadCountListener.onCountsChanged(unreadMsgCount, unreadRoomCount);
                        }
                    }
                });
            }
        });
    }

    /**
     * The hosting activity must be a BaseActivity because progress is shown and dismissed through
     * it. For example, a blank dialog input sends the request with an empty parameter map.
     */
    public void createRoom(final String roomName) {
        ((BaseActivity) getActivity()).showProgress();
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (CommonUtils.isNotEmptyText(roomName)) {
            params.put("room_name", roomName);
        }
        new ApiRequest("api/room/generate_chat_room", params)
                .setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int responseCode, String responseMessage) {
                        // Progress is dismissed only while the fragment is attached, since
                        // getActivity returns null after the fragment detaches.
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).dismissProgress();
                                }
                            }
                        });
                        BitmapUtil.showToastResId(R.string.ge);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    ((BaseActivity) getActivity()).dismissProgress();
                                }
                            }
                        });
                        // A response without a url gets the same error toast as a failed request,
                        // and no local conversation is created.
                        final String url = (String) request.getDataObject().get("url");
                        if (CommonUtils.isEmptyText(url)) {
                            BitmapUtil.showToastResId(R.string.ge);
                            return;
                        }
                        // The room id comes from the same response data. The new conversation uses
                        // the entered name and has the current user's head icon as its only avatar
                        // entry.
                        final long roomId = request.getDataObject().getLongValue("room_id");
                        ManagerConversation.getInstance().createNewRoomConversation(roomId, roomName, new String[]{SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon()});
                        adapter.loadConversations();
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                // The share dialog needs a live activity, so it is skipped if the
                                // fragment detached while the request was in flight.
                                if (getActivity() == null) {
                                    return;
                                }
                                String nickname = SessionManager.getInstance().getCurrentUserOrRestore().getNickname();
                                // The nickname is passed through truncateToByteWidth with 12
                                // before it is formatted into the intro text.
                                String intro = String.format(getString(R.string.I1), CommonUtils.truncateToByteWidth(12, nickname));
                                String buttonTitle = getString(R.string.G1);
                                String title = getString(R.string.H1);
                                ShareDialog shareDialog = new ShareDialog(getActivity(), title, url, "", intro, buttonTitle, 6, roomId);
                                shareDialog.show();
                            }
                        });
                    }
                })
                .sendRequest(0);
    }

    public void setUnreadCountListener(IMHomeFragment.UnreadCountListener listener) {
        unreadCountListener = listener;
    }

    /**
     * Static, so it holds no implicit reference to the fragment; it reaches the fragment only
     * through the two Runnables set before registration.
     */
    public static class RoomConversationUpdateReceiver extends BroadcastReceiver {

        private Runnable conversationUpdateCallback;
        private Runnable roomMsgCallback;

        public void setConversationUpdateCallback(Runnable callback) {
            conversationUpdateCallback = callback;
        }

        public void setRoomMsgCallback(Runnable callback) {
            roomMsgCallback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                int type = intent.getIntExtra("type", 0);
                long id = intent.getLongExtra("id", 0L);
                Logger.log("sloth, Room会话界面接收到会话更新广播--： type  " + type + "--id为： " + id);
                // A missing extra reads as the default 0, so broadcasts without a positive type
                // and a positive id are ignored.
                if (type <= 0) {
                    return;
                }
                if (id <= 0) {
                    return;
                }
                if (type == MessageType.MSG_RECALL) {
                    // drop the message with this id from the cache before refreshing
                    String msgId = intent.getStringExtra("msgid");
                    // Removing a message from the cache needs both the msgid string and the
                    // conversation id; without a msgid, only the refresh runs.
                    if (CommonUtils.isNotEmptyText(msgId)) {
                        ManagerConversation.getInstance().deleRoomSlothMsgInCache(msgId, id);
                    }
                    BitmapUtil.runOnWorker(roomMsgCallback);
                } else if (type == 11000) {
                    if (conversationUpdateCallback != null) {
                        BitmapUtil.runOnWorker(conversationUpdateCallback);
                    }
                } else if (type == MessageType.CHAT_ROOM_MSG_RECV_TYPE) {
                    if (roomMsgCallback != null) {
                        BitmapUtil.runOnWorker(roomMsgCallback);
                    }
                }
            } catch (Exception exception) {
                // An exception while reading extras or updating the cache is printed and does not
                // propagate out of onReceive.
                exception.printStackTrace();
            }
        }
    }
}
