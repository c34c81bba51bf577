/*
 * Lists contacts in an ArrayAdapter with section labels and acts as a SectionIndexer for fast
 * scrolling. getSections walks the items in order and starts a new section whenever a contact's
 * header changes. It records two maps, from section to first position and from position to
 * section, which getPositionForSection and getSectionForPosition then read. getView shows a
 * section label on a row only when its header differs from the row above, or on the first row.
 */
package com.fenvirel.im.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class ImContactAdapter extends ArrayAdapter<BaseContact> implements SectionIndexer {

    //item layout
    private int itemLayoutRes;
    private LayoutInflater inflater;

    public ImContactAdapter(Context context, int layoutResource, List objects) {
        super(context, layoutResource, objects);
        this.itemLayoutRes = layoutResource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * These maps are filled only by getSections. SparseIntArray.get returns 0 for a missing key,
     * so unmapped sections and positions fall back to position 0 or section 0.
     */
    private SparseIntArray sectionPositions;
    private SparseIntArray positionSections;
    List sectionHeaders;

    @Override
    public int getPositionForSection(int section) {

        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return positionSections.get(position);
    }

    @Override
    public Object[] getSections() {
        sectionPositions = new SparseIntArray();
        positionSections = new SparseIntArray();
        //store the current listView item count
        int count = getCount();
        sectionHeaders = new ArrayList();
        // Section 0 is a fixed label that always covers position 0, whatever that contact's own
        // header is.
        sectionHeaders.add(SlothChat.getInstance().getAppContext().getString(com.fenvirel.synchfun.R.string.dh_top));//每个sector的都存放标签名
        sectionPositions.put(0, 0);
        positionSections.put(0, 0);
        for (int i = 1; i < count; i++) {
            //get item presentation name string
            String presentationName = getItem(i).gainHeader();
            int size = sectionHeaders.size();
            int index = size - 1;
            // A new section starts only when the header differs from the last section added, and
            // null headers stay in the current section. For example, headers x, A, A, B give
            // sections top, A, B, with section starts at positions 0, 1, 3, and positions 0 to 3
            // mapped to sections 0, 1, 1, 2.
            if (presentationName != null && !presentationName.equals(sectionHeaders.get(index))) {
                sectionHeaders.add(presentationName);
                sectionPositions.put(size, i);
                index = size;
            }
            positionSections.put(i, index);
        }
        return sectionHeaders.toArray(new String[sectionHeaders.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(itemLayoutRes, null);


            holder.avatar = (WebImageView) convertView.findViewById(R.id.id_portrait);
            holder.avatar.setDefaultDrawable(R.mipmap.normal_head_icon);
            holder.avatar.setMaxBitmapSize(holder.avatar.getLayoutParams().width);
            holder.sectionLabel = (TextView) convertView.findViewById(R.id.dh_nearby_section);
            holder.nameView = (TextView) convertView.findViewById(R.id.dh_nearby_name);

            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final BaseContact contact = getItem(position);


        if (contact != null) {
            //分组显示
            String header = contact.gainHeader();

            // Contacts of type 1 get a fixed label text, chosen by CLOSE_TROOP_FUNCTION, instead
            // of their own header.
            if (contact.gainType() == 1) {
                // The label shows on the first row, or when the header is set and differs from the
                // previous row's header.
                if (position != 0 && (header == null || header.equals(getItem(position - 1).gainHeader()))) {
                    holder.sectionLabel.setVisibility(View.GONE);
                } else {

                    if (ChatConfig.CLOSE_TROOP_FUNCTION) {
                        holder.sectionLabel.setVisibility(View.VISIBLE);
                        holder.sectionLabel.setText(getContext().getString(R.string.info_tips));
                    } else {
                        holder.sectionLabel.setVisibility(View.VISIBLE);
                        holder.sectionLabel.setText(getContext().getString(R.string.contact_section_title));
                    }
                }
            } else {
                if (position != 0 && (header == null || header.equals(getItem(position - 1).gainHeader()))) {
                    holder.sectionLabel.setVisibility(View.GONE);
                } else if ("".equals(header)) {
                    holder.sectionLabel.setVisibility(View.GONE);
                } else {

                    holder.sectionLabel.setVisibility(View.VISIBLE);
                    holder.sectionLabel.setText(header);
                }

            }


            holder.nameView.setText(contact.gainName());
            holder.avatar.setCircleAvatarImageUrls(contact.gainAvatar());
        }

        return convertView;
    }

    //ListView Item View
    private static class ContactViewHolder {
        TextView sectionLabel;
        WebImageView avatar;
        TextView nameView;
    }

}
