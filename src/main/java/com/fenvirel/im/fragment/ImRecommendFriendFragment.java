/*
 * Shows the friend requests and group (troop) join requests stored in the local database, and lets
 * the user accept or refuse each one. A button tap in ImAddFriendAdapter goes to
 * replyToFriendRequest or replyToTroopInvite, which send a SlothGet request through
 * SlothChatManager. The error code in the reply picks a new state for the FriendRecommend; the
 * adapter is refreshed and the row is then written back on SlothChat's imDbOperaThreadPool.
 * Accepting a friend first opens ImGroupChooseActivity and parks the row in pendingRecommend until
 * replyToPendingRequest is called with the chosen group. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, reloads the list on recommend or contact-update broadcasts,
 * and scrolling to the bottom loads older rows by update time.
 */
package com.fenvirel.im.fragment;

import app.dialog.ClickItemHolder;

import actionsheet.PopupMenuHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenvirel.im.activity.ImGroupChooseActivity;
import com.fenvirel.im.adapter.ImAddFriendAdapter;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.recvbodys.get.AgreeAddFriRecv;
import com.fenvirel.im.chat.recvbodys.get.AgreeUserToTroopRecv;
import com.fenvirel.im.chat.recvbodys.get.RefuseAddFriResultRecv;
import com.fenvirel.im.chat.recvbodys.get.RefuseToTroopRecv;
import com.fenvirel.im.chat.sendbodys.get.AgreeAddFriSend;
import com.fenvirel.im.chat.sendbodys.get.AgreeUserToTroopSend;
import com.fenvirel.im.chat.sendbodys.get.RefuseAddFriSend;
import com.fenvirel.im.chat.sendbodys.get.RefuseToTroopSend;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;

public class ImRecommendFriendFragment extends Fragment {

    private ListView listView;
    private ImAddFriendAdapter adapter;
    /**
     * Holds the click listener for the long-press menu and, through setViewType, the list position
     * that was long-pressed. It is created on the first long press and reused after that.
     */
    private ClickItemHolder itemActionSheet;
    private View rootView;
    /**
     * Created on the first long press and dismissed after any menu entry is clicked.
     */
    private PopupMenuHelper popupMenu;
    /**
     * Stays null until registerRecommendReceiver runs in onCreate; unregisterRecommendReceiver
     * checks for that null.
     */
    private RecommendReceiver recommendReceiver;
    /**
     * The friend request whose accept is waiting for a group choice from ImGroupChooseActivity. It
     * is set only in the accept branch of the button listener, and replyToPendingRequest reads it.
     */
    private FriendRecommend pendingRecommend;

