/*
 * Backs list views of people to add, incoming friend or group requests, and groups, holding
 * FriendRecommend rows; the constructor's mode picks which of three row bindings getView uses.
 * Rows arrive through refreshFriendList, which replaces the list and marks entries ManagerContact
 * already knows, or through loadFromDb, which reads up to 20 records on the IM database pool and
 * passes them through the internal recommend listener to applyFriendList. Both update paths post
 * to the main thread before touching friends and calling notifyDataSetChanged. Avatar and button
 * taps go to whichever action or request listener the caller has set.
 */
package com.fenvirel.im.adapter;

import app.util2.Logger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;

public class ImAddFriendAdapter extends BaseAdapter {

    /**
     * Adapter modes passed to the constructor; FRIEND and TROOP bind the same contact row layout,
     * RECOMMEND binds the request row layout.
     */
    private static final int FRIEND = 0;
    private static final int RECOMMEND = 1;
    private static final int TROOP = 2;

    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it 0, which
     * equals FRIEND, and leaves friends null, so getCount reports 0 until a list is applied.
     */
    private int adapterType;
    /**
     * Raw list whose elements getItem casts to FriendRecommend, so any other element type fails at
     * bind time. It is replaced by a new ArrayList copy of an incoming list, or by null when that
     * list is null.
     */
    private List friends;
    private FriendActionListener actionListener;
    private FriendRequestListener friendRequestListener;
    /**
     * Created only for RECOMMEND adapters and is the sole receiver of loadFromDb results, so in
     * other modes loaded rows are discarded.
     */
    private FriendRecommendListener recommendListener;

    /**
     * Label sets built on first use by getNormalStrings and getTroopStrings, then reused on every
     * bind.
     */
    private StateTexts normalStrings;
    private StateTexts troopStrings;

    public ImAddFriendAdapter(){}

    /**
     * Fixes the mode for this adapter's lifetime; getView's holder casts on recycled rows rely on
     * the mode never changing.
     */
    public ImAddFriendAdapter(int which){
        this.adapterType = which;
        this.friends = new ArrayList();
        if (adapterType == RECOMMEND){
            recommendListener = new FriendRecommendListener() {
                @Override
                public void onLoadSucceed(List data, boolean bool) {
                    Logger.log("sloth, onFriendRecommendLoad回调成功 onLoadSucceed");
                    if (data != null && !data.isEmpty()) {
                        applyFriendList(data, bool);
                    }
                }

                @Override
                public void onLoadFailed() {
                    Logger.log("sloth, 从数据库加载FriendRecommend数据出错！");
                }
            };
        }
    }


    /**
     * Resolves each state label from the app context. Only the RECOMMEND branch fills state9Text,
     * so it stays null in the FRIEND set, and any other mode returns null.
     */
    private StateTexts createStrings(int which){
        StateTexts s = new StateTexts();
        if (which == RECOMMEND){
            s.state3Text = SlothChat.getInstance().getAppContext().getString(R.string.y7);
            s.state4Text = SlothChat.getInstance().getAppContext().getString(R.string.z7);
            s.state2Text = SlothChat.getInstance().getAppContext().getString(R.string.D7);
            s.state5Text = SlothChat.getInstance().getAppContext().getString(R.string.E7);
            s.state6Text = SlothChat.getInstance().getAppContext().getString(R.string.F7);
            s.state7Text = SlothChat.getInstance().getAppContext().getString(R.string.G7);
            s.state9Text = SlothChat.getInstance().getAppContext().getString(R.string.H7);
            return s;
        }
        if (which == FRIEND){
            s.state3Text = SlothChat.getInstance().getAppContext().getString(R.string.I7);
            s.state4Text = SlothChat.getInstance().getAppContext().getString(R.string.J7);
            s.state2Text = SlothChat.getInstance().getAppContext().getString(R.string.K7);
            s.state5Text = SlothChat.getInstance().getAppContext().getString(R.string.A7);
            s.state6Text = SlothChat.getInstance().getAppContext().getString(R.string.B7);
            s.state7Text = SlothChat.getInstance().getAppContext().getString(R.string.C7);
            return s;
        }
        return null;
    }


