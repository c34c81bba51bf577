/*
 * Shows a chat room conversation passed in as JSON, with its name, composite avatar and a
 * horizontal member strip, and offers rename, invite and quit actions. onCreate registers a
 * RoomEventListener for the room id with ChatRoomManager and then calls ChatRoomManager.onResult
 * for that room. A room info reply fills the member strip and rebuilds the avatar. A join or leave
 * reply with operType 0 deletes the local conversation and closes the screen. Each rename and
 * avatar rebuild is written through ImDbOpera, copied into ManagerConversation's in-memory entry
 * and announced with a modify broadcast. The listener is unregistered after any join or leave
 * reply and again in onDestroy.
 */
package com.fenvirel.im.activity;

import app.dialog.InputDialog;
import app.dialog.ShareDialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

import chatroom.ChatRoomManager;
import chatroom.RoomEventListener;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ToastUtils;

public class RoomConversationInfoActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView memberList;
    private MemberAdapter memberAdapter;
    /**
     * Parsed from the "data" intent extra. When no object results, onCreate finishes early and
     * onDestroy skips unregistering.
     */
    private RoomConversation conversation;
    private View renameButton;
    private WebImageView avatarView;
    private TextView nameView;
    private View inviteButton;
    private View quitButton;

    @Override
    protected int myLayoutId() {
        return R.layout.D0;
    }

    /**
     * Asks the server for a shareable room link, with room_id set to the conversation id. On
     * success it opens a ShareDialog carrying that url, the conversation id and a title made from
     * R.string.I1 and the current user's nickname, cut by truncateToByteWidth to a width of 12. A
     * failed request only shows the generic error toast.
     */
    private void showInviteDialog() {
        HashMap<String, Object> param = new HashMap<>();
        param.put("room_id", conversation.getConversationId());
        new ApiRequest("api/room/generate_chat_room", param).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int rspStat, String errInfo) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.ge);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // The url is read directly from the reply's data object and cast to String.
                String url = (String) request.getDataObject().get("url");
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        String nick = SessionManager.getInstance().getCurrentUserOrRestore().getNickname();
                        String format = String.format(RoomConversationInfoActivity.this.getString(R.string.I1), CommonUtils.truncateToByteWidth(12, nick));
                        String tip = RoomConversationInfoActivity.this.getString(R.string.G1);
                        String shareText = RoomConversationInfoActivity.this.getString(R.string.H1);
                        new ShareDialog(RoomConversationInfoActivity.this, shareText,
                                url, "", format, tip,
                                6, conversation.getConversationId())
                                .show();
                    }
                });
            }
        }).sendRequest(0);
    }

    @Override
    public void onClick(View v) {
        // The three buttons share this listener and are told apart by object identity.
        if (v == renameButton) {
            DialogUtils.showCheckDialog(this, R.string.hf, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputDialog d = (InputDialog) dialog;
                    // The input is trimmed, so whitespace-only text counts as empty and shows
                    // R.string.Y9 instead of renaming.
                    String toString = d.getInputText().toString().trim();
                    if (CommonUtils.isNotEmptyText(toString)) {
                        // currentClicked is the same object as conversation, so the rename changes
                        // the field too. The new name is then saved to the database, copied into
                        // the in-memory list entry and broadcast.
                        RoomConversation currentClicked = conversation;
                        currentClicked.setConvName(toString);
                        nameView.setText(toString);
                        ImDbOpera.getInstance().updateRoomConv(currentClicked);
//                            更新内存里的列表
                        ManagerConversation.getInstance().getRoomConversation(currentClicked.getConversationId()).setConvName(toString);
//                            发送修改广播
                        ManagerConversation.getInstance().sendRoomConvModifyBroadCast(currentClicked.getConversationId());
                    } else {
                        ToastUtils.show(R.string.Y9);
                    }
                }
            });
        } else if (v == quitButton) {
            DialogUtils.showNonCancelableDialog(this, R.string.F1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming quit only sends the leave request; the conversation is removed
                    // later, in onJoinInOut, when the reply arrives.
                    ChatRoomManager.getInstance().sendMemberInOut(10, SessionManager.getInstance().getUserId(),
                            conversation.getConversationId(), false);
                }
            }, true);
        } else if (v == inviteButton) {
            showInviteDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.Pg);

        conversation = JSON.parseObject(getIntent().getStringExtra("data"), RoomConversation.class);
        if (conversation == null) {
            finish();
            return;
        }

        memberList = findViewById(R.id.Jm);
        // Members are laid out in a single horizontal row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        memberList.setLayoutManager(layoutManager);
        memberAdapter = new MemberAdapter();
        memberList.setAdapter(memberAdapter);

        renameButton = findViewById(R.id.Gm);
        renameButton.setOnClickListener(this);
        inviteButton = findViewById(R.id.Lm);
        inviteButton.setOnClickListener(this);
        quitButton = findViewById(R.id.Hm);
        quitButton.setOnClickListener(this);

        avatarView = findViewById(R.id.Im);
        nameView = findViewById(R.id.Km);
        // An empty stored name falls back to R.string.hg formatted with the conversation id.
        if (CommonUtils.isNotEmptyText(conversation.getConvName()))
            nameView.setText(conversation.getConvName());
        else
            nameView.setText(String.format(getString(R.string.hg), conversation.getConversationId()));
        avatarView.setCircleAvatarImageUrls(conversation.getConvHeadicon());

        // The listener is registered under the conversation id before the onResult call at the end
        // of onCreate, so a reply cannot arrive before anyone is listening.
        ChatRoomManager.getInstance().registerCallBack(conversation.getConversationId(), new RoomEventListener() {
            @Override
            public void onRoomCreated(int operType, int respCode, ChatRoomModel roomModel) {

            }

            @Override
            public void onJoinInOut(int operType, int respCode, ChatRoomModel roomModel) {
                // operType 0 removes the conversation from memory, broadcasts the change and
                // returns result 1000 to the caller before closing. Every join or leave reply,
                // whatever its operType, then unregisters the listener.
                if (operType == 0) {
//                    删除conv并发送广播接收器，然后finish
                    long convId = conversation.getConversationId();
                    ManagerConversation.getInstance().deleteRoomConversation(convId);
                    ManagerConversation.getInstance().sendRoomConvModifyBroadCast(convId);
                    setResult(1000);
                    RoomConversationInfoActivity.this.finish();
                }
                ChatRoomManager.getInstance().unregisterCallBack(String.valueOf(conversation.getConversationId()));
            }

            @Override
            public void onRoomInfoGot(int operType, int respCode, ChatRoomModel roomModel) {
                // The member strip and avatar are rebuilt inside BitmapUtil.runOnWorker. roomModel
                // must hold at least getMemberNumber members, because the loop indexes getMembers
                // up to that count.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        memberAdapter.setMembers(roomModel.getMembers());

//拼接头像并更新conv
                        StringBuilder sb = new StringBuilder();
                        int memberNum = roomModel.getMemberNumber();
                        String[] headIcons = new String[memberNum];
                        for (int i = 0; i < memberNum; i++) {
                            headIcons[i] = roomModel.getMembers()[i].getHeadIcon();
                        }

                        // Joins the head icons of at most the first four members, skipping empty
                        // ones, with ChatConfig.GLOBAL_SEPATATOR placed only between kept icons.
                        // For example, icons a, empty, c, d, e give j = 4 and the string a, c, d
                        // joined by two separators. If all four are empty, the result is an empty
                        // string.
                        for (int i = 0, j = Math.min(4, memberNum); i < j; i++) {
                            String h = headIcons[i];
                            if (CommonUtils.isEmptyText(h))
                                continue;
                            if (!sb.toString().equals(""))
                                sb.append(ChatConfig.GLOBAL_SEPATATOR);
                            sb.append(h);
                        }
                        String newError = sb.toString();
                        // The new avatar string is stored on conversation, shown, saved, copied
                        // into the in-memory entry and broadcast, in the same order as a rename.
                        conversation.setConvHeadicon(newError);
                        avatarView.setCircleAvatarImageUrls(newError);
                        ImDbOpera.getInstance().updateRoomConv(conversation);
//                            更新内存里的列表
                        ManagerConversation.getInstance().getRoomConversation(conversation.getConversationId()).setConvHeadicon(newError);
//                            发送修改广播
                        ManagerConversation.getInstance().sendRoomConvModifyBroadCast(conversation.getConversationId());
                    }
                });
            }
        });
        ChatRoomManager.getInstance().onResult(10, conversation.getConversationId());
    }

    @Override
    protected void onDestroy() {
        // conversation is null only when onCreate finished early, and in that case no listener was
        // registered.
        if (conversation != null)
            ChatRoomManager.getInstance().unregisterCallBack(String.valueOf(conversation.getConversationId()));
        super.onDestroy();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        public WebImageView avatarView;
        public TextView nameView;

        public MemberViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.Up);
            avatarView = v.findViewById(R.id.Tp);

            // Avatars get rounded corners drawn in color R.color.E.
            avatarView.setRoundCorners(true,
                    RoomConversationInfoActivity.this.getBaseContext().getResources().getColor(R.color.E));
        }
    }

    class MemberAdapter extends RecyclerView.Adapter<MemberViewHolder> {

        /**
         * Null until the first room info reply; getItemCount reports 0 until then.
         */
        private RoomMemberModel[] members;

        /**
         * Replaces the whole array and redraws every row; the array is kept as passed in.
         */
        public void setMembers(RoomMemberModel[] members) {
            this.members = members;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return (members == null) ? 0 : members.length;
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.o5, parent, false);
            return new MemberViewHolder(v);
        }

        /**
         * Shows one member's head icon and user name. position stays within members because
         * getItemCount bounds it.
         */
        public void bindMember(MemberViewHolder holder, int position) {
            RoomMemberModel member = members[position];
            holder.avatarView.setImageUrl(member.getHeadIcon());
            holder.nameView.setText(member.getUserName());
        }

        @Override
        public void onBindViewHolder(MemberViewHolder holder, int position) {
            bindMember(holder, position);
        }
    }
}
