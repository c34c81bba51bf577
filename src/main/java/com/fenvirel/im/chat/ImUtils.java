/*
 * Static helpers for the chat layer, in four groups. Input dialogs send a friend remark or a group
 * nickname as a request body through SlothChatManager.sendSlothGet, and the reply is handled in an
 * IGetCallBack.Stub. Similar requests delete friends or ask to join a troop or add a friend. Link
 * and text messages are fanned out to arrays of user ids: each is built by SlothMsgFactory, stored
 * through ManagerConversation.addSlothMsg and only then sent. Contact rows are refreshed on
 * SlothChat's imDbOperaThreadPool. The methods share the static ManagerContact maps (allFriends,
 * allFrendGroups), the current user id from SessionManager, and ResultCallback or
 * BoolResultCallback listeners that report the outcome.
 */
package com.fenvirel.im.chat;

import app.crypto.StringUtils;

import app.dialog.InputDialog;

import app.util2.Logger;

import app.util2.BroadcastHelper;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ToastUtils;
import com.fenvirel.utils.UiUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.PlayRoomModel;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.chat.recvbodys.get.AlterFriRemarkRecv;
import com.fenvirel.im.chat.recvbodys.get.AlterRemarkInTroopRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleteFriResultRecv;
import com.fenvirel.im.chat.recvbodys.get.RequestAddFriRecv;
import com.fenvirel.im.chat.recvbodys.get.RequestToTroopRecv;
import com.fenvirel.im.chat.sendbodys.get.AlterFriRemarkSend;
import com.fenvirel.im.chat.sendbodys.get.AlterRemarkInTroopSend;
import com.fenvirel.im.chat.sendbodys.get.DeleteFriSend;
import com.fenvirel.im.chat.sendbodys.get.RequestAddFriSend;
import com.fenvirel.im.chat.sendbodys.get.RequestToTroopSend;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager.BoolResultCallback;
import com.fenvirel.web.NetWorkManager.ResultCallback;

/**
 * Has only static members and keeps no state of its own; every cache, database and network object
 * it uses is reached through singletons such as ManagerContact, ManagerConversation, ImDbOpera,
 * SlothChat and SlothChatManager.
 */
public class ImUtils {

    /**
     * Upper bound on a friend remark or group nickname, checked with StringUtils.lengthGreaterThan
     * in both input dialogs. The number is also appended to the warning toast, so the user sees
     * the limit itself.
     */
    public static final int MAX_INPUT_NAME = 15;

