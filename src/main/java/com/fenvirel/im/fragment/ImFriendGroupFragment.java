/*
 * Shows the user's friend groups and their contacts in an expandable list, and turns long-press
 * menu choices into server requests that change them. setGroups fills groupList and childMap in
 * place, the FriendGroupAdapter built in onCreateView reads those same objects, and refreshList
 * makes it redraw. A long press on a contact or a group header stores its positions in a
 * ClickItemHolder and opens the shared PopupMenuHelper, whose clicks go to handleFriendAction or
 * handleGroupAction by menu index. Deleting or renaming a friend and renaming, deleting or
 * creating a group each send a SlothGet through SlothChatManager; on an accepted reply, local data
 * is changed on imDbOperaThreadPool and then the host ImFriendListActivity is asked to reload.
 */
package com.fenvirel.im.fragment;

import app.dialog.ClickItemHolder;
import app.dialog.InputDialog;

import app.util2.Logger;

import actionsheet.PopupMenuHelper;

import app.friend.ui.FriendGroupAdapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvirel.im.activity.ImFriendListActivity;
import com.fenvirel.im.activity.ImGroupChooseActivity;
import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.recvbodys.get.AddGroupRecv;
import com.fenvirel.im.chat.recvbodys.get.AlterFriRemarkRecv;
import com.fenvirel.im.chat.recvbodys.get.AlterGroupNameRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleteFriGroupRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleteFriResultRecv;
import com.fenvirel.im.chat.sendbodys.get.AddGroupSend;
import com.fenvirel.im.chat.sendbodys.get.AlterFriRemarkSend;
import com.fenvirel.im.chat.sendbodys.get.AlterGroupNameSend;
import com.fenvirel.im.chat.sendbodys.get.DeleteFriGroupSend;
import com.fenvirel.im.chat.sendbodys.get.DeleteFriSend;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ImExpandableListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import app.crypto.StringUtils;
import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;
import app.util2.ToastUtils;

/**
 * Must be hosted by ImFriendListActivity, because several paths cast getActivity() to that class
 * and would throw ClassCastException under any other host.
 */
public class ImFriendGroupFragment extends Fragment {
    /**
     * The expandable list the adapter is attached to in onCreateView.
     */
    private ImExpandableListView listView;
    private FriendGroupAdapter adapter;
    /**
     * Raw list of FriendGroup objects; the adapter keeps this reference, so it is refilled in
     * place and never reassigned.
     */
    private List groupList = new ArrayList();
    /**
     * Maps the Integer group index to that group's friend list; like groupList, it is shared with
     * the adapter and rebuilt in place by setGroups.
     */
    private Hashtable childMap = new Hashtable();
    /**
     * Kept so the popup menus can be shown against the fragment's root view.
     */
    private View rootView;

    /**
     * Created lazily on the first long press and shared by the contact menu and the group menu.
     */
    private PopupMenuHelper actionSheet;
    /**
     * The contact menu holder: group position goes in position and child position in viewType.
     */
    private ClickItemHolder childMenu;
    /**
     * The group menu holder; only position is used, holding the group index.
     */
    private ClickItemHolder groupMenu;


