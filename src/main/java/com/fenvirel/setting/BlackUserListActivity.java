/*
 * Shows blocked strangers stored in the local IM database in a pull-to-refresh XListView. They are
 * read through ImDbOpera.loadMoreBlockStrangers in pages of 20, counted from 1. Refresh reloads
 * page 1 into an emptied list, load-more appends the next page, and an empty page turns load-more
 * off. Unblocking posts to api/room/remove_stranger_block and, on success, deletes the local
 * record, stores a reminder chat message for that user and removes the row by user id.
 */
package com.fenvirel.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.table.BlockStranger;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class BlackUserListActivity extends BaseActivity {

    private XListView listView;
    private UserAdapter adapter;

    /**
     * Holds BlockStranger rows in page order, and the adapter reads it directly.
     */
    private List users = new ArrayList();
    private View emptyView;
    /**
     * This is the last page read, starting at 1. A refresh resets it, and each load-more
     * increments it before reading.
     */
    private int page = 1;
    @Override
    protected int myLayoutId() {
        return R.layout.a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.k0);
        adapter = new UserAdapter();
        emptyView = findViewById(R.id.q);
        listView = (XListView)findViewById(R.id.p);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {
            public void onRefresh() {
                // Clearing the list and going back to page 1 makes a refresh show the first page
                // again, including any records stored since the last read.
                users.clear();
                page = 1;
                List<BlockStranger> data = ImDbOpera.getInstance().loadMoreBlockStrangers(page, 20);
                if (CommonUtils.isNotEmptyCollection(data)){
                    users.addAll(data);
                }else {
                    // An empty first page also means there is nothing more to load, so load-more
                    // is turned off.
                    listView.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();
                listView.stopRefresh();
                emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the read; for example, after the first load,
                // the first pull asks for page 2.
                page++;
                List<BlockStranger> data = ImDbOpera.getInstance().loadMoreBlockStrangers(page, 20);
                if (CommonUtils.isNotEmptyCollection(data)){
                    users.addAll(data);
                }else {
                    // An empty page ends paging by hiding load-more, and page keeps its raised
                    // value.
                    listView.setPullLoadEnable(false);
                }
                adapter.notifyDataSetChanged();
                listView.stopLoadMore();
                emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        // The first page is read directly during onCreate, before any pull, while page is still 1.
        List<BlockStranger> data = ImDbOpera.getInstance().loadMoreBlockStrangers(page, 20);
        if (CommonUtils.isNotEmptyCollection(data)){
            users.addAll(data);
        }
        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The row is found again by userId when the response arrives, so position is not read then.
     */
    private void removeBlockedUser(final int position, final long userId){
       ApiRequest apiRequest = new ApiRequest("api/room/remove_stranger_block");
       apiRequest.addParam("block_id",userId);
       apiRequest.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int statusCode, String errorMessage) {
                // On failure the server's message is shown as a toast, and nothing local changes.
                BitmapUtil.showToast(errorMessage);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // The local block record is deleted first, so a refresh after this point no longer
                // lists the user.
                ImDbOpera.getInstance().delBlockStrangerByUid(userId);
                // A MsgRemind body addressed to the unblocked user is wrapped in a SlothMsg and
                // saved through insertSlothMsg.
                MessageChatBody tmp = new MsgRemind();
                tmp.setReceiver_id(userId);
                tmp.setContent("已解除拉黑");
                SlothMsg msg = new SlothMsg();
                msg.allotBody(tmp);
                ImDbOpera.getInstance().insertSlothMsg(msg);
                // 解除拉黑成功
                BitmapUtil.runOnWorker(new Runnable() {
                    public void run() {
                        // Removed by user id, matching the database deletion above, since rows
                        // removed by earlier responses or a refresh shift the positions.
                        for (int i = 0; i < users.size(); i++) {
                            if (((BlockStranger) users.get(i)).getUserId() == userId) {
                                users.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
       }).sendRequest(1);
    }

    class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public BlockStranger getItem(int arg0) {
            return (BlockStranger) users.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            UserViewHolder holder = null;
            if (convertView == null) {
                // New rows inflate L1 and cache their views in a tag, and the holder is always
                // read back from the tag afterwards.
                convertView = View.inflate(BlackUserListActivity.this, R.layout.L1, null);
                holder = new UserViewHolder();
                holder.avatar = (WebImageView) convertView.findViewById(R.id.Z1);
                holder.nameText = (TextView) convertView.findViewById(R.id.b2);
                holder.unblockButton = (TextView) convertView.findViewById(R.id.Y1);
                convertView.setTag(holder);
            }
            final BlockStranger stranger = getItem(position);
            holder = (UserViewHolder) convertView.getTag();
            holder.avatar.setCircleAvatarImageUrls(stranger.getHeadicon());
            holder.nameText.setText(stranger.getNickname());

            // The handler is replaced on each bind so that it carries the current stranger's user
            // id.
            holder.unblockButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    removeBlockedUser(position,stranger.getUserId());
                }
            });
            return convertView;
        }
    }

    class UserViewHolder {
        WebImageView avatar;
        TextView nameText;
        TextView unblockButton;
    }
}
