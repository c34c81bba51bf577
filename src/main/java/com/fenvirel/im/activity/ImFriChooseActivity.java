/*
 * A contact picker whose behaviour depends on the integer "mode" intent extra. It fills a list of
 * friends or troop members, sorted by gainHeader(), and marks ids passed in the "friends" extra
 * with temp flag 2. It then lets the user tick entries, which also appear as chips in a horizontal
 * strip above a search box. Mode 3 acts on a single tap and mode 7 lets a manager remove members.
 * Every other mode waits for the title bar menu, which returns the chosen ids through setResult
 * with a mode-specific result code, creates a troop, opens a chat or sends a link message.
 * friends, chosenContacts, chosenRooms and the choosedOne counter are shared by the listeners, and
 * finish() resets the temp flags on every contact in friends.
 */
package com.fenvirel.im.activity;

import app.dialog.MessageDialog3;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.cinema.CinemaRoomHelper;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.im.adapter.ImFriChooseRoomAdapter;
import com.fenvirel.im.adapter.ImFriChooseUserAdapter;
import com.fenvirel.im.adapter.ImFriChoosedAdapter;
import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.chat.recvbodys.get.CreateNewTroopRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleTroopMemberRecv;
import com.fenvirel.im.chat.sendbodys.get.CreateNewTroopSend;
import com.fenvirel.im.chat.sendbodys.get.DeleTroopMemberSend;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.Troop;
import com.fenvirel.manager.LinearLayoutManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ImSidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util2.Logger;

import app.screenshare.ScreenShareTipCounter;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.VipBalanceManager;

/**
 * Screen for choosing contacts and, when "need_room" is set, room conversations; onCreate must
 * fill friends and set mode before setupAdapters builds the adapters from them.
 */
public class ImFriChooseActivity extends BaseActivity {

    /**
     * Adapter over friends, or over searchFris once filterContacts has run; item positions in the
     * click listeners index into whichever list it currently shows.
     */
    ImFriChooseUserAdapter friendAdapter;
    /**
     * Ids read from the "friends" extra in modes 1, 2 and 6 to preselect rows; the type 40 tap
     * path reuses it as a one-element array holding the tapped contact's id.
     */
    long[] selectedFriendIds;
    /**
     * Stays 0 when the intent carries no extras; modes 1 to 7 each take their own branch in
     * onCreate, in the menu handler and in the selection limits.
     */
    private int mode = 0;
    /**
     * Full candidate list; searching never removes entries from it, so clearing the search text
     * restores every row.
     */
    private List friends = new ArrayList<>();
    /**
     * Handed to the chosen-strip adapter; this class never adds to it directly and only reads it
     * in onTitleBarMenuClicked, so its contents come from choosedAdapter.addContact and
     * removeContact.
     */
    private List chosenContacts = new ArrayList<>();
    /**
     * Rooms ticked in the room tab; in mode 4 their conversation ids are appended after the
     * contact ids in the returned array.
     */
    private List chosenRooms = new ArrayList<>();

    private ListView friendListView;
    private ListView roomListView;
    private RecyclerView chosenRedycler;
    private EditText searchEdit;
    private ImFriChoosedAdapter choosedAdapter;
    private ImFriChooseRoomAdapter roomAdapter;
    private View sidebarLy;
    private ImSidebar sidebar;
    private LinearLayoutManager choosedLayoutManager;
    /**
     * Filtered view of friends, cleared and rebuilt on every change to the search text.
     */
    List searchFris = new ArrayList<>();
    /**
     * Number of currently selected rows, used for the member limits; mode 2 seeds it with the
     * preselected count, so preselected members count toward its cap of 5.
     */
    private int choosedOne = 0;
    private TextView tvTabFri;
    private TextView tvTabRoom;
    /**
     * Passed to ManagerContact.getAllContacts in modes 3 and 4; defaults to 1 when
     * ChatConfig.CLOSE_TROOP_FUNCTION is set, otherwise to 0.
     */
    private int selectType = 0;
    /**
     * Forwarded unchanged to getAllContacts, defaulting to 0 when the extra is absent.
     */
    private int troopCircleOpened = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chosen-contacts strip scrolls horizontally so that each picked contact shows as a
        // chip in one row.
        chosenRedycler = (RecyclerView) findViewById(R.id.en);
        choosedLayoutManager = new LinearLayoutManager(this);
        choosedLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        chosenRedycler.setLayoutManager(choosedLayoutManager);

        friendListView = (ListView) findViewById(R.id.Nf);
        friendListView.setFooterDividersEnabled(true);
        searchEdit = (EditText) findViewById(R.id.jr);
        sidebarLy = findViewById(R.id.ir);
        sidebar = (ImSidebar) findViewById(R.id.Cc);
        // The index sidebar scrolls friendListView, so it must be attached before the adapter is
        // set in setupAdapters.
        sidebar.setListView(friendListView);

