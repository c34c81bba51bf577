/*
 * Backs a search-result list of conversations that callers fill with replaceConversations or
 * appendConversations; getView draws each Conversation into a recycled row. getConversations
 * creates the list lazily, so before any fill getCount reports 0 and getItem returns null. For
 * one-to-one conversations, the name and avatar come from ManagerContact's contact data when it is
 * present and fall back to the conversation's own fields. Group conversations use only their own
 * stored fields.
 */
package com.fenvirel.im.adapter;

import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.EmojiHelper;
import app.util2.TimeFormat;

public class ImSearchConvAdapter extends BaseAdapter {

    /**
     * Stays null until getConversations first runs; getCount and getItem read the field directly
     * and treat null as empty.
     */
    private List conversations;

    /**
     * A null argument adds nothing, but the view is still refreshed.
     */
    public void appendConversations(List conversations) {
        if (null != conversations) {
            getConversations().addAll(conversations);
        }

        notifyDataSetChanged();
    }

    public List getConversations() {
        if (null == conversations) {
            conversations = new ArrayList();
        }
        return conversations;
    }

    @Override
    public Conversation getItem(int position) {
        // Any position outside 0..size-1 gives null; getView then skips binding, and the row keeps
        // whatever it showed before.
        if (null != conversations) {
            if (position >= 0 && position < conversations.size()) {
                return (Conversation) conversations.get(position);
            }
        }
        return null;
    }

    /**
     * The list is cleared before adding, so passing null empties it.
     */
    public void replaceConversations(List conversations) {
        getConversations().clear();
        if (null != conversations) {
            getConversations().addAll(conversations);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (null != conversations) {
            count = conversations.size();
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // A new row is inflated with no parent. A recycled convertView is reused together with the
        // holder kept in its tag.
        if (null == convertView) {
            view = View.inflate(parent.getContext(), R.layout.item_search_conversation, null);
        } else {
            view = convertView;
        }
        ConvViewHolder convViewHolder = (ConvViewHolder) view.getTag();
        // The holder is built once per row view. The avatar's maximum bitmap size is taken from
        // its layout width.
        if (null == convViewHolder) {
            convViewHolder = new ConvViewHolder();
            convViewHolder.nameView = (TextView) view.findViewById(R.id.conv_name);
            convViewHolder.unreadView = (TextView) view.findViewById(R.id.unread_count);
            convViewHolder.digestView = (TextView) view.findViewById(R.id.conv_digest);
            convViewHolder.timeView = (TextView) view.findViewById(R.id.conv_time);
            convViewHolder.avatarView = (WebImageView) view.findViewById(R.id.conv_avatar);
            convViewHolder.avatarView.setDefaultDrawable(R.mipmap.default_avatar);
            convViewHolder.avatarView.setMaxBitmapSize(convViewHolder.avatarView.getLayoutParams().width);
            convViewHolder.dividerView = view.findViewById(R.id.conv_divider);

            convViewHolder.topIcon = (ImageView) view.findViewById(R.id.top_icon);
            convViewHolder.container = (RelativeLayout) view.findViewById(R.id.conv_container);
            view.setTag(convViewHolder);
        }

        Conversation conv = getItem(position);
        if (null != conv) {
            String convName = conv.getConvName();
            // An isTroop of 0 marks a one-to-one conversation; its shown name prefers the
            // contact's display name over the stored conversation name.
            if (0 == conv.getIsTroop()) {
                if (null != conv.getConversationId()) {
                    Contact contact = ManagerContact.getInstance().getOneContact(conv.getConversationId());
                    if (null != contact) {
                        convName = contact.gainDisplayName();
                    }
                }
            }
            convViewHolder.nameView.setText(convName);
            if (conv.getIsTop() == 1) {
                convViewHolder.topIcon.setVisibility(View.VISIBLE);
            } else convViewHolder.topIcon.setVisibility(View.GONE);

            String url = null;
            // A group uses its stored head icon only when it is non-empty, otherwise url stays
            // null. Other conversations prefer the friend entry in ManagerContact.allFriends keyed
            // by conversation id.
            if (conv.getIsTroop() == 1) {
                if (null != conv.getConvHeadicon() && !conv.getConvHeadicon().isEmpty()) {
                    url = conv.getConvHeadicon();
                }
            } else {
                if (null != ManagerContact.allFriends.get(conv.getConversationId())) {
                    url = ManagerContact.allFriends.get(conv.getConversationId()).getHeadicon();
                } else {
                    url = conv.getConvHeadicon();
                }
            }
            convViewHolder.avatarView.setCircleAvatarImageUrls(url);
            if (conv.getUnReadCount() > 0) {
                // The badge is capped, so 150 unread shows 99. Zero or fewer hides it with
                // INVISIBLE, which keeps its layout space.
                int showCount = (conv.getUnReadCount() < 99) ? conv.getUnReadCount() : 99;
                convViewHolder.unreadView.setText(String.valueOf(showCount));
                convViewHolder.unreadView.setVisibility(View.VISIBLE);
            } else {
                convViewHolder.unreadView.setVisibility(View.INVISIBLE);
            }
            // The conversation time is passed to Date as epoch milliseconds.
            convViewHolder.timeView.setText(TimeFormat.formatSmartTime(new Date(conv.getConversationTime())));
            // EmojiHelper turns emoji in the digest into spans. A null or empty digest clears any
            // text left from a recycled row.
            if (null != conv.getDigest() && !conv.getDigest().isEmpty()) {
                Spannable span = EmojiHelper.buildEmojiSpannable(parent.getContext(), conv.getDigest());
                convViewHolder.digestView.setText(span, TextView.BufferType.SPANNABLE);
            } else {
                convViewHolder.digestView.setText("");
            }
        }
        return view;
    }

    /**
     * Caches a row's child views so findViewById runs only when the holder is first built.
     */
    private static class ConvViewHolder {
        ImageView topIcon;
        TextView nameView;
        TextView unreadView;
        TextView digestView;
        TextView timeView;
        WebImageView avatarView;
        View dividerView;
        RelativeLayout container;
    }

}
