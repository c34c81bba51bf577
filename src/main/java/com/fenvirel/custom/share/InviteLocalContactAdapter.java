/*
 * Feeds the contact list view. Each row shows the group name on the group's first row, the phone
 * number, a section-letter header where the letter changes, and either a checkbox or a checked
 * label. setContacts supplies entries sorted by section key, and markRegistered flags entries
 * whose phone is in a given list. Checkbox ticks collect in selectedPhones, which the activity
 * reads as the invite list. getSections builds the two position maps that getPositionForSection
 * and getSectionForPosition read, so it must run before them.
 */
package com.fenvirel.custom.share;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import com.fenvirel.utils.UiUtils;

public class InviteLocalContactAdapter extends BaseAdapter implements SectionIndexer {
    private List entries = new ArrayList();
    /**
     * Phone strings ticked by the user, without duplicates because adds are guarded by contains.
     */
    private List selectedPhones = new ArrayList();
    /**
     * Maps a section index to its first row; null until getSections runs.
     */
    private SparseIntArray sectionPositions;
    /**
     * Maps a row to its section index; also built only by getSections.
     */
    private SparseIntArray sectionIndices;
    private Context context;

    class ViewHolder {
        TextView titleView;
        TextView nameView;
        TextView checkedLabel;
        CheckBox checkBox;
        TextView sectionHeader;

        ViewHolder(View view) {
            titleView = (TextView)view.findViewById(R.id.cg);
            nameView = (TextView)view.findViewById(R.id.eg);
            checkedLabel = (TextView)view.findViewById(R.id.dg);
            checkBox = (CheckBox)view.findViewById(R.id.ag);
            sectionHeader = (TextView)view.findViewById(R.id.bg);
        }
    }

    public InviteLocalContactAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        return entries.size();
    }

    public ContactGroup.ContactEntry getItem(int position) {
        return (ContactGroup.ContactEntry)entries.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public List getSelectedPhones() {
        return selectedPhones;
    }

    public void setContacts(List contacts) {
        if(contacts != null) {
            // Collections.sort is stable, so entries with equal keys keep their order, and the
            // entries of one group stay next to each other.
            Collections.sort(contacts, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareSectionKeys((ContactGroup.ContactEntry)o1, (ContactGroup.ContactEntry)o2);
                }
            });
            UiUtils.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    entries.clear();
                    // The entries are copied into the adapter's own list, so later changes to the
                    // caller's list do not affect the rows.
                    entries.addAll(contacts);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Only sets flags and never clears them; matching uses exact string equality on the phone.
     */
    public void markRegistered(List registeredPhones) {
        if(registeredPhones != null) {
            UiUtils.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    ListIterator iter = entries.listIterator();
                    while(iter.hasNext()){
                        ContactGroup.ContactEntry entry = (ContactGroup.ContactEntry)iter.next();
                        if (!entry.isSelected() && registeredPhones.contains(entry.getPhone())) entry.setSelected(true);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder tag;
        // New rows are inflated and given a holder, while recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.x4, null);
            tag = new ViewHolder(convertView);
            convertView.setTag(tag);
        } else {
            tag = (ViewHolder) convertView.getTag();
        }
        final ContactGroup.ContactEntry entry = (ContactGroup.ContactEntry)entries.get(position);
        final String phone = ((ContactGroup.ContactEntry) entries.get(position)).getPhone();

        if (position > 0) {
            // ContactGroup keeps Object.equals, so rows match only when they hold the same group
            // instance, which is true of entries made by one getContactEntries call.
            if (!entry.getGroup().equals(((ContactGroup.ContactEntry) entries.get(position - 1)).getGroup())) {
                tag.titleView.setText(entry.getGroup().getName());
            }else{
                tag.titleView.setText("");
            }
        }else{
            tag.titleView.setText(entry.getGroup().getName());
        }
        tag.nameView.setText(entry.getPhone());
        // Flagged entries hide the checkbox and show the label instead.
        if(entry.isSelected()) {
            tag.checkBox.setVisibility(View.GONE);
            tag.checkedLabel.setVisibility(View.VISIBLE);
        } else {
            tag.checkBox.setVisibility(View.VISIBLE);
            tag.checkedLabel.setVisibility(View.GONE);
        }
        // The old listener is removed first so that setting the recycled checkbox does not add or
        // remove another row's phone in selectedPhones.
        tag.checkBox.setOnCheckedChangeListener(null);
        // The checked state comes from selectedPhones, not from the entry's selected flag.
        tag.checkBox.setChecked(selectedPhones.contains(phone));
        tag.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedPhones.contains(phone)) selectedPhones.add(phone);
                } else {
                    selectedPhones.remove(phone);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = tag.checkBox;
                // Toggling here fires the listener above, so a tap on the row changes the
                // selection just as a tap on the box does.
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        final String currentStr = entry.getSectionKey();
        // Row 0 compares against "", so its header is always visible.
        final String previewStr = (position - 1) >= 0 ? getItem(position - 1).getSectionKey() : "";
        tag.sectionHeader.setVisibility(currentStr.equals(previewStr) ? View.GONE : View.VISIBLE);
        tag.sectionHeader.setText(currentStr);
        return convertView;
    }

    /**
     * Only first characters are compared, so "#" (0x23) sorts before "A" to "Z".
     */
    private int compareSectionKeys(ContactGroup.ContactEntry person1, ContactGroup.ContactEntry person2) {
        char key1 = person1.getSectionKey().charAt(0);
        char key2 = person2.getSectionKey().charAt(0);
        if (key1 == key2) {
            return 0;
        } else if (key1 > key2) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray.get returns 0 for a missing key, so an unknown section maps to row 0.
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndices.get(position);
    }

    @Override
    public Object[] getSections() {
        sectionPositions = new SparseIntArray();
        sectionIndices = new SparseIntArray();
        int count = getCount();
        List sections = new ArrayList();
        // Section 0 is a fixed string label at row 0, not a key letter.
        sections.add(context.getString(R.string.N9));
        sectionPositions.put(0, 0);
        sectionIndices.put(0, 0);
        for (int i = 1; i < count; i++) {
            final String letter = getItem(i).getSectionKey();
            // A new section opens when a row's key differs from the last label. With keys
            // [#,#,A,A,B] and a label unlike all of them, the sections start at rows 0, 1, 2 and
            // 4, and rows 2–3 map to section 2.
            if (sections.get(sections.size() - 1) != null && !((String)sections.get(sections.size() - 1)).equals(letter)) {
                sections.add(letter);
                sectionPositions.put(sections.size() - 1, i);
            }
            sectionIndices.put(i, sections.size() - 1);
        }
        return sections.toArray(new String[sections.size()]);
    }
}
