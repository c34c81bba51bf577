/*
 * Shows and edits the settings of one conversation, found from the receiverId extra, which is
 * either a one-to-one chat or a troop (group). onCreate finds the views and calls initViews, which
 * resolves the Conversation and hides rows by conversation kind; for a troop it then loads the
 * members and the circle state. The member and manager grids share the members and managers lists:
 * loadMembers fills them once, and refreshMembers and refreshManagers rebuild them after server
 * replies or after troop-update broadcasts caught by ChatInfoReceiver. Troop changes go out as
 * SlothGet requests through SlothChatManager. Their callbacks write the database on
 * imDbOperaThreadPool, refresh the ManagerContact troop cache and post view updates through
 * BitmapUtil.runOnWorker.
 */
package com.fenvirel.im.activity;

import app.util2.Logger;

import app.crypto.StringUtils;
import app.dialog.ChoiceDialog;
import app.dialog.InputDialog;
import app.dialog.TroopAvatarDialog;
import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.LogUtil;
import app.util2.ToastUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.chatroom.cinema.CinemaRoomHelper;
import com.fenvirel.im.adapter.ImChatInfoAdapter;
import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.chat.recvbodys.get.AddTroopManagerRecv;
import com.fenvirel.im.chat.recvbodys.get.AlterTroopInfoRecv;
import com.fenvirel.im.chat.recvbodys.get.AlterTroopStateRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleTroopManagerRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleTroopMemberRecv;
import com.fenvirel.im.chat.recvbodys.get.PullFriToTroopRecv;
import com.fenvirel.im.chat.recvbodys.get.QuitTroopRecv;
import com.fenvirel.im.chat.sendbodys.get.AddTroopManagerSend;
import com.fenvirel.im.chat.sendbodys.get.AlterTroopInfoSend;
import com.fenvirel.im.chat.sendbodys.get.AlterTroopStateSend;
import com.fenvirel.im.chat.sendbodys.get.DeleTroopManagerSend;
import com.fenvirel.im.chat.sendbodys.get.DeleTroopMemberSend;
import com.fenvirel.im.chat.sendbodys.get.PullFriToTroopSend;
import com.fenvirel.im.chat.sendbodys.get.QuitTroopSend;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.Troop;
import com.fenvirel.setting.CinemaSettingActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ImFixedGridView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own switch listener, so both the mask and top switches go to
 * onCheckedChanged. onCreate registers it before initViews sets the switches' first checked state,
 * so that setup also calls updateMask and updateTop. Those calls store nothing, because each
 * compares against the value already held by the conversation.
 */
