/*
 * Feeds a grid of group chat members for ImChatInfoActivity and appends up to two placeholder
 * BaseUser cells: an add cell with temp flag 1 and a remove cell with temp flag 2. Which cells
 * appear depends on the viewer's owner or manager role and the troop's public flag, decided when
 * the constructor builds the list. getCount caps visible cells at 25, so placeholders are inserted
 * no later than index 23 or 24. Tapping the remove cell flips edit mode and refreshes, which makes
 * getView show a remove badge on each member.
 */
package com.fenvirel.im.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.im.activity.ImChatInfoActivity;
import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

public class ImChatInfoAdapter extends BaseAdapter {

    /**
     * The list passed to the constructor, with placeholders added to it directly, so a non-null
     * caller list is changed too.
     */
    private List users;
    private ImChatInfoActivity chatInfoActivity;

    /* adapter界面状态 */
    private int editMode;
    private boolean canAddMembers;
    private boolean canRemoveMembers;

    private OnAddClickListener addClickListener;
    private OnRemoveClickListener removeClickListener;
    private OnAvatarClickListener avatarClickListener;

    /**
     * isOwner routes to addOwnerEntries, which adds cells only when the troop also reports the
     * viewer as owner; everyone else goes through addManageEntries.
     */
    public ImChatInfoAdapter(List tempContact, ImChatInfoActivity activity, boolean isOwner){
        this.editMode = 0;
        this.canAddMembers = false;
        this.canRemoveMembers = false;
        this.chatInfoActivity = activity;
        if (isOwner){
            users = addOwnerEntries(tempContact);
        } else {
            users = addManageEntries(tempContact);
        }
    }

    /**
     * Placeholder with temp flag 1, which getView draws as the add cell; flag 0 marks a real
     * member.
     */
    public static final BaseUser createAddUser(){
        BaseUser user = new BaseUser();
        user.allotTempFlag(1);
        return user;
    }

    /**
     * Placeholder with temp flag 2, which getView draws as the rotated icon that toggles edit
     * mode.
     */
    public static final BaseUser createRemoveUser(){
        BaseUser user = new BaseUser();
        user.allotTempFlag(2);
        return user;
    }

    /**
     * Add is allowed for public groups or when the viewer manages or owns the troop; remove needs
     * more than one entry and an owner or manager viewer. Example: with 30 members and both
     * allowed, add goes to index 23 and remove to 24, inside the 25 visible cells, with members
     * after them hidden; with 3 members they land at 3 and 4.
     */
    public List addManageEntries(List tempContact){
        if (tempContact == null){
            tempContact = new ArrayList(5);
        }
        if (chatInfoActivity.getTroop() != null && (chatInfoActivity.getTroop().gainTroopIsPublic()
                || chatInfoActivity.getTroop().gainIsTroopManager() || chatInfoActivity.getTroop().gainIsTroopOwner())){
            canAddMembers = true;
        }
        if (chatInfoActivity != null && tempContact.size() > 1
                && (chatInfoActivity.isOwner() || chatInfoActivity.isManager())){
            canRemoveMembers = true;
        }
        BaseUser add = createAddUser();
        BaseUser remove = createRemoveUser();
        if (canAddMembers && canRemoveMembers){
            tempContact.add(Math.min(tempContact.size(), 23), add);
            tempContact.add(Math.min(tempContact.size(), 24), remove);
        } else if (canAddMembers){
            tempContact.add(Math.min(tempContact.size(), 24), add);
        }
        // Resetting here means a freshly built list always starts outside edit mode.
        editMode = 0;
        return tempContact;
    }

    /**
     * Only flips the flag; badges change only after notifyDataSetChanged, as the remove cell's
     * click handler does.
     */
    public void toggleEditMode(){
        if (editMode == 1){
            editMode = 0;
        } else {
            editMode = 1;
        }
    }

    @Override
    public int getCount() {
        // Never exceeds the list size, so every position below it is a valid index for getItem.
        return users == null ? 0 : Math.min(users.size(), 25);//只显示25个；
    }

