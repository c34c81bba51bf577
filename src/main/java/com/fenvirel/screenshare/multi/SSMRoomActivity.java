/*
 * Shows a multi-user screen-share room as a two-column grid of square member cells. The member
 * list is rebuilt from the controller's roomMembers on creation and on every state or membership
 * callback, and each cell is drawn from the controller's per-user state and owner id. Mute toggles
 * a peer's audio through ScreenShareMultiManager, kick asks for confirmation and then calls
 * kickUser, and a stop callback finishes the activity.
 */
package com.fenvirel.screenshare.multi;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareState;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import listener.RoomStateListener;

import app.util2.ScreenInfo;
import app.util2.BitmapUtil;
import app.util2.DialogUtils;

public class SSMRoomActivity extends BaseActivity {

    private GridView gridView;
    private RoomMemberAdapter adapter;
    /**
     * The adapter reads this list directly; refreshMembers clears and refills it rather than
     * replacing it, so the adapter keeps seeing the same object.
     */
    private List<RoomMemberModel> members = new ArrayList<>();
    /**
     * Read once when the activity object is constructed and used to single out the current user in
     * ordering and button visibility.
     */
    private long selfUserId = SessionManager.getInstance().getUserId();

    @Override
    protected int myLayoutId() {
        return R.layout.activity_ssm_room;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ssm_room_title);
        gridView=findViewById(R.id.ssm_room_grid);
        adapter=new RoomMemberAdapter();
        gridView.setAdapter(adapter);
        refreshMembers();
        // State and membership changes both lead to the same full rebuild.
        ScreenShareController.getInstance().setStateListener(new RoomStateListener() {
            @Override
            public void onStateChange() {
                refreshMembers();
            }

            @Override
            public void onMembersChanged() {
                refreshMembers();
            }

            @Override
            public void onStop() {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Example: roomMembers 5, 7, 3, 9 with owner 7 and self 3 gives 5, 9 from the loop, then 3, 5,
     * 9 after inserting self, then 7, 3, 5, 9 after inserting the owner. If the current user is
     * also the owner, the first branch claims them as self, ownerModel stays null, and they end up
     * alone at the front.
     */
    private void refreshMembers(){
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Cleared first so repeated refreshes do not append duplicates of members already
                // listed.
                members.clear();
                long multiOwnerId = ScreenShareController.getInstance().getMultiOwnerId();
                RoomMemberModel selfModel=null,ownerModel = null;
                for (RoomMemberModel model:ScreenShareController.getInstance().roomMembers) {
                    if(model.getUserId()==selfUserId){
                        selfModel=model;
                    }else if(model.getUserId()==multiOwnerId){
                        ownerModel=model;
                    }else {
                        members.add(model);
                    }
                }
                // Owner goes first, then the current user, then everyone else
                if(selfModel!=null)
                    members.add(0,selfModel);
                if(ownerModel!=null){
                    members.add(0,ownerModel);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }


    class RoomMemberAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public RoomMemberModel getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as id, so an id names a slot, not a member, and can point to
            // someone else after a refresh.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MemberViewHolder holder;
            // Only a freshly inflated cell is sized, bound to a holder and has its mute button
            // unselected; a recycled cell reuses the holder stored in its tag.
            if(convertView==null){
                holder=new MemberViewHolder();
                convertView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ssm_room_member,parent,false);
                convertView.setTag(holder);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                // Square side is half of the screen width minus 35dp: with a 1080-pixel screen and
                // dpToPx(35) giving 105, each side is (1080 - 105) / 2 = 487 pixels after integer
                // division.
                layoutParams.height=layoutParams.width=(ScreenInfo.screenWidth - BitmapUtil.dpToPx(35)) / 2;
                convertView.setLayoutParams(layoutParams);
                holder.avatar=convertView.findViewById(R.id.member_avatar);
                holder.nameText=convertView.findViewById(R.id.member_name);
                holder.offlineOverlay=convertView.findViewById(R.id.member_offline);
                holder.kickButton=convertView.findViewById(R.id.member_kick);
                holder.muteButton=convertView.findViewById(R.id.member_mute);
                holder.muteButton.setSelected(false);
            }else {
                holder=(MemberViewHolder) convertView.getTag();
            }
            final RoomMemberModel member = getItem(position);
            // Connection state drives visibility: only a CONNECTED member other than the current
            // user gets a mute button, a kick button also needs the current user to be the owner,
            // and the offline overlay covers any non-CONNECTED member except the current user.
            final ScreenShareState state = ScreenShareController.getInstance().getUserState(member.getUserId());
            boolean isOnline = state==ScreenShareState.CONNECTED;
            holder.avatar.setRoundCornersPixels(true, 0, BitmapUtil.dpToPx(5));
            holder.avatar.setImageUrl(member.getHeadIcon());
            holder.nameText.setText(member.getUserName());
            holder.muteButton.setVisibility(isOnline&&member.getUserId()!=selfUserId? View.VISIBLE:View.GONE);
            if (selfUserId == ScreenShareController.getInstance().getMultiOwnerId()) {
                holder.kickButton.setVisibility(isOnline&&member.getUserId()!=selfUserId?View.VISIBLE:View.GONE);
            }else {
                holder.kickButton.setVisibility(View.GONE);
            }
            if (state != ScreenShareState.CONNECTED&&member.getUserId()!=selfUserId) {
                holder.offlineOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.offlineOverlay.setVisibility(View.GONE);
            }
            final ImageView muteButton1 = holder.muteButton;
            holder.muteButton.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {
                    // Selection flips and the new state is sent as the enabled flag: from
                    // unselected, a tap selects the button and calls setPeerAudioEnabled with
                    // true.
                    boolean isSelected = muteButton1.isSelected();
                    muteButton1.setSelected(!isSelected);
                    ScreenShareMultiManager.getInstance().setPeerAudioEnabled(member.getUserId(),!isSelected);
                }
            });
            holder.kickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // kickUser runs only when the dialog's click listener fires, not on the tap
                    // itself.
                    DialogUtils.showSimpleDialog(SSMRoomActivity.this, "确定踢出该用户？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ScreenShareController.getInstance().kickUser(member.getUserId());
                        }
                    });
                }
            });
            return convertView;
        }

        /**
         * Caches a cell's child views so recycled cells skip findViewById lookups.
         */
        class MemberViewHolder{
            WebImageView avatar;
            TextView nameText;
            ImageView kickButton;
            ImageView muteButton;
            View offlineOverlay;
        }
    }
}