        // 是否需要加载聊天室
        if (getIntent().getBooleanExtra("need_room", false)) {
            // The two tab labels swap visibility between the friend list area and the room list,
            // and swap their text colours to show which tab is active.
            tvTabFri = (TextView) findViewById(R.id.Dc);
            tvTabRoom = (TextView) findViewById(R.id.Ec);
            tvTabFri.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    findViewById(R.id.Bc).setVisibility(View.VISIBLE);
                    findViewById(R.id.za).setVisibility(View.VISIBLE);
                    findViewById(R.id.Ac).setVisibility(View.GONE);
                    tvTabFri.setTextColor(getResources().getColor(R.color.R));
                    tvTabRoom.setTextColor(getResources().getColor(R.color.i));
                }
            });
            tvTabRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    findViewById(R.id.Bc).setVisibility(View.GONE);
                    findViewById(R.id.za).setVisibility(View.GONE);
                    findViewById(R.id.Ac).setVisibility(View.VISIBLE);
                    tvTabFri.setTextColor(getResources().getColor(R.color.i));
                    tvTabRoom.setTextColor(getResources().getColor(R.color.R));
                }
            });
            roomListView = (ListView) findViewById(R.id.Ac);
            // Lists every room conversation known to ManagerConversation, independent of the
            // contact mode.
            roomAdapter = new ImFriChooseRoomAdapter(ManagerConversation.getInstance().getAllRoomConversations(),
                    true);
            roomListView.setAdapter(roomAdapter);
            roomAdapter.setListener(new ImFriChooseRoomAdapter.OnRoomSelectListener() {
                @Override
                public void onRoomPicked(RoomConversation picked) {
                    // msgStatus acts as the selection marker here: 0 means the room was just
                    // unticked and is removed, and any other value adds it to chosenRooms.
                    if (picked.getMsgStatus().intValue() == 0) {
                        chosenRooms.remove(picked);
                    } else {
                        chosenRooms.add(picked);
                    }
                }
            });
        } else {
            // Without "need_room" the tab bar is hidden and only the friend list is shown.
            findViewById(R.id.Fc).setVisibility(View.GONE);
        }

        // With no extras at all, mode stays 0 and the else branch at the end loads the plain
        // friend list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getInt("mode", 0);
            // The troop-function switch decides the default contact type requested later in modes
            // 3 and 4.
            selectType = extras.getInt("selectType", ChatConfig.CLOSE_TROOP_FUNCTION ? 1 : 0);
            troopCircleOpened = extras.getInt("troop_circle_opened", 0);
            if (mode == 1) {
                setTitle(R.string.V7);
                // Mode 1: every friend, sorted by header so the sidebar index lines up with the
                // list order.
                friends.addAll(ManagerContact.getInstance().getFriendList());
                Collections.sort(friends, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return ((BaseContact) lhs).gainHeader().compareTo(((BaseContact) rhs).gainHeader());
                    }
                });
                // Each preselected id gets temp flag 2 on the first friend with that id; the inner
                // break stops at that match. For example, ids {7, 9} over friends with ids [3, 7,
                // 9] flag the entries at positions 1 and 2. Unlike mode 2, this does not change
                // choosedOne.
                selectedFriendIds = extras.getLongArray("friends");
                if (friends != null && selectedFriendIds != null && selectedFriendIds.length > 0) {
                    for (int i = 0; i < selectedFriendIds.length; i++) {
                        for (int j = 0; j < friends.size(); j++) {
                            if (selectedFriendIds[i] == ((BaseContact) friends.get(j)).gainId()) {
                                ((BaseContact) friends.get(j)).allotTempFlag(2);
                                break;
                            }
                        }
                    }
                }
            } else if (mode == 2) {
                setTitle(R.string.W7);
                // Mode 2 lists the members of one troop; if loadOneTroopMember returns null, the
                // list stays empty and no row can be preselected.
                long troopId = extras.getLong("troopId", 0);
                ArrayList ts = null;
                ts = ManagerContact.getInstance().loadOneTroopMember(troopId);
                if (ts != null) {
                    friends.addAll(ts);
                    Collections.sort(friends, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return ((BaseContact) lhs).gainHeader().compareTo(((BaseContact) rhs).gainHeader());
                        }
                    });
                }
                selectedFriendIds = extras.getLongArray("friends");
                if (friends != null && selectedFriendIds != null && selectedFriendIds.length > 0) {
                    for (int i = 0; i < selectedFriendIds.length; i++) {
                        for (int j = 0; j < friends.size(); j++) {
                            if (selectedFriendIds[i] == ((BaseContact) friends.get(j)).gainId()) {
                                ((BaseContact) friends.get(j)).allotTempFlag(2);
                                // Counting preselected members here makes the cap of 5 in the
                                // selection listener include them; with 3 preselected, only 2 more
                                // can be ticked.
                                choosedOne++;
                                break;
                            }
                        }
                    }
                }
            } else if (mode == 3 || mode == 4) {
                // In modes 3 and 4 friends is left empty here and filled asynchronously by
                // getAllContacts in setupAdapters.
                setTitle(ChatConfig.CLOSE_TROOP_FUNCTION ? R.string.V7 : R.string.X7);

                int type = getIntent().getIntExtra("type", 0);
                // A "type" of 15 overrides the title chosen just above.
                if (type == 15) {
                    setTitle(R.string.Xo);
                }

                // Only mode 3 acts on a single tap through ItemClickListener; mode 4 collects
                // ticks and acts when the menu is pressed.
                if (mode == 3) {
                    friendListView.setOnItemClickListener(new ItemClickListener());
                }
            } else if (mode == 5) {// 创建新群
                // Mode 5 creates a new troop from the chosen friends; "newTroop" only selects the
                // title.
                int newTroop = extras.getInt("newTroop", 0);
                if (newTroop == 1) {
                    setTitle(R.string.Ai);
                } else {
                    setTitle(R.string.j9);
                }
                friends.addAll(ManagerContact.getInstance().getFriendList());
                Collections.sort(friends, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return ((BaseContact) lhs).gainHeader().compareTo(((BaseContact) rhs).gainHeader());
                    }
                });
            } else if (mode == 6) {
                setTitle(R.string.R1);
                // Mode 6 starts from the troop's member list like mode 2, but then drops the
                // current user from it.
                long troopId = extras.getLong("troopId", 0);
                ArrayList ts = null;
                ts = ManagerContact.getInstance().loadOneTroopMember(troopId);
                if (ts != null) {
                    friends.addAll(ts);
                    Collections.sort(friends, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return ((BaseContact) lhs).gainHeader().compareTo(((BaseContact) rhs).gainHeader());
                        }
                    });
                }
                // Removing inside an index loop is sound here only because the loop breaks right
                // after the single removal, so no shifted index is visited.
                if (friends != null && friends.size() > 0) {
                    for (int i = 0; i < friends.size(); i++) {
                        if (SessionManager.getInstance().getUserId() == ((BaseContact) friends.get(i)).gainId()) {
                            friends.remove(i);
                            break;
                        }
                    }
                }
                selectedFriendIds = extras.getLongArray("friends");
                if (friends != null && selectedFriendIds != null && selectedFriendIds.length > 0) {
                    for (int i = 0; i < selectedFriendIds.length; i++) {
                        for (int j = 0; j < friends.size(); j++) {
                            if (selectedFriendIds[i] == ((BaseContact) friends.get(j)).gainId()) {
                                ((BaseContact) friends.get(j)).allotTempFlag(2);
                                break;
                            }
                        }
                    }
                }
            } else if (mode == 7) {// 全部群成员
                // Mode 7 lists all troop members; click and long-click handlers are added only
                // when "isManager" is true, so other users see a read-only list.
                setTitle("全部群成员");
                long troopId = extras.getLong("troopId", 0);
                if (getIntent().getBooleanExtra("isManager", false)) {
                    friendListView.setOnItemLongClickListener(new LongClickListener(troopId));
                    friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                            BaseContact contact = friendAdapter.getItem(pos);
                            // The troop id is read again from the intent rather than taken from
                            // the enclosing local; both come from the same "troopId" extra.
                            long troopId = getIntent().getLongExtra("troopId", 0);
                            ActivityNavigator.openUserInfoFromCircle(ImFriChooseActivity.this, contact.gainId(), 1,
                                    troopId);
                        }
                    });
                }
                // Unlike modes 2 and 6, no ids are preselected here, because mode 7 has no
                // selection step.
                ArrayList ts = ManagerContact.getInstance().loadOneTroopMember(troopId);
                if (ts != null) {
                    friends.addAll(ts);
                    Collections.sort(friends, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return ((BaseContact) lhs).gainHeader()
                                    .compareTo(((BaseContact) rhs).gainHeader());
                        }
                    });
                }
            }
        } else {
            // Default screen without extras: all friends, with mode left at 0.
            setTitle(R.string.Vo);
            friends.addAll(ManagerContact.getInstance().getFriendList());
            Collections.sort(friends, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return ((BaseContact) lhs).gainHeader().compareTo(((BaseContact) rhs).gainHeader());
                }
            });
        }

        // Builds the adapters only after friends and mode are final for this launch.
        setupAdapters();
    }

    /**
     * Single-tap handler used only in mode 3; the "type" extra picks what a tap does: 5 starts a
     * screen-share call, 10 opens a private cinema, 15 returns the contact to Flutter, 40 sends
     * text, and any other value asks for confirmation.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final BaseContact contact = friendAdapter.getItem(position);

            int type = getIntent().getIntExtra("type", 0);

            if (type == 5) {
                // While the tip counter allows it, the agreement dialog comes first; agreeing
                // bumps the shown count and then continues, and declining leaves the screen open
                // with nothing sent.
                if (ScreenShareTipCounter.getInstance().canShowRisk()) {
                    DialogUtils.showAgreementDialog(ImFriChooseActivity.this, new DialogUtils.AgreeCallback() {
                        @Override
                        public void onAgree() {
                            ScreenShareTipCounter.getInstance().increaseRiskShowTimes();
                            sendOrOpenChat(contact);
                        }

                        @Override
                        public void onDisAgree() {

                        }
                    });
                } else {
                    sendOrOpenChat(contact);
                }
            } else if (type == 10) {
                // The screen finishes before the cinema lookup, so the success path opens the
                // cinema from SessionManager's current activity rather than from this one.
                ImFriChooseActivity.this.finish();
                boolean isGroup = ManagerContact.getInstance().hasTroop(contact.gainId());
                // Room type 2 is used when the tapped id belongs to a known troop, and 1 for a
                // single contact; the link message below encodes the same choice as 1 or 0.
                CinemaRoomHelper.getCinemaRoom(isGroup ? 2 : 1, contact.gainId(), false, new CinemaRoomHelper.RoomCallback() {
                    @Override
                    public void onGetRoomId(long roomId) {
                        // After a 200 ms delay on the main thread, a link message is built, marked
                        // as processing, stored in the conversation, sent, and then the private
                        // cinema is opened.
                        BitmapUtil.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                SlothMsg roomLink = SlothMsgFactory.createSendLinkMsg(contact.gainId(), getResources().getString(R.string.Pb), isGroup ? 1 : 0, 10, "", ",",
                                        String.format("%s进入了私密影院", SessionManager.getInstance().getUser().getNickname()),
                                        roomId);
                                roomLink.setMsgStatus(MessageType.MSG_STATUS_PROCESSING);
                                ManagerConversation.getInstance().addSlothMsg(roomLink);
                                SlothChatManager.getInstance().sendSlothMsg(roomLink);
                                ActivityNavigator.openCinemaPrivate(SessionManager.getInstance().getActivity(),
                                        isGroup ? 2 : 1, contact.gainId());
                            }
                        }, 200);
                    }

                    @Override
                    public void onGetError() {
                        BitmapUtil.showToastResId(R.string.c7);
                    }
                });

            } else if (type == 15) {
                // The display name is set only for Contact instances; other BaseContact kinds send
                // just an avatar and an id.
                SimpleUser simpleUser = new SimpleUser();
                if (contact instanceof Contact) {
                    simpleUser.setUserName(((Contact) contact).gainDisplayName());
                }
                simpleUser.setAvatarUrl(contact.gainAvatar());
                simpleUser.setUserId(contact.gainId());

                // 直接通过flutter调用
                JSONObject param = new JSONObject();
                // The chosen user is serialised to a JSON string and sent to Flutter under the key
                // "onOneFriendChosen"; no result is set on this activity.
                param.put("key", "onOneFriendChosen");
                param.put("value", JSON.toJSONString(simpleUser));
                FlutterManager.getManager().sendMsg(param, null);
                ImFriChooseActivity.this.finish();
            } else if (type == 40) {// 直接发送文本
                // Type 40 sends the "linkUrl" extra as a plain text message to the tapped contact
                // alone and closes the screen.
                String text = getIntent().getStringExtra("linkUrl");
                selectedFriendIds = new long[1];
                selectedFriendIds[0] = contact.gainId();
                ImUtils.sendTextMessage(selectedFriendIds, text);
                ImFriChooseActivity.this.finish();
            } else {
                // Other types show the confirm dialog; dismissing it resets this row's temp flag
                // to 0, so the tapped row does not stay ticked.
                showConfirmDialog(contact.gainType(), contact.gainId(), contact.gainName(),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                friendAdapter.setTempFlag(contact, 0);
                            }
                        });
            }
        }
    }

    /**
     * Long-press handler for mode 7 managers; it asks for confirmation before removing the pressed
     * member from the troop with the given id.
     */
    private class LongClickListener implements AdapterView.OnItemLongClickListener {

        private final long troopId;

        LongClickListener(long troopId) {
            this.troopId = troopId;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            BaseContact contact = friendAdapter.getItem(position);
            // The contact and its list position are captured at press time so that the delete
            // callback can remove the same row later.
            DialogUtils.showSimpleDialog(ImFriChooseActivity.this, "是否将'" + contact.gainName() + "'移除群?",
                    new DeleteClickListener(contact, position));
            return true;
        }


        /**
         * Sends a remove-member request for the captured contact and updates the list once the
         * server answers.
         */
        private class DeleteClickListener implements DialogInterface.OnClickListener {

            private final BaseContact contact;
            private final int position;

            DeleteClickListener(BaseContact contact, int position) {
                this.contact = contact;
                this.position = position;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SlothGet getDele = new SlothGet();
                final DeleTroopMemberSend body = new DeleTroopMemberSend();
                body.setTroop_id(troopId);
                body.setMember_id(contact.gainId());
                getDele.setBody(body);
                SlothChatManager.getInstance().sendSlothGet(getDele, new IGetCallBack.Stub() {
                    @Override
                    public void onSyncGetMsgRecv(SlothGet slothGet) {
                        // Error 0 removes the row. Error 315 first deletes the member from the
                        // local database on the IM database thread pool and then removes the row
                        // there. Error 318 and any other error only show a toast.
                        if (slothGet != null && slothGet.getBody() != null) {
                            DeleTroopMemberRecv recv = (DeleTroopMemberRecv) slothGet.getBody();
                            if (recv != null) {
                                int err = recv.getError();
                                if (err != 0) {
                                    switch (err) {
                                        case 315:
                                            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ImDbOpera.getInstance().deleteTroopMember(body.getTroop_id(),
                                                            body.getMember_id());
                                                    // 群踢人之后的更新ui
                                                    friendAdapter.removeContact(position, contact.gainId());
                                                }
                                            });
                                            break;
                                        case 318:
                                            BitmapUtil.showToastResId(R.string.n8);
                                            break;
                                        default:
                                            BitmapUtil.showToastResId(R.string.ge);
                                            break;
                                    }
                                } else {
                                    // 群踢人之后的更新ui
                                    friendAdapter.removeContact(position, contact.gainId());
                                }
                            }
                        }
                    }

                    // A request that never reaches the server shows the generic error toast and
                    // leaves the list unchanged.
                    @Override
                    public void onSyncGetMsgSendFailed(int error) {
                        BitmapUtil.showToastResId(R.string.ge);
                    }
                });
            }
        }

    }


    /**
     * Used by the type 5 tap path. A friend who passes the level check and the VIP balance check
     * gets a default screen-share call 300 ms after this screen finishes. Anyone else is sent the
     * link described by the intent extras.
     */
    final void sendOrOpenChat(BaseContact contact) {
        if (contact != null) {
            final Intent data = getIntent();
            String title = data.getStringExtra("title");
            int type = data.getIntExtra("type", 0);
            String desc = data.getStringExtra("description");
            String link = data.getStringExtra("linkUrl");
            String imgUrl = data.getStringExtra("imgUrl");
            // The extra target id defaults to 0 when the caller supplied none.
            long targetId = data.getLongExtra("extraId", 0);


            if (ManagerContact.getInstance().hasFriend(contact.gainId())) {
                // A friend who fails canSynchWithFriend gets the level-cost dialog and the screen
                // stays open.
                if (!ManagerContact.canSynchWithFriend(contact.gainId())) {
                    DialogUtils.showLevelCostDialog(ImFriChooseActivity.this, null);
                    return;
                }
                if (!VipBalanceManager.checkChargeAccess(ImFriChooseActivity.this)) {
                    return;
                }

                final SimpleUser user = new SimpleUser();
                if (contact instanceof Contact) {
                    user.setUserName(((Contact) contact).gainDisplayName());
                } else {
                    user.setUserName(contact.gainName());
                }
                user.setAvatarUrl(contact.gainAvatar());
                user.setUserId(contact.gainId());

                // finish() runs before the delayed call start, so the call is placed after this
                // activity has begun closing.
                finish();

                if (data.getBooleanExtra("exit", false)) {
                    // When "exit" is set, audio is switched on in the screen-share controller
                    // before the call begins.
                    ScreenShareController.getInstance().audioEnabled = true;
                }

                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShareController.getInstance().startCallDefault(user, true,
                                true, 0L);
                    }

                }, 300);
            } else {
                // For a non-friend, the link is sent only when isAccountExpired() returns true;
                // otherwise the coin-cost dialog is shown and nothing is sent.
                if (!SessionManager.getInstance().isAccountExpired()) {
                    DialogUtils.showCoinCostDialog(ImFriChooseActivity.this, null);
                    return;
                }

                ImUtils.sendLinkMessage(new long[]{contact.gainId()}, title, desc,
                        link, imgUrl, type, targetId);
                finish();
                if (data.getBooleanExtra("exit", false)) {
                    // With "exit" set, the whole task is moved to the background after the link is
                    // sent.
                    moveTaskToBack(true);
                }
            }
        }
    }

    /**
     * Confirmation for a single pick. The title depends on whether type is 0, and the message is
     * the name. The positive button returns the id and type with result code 99 on top of the
     * caller's own extras.
     */
    final void showConfirmDialog(int type, long id, String name, DialogInterface.OnDismissListener listener) {
        final MessageDialog3 dialog = new MessageDialog3(this);

        // Names over 15 characters are cut to their first 7 plus "..", so a 20-character name
        // shows as 9 characters.
        if (name != null && name.length() > 15) {
            String tmp = name.substring(0, 7);
            name = tmp + "..";
        }

        if (type == 0) {
            dialog.setTitle(getString(R.string.Y7));
        } else {
            dialog.setTitle(getString(R.string.Z7));
        }

        dialog.setMessage(name);

        android.content.DialogInterface.OnClickListener positiveClick = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                Bundle listEx = null;
                if (getIntent() != null) {
                    listEx = getIntent().getExtras();
                }
                if (listEx == null) {
                    listEx = new Bundle();
                }

                // Here "friends" holds a single long, while modes 1, 2, 6 and 4 store a long array
                // under the same key; a caller must read it with getLong for result code 99.
                listEx.putLong("friends", id);
                listEx.putInt("type", type);
                Intent result = new Intent();
                result.putExtras(listEx);
                ImFriChooseActivity.this.setResult(99, result);
                finish();
            }
        };

        // The dismiss listener set below also runs when this dialog closes, so the row's flag is
        // cleared whether the user confirms or cancels.
        dialog.setPositiveButton(R.string.ae, positiveClick);
        dialog.setNegativeButton(R.string.t0, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(listener);

        dialog.show();
    }

    @Override
    protected int myLayoutId() {
        return R.layout.S;
    }

    @Override
    protected int myTitleBarTextMenu() {
        // The mode is read straight from the intent instead of the field. Modes 3 and 7 get no
        // text menu, since they act on taps rather than on a confirm button.
        int mode = getIntent().getIntExtra("mode", 0);
        if (mode == 3 || mode == 7)
            return 0;
        else
            return R.string.C9;
    }

    /**
     * Builds the chosen strip, the search watcher and the contact list adapter, and links them
     * through listeners that keep choosedOne, the chips and the sidebar offset in step. In modes 3
     * and 4 it then starts the asynchronous load of the contact list.
     */
    private void setupAdapters() {
        choosedAdapter = new ImFriChoosedAdapter(chosenContacts);
        // With the troop function closed and mode 0, chips cannot be clicked and the list allows
        // only one choice.
        choosedAdapter.setClickDisabled(mode == 0 && ChatConfig.CLOSE_TROOP_FUNCTION);
        chosenRedycler.setAdapter(choosedAdapter);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds the filtered list from friends; a null text is passed
                // on as null.
                if (s != null) {
                    filterContacts(s.toString());
                } else {
                    filterContacts(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Modes 3 and 7 build the adapter with false as the second argument; every other mode
        // passes true.
        friendAdapter = new ImFriChooseUserAdapter(friends, mode != 3 && mode != 7);
        friendAdapter.setSingleChoice(mode == 0 && ChatConfig.CLOSE_TROOP_FUNCTION);
        friendListView.setAdapter(friendAdapter);

        friendAdapter.setListener(new ImFriChooseUserAdapter.OnContactSelectListener() {
            @Override
            public void onContactSelected(BaseContact contact) {
                // A flag of 1 means the row was just ticked. When the mode's limit is already
                // reached, the flag is reset to 0, a toast is shown and nothing is added. In mode
                // 6, for example, with max_member 10 and choosedOne 10 the eleventh tick is
                // refused, and a max_member of 0 means no limit.
                if (contact.gainTempFlag() == 1) {// 选中
                    if (mode == 2 && choosedOne >= 5) {
                        ToastUtils.show(R.string.e8);
                        friendAdapter.setTempFlag(contact, 0);
                        return;
                    } else if (mode == 6) {
                        int max_member = getIntent().getIntExtra("max_member", 0);
                        if (max_member != 0 && choosedOne >= max_member) {
                            ToastUtils.show(R.string.e8);
                            friendAdapter.setTempFlag(contact, 0);
                            return;
                        } else {
                            choosedOne++;
                        }
                    } else {
                        choosedOne++;
                    }
                    choosedAdapter.addContact(contact);
                    updateSidebarMargin();
                    // Scrolls the strip to the newest chip so that the latest pick stays visible.
                    choosedLayoutManager.scrollToPositionWithOffset(choosedLayoutManager.getItemCount() - 1, 0);
				} else {
                    // Any flag other than 1 counts as an untick: the counter drops and the chip is
                    // removed.
                    choosedOne--;
                    choosedAdapter.removeContact(contact);
                    updateSidebarMargin();
                }
            }
        });

        choosedAdapter.setListener(new ImFriChoosedAdapter.OnChoosedContactClickListener() {
            @Override
            public void onContactClicked(BaseContact contact) {
                // Clicking a chip clears its row only when that row's flag is still 1, and the
                // sidebar offset is recomputed in either case.
                if (contact.gainTempFlag() == 1) {
                    friendAdapter.setTempFlag(contact, 0);
                }
                updateSidebarMargin();
            }
        });

        if (mode == 3 || mode == 4) {
            // Modes 3 and 4 load every contact of the selected type asynchronously; a failure is
            // ignored and leaves the list empty.
            ManagerContact.getInstance().getAllContacts(selectType, troopCircleOpened, new ManagerContact.OnContactLoaded() {
                @Override
                public void onFialed() {

                }

                @Override
                public void onSucceed(final Object o) {
                    try {
                        final ArrayList contacts = (ArrayList) o;
                        if (contacts != null) {
                            // The loaded list is sorted by header before it is appended, so
                            // friends keeps the same ordering rule as in the other modes.
                            Collections.sort(contacts, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return ((BaseContact) lhs).gainHeader()
                                            .compareTo(((BaseContact) rhs).gainHeader());
                                }
                            });

                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    friends.addAll(contacts);
                                    friendAdapter.replaceContacts(friends);
                                    friendAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // After 200 ms the list is redrawn once more on the main thread, so temp flags set in
        // onCreate show up after the adapter is attached.
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                friendAdapter.notifyDataSetChanged();
            }
        }, 200);
    }


    @Override
    protected void onTitleBarMenuClicked(int menuId) {
        super.onTitleBarMenuClicked(menuId);

        if (chosenContacts.isEmpty() && chosenRooms.isEmpty()){
            return;
        }

        if (mode == 0 || mode == 5) {
            int size = chosenContacts.size();
            // Mode 5 needs at least two members, so a single pick only shows a toast.
            if (mode == 5 && size < 2) {
                BitmapUtil.showToastResId(R.string.M7);
                return;
            }
            if (size >= 2) {
                // The troop name joins the nicknames of the first four chosen contacts with
                // commas, skipping null nicknames after the first. For nicknames A, B, null, D, E
                // the loop stops at index 3 and gives "A,B,D". The result is then cut to
                // MAX_TROOP_NAME_NUM characters.
                String name = ((Contact) chosenContacts.get(0)).getNickname();
                if (size > 4) {
                    size = 4;
                }
                for (int i = 1; i < size; i++) {
                    if (((Contact) chosenContacts.get(i)).getNickname() == null) {
                        continue;
                    }
                    name += "," + ((Contact) chosenContacts.get(i)).getNickname();
                }
                if (CommonUtils.isNotEmptyText(name) && name.length() > ChatConfig.MAX_TROOP_NAME_NUM) {
                    try {
                        name = name.substring(0, ChatConfig.MAX_TROOP_NAME_NUM);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every chosen contact becomes a member, not only the four used for the name.
                ArrayList<Long> uids = new ArrayList<Long>();
                for (int i = 0; i < chosenContacts.size(); i++) {
                    uids.add(((BaseContact) chosenContacts.get(i)).gainId());
                }
                SlothGet newTroop = new SlothGet();
                final CreateNewTroopSend send = new CreateNewTroopSend();
                send.setTroop_name(name);
                send.setTroop_type(2);
                send.setFriends(uids);
                newTroop.setBody(send);
                SlothChatManager.getInstance().sendSlothGet(newTroop, new IGetCallBack.Stub() {
                    @Override
                    public void onSyncGetMsgRecv(final SlothGet slothGet) {
                        Logger.debug("sloth, 创建群返回成功了！快去开启会话吧！");
                        if (slothGet != null && slothGet.getBody() != null) {
                            try {
                                final CreateNewTroopRecv recv = (CreateNewTroopRecv) slothGet.getBody();
                                Logger.debug("sloth, " + recv + "---" + recv.getError() + "---" + recv.getTroop_name() + "---" + recv.getTroop_id());
                                // On success, the new troop is looked up locally. If getOneTroop
                                // returns null, nothing else happens and the screen stays open.
                                if (recv.getError() == 0) {
                                    final Troop troop = ManagerContact.getInstance().getOneTroop(recv.getTroop_id());
                                    if (troop != null) {
                                        // Mode 5 only registers the conversation on a worker
                                        // thread, broadcasts it if it is new and shows a toast.
                                        // Mode 0 opens the chat screen for the new troop.
                                        if (mode == 5) {
                                            BitmapUtil.runOnWorker(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!ManagerConversation.getInstance().conversations.containsKey(recv.getTroop_id())) {
                                                        ManagerConversation.getInstance().createNewConversation(troop);
                                                        sendBroadcast(recv.gainBroadCastIntent());
                                                    }
                                                    BitmapUtil.showToastResId(R.string.fa);
                                                }
                                            });
                                        } else {
                                            Intent intent = new Intent(ImFriChooseActivity.this, ImChatActivity.class);
                                            Conversation conversation = null;
                                            if (ManagerConversation.getInstance().conversations.containsKey(recv.getTroop_id())) {
                                                conversation = ManagerConversation.getInstance().conversations.get(recv.getTroop_id());
                                            } else {
                                                conversation = ManagerConversation.getInstance().createNewConversation(troop);
                                                sendBroadcast(recv.gainBroadCastIntent());
                                            }
                                            intent.putExtra("receiverId", conversation.getConversationId());
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                } else {
                                    // A server error or any exception while reading the reply
                                    // closes the screen and shows the generic error toast.
                                    finish();
                                    BitmapUtil.showToastResId(R.string.ge);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                finish();
                                BitmapUtil.showToastResId(R.string.ge);
                            }
                        }
                    }

                    @Override
                    public void onSyncGetMsgSendFailed(int error) {
                        // If the request could not be sent, a toast is shown and the screen stays
                        // open so that the user can retry.
                        BitmapUtil.showToastResId(R.string.Ed);
                    }
                });

            } else if (size == 1) {
                try {
                    // A single pick in mode 0 reuses an existing conversation for that id, or
                    // creates one and broadcasts it; the contact is cast to Contact for that step.
                    BaseContact bc = (BaseContact) chosenContacts.get(0);
                    if (bc != null) {
                        Intent intent = new Intent(this, ImChatActivity.class);

                        Conversation conversation = null;
                        if (ManagerConversation.getInstance().conversations.containsKey(bc.gainId())) {
                            conversation = ManagerConversation.getInstance().conversations.get(bc.gainId());
                        } else {
                            conversation = ManagerConversation.getInstance()
                                    .createNewConversation((Contact) bc);
                            sendBroadcast(bc.gainBroadCastIntent());
                        }
                        intent.putExtra("receiverId", conversation.getConversationId());
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BitmapUtil.showToastResId(R.string.ge);
                }

            }
        } else if (mode == 1) {
            // Mode 1 returns only the ids of the newly chosen contacts, with result code 11.
            int size = chosenContacts.size();
            long[] uids = new long[size];
            for (int i = 0; i < size; i++) {
                uids[i] = ((BaseContact) chosenContacts.get(i)).gainId();
            }
            Bundle listEx = new Bundle();
            listEx.putLongArray("friends", uids);
            Intent result = new Intent();
            result.putExtras(listEx);
            ImFriChooseActivity.this.setResult(11, result);
            finish();
        } else if ((mode == 2) || (mode == 6)) {
            // Modes 2 and 6 return ids and names as parallel arrays, so names[i] belongs to
            // uids[i], with result code 13.
            int size = chosenContacts.size();
            long[] uids = new long[size];
            String[] names = new String[size];
            for (int i = 0; i < size; i++) {
                uids[i] = ((BaseContact) chosenContacts.get(i)).gainId();
                names[i] = ((BaseContact) chosenContacts.get(i)).gainName();
            }
            Bundle listEx = new Bundle();
            listEx.putLongArray("friends", uids);
            listEx.putStringArray("friend_names", names);
            Intent result = new Intent();
            result.putExtras(listEx);
            ImFriChooseActivity.this.setResult(13, result);
            finish();
        } else if (mode == 4) {
            Intent data = getIntent();
            int type = data.getIntExtra("type", 0);
            // For types 5 to 8 the link described by the intent is sent straight to each chosen
            // contact, and the chosen rooms are not used.
            if (type == 5 || type == 6 || type == 7 || type == 8) {
                final String title = data.getStringExtra("title");
                String desc = data.getStringExtra("description");
                String link = data.getStringExtra("linkUrl");
                String imgUrl = data.getStringExtra("imgUrl");
                long targetId = data.getLongExtra("extraId", 0);
                int size = chosenContacts.size();
                long[] uids = new long[size];
                for (int i = 0; i < size; i++) {
                    uids[i] = ((BaseContact) chosenContacts.get(i)).gainId();
                }
                ImUtils.sendLinkMessage(uids, title, desc, link, imgUrl, type,
                        targetId);
                finish();
            } else {
                int size = chosenContacts.size();

                // contacts first, then the chosen rooms
                int totalSize = size + chosenRooms.size();
                long[] uids = new long[totalSize];
                for (int i = 0; i < totalSize; i++) {
                    if (i < size) {
                        uids[i] = ((BaseContact) chosenContacts.get(i)).gainId();
                    } else {
                        uids[i] = ((RoomConversation) chosenRooms.get(i - size)).getConversationId();
                    }
                }
                // The caller's own extras are echoed back with "friends" replaced, and the result
                // code is 101.
                Bundle listEx = null;
                if (getIntent() != null) {
                    listEx = getIntent().getExtras();
                }

                if (listEx == null) {
                    listEx = new Bundle();
                }
                listEx.putLongArray("friends", uids);
                Intent result = new Intent();
                result.putExtras(listEx);
                ImFriChooseActivity.this.setResult(101, result);
                finish();
            }
        }

    }

    /**
     * Pushes the sidebar right by 10 dp plus 50 dp per chip, so 3 chips give 160 dp. The offset is
     * capped at the screen width minus 100 dp so that the sidebar stays on screen.
     */
    private void updateSidebarMargin() {
        int chosenTotalWidth = choosedAdapter.getItemCount() * BitmapUtil.dpToPx(50);
        int margin = BitmapUtil.dpToPx(10) + chosenTotalWidth;
        int maxMargin = ScreenInfo.screenWidth - BitmapUtil.dpToPx(100);
        if (margin < maxMargin) {
            ((RelativeLayout.LayoutParams) sidebarLy.getLayoutParams()).setMargins(margin, 0, 0, 0);
        } else {
            ((RelativeLayout.LayoutParams) sidebarLy.getLayoutParams()).setMargins(maxMargin, 0, 0, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        clearTempFlags();
    }

    private void clearTempFlags() {
        // Resets every contact in friends to flag 0, including the preselected flag 2, not just
        // the rows visible after filtering.
        if (null != friends) {
            int size = friends.size();
            for (int i = 0; i < size; i++) {
                ((BaseContact) friends.get(i)).allotTempFlag(0);
            }
        }
        if (null != troops) {
            int size = troops.size();
            for (int i = 0; i < size; i++) {
                ((Troop) troops.get(i)).allotTempFlag(0);
            }
        }
    }

    private List troops;

    /**
     * Rebuilds searchFris from friends and shows it. An empty keyword keeps every contact.
     * Otherwise a contact matches when its name contains the keyword, or when the keyword contains
     * its header or the lower-case form of that header. For example, header "Z" matches the
     * keyword "z".
     */
    public void filterContacts(String keyword) {
        searchFris.clear();
        if (CommonUtils.isEmptyText(keyword)) {
            searchFris.addAll(friends);
        } else {
            for (BaseContact bc : (List<BaseContact>) friends) {
                String name = bc.gainName();
                String halfName = bc.gainHeader();
                String semi = null;
                if (halfName != null) {
                    try {
                        semi = halfName.toLowerCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                        semi = null;
                    }
                }
                if ((name != null && name.contains(keyword)) || (halfName != null && keyword.contains(halfName))
                        || (semi != null && keyword.contains(semi))) {
                    searchFris.add(bc);
                }
            }
        }
        // The filtered list is sorted by header again, so search results keep the same order and
        // sidebar grouping as the full list.
        Collections.sort(searchFris, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return ((BaseContact) lhs).gainHeader().compareTo(((BaseContact) rhs).gainHeader());
            }
        });
        friendAdapter.replaceContacts(searchFris);
    }
}