    @Override
    public BaseUser getItem(int position) {
        return users == null ? null : (BaseUser) users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatInfoViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.y3, parent, false);
            viewHolder = new ChatInfoViewHolder();
            viewHolder.avatar = (WebImageView) convertView.findViewById(R.id.l1);
            viewHolder.avatar.setDefaultDrawable(R.mipmap.h);
            viewHolder.avatar.setMaxBitmapSize(viewHolder.avatar.getLayoutParams().width);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.BA);
            viewHolder.removeIcon = (ImageView) convertView.findViewById(R.id.z7);
            viewHolder.actionIcon = (ImageView) convertView.findViewById(R.id.sk);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChatInfoViewHolder) convertView.getTag();
        }

        // getItem is used without a null check, so the list must not contain null entries.
        final BaseUser user = getItem(position);
        String nickName = user.gainName();
        if (!TextUtils.isEmpty(nickName)){
            viewHolder.nameView.setText(nickName);
            viewHolder.nameView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameView.setVisibility(View.GONE);
        }
        String headicon = user.gainAvatar();

        if (user.gainTempFlag() == 0) {//不是添加和删除按钮；
            viewHolder.avatar.setRoundCorners(true, convertView.getResources().getColor(R.color.E));
            viewHolder.avatar.setImageUrl(headicon);
            viewHolder.avatar.setVisibility(View.VISIBLE);
            viewHolder.actionIcon.setVisibility(View.GONE);
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (avatarClickListener != null) {
                        avatarClickListener.onAvatarClick(position, view, user);
                    }
                }
            });
            if (isEditMode()) {
                viewHolder.removeIcon.setVisibility(View.VISIBLE);
                viewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (removeClickListener != null) {
                            removeClickListener.onRemoveClick(position, v, user);
                        }
                    }
                });
            } else {
                viewHolder.removeIcon.setVisibility(View.GONE);
            }
        } else {//添加或删除按钮；
            viewHolder.removeIcon.setVisibility(View.GONE);
            viewHolder.avatar.setVisibility(View.GONE);
            viewHolder.nameView.setVisibility(View.GONE);
            viewHolder.actionIcon.setVisibility(View.VISIBLE);
            if (user.gainTempFlag() == 1) {
                // One icon serves both cells: rotation is reset to 0 for add because a recycled
                // view may still carry the 45-degree rotation of the remove cell.
                viewHolder.actionIcon.setRotation(0);
                viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addClickListener != null) {
                            addClickListener.onAddClick(v);
                        }
                    }
                });
            } else {
                viewHolder.actionIcon.setRotation(45);
                viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles edit mode and refreshes so every member cell rebinds and shows
                        // or hides its badge.
                        toggleEditMode();
                        ImChatInfoAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
        return convertView;
    }

    public boolean isEditMode() {
        return editMode == 1;
    }

    /**
     * For owners, both entries go at the end, kept within the 25 cells getCount exposes. Remove is added only
     * when the list holds at least one real member besides the add entry.
     */
    public List addOwnerEntries(List tempContact) {
        // Unlike addManageEntries, this ignores manager and public status. Example for an owner
        // with an empty list: add goes to index 0, size becomes 1, and remove is skipped.
        if (tempContact == null){
            tempContact = new ArrayList(5);
        }
        if (chatInfoActivity.getTroop() != null && chatInfoActivity.getTroop().gainIsTroopOwner()){
            BaseUser add = createAddUser();
            tempContact.add(Math.min(tempContact.size(), 23), add);
            if (tempContact.size() > 1){
                BaseUser remove = createRemoveUser();
                tempContact.add(Math.min(tempContact.size(), 24), remove);
            }
        }
        editMode = 0;
        // The list can only be empty here when the troop does not report the viewer as owner and
        // no members were passed, since an owner always gets the add cell.
        if (tempContact.isEmpty()){
            chatInfoActivity.hideMemberViews();
        }
        return tempContact;
    }

    public void setAddClickListener(OnAddClickListener listener) {
        this.addClickListener = listener;
    }

    public void setRemoveClickListener(OnRemoveClickListener listener) {
        this.removeClickListener = listener;
    }

    public void setAvatarClickListener(OnAvatarClickListener listener) {
        this.avatarClickListener = listener;
    }

    /**
     * Holder filled once at inflation and reused through the view tag for both member and
     * placeholder cells.
     */
    private static class ChatInfoViewHolder {
        WebImageView avatar;
        TextView nameView;
        ImageView removeIcon;
        ImageView actionIcon;
    }

    /**
     * Fired by the add cell, which has no member behind it, so no position or user is passed.
     */
    public interface OnAddClickListener {
        void onAddClick(View v);
    }

    /**
     * Fired by a member's badge in edit mode, with that member's position and object.
     */
    public interface OnRemoveClickListener {
        void onRemoveClick(int position, View v, BaseUser user);
    }

    /**
     * Fired by a member's avatar in either mode; placeholder cells hide the avatar, so it never
     * fires for them.
     */
    public interface OnAvatarClickListener{
        void onAvatarClick(int position, View v, BaseUser user);
    }
}