public class ImChatInfoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private ImFixedGridView memberGrid;
    private ImFixedGridView managerGrid;
    private Switch maskSwitch, topSwitch;
    private WebImageView avatarView;
    /**
     * Stays null until initViews finds it by receiverId. refreshTitleInfo later replaces it with
     * the instance ManagerConversation holds for the same id, so code that runs later should read
     * this field again rather than keep an older reference.
     */
    Conversation conversation;
    private TextView nameView, nicknameView, circleHintView;
    /**
     * Set only in the troop branch of initViews, so these are null for one-to-one chats;
     * refreshTitleInfo checks them before use, while sendTroopState only runs from troop-owner
     * actions.
     */
    TextView typeView, circleStateView;
    private ImageView arrowView;
    private LinearLayout managerLayout;

    private View managerDivider;

    private ImChatInfoAdapter memberAdapter;
    private ImChatInfoAdapter managerAdapter;
    private ChatInfoReceiver receiver;
    /**
     * Display list for the member grid, holding BaseUser entries in the order leader, then
     * managers, then the rest sorted by name. The member adapter is built with this list, and
     * refreshMembers changes it in place.
     */
    private ArrayList members = new ArrayList();
    /**
     * Raw copy of the most recently loaded member map values, written only inside a block
     * synchronized on this list in refreshMembers.
     */
    private ArrayList allMembers = new ArrayList();
    /**
     * List backing the manager grid. loadMembers fills it from the troop's manager ids that appear
     * in the loaded member map, and refreshManagers replaces its contents from tempManagers.
     */
    private ArrayList managers = new ArrayList<>();
    private ArrayList tempManagers = new ArrayList();
    /**
     * The current user's display name in this troop, taken from the member map or from a
     * successful modifyNickname; refreshNickname falls back to the account nickname while this is
     * empty.
     */
    private String nickname;
    /**
     * For a troop this is troop.gainBaseUser(); otherwise it is the friend or stranger behind the
     * chat. When set, its name and avatar are used instead of the conversation's own values.
     */
    private BaseUser peerUser;

    /**
     * The stat value returned by get_troop_circle_state. It stays 0 until that request finishes,
     * and onCircleAction does nothing for 0.
     */
    private int circleState;

    /**
     * Filled only when circleState is 1, and read by onCircleAction in that same case.
     */
    private String circleId;

    /**
     * Hidden for one-to-one chats with msgType 0 and for troops; the result-108 path of the
     * add-friend reply hides it and contentView again.
     */
    TextView clearButton;

    View contentView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            loadCircleState();
        }
        if (requestCode == 10) {
            if (resultCode == 11) {
                // For result 11 the chooser's extras are read without a null check on getExtras();
                // a missing or empty "friends" array just skips the request.
                long[] ids = data.getExtras().getLongArray("friends");
                if (ids != null && ids.length > 0) {
                    SlothGet slothGet = new SlothGet();
                    PullFriToTroopSend body = new PullFriToTroopSend();
                    // Boxes the primitive array into the ArrayList<Long> that setFriends takes;
                    // for example {5, 9} becomes [5, 9], with order kept.
                    ArrayList<Long> uids = new ArrayList<>();
                    for (int i = 0; i < ids.length; i++) {
                        uids.add(ids[i]);
                    }
                    body.setFriends(uids);
                    // A troop conversation's id is the troop id, so it is sent as troop_id.
                    body.setTroop_id(conversation.getConversationId());
                    slothGet.setBody(body);
                    SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                        @Override
                        public void onSyncGetMsgRecv(SlothGet get) {
                            if (get != null && get.getBody() != null) {
                                PullFriToTroopRecv recv = (PullFriToTroopRecv) get.getBody();
                                if (recv.getError() == 0) {
                                    // Passes the troop id from the reply; refreshMembers uses it
                                    // only for the cache update and reloads the members by the
                                    // conversation id.
                                    refreshMembers(recv.getTroop_id());
                                } else {
                                    showToast(R.string.ge);
                                }
                            }
                        }

                        @Override
                        public void onSyncGetMsgSendFailed(int code) {
                            showToast(R.string.ge);
                        }
                    });
                }
            }
        }

        if (requestCode == 12) {
            if (resultCode == 13) {
                long[] ids = data.getExtras().getLongArray("friends");
                if (ids != null && ids.length > 0) {

                    // Sends one AddTroopManagerSend per selected id, each with its own callback.
                    // Choosing three users gives three requests and up to three refreshManagers
                    // runs, one per success.
                    for (int i = 0; i < ids.length; i++) {
                        SlothGet slothGet = new SlothGet();
                        AddTroopManagerSend body = new AddTroopManagerSend();
                        body.setTroop_id(conversation.getConversationId());
                        body.setManager_id(ids[i]);
                        slothGet.setBody(body);
                        SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                            @Override
                            public void onSyncGetMsgRecv(SlothGet get) {
                                if (get != null && get.getBody() != null) {
                                    AddTroopManagerRecv recv = (AddTroopManagerRecv) get.getBody();
                                    if (recv != null) {
                                        if (recv.getError() == 0) {
                                            refreshManagers(conversation.getConversationId());
                                        } else if (recv.getError() == 316) {
                                            showToast(R.string.e8);
                                        }
                                    } else {
                                        showToast(R.string.ge);
                                    }
                                }
                            }

                            @Override
                            public void onSyncGetMsgSendFailed(int code) {
                                showToast(R.string.ge);
                            }
                        });
                    }
                }
            }
        }

        // This branch does not look at requestCode: any child activity that returns result 100
        // with data reaches it. The groupId extra defaults to 0 when absent.
        if (resultCode == 100 && null != data) {
            long circleId = data.getLongExtra("groupId", 0);
            if (conversation != null) {
                // An empty head icon is filled first from the friend map, then from the stranger
                // cache, so the add-friend message carries an avatar when either source knows the
                // user.
                if (CommonUtils.isEmptyText(conversation.getConvHeadicon())) {
                    if (ManagerContact.allFriends.get(conversation.getConversationId()) != null) {
                        conversation.setConvHeadicon(ManagerContact.allFriends.get(conversation.getConversationId()).getHeadicon());
                    } else if (ManagerContact.getInstance().getStranger(conversation.getConversationId()) != null) {
                        conversation.setConvHeadicon(ManagerContact.allStrangers.get(conversation.getConversationId()).getHeadicon());
                    }
                }
                ImUtils.sendAddFriendMsg(conversation.getConversationId(), conversation.getConvHeadicon(), conversation.getConvName(), circleId, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(final boolean success, Object data) {
                        // The callback's data is read as the integer result code; it is unboxed
                        // before success is checked.
                        final int resultCode = (Integer) data;
                        LogUtil.debugFormat("result code = %s", data);
                        BitmapUtil.runOnWorker(new Runnable() {
                            public void run() {
                                // Four outcomes. Success with 0 or 111 shows K7 and makes
                                // clearButton unclickable. Success with 108 shows x7, hides
                                // contentView and clearButton and rewrites the contact's avatar
                                // and name. Success with any other code shows nothing. Failure
                                // shows Pf. For example success=true with code 108 reaches the
                                // inner resultCode == 108 branch.
                                if (!success ||
                                        (resultCode != 0 && resultCode != 111)) {
                                    if (success) {
                                        if (resultCode == 108) {
                                            BitmapUtil.showToastResId(R.string.x7);
                                            BitmapUtil.runOnWorker(new Runnable() {
                                                public void run() {
                                                    contentView.setVisibility(View.GONE);
                                                    clearButton.setVisibility(View.GONE);
                                                }
                                            });
                                            Logger.debugFormat("sloth , id: %d, headicon: %s, name: %s", conversation.getConversationId(), conversation.getConvHeadicon(), conversation.getConvName());
                                            ImUtils.updateContactAvatar(conversation.getConversationId(), conversation.getConvHeadicon(), conversation.getConvName(), true);
                                        }
                                    } else {
                                        BitmapUtil.showToastResId(R.string.Pf);
                                    }
                                } else {
                                    BitmapUtil.showToastResId(R.string.K7);
                                    BitmapUtil.runOnWorker(new Runnable() {
                                        public void run() {
                                            clearButton.setClickable(false);
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * The mask switch maps in reverse: checked stores isMask 0 and unchecked stores 1, matching
     * initViews, which checks the switch when isMask is 0. A write happens only when the stored
     * value differs.
     */
    private void updateMask(boolean isMask) {
        if (conversation != null) {
            if (isMask) {
                if (0 != conversation.getIsMask()) {
                    conversation.setIsMask(0);
                    saveConversation(conversation);
                }
            } else {
                if (1 != conversation.getIsMask()) {
                    conversation.setIsMask(1);
                    saveConversation(conversation);
                }
            }
        }
    }

    /**
     * The top switch maps directly: checked stores isTop 1 and unchecked stores 0. A write happens
     * only on change, so the setChecked call in initViews causes no database work.
     */
    private void updateTop(boolean isTop) {
        if (conversation != null) {
            if (isTop) {
                if (1 != conversation.getIsTop()) {
                    conversation.setIsTop(1);
                    // The database update and the new-conversation broadcast run together on
                    // imDbOperaThreadPool, so listeners are told only after the row has been
                    // written.
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            ImDbOpera.getInstance().updateConv(conversation);
                            SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationBroadcast(conversation));
                        }
                    });
                }
            } else {
                if (0 != conversation.getIsTop()) {
                    conversation.setIsTop(0);
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            ImDbOpera.getInstance().updateConv(conversation);
                            SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationBroadcast(conversation));
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int myLayoutId() {
        return R.layout.Q;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found before initViews because it uses memberGrid, arrowView, avatarView and
        // nameView directly.
        super.onCreate(savedInstanceState);
        setTitle(R.string.J0);
        memberGrid = (ImFixedGridView) findViewById(R.id.vb);
        maskSwitch = (Switch) findViewById(R.id.Y6);
        topSwitch = (Switch) findViewById(R.id.Qw);
        // Listeners are attached before initViews calls setChecked, so that first setChecked
        // reaches onCheckedChanged; updateMask and updateTop then store nothing.
        maskSwitch.setOnCheckedChangeListener(this);
        topSwitch.setOnCheckedChangeListener(this);
        avatarView = (WebImageView) findViewById(R.id.nb);
        nameView = (TextView) findViewById(R.id.ob);
        arrowView = (ImageView) findViewById(R.id.qb);
        managerGrid = (ImFixedGridView) findViewById(R.id.pe);
        initViews();
        // initViews leaves conversation null when there are no extras, receiverId is 0 or less, or
        // the lookup fails. Returning here keeps loadMembers and the receiver from running, and
        // onDestroy skips unregistering because receiver stays null.
        if (conversation == null) {
            finish();
            return;
        }
        if (conversation.getIsTroop() == 1) {
            loadMembers();
            loadCircleState();
        }
        registerTroopReceiver(conversation.getConversationId());
    }

    /**
     * State 1 opens the circle content with circleId, and state 2 shows kb. State 3 lets the owner
     * open the full circle editor for this troop and shows Vf to anyone else. Any other state,
     * including 0 before loadCircleState answers, does nothing.
     */
    private void onCircleAction() {
        switch (this.circleState) {
            case 1:
                ActivityNavigator.openCircleContent(this, circleId);
                break;
            case 2:
                ToastUtils.showText(getResources().getString(R.string.kb));
                break;
            case 3:
                if (getTroop() != null) {
                    if (isOwner()) {
                        ActivityNavigator.openCircleEditFull(this, false, true, null, true, getTroop().getTroopName(), getTroop().getTroopId());
                    } else {
                        DialogUtils.showTitleOkDialog(this, R.string.Vf);
                    }
                }
        }
    }

    @Override
    protected List myTitleBarMenus() {
        // The extra title-bar item is offered only for troops, so onTitleBarMenuClicked can assume
        // getTroop() is non-null.
        if (getTroop() == null) {
            return super.myTitleBarMenus();
        }
        List list = new ArrayList();
        list.add(new LabelItem(R.drawable.d1));
        return list;
    }

    @Override
    protected void onTitleBarMenuClicked(int pos) {
        new TroopAvatarDialog(this, getTroop().getTroopId()).show();
    }

    /**
     * Posts troop_id to get_troop_circle_state. A failed request is ignored and leaves circleState
     * as it was. On success, state 1 hides the hint and state 2 shows kb in it, while other states
     * leave the hint text alone.
     */
    private void loadCircleState() {
        if (getTroop() != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("troop_id", getTroop().getTroopId());
            new ApiRequest("api/sns/get_troop_circle_state", map).setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int code, String msg) {

                }

                @Override
                public void requestFinished(ApiRequest request) {
                    try {
                        // The stat value is cast from Object; a missing or non-integer value
                        // throws, and the catch below only prints it, so neither circleId nor the
                        // hint changes.
                        circleState = (int) request.getDataObject().get("stat");
                        if (circleState == 1) {
                            circleId = (String) request.getDataObject().get("id");
                        }
                        BitmapUtil.runOnWorker(new Runnable() {
                            public void run() {
                                if (circleState == 1) {
                                    circleHintView.setVisibility(View.GONE);
                                } else if (circleState == 2) {
                                    circleHintView.setText(getResources().getString(R.string.kb));
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        }
    }

    /**
     * Only the troop owner may switch the circle. The owner is asked to confirm, then
     * sendTroopState sends tag 1 with the flipped value: open circle 1 sends 0, and anything else
     * sends 1. Non-owners get the Q7 dialog.
     */
    private void onOpenCircleClick() {
        if (conversation != null) {
            if (conversation.getIsTroop() == 1) {
                if (isOwner()) {
                    final Troop troop = getTroop();
                    // getTroop() is non-null here because isOwner() returns true only after
                    // finding the troop in the cache.
                    if (troop.getOpenCircle() == 1) {
                        DialogUtils.showTitleDialog(this, R.string.aa, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendTroopState(troop, 1, 0);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        DialogUtils.showTitleDialog(this, R.string.ba, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendTroopState(troop, 1, 1);
                                dialog.dismiss();
                            }
                        });
                    }
                } else {
                    DialogUtils.showTitleOkDialog(this, R.string.Q7);
                }
            }
        }
    }

    /**
     * Owner-only troop type toggle using tag 0: a troop of type 1 is sent value 2, and any other
     * type is sent value 1, each after a confirm dialog. Non-owners see R7.
     */
    private void onModifyType() {
        if (conversation != null) {
            if (conversation.getIsTroop() == 1) {
                if (isOwner()) {
                    final Troop troop = getTroop();
                    if (troop.getType() == 1) {
                        DialogUtils.showTitleDialog(this, R.string.ea, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendTroopState(troop, 0, 2);
                                dialog.dismiss();
                            }
                        });
                    } else {
                        DialogUtils.showTitleDialog(this, R.string.da, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendTroopState(troop, 0, 1);
                                dialog.dismiss();
                            }
                        });
                    }
                } else {
                    DialogUtils.showTitleOkDialog(this, R.string.R7);
                }
            }
        }
    }

    private void openTroopInfo() {
        // Opens the group file screen for this troop with type 0; getTroop() is null for a
        // one-to-one chat.
        ActivityNavigator.openGroupFileWithType(this, getTroop(), 0);
    }

    private void openTroopQrCode() {
        // Opens the group task list screen for the current troop.
        ActivityNavigator.openGroupTaskList(this, getTroop());
    }

    /** No member to show (ImChatInfoAdapter): the member grid is hidden. */
    public void hideMemberViews() {
        memberGrid.setVisibility(View.GONE);
    }

    /**
     * Loads the troop's member map once and builds both grids from it. Members are sorted by name,
     * then the leader is moved to the front and the managers are placed right after it. It also
     * wires the add, remove and avatar listeners. members and managers are appended to, not
     * cleared, so it relies on being called once, from onCreate.
     */
    private void loadMembers() {
        ManagerContact.getInstance().loadBaseUserHashMap(conversation.getConversationId(), new ManagerContact.OnContactLoaded() {
            @Override
            public void onFialed() {
                // A failed load only logs, so the grids get no adapters and show nothing.
                Logger.debug("sloth, init troop user failed!");
            }

            @Override
            public void onSucceed(final Object result) {
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        try {
                            HashMap<Long, BaseUser> map = (HashMap<Long, BaseUser>) result;
                            if (map != null && !map.isEmpty()) {
                                // The current user's own entry supplies the troop nickname and
                                // receives the account avatar through allotAvatar.
                                BaseUser myBean = map.get(SlothChat.getInstance().getUserId());

                                if (myBean != null) {
                                    nickname = myBean.gainName();
                                    BitmapUtil.runOnWorker(new Runnable() {
                                        public void run() {
                                            refreshNickname();
                                        }
                                    });
                                    myBean.allotAvatar(SlothChat.getInstance().getUserAvatar());
                                }
                                BaseUser leaderUser = null;
                                // getLeaderUserId returns 0 when the troop is not cached, and the
                                // check for a value above 0 then skips moving the leader.
                                long leaderId = getLeaderUserId();
                                if (leaderId > 0 && map.containsKey(leaderId)) {
                                    leaderUser = map.get(leaderId);
                                }

                                members.addAll(map.values());
                                // Compares by gainName when the first entry's header is non-null;
                                // when that header is null, the entry counts as smaller, whatever
                                // the second entry holds.
                                Collections.sort(members, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareByName((BaseContact) o1, (BaseContact) o2);
                                    }

                                    public int compareByName(BaseContact o1, BaseContact o2) {
                                        if (o1.gainHeader() != null) {
                                            return o1.gainName().compareTo(o2.gainName());
                                        } else {
                                            return -1;
                                        }
                                    }
                                });

                                //leader express first;
                                if (leaderUser != null) {
                                    // The list remove finds the leader by equals before it is put
                                    // back at index 0, so the leader is not listed twice.
                                    members.remove(leaderUser);
                                    members.add(0, leaderUser);
                                }

                                if (members != null) {
                                    Troop troop = getTroop();
                                    if (troop != null) {
                                        // Managers are collected in the troop's manager-id order,
                                        // and ids missing from the map are skipped. For example
                                        // ids [9, 4] with only 4 loaded gives [user 4].
                                        ArrayList<Long> mids = troop.gainTroopManagerIds();
                                        if (mids != null && !mids.isEmpty()) {
                                            int s = mids.size();
                                            for (int j = 0; j < s; j++) {
                                                if (map.containsKey(mids.get(j))) {
                                                    managers.add(map.get(mids.get(j)));
                                                }
                                            }
                                        }
                                    }
                                    // managers are placed right after the leader
                                    if (managers != null && !managers.isEmpty()) {
                                        // Example: sorted [L, A, M, B] with managers [M] becomes
                                        // [L, A, B] after removeAll, then [L, M, A, B] after
                                        // addAll at 1. If removing the managers empties the list,
                                        // they are inserted at index 0. Managers go after the
                                        // first entry even when no leader was found.
                                        if (members.size() >= 1) {
                                            members.removeAll(managers);
                                            if (members.isEmpty()) {
                                                members.addAll(0, managers);
                                            } else {
                                                members.addAll(1, managers);
                                            }
                                        }
                                    }

                                }
                                memberAdapter = new ImChatInfoAdapter(members, ImChatInfoActivity.this, false);
                                memberAdapter.setAddClickListener(new ImChatInfoAdapter.OnAddClickListener() {

                                    @Override
                                    public void onAddClick(View v) {
                                        // Opens the friend chooser in mode 1 and passes the ids of
                                        // the current members as "friends"; the result comes back
                                        // on request code 10 in onActivityResult.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("mode", 1);
                                        if (members != null && !members.isEmpty()) {
                                            long[] fids = new long[members.size()];
                                            for (int i = 0; i < members.size(); i++) {
                                                fids[i] = ((BaseUser) members.get(i)).gainId();
                                            }
                                            bundle.putLongArray("friends", fids);
                                        }
                                        Intent it = new Intent(ImChatInfoActivity.this, ImFriChooseActivity.class);
                                        it.putExtras(bundle);
                                        ImChatInfoActivity.this.startActivityForResult(it, 10);
                                    }
                                });
                                memberAdapter.setRemoveClickListener(new ImChatInfoAdapter.OnRemoveClickListener() {

                                    @Override
                                    public void onRemoveClick(int pos, View v, final BaseUser user) {
                                        // Only the owner or a manager may remove a member;
                                        // everyone else, and a null user or missing troop, gets
                                        // the ge toast.
                                        if (isOwner() || isManager()) {
                                            if (user != null && getTroop() != null) {
                                                SlothGet slothGet = new SlothGet();
                                                final DeleTroopMemberSend body = new DeleTroopMemberSend();
                                                body.setTroop_id(getTroop().getTroopId());
                                                body.setMember_id(user.gainId());
                                                slothGet.setBody(body);
                                                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                                                    @Override
                                                    public void onSyncGetMsgRecv(SlothGet get) {
                                                        if (get != null && get.getBody() != null) {
                                                            DeleTroopMemberRecv recv = (DeleTroopMemberRecv) get.getBody();
                                                            if (recv != null) {
                                                                // Error 0 refreshes the members. Error 315 first
                                                                // deletes the local member row on the database pool,
                                                                // then refreshes. Error 318 shows n8. The default
                                                                // label sits before case 318, but the switch still
                                                                // matches by label, so 318 reaches its own case and
                                                                // other codes show ge.
                                                                switch (recv.getError()) {
                                                                    case 0:
                                                                        refreshMembers(conversation.getConversationId());
                                                                        break;
                                                                    case 315:
                                                                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // body is final so this runnable can read the troop
                                                                                // and member ids after the request has been sent.
                                                                                ImDbOpera.getInstance().deleteTroopMember(body.getTroop_id(), body.getMember_id());
                                                                                refreshMembers(conversation.getConversationId());
                                                                            }
                                                                        });
                                                                        break;
                                                                    default:
                                                                        showToast(R.string.ge);
                                                                        break;
                                                                    case 318:
                                                                        showToast(R.string.n8);
                                                                        break;
                                                                }
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void onSyncGetMsgSendFailed(int code) {
                                                        showToast(R.string.ge);
                                                    }
                                                });
                                            } else {
                                                showToast(R.string.ge);
                                                return;
                                            }
                                        } else {
                                            showToast(R.string.ge);
                                            return;
                                        }
                                    }
                                });
                                memberAdapter.setAvatarClickListener(new ImChatInfoAdapter.OnAvatarClickListener() {
                                    @Override
                                    public void onAvatarClick(int pos, View v, BaseUser user) {
                                        // Opens the tapped member's profile with source 1 and the
                                        // troop id as context.
                                        ActivityNavigator.openUserInfoFromCircle(ImChatInfoActivity.this, user.gainId(), 1, conversation.getConversationId());
                                    }
                                });
                                memberGrid.setAdapter(memberAdapter);
                                // More than 25 members makes the ub row visible; for example 26
                                // shows it and 25 leaves it as the layout set it. The row opens
                                // the chooser in mode 7 with the caller's manager rights and the
                                // troop id.
                                if (members.size() > 25) {
                                    findViewById(R.id.ub).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ub).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            Intent intent = new Intent(ImChatInfoActivity.this, ImFriChooseActivity.class).putExtra("mode", 7)
                                                    .putExtra("isManager", isManager() || isOwner()).putExtra("troopId", conversation.getConversationId());
                                            startActivity(intent);
                                        }
                                    });
                                }
                                managerAdapter = new ImChatInfoAdapter(managers, ImChatInfoActivity.this, true);
                                managerAdapter.setAddClickListener(new ImChatInfoAdapter.OnAddClickListener() {
                                    @Override
                                    public void onAddClick(View v) {
                                        // Mode 2 receives the troop id plus ids to mark in the
                                        // chooser: every manager, then the leader if not already
                                        // present. For example managers [7, 9] and leader 3 give
                                        // [7, 9, 3], and no managers gives [3]. The result comes
                                        // back on request code 12.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("mode", 2);
                                        bundle.putLong("troopId", conversation.getConversationId());
                                        if (managers != null && !managers.isEmpty()) {
                                            ArrayList<Long> mids = new ArrayList<>();
                                            for (int i = 0; i < managers.size(); i++) {
                                                mids.add(((BaseUser) managers.get(i)).gainId());
                                            }
                                            if (!mids.contains(getLeaderUserId())) {
                                                mids.add(getLeaderUserId());
                                            }
                                            long[] fids = new long[mids.size()];
                                            for (int i = 0; i < mids.size(); i++) {
                                                fids[i] = mids.get(i);
                                            }
                                            bundle.putLongArray("friends", fids);
                                        } else {
                                            long[] fids = {getLeaderUserId()};
                                            bundle.putLongArray("friends", fids);
                                        }
                                        Intent it = new Intent(ImChatInfoActivity.this, ImFriChooseActivity.class);
                                        it.putExtras(bundle);
                                        ImChatInfoActivity.this.startActivityForResult(it, 12);
                                    }
                                });
                                // Removing a manager has no role check here, unlike member
                                // removal; the request goes out for any non-null user.
                                managerAdapter.setRemoveClickListener(new ImChatInfoAdapter.OnRemoveClickListener() {

                                    @Override
                                    public void onRemoveClick(int pos, View v, BaseUser user) {
                                        if (user != null) {
                                            SlothGet slothGet = new SlothGet();
                                            final DeleTroopManagerSend send = new DeleTroopManagerSend();
                                            send.setTroop_id(conversation.getConversationId());
                                            send.setManager_id(user.gainId());
                                            slothGet.setBody(send);

                                            SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                                                @Override
                                                public void onSyncGetMsgRecv(SlothGet get) {
                                                    Logger.debug("sloth, 接收到删除群管理员结果！" + (get != null && get.getBody() != null));
                                                    if (get != null && get.getBody() != null) {
                                                        try {
                                                            DeleTroopManagerRecv body = (DeleTroopManagerRecv) get.getBody();
                                                            // Only errors 0 and 317 count as success. Error 0
                                                            // just refreshes. Error 317 also drops the id from
                                                            // the stored troop's manager list before refreshing.
                                                            // Any other error is ignored with no toast.
                                                            if (body != null
                                                                    && (body.getError() == 0 || body.getError() == 317)) {
                                                                if (body.getError() == 317) {
                                                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Troop troop = ImDbOpera.getInstance().loadOneTroop(send.getTroop_id());
                                                                            if (troop != null && troop.gainIsTroopManager(send.getManager_id())) {
                                                                                // Removes the first entry equal to the manager id
                                                                                // from the list gainTroopManagerIds returns, then
                                                                                // writes gainTroopManagerIdsStr back through
                                                                                // setManagerId, so the stored troop no longer lists
                                                                                // that manager.
                                                                                int s = troop.gainTroopManagerIds().size();
                                                                                for (int i = 0; i < s; i++) {
                                                                                    if (send.getManager_id() == troop.gainTroopManagerIds().get(i)) {
                                                                                        troop.gainTroopManagerIds().remove(i);
                                                                                        break;
                                                                                    }
                                                                                }
                                                                                troop.setManagerId(troop.gainTroopManagerIdsStr());
                                                                                //update,database;
                                                                                ImDbOpera.getInstance().updateTroop(troop);
                                                                                //update,cache;
                                                                                ManagerContact.getInstance().updateOneTroopCache(troop.getTroopId());
                                                                                BitmapUtil.runOnWorker(new Runnable() {
                                                                                    public void run() {
                                                                                        refreshManagers(conversation.getConversationId());
                                                                                    }
                                                                                });
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    refreshManagers(conversation.getConversationId());
                                                                }
                                                            }
                                                        } catch (Exception e) {
                                                            // Reached for example when the reply body is not a
                                                            // DeleTroopManagerRecv and the cast throws.
                                                            showToast(R.string.ge);
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        showToast(R.string.ge);
                                                    }
                                                }

                                                @Override
                                                public void onSyncGetMsgSendFailed(int code) {
                                                    showToast(R.string.ge);
                                                }
                                            });
                                        }
                                    }
                                });
                                managerGrid.setAdapter(managerAdapter);
                            }
                        } catch (Exception e) {
                            // An exception part way through leaves whatever had been set up by
                            // then, such as a member grid with no manager adapter.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads conversation from ManagerConversation so the title reflects renames made elsewhere.
     * For a troop, open circle 1 shows b8 and anything else a8, and type 1 shows p9 and anything
     * else q9; sendTroopState uses the same labels.
     */
    private void refreshTitleInfo() {
        if (conversation != null) {
            conversation = ManagerConversation.getInstance().getConversation(conversation.getConversationId());
        }
        if (peerUser != null) {
            nameView.setText(peerUser.gainName());
        } else {
            nameView.setText(conversation.getConvName());
        }
        Troop troop = getTroop();
        if (troop != null && circleStateView != null && typeView != null) {
            if (troop.getOpenCircle() == 1) {
                circleStateView.setText(R.string.b8);
            } else {
                circleStateView.setText(R.string.a8);
            }
            if (troop.getType() == 1) {
                typeView.setText(R.string.p9);
            } else {
                typeView.setText(R.string.q9);
            }
        }
    }

    /**
     * Resolves the conversation from the receiverId extra and configures the page for three cases:
     * one-to-one with msgType 0, one-to-one with msgType 1, or a troop. It sets the switches,
     * finds peerUser and the avatar, and leaves conversation null when receiverId is missing or
     * not positive.
     */
    private void initViews() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            final long receiverId = b.getLong("receiverId", 0);
            if (receiverId > 0) {
                conversation = ManagerConversation.getInstance().getConversation(receiverId);
                // Runs once conversation is set; myTitleBarMenus depends on getTroop(), which
                // reads that field.
                updateToolbarMenu();
                contentView = findViewById(R.id.E);
                clearButton = (TextView) findViewById(R.id.B);
                if (conversation != null) {

                    // The two one-to-one layouts hide the same troop rows. msgType 0 also hides
                    // contentView and clearButton, while msgType 1 keeps them and hides the arrow.
                    // Other msgType values skip both blocks.
                    if (conversation.getIsTroop() == 0) {
                        if (conversation.getMsgType() == 0) {
                            // managerLayout and managerDivider are kept even though hidden, so
                            // hideManagerViews has them.
                            managerLayout = ((LinearLayout) findViewById(R.id.Ab));
                            managerDivider = findViewById(R.id.Bb);

                            ((LinearLayout) findViewById(R.id.sc)).setVisibility(View.GONE);
                            findViewById(R.id.Eb).setVisibility(View.GONE);

                            ((LinearLayout) findViewById(R.id.tc)).setVisibility(View.GONE);
                            findViewById(R.id.uc).setVisibility(View.GONE);

                            ((LinearLayout) findViewById(R.id.lb)).setVisibility(View.GONE);
                            findViewById(R.id.mb).setVisibility(View.GONE);

                            ((LinearLayout) findViewById(R.id.Ab)).setVisibility(View.GONE);
                            findViewById(R.id.Bb).setVisibility(View.GONE);

                            findViewById(R.id.pe).setVisibility(View.GONE);
                            findViewById(R.id.x7).setVisibility(View.GONE);//quittroop;
                            findViewById(R.id.y7).setVisibility(View.GONE);//quittroop divider;


                            findViewById(R.id.rb).setVisibility(View.GONE);
                            findViewById(R.id.Pb).setVisibility(View.GONE);
                            findViewById(R.id.tb).setVisibility(View.GONE);
                            findViewById(R.id.wb).setVisibility(View.GONE);
                            findViewById(R.id.mc).setVisibility(View.GONE);
                            findViewById(R.id.nc).setVisibility(View.GONE);

                            findViewById(R.id.E).setVisibility(View.GONE);
                            findViewById(R.id.B).setVisibility(View.GONE);
                            memberGrid.setVisibility(View.GONE);
                            findViewById(R.id.B1).setVisibility(View.GONE);
                            // blockText exists only for one-to-one chats; the block label set
                            // later and blockUser both use it.
                            blockText = (TextView) findViewById(R.id.e2);

                        } else if (conversation.getMsgType() == 1) {
                            arrowView.setVisibility(View.INVISIBLE);
                            managerLayout = ((LinearLayout) findViewById(R.id.Ab));
                            managerDivider = findViewById(R.id.Bb);
                            ((LinearLayout) findViewById(R.id.sc)).setVisibility(View.GONE);
                            findViewById(R.id.Eb).setVisibility(View.GONE);

                            ((LinearLayout) findViewById(R.id.tc)).setVisibility(View.GONE);
                            findViewById(R.id.uc).setVisibility(View.GONE);

                            ((LinearLayout) findViewById(R.id.lb)).setVisibility(View.GONE);
                            findViewById(R.id.mb).setVisibility(View.GONE);

                            ((LinearLayout) findViewById(R.id.Ab)).setVisibility(View.GONE);
                            findViewById(R.id.Bb).setVisibility(View.GONE);

                            findViewById(R.id.pe).setVisibility(View.GONE);
                            findViewById(R.id.x7).setVisibility(View.GONE);//quittroop;
                            findViewById(R.id.y7).setVisibility(View.GONE);//quittroop divider;


                            findViewById(R.id.rb).setVisibility(View.GONE);
                            findViewById(R.id.Pb).setVisibility(View.GONE);
                            findViewById(R.id.tb).setVisibility(View.GONE);
                            findViewById(R.id.wb).setVisibility(View.GONE);
                            findViewById(R.id.mc).setVisibility(View.GONE);
                            findViewById(R.id.nc).setVisibility(View.GONE);
                            memberGrid.setVisibility(View.GONE);
                            findViewById(R.id.B1).setVisibility(View.GONE);
                            blockText = (TextView) findViewById(R.id.e2);
                        }
                    } else {
                        managerLayout = ((LinearLayout) findViewById(R.id.Ab));
                        managerDivider = findViewById(R.id.Bb);
                        nicknameView = (TextView) findViewById(R.id.qe);
                        // nickname is still null at this point, so the account nickname is shown
                        // until loadMembers finds the user's troop entry.
                        refreshNickname();
                        typeView = (TextView) findViewById(R.id.se);
                        circleStateView = (TextView) findViewById(R.id.ie);
                        circleHintView = (TextView) findViewById(R.id.re);
                        // The edit arrow shows only for owners and managers, matching the role
                        // checks in onModifyName.
                        if (isOwner() || isManager()) {
                            arrowView.setVisibility(View.VISIBLE);
                        } else {
                            arrowView.setVisibility(View.INVISIBLE);
                        }
                        if (isOwner()) {
                            ((TextView) findViewById(R.id.x7)).setText(R.string.B9);
                        } else {
                            ((TextView) findViewById(R.id.x7)).setText(R.string.ga);

                        }
                        findViewById(R.id.mb).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.lb)).setVisibility(View.GONE);
                        findViewById(R.id.wb).setVisibility(View.GONE);
                        findViewById(R.id.Pb).setVisibility(View.GONE);
                        findViewById(R.id.tb).setVisibility(View.GONE);
                        findViewById(R.id.rb).setVisibility(View.GONE);
                        findViewById(R.id.nc).setVisibility(View.GONE);
                        findViewById(R.id.mc).setVisibility(View.GONE);
                        findViewById(R.id.c2).setVisibility(View.GONE);
                        findViewById(R.id.d2).setVisibility(View.GONE);

                        findViewById(R.id.E).setVisibility(View.GONE);
                        findViewById(R.id.B).setVisibility(View.GONE);
                    }
                    // Only the checked state is set, so an unchecked switch in the layout stays as
                    // isMask 1 or isTop 0 expects.
                    if (conversation.getIsMask() == 0) {
                        maskSwitch.setChecked(true);
                    }
                    Logger.debug("sloth, 会话是否置顶： " + conversation.getIsTop());
                    if (conversation.getIsTop() == 1) {
                        topSwitch.setChecked(true);
                    }
                    if (conversation.getIsTroop() == 1) {
                        Troop troop = ManagerContact.getInstance().getOneTroop(conversation.getConversationId());
                        if (troop != null) {
                            peerUser = troop.gainBaseUser();
                        }
                    } else {
                        // The block state is read from the local database. The peer is looked up
                        // as a friend first, and as a stranger only if no friend matches.
                        blockedStranger = ImDbOpera.getInstance().judgeBlockStranger(conversation.getConversationId());
                        blockText.setText(blockedStranger ? R.string.rj : R.string.qj);
                        peerUser = ManagerContact.getInstance().getOneFriend(conversation.getConversationId());
                        if (null == peerUser && null != ManagerContact.getInstance().getStranger(conversation.getConversationId())) {
                            peerUser = ManagerContact.getInstance().getStranger(conversation.getConversationId()).gainBaseUser();
                        }
                    }
                    refreshTitleInfo();
                    avatarView.setDefaultDrawable(R.mipmap.h);
                    // Caps decoded avatar bitmaps at the view's layout width.
                    avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);
                    if (conversation.getIsTroop() == 1) {
                        // A troop avatar is shown only when the conversation has a head icon. Taps
                        // act only when the troop's circle is open at tap time, which is checked
                        // again on each click.
                        if (conversation.getConvHeadicon() != null && !conversation.getConvHeadicon().isEmpty()) {
                            String headicon = conversation.getConvHeadicon();
                            String name = conversation.getConvName();
                            if (peerUser != null) {
                                headicon = peerUser.gainAvatar();
                                name = peerUser.gainName();
                            }
                            final String avatarUrl = headicon;
                            avatarView.setCircleAvatarImageUrls(avatarUrl);
                            final String displayName = name;
                            avatarView.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (getTroop() != null && getTroop().getOpenCircle() == 1) {
                                        ActivityNavigator.noOpWithFlags(ImChatInfoActivity.this, receiverId, true, displayName, avatarUrl);
                                    }
                                }
                            });
                        }
                    } else if (conversation != null) {
                        String headicon = conversation.getConvHeadicon();
                        String name = conversation.getConvName();
                        if (peerUser != null) {
                            headicon = peerUser.gainAvatar();
                            name = peerUser.gainName();
                        }
                        avatarView.setCircleAvatarImageUrls(headicon);
                        nameView.setText(name);
                        avatarView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityNavigator.openUserInfoFromCircle(ImChatInfoActivity.this,
                                        receiverId, 0, SlothChat.getInstance().getUserId());
                            }
                        });
                    }
                } else {
                    // Finishes when the lookup fails; onCreate sees conversation null as well and
                    // returns.
                    finish();
                }
            }
        }
    }


    /**
     * After confirmation, resets the cinema room id stored for this conversation; the toast is
     * shown before the reset call.
     */
    public void clearCinema(View view) {
        DialogUtils.showTitleDialog(this, R.string.Q5, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.showRes(R.string.R5);
                CinemaRoomHelper.resetRoomId(conversation.getConversationId());
            }
        });
    }

    /**
     * Deletes nothing itself: after confirmation it returns result 9 and finishes. deleteChat does
     * the same with result 10.
     */
    public void clearHistory(View view) {
        DialogUtils.showTitleDialog(this, R.string.i8, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ImChatInfoActivity.this, getString(R.string.m8), Toast.LENGTH_SHORT).show();
                Intent it = new Intent();
                setResult(9, it);
                finish();
            }
        });
    }

    public void deleteChat(View view) {
        DialogUtils.showTitleDialog(this, R.string.g8, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(ImChatInfoActivity.this, getString(R.string.l8), Toast.LENGTH_SHORT).show();
                Intent it = new Intent();
                setResult(10, it);
                finish();
            }
        });
    }

    /**
     * Opens message search limited to this conversation through the conv_id extra.
     */
    public void searchMessage(View view) {
        Intent intent = new Intent(this, ImSearchMessageActivity.class);
        intent.putExtra("conv_id", conversation.getConversationId());
        startActivity(intent);
    }

    public void report(View v) {
        showReportDialog(R.string.o8);
    }

    /**
     * On imDbOperaThreadPool it updates the troop cache for id, then reloads the member map by
     * conversation id. A posted runnable rebuilds members with the same leader-then-managers order
     * as loadMembers. Managers are collected into a local list, so the managers field is left
     * alone. A failed or empty load keeps the current list.
     */
    private void refreshMembers(final long id) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                //update,cache;
                ManagerContact.getInstance().updateOneTroopCache(id);
                ManagerContact.getInstance().loadBaseUserHashMap(conversation.getConversationId(), new ManagerContact.OnContactLoaded() {

                    @Override
                    public void onFialed() {

                    }

                    @Override
                    public void onSucceed(Object result) {
                        try {
                            HashMap<Long, BaseUser> map = (HashMap<Long, BaseUser>) result;
                            if (map != null && !map.isEmpty()) {
                                // allMembers holds the fresh map values, and the posted runnable
                                // copies a snapshot of them into members. An empty map or a load
                                // failure leaves the current list as it is.
                                final ArrayList fresh;
                                // The lock covers several refreshes that can run at once, from
                                // broadcasts and server replies. Taking the copy inside it keeps
                                // the posted runnable from reading allMembers while another
                                // refresh clears it.
                                synchronized (allMembers) {
                                    allMembers.clear();
                                    allMembers.addAll(map.values());
                                    fresh = new ArrayList(allMembers);
                                }
                                BitmapUtil.runOnWorker(new Runnable() {
                                    public void run() {
                                        //update,UI;
                                        members.clear();
                                        members.addAll(fresh);

                                        Collections.sort(members, new Comparator() {
                                            @Override
                                            public int compare(Object o1, Object o2) {
                                                return compareByName((BaseContact) o1, (BaseContact) o2);
                                            }

                                            public int compareByName(BaseContact o1, BaseContact o2) {
                                                if (o1.gainHeader() != null) {
                                                    return o1.gainName().compareTo(o2.gainName());
                                                } else {
                                                    return -1;
                                                }
                                            }
                                        });

                                        // The leader and managers are looked up in this callback's
                                        // own map, so they match the snapshot just copied into
                                        // members.
                                        BaseUser leaderUser = null;
                                        long leaderId = getLeaderUserId();
                                        if (leaderId > 0 && map.containsKey(leaderId)) {
                                            leaderUser = map.get(leaderId);
                                        }

                                        //leader express first;
                                        if (leaderUser != null) {
                                            members.remove(leaderUser);
                                            members.add(0, leaderUser);
                                        }

                                        if (members != null) {
                                            Troop troop = getTroop();
                                            ArrayList<BaseUser> uses = new ArrayList<>();
                                            if (troop != null) {
                                                ArrayList<Long> mids = troop.gainTroopManagerIds();
                                                if (mids != null && !mids.isEmpty()) {
                                                    int s = mids.size();
                                                    for (int j = 0; j < s; j++) {
                                                        if (map.containsKey(mids.get(j)))
                                                            uses.add(map.get(mids.get(j)));
                                                    }
                                                }
                                            }
                                            // managers are placed right after the leader
                                            if (!uses.isEmpty()) {
                                                if (members.size() >= 1) {
                                                    members.removeAll(uses);
                                                    if (members.isEmpty()) {
                                                        members.addAll(0, uses);
                                                    } else {
                                                        members.addAll(1, uses);
                                                    }
                                                }
                                            }

                                        }
                                        // The adapter is given the rebuilt list through
                                        // addManageEntries before notifyDataSetChanged asks the
                                        // grid to redraw.
                                        memberAdapter.addManageEntries(members);
                                        memberAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Updates the troop cache, then reads the troop from the database rather than the cache and
     * rebuilds managers from the stored manager ids. Only users already present in members can
     * appear, so a new manager missing from members is left out until the member list is
     * refreshed.
     */
    private void refreshManagers(final long id) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (members != null) {
                    //update,cache;
                    ManagerContact.getInstance().updateOneTroopCache(id);
                    Troop troop = ImDbOpera.getInstance().loadOneTroop(conversation.getConversationId());
                    if (troop != null) {
                        final ArrayList<Long> mids = troop.gainTroopManagerIds();
                        BitmapUtil.runOnWorker(new Runnable() {
                            public void run() {
                                // tempManagers is filled inside the posted runnable, where members
                                // is also changed, and then copied into managers, the adapter's list.
                                tempManagers.clear();
                                // The outer loop runs over manager ids, so the order follows the
                                // ids: ids [9, 4] with members [3, 4, 9] give [9, 4]. A user
                                // listed twice in members would be added twice.
                                if (mids != null && !mids.isEmpty()) {
                                    int s = mids.size();
                                    int sm = members.size();
                                    for (int j = 0; j < s; j++) {
                                        for (int k = 0; k < sm; k++) {
                                            // The Long from mids is unboxed for the == comparison,
                                            // so ids are compared by value.
                                            if (((BaseUser) members.get(k)).gainId() == mids.get(j)) {
                                                tempManagers.add(members.get(k));
                                            }
                                        }
                                    }
                                }
                                //update,managerGrid;
                                managers.clear();
                                managers.addAll(tempManagers);
                                // managers is refilled rather than replaced, so the adapter, built
                                // on this same list, sees the new contents before
                                // notifyDataSetChanged.
                                managerAdapter.addOwnerEntries(managers);
                                managerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The receiver keeps only broadcasts for this conversation, and the callback chooses the
     * refresh. Types 8013, 8015, 8023 and 8037 refresh the members. Types 8021 and 8041 refresh
     * the title. Types 8031 and 8033 refresh the managers, and 8047 refreshes both members and
     * title. Other types are ignored.
     */
    private void registerTroopReceiver(final long id) {
        receiver = new ChatInfoReceiver();
        receiver.setConvId(id);
        receiver.setCallback(new Runnable() {
            @Override
            public void run() {
                // The callback reads the receiver's type when it runs, which is the value set by
                // the most recent broadcast.
                if (receiver.getType() > 0) {
                    switch (receiver.getType()) {
                        case 8013:
                        case 8015:
                        case 8023:
                        case 8037: {
                            refreshMembers(id);
                        }
                        break;
                        case 8021:
                        case 8041: {
                            refreshTitleInfo();
                        }
                        break;
                        case 8031:
                        case 8033: {
                            refreshManagers(id);
                        }
                        break;
                        case 8047: {
                            refreshMembers(id);
                            refreshTitleInfo();
                        }
                    }
                }
            }
        });
        IntentFilter f = new IntentFilter(SlothChat.getInstance().getTroopUpdateBroAction());
        f.addAction("broadcast_action_modify_friend_remark_ivideo");
        // Registered at SYSTEM_HIGH_PRIORITY and with RECEIVER_EXPORTED given explicitly, as newer
        // Android versions require when registering at runtime.
        f.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(receiver, f, RECEIVER_EXPORTED);
    }

    /**
     * A static nested class, so it holds no reference to the activity itself; only the callback
     * runnable does. onReceive stores the broadcast type and posts that callback.
     */
    private static class ChatInfoReceiver extends BroadcastReceiver {
        private long convId;
        /**
         * 0 means no update; the callback in registerTroopReceiver acts only on types above 0.
         */
        private int type = 0;
        private Runnable callback;

        public long getConvId() {
            return convId;
        }

        public void setConvId(long convId) {
            this.convId = convId;
        }

        public void setCallback(Runnable callback) {
            this.callback = callback;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    if ("broadcast_action_modify_friend_remark_ivideo".equals(intent.getAction())) {
                        setType(8015);
                        BitmapUtil.runOnWorker(callback);
                        return;
                    }
                    int type = intent.getIntExtra("type", 0);
                    long id = intent.getLongExtra("id", 0);
                    Logger.debug("sloth, 聊天信息界面接收到广播type:  " + type + "--id: " + id + "-- getLocalId()； " + getConvId());
                    if (type > 0 && id == getConvId()) {
                        setType(type);
                        BitmapUtil.runOnWorker(callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // receiver is null when onCreate returned early, and the null check keeps
        // unregisterReceiver from being called for a receiver never registered.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Looks the troop up in the ManagerContact cache on every call, so callers see later cache
     * updates; it is null for one-to-one chats or when the troop is not cached.
     */
    public Troop getTroop() {
        if (conversation != null && conversation.getIsTroop() == 1) {
            return ManagerContact.getInstance().getOneTroop(conversation.getConversationId());
        }
        return null;
    }

    /**
     * Returns 0 when there is no cached troop; callers test for a value above 0 before using it.
     */
    public long getLeaderUserId() {
        if (conversation != null && conversation.getIsTroop() == 1) {
            Troop troop = ManagerContact.getInstance().getOneTroop(conversation.getConversationId());
            if (troop != null) {
                return troop.getLeaderId();
            }
        }
        return 0;
    }

    /**
     * Owner and manager checks read the cached troop each time and return false for one-to-one
     * chats or an uncached troop.
     */
    public boolean isOwner() {
        if (conversation != null && conversation.getIsTroop() == 1) {
            Troop troop = ManagerContact.getInstance().getOneTroop(conversation.getConversationId());
            if (troop != null) {
                return troop.gainIsTroopOwner();
            }
        }
        return false;
    }

    public boolean isManager() {
        if (conversation != null && conversation.getIsTroop() == 1) {
            Troop troop = ManagerContact.getInstance().getOneTroop(conversation.getConversationId());
            if (troop != null) {
                return troop.gainIsTroopManager();
            }
        }
        return false;
    }

    public void hideManagerViews() {
        // Posted through BitmapUtil.runOnWorker. managerDivider is not checked because initViews
        // assigns it in the same branches as managerLayout.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (managerLayout != null && managerGrid != null) {
                    managerLayout.setVisibility(View.GONE);
                    managerGrid.setVisibility(View.GONE);
                    managerDivider.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The callback result is the new nickname. It renames the current user's entry in members and
     * then posts the nickname label and grid update. On failure the ge toast is shown directly,
     * not through showToast.
     */
    public void modifyNickname() {
        ImUtils.modifyTroopNickName(this, conversation.getConversationId(), new NetWorkManager.ResultCallback() {
            public void onResult(boolean success, Object result) {
                if (success) {
                    try {
                        nickname = (String) result;
                        for (BaseUser u : (ArrayList<BaseUser>) members) {
                            if (u.gainId() == SlothChat.getInstance().getUserId()) {
                                u.allotName(nickname);
                            }
                        }
                        BitmapUtil.runOnWorker(new Runnable() {
                            public void run() {
                                refreshNickname();
                                memberAdapter.notifyDataSetChanged();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ImChatInfoActivity.this, R.string.ge, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Toggles the stranger block for this one-to-one peer. A blocked peer gets
     * remove_stranger_block; otherwise set_stranger_block is sent, which needs a cached stranger
     * contact. On success the local block table is updated and a MsgRemind notice is inserted,
     * then the label is set from the database and a block-state broadcast is sent. On failure the
     * progress is dismissed and the server message is shown.
     */
    public void blockUser(View view) {
        showProgress();
        // In a one-to-one conversation the conversation id is the peer's user id.
        final long peerId = conversation.getConversationId();
        if (blockedStranger) {
            ApiRequest request = new ApiRequest("api/room/remove_stranger_block");
            request.addParam("block_id", peerId);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int code, String msg) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });
                    BitmapUtil.showToast(msg);
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    // The block row is removed before the posted runnable re-reads
                    // judgeBlockStranger, so the label matches what the database now holds.
                    ImDbOpera.getInstance().delBlockStrangerByUid(peerId);
                    final SlothMsg msg = new SlothMsg();
                    MessageChatBody body = new MsgRemind();
                    body.setReceiver_id(peerId);
                    body.setContent(getString(R.string.rj));
                    msg.allotBody(body);
                    ImDbOpera.getInstance().insertSlothMsg(msg);
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ManagerConversation.getInstance().addSlothMsg(msg);
                            blockedStranger = ImDbOpera.getInstance().judgeBlockStranger(peerId);
                            dismissProgress();
                            blockText.setText(blockedStranger ? R.string.rj : R.string.qj);
                            SlothChat.getInstance().sendBlockStateBroadCast(peerId);
                        }
                    });
                }
            }).sendRequest(1);
        } else {
            final Contact contact = ManagerContact.getInstance().getStranger(peerId);
            // The stranger contact supplies the nickname and head icon stored with the block, so
            // without it the request is not sent.
            if (contact == null) {
                dismissProgress();
                ToastUtils.showRes(R.string.ge);
                return;
            }
            ApiRequest request = new ApiRequest("api/room/set_stranger_block");
            request.addParam("block_id", peerId);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int code, String msg) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                        }
                    });
                    BitmapUtil.showToast(msg);
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    ImDbOpera.getInstance().addBlockStranger(peerId, contact.getNickname(), contact.getHeadicon());
                    final SlothMsg msg = new SlothMsg();
                    MessageChatBody body = new MsgRemind();
                    body.setReceiver_id(peerId);
                    body.setContent(getString(R.string.S5));
                    msg.allotBody(body);
                    ImDbOpera.getInstance().insertSlothMsg(msg);
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ManagerConversation.getInstance().addSlothMsg(msg);
                            blockedStranger = ImDbOpera.getInstance().judgeBlockStranger(peerId);
                            dismissProgress();
                            blockText.setText(blockedStranger ? R.string.rj : R.string.qj);
                            SlothChat.getInstance().sendBlockStateBroadCast(peerId);
                        }
                    });
                }
            }).sendRequest(1);
        }
    }

    /**
     * Reports the conversation as both from_id and content_id, with from_type 7 for a troop and 6
     * otherwise. The report type is the selected index plus one, so the first choice sends 1. The
     * request is not awaited, and k8 is shown right after sending whatever the outcome.
     */
    private void showReportDialog(int title) {

        final ChoiceDialog dialog = new ChoiceDialog(this);
        dialog.setTitle(title);
        dialog.setConfirmButton(R.string.ae, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                CharSequence reason = dialog.getSelectedText();
                boolean isTroop = conversation.getIsTroop() == 1;

                //send a message report
                ApiRequest request = new ApiRequest("api/sns/report_comment");
                request.addParam("from_type", isTroop ? 7 : 6);
                request.addParam("from_id", conversation.getConversationId());
                request.addParam("content_id", conversation.getConversationId());
                request.addParam("type", dialog.getSelectedIndex() + 1);
                request.addParam("reason", reason.toString());
                request.sendRequest(1);
                BitmapUtil.showToastResId(R.string.k8);
            }
        });
        dialog.setCancelButton(R.string.t0, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Dispatches taps from the settings rows by view id; the Ab row has an empty branch, and ids
     * not listed do nothing.
     */
    public void onChatManager(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.lb) {//模式开关;
                onOpenCircleClick();
            } else if (id == R.id.Pb) {//圈子操作；
                onCircleAction();
            } else if (id == R.id.Ab) {//管理员；
            } else if (id == R.id.tc) {//群类型
                onModifyType();
            } else if (id == R.id.qb) {//群名称
                onModifyName();
            } else if (id == R.id.x7) {//退出群
                quitTroop();
            } else if (id == R.id.sc) {
                modifyNickname();
            } else if (id == R.id.rb) {
                openTroopInfo();
            } else if (id == R.id.mc) {
                openTroopQrCode();
            }
        }

    }

    /**
     * Posts the toast through BitmapUtil.runOnWorker, so the many request and IGetCallBack
     * callbacks can call it directly.
     */
    final void showToast(final int msgId) {
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(ImChatInfoActivity.this, msgId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onAddFriend(View v) {
        // Opens the group chooser screen through ActivityNavigator.
        ActivityNavigator.openGroupChooser(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Routes each switch to its own update; any other CompoundButton is ignored.
        if (buttonView == maskSwitch) {
            updateMask(isChecked);
        } else if (topSwitch == buttonView) {
            updateTop(isChecked);
        }

    }

    /**
     * Runs on imDbOperaThreadPool: the row is written first, then syncServiceItem(2, id) is called
     * with the id as a string, and that call is skipped when the id is null.
     */
    private void saveConversation(final Conversation temp) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

            @Override
            public void run() {
                ImDbOpera.getInstance().updateConv(temp);
                if (temp.getConversationId() != null) {
                    SlothChatManager.getInstance().syncServiceItem(2, temp.getConversationId().toString());
                }
            }
        });
    }

    private void refreshNickname() {
        // nicknameView is found only in the troop branch of initViews; every caller runs only for
        // troops.
        if (CommonUtils.isNotEmptyText(nickname)) {
            nicknameView.setText(nickname);
        } else {
            nicknameView.setText(SlothChat.getInstance().getUserNickname());
        }
    }

    /**
     * One-to-one: edits the friend remark of the cached contact, then broadcasts the name change
     * and updates the title and peerUser. Troop: owners and managers get an input dialog whose
     * text is trimmed and checked, then sent as AlterTroopInfoSend tag 0. Anyone else gets no
     * response.
     */
    private void onModifyName() {
        if (conversation.getIsTroop() == 0) {
            final Contact contact = ManagerContact.getInstance().getOneContact(conversation.getConversationId());
            if (contact == null) {
                showToast(R.string.ge);
                return;
            }
            ImUtils.modifyFriendRemark(this, contact, new NetWorkManager.ResultCallback() {
                public void onResult(boolean success, Object result) {
                    if (success) {
                        try {
                            Contact contact = (Contact) result;
                            if (contact != null) {
                                SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationNameChange(contact.getUserId()));
                                BitmapUtil.runOnWorker(new Runnable() {
                                    public void run() {
                                        nameView.setText(contact.gainDisplayName());
                                        if (peerUser != null) {
                                            peerUser.allotName(contact.gainDisplayName());
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            showToast(R.string.ge);
                            e.printStackTrace();
                        }
                    } else {
                        showToast(R.string.ge);
                    }
                }
            });
        } else {
            if (isOwner() || isManager()) {
                DialogUtils.showCheckDialog(this, R.string.ca, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Troop troop = getTroop();
                        // showCheckDialog hands back an InputDialog here, and the cast relies on
                        // that.
                        InputDialog inputDialog = (InputDialog) dialog;
                        if (troop != null && inputDialog != null) {
                            String name = null;
                            try {
                                if (inputDialog.getInputText() != null) {
                                    name = inputDialog.getInputText().toString();
                                }
                                String trimmed = StringUtils.trimIdeographicSpaces(name);
                                // These returns skip the dialog.dismiss call at the end of
                                // onClick. A name that trims to null shows Y9; one longer than 15
                                // shows Z9 followed by the number 15.
                                if (trimmed == null) {
                                    Toast.makeText(ImChatInfoActivity.this, getString(R.string.Y9), Toast.LENGTH_SHORT).show();
                                    return;
                                } else if (StringUtils.lengthGreaterThan(trimmed, 15)) {
                                    Toast.makeText(
                                            ImChatInfoActivity.this,
                                            getString(R.string.Z9) + 15,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The emptiness test is on the untrimmed name; the content sent is
                            // trimmed again.
                            if (name != null && name.length() > 0) {
                                SlothGet slothGet = new SlothGet();
                                AlterTroopInfoSend body = new AlterTroopInfoSend();
                                body.setTroop_id(troop.getTroopId());
                                body.setTag(0);
                                body.setContent(StringUtils.trimIdeographicSpaces(name));
                                slothGet.setBody(body);
                                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                                    @Override
                                    public void onSyncGetMsgRecv(SlothGet get) {
                                        if (get != null && get.getBody() != null) {
                                            try {
                                                AlterTroopInfoRecv body = (AlterTroopInfoRecv) get.getBody();
                                                if (body.getError() == 0) {
                                                    // The troop and conversation take the name from the
                                                    // reply rather than the typed text. Both are written
                                                    // to the database before the name-change broadcast
                                                    // and the cache refresh.
                                                    troop.setTroopName(body.getContent());
                                                    conversation.setConvName(body.getContent());
                                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ImDbOpera.getInstance().updateTroop(troop);
                                                            ImDbOpera.getInstance().updateConv(conversation);
                                                            SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationNameChange(troop.getTroopId()));
                                                            //update,cache
                                                            ManagerContact.getInstance().updateOneTroopCache(troop.getTroopId());
                                                            BitmapUtil.runOnWorker(new Runnable() {
                                                                public void run() {
                                                                    nameView.setText(body.getContent());
                                                                    if (peerUser != null) {
                                                                        peerUser.allotName(body.getContent());
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            } catch (Exception e) {
                                                showToast(R.string.ge);
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSyncGetMsgSendFailed(int code) {
                                        showToast(R.string.ge);
                                    }
                                });
                            }
                        }
                        dialog.dismiss();
                    }
                });
            }
        }

    }

    public void modifyCinema(View v) {
        if (conversation != null) {
            int type = 1;
            // Opens cinema settings with type 2 for a troop and 1 for a one-to-one chat, together
            // with the conversation id as target_id.
            if (conversation.getIsTroop() == 1) {
                type = 2;
            }
            Intent it = new Intent(this, CinemaSettingActivity.class);
            it.putExtra("type", type == 2 ? 2 : 1);
            it.putExtra("target_id", conversation.getConversationId());
            startActivity(it);
        }
    }

    /**
     * Set in initViews for one-to-one chats only; blockUser flips blockedStranger by reading the
     * database again after each successful request.
     */
    private TextView blockText;
    private boolean blockedStranger;

    public void quitTroop() {
        // Owners see h8 and others j8 before confirming. Errors 0 and 1112 both count as having
        // left: the troop cache entry is deleted and the reply's broadcast intent is sent with the
        // troop id filled in. The activity then returns result 8 and finishes. Other errors show
        // nothing.
        DialogUtils.showTitleDialog(this, isOwner() ? R.string.h8 : R.string.j8, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final Troop troop = getTroop();
                if (troop != null) {
                    SlothGet slothGet = new SlothGet();
                    QuitTroopSend body = new QuitTroopSend();
                    body.setTroop_id(troop.getTroopId());
                    slothGet.setBody(body);
                    SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                        @Override
                        public void onSyncGetMsgRecv(SlothGet get) {
                            if (get != null && get.getBody() != null) {
                                QuitTroopRecv body = (QuitTroopRecv) get.getBody();
                                if (body != null && (body.getError() == 0 || body.getError() == 1112)) {
                                    ManagerContact.getInstance().deleteOneTroopCache(troop.getTroopId());
                                    body.setTroop_id(troop.getTroopId());
                                    SlothChat.getInstance().sendBroadCast(body.gainBroadCastIntent());
                                    Intent it = new Intent();
                                    setResult(8, it);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onSyncGetMsgSendFailed(int code) {
                            showToast(R.string.ge);
                        }
                    });
                }
            }
        });
    }

    /**
     * Sends a troop state change: tag 0 is the troop type and tag 1 the circle switch, with value
     * as the new setting. On error 0 it refreshes the troop cache on the database pool and then
     * posts the label update. Other errors change nothing.
     */
    private void sendTroopState(final Troop troop, final int tag, final int value) {
        SlothGet slothGet = new SlothGet();
        AlterTroopStateSend body = new AlterTroopStateSend();
        body.setTroop_id(troop.getTroopId());
        body.setTag(tag);
        body.setValue(value);
        slothGet.setBody(body);
        SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgRecv(SlothGet get) {
                if (get != null && get.getBody() != null) {
                    final AlterTroopStateRecv body = (AlterTroopStateRecv) get.getBody();
                    if (body != null && body.getError() == 0) {
                        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                            @Override
                            public void run() {
                                //update,cache
                                ManagerContact.getInstance().updateOneTroopCache(body.getTroop_id());
                                BitmapUtil.runOnWorker(new Runnable() {
                                    public void run() {
                                        // Labels follow refreshTitleInfo: tag 0 value 2 shows q9
                                        // and any other value p9; tag 1 value 0 shows a8 and any
                                        // other value b8. For example, toggling a type-1 troop
                                        // sends value 2 and shows q9.
                                        if (tag == 0) {
                                            if (value == 2) {
                                                typeView.setText(R.string.q9);
                                            } else {
                                                typeView.setText(R.string.p9);
                                            }
                                        } else if (tag == 1) {
                                            if (value == 0) {
                                                circleStateView.setText(R.string.a8);
                                            } else {
                                                circleStateView.setText(R.string.b8);
                                            }
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onSyncGetMsgSendFailed(int code) {
                showToast(R.string.ge);
            }
        });
    }

}