    /**
     * Example without clearing: friends holds 21 rows and 20 new rows arrive; the last old row is
     * dropped and the 20 appended, giving 40. When the list is empty, null or has just been
     * cleared, it is replaced by a copy of recommend instead.
     */
    public void applyFriendList(List recommend, boolean isCleared) {
        // Posted to the main thread because loadFromDb delivers results from a pool thread, and
        // adapter data must change on the thread where the list view reads it.
        BitmapUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                //需要时先清空列表；
                if (isCleared && friends != null){
                    friends.clear();
                }
                // An emptied or unset list is taken over whole; a null recommend makes friends
                // null and getCount return 0.
                if (friends == null || friends.isEmpty()){
                    friends = recommend != null ? new ArrayList(recommend) : null;
                } else {
                    // Appending to a non-empty list returns early, and when there are no new rows
                    // it does not notify at all.
                    if (recommend != null && !recommend.isEmpty()){
                        //移除最后一项后追加新数据；
                        friends.remove(friends.size()-1);
                        friends.addAll(recommend);
                        ImAddFriendAdapter.this.notifyDataSetChanged();
                    }
                    return;
                }
                ImAddFriendAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public FriendRecommend getItem(int position) {
        // Past the end this returns null so getView can return the row without binding.
        if (friends == null || position > friends.size()-1){
            return null;
        }
        return (FriendRecommend) friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each mode inflates its own layout and stores a matching holder in the view tag, so the
        // cast on a recycled view matches the holder type created in that same branch.
        if (adapterType == FRIEND){
            ContactViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.t3, parent, false);
                viewHolder = new ContactViewHolder();
                viewHolder.avatar = (WebImageView) convertView.findViewById(R.id.l1);
                viewHolder.avatar.setDefaultDrawable(R.mipmap.h);
                // Uses the avatar's declared layout width as the largest bitmap it will decode.
                viewHolder.avatar.setMaxBitmapSize(viewHolder.avatar.getLayoutParams().width);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.BA);
                viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.nA);
                viewHolder.actionButton = (Button) convertView.findViewById(R.id.z);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.bb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }

            final FriendRecommend recommend = getItem(position);
            if (recommend == null){
                return convertView;
            }
            final String nickName = recommend.getDisplayName();
            String headicon = recommend.getHeadicon();
            int state = recommend.getState();
            viewHolder.nameView.setText(nickName);
            // The subtitle is hidden under the four-tab layout; otherwise it shows the item's
            // reserve3 value prefixed with "App: ".
            if (AppConfig.isFourTabLayout()) {
                viewHolder.subtitleView.setVisibility(View.GONE);
            } else {
                viewHolder.subtitleView.setVisibility(View.VISIBLE);
                viewHolder.subtitleView.setText("App: " + recommend.getReserve3());
            }
            viewHolder.avatar.setRoundCorners(true, convertView.getResources().getColor(R.color.R));
            viewHolder.avatar.setImageUrl(headicon);
            // Reattached on every bind so a recycled row reports its current position and item
            // rather than the ones it was first built for.
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null){
                        actionListener.onAvatarClick(position, view, recommend);
                    }
                }
            });

            // State 0 shows the action button, while 1 and 2 swap it for a status label; any other
            // state leaves visibility and text as the recycled row had them. The button listener
            // is attached only when actionListener is already set at bind time.
            if (state == 0){
                viewHolder.statusView.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                if (actionListener != null){
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionListener.onActionClick(position, view, recommend);
                        }
                    });
                }
            } else {
                // State 1 is the value refreshFriendList assigns to users ManagerContact already
                // lists as friends.
                if (state == 1){
                    viewHolder.actionButton.setVisibility(View.GONE);
                    viewHolder.statusView.setText(R.string.w7);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                } else if (state == 2){
                    viewHolder.actionButton.setVisibility(View.GONE);
                    viewHolder.statusView.setText(R.string.v7);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                }
            }
        } else if (adapterType == RECOMMEND){
            RequestViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.M3, parent, false);
                viewHolder = new RequestViewHolder();
                viewHolder.avatar = (WebImageView) convertView.findViewById(R.id.Fd);
                viewHolder.avatar.setDefaultDrawable(R.mipmap.h);
                viewHolder.avatar.setMaxBitmapSize(viewHolder.avatar.getLayoutParams().width);
                viewHolder.stateView = (TextView) convertView.findViewById(R.id.Kd);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.Id);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.Gd);
                viewHolder.acceptButton = (Button) convertView.findViewById(R.id.Ed);
                viewHolder.ignoreButton = (Button) convertView.findViewById(R.id.Hd);
                viewHolder.hintView = (TextView) convertView.findViewById(R.id.Jd);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RequestViewHolder) convertView.getTag();
            }

            final FriendRecommend recommend = getItem(position);
            if (recommend == null){
                return convertView;
            }
            String headicon = recommend.getHeadicon();
            // When the item has no head icon, falls back to the signed-in user's own icon from
            // SessionManager.
            if (CommonUtils.isEmptyText(headicon)) {
                headicon = SessionManager.getInstance().getUser().getHeadIcon();
            }
            final String nickName = recommend.getDisplayName();
            final long updateTime = recommend.getUpdateTime();
            viewHolder.avatar.setRoundCorners(true, convertView.getResources().getColor(R.color.R));
            viewHolder.avatar.setImageUrl(headicon);
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Avatar taps go to the same onRequestAction callback as the accept and ignore
                    // buttons; the receiver can tell them apart only by the view passed in.
                    friendRequestListener.onRequestAction(position, view, recommend);
                }
            });

            // updateTime is taken as milliseconds since the epoch, as the Date constructor
            // expects.
            viewHolder.timeView.setText(TimeFormat.formatSmartTime(new Date(updateTime)));
            if (recommend.getIsTroop() == 1) {
                viewHolder.nameView.setText(recommend.getTroopName());
            } else {
                viewHolder.nameView.setText(nickName);
            }

            final StateTexts strings;
            // isTroop equal to 1 marks a group entry: the name comes from troopName and the labels
            // from the group string set.
            if (recommend.getIsTroop() == 1) {
                strings = getTroopStrings();
            } else {
                strings = getNormalStrings();
            }
            // Only state 5 shows the accept and ignore buttons; states 3, 4 and 6 to 10 show a
            // hint line, while 0 and 2 hide it. States 7 and 8 share a label, as do 9 and 10, but
            // their hints differ. State 0 sets no label text and unlisted states change nothing,
            // so the recycled row's label remains.
            int state = recommend.getState();
            switch (state) {
                case 0:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(strings.state3Text);
                    viewHolder.hintView.setText(R.string.t7);
                    break;
                case 4:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(strings.state4Text);
                    viewHolder.hintView.setText(R.string.s7);
                    break;
                case 2:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.INVISIBLE);
                    viewHolder.stateView.setText(strings.state2Text);
                    break;
                case 5:
                    viewHolder.acceptButton.setVisibility(View.VISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.VISIBLE);
                    viewHolder.hintView.setVisibility(View.INVISIBLE);
                    // Both buttons call the same callback and are wired only if
                    // friendRequestListener is set at bind time; the receiver tells accept from
                    // ignore by the view it is given.
                    if (friendRequestListener != null) {
                        viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                friendRequestListener.onRequestAction(position, view, recommend);
                            }
                        });
                        viewHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                friendRequestListener.onRequestAction(position, view, recommend);
                            }
                        });
                    }
                    viewHolder.stateView.setText(strings.state5Text);
                    break;
                case 6:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(strings.state6Text);
                    viewHolder.hintView.setText(R.string.q7);
                    break;
                case 7:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(strings.state7Text);
                    viewHolder.hintView.setText(R.string.r7);
                    break;
                case 8:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(strings.state7Text);
                    viewHolder.hintView.setText(R.string.u7);
                    break;
                case 9:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(strings.state9Text);
                    viewHolder.hintView.setText(R.string.r7);
                    break;
                case 10:
                    viewHolder.acceptButton.setVisibility(View.INVISIBLE);
                    viewHolder.ignoreButton.setVisibility(View.INVISIBLE);
                    viewHolder.hintView.setVisibility(View.VISIBLE);
                    viewHolder.stateView.setText(strings.state9Text);
                    viewHolder.hintView.setText(R.string.q7);
                    break;
            }
        } else if (adapterType == TROOP){
            ContactViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.t3, parent, false);
                viewHolder = new ContactViewHolder();
                viewHolder.avatar = (WebImageView) convertView.findViewById(R.id.l1);
                viewHolder.avatar.setMaxBitmapSize(viewHolder.avatar.getLayoutParams().width);
                viewHolder.avatar.setDefaultDrawable(R.mipmap.h);
                // Round corners and the button text are set once at inflation, whereas FRIEND mode
                // sets corners on every bind.
                viewHolder.avatar.setRoundCorners(true, convertView.getResources().getColor(R.color.R));
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.BA);
                viewHolder.actionButton = (Button) convertView.findViewById(R.id.z);
                viewHolder.actionButton.setText(R.string.h);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.bb);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }

            final FriendRecommend recommend = getItem(position);
            if (recommend == null){
                return convertView;
            }
            String troopName = recommend.getTroopName();
            String headicon = recommend.getHeadicon();
            // Same fallback to the signed-in user's head icon as RECOMMEND mode when the group has
            // none.
            if (CommonUtils.isEmptyText(headicon)) {
                headicon = SessionManager.getInstance().getUser().getHeadIcon();
            }
            int state = recommend.getState();
            viewHolder.nameView.setText(troopName);
            viewHolder.avatar.setCircleAvatarImageUrls(headicon);

            // State 0 offers the action button; 2, 21 and 22 show a status label instead; any
            // other value leaves the recycled row unchanged.
            if (state == 0){
                viewHolder.statusView.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                if (actionListener != null){
                    viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            actionListener.onActionClick(position, view, recommend);
                        }
                    });
                }
            } else {
                if (state == 2){
                    viewHolder.actionButton.setVisibility(View.GONE);
                    viewHolder.statusView.setText(R.string.v7);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                } else if (state == 21) {
                    viewHolder.actionButton.setVisibility(View.GONE);
                    viewHolder.statusView.setText(R.string.O7);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                } else if (state == 22){
                    viewHolder.actionButton.setVisibility(View.GONE);
                    viewHolder.statusView.setText(R.string.N7);
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With an unknown mode no layout applies, so this logs and returns null as the row
            // view.
            Logger.log("sloth, adapter类型出错误！");
            return null;
        }
        return convertView;
    }

    /**
     * Builds and caches the FRIEND label set on first use; RECOMMEND rows that are not groups read
     * their labels from it.
     */
    public StateTexts getNormalStrings() {
        if (normalStrings == null){
            normalStrings = createStrings(FRIEND);
        }
        return normalStrings;
    }

    /**
     * @param isCleared 是否先清空当前列表；
     */
    public synchronized void loadFromDb(final long userId, final boolean isCleared) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            public void run() {
                try {
                    List recommendList = ImDbOpera.getInstance().loadFriendRecommend(20, userId);
                    if (recommendListener != null) {
                        recommendListener.onLoadSucceed(recommendList, isCleared);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (recommendListener != null){
                        recommendListener.onLoadFailed();
                    }
                }
            }
        });
    }

    /**
     * Unlike applyFriendList, this always replaces the list and always notifies, even when
     * contactList is null or empty. The item changes below are made on the FriendRecommend objects
     * themselves, which the shallow ArrayList copy shares with the caller's list.
     */
    public void refreshFriendList(final List contactList) {
        BitmapUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                //用新数据替换内部列表；
                friends = contactList != null ? new ArrayList(contactList) : null;

                if (friends != null && !friends.isEmpty()){
                    if (adapterType == FRIEND){
                        //移除当前用户自己，已是好友的标记为状态1；
                        FriendRecommend blankRecommend = null;
                        for (Object obj : friends) {
                            FriendRecommend recommend = (FriendRecommend) obj;
                            if (recommend.getUserId() == SlothChat.getInstance().getUserId()){
                                blankRecommend = recommend;
                            } else if (ManagerContact.getInstance().hasFriend(recommend.getUserId())){
                                recommend.setState(1);
                            }
                        }
                        if (blankRecommend != null){
                            friends.remove(blankRecommend);
                        }
                    } else if (adapterType == TROOP){
                        for (Object obj : friends) {
                            FriendRecommend recommend = (FriendRecommend) obj;
                            // Groups ManagerContact already holds get state 21, which getView
                            // shows as a status label instead of the action button.
                            if (ManagerContact.getInstance().hasTroop(recommend.getTroopId())){
                                recommend.setState(21);
                            }
                        }
                    }
                }
                notifyDataSetChanged();
                Logger.logFormat("sloth, 刷新friends: %s", friends);
            }
        });
    }

    /**
     * Builds the group label set from the RECOMMEND branch of createStrings, which is the only
     * branch that fills state9Text.
     */
    public StateTexts getTroopStrings() {
        if (troopStrings == null){
            troopStrings = createStrings(RECOMMEND);
        }
        return troopStrings;
    }

    /**
     * Labels for RECOMMEND-mode request states, named by state number; fields createStrings does
     * not fill stay null.
     */
    private static class StateTexts {
        String state2Text;
        String state3Text;
        String state4Text;
        String state5Text;
        String state6Text;
        String state7Text;//状态7和8共用
        String state9Text;//状态9和10共用
    }

    /**
     * Read at bind time; rows bound before this is set get no action-button listener until they
     * are bound again.
     */
    public void setActionListener(FriendActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Also read at bind time for the accept and ignore buttons, but avatar taps in RECOMMEND mode
     * call it without a null check.
     */
    public void setFriendRequestListener(FriendRequestListener listener) {
        this.friendRequestListener = listener;
    }

    /**
     * Internal callback from loadFromDb, called on the pool thread; bool carries the isCleared
     * flag, and onLoadSucceed hands off to applyFriendList, which does the main-thread posting.
     */
    public interface FriendRecommendListener{
        void onLoadSucceed(List data, boolean bool);
        void onLoadFailed();
    }

    /**
     * Used by FRIEND and TROOP rows for the action button; onAvatarClick fires only from FRIEND
     * rows.
     */
    public interface FriendActionListener {
        void onAvatarClick(int position, View v, FriendRecommend recommend);

        void onActionClick(int position, View v, FriendRecommend recommend);
    }

    /**
     * Used by RECOMMEND rows for avatar, accept and ignore taps alike.
     */
    public interface FriendRequestListener{
        void onRequestAction(int position, View v, FriendRecommend recommend);
    }

    /**
     * Shared by FRIEND and TROOP rows built from the same layout; TROOP never looks up
     * subtitleView, so it stays null there.
     */
    private static class ContactViewHolder{
        WebImageView avatar;
        TextView nameView;
        TextView subtitleView;
        Button actionButton;
        TextView statusView;
    }

    /**
     * Holder for the RECOMMEND request row, filled once at inflation and reused through the view
     * tag.
     */
    private static class RequestViewHolder{
        WebImageView avatar;
        TextView stateView;
        TextView nameView;
        TextView timeView;
        Button acceptButton;
        Button ignoreButton;
        TextView hintView;
    }
}