    /**
     * Sends accept or refuse for a one-to-one friend request. groupId is sent only on accept, as
     * the friend group to add the user to; refuse passes 0 and it is ignored. A null recommend
     * matches neither branch, so nothing is sent.
     */
    private void replyToFriendRequest(final FriendRecommend recommend, boolean isAgree, long groupId) {
        if (recommend != null && isAgree) {
            AgreeAddFriSend body = new AgreeAddFriSend();
            body.setSend_request_user_id(recommend.getUserId());
            body.setAdd_to_friend_group_id(groupId);
            SlothGet get = new SlothGet(body);
            SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
                @Override
                public void onSyncGetMsgRecv(SlothGet recv) {
                    // A missing reply or body shows the generic error toast. A body of another
                    // type throws ClassCastException on the cast below, and the catch turns that
                    // into the same toast.
                    if (recv != null && recv.getBody() != null) {
                        try {
                            AgreeAddFriRecv body1 = (AgreeAddFriRecv) recv.getBody();
                            if (body1 != null) {
                                int error = body1.getError();
                                // Error 0 and error 108 take the same path: the row moves to state
                                // 6 and the new friend is loaded into the contact and conversation
                                // caches. Any other code shows a toast, sets state 8 and deletes
                                // the row.
                                if (error == 0 || error == 108) {
                                    BitmapUtil.runOnWorker(new Runnable() {

                                        @Override
                                        public void run() {
                                            // The state is changed and the adapter notified before
                                            // the database write is queued, so the row changes on
                                            // screen without waiting for the pool.
                                            recommend.setState(6);
                                            adapter.notifyDataSetChanged();
                                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The order here matters. The recommend row is saved
                                                    // first, then the contact is read back from the
                                                    // database by user id and handed to ManagerContact.
                                                    // After that a contact broadcast with code 9016 goes
                                                    // out and the conversation for that user is loaded.
                                                    ImDbOpera.getInstance().updateRecommendFri(recommend);
                                                    Contact contact = ImDbOpera.getInstance().getContact(recommend.getUserId());
                                                    ManagerContact.getInstance().addFriend(contact);
                                                    ManagerContact.getInstance().sendContactBroadCast(recommend.getUserId(), 9016);
                                                    ManagerConversation.getInstance().loadNewConversationFromDb(recommend.getUserId());
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    BitmapUtil.runOnWorker(new Runnable() {

                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getString(R.string.L7), Toast
                                                    .LENGTH_LONG).show();
                                            // Unlike the other outcomes in this class, this one
                                            // deletes the row rather than saving its new state.
                                            // State 8 therefore lives only in the in-memory row
                                            // until the next reload.
                                            recommend.setState(8);
                                            adapter.notifyDataSetChanged();
                                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ImDbOpera.getInstance().deleteFriendRecommend(recommend);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Covers exceptions from the cast and from getError.
                            showErrorToast();
                        }
                    } else {
                        showErrorToast();
                    }
                }

                @Override
                public void onSyncGetMsgSendFailed(int code) {

                }
            });
        } else if (recommend != null && !isAgree) {
            // The refusal carries only the requester's user id; no group is involved.
            RefuseAddFriSend body = new RefuseAddFriSend(recommend.getUserId());
            SlothGet get = new SlothGet(body);
            SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {
                @Override
                public void onSyncGetMsgRecv(SlothGet recv) {
                    if (recv != null && recv.getBody() != null) {
                        try {
                            RefuseAddFriResultRecv body1 = (RefuseAddFriResultRecv) recv.getBody();
                            if (body1 != null) {
                                int error = body1.getError();
                                // For a refusal, codes 0 and 101 are handled the same way as 110
                                // and 118: each sets state 7 and saves the row. Error 108 shows a
                                // toast and sets state 6 instead, and any other code shows a toast
                                // and sets state 8. Every refusal outcome saves the row rather
                                // than deleting it.
                                if (error == 0 || error == 101) {
                                    BitmapUtil.runOnWorker(new Runnable() {

                                        @Override
                                        public void run() {
                                            recommend.setState(7);
                                            adapter.notifyDataSetChanged();
                                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ImDbOpera.getInstance().updateRecommendFri(recommend);
                                                }
                                            });
                                        }
                                    });
                                } else if (error == 110 || error == 118) {
                                    BitmapUtil.runOnWorker(new Runnable() {

                                        @Override
                                        public void run() {
                                            recommend.setState(7);
                                            adapter.notifyDataSetChanged();
                                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ImDbOpera.getInstance().updateRecommendFri(recommend);
                                                }
                                            });
                                        }
                                    });
                                } else if (error == 108) {
                                    BitmapUtil.runOnWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), getString(R.string.x7), Toast
                                                    .LENGTH_LONG).show();
                                            recommend.setState(6);
                                            adapter.notifyDataSetChanged();
                                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ImDbOpera.getInstance().updateRecommendFri(recommend);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    BitmapUtil.runOnWorker(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Uses the same string, R.string.ge, as
                                            // showErrorToast.
                                            Toast.makeText(getActivity(), getString(R.string.ge), Toast
                                                    .LENGTH_LONG).show();
                                            recommend.setState(8);
                                            adapter.notifyDataSetChanged();
                                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                @Override
                                                public void run() {
                                                    ImDbOpera.getInstance().updateRecommendFri(recommend);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showErrorToast();
                        }
                    } else {
                        showErrorToast();

                    }
                }

                @Override
                public void onSyncGetMsgSendFailed(int code) {

                }
            });
        }
    }

    /**
     * Sends accept or refuse for a group join request, using the row's troop id and requester user
     * id; the refusal also sends the troop name. recommend must be non-null, and both callers in
     * onCreate check this first. No toast is shown on any outcome, and a missing reply or body
     * changes nothing.
     */
    private void replyToTroopInvite(final FriendRecommend recommend, boolean isAgree) {
        if (isAgree) {
            // Read before the request is sent, so the broadcast inside the callback uses the
            // application context instead of calling getActivity() later.
            final Context appContext = getActivity().getApplicationContext();
            AgreeUserToTroopSend body = new AgreeUserToTroopSend();
            body.setTroop_id(recommend.getTroopId());
            body.setRequester_user_id(recommend.getUserId());
            SlothGet get = new SlothGet(body);
            SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {

                @Override
                public void onSyncGetMsgRecv(SlothGet recv) {
                    if (recv != null && recv.getBody() != null) {
                        AgreeUserToTroopRecv body1 = (AgreeUserToTroopRecv) recv.getBody();
                        if (body1 != null) {
                            int error = body1.getError();
                            // Error 0 and error 309 both lead to state 6. The row is saved, the
                            // troop cache is refreshed and a contact update broadcast for the
                            // troop is sent. Error 313 gives state 9, and any other code gives
                            // state 8.
                            if (error == 0 || error == 309) {
                                BitmapUtil.runOnWorker(new Runnable() {

                                    @Override
                                    public void run() {
                                        recommend.setState(6);
                                        adapter.notifyDataSetChanged();
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                            @Override
                                            public void run() {
                                                // Group rows are saved with updateFriendRecommend,
                                                // while the friend rows above use
                                                // updateRecommendFri.
                                                ImDbOpera.getInstance().updateFriendRecommend(recommend);
                                                ManagerContact.getInstance().updateOneTroopCache(recommend.getTroopId());
                                                // Sent after updateOneTroopCache, so a receiver that
                                                // reads the troop cache sees the refreshed entry.
                                                appContext.sendBroadcast(ManagerContact.getInstance().gainContactupdateBroad(recommend.getTroopId()));
                                            }
                                        });
                                    }
                                });

                            } else if (error == 313) {
                                BitmapUtil.runOnWorker(new Runnable() {

                                    @Override
                                    public void run() {
                                        recommend.setState(9);
                                        adapter.notifyDataSetChanged();
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                            @Override
                                            public void run() {
                                                ImDbOpera.getInstance().updateFriendRecommend(recommend);
                                            }
                                        });
                                    }
                                });
                            } else {
                                BitmapUtil.runOnWorker(new Runnable() {

                                    @Override
                                    public void run() {
                                        recommend.setState(8);
                                        adapter.notifyDataSetChanged();
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                            @Override
                                            public void run() {
                                                ImDbOpera.getInstance().updateFriendRecommend(recommend);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onSyncGetMsgSendFailed(int code) {

                }
            });
        } else {
            RefuseToTroopSend body = new RefuseToTroopSend();
            body.setTroop_id(recommend.getTroopId());
            body.setRequester_user_id(recommend.getUserId());
            body.setTroop_name(recommend.getTroopName());
            SlothGet get = new SlothGet(body);
            SlothChatManager.getInstance().sendSlothGet(get, new IGetCallBack.Stub() {

                @Override
                public void onSyncGetMsgRecv(SlothGet recv) {
                    if (recv != null && recv.getBody() != null) {
                        RefuseToTroopRecv body1 = (RefuseToTroopRecv) recv.getBody();
                        if (body1 != null) {
                            int error = body1.getError();
                            // On refusal, error 0 gives state 7, 309 gives state 10, 313 gives
                            // state 9 and any other code gives state 8. Unlike the accept path,
                            // 309 is not grouped with success here. Each outcome saves the row.
                            if (error == 0) {
                                BitmapUtil.runOnWorker(new Runnable() {

                                    @Override
                                    public void run() {
                                        recommend.setState(7);
                                        adapter.notifyDataSetChanged();
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                            @Override
                                            public void run() {
                                                ImDbOpera.getInstance().updateFriendRecommend(recommend);
                                            }
                                        });
                                    }
                                });

                            } else if (error == 309) {
                                BitmapUtil.runOnWorker(new Runnable() {

                                    @Override
                                    public void run() {
                                        recommend.setState(10);
                                        adapter.notifyDataSetChanged();
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                            @Override
                                            public void run() {
                                                ImDbOpera.getInstance().updateFriendRecommend(recommend);
                                            }
                                        });
                                    }
                                });
                            } else if (error == 313) {
                                BitmapUtil.runOnWorker(new Runnable() {

                                    @Override
                                    public void run() {
                                        recommend.setState(9);
                                        adapter.notifyDataSetChanged();
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                            @Override
                                            public void run() {
                                                ImDbOpera.getInstance().updateFriendRecommend(recommend);
                                            }
                                        });
                                    }
                                });
                            } else {
                                BitmapUtil.runOnWorker(new Runnable() {

                                    @Override
                                    public void run() {
                                        recommend.setState(8);
                                        adapter.notifyDataSetChanged();
                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                            @Override
                                            public void run() {
                                                ImDbOpera.getInstance().updateFriendRecommend(recommend);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onSyncGetMsgSendFailed(int errorCode) {

                }
            });
        }
    }

    /**
     * Reloads the whole list from the start. The recommend action reloads at once. Any other
     * action that passes the filter, which can only be the contact update action, reloads only
     * when the int extra "type" is 8003, 8007 or 8009. A missing "type" defaults to 0 and is
     * ignored.
     */
    private class RecommendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    if (SlothChat.getInstance().getImRecommendFriendBroAction().equals(intent.getAction())) {
                        reloadRecommendList();
                        return;
                    }
                    int type = intent.getIntExtra("type", 0);
                    long id = intent.getLongExtra("id", 0);
                    if (type > 0 && (type == 8003 || type == 8007 || type == 8009)) {
                        reloadRecommendList();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Unregisters only if registration happened.
     */
    private void unregisterRecommendReceiver() {
        if (recommendReceiver != null) {
            getActivity().unregisterReceiver(recommendReceiver);
        }
    }

    /**
     * The filter takes both the recommend action and the contact update action. Priority 1000
     * affects only ordered broadcasts. RECEIVER_EXPORTED lets broadcasts from other apps reach
     * this receiver.
     */
    private void registerRecommendReceiver() {
        recommendReceiver = new RecommendReceiver();
        IntentFilter filter = new IntentFilter(SlothChat.getInstance().getImRecommendFriendBroAction());
        filter.addAction(SlothChat.getInstance().getContactUpdateBroAction());
        filter.setPriority(1000);
        getActivity().registerReceiver(recommendReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Starts from cursor 0 and passes true, unlike the first load and the scroll paging, which
     * pass false. A null adapter (before onCreate) makes this do nothing.
     */
    private void reloadRecommendList() {
        if (adapter != null) {
            adapter.loadFromDb(0, true);
        }
    }

    /**
     * Finishes an accept once a group has been chosen. startActivityForResult is called on the
     * activity with request code 99, so the result is delivered to the activity rather than to
     * this fragment. If pendingRecommend is still null, nothing is sent.
     */
    public void replyToPendingRequest(boolean isAgree, long groupId) {
        replyToFriendRequest(pendingRecommend, isAgree, groupId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so a view recreated in onCreateView reattaches the same adapter and
        // its rows, and the receiver can reload it before any view exists.
        adapter = new ImAddFriendAdapter(1);
        adapter.setFriendRequestListener(new ImAddFriendAdapter.FriendRequestListener() {

            @Override
            public void onRequestAction(int position, View view, FriendRecommend recommend) {
                // Button taps come from the accept and refuse buttons, told apart by view id. A
                // WebImageView tap opens the host page for friend rows only; group rows ignore it.
                if (view instanceof Button) {
                    Button btn = (Button) view;
                    if (recommend != null) {
                        if (btn.getId() == R.id.Ed) {//同意
                            // A nonzero getIsTroop marks a group row. Group invites are accepted
                            // straight away. Friend requests are accepted only when
                            // ManagerContact.canAddFriend() returns true, and then only after a
                            // group is picked in ImGroupChooseActivity.
                            if (recommend.getIsTroop() != 0) {
                                replyToTroopInvite(recommend, true);
                            } else if (ManagerContact.canAddFriend()) {
                                // Stored before the activity starts so replyToPendingRequest can
                                // find it when the choice comes back. A second accept before then
                                // replaces it.
                                pendingRecommend = recommend;
                                Intent intent = new Intent(getActivity(), ImGroupChooseActivity.class);
                                intent.putExtra("mode", 1);
                                intent.putExtra("type", 2);
                                getActivity().startActivityForResult(intent, 99);
                            }
                        } else if (btn.getId() == R.id.Hd) {//拒绝
                            if (recommend.getIsTroop() == 0) {
                                replyToFriendRequest(recommend, false, 0);
                            } else {
                                replyToTroopInvite(recommend, false);
                            }
                        }
                    }
                } else if (view instanceof WebImageView) {
                    if (recommend != null && recommend.getIsTroop() == 0) {
                        ActivityNavigator.openHostFlutter(getActivity(), recommend.getUserId(), recommend
                                .getDisplayName(), recommend.getHeadicon());
                    }
                }
            }
        });
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays live for the
        // fragment's whole life even while its view is torn down.
        registerRecommendReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Layout c5 must contain a ListView with id D.
        rootView = inflater.inflate(R.layout.c5, container, false);
        listView = (ListView) rootView.findViewById(R.id.D);
        listView.setAdapter(adapter);
        // Loads more rows when scrolling stops with the last row visible. For example, with 20
        // rows and position 19 visible, the load is keyed by row 19's update time. An empty list
        // loads from 0 instead, since there is no last row to read.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView
                        .getLastVisiblePosition() == listView.getCount() - 1) {
                    if (listView.getCount() == 0) {
                        adapter.loadFromDb(0, false);
                        return;
                    }
                    // Wrapped so that an item that is not a FriendRecommend only logs the
                    // exception.
                    try {
                        FriendRecommend recommend = (FriendRecommend) listView.getItemAtPosition(listView
                                .getCount() - 1);
                        if (recommend != null) {
                            adapter.loadFromDb(recommend.getUpdateTime(), false);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
                    totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Friend rows open the user info page and group rows open the troop info page. An
                // id of 0 or below opens nothing.
                FriendRecommend recommend = adapter.getItem(position);
                if (recommend != null) {
                    if (recommend.getIsTroop() == 0) {
                        if (recommend.getUserId() > 0) {
                            // Passes the tapped user id, 0, and the current user's id from
                            // SlothChat.
                            ActivityNavigator.openUserInfoFromCircle(getActivity(), recommend
                                    .getUserId(), 0, SlothChat.getInstance().getUserId());
                        }
                    } else {
                        if (recommend.getTroopId() > 0) {
                            ActivityNavigator.openTroopInfo(getActivity(), recommend.getTroopId());
                        }
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press even when there is no item, so no normal
                // click follows.
                if (adapter.getItem(position) == null) {
                    return true;
                }
                if (popupMenu == null) {
                    popupMenu = new PopupMenuHelper();
                }
                if (itemActionSheet == null) {
                    itemActionSheet = new ClickItemHolder();
                    // Created once. It reads the position from itemActionSheet at click time, so
                    // this single listener serves every long-pressed row.
                    itemActionSheet.setClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            FriendRecommend recommend = adapter.getItem(itemActionSheet.getViewType());
                            if (recommend != null) {
                                handleItemAction(recommend, (Integer) v.getTag());
                            }
                            if (popupMenu != null) {
                                popupMenu.dismiss();
                            }
                        }
                    });
                }
                // Saves the pressed position so the click listener can read it back.
                itemActionSheet.setViewType(position);
                // The menu has a single entry. handleItemAction acts only when the clicked view's
                // tag is 0.
                String itemArr[] = new String[1];
                itemArr[0] = getString(R.string.Dh);
                popupMenu.show(itemArr, getActivity(), rootView, itemActionSheet);
                return true;
            }
        });
        // Loads the first page as soon as the view is built.
        adapter.loadFromDb(0, false);
        return rootView;
    }

    /**
     * Deletes the row on the database pool, then queues the reload through runOnWorker from inside
     * that task, so the reload starts only after the delete has finished. Any tag other than 0
     * does nothing.
     */
    private void handleItemAction(final FriendRecommend recommend, int tag) {
        if (tag == 0) {
            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                @Override
                public void run() {
                    ImDbOpera.getInstance().deleteFriendRecommend(recommend);
                    BitmapUtil.runOnWorker(new Runnable() {

                        @Override
                        public void run() {
                            reloadRecommendList();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the generic R.string.ge toast through runOnWorker. replyToFriendRequest calls it when
     * the reply is missing or cannot be read.
     */
    private void showErrorToast() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getString(R.string.ge), Toast
                        .LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration done in onCreate.
        super.onDestroy();
        unregisterRecommendReceiver();
    }
}