    // 好友菜单项的处理
    private void handleFriendAction(final Contact friend, int which) {
        // which is the index of the chosen contact-menu entry, in the order of childMenuStrings: 0
        // delete, 1 remark, 2 move; any other value does nothing.
        switch (which) {
            case 0: //删除好友
                // 结识不满 7 天的好友不能删除
                if (SessionManager.getInstance().getAnchorType() > 0 && SessionManager.getInstance().getAnchorGender() != 1 && friend.getReserve3() > 0
                        && System.currentTimeMillis() - friend.getReserve3() < 7 * 24 * 60 * 60 * 1000L) {
                    // The limit applies only when anchor type is positive, anchor gender is not 1
                    // and reserve3 is a positive millisecond timestamp. For example, reserve3 set
                    // 3 days ago gives about 259,200,000 ms, which is under 7*24*60*60*1000L =
                    // 604,800,000 ms, so the toast shows and nothing is sent.
                    ToastUtils.show(R.string.delete_friend_limit);
                    return;
                }
                // The confirm dialog's title is the friend's display name, and the request is sent
                // only from its click listener, and only for a positive user id.
                DialogUtils.showMessageWithTitleDialog(getActivity(), getString(R.string.delete_friend_confirm), friend.gainDisplayName(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (friend.getUserId() > 0) {
                            // The delete request carries both the friend id and the friend's
                            // current group id.
                            final DeleteFriSend sendBody = new DeleteFriSend();
                            sendBody.setFriend_id(friend.getUserId());
                            sendBody.setGroup_id(friend.getGroupId());
                            SlothGet slothGet = new SlothGet();
                            slothGet.setBody(sendBody);
                            SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {

                                @Override
                                public void onSyncGetMsgRecv(SlothGet slothGet) {
                                    // The reply arrives through the IGetCallBack stub; a null
                                    // SlothGet is ignored without a toast.
                                    if (slothGet != null) {
                                        try {
                                            DeleteFriResultRecv resultRecv = (DeleteFriResultRecv) slothGet.getBody();
                                            if (resultRecv != null) {
                                                int error = resultRecv.getError();
                                                // Both error 0 and error 115 lead to removing the
                                                // friend locally; any other code shows
                                                // operation_failed.
                                                if (error == 0
                                                        || error == 115) {
                                                    // 删除 本地数据
                                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // Runs on imDbOperaThreadPool: the friend is removed
                                                            // from ManagerContact first, and only then is the
                                                            // activity asked to reload the list and send the
                                                            // friend's broadcast intent.
                                                            ManagerContact.getInstance().removeFriend(friend.getUserId());
                                                            ImFriendListActivity activity = (ImFriendListActivity) getActivity();
                                                            // getActivity() returns null once the fragment is
                                                            // detached, so the reload and broadcast are skipped
                                                            // in that case.
                                                            if (activity != null) {
                                                                activity.refreshFriendListData(false);
                                                                activity.sendBroadcast(friend.gainBroadCastIntent());
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    BitmapUtil.showToastResId(R.string.operation_failed);
                                                }
                                            }
                                        } catch (Exception e) {
                                            // A reply body of another type fails the cast and ends
                                            // up here, shown as operation_failed.
                                            e.printStackTrace();
                                            BitmapUtil.showToastResId(R.string.operation_failed);
                                        }
                                    }
                                }

                                @Override
                                public void onSyncGetMsgSendFailed(int feedback) {

                                }
                            });
                        }
                    }
                });
                break;
            case 1: //修改备注

                // The dialog passed back to the listener is an InputDialog, which is why it is
                // cast below to read the typed text.
                DialogUtils.showCheckDialog(getActivity(), R.string.alter_remark_title, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final InputDialog inputDialog = (InputDialog) dialog;
                        // With no input text, a null friend or a non-positive user id, nothing is
                        // sent and the dialog is simply dismissed.
                        if (inputDialog.getInputText() != null && friend != null && friend.getUserId() > 0) {
                            // StringUtils.trimIdeographicSpaces gives null when no usable text
                            // remains, which the next check reports as an empty remark.
                            String inputText = StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString());
                            if (inputText == null) { //输入的新备注为空
                                BitmapUtil.showToastResId(R.string.remark_empty);
                                return;
                            }
                            // Rejects remarks that StringUtils.lengthGreaterThan counts as longer
                            // than 15; the return skips dismiss, so the dialog stays open for
                            // another try.
                            if (StringUtils.lengthGreaterThan(inputText, 15)) { //新备注超过字数
                                BitmapUtil.showToastResId(R.string.name_too_long);
                                return;
                            }
                            SlothGet slothGet = new SlothGet();
                            // The remark request names the friend, the friend's group and the
                            // trimmed new remark.
                            final AlterFriRemarkSend sendBody = new AlterFriRemarkSend();
                            sendBody.setFriend_id(friend.getUserId());
                            sendBody.setGroup_id(friend.getGroupId());
                            sendBody.setFriend_new_remark(inputText);
                            slothGet.setBody(sendBody);
                            SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                                @Override
                                public void onSyncGetMsgRecv(SlothGet slothGet) {
                                    try {
                                        AlterFriRemarkRecv resultRecv = (AlterFriRemarkRecv) slothGet.getBody();
                                        // A reply counts only if it has content and a positive
                                        // friend id; otherwise it is dropped without a toast.
                                        if (resultRecv != null && resultRecv.getContent() != null && resultRecv.getFriendId() > 0) {
                                            int error = resultRecv.getError();
                                            if (error == 0) {
                                                // The remark stored locally is the one the server
                                                // echoes back, not the text typed in the dialog.
                                                final String friendNewRemark = resultRecv.getFriendNewRemark();
                                                //修改好友备注[IM]
                                                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // On the DB pool the in-memory contact is changed
                                                        // first (remark and updateRemarkPingYin with the
                                                        // same text), then the conversation-name-change
                                                        // broadcast goes out, then updateFriend persists it,
                                                        // and the list reload is posted last.
                                                        friend.setRemark(friendNewRemark);
                                                        friend.updateRemarkPingYin(friendNewRemark);
                                                        SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationNameChange(friend.getUserId()));
                                                        ImDbOpera.getInstance().updateFriend(friend);

                                                        // The reload request is handed to
                                                        // BitmapUtil.runOnWorker once the update has been
                                                        // written.
                                                        BitmapUtil.runOnWorker(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ((ImFriendListActivity) getActivity()).refreshFriendListData(false);
                                                            }
                                                        });
                                                    }
                                                });
                                            } else {
                                                BitmapUtil.showToastResId(R.string.operation_failed);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        BitmapUtil.showToastResId(R.string.operation_failed);
                                    }
                                }

                                @Override
                                public void onSyncGetMsgSendFailed(int feedback) {

                                }
                            });
                        }
                        // Reached after a request is sent or when the guard above fails; the
                        // validation returns earlier skip this line.
                        inputDialog.dismiss();
                    }
                });
                break;
            case 2: //移动分组

                ((ImFriendListActivity) getActivity()).setSelectedContact(friend);
                // setSelectedContact, called just above, keeps the contact on the activity. The
                // chooser gets mode 1, type 3 and the current group id as extras.
                Intent intent = new Intent(getActivity(), ImGroupChooseActivity.class);
                intent.putExtra("mode", 1);
                intent.putExtra("type", 3);
                intent.putExtra("groupId", friend.getGroupId());
                // Started from the activity, not the fragment, with request code 99, so the result
                // is delivered to the activity's onActivityResult.
                getActivity().startActivityForResult(intent, 99);
                break;
            default:

                break;
        }

    }

    // 刷新列表，refreshAll 为 true 时先收起所有分组
    public void refreshList(boolean refreshAll) {
        // Groups are collapsed only when refreshAll is true. Both steps are skipped while adapter
        // is null, which is the case before onCreateView has run.
        if (refreshAll && adapter != null) {
            adapter.collapseAll();
        }
        if (adapter != null) {
            Logger.debug("sloth, 2.28 imExpandableListAdapter.notifyDataSetChanged");
            adapter.notifyDataSetChanged();
        }
    }

    // 从外部设置数据
    public void setGroups(List list) {
        // Cleared and refilled rather than replaced, so the adapter, which holds these same list
        // and map objects, sees the new data on the next notifyDataSetChanged.
        groupList.clear();
        groupList.addAll(list);
        childMap.clear();
        int i = 0;
        // Every element must be a FriendGroup, or the cast throws. For example, three groups give
        // childMap keys 0, 1 and 2, each mapped to that group's gainFriends() list.
        for (Iterator it = groupList.iterator(); it.hasNext(); ) {
            FriendGroup bean = (FriendGroup) it.next();
            Logger.debug(" setData group 分组名称: " + bean.getGroupName() + "----分组的好友的大小: " + bean.gainFriends().size());
            // The key is the autoboxed index i, which matches the group's position in groupList.
            childMap.put(i, ((FriendGroup) groupList.get(i)).gainFriends());
            i++;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment machinery adds the view to the container.
        rootView = inflater.inflate(R.layout.h_frafment_imfriendgroup,
                container, false);
        listView = (ImExpandableListView) rootView.findViewById(R.id.friendgroup_exListView);
        //分组与成员的填充数据
        adapter = new FriendGroupAdapter(groupList, childMap, getActivity(), listView);
        adapter.setChildListener(new FriendGroupAdapter.ChildClickListener() {
            @Override
            public void onChildClick(int groupPosition, int childPosition, boolean isLastChild) {
                try {
                    // gainType() 0 opens the user-info screen, passing the logged-in user id from
                    // SlothChat; any other type opens the troop-info screen for that id.
                    BaseContact instance = adapter.getChild(groupPosition, childPosition);
                    if (instance != null) {
                        if (instance.gainType() == 0) {
                            ActivityNavigator.openUserInfoFromCircle(getActivity(), instance.gainId(), 0, SlothChat.getInstance().getUserId());
                        } else {
                            ActivityNavigator.openTroopInfo(getActivity(), instance.gainId());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error while resolving or opening the child is caught and shown as
                    // operation_failed.
                    BitmapUtil.showToastResId(R.string.operation_failed);
                }
            }

            @Override
            public void onChildLongClick(int groupPosition, int childPosition, boolean isLastChild) {
                // Contacts in group 0 never get a menu, unlike group headers, which check
                // hasTroopGroup first.
                if (groupPosition == 0) {
                    //分组第一个不加右键
                    return;
                }
                if (actionSheet == null) {
                    actionSheet = new PopupMenuHelper();
                }
                // The holder and its listener are created once. The listener reads the positions
                // from the holder at click time, so each later long press only has to update them.
                if (childMenu == null) {
                    childMenu = new ClickItemHolder();
                    childMenu.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position holds the group index and viewType holds the child index,
                            // as stored just below.
                            Contact instance = (Contact) adapter.getChild(childMenu.getPosition(), childMenu.getViewType());
                            if (instance != null) {
                                // The clicked view's tag is cast to int and used as the menu
                                // index.
                                handleFriendAction(instance, (int) v.getTag());
                            }
                            if (actionSheet != null) {
                                actionSheet.dismiss();
                            }
                        }
                    });
                }
                // The child position goes into the viewType slot and the group position into
                // position; the click listener reads them back the same way.
                childMenu.setViewType(childPosition);
                childMenu.setPosition(groupPosition);
                // The order of these strings fixes the indices handleFriendAction switches on.
                String[] childMenuStrings = new String[]{
                        getString(R.string.menu_delete_friend),
                        getString(R.string.menu_alter_remark),
                        getString(R.string.menu_move_group),
                };
                actionSheet.show(childMenuStrings, getActivity(), rootView, childMenu);
            }
        });


        adapter.setGroupListener(new FriendGroupAdapter.GroupLongClickListener() {
            @Override
            public void onGroupLongClick(int groupPosition, boolean isExpand) {
                // Header 0 is left without a menu only when the activity reports a troop group;
                // otherwise header 0 gets the menu as well.
                if (ImFriendListActivity.hasTroopGroup && groupPosition == 0) {
                    //分组第一个不加右键
                    return;
                }
                if (actionSheet == null) {
                    actionSheet = new PopupMenuHelper();
                }
                if (groupMenu == null) {
                    groupMenu = new ClickItemHolder();
                    groupMenu.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The group is looked up by the stored index; when it is null the menu
                            // is left open and no action runs.
                            FriendGroup instance = (FriendGroup) adapter.getGroup(groupMenu.getPosition());
                            if (instance != null) {
                                handleGroupAction(instance, (int) v.getTag());
                                if (actionSheet != null) {
                                    actionSheet.dismiss();
                                }
                            }

                        }
                    });
                }
                groupMenu.setPosition(groupPosition);
                // The order gives handleGroupAction its types: 0 rename, 1 delete, 2 new.
                String[] groupMenuStrings = new String[]{
                        getString(R.string.rename_group),
                        getString(R.string.delete_group),
                        getString(R.string.new_group),
                };
                actionSheet.show(groupMenuStrings, getActivity(), rootView, groupMenu);
            }
        });
        // After the adapter is attached, the host activity is asked to reload. This cast is a
        // further point where a host other than ImFriendListActivity would fail.
        listView.setAdapter(adapter);
        ((ImFriendListActivity) getActivity()).refreshFriendListData(false);
        return rootView;
    }

    /**
     * type comes from the group menu index. Rename and delete need an existing group with a
     * positive id; creating a group (type 2) ignores friendGroup, so it may be null.
     */
    public void handleGroupAction(final FriendGroup friendGroup, int type) {
        // For example, a group with id 0 passes this guard only for type 2; choosing rename or
        // delete on it does nothing.
        if ((friendGroup != null && friendGroup.getGroupId() > 0) || type == 2) {
            switch (type) {
                case 0://修改好友分组名称
                    DialogUtils.showCheckDialog(getActivity(), R.string.rename_group, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final InputDialog inputDialog = (InputDialog) dialog;
                            // The dialog listener checks the group id again, so nothing is sent
                            // unless it is positive.
                            if (inputDialog.getInputText() != null && friendGroup.getGroupId() > 0) {
                                String inputText = StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString());
                                // Empty or null input returns without a toast and without
                                // dismissing the dialog.
                                if (inputText == null || inputText.isEmpty()) {
                                    return;
                                }
                                if (StringUtils.lengthGreaterThan(inputText, 15)) {
                                    // The limit 15 is appended as a number to the end of the
                                    // name_too_long text.
                                    BitmapUtil.showToast(getString(R.string.name_too_long) + 15);
                                    return;
                                }
                                // ImUtils.checkIsNewTroopName returning false means the name is
                                // treated as already in use, and the request is not sent.
                                if ( ! ImUtils.checkIsNewTroopName(inputText) ) {
                                    BitmapUtil.showToastResId(R.string.group_name_exists);
                                    return;
                                }

                                SlothGet slothGet = new SlothGet();
                                final AlterGroupNameSend sendBody = new AlterGroupNameSend();
                                // The rename request carries only the group id and the new name.
                                sendBody.setGroup_id(friendGroup.getGroupId());
                                sendBody.setGroup_new_name(inputText);
                                slothGet.setBody(sendBody);
                                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {

                                    @Override
                                    public void onSyncGetMsgRecv(SlothGet slothGet) {
                                        try {
                                            AlterGroupNameRecv resultRecv = (AlterGroupNameRecv) slothGet.getBody();
                                            // A reply counts only if it has content and a positive
                                            // group id.
                                            if (resultRecv != null && resultRecv.getContent() != null && resultRecv.getGroupId() > 0) {
                                                int error = resultRecv.getError();
                                                if (error == 0) {
                                                    long groupId = resultRecv.getGroupId();
                                                    // The server's echoed name is the one applied
                                                    // locally.
                                                    final String groupNewName = resultRecv.getGroupNewName();
                                                    //修改好友分组名称[IM]
                                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // The same FriendGroup instance the adapter handed
                                                            // to the menu is renamed and persisted, so a
                                                            // notifyDataSetChanged is enough and no full reload
                                                            // is requested.
                                                            friendGroup.setGroupName(groupNewName);
                                                            ImDbOpera.getInstance().updateFriendGroup(friendGroup);
                                                            BitmapUtil.runOnWorker(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    adapter.notifyDataSetChanged();
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    BitmapUtil.showToastResId(R.string.operation_failed);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            BitmapUtil.showToastResId(R.string.operation_failed);
                                        }
                                    }

                                    @Override
                                    public void onSyncGetMsgSendFailed(int feedback) {

                                    }
                                });
                            }
                            inputDialog.dismiss();
                        }
                    });
                    break;
                case 1://删除好友分组
                    // The confirm dialog's title is the group name being deleted.
                    DialogUtils.showMessageWithTitleDialog(getActivity(), getString(R.string.delete_group_confirm), friendGroup.getGroupName(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A group that still has friends is refused locally with
                            // group_not_empty, and no request is sent.
                            if (friendGroup.gainFriends() != null && !friendGroup.gainFriends().isEmpty()) {
                                BitmapUtil.showToastResId(R.string.group_not_empty);
                            } else {
                                SlothGet slothGet = new SlothGet();
                                DeleteFriGroupSend sendBody = new DeleteFriGroupSend();
                                sendBody.setGroup_id(friendGroup.getGroupId());
                                slothGet.setBody(sendBody);
                                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {

                                    @Override
                                    public void onSyncGetMsgRecv(SlothGet slothGet) {
                                        // A null reply or a null body is ignored without a toast.
                                        if (slothGet != null && slothGet.getBody() != null) {
                                            DeleteFriGroupRecv resultRecv;
                                            try {
                                                // The cast has its own try block, so a body of
                                                // another type becomes null and is reported as
                                                // operation_failed below.
                                                resultRecv = (DeleteFriGroupRecv) slothGet.getBody();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                resultRecv = null;
                                            }
                                            if (resultRecv != null) {
                                                int error = resultRecv.getError();
                                                // A MSG_GROUP_NOT_FOUND reply is handled like
                                                // success, so the local group is removed as well.
                                                if (error == 0 || error == DeleteFriGroupRecv.MSG_GROUP_NOT_FOUND) {
                                                    //删除本地分组
                                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // The group is removed through ManagerContact on the
                                                            // DB pool, and then the activity reload is requested
                                                            // with true.
                                                            ManagerContact.getInstance().deleFriendGroup(friendGroup);
                                                            BitmapUtil.runOnWorker(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Logger.debug("删除分组成功，准备刷新数据!");
                                                                    ((ImFriendListActivity) getActivity()).refreshFriendListData(true);
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            } else {
                                                BitmapUtil.showToastResId(R.string.operation_failed);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onSyncGetMsgSendFailed(int feedback) {

                                    }
                                });
                            }
                            // Dismissed in both branches, whether or not a request was sent.
                            dialog.dismiss();
                        }
                    });
                    break;
                case 2://新建好友分组
                    DialogUtils.showCheckDialog(getActivity(), R.string.new_group, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final InputDialog inputDialog = (InputDialog) dialog;
                            // Creating a group goes through the same trim, length and name checks
                            // as renaming.
                            if (inputDialog.getInputText() != null) {
                                String inputText = StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString());
                                if (inputText == null || inputText.isEmpty()) {
                                    return;
                                }
                                if (StringUtils.lengthGreaterThan(inputText, 15)) {
                                    BitmapUtil.showToast(getString(R.string.name_too_long) + 15);
                                    return;
                                }
                                if ( ! ImUtils.checkIsNewTroopName(inputText) ) {
                                    BitmapUtil.showToastResId(R.string.group_name_exists);
                                    return;
                                }

                                SlothGet slothGet = new SlothGet();
                                final AddGroupSend sendBody = new AddGroupSend();
                                // Only the name is sent; the group id comes from the server's
                                // reply.
                                sendBody.setGroup_name(inputText);
                                slothGet.setBody(sendBody);
                                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {

                                    @Override
                                    public void onSyncGetMsgRecv(SlothGet slothGet) {
                                        try {
                                            AddGroupRecv resultRecv = (AddGroupRecv) slothGet.getBody();
                                            // A reply counts only if it has content and a positive
                                            // group id, which the new local group then uses.
                                            if (resultRecv != null && resultRecv.getContent() != null && resultRecv.getGroupId() > 0) {
                                                int error = resultRecv.getError();
                                                if (error == 0) {
                                                    final long groupId = resultRecv.getGroupId();
                                                    final String groupName = resultRecv.getGroupName();
                                                    //新增好友分组[IM]
                                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // The new FriendGroup is built from the id and name
                                                            // in the reply and registered with ManagerContact
                                                            // before the UI is touched.
                                                            final FriendGroup group = new FriendGroup();
                                                            group.setGroupId(groupId);
                                                            group.setGroupName(groupName);
                                                            ManagerContact.getInstance().addFriendGroup(group);
                                                            BitmapUtil.runOnWorker(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The group is added directly to the adapter's list,
                                                                    // and then a reload with true is requested from the
                                                                    // activity.
                                                                    adapter.getFriendGroups().add(group);
                                                                    ((ImFriendListActivity) getActivity()).refreshFriendListData(true);
                                                                }
                                                            });
                                                        }
                                                    });
                                                } else {
                                                    BitmapUtil.showToastResId(R.string.operation_failed);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            BitmapUtil.showToastResId(R.string.operation_failed);
                                        }
                                    }

                                    @Override
                                    public void onSyncGetMsgSendFailed(int feedback) {

                                    }
                                });
                            }
                            // Reached after a request is sent or when there is no input text; the
                            // validation returns above leave the dialog open.
                            inputDialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }
}
