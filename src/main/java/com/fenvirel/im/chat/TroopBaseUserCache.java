/*
 * Process-wide cache of BaseUser values keyed by id, filled lazily from ImDbOpera. On a miss, type
 * 0 loads a contact and type 1 loads a troop. Any other type, or an id with no row, returns null
 * and caches nothing. Contacts and troops share one map, so for a given id, whichever was cached
 * first is returned whatever type is passed later.
 */
package com.fenvirel.im.chat;

import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Troop;

import java.util.Hashtable;

public class TroopBaseUserCache {

    private static Hashtable<Long, BaseUser> allContacts = new Hashtable<Long, BaseUser>();


    public synchronized static void clearBaseUserCache() {
        allContacts.clear();
    }

    /**
     * A cache hit returns at once without looking at type; only a miss consults the database for
     * the given type.
     */
    public static BaseUser getBaseUser(long Id, int type) {
        if (allContacts.containsKey(Id)) {
            return allContacts.get(Id);
        } else {
            if (type == 0) {
                Contact contact = ImDbOpera.getInstance().loadOneContact(Id);
                if (contact != null) {
                    allContacts.put(Id, contact.gainBaseUser());
                    return allContacts.get(Id);
                }
            } else if (type == 1) {
                Troop troop = ImDbOpera.getInstance().loadOneTroop(Id);
                if (troop != null) {
                    allContacts.put(Id, troop.gainBaseUser());
                    return allContacts.get(Id);
                }


            }
        }
        return null;
    }

}
