/*
 * Backs a checkable picker list that shows one of four sources chosen by the constructor's list
 * type: 0 conversations, 1 friends, 2 non-friend contacts, 3 room conversations. loadData fills
 * the matching list, either through ImSearchHelp with an empty query (types 0 to 2) or from
 * ManagerConversation (type 3), and reports back through the caller's callback. getView binds each
 * row and keeps a per-type map, keyed by id, in step with the row's check box. getSelectedIds
 * reads that map's keys. Every method branches on the same listType, so an instance uses only one
 * list and one map.
 */
package com.fenvirel.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ImSearchHelp;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.Logger;

/**
 * 选择成员列表
 */
public class ImChooseMemberAdapter extends BaseAdapter {


    private List friends = new ArrayList();//好友列表

    private List strangers = new ArrayList();//非好友联系人列表

    private List conversations = new ArrayList();//会话列表

    private List roomConversations = new ArrayList();

    /**
     * The selection maps key each chosen item by its conversation or contact id. A recycled row
     * shown at another position still finds its own state, and checking the same item twice keeps
     * a single entry.
     */
    private Map selectedConversations = new HashMap(); //选择的会话map

    private Map selectedFriends = new HashMap();//选择的好友列表

    private Map selectedStrangers = new HashMap();

    private Map selectedRoomConversations = new HashMap();

    /**
     * The values 0 to 3 pick the list and map used. Any other value shows an empty list, and
     * getSelectedIds then reads the room map.
     */
    private int listType;//列表类型

    public ImChooseMemberAdapter(int listType) {
        super();
        this.listType = listType;
    }

    /**
     * 加载会话记录
     */
    private void searchConversations(int pageNumber, final NetWorkManager.ResultCallback callback) {

        // An empty query with a page number asks for a page of all conversations.
        ImSearchHelp.searchConversation("", pageNumber, new ImSearchHelp.OnSearchFinished() {

            @Override
            public void onFinished(boolean isOk, Object result, boolean canLoadMore) {
                Logger.info("sloth, 搜索的结果为isOk： " + isOk + "---" + result);
                if (isOk && result != null) {
                    try {
                        List conversationList = (List) result;
                        // An empty page keeps the conversations already held. A non-empty page
                        // replaces them rather than appending, unlike searchContacts.
                        if (!conversationList.isEmpty()) {
                            conversations.clear();
                            conversations.addAll(conversationList);
                        }
                        callback.onResult(true, canLoadMore);
                    } catch (Exception e) {
                        callback.onResult(false, false);
                        e.printStackTrace();
                    }
                } else {
                    callback.onResult(false, false);
                }
            }
        });

    }

    /**
     * 加载联系人信息
     */
    private void searchContacts(int pageNumber, boolean isFriend, final NetWorkManager.ResultCallback callback) {
        ImSearchHelp.searchContact("", pageNumber, isFriend, new ImSearchHelp.OnSearchFinished() {
            @Override
            public void onFinished(boolean isOk, Object result, boolean canLoadMore) {
                if (isOk && result != null) {
                    try {
                        List contactList = (List) result;

                        // This is the signed-in user's own id, used to drop that user from the
                        // picker.
                        long slothuserId = SlothChat.getInstance().getUserId();
                        // Each page is appended to friends or strangers, chosen by isFriend, so
                        // successive page numbers build one growing list.
                        if (!contactList.isEmpty()) {
                            for (Object obj : contactList) {
                                BaseContact contact = (BaseContact) obj;
                                if (contact.gainId() == slothuserId) {
                                    contactList.remove(contact);
                                    // Only the first match is removed. Breaking right after remove
                                    // is needed, because continuing the for-each over a list that
                                    // was just changed would throw
                                    // ConcurrentModificationException.
                                    break;
                                }
                            }
                            (isFriend ? friends : strangers).addAll(contactList);
                        }
                        callback.onResult(true, canLoadMore);
                    } catch (Exception e) {
                        callback.onResult(false, false);
                        e.printStackTrace();
                    }
                } else {
                    callback.onResult(false, false);
                }
            }
        });
    }

    @Override
    public int getCount() {
        if (listType == 0) {
            return conversations.size();
        } else if (listType == 1) {
            return friends.size();
        } else if (listType == 2) {
            return strangers.size();
        } else if (listType == 3) {
            return roomConversations.size();
        }

        // Unknown list types show no rows.
        return 0;
    }

