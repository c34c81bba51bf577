/*
 * Groups one contact's display name with its phone numbers, and turns them into one selectable
 * entry per number for a list. Each entry keeps a link back to its group and a one-character
 * section key taken from the converted name. getContactEntries makes new entries on every call, so
 * selection flags live only on the objects it returned.
 */
package com.fenvirel.custom.share;

import pinyin.PinyinUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactGroup {
    private String name;
    private ArrayList telephones;

    public ContactGroup(String name, ArrayList telephones) {
        this.name = name;
        this.telephones = telephones;
    }

    public String getName() {
        return name;
    }

    public ArrayList getContactEntries() {
        ArrayList entries = new ArrayList();
        // One entry per stored number, all pointing at this group, so a contact with three numbers
        // yields three rows that share a name and a section key.
        for(Iterator iter = telephones.iterator(); iter.hasNext(); ) {
            ContactEntry entry = new ContactEntry((String)iter.next(), this);
            entries.add(entry);
        }
        return entries;
    }

    @Override public String toString() {
        // The telephones part uses ArrayList's bracketed, comma-separated form, with the numbers
        // unquoted.
        return "{\"name\":\"" + name + "\",\"telephones\":" + telephones.toString() + "}";
    }

    public class ContactEntry {
        /**
         * Defaults to "#", which is kept for any name whose converted first character is not an
         * uppercase ASCII letter.
         */
        private String sectionKey = "#";
        private boolean selected = false;
        private String phone;
        private ContactGroup group;

        ContactEntry(String phone, ContactGroup group) {
            this.phone = phone;
            this.group = group;
            // A null or empty conversion result makes charAt throw, and the catch falls back to
            // "#"; a lowercase first letter also leaves "#".
            try {
                String pinyin = PinyinUtils.toPinyin(group.name);
                char firstChar = pinyin.charAt(0);
                if (firstChar >= 'A' && firstChar <= 'Z') sectionKey = String.valueOf(firstChar);
            } catch (Exception e) {
                sectionKey = "#";
            }
        }

        public String getSectionKey() {
            return sectionKey;
        }

        public ContactGroup getGroup() {
            return group;
        }

        public String getPhone() {
            return phone;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
