/*
 * Shows the most recent chat lines of a live room, keeping at most ten. Each row is rendered as
 * the sender's name and a colon in a 14dp fixed-colour span, followed by the message with emoji
 * converted. Rows are split into two view types, own messages and others, so each recycled view
 * keeps the holder class of its own type. `addMessage` appends on the UI thread, drops the oldest
 * line past ten, refreshes the list and then notifies the caller.
 */
package com.fenvirel.live;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.live.model.LiveItemChatBean;
import com.fenvirel.utils.EmojiUtils;
import com.fenvirel.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveItemChatListAdapter extends BaseAdapter {

    /**
     * Called after each added message; `addMessage` always passes true.
     */
    public interface OnMessageAddedListener {
        void onAdded(boolean isPublish);
    }

    private List<LiveItemChatBean> messages;
    private Context context;

    public LiveItemChatListAdapter(Context ctx) {
        context = ctx;
        messages = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        LiveItemChatBean live = getItem(position);
        // Type 0 is the user's own message and type 1 is anyone else's; both values must stay
        // below `getViewTypeCount()`.
        return live.isFromSelf() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public LiveItemChatBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    class SelfViewHolder {
        public TextView textView;
    }

    class OtherViewHolder {
        public TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LiveItemChatBean publishMessage = messages.get(position);
        int type = getItemViewType(position);
        OtherViewHolder holder2 = null;
        SelfViewHolder holder1 = null;
        // Both types inflate the same layout. Because recycled views are only handed back for the
        // same view type, the tag cast in the else branch matches the holder class created here.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = View.inflate(context, R.layout.item_live_chat_layout, null);
                    holder1 = new SelfViewHolder();
                    holder1.textView = convertView.findViewById(R.id.live_chat_item_content);
                    convertView.setTag(holder1);
                    break;
                case 1:
                    convertView = View.inflate(context, R.layout.item_live_chat_layout, null);
                    holder2 = new OtherViewHolder();
                    holder2.textView = convertView.findViewById(R.id.live_chat_item_content);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    holder1 = (SelfViewHolder) convertView.getTag();
                    break;
                case 1:
                    holder2 = (OtherViewHolder) convertView.getTag();
                    break;
            }
        }
        Spannable spannable = EmojiUtils.convert(context, publishMessage.getContent());
        Spannable namespan = new Spannable.Factory().newSpannable(publishMessage.getUser_name() + ":");
        // The span covers the name plus the colon. For example, the name "abc" gives "abc:" with
        // spans over 0 to 4.
        namespan.setSpan(new android.text.style.AbsoluteSizeSpan(14, true), 0, publishMessage.getUser_name().length() + 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        namespan.setSpan(new android.text.style.ForegroundColorSpan(0xff4ae8c4), 0, publishMessage.getUser_name().length() + 1, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(namespan);
        builder.append(spannable);
        switch (type) {
            case 0:
                // Only own messages get the gray text colour; other rows keep the layout's colour.
                // Because the two types never share views, the gray never leaks into other rows.
                holder1.textView.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder1.textView.setText(builder, TextView.BufferType.SPANNABLE);
                break;

            case 1:
                holder2.textView.setText(builder, TextView.BufferType.SPANNABLE);
                break;
        }

        return convertView;
    }

    /**
     * Appends on the UI thread, then trims to ten. For example, the 11th message removes the one
     * at index 0. The listener is then called.
     */
    public void addMessage(final LiveItemChatBean publishMessage, final OnMessageAddedListener listener) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("updating!!!!!");
                messages.add(publishMessage);
                if (messages.size() > 10) {
                    messages.remove(0);
                }
                notifyDataSetChanged();
                listener.onAdded(true);
            }
        });
    }
}