    @Override
    public Object getItem(int i) {
        if (listType == 0) {
            return conversations.get(i);
        } else if (listType == 1) {
            return friends.get(i);
        } else if (listType == 2) {
            return strangers.get(i);
        } else if (listType == 3) {
            return roomConversations.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    //获取选中列表的id
    public Long[] getSelectedIds() {
        if (listType == 0) {
            // Ids come back in HashMap order, not in list order. An empty selection gives an empty
            // array.
            return (Long[]) selectedConversations.keySet().toArray(new Long[selectedConversations.keySet().size()]);
        } else if (listType == 1) {
            return (Long[]) selectedFriends.keySet().toArray(new Long[selectedFriends.keySet().size()]);
        } else if (listType == 2) {
            return (Long[]) selectedStrangers.keySet().toArray(new Long[selectedStrangers.keySet().size()]);
        } else
            return (Long[]) selectedRoomConversations.keySet().toArray(new Long[selectedRoomConversations.keySet().size()]);
    }

    /**
     * 加载数据列表
     */
    public void loadData(int pageNumber, NetWorkManager.ResultCallback callback) {
        if (listType == 0) {
            searchConversations(pageNumber, callback);
        } else if (listType == 1) {
            searchContacts(pageNumber, true, callback);
        } else if (listType == 2) {
            searchContacts(pageNumber, false, callback);
        } else if (listType == 3) {
            // Room conversations come from the local manager in one step and are appended to any
            // already held. The callback then reports success with no further pages.
            roomConversations.addAll(ManagerConversation.getInstance().getAllRoomConversations());
            callback.onResult(true, false);
        }

        // This runs right after the load is started, for every list type.
        notifyDataSetChanged();
    }

    class MemberViewHolder {
        CheckBox checkBox;
        WebImageView avatar;
        TextView nameView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //加载布局
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.d3_chat_question_creator_item,
                    parent, false);

            MemberViewHolder holder = new MemberViewHolder();
            holder.avatar = (WebImageView) convertView.findViewById(R.id.sim_portrait);
            holder.avatar.setDefaultDrawable(R.mipmap.normal_head_icon);
            // Caps decoded avatar bitmaps at the view's layout width.
            holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
            holder.nameView = (TextView) convertView.findViewById(R.id.sim_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.sim_choose_box);

            convertView.setTag(holder);
        }

        // Fresh and recycled rows both read their views back from the holder stored as the tag.
        MemberViewHolder holder = (MemberViewHolder) convertView.getTag();
        final CheckBox checkBox = holder.checkBox;
        WebImageView avatar = holder.avatar;
        TextView nameView = holder.nameView;
        //清除复用视图上一位置的监听，避免setChecked误改选中状态
        checkBox.setOnCheckedChangeListener(null);
        //设置数据
        if (listType == 0) {
            Conversation conversation = (Conversation) conversations.get(position);
            avatar.setCircleAvatarImageUrls(conversation.getConvHeadicon());
            nameView.setText(conversation.getConvName());
            // The check state is derived from the selection map rather than kept on the view, so
            // it is correct for whichever item this recycled row now shows.
            checkBox.setChecked(selectedConversations.containsKey(conversation.getConversationId()));
        } else if (listType == 1) {
            final BaseContact contact = (BaseContact) friends.get(position);
            nameView.setText(contact.gainName());
            avatar.setCircleAvatarImageUrls(contact.gainAvatar());
            checkBox.setChecked(selectedFriends.containsKey(contact.gainId()));
        } else if (listType == 2) {
            final BaseContact contact = (BaseContact) strangers.get(position);
            nameView.setText(contact.gainName());
            avatar.setCircleAvatarImageUrls(contact.gainAvatar());
            checkBox.setChecked(selectedStrangers.containsKey(contact.gainId()));
        } else if (listType == 3) {
            RoomConversation roomConversation = (RoomConversation) roomConversations.get(position);
            avatar.setCircleAvatarImageUrls(roomConversation.getConvHeadicon());
            nameView.setText(roomConversation.getConvName());
            checkBox.setChecked(selectedRoomConversations.containsKey(roomConversation.getConversationId()));
        }

        // The listener captures this row's position. It adds or removes the item, under its id, in
        // the map for the current list type, which keeps the map in step with the box.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (listType == 0) {
                        Conversation conversation = (Conversation) conversations.get(position);
                        selectedConversations.put(conversation.getConversationId(), conversation);
                    } else if (listType == 1) {
                        BaseContact contact = (BaseContact) friends.get(position);
                        selectedFriends.put(contact.gainId(), contact);
                    } else if (listType == 2) {
                        BaseContact contact = (BaseContact) strangers.get(position);
                        selectedStrangers.put(contact.gainId(), contact);
                    } else if (listType == 3) {
                        RoomConversation roomConversation = (RoomConversation) roomConversations.get(position);
                        selectedRoomConversations.put(roomConversation.getConversationId(), roomConversation);
                    }
                } else {
                    if (listType == 0) {
                        Conversation conversation = (Conversation) conversations.get(position);
                        selectedConversations.remove(conversation.getConversationId());
                    } else if (listType == 1) {
                        BaseContact contact = (BaseContact) friends.get(position);
                        selectedFriends.remove(contact.gainId());
                    } else if (listType == 2) {
                        BaseContact contact = (BaseContact) strangers.get(position);
                        selectedStrangers.remove(contact.gainId());
                    } else if (listType == 3) {
                        RoomConversation roomConversation = (RoomConversation) roomConversations.get(position);
                        selectedRoomConversations.remove(roomConversation.getConversationId());
                    }
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking anywhere on the row toggles the box, which fires the listener above and
                // updates the selection.
                checkBox.toggle();
            }
        });

        return convertView;
    }


}