    /**
     * 改变朋友的备注名
     *
     * @param activity
     * @param c
     */
    public static void modifyFriendRemark(final Activity activity, Contact c, ResultCallback callback) {

        // The listener runs when the dialog's confirm action fires. The three early returns before
        // the request keep or close the dialog on purpose: invalid targets close it, bad text
        // leaves it open for another try.
        DialogUtils.showCheckDialog(activity, R.string.L9, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The cast assumes showCheckDialog hands its InputDialog to this listener; any
                // other dialog type throws ClassCastException here.
                InputDialog inputDialog = (InputDialog) dialog;
                // Null input, or a contact that is missing or has a non-positive user id, closes
                // the dialog without sending anything and without calling the callback.
                if (inputDialog.getInputText() == null) {
                    inputDialog.dismiss();
                    return;
                }
                if (c == null || c.getUserId() <= 0) {
                    inputDialog.dismiss();
                    return;
                }

                // A null result from the trim step is treated as unusable input: a toast is shown
                // and the method returns before the dismiss at the end, so the dialog stays open.
                String remarkResult = StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString());

                if (remarkResult == null) {
                    Toast.makeText(activity, activity.getString(R.string.Y9), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Text that is too long also returns before the dismiss, leaving the dialog open
                // with the typed text so the user can shorten it.
                if (StringUtils.lengthGreaterThan(remarkResult, MAX_INPUT_NAME)) {

                    Toast.makeText(activity, activity.getString(R.string.Z9) + MAX_INPUT_NAME, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The request carries the friend's user id, the contact's current group id and the
                // trimmed remark, wrapped in a SlothGet envelope.
                SlothGet slothGet = new SlothGet();
                AlterFriRemarkSend remarkSend = new AlterFriRemarkSend();

                remarkSend.setFriend_id(c.getUserId());
                remarkSend.setGroup_id(c.getGroupId());
                remarkSend.setFriend_new_remark(remarkResult);

                slothGet.setBody(remarkSend);

                // The reply is handled in the stub below. The dialog is dismissed right after this
                // call returns, without waiting for the reply.
                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                    @Override
                    public void onSyncGetMsgRecv(final SlothGet slothGet) throws RemoteException {
                        try {
                            AlterFriRemarkRecv bodyRecv = (AlterFriRemarkRecv) slothGet.getBody();
                            // A reply counts only if it has a body, content and a positive friend
                            // id. Error code 0 is success. The remark written locally is the one
                            // the server echoes back, not the text the user typed.
                            if (bodyRecv != null && bodyRecv.getContent() != null && bodyRecv.getFriendId() > 0L) {
                                if (bodyRecv.getError() == 0) {

                                    final String friendNewRemark = bodyRecv.getFriendNewRemark();

                                    final Contact contact = c;
                                    // All local writes run on the IM database pool. The callback
                                    // and the package broadcast are therefore invoked from that
                                    // pool thread, after the database writes, not from the reply
                                    // thread.
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                        @Override
                                        public void run() {
                                            contact.setRemark(friendNewRemark);
                                            // The pinyin index is recomputed from the new remark,
                                            // so it stays in step with the remark that is stored.
                                            contact.updateRemarkPingYin(friendNewRemark);
                                            ImDbOpera.getInstance().updateFriend(contact);

                                            // Only an existing conversation with this user is
                                            // renamed; none is created if the user has no
                                            // conversation yet.
                                            Conversation conv = ManagerConversation.getInstance()
                                                    .getExistConversation(contact.getUserId());
                                            if (conv != null) {
                                                conv.setConvName(friendNewRemark);
                                                ImDbOpera.getInstance().updateConv(conv);
                                            }

                                            // The conversation broadcast goes out after both
                                            // database updates, so receivers that reload the
                                            // conversation see the new name.
                                            SlothChat.getInstance().sendBroadCast(
                                                    ManagerConversation.getInstance()
                                                            .gainNewConversationBroadcast(contact.getUserId()));
                                            if (callback != null) {
                                                callback.onResult(true, contact);
                                            }
                                            BroadcastHelper
                                                    .sendPackageBroadcast(new Intent("broadcast_action_modify_friend_remark_ivideo"));
                                        }
                                    });
                                    return;
                                } else {
                                    // A non-zero server error reports false with -1, not the
                                    // server's error code. A reply that fails the checks on the
                                    // body reaches neither branch, so the callback is not called
                                    // for it.
                                    if (callback != null) {
                                        callback.onResult(false, -1);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A ClassCastException from an unexpected body type, or any failure
                            // while reading the reply, ends up here and reports false with -1.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.onResult(false, -1);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onSyncGetMsgSendFailed(int reason) throws RemoteException {
                        // The transport's failure reason is dropped; callers always get -1 for a
                        // failed send.
                        if (callback != null) {
                            callback.onResult(false, -1);
                            return;
                        }
                    }
                });

                inputDialog.dismiss();
            }
        });

    }

    /**
     * Nothing is sent and no toast appears unless the cover is non-empty, the activity is non-null
     * and there is at least one user id.
     */
    public static void sendLinkMessage(Activity activity, long[] userIds, String title, String desc, String cover,
                                       String linkUrl) {

        if (CommonUtils.isNotEmptyText(cover) && activity != null && userIds != null && userIds.length > 0) {
            for (long userId : userIds) {
                // Subscribe flag: 0 when the recipient is a key in ManagerContact.allFriends, 1
                // otherwise. For ids {5, 7} where only 5 is a friend, the two messages get 0 and
                // 1.
                SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userId, desc,
                        ManagerContact.allFriends.containsKey(userId) ? 0 : 1, 0, linkUrl, cover, title, 0);
                // Status 0 is set before the message is added to its conversation and sent, so the
                // local copy is stored with that status.
                msg.setMsgStatus(0);
                ManagerConversation.getInstance().addSlothMsg(msg);
                SlothChatManager.getInstance().sendSlothMsg(msg);
            }
            // One toast for the whole batch, shown after the loop.
            Toast.makeText(activity, R.string.Mg, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The three-argument form only refreshes a contact that loadOneContact finds. It never inserts
     * a row and never changes type or flag.
     */
    public static void updateContactAvatar(final long userId, final String avatar, final String name) {
        Logger.debug("sloth, userId: %s----avatar: %s-----name: %s", userId, avatar, name);

        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

            @Override
            public void run() {

                // All checks run on the pool thread. Non-positive ids and the signed-in user's own
                // id are ignored.
                if (userId <= 0 || userId == SessionManager.getInstance().getUserId()) {
                    return;
                }

                Contact c = null;

                // Returns when both the avatar and the name are empty. Each field is then applied
                // only if it is non-empty and differs from what the contact holds.
                if (!CommonUtils.isNotEmptyText(avatar) && !CommonUtils.isNotEmptyText(name)) {
                    return;
                }

                c = ManagerContact.getInstance().loadOneContact(userId);

                Logger.debug("sloth, friend from cache c: %s", c);
                if (c != null) {
                    boolean needUpdate = false;

                    if (CommonUtils.isNotEmptyText(avatar) && !avatar.equals(c.gainAvatar())) {
                        c.setHeadicon(avatar);
                        needUpdate = true;
                    }

                    if (CommonUtils.isNotEmptyText(name) && !name.equals(c.getNickname())) {
                        c.setNickname(name);
                        c.updateNickPingYin(name);
                        needUpdate = true;
                    }

                    // The row is written, and the conversation refreshed, only when something
                    // changed and the contact has a positive database id. updateConversationInfo
                    // receives the raw arguments, so one of them may be empty.
                    if (c.getId() != null && c.getId() > 0 && needUpdate) {
                        ImDbOpera.getInstance().updateFriend(c);
                        ManagerConversation.getInstance().updateConversationInfo(userId, avatar, name);
                    }

                }

            }
        });

    }

    /**
     * 修改朋友备注
     *
     * @param context a {@link Activity} object.
     * @param userId  a long.
     */
    public static void modifyFriendRemark(final Activity context, long userId, ResultCallback callback) {

        if (userId <= 0) {
            UiUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, R.string.ge, Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }

        Contact c = ManagerContact.getInstance().getOneContact(userId);
        if (c != null) {
            modifyFriendRemark(context, c, callback);
        }
    }

    /**
     * The four-argument form can also create or promote a friend. With isFriend true it forces
     * type 0 and flag 1 and makes sure the contact ends up in the ManagerContact cache. With
     * isFriend false it only updates a row that already exists.
     */
    public static void updateContactAvatar(final long userId, final String avatar, final String name,
                                           final boolean isFriend) {

        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

            @Override
            public void run() {

                // Same guards as the three-argument form, also checked on the pool thread.
                if (userId <= 0 || userId == SessionManager.getInstance().getUserId()) {
                    return;
                }

                Contact c = null;

                if (!CommonUtils.isNotEmptyText(avatar) && !CommonUtils.isNotEmptyText(name)) {
                    return;
                }

                Logger.debug("sloth, userId: %s----  isFriend: %s,---avatar: %s-----name: %s", userId, isFriend, avatar, name);

                if (isFriend) { //是好友,
                    c = ManagerContact.getInstance().getOneContact(userId);
                    Logger.debug("sloth, friend from cache c: %s", c);
                    // If the friend is not cached, the database copy is preferred. Only when no
                    // row exists is a new Contact built.
                    if (c == null) { //从数据库获取好友,并更新数据库
                        c = ImDbOpera.getInstance().getUser(userId);
                        Logger.debug("sloth, friend from db contact: %s", c);
                        if (c != null) {

                            if (CommonUtils.isNotEmptyText(avatar) && !avatar.equals(c.gainAvatar())) {
                                c.setHeadicon(avatar);
                            }

                            if (CommonUtils.isNotEmptyText(name) && !name.equals(c.getNickname())) {
                                c.setNickname(name);
                                c.updateNickPingYin(name);
                            }
                            // A friend loaded from the database is always written back, even if
                            // nothing changed. Type and flag are forced to 0 and 1 and the group
                            // id is replaced with getOneGroupId.
                            if (c.getType() != 0) {
                                c.setType(0);
                            }
                            if (c.getFlag() != 1) {
                                c.setFlag(1);
                            }

                            c.setGroupId(ManagerContact.getInstance().getOneGroupId());
                            Logger.debug("sloth,updateFriend friend db contact: %s", c);
                            ImDbOpera.getInstance().updateFriend(c);
                        } else {
                            // New contact: only the user id is certain. Name and avatar are set
                            // when non-empty, and type, flag and group id get the same forced
                            // values as above.
                            c = new Contact();
                            c.setUserId(userId);

                            if (CommonUtils.isNotEmptyText(name)) {
                                c.setNickname(name);
                                c.updateNickPingYin(name);
                            }

                            if (CommonUtils.isNotEmptyText(avatar)) {
                                c.setHeadicon(avatar);
                            }

                            c.setType(0);
                            c.setFlag(1);
                            c.setGroupId(ManagerContact.getInstance().getOneGroupId());
                            Logger.debug("sloth,updateFriend friend db contact: %s", c);
                            ImDbOpera.getInstance().insertContact(c);

                        }

                        // Whether updated or inserted, the contact is added to the friend cache,
                        // so the next call for this user takes the cached branch.
                        ManagerContact.getInstance().addFriend(c);
                        return;
                    } else { //是好友, 内存中不为空的情况

                        // Cached friend: changes are tracked so the row is written only when a
                        // field, the type or the flag actually changed, and only for a positive
                        // database id.
                        boolean needUpdate = false;

                        if (CommonUtils.isNotEmptyText(avatar) && !avatar.equals(c.gainAvatar())) {
                            c.setHeadicon(avatar);
                            needUpdate = true;
                        }

                        if (CommonUtils.isNotEmptyText(name) && !name.equals(c.getNickname())) {
                            c.setNickname(name);
                            c.updateNickPingYin(name);
                            needUpdate = true;
                        }

                        if (c.getType() != 0) {
                            c.setType(0);
                            needUpdate = true;
                        }

                        if (c.getFlag() != 1) {
                            c.setFlag(1);
                            needUpdate = true;
                        }

                        if (c.getId() != null && c.getId() > 0 && needUpdate) {
                            ImDbOpera.getInstance().updateFriend(c);
                            return;
                        }
                    }

                } else {
                    // Non-friend: looked up with getContact rather than getUser. A missing row is
                    // not created, the cache is not touched, and type and flag are left as they
                    // are.
                    c = ImDbOpera.getInstance().getContact(userId);

                    if (c != null) {
                        boolean needUpdate = false;

                        if (CommonUtils.isNotEmptyText(avatar) && !avatar.equals(c.gainAvatar())) {
                            c.setHeadicon(avatar);
                            needUpdate = true;
                        }

                        if (CommonUtils.isNotEmptyText(name) && !name.equals(c.getNickname())) {
                            c.setNickname(name);
                            c.updateNickPingYin(name);
                            needUpdate = true;
                        }

                        if (needUpdate) {
                            ImDbOpera.getInstance().updateFriend(c);
                            return;
                        }

                    }

                }
            }
        });

    }

    /**
     * This overload gates on a non-empty description instead of a cover, needs no activity, takes
     * the integer code and id from the caller, and shows its toast through UiUtils.
     */
    public static void sendLinkMessage(long[] userIds, String linkUrl, String title, String desc, String cover, int type,
                                       long id) {

        if (CommonUtils.isNotEmptyText(desc) && userIds != null && userIds.length > 0) {
            for (long userId : userIds) {
                SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userId, title,
                        ManagerContact.allFriends.containsKey(userId) ? 0 : 1, type, cover, desc, linkUrl, id);
                msg.setMsgStatus(0);
                ManagerConversation.getInstance().addSlothMsg(msg);
                SlothChatManager.getInstance().sendSlothMsg(msg);
            }
            UiUtils.showToastResIdWithDuration(R.string.v7, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Does nothing for a non-positive troop id, and then never calls the callback. `finished` is
     * called without a null check on every path that reports, so callers must pass one.
     */
    public static void addTroop(final long troopId, final String troopName, final String headIcon,
                                final ResultCallback finished) {

        if (troopId > 0) {
            // The recommendation record is filled in before the request, so the success path can
            // store it with the troop id, name and head icon.
            final FriendRecommend tr = new FriendRecommend();
            tr.setTroopId(troopId);
            tr.setHeadicon(headIcon);
            tr.setTroopName(troopName);

            RequestToTroopSend request = new RequestToTroopSend();
            request.setTroop_id(tr.getTroopId());

            SlothGet slothGet = new SlothGet();
            slothGet.setBody(request);

            SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                @Override
                public void onSyncGetMsgRecv(final SlothGet resultGet) throws RemoteException {
                    // A reply without a body produces no callback at all.
                    if (resultGet != null && resultGet.getBody() != null) {
                        RequestToTroopRecv recv = (RequestToTroopRecv) resultGet.getBody();

                        if (recv != null) {
                            switch (recv.getError()) {
                                // Error 0: the record is marked state 2, owned by the current
                                // user, flagged as a troop entry that is not new, and stored on
                                // the pool. The callback fires right away with the error code,
                                // without waiting for the insert.
                                case 0:
                                    tr.setState(2);
                                    tr.setUserId(SlothChat.getInstance().getUserId());
                                    tr.setUpdateTime(System.currentTimeMillis());
                                    tr.setIsTroop(1);
                                    tr.setIsNew(0);
                                    tr.setDisplayName(tr.getTroopName());

                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().insertRecommend(tr);
                                        }
                                    });
                                    finished.onResult(true, recv.getError());
                                    break;
                                // Codes 309 and 312 are reported as success together with the
                                // code, but no recommendation record is stored for them.
                                case 309:
                                case 312:
                                    finished.onResult(true, recv.getError());
                                    break;
                                default:
                                    finished.onResult(false, recv.getError());
                                    break;
                            }

                        }

                    }
                }

                @Override
                public void onSyncGetMsgSendFailed(int reason) throws RemoteException {
                    // Unlike the friend requests, the transport's failure reason is passed through
                    // to the callback here.
                    finished.onResult(false, reason);
                }
            });

        }

    }

    /**
     * Returns false for a null name or an absent group map, and false when any friend group
     * already has exactly this name. The comparison is case-sensitive: with groups "Work" and
     * "Family", "Work" gives false and "work" gives true.
     */
    public static boolean checkIsNewTroopName(String troopName) {

        if (troopName != null && ManagerContact.allFrendGroups != null) {
            for (FriendGroup fg : ManagerContact.allFrendGroups.values()) {
                if (troopName.equals(fg.getGroupName())) {
                    return false;

                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Opens the chooser with mode 4 and request code 30; the choice comes back in the caller's
     * onActivityResult under requestCode 30.
     */
    public static void chooseFriOrTroop(Activity context) {
        Intent intent = new Intent(context, ImFriChooseActivity.class);
        Bundle b = new Bundle();
        b.putInt("mode", 4);
        intent.putExtras(b);
        context.startActivityForResult(intent, 30);
    }

    public static void deleFriend(final Activity activity, long friendId, final BoolResultCallback finished) {
        // An invalid id or a null activity, and a friend missing from the cache, each show the
        // same toast and report false.
        if (friendId > 0 && activity != null) {
            final Contact c = ManagerContact.getInstance().getOneContact(friendId);

            if (c != null) {
                // The signed-in user is blocked when the anchor type is positive and the anchor
                // gender is not 1, and the friend's reserve3 is a positive time less than
                // 604,800,000 ms (seven days) ago. Example: reserve3 two days ago gives
                // 172,800,000 < 604,800,000, so the delete is refused with a toast and the
                // callback is not called.
                if (SessionManager.getInstance().getAnchorType() > 0
                        && SessionManager.getInstance().getAnchorGender() != 1
                        && c.getReserve3() > 0
                        && System.currentTimeMillis() - c.getReserve3() < 604800000L) { //如果是主播,并且要删除的是最近七天内申请的,不允许删除
                    ToastUtils.showToast(R.string.g6);
                    return;
                }


                // The confirm dialog shows the friend's display name. Only the positive button
                // sends the delete request; the negative one dismisses and reports false.
                DialogUtils.showTextTwoButtonDialog(activity, activity.getString(R.string.D9), c.gainDisplayName(),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final DeleteFriSend bodySend = new DeleteFriSend();

                                bodySend.setFriend_id(friendId);
                                // The request carries the friend id and the group id the cached
                                // contact currently belongs to.
                                bodySend.setGroup_id(c.getGroupId());

                                SlothGet slothGet = new SlothGet();
                                slothGet.setBody(bodySend);

                                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                                    @Override
                                    public void onSyncGetMsgRecv(final SlothGet object) throws RemoteException {
                                        if (object != null) {
                                            DeleteFriResultRecv body;
                                            try {
                                                body = (DeleteFriResultRecv) object.getBody();
                                                if (body != null) {
                                                    // Error codes 0 and 115 are both treated as a
                                                    // completed delete.
                                                    if (body.getError() == 0 || body.getError() == 115) {

                                                        // On the pool, the friend is removed from the cache,
                                                        // then the reply's broadcast and the contact's
                                                        // broadcast are sent, and only then does the
                                                        // callback report true.
                                                        SlothChat.getInstance().imDbOperaThreadPool
                                                                .submit(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ManagerContact.getInstance()
                                                                                .removeFriend(c.getUserId());

                                                                        activity.sendBroadcast(
                                                                                body.gainBroadCastIntent());
                                                                        activity.sendBroadcast(c.gainBroadCastIntent());

                                                                        if (finished != null) {
                                                                            finished.onResult(true);
                                                                        }

                                                                    }
                                                                });
                                                        return;
                                                    } else {
                                                        if (finished != null) {
                                                            finished.onResult(false);
                                                        }
                                                        // Other codes report false, then show a toast
                                                        // through showToast, which posts it to the UI thread
                                                        // because this runs in the reply callback.
                                                        ImUtils.showToast(activity, R.string.ge);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (finished != null) {
                                                    finished.onResult(false);
                                                }
                                                ImUtils.showToast(activity, R.string.ge);
                                            }
                                        }

                                    }

                                    @Override
                                    public void onSyncGetMsgSendFailed(int reason) throws RemoteException {
                                        // A failed send reports false without a toast.
                                        if (finished != null) {
                                            finished.onResult(false);
                                        }
                                    }
                                });

                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (finished != null) {
                                    finished.onResult(false);
                                }

                            }
                        });
                return;
            } else {

                showToast(activity, R.string.Ed);
                if (finished != null) {
                    finished.onResult(false);
                }
                return;
            }

        } else {
            showToast(activity, R.string.Ed);

            if (finished != null) {
                finished.onResult(false);
            }

            return;
        }
    }

    /**
     * Returns the cached remark only when it is non-empty. An id that is not positive or not
     * cached, or an empty remark, gives null; there is no fallback to the nickname.
     */
    public static String getFriendRemard(long userId) {

        if (userId > 0) {
            Contact c = ManagerContact.getInstance().getOneContact(userId);

            if (c != null) {
                if (c.getRemark() != null && c.getRemark().length() > 0) {
                    return c.getRemark();
                }

            }
        }

        return null;
    }

    /**
     * 修改群昵称
     *
     * @param context     a {@link Activity} object.
     * @param troopId     a long.
     */
    public static void modifyTroopNickName(final Activity context, final long troopId,
                                           final ResultCallback listener) {

        DialogUtils.showCheckDialog(context, R.string.Aa, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                InputDialog inputDialog = (InputDialog) dialog;
                if (inputDialog.getInputText() == null) {
                    inputDialog.dismiss();
                    return;
                }
                // A non-positive troop id closes the dialog without a request.
                if (troopId <= 0) {
                    inputDialog.dismiss();
                    return;
                }

                // As in the remark dialog, null or over-long text returns before the dismiss and
                // leaves the dialog open.
                String str = StringUtils.trimIdeographicSpaces(inputDialog.getInputText().toString());

                if (str == null) {
                    Toast.makeText(context, context.getString(R.string.Y9), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtils.lengthGreaterThan(str, MAX_INPUT_NAME)) {
                    Toast.makeText(context, context.getString(R.string.Z9) + MAX_INPUT_NAME, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                SlothGet slothGet = new SlothGet();
                AlterRemarkInTroopSend remarkSend = new AlterRemarkInTroopSend();
                remarkSend.setTroop_id(troopId);
                remarkSend.setNew_name_in_troop(str);

                slothGet.setBody(remarkSend);

                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                    @Override
                    public void onSyncGetMsgRecv(final SlothGet slothGet) throws RemoteException {
                        try {
                            AlterRemarkInTroopRecv bodyRecv = (AlterRemarkInTroopRecv) slothGet.getBody();
                            // Success requires content and error 0. The name passed to the
                            // listener is the one echoed in the reply's content.
                            if (bodyRecv != null && bodyRecv.getContent() != null && bodyRecv.getError() == 0) {
                                final String str = bodyRecv.getContent().getNew_name_in_troop();

                                // An empty echoed name is reported as failure with an empty
                                // string, the same value every failure path passes.
                                if (str == null || str.isEmpty()) {
                                    if (listener != null) {
                                        listener.onResult(false, "");
                                        return;
                                    }
                                    return;
                                }

                                if (listener != null) {
                                    listener.onResult(true, str);
                                    return;
                                }

                            } else {
                                if (listener != null) {
                                    listener.onResult(false, "");
                                    return;
                                }
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSyncGetMsgSendFailed(int reason) throws RemoteException {

                        if (listener != null) {
                            listener.onResult(false, "");
                            return;
                        }
                    }
                });

                inputDialog.dismiss();
            }
        });

    }

    /**
     * 申请添加朋友
     *
     * @param userId       a long.
     * @param headicon     a {@link String} object.
     * @param troopName    a {@link String} object.
     * @param localGroupId a long.
     */
    public static void sendAddFriendMsg(long userId, String headicon, String troopName, long localGroupId,
                                        final ResultCallback finished) {

        if (ManagerContact.canAddFriend()) {
            final FriendRecommend recommendInfo = new FriendRecommend();
            recommendInfo.setUserId(userId);
            recommendInfo.setHeadicon(headicon);
            // The troopName argument becomes the record's display name; the record is stored only
            // on error code 0.
            recommendInfo.setDisplayName(troopName);

            if (recommendInfo.getUserId() > 0) {
                SlothGet slothGet = new SlothGet();

                RequestAddFriSend requestAddFriSend = new RequestAddFriSend();
                requestAddFriSend.setFriend_id(recommendInfo.getUserId());
                requestAddFriSend.setAdd_to_group_id(localGroupId);

                slothGet.setBody(requestAddFriSend);

                SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
                    @Override
                    public void onSyncGetMsgRecv(final SlothGet slothGet) throws RemoteException {
                        if (slothGet != null && slothGet.getBody() != null) {
                            try {
                                RequestAddFriRecv addFriRecv = (RequestAddFriRecv) slothGet.getBody();
                                if (addFriRecv.getError() == 0) { // 表示发送成功

                                    // Error 0: state 2, current time, a non-troop entry that is
                                    // not new, inserted on the pool. The callback below does not
                                    // wait for this insert.
                                    recommendInfo.setState(2);
                                    recommendInfo.setUpdateTime(System.currentTimeMillis());
                                    recommendInfo.setIsTroop(0);
                                    recommendInfo.setIsNew(0);

                                    // 增加到数据库
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().insertRecommend(recommendInfo);
                                        }
                                    });

                                }

                                // Codes 0, 108 and 111 report success with the code; any other
                                // code reports false with the code itself.
                                if (addFriRecv.getError() == 0 || addFriRecv.getError() == 108
                                        || addFriRecv.getError() == 111) {
                                    if (finished != null) {
                                        finished.onResult(true, addFriRecv.getError());
                                        return;
                                    }
                                } else {
                                    if (finished != null) {
                                        finished.onResult(false, addFriRecv.getError());
                                        return;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // A wrong body type or any failure while reading the reply reports
                                // false with -1.
                                if (finished != null) {
                                    finished.onResult(false, -1);

                                }
                            }
                        }

                    }

                    @Override
                    public void onSyncGetMsgSendFailed(int reason) throws RemoteException {
                        // As in the remark request, a failed send reports -1, not the transport's
                        // reason.
                        if (finished != null) {
                            finished.onResult(false, -1);
                        }
                    }
                });
            }

        }

    }

    /**
     * Sends to exactly one id with subscribe flag 0, whether or not the id is a friend, and code
     * 13. Nothing is null-checked and no toast is shown.
     */
    public static void sendAiRoomMessage(Activity activity, long id, long chatId) {
        SlothMsg msg = SlothMsgFactory.createSendLinkMsg(id, activity.getString(R.string.O9),
                0, 13, "", "", activity.getString(R.string.hb), chatId);
        msg.setMsgStatus(0);
        ManagerConversation.getInstance().addSlothMsg(msg);
        SlothChatManager.getInstance().sendSlothMsg(msg);
    }

    /**
     * The activity and the owner are dereferenced unchecked; a room with no movie yet sends no
     * cover. The description joins name and age with a comma, for example "Ann" and "20" give
     * "Ann,20".
     */
    public static void sendCinemaLinkMessage(Activity activity, long[] userIds, CinemaModel model, String name,
                                             String age) {

        if (userIds != null && userIds.length > 0 && model != null) {
            for (long userId : userIds) {
                // Flag 0 for a recipient found in allFriends, 1 otherwise, computed per recipient.
                int isChatSubscribe = ManagerContact.allFriends.containsKey(userId) ? 0 : 1;

                // Code 4. The owner's user name is inserted into a resource format string with
                // String.format, and the room id goes last.
                SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userId,
                        activity.getResources().getString(R.string.Pb), isChatSubscribe, 4,
                        model.getMovie() == null ? "" : model.getMovie().getCover(), name + "," + age,
                        String.format(activity.getString(R.string.gg), model.getOwner().getUserName()),
                        model.getId());
                msg.setMsgStatus(0);
                ManagerConversation.getInstance().addSlothMsg(msg);
                SlothChatManager.getInstance().sendSlothMsg(msg);
            }
            // One toast after all recipients have been queued.
            UiUtils.showToastResId(R.string.v7);
        }

    }

    /**
     * Needs at least one id and a model. The owner is dereferenced without a check, so a model
     * without an owner throws inside the loop after earlier recipients were already sent.
     */
    public static void sendGameLinkMessage(Activity activity, long[] userIds, PlayRoomModel model, String gameName) {

        if (userIds != null && userIds.length > 0 && model != null) {
            for (long userId : userIds) {
                int isChatSubscribe = ManagerContact.allFriends.containsKey(userId) ? 0 : 1;

                // Cover falls back to "" unless the game has a non-empty cover list, in which case
                // its first entry is used.
                String coverStr = "";
                if (model.getGame() != null && model.getGame().getCoverList() != null
                        && model.getGame().getCoverList().length > 0) {
                    coverStr = model.getGame().getCoverList()[0];
                }

                // Code 9. The description is the game name plus a trailing comma, for example
                // "Chess" gives "Chess,".
                SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userId, activity.getResources().getString(R.string.Ob),
                        isChatSubscribe, 9, coverStr, gameName + ",",
                        String.format(activity.getString(R.string.De), model.getOwner().getUserName()), model.getId());
                msg.setMsgStatus(0);
                ManagerConversation.getInstance().addSlothMsg(msg);
                SlothChatManager.getInstance().sendSlothMsg(msg);
            }
            UiUtils.showToastResId(R.string.v7);
        }

    }

    /**
     * Returns silently for a null activity or an empty id array. The activity is only checked
     * here; the toast goes through UiUtils.
     */
    public static void sendLiveMessage(Activity activity, long[] userIds, String title, String coverImg, long id,
                                       boolean isLive) {

        if (activity == null || userIds == null || userIds.length < 1) {
            return;
        }

        for (long userId : userIds) {
            // The code is 2 for a live session and 3 otherwise. Two text slots get a single space
            // rather than an empty string.
            SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userId, " ",
                    ManagerContact.allFriends.containsKey(userId) ? 0 : 1, isLive ? 2 : 3, coverImg, " ", title, id);
            msg.setMsgStatus(0);
            ManagerConversation.getInstance().addSlothMsg(msg);
            SlothChatManager.getInstance().sendSlothMsg(msg);
        }
        UiUtils.showToastResIdWithDuration(R.string.v7, Toast.LENGTH_SHORT);
    }

    /**
     * Single recipient, with the subscribe flag chosen by the caller and code 10. The movie name
     * is wrapped in '#' marks after a fixed prefix, for example "X" becomes "#X#". A null or empty
     * cover becomes "".
     */
    public static void sendPrivateCinemaLinkMessage(Activity activity, long userId, int isSubscribe, long movieId, String movieName, String coverUrl) {
        SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userId, "影片#" + movieName + "#",
                isSubscribe, 10, CommonUtils.isNotEmptyText(coverUrl) ? coverUrl : "", "", activity.getResources().getString(R.string.Pb), movieId);
        msg.setMsgStatus(0);
        ManagerConversation.getInstance().addSlothMsg(msg);
        SlothChatManager.getInstance().sendSlothMsg(msg);
    }

    /**
     * Single recipient, code 11, a fixed prompt text, no cover, and the private room id as the
     * link id.
     */
    public static void sendPrivateMusicLinkMessage(Activity activity, long userId, int isSubscribe, long privateRoomId) {
        SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userId, "邀你一起听",
                isSubscribe, 11, "", "", activity.getResources().getString(R.string.Qb), privateRoomId);
        msg.setMsgStatus(0);
        ManagerConversation.getInstance().addSlothMsg(msg);
        SlothChatManager.getInstance().sendSlothMsg(msg);
    }

    /**
     * Single recipient, code 14, text from two resources, and the book id as the link id.
     */
    public static void sendPrivateWorkBenchMessage(Activity activity, long userId, int isSubscribe, long bookId) {
        SlothMsg msg = SlothMsgFactory.createSendLinkMsg(userId, activity.getResources().getString(R.string.jb),
                isSubscribe, 14, "", "", activity.getResources().getString(R.string.ib), bookId);
        msg.setMsgStatus(0);
        ManagerConversation.getInstance().addSlothMsg(msg);
        SlothChatManager.getInstance().sendSlothMsg(msg);
    }

    /**
     * Plain-text fan-out: needs non-empty text and at least one id, uses the same friend-map
     * subscribe flag, and shows one toast at the end.
     */
    public static void sendTextMessage(long[] userIds, String text) {
        if (CommonUtils.isNotEmptyText(text) && userIds != null && userIds.length > 0) {
            for (long userId : userIds) {
                SlothMsg msg = SlothMsgFactory.createSendTextSlothMsg(userId, text,
                        ManagerContact.allFriends.containsKey(userId) ? 0 : 1);
                msg.setMsgStatus(0);
                ManagerConversation.getInstance().addSlothMsg(msg);
                SlothChatManager.getInstance().sendSlothMsg(msg);
            }
            UiUtils.showToastResIdWithDuration(R.string.v7, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Posts the toast to the UI thread, so the pool and reply callbacks above can call it. A
     * failure inside makeText or show is caught and printed instead of crashing that thread.
     */
    static void showToast(final Activity context, final int res) {
        UiUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike the contact-avatar methods, the id guards run on the calling thread before anything
     * is queued.
     */
    public static void updateContactInfo(final long userId, int reserve) {

        if (userId <= 0 || userId == SessionManager.getInstance().getUserId()) {
            return;
        }

        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
            // Only a cached contact is changed. When reserve1 already equals the value, nothing is
            // written. Otherwise the value goes into the contact's reserve1 and the existing
            // conversation's reserve2.
            Contact c = ManagerContact.getInstance().getOneContact(userId);
            if (c != null) {
                if (c.getReserve1() == reserve) return;
                c.setReserve1(reserve);
                ImDbOpera.getInstance().updateFriend(c);

                Conversation conv = ManagerConversation.getInstance().getExistConversation(userId);
                if (conv != null) {
                    conv.setReserve2(reserve);
                    ImDbOpera.getInstance().updateConv(conv);
                }
            }
        });
    }


    /**
     * Acts only when the id is positive and both the nickname and the head icon are non-empty. The
     * database contact is then overwritten without comparing old values, and the in-memory cache
     * is not updated.
     */
    public static void updateUserInfo(SocialContact s) {

        if (s != null && s.getUserId() > 0 && CommonUtils.isNotEmptyText(s.getNickname()) && CommonUtils.isNotEmptyText(s.getHeadIcon())) {
            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    Contact c = ImDbOpera.getInstance().getContact(s.getUserId());

                    if (c != null) {
                        c.setHeadicon(s.getHeadIcon());
                        c.setNickname(s.getNickname());
                        c.updateNickPingYin(s.getNickname());
                        ImDbOpera.getInstance().updateFriend(c);
                    }

                }
            });
        }
    }

}
