/*
 * Shows a circle's people in a five-column grid, loading managers plus the creator in mode 0 or a
 * CircleMembersDataSource list in modes 1 to 3, with the mode read from the "show_mode" extra.
 * Taps, long-presses and remove taps go from MembersAdapter through its MemberActionListener back
 * into the activity. The activity then sends manager or block requests to the API and reloads the
 * list when a request succeeds. Mode 3 acts as a picker: a tap toggles one selected user, and the
 * title bar menu returns that user as the result. In mode 0, the add slot opens such a picker, and
 * its result is turned into an add-manager request in onActivityResult.
 */
package com.fenvirel.circle;

import app.dialog.ClickItemHolder;

import actionsheet.PopupMenuHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.circle.model.BaseCircleModel;
import com.fenvirel.circle.model.CircleMembersDataSource;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.ListEmptyView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;

public class CircleMembersActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private MembersAdapter membersAdapter;
    private String circleId;
    /**
     * Chosen once in onCreate from the "show_mode" extra (default 0). It decides which loader,
     * titles, popup labels, actions and adapter behaviour apply.
     */
    private int showMode = 0;
    /**
     * Stays null in mode 0, where loadManagers fills the list instead, so users of this field
     * check for null first.
     */
    private CircleMembersDataSource dataSource;
    private ListEmptyView emptyView;
    /**
     * Set only when the "circle_detail" extra is present. The adapter uses its manage type to
     * decide on the add slot and the remove buttons in mode 0.
     */
    private BaseCircleModel circleDetail = null;

    @Override
    protected int myLayoutId() {
        return R.layout.A0;
    }

    /**
     * Puts managers first and the creator last. For example, managers [A, B] and creator C give
     * [A, B, C], and with no managers the list is just [C]. A null data object leaves the grid
     * unchanged without any toast.
     */
    private void loadManagers() {

        HashMap<String, String> params = new HashMap<>();
        params.put("circle_id", circleId);
        ApiRequest request = new ApiRequest("api/sns/get_circle_manager_list", params);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                JSONObject ret = request.getDataObject();
                if (ret != null) {
                    String creatorObj = ret.getString("creator");
                    String objString = ret.getString("managers");

                    SimpleUser creator = JSON.parseObject(creatorObj, SimpleUser.class);
                    List<SimpleUser> list = JSON.parseArray(objString, SimpleUser.class);
                    // parseArray gives null when "managers" is missing, so an empty list is made
                    // for the creator to be appended to.
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    if (creator != null) {
                        list.add(creator);
                    }
                    showMembers(list);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
            }
        });
        request.execute();
    }

    /**
     * Sends type 0 to add and type 1 to remove. On success it reloads the manager list so the grid
     * shows the change.
     */
    private void changeManager(boolean addManager, long userId, String circleId) {

        ApiRequest request = new ApiRequest("api/sns/add_manager");
        request.addParam("circle_id", circleId);
        request.addParam("user_id", userId);
        request.addParam("type", addManager ? 0 : 1);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                loadManagers();
                BitmapUtil.showToastResIdWithDuration(R.string.he, Toast.LENGTH_SHORT);
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                // The three listed codes get the R.string.Fd message, and any other failure gets
                // the generic R.string.Ed message.
                if (errorCode == 1117 || errorCode == 1114 || errorCode == 1000) {
                    BitmapUtil.showToastResIdWithDuration(R.string.Fd, Toast.LENGTH_SHORT);
                } else {
                    BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
                }
            }
        }).sendRequest(1);
    }

    /**
     * Only type 0 uses the add_circle_block_user endpoint with a plain user_id. The others use
     * delete_operation with the user id wrapped in a one-element JSON array, so 42 is sent as
     * "[42]". Their "type" value is "unblack" for 1, "deleteblack" for 2 and "user" for any other
     * value, including 3.
     */
    private void applyBlockOperation(int type, long userId, String circleId) {
        // 0: add_circle_block_user; 1: unblack; 2: deleteblack; 3: remove user
        String apiName = "api/sns/add_circle_block_user";

        if (type != 0) {
            apiName = "api/sns/delete_operation";
        }

        ApiRequest request = new ApiRequest(apiName);
        if (type == 0) {
            request.addParam("circle_id", circleId);
            request.addParam("user_id", userId);
        } else {
            request.addParam("circle_id", circleId);
            JSONArray ids = new JSONArray();
            ids.add(userId);
            request.addParam("target_id", ids.toJSONString());

            String blackType = "user";
            if (type == 1) {
                blackType = "unblack";
            } else if (type == 2) {
                blackType = "deleteblack";
            }
            request.addParam("type", blackType);
        }
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                // Only modes 1 and 2 reload from the data source. Other modes just show the toast.
                if (showMode == 2 || showMode == 1) {
                    if (dataSource != null) {
                        dataSource.loadData(true);
                    }
                }
                BitmapUtil.showToastResIdWithDuration(R.string.he, Toast.LENGTH_SHORT);
            }

            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                // This accepts 1118 in addition to the codes changeManager treats the same way.
                if (errorCode == 1118 || errorCode == 1117 || errorCode == 1114 || errorCode == 1000) {
                    BitmapUtil.showToastResIdWithDuration(R.string.Fd, Toast.LENGTH_SHORT);
                } else {
                    BitmapUtil.showToastResIdWithDuration(R.string.Ed, Toast.LENGTH_SHORT);
                }
            }
        }).sendRequest(1);
    }

    /**
     * Built once on first use and then reused for each long-press popup.
     */
    private PopupMenuHelper actionDialog;
    /**
     * Shared holder that carries the long-pressed user from onMemberLongClick to onActionClicked.
     * Its data is replaced on each long press.
     */
    private ClickItemHolder actionMenu;

    /**
     * In mode 2, tag 0 removes the user (type 3) and tag 1 blocks them (type 0). In mode 1, tag 0
     * sends "unblack" and tag 1 sends "deleteblack". Other modes and tags do nothing, and any
     * exception, such as a failed cast, is only printed.
     */
    private void onActionClicked(int tag) {
        try {
            if (actionMenu != null && actionMenu.getData() != null) {
                SimpleUser user = (SimpleUser) actionMenu.getData();
                if (showMode == 2) {
                    if (tag == 0) {
                        applyBlockOperation(3, user.getUserId(), circleId);
                    } else if (tag == 1) {
                        applyBlockOperation(0, user.getUserId(), circleId);
                    }

                } else if (showMode == 1) {
                    if (tag == 0) {
                        applyBlockOperation(1, user.getUserId(), circleId);
                    } else if (tag == 1) {
                        applyBlockOperation(2, user.getUserId(), circleId);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showActionDialog(SimpleUser user, ClickItemHolder dialogListener) {
        if (actionDialog == null) {
            actionDialog = new PopupMenuHelper();
        }
        if (user != null) {
            // Mode 2 and mode 1 get their own pair of labels. In any other mode items stays null,
            // but only modes 1 and 2 reach this method through onLongClick.
            String[] items = null;
            if (showMode == 2) {
                items = new String[]{getString(R.string.Dh), getString(R. string.qj)};
            } else if (showMode == 1) {
                items = new String[]{getString(R.string.rj), getString(R.string.mj)};
            }
            actionDialog.show(items, this, recyclerView, dialogListener);
        }
    }

    /**
     * The click listener is attached only once, when actionMenu is first created. Later long
     * presses just swap the user stored in it before the popup is shown.
     */
    private void onMemberLongClick(SimpleUser user) {

        if (actionMenu == null) {
            actionMenu = new ClickItemHolder();
            actionMenu.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's Integer tag is passed on as the action tag. The popup is
                    // dismissed after the action is sent.
                    onActionClicked((Integer) v.getTag());
                    if (actionDialog != null) {
                        actionDialog.dismiss();
                    }
                }
            });
        }

        actionMenu.setData(user);
        showActionDialog(user, actionMenu);
    }

    /**
     * Sends the list to the adapter and switches between the grid and the empty view, inside a
     * runnable posted through BitmapUtil.runOnWorker. An empty or null list hides the grid.
     */
    private void showMembers(List<SimpleUser> members) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                membersAdapter.setMembers(members);
                // This checks the list as given, before the adapter drops excluded ids. A list
                // made only of excluded users therefore keeps the grid visible with no items.
                if (CommonUtils.isEmptyCollection(members)) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected int myTitleBarTextMenu() {
        // Only mode 3, the picker, shows a text menu on the title bar. Returning 0 means no menu.
        if (showMode == 3) {
            return R.string.ae;
        }
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.warn("offset %s, %s, data: %s", requestCode, resultCode, data);
        // Request code 1 with RESULT_OK carries the picked user in the "user" extra, which is the
        // key onTitleBarMenuClicked sets. That user is then added as a manager.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            SimpleUser user = (SimpleUser) data.getSerializableExtra("user");
            Logger.warn("SimpleUser %s, %s, data: %s", user, user.getUserId(), user.getUserName());
            changeManager(true, user.getUserId(), circleId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The intent extras are read before super.onCreate. myTitleBarTextMenu depends on
        // showMode, so any call to it during the base setup already sees the mode.
        showMode = getIntent().getIntExtra("show_mode", 0);
        circleId = getIntent().getStringExtra("circle_id");


        if (getIntent().getSerializableExtra("circle_detail") != null) {
            circleDetail = (BaseCircleModel) getIntent().getSerializableExtra("circle_detail");
        }

        super.onCreate(savedInstanceState);
        recyclerView = (RecyclerView) findViewById(R.id.cp);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        membersAdapter = new MembersAdapter(getApplicationContext(), showMode);
        recyclerView.setAdapter(membersAdapter);

        membersAdapter.setExceptIds(getIntent().getLongArrayExtra("except_ids"));
        membersAdapter.setCircleModel(circleDetail);
        membersAdapter.setListener(new MembersAdapter.MemberActionListener() {
            @Override
            public void onImageClick(SimpleUser user) {
                Logger.warn("onImageClick user %s", (user == null ? 0 : user.getUserId()));
                if (showMode == 3) {
                    // Selection is compared by reference. Tapping the selected user again clears
                    // it, and tapping another user moves it; the full rebind then redraws the
                    // marker.
                    if (membersAdapter.getSelectedUser() == user) {
                        membersAdapter.setSelectedUser(null);
                    } else {
                        membersAdapter.setSelectedUser((user));
                    }
                    membersAdapter.notifyDataSetChanged();
                    return;
                }
                if (user != null) {
                    ActivityNavigator.openUserInfoFromSource(CircleMembersActivity.this, user.getUserId(), 2, circleId);
                } else {
                    ActivityNavigator.openCircleMembers(CircleMembersActivity.this, circleId, 3, 1, membersAdapter.getUserIds(), null);
                }
            }

            @Override
            public void onCloseClick(SimpleUser user) {
                Logger.warn("onCloseClick user %s", user.getUserId());
                // The remove button acts only in mode 0, where it removes the tapped user as a
                // manager.
                if (showMode == 0) {
                    changeManager(false, user.getUserId(), circleId);
                }
            }

            @Override
            public void onLongClick(SimpleUser user) {
                Logger.warn("onLongClick user %s", user.getUserId());
                // Long presses open the action popup only in modes 1 and 2, and are ignored in the
                // other modes.
                if (showMode == 2 || showMode == 1) {
                    onMemberLongClick(user);

                }
            }
        });
        // Five 50dp cells leave six equal gaps across the width. For example, a screen 1080px wide
        // with 50dp equal to 150px gives (1080 - 750) / 6 = 55, so each side gets 27px of padding
        // and the decoration gets 55.
        int side = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(50) * 5) / 6;

        recyclerView.setPadding(side / 2, 0, side / 2, 0);
        recyclerView.addItemDecoration(new RecyclerItemDecoration(side));
        if (showMode > 0) {
            // The last argument is 1 only for mode 1 and 0 for modes 2 and 3. Both finish
            // callbacks redraw from the data source's full used list.
            dataSource = new CircleMembersDataSource(30, circleId, showMode == 1 ? 1 : 0);
            dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onReloadDataFinish(DataSource dataSource, boolean success, int errorCode, String errorMsg) {
                    showMembers(dataSource.getUsedDataList());
                }

                @Override
                public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int errorCode, String errorMsg) {
                    showMembers(dataSource.getUsedDataList());
                }
            });
            dataSource.loadData(true);
        } else {
            loadManagers();
        }

        emptyView = (ListEmptyView) findViewById(R.id.Yo);

        // Modes 2 and 3 both use R.string.Gj as the name in the empty text. Any other mode leaves
        // title at 0.
        int title = 0;
        if (showMode == 0) {
            setTitle(R.string.Bj);
            title = R.string.s8;
        } else if (showMode == 1) {
            setTitle(R.string.Dj);
            title = R.string.Dj;
        } else if (showMode == 2) {
            setTitle(R.string.Ej);
            title = R.string.Gj;
        } else if (showMode == 3) {
            setTitle(R.string.Kj);
            title = R.string.Gj;
        }

        emptyView.setEmptyText(getString(R.string.nj, getString(title)));

    }

    @Override
    protected void onTitleBarMenuClicked(int tag) {
        Logger.warn("menuIndex: %s, type: %s,selectedUser: %s", tag, showMode, membersAdapter.getSelectedUser());
        // Only menu tag 9 is handled. The screen always finishes on it, but it returns RESULT_OK
        // with the "user" extra only when a user is selected.
        if (tag == 9) {
            if (membersAdapter.getSelectedUser() != null) {

                Logger.warn("menuIndex: %s, type: %s,selectedUser: %s", tag, showMode, membersAdapter.getSelectedUser().getUserId());
                Intent intent = new Intent();
                intent.putExtra("user", membersAdapter.getSelectedUser());
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Keeps a filtered copy of the users and adds one trailing add slot in mode 0 when the
     * circle's manage type is 2. All clicks are sent to the single listener set by the activity.
     */
    private static class MembersAdapter extends RecyclerView.Adapter {
        /**
         * Set only through setSelectedUser from the activity's mode 3 tap handling. bind marks the
         * matching member by reference.
         */
        private SimpleUser selectedUser;

        public interface MemberActionListener {
            public void onImageClick(SimpleUser user);

            public void onCloseClick(SimpleUser user);

            public void onLongClick(SimpleUser user);
        }

        private MemberActionListener listener;
        private List<SimpleUser> members;
        private Context context;
        private int mode;
        /**
         * Ids that setMembers leaves out of the list. They come from the "except_ids" extra and
         * may be null.
         */
        private long[] exceptIds;

        private BaseCircleModel circleModel;

        public MembersAdapter(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        /**
         * Does a linear scan, so a null or empty array excludes nothing.
         */
        private boolean isExcluded(long uid) {
            if (exceptIds != null) {
                for (int i = 0; i < exceptIds.length; i++) {
                    if (exceptIds[i] == uid) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // When the add slot is shown, it is one past the last member. For example, 3 managers
            // give a count of 4 with the slot at position 3, and no managers give 1 with the slot
            // at 0.
            int i = members == null ? 0 : members.size();
            if (mode == 0 && circleModel != null && circleModel.getManageType() == 2) {
                i++;
            }
            return i;
        }


        class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            WebImageView avatarView;
            ImageView removeButton;
            TextView nameText;

            public MemberViewHolder(View itemView) {
                super(itemView);
                avatarView = (WebImageView) itemView.findViewById(R.id.ap);
                avatarView.setRoundCorners(true, context.getResources().getColor(R.color.R));
                removeButton = (ImageView) itemView.findViewById(R.id.Zo);
                nameText = (TextView) itemView.findViewById(R.id.bp);
                avatarView.setOnClickListener(this);
                removeButton.setOnClickListener(this);
                avatarView.setOnLongClickListener(this);

            }

            public void bind(List<SimpleUser> members, int pos) {
                // In manager mode the slot after the last member is the "add" button
                if (mode == 0 && ((CommonUtils.isEmptyCollection(members) && pos == 0) || (CommonUtils.isNotEmptyCollection(members) && pos == members.size()))) {
                    avatarView.setRoundCorners(false, 0);
                    avatarView.setImageResource(R.drawable.J);
                    nameText.setText("");
                    removeButton.setVisibility(View.GONE);
                    // Null tags mark the add slot. onClick then reports a null user, and
                    // onLongClick returns without notifying the listener.
                    avatarView.setTag(null);
                    removeButton.setTag(null);
                    ((ViewGroup) avatarView.getParent()).setTag(null);
                } else {
                    SimpleUser member = members.get(pos);
                    avatarView.setRoundCorners(true, context.getResources().getColor(R.color.R));
                    avatarView.setImageUrl(member.getAvatarUrl());
                    nameText.setText(member.getUserName());
                    avatarView.setTag(member);
                    removeButton.setTag(member);
                    // The remove button shows for every manager except the signed-in user, so
                    // nobody is offered removal of themselves.
                    if (mode == 0 && circleModel != null && circleModel.getManageType() == 2) {
                        if (SessionManager.getInstance().getCurrentUserOrRestore().getUserId() != member.getUserId()) {
                            removeButton.setVisibility(View.VISIBLE);
                        } else {
                            removeButton.setVisibility(View.GONE);
                        }
                    } else if (mode > 0) {
                        // Recycled holders may still show a remove button from earlier, so it is
                        // hidden for list modes.
                        if (removeButton.getVisibility() == View.VISIBLE) {
                            removeButton.setVisibility(View.GONE);
                        }
                    }

                    // In mode 3 the remove button becomes the selected marker, with a different
                    // icon. It is only shown here, so the mode>0 branch above hides it again on
                    // the next bind.
                    if (mode == 3 && member == selectedUser) {
                        removeButton.setVisibility(View.VISIBLE);
                        removeButton.setImageResource(R.drawable.g1);
                    }
                }
            }


            @Override
            public void onClick(View v) {
                if (v == avatarView) {
                    if (listener != null) {
                        Object data = v.getTag();
                        listener.onImageClick(data == null ? null : (SimpleUser) data);
                    }
                } else if (v == removeButton) {
                    if (listener != null) {
                        Object data = v.getTag();
                        listener.onCloseClick(data == null ? null : (SimpleUser) data);
                    }
                }
            }

            @Override
            public boolean onLongClick(View view) {
                // Returning true even for the add slot consumes the long press there without any
                // callback.
                if (view.getTag() == null) {
                    return true;
                }
                if (listener != null) {
                    listener.onLongClick((SimpleUser) view.getTag());
                }
                return true;
            }
        }

        /**
         * Returns null instead of an empty array when there are no members. The ids are in display
         * order, after exclusion.
         */
        public long[] getUserIds() {
            if (members != null) {
                int size = members.size();
                if (size > 0) {
                    long[] ids = new long[size];
                    for (int i = 0; i < size; i++) {
                        ids[i] = members.get(i).getUserId();
                    }
                    return ids;
                }
            }
            return null;
        }

        public SimpleUser getSelectedUser() {
            return selectedUser;
        }

        public void bindHolder(MemberViewHolder holder, int pos) {
            holder.bind(members, pos);
        }

        @Override
        public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MemberViewHolder(LayoutInflater.from(context).inflate(R.layout.k5, parent, false));
        }

        public void setCircleModel(BaseCircleModel model) {
            this.circleModel = model;
        }

        public void setExceptIds(long[] exceptIds) {
            this.exceptIds = exceptIds;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MemberViewHolder) holder, position);
        }

        public void setListener(MemberActionListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the users while dropping excluded ids, so [5, 7, 9] with exceptIds [7] keeps [5,
         * 9]. An empty or null input stores null, and getItemCount treats that as zero members.
         */
        public void setMembers(List<SimpleUser> users) {
            if (CommonUtils.isEmptyCollection(users)) {
                this.members = null;
            } else {
                members = new ArrayList<>(users.size());
                for (SimpleUser user : users) {
                    if (!isExcluded(user.getUserId())) {
                        members.add(user);
                    }
                }
            }

            // The refresh is posted through BitmapUtil.runOnWorker instead of being called
            // directly. The activity's showMembers then posts its own visibility changes the same
            // way.
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        public void setSelectedUser(SimpleUser user) {
            this.selectedUser = user;
        }
    }
}
