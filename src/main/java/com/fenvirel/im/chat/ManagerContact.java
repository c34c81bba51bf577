/*
 * Keeps process-wide in-memory caches of friends, strangers, official numbers, friend groups and
 * troops, filled from ImDbOpera and read by the rest of the chat code. Friend groups must load
 * before friends, because loadAllFriends attaches each contact to its group's list by looking the
 * group up in allFrendGroups. initFriends loads groups, then friends, then troops, and sets
 * isContactLoaded, which getFriendList checks under the class lock; clearContacts empties every
 * cache and resets the flag. Asynchronous methods run on SlothChat's imDbOperaThreadPool and
 * report through OnContactLoaded, while lookups try the cache first, then the database, and
 * usually store what they find.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import android.content.Intent;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

import com.fenvirel.base.AppConfig;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendGroup;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;
import com.fenvirel.manager.SessionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ManagerContact {
	/**
	 * Keyed by user id; also filled lazily by loadOneFriend and by loadOneContact for contacts of
	 * type 0.
	 */
	public static Hashtable<Long, Contact> allFriends;
	/**
	 * Filled lazily by getStranger, by loadOneContact for types 1 and 2, and by saveSpecialContact
	 * for type 2.
	 */
	public static Hashtable<Long, Contact> allStrangers;
	public static Hashtable<Long, Contact> allOfficialNumbers;
	public static Hashtable<Long, FriendGroup> allFrendGroups;
	public static Hashtable<Long, Troop> troops;
	public static ManagerContact instance;

	/**
	 * The Object passed to onSucceed depends on the caller: a list of contacts, a collection of
	 * troops, a list of friend groups, or a map of BaseUser that may be null.
	 */
	public interface OnContactLoaded {
		void onSucceed(Object object);
		void onFialed();
	}

	static {
		allFriends = new Hashtable<>();
		allStrangers = new Hashtable<>();
		allOfficialNumbers = new Hashtable<>();
		allFrendGroups = new Hashtable<>();
		troops = new Hashtable<>();
		// Created eagerly here because the static initFriends uses the instance field directly
		// rather than going through getInstance.
		instance = new ManagerContact();
	}

	/**
	 * The pool task locks ManagerContact.class, the same lock held by the static synchronized
	 * methods and by getFriendList, so this reload cannot interleave with initFriends or
	 * clearContacts. Groups reload first so that friends are attached to freshly emptied group
	 * lists.
	 */
	public synchronized void updateFriendGroup() {
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                synchronized (ManagerContact.class) {
                loadFriendGroup();
		        loadAllFriends();
                }
            }
        });
	}

	/**
	 * Writes the cached group back to the database. It returns true when the id is not cached as
	 * well, and false only when the lookup or the write throws.
	 */
	public boolean updateFriendGroup(int groupId) {
		try {
			if (allFrendGroups.containsKey((long) groupId)) {
		        FriendGroup friendGroup = allFrendGroups.get((long) groupId);
		        ImDbOpera.getInstance().updateFriendGroup(friendGroup);
	        }
		}
		catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Special user types always pass. An anchor whose gender is not 1 is refused once any friend
	 * exists. Otherwise the check is strictly greater-than: a non-VIP with 20 friends passes and
	 * is refused at 21; a VIP is refused at 201. Every refusal shows a toast before returning
	 * false.
	 */
	public static boolean canAddFriend() {
	    if (SessionManager.getInstance().isSpecialUserType()) {
	        return true;
        }
	    int friendCount = getFriendCount();
		if (SessionManager.getInstance().getAnchorType() > 0 && SessionManager.getInstance().getAnchorGender() != 1) {
			if (friendCount > 0) {
                BitmapUtil.showToast("Fun主不允许添加好友");
			    return false;
            }
        }
        if (SessionManager.getInstance().isVip()) {
			if (friendCount > ManagerContact.MAX_FRIEND_VIP) {
                BitmapUtil.showToast("超出VIP用户添加好友数上限" + ManagerContact.MAX_FRIEND_VIP);
				return false;
			}
		}
        else {
			if (friendCount > ManagerContact.MAX_FRIEND_NON_VIP) {
                BitmapUtil.showToast("已达" + ManagerContact.MAX_FRIEND_NON_VIP + "好友上限，开通VIP享" + ManagerContact.MAX_FRIEND_VIP + "好友");
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns false only when caching is on, the user is not a VIP on first launch, and the cached
	 * friend's reserve3 time is less than cacheType hours old. Example: cacheType 2 gives a window
	 * of 7,200,000 ms, so a friend stamped one hour ago is not synced.
	 */
	public static boolean canSynchWithFriend(long userId) {
	    if (AppConfig.cacheType > 0) {
	        if (AppConfig.isFirstLaunch && AppConfig.isVip) {
                // VIP用户，并且是刚下载安装app，不缓存
            }
	        else {
	            Contact contact = null;
	            if (allFriends != null && allFriends.containsKey(userId)) {
	                contact = allFriends.get(userId);
                }
	            // Users not cached as friends, or with reserve3 of zero, fall through to true.
	            if (contact != null && contact.getReserve3() > 0L) {
	                long silence = System.currentTimeMillis() - contact.getReserve3();
	                if (silence < AppConfig.cacheType * 60 * 60 * 1000) {
	                    // 没到缓存时间
                        return false;
                    }
                }
            }
        }

	    return true;
    }
	
	/**
	 * Limits read by canAddFriend when it builds its refusal checks and toast text.
	 */
	public static final int MAX_FRIEND_VIP = 200;
	public static final int MAX_FRIEND_NON_VIP = 20;
	public static final int MAX_FRIEND_ANCHOR = 0;
	
	/**
	 * Static synchronized, so it shares the class lock with initFriends; resetting the flag makes
	 * the next getFriendList reload from the database.
	 */
	public static synchronized void clearContacts() {
		allFriends.clear();
		allFrendGroups.clear();
		troops.clear();
		allStrangers.clear();
		allOfficialNumbers.clear();
		isContactLoaded = false;
	}

	public static int getFriendCount() {
		int count = 0;
		if (allFriends != null) {
			count = allFriends.size();
		}
		return count;
	}

	/**
	 * The static initializer already sets instance, so this branch is only a fallback.
	 */
	public static ManagerContact getInstance() {
		if (instance == null) {
			instance = new ManagerContact();
		}
		return instance;
	}

	/**
	 * The flag is set last, so if any load throws it stays false and the next getFriendList tries
	 * again.
	 */
	public static synchronized void initFriends() {
		instance.loadFriendGroup();
		instance.loadAllFriends();
		instance.loadAllTroop();
		isContactLoaded = true;
	}

	/**
	 * Rebuilds allFriends from the database and appends each friend to its group's list. Group
	 * lists are not emptied here; loadFriendGroup does that, so calling this alone would add
	 * duplicates to existing groups.
	 */
	private void loadAllFriends() {
		if (allFriends != null && !allFriends.isEmpty()) {
			allFriends.clear();
		}
		
		List<Contact> contacts = ImDbOpera.getInstance().getAllFriends();
		if (contacts != null && !contacts.isEmpty()) {
			for (Contact c : contacts) {
				if (c != null) {
					long friendId = c.getUserId();
					allFriends.put(friendId, c);
					// Group
					if (allFrendGroups.containsKey(c.getGroupId())) {
						AbsFriendGroup friGroup = allFrendGroups.get(c.getGroupId());
						if (friGroup != null) {
							friGroup.gainFriends().add(c);
						}
					} else {
						AbsFriendGroup defaultGroup;
						try {
							if (allFrendGroups != null && !allFrendGroups.isEmpty()) {
								// Hashtable key order depends on hashing, not insertion, so the
								// fallback group is whichever key iteration yields first.
								defaultGroup = allFrendGroups.get(new ArrayList<Long>(allFrendGroups.keySet()).get(0));
								if (defaultGroup != null) {
									defaultGroup.gainFriends().add(c);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Clears troops, then swaps in the database map when it is non-empty; on a null or empty
	 * result the cleared map remains. Head icons are rebuilt later on the pool, so callers can see
	 * troops before setHeadicon runs.
	 */
	private Hashtable<Long, Troop> loadAllTroop() {
		if (troops == null) {
			troops = new Hashtable<>();
		}
		troops.clear();
		Hashtable<Long, Troop> trs = ImDbOpera.getInstance().loadAllTroops();
		if (trs != null && !trs.isEmpty()) {
			// Replaces the field's reference, so a map obtained earlier from getAllTroop stays the
			// cleared one.
			troops = trs;
			updateTroopHeadicon();
		}
		return troops;
	}
	
	/**
	 * Each loaded group's friend list is emptied so loadAllFriends can refill it. When the
	 * database returns null or an empty list the cache stays empty.
	 */
	private void loadFriendGroup() {
		if (allFrendGroups != null && !allFrendGroups.isEmpty()) {
			allFrendGroups.clear();
		}
		List<FriendGroup> fc = ImDbOpera.getInstance().getAllFriendGroup();
		if (fc != null) {
			if (!fc.isEmpty()) {
				for (FriendGroup friendGroup : fc) {
					if (!friendGroup.gainFriends().isEmpty()) {
						friendGroup.gainFriends().clear();
					}
					allFrendGroups.put(friendGroup.getGroupId(), friendGroup);
				}
			}
		}
	}
	
	/**
	 * The database copy replaces any cached one; when the database has nothing, the cache is left
	 * unchanged and null is returned.
	 */
	private Troop loadOneTroop(long troopId) {
		Troop troop = ImDbOpera.getInstance().loadOneTroop(troopId);
		if (troop != null) {
			if (troops.containsKey(troopId)) {
				troops.remove(troopId);
			}
			troops.put(troopId, troop);
		} else {
			return null;
		}
		return troop;
	}
	
	/**
	 * On the pool, builds each troop's composite head icon from its first four member ids at most.
	 * Their head icon URLs are joined with ChatConfig.GLOBAL_SEPATATOR, and the current user's URL
	 * is replaced by SlothChat's avatar when that is non-empty. Example: members 7 and 9 give
	 * url7, the separator, then url9.
	 */
	private void updateTroopHeadicon() {
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (troops != null && !troops.isEmpty()) {
						// Iterates over a copy of the values so changes to troops during the loop
						// do not disturb the iteration.
						for (Troop troop : new ArrayList<Troop>(troops.values())) {
							ArrayList<Long> memberIds = troop.gainTroopMemberIds();
							if (memberIds != null && !memberIds.isEmpty()) {
								int size = memberIds.size();
								if (memberIds.size() >= 4) {
									size = 4;
								}
								ArrayList<Long> ids = new ArrayList<Long>(size);
								for (int i = 0; i < size; i++) {
									ids.add(memberIds.get(i));
								}
								List<Contact> contacts = ImDbOpera.getInstance().loadOneTroopMember(ids);
								if (contacts != null && !contacts.isEmpty()) {
									String headicon = null;
									for (int i = 0, n = contacts.size(); i < n; i++) {
										String url = contacts.get(i).getHeadicon();
										if (contacts.get(i).getUserId() == SlothChat.getInstance().getUserId()) {
											if (CommonUtils.isNotEmptyText(SlothChat.getInstance().getUserAvatar())) {
												url = SlothChat.getInstance().getUserAvatar();
											}
										}
										if (i == 0) {
											headicon = url;
										} else {
											headicon += ChatConfig.GLOBAL_SEPATATOR + url;
										}
									}
									if (CommonUtils.isNotEmptyText(headicon)) {
										troop.setHeadicon(headicon);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Updates the cache only, not the database, and only for an id not already cached, so a
	 * duplicate leaves both the existing entry and the groups untouched. Uses the same first-group
	 * fallback as loadAllFriends.
	 */
	public void addFriend(Contact contact) {
		if (contact != null) {
			long userId = contact.getUserId();
			if (!allFriends.containsKey(userId)) {
				allFriends.put(userId, contact);
				if (allFrendGroups.containsKey(contact.getGroupId())) {
					AbsFriendGroup friGroup = allFrendGroups.get(contact.getGroupId());
					if (friGroup != null) {
						friGroup.gainFriends().add(contact);
					}
				} else {
					AbsFriendGroup defaultGroup;
					try {
						if (allFrendGroups != null && !allFrendGroups.isEmpty()) {
							defaultGroup = allFrendGroups.get(new ArrayList<Long>(allFrendGroups.keySet()).get(0));
							if (defaultGroup != null) {
								defaultGroup.gainFriends().add(contact);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * The database insert happens first and the cache is updated only when it succeeds; an id
	 * already cached returns false without touching the database.
	 */
	public synchronized boolean addFriendGroup(FriendGroup group) {
		if (!allFrendGroups.containsKey(group.getGroupId())) {
			if (ImDbOpera.getInstance().insertFriendGroup(group)) {
				allFrendGroups.put(group.getGroupId(), group);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * getFriendList may trigger a full load on the pool thread, and the callback also runs on that
	 * thread.
	 */
	public void asyncGetAllContacts(final OnContactLoaded contactLoaded) {
	    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Contact> baseContacts = getFriendList();
                    if (contactLoaded != null) {
                        contactLoaded.onSucceed(baseContacts);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (contactLoaded != null) {
                        contactLoaded.onFialed();
                    }
                }
            }
        });
    }
	
	public void asyncGetAllTroops(final OnContactLoaded contactLoaded) {
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				try {
					Hashtable<Long, Troop> trs = getAllTroop();
					if (contactLoaded != null) {
						// values() is a live view of the cached troop map rather than a copy.
						contactLoaded.onSucceed(trs.values());
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (contactLoaded != null) {
						contactLoaded.onFialed();
					}
				}
			}
		});
	}
	
	/**
	 * Ids found in allFriends come from the cache, others from the database without being cached.
	 * When allFriends is empty, or ids is null or empty, onFialed is called without any database
	 * lookup.
	 */
	public void asyncGetContacts(final List<Long> ids, final OnContactLoaded contactLoaded) {
		final ArrayList<BaseContact> baseContacts = new ArrayList<>();
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
			
			@Override
			public void run() {
				if (!allFriends.isEmpty() && ids != null && !ids.isEmpty()) {
					long id;
					for (int i = 0, n = ids.size(); i < n; i++) {
						id = ids.get(i);
						if (allFriends.containsKey(id)) {
							baseContacts.add(allFriends.get(id));
						} else {
							Contact contact = ImDbOpera.getInstance().getContact(id);
							if (contact != null) {
								baseContacts.add(contact);
							}
						}
					}
					contactLoaded.onSucceed(baseContacts);
				} else {
					contactLoaded.onFialed();
				}
			}
		});
	}
	
	/**
	 * Nothing is submitted when the callback is null. Groups load only if the cache is empty, and
	 * the callback receives a new list rather than the cache itself.
	 */
	public void asyncLoadAllGroups(final OnContactLoaded contactLoaded) {
		if (contactLoaded != null) {
			SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
				
				@Override
				public void run() {
					try {
						if (allFrendGroups == null || allFrendGroups.size() == 0) {
							loadFriendGroup();
						}
						ArrayList<FriendGroup> fc = new ArrayList<>();
						fc.addAll(allFrendGroups.values());
						contactLoaded.onSucceed(fc);
					} catch (Exception e) {
						e.printStackTrace();
						contactLoaded.onFialed();
					}
				}
			});
		}
	}
	
	/**
	 * The cached group is removed only when its friend list is empty, but the database delete runs
	 * and true is returned for any positive group id.
	 */
	public boolean deleFriendGroup(FriendGroup fg) {
		if (fg != null && fg.getGroupId() > 0) {
			if (allFrendGroups.containsKey(fg.getGroupId())) {
				if (allFrendGroups.get(fg.getGroupId()).gainFriends().isEmpty()) {
					allFrendGroups.remove(fg.getGroupId());
				}
			}
			ImDbOpera.getInstance().deleteFriendGroup(fg);
			return true;
		}
		return false;
	}
	
	/**
	 * Drops only the cached troop; the database is untouched.
	 */
	public void deleteOneTroopCache(long troopId) {
		if (troops.containsKey(troopId)) {
			Troop troop = troops.get(troopId);
			troops.remove(troopId);
		}
	}
	
	/**
	 * Builds the contact-update intent with the given id and type 9048, without sending it.
	 */
	public Intent gainContactupdateBroad(long id) {
		Intent intent = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
		intent.putExtra("id", id);
		intent.putExtra("type", 9048);
		return intent;
	}
	
	/**
	 * Type 0 yields troops followed by friends, 2 yields troops only, 1 yields friends only, and
	 * any other value an empty list. When choosedTroopCircleOpened is 1, only troops whose
	 * openCircle is 1 are kept.
	 */
	public void getAllContacts(final int type, final int  choosedTroopCircleOpened, final OnContactLoaded contactLoaded) {
		final ArrayList<BaseContact> baseContacts = new ArrayList<>();
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// 0: all, 2: troops only
					if (type == 0 || type == 2) {
						Hashtable<Long, Troop> tpHash = getAllTroop();
						if (tpHash != null) {
							if (choosedTroopCircleOpened == 1) {
								for (Troop tp : tpHash.values()) {
									if (tp.getOpenCircle() == 1) {
										baseContacts.add(tp);
									}
								}
							} else {
								baseContacts.addAll(tpHash.values());
							}
						}
					}

					// 0: all, 1: friends only
					if (type == 0 || type == 1) {
						List<Contact> contacts = getFriendList();
						if (contacts != null && !contacts.isEmpty()) {
							baseContacts.addAll(contacts);
						}
					}
					if (contactLoaded != null) {
						contactLoaded.onSucceed(baseContacts);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (contactLoaded != null) {
						contactLoaded.onFialed();
					}
				}
			}
		});
	}

	/**
	 * With no troops in the cache, every call goes back to the database.
	 */
	public Hashtable<Long, Troop> getAllTroop() {
		if (troops != null && !troops.isEmpty()) {
			return troops;
		} else {
			return loadAllTroop();
		}
	}

	/**
	 * Volatile so the unlocked reads see updates; it is written only while the class lock is held.
	 */
	public static volatile boolean isContactLoaded = false;

	public List<Contact> getFriendList() {
		// Both contacts tabs ask at once on the pool: one loads, the other waits and skips.
		synchronized (ManagerContact.class) {
		    if (isContactLoaded == false) {
		        initFriends();
	        }
		}
		// Returns a fresh list, so callers can change it without altering allFriends; the copy is
		// taken after the lock is released.
		List<Contact> contacts = new ArrayList<>();
		contacts.addAll(allFriends.values());
		return contacts;
	}
	
	/**
	 * Database misses are not cached, so a later call queries the database again.
	 */
	public Contact getOfficialNumber(long userId) {
		Contact contact;
		if (allOfficialNumbers.containsKey(userId)) {
			contact = allOfficialNumbers.get(userId);
		}
		else {
			contact = ImDbOpera.getInstance().getContact(userId);
			if (contact != null) {
				allOfficialNumbers.put(userId, contact);
			}
		}
		return contact;
	}

	/**
	 * Cache only; no database fallback.
	 */
	public Contact getOneContact(long id) {
		Contact contact = null;
		if (allFriends != null && allFriends.containsKey(id)) {
			contact = allFriends.get(id);
		}
		return contact;
	}

	public BaseUser getOneFriend(long id) {
		BaseUser contact = null;
		if (allFriends != null && allFriends.containsKey(id)) {
			contact = allFriends.get(id).gainBaseUser();
		}
		return contact;
	}

	/**
	 * Returns the id of the first key in Hashtable iteration order, or 0 when no groups are cached
	 * or the lookup throws.
	 */
	public long getOneGroupId() {
		try {
			if (allFrendGroups != null && !allFrendGroups.isEmpty()) {
				FriendGroup friendGroup = allFrendGroups.get(new ArrayList<Long>(allFrendGroups.keySet()).get(0));
				if (friendGroup != null) {
					return friendGroup.getGroupId();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0L;
	}
	
	public Troop getOneTroop(long troopId) {
		if (troops.containsKey(troopId)) {
			return troops.get(troopId);
		} else {
			return loadOneTroop(troopId);
		}
	}
	
	/**
	 * Any contact the database returns is stored as a stranger whatever its type.
	 */
	public Contact getStranger(long userId) {
		Contact contact;
		if (allStrangers.containsKey(userId)) {
			contact = allStrangers.get(userId);
		}
		else {
			contact = ImDbOpera.getInstance().getContact(userId);
			if (contact != null) {
				allStrangers.put(userId, contact);
			}
		}
		return contact;
	}
	
	/**
	 * Checks the cache only, so an uncached friend reports false.
	 */
	public boolean hasFriend(long id) {
		if (allFriends.containsKey(id)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasTroop(long troopId) {
		if (troops.containsKey(troopId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The callback receives null rather than an empty map when the troop yields no members.
	 */
	public void loadBaseUserHashMap(final long troopId, final OnContactLoaded memberLoaded) {
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					ArrayList<Contact> contacts = loadOneTroopMember(troopId);
					HashMap<Long, BaseUser> baseUsers = null;
					if (contacts != null && !contacts.isEmpty()) {
						baseUsers = new HashMap<Long, BaseUser>();
						for (Contact c : contacts) {
							BaseUser user = c.gainTroopBaseUser();
							baseUsers.put(c.getUserId(), user);
						}
					}
					if (memberLoaded != null) {
						memberLoaded.onSucceed(baseUsers);
					}
				} catch (Exception e) {
					if (memberLoaded != null) {
						memberLoaded.onFialed();
					}
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Searches friends, strangers and official numbers in that order before the database. A
	 * database hit is cached by type: 0 as a friend, 1 or 2 as a stranger, 4 as an official
	 * number; other types are returned but not cached. Friends added here are not placed in any
	 * group.
	 */
	public Contact loadOneContact(long friendId) {
		Contact contact = null;
		if (allFriends != null && allFriends.containsKey(friendId)) {
			contact = allFriends.get(friendId);
		} else if (allStrangers != null && allStrangers.containsKey(friendId)) {
			contact = allStrangers.get(friendId);
		} else if (allOfficialNumbers != null && allOfficialNumbers.containsKey(friendId)) {
			contact = allOfficialNumbers.get(friendId);
		} else {
			contact = ImDbOpera.getInstance().getContact(friendId);
			if (contact != null) {
				switch (contact.getType()) {
				case 1:
				case 2:
					allStrangers.put(friendId, contact);
					break;
				case 4:
					allOfficialNumbers.put(friendId, contact);
					break;
				case 0:
					allFriends.put(friendId, contact);
					break;
				}
			}
		}

		return contact;
	}
	
	/**
	 * Uses the database's friend lookup rather than the general contact lookup used elsewhere.
	 */
	public Contact loadOneFriend(long id) {
		Contact contact = null;
		if (allFriends != null && allFriends.containsKey(id)) {
			contact = allFriends.get(id);
		}
		else {
			contact = ImDbOpera.getInstance().getFriend(id);
			if (contact != null) {
				allFriends.put(id, contact);
			}
		}
		return contact;
	}

	/**
	 * Parses the troop's memberId string into ids, skipping pieces that are not numbers, then
	 * loads those contacts from the database. Each contact's display name starts as its nickname
	 * and is replaced by the troop nickname when that is non-empty. Any failure leaves an empty
	 * list.
	 */
	public ArrayList<Contact> loadOneTroopMember(long troopId) {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		try {
			Troop troop = getOneTroop(troopId);
			if (troop != null) {
				String memberIds = troop.getMemberId();
				ArrayList<Long> ids = new ArrayList<>();
				if (memberIds != null && memberIds.length() > 0) {
					// split takes a regular expression, and the pattern is the escape constant
					// followed by the separator.
					String[] members = memberIds.split(ChatConfig.GLOBAL_SEPATATOR_ESCAPE + ChatConfig.GLOBAL_SEPATATOR);
					for (int i = 0; i < members.length; i++) {
						try {
							ids.add(Long.parseLong(members[i]));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				if (!ids.isEmpty()) {
					List<Contact> cs = ImDbOpera.getInstance().loadOneTroopMemberNoCache(ids);
					if (cs != null && !cs.isEmpty()) {
						contacts = (ArrayList<Contact>) cs;
						
						ArrayList<TroopMember> tmList = ImDbOpera.getInstance().getOneTroopMember(troopId);
						if (tmList != null) {
							HashMap<Long, Contact> lHashMap = new HashMap<Long, Contact>();
							for (Contact c : contacts) {
								c.allotName(c.getNickname());
								lHashMap.put(c.getUserId(), c);
							}
							for (TroopMember tm : tmList) {
								if (tm.getTroopNickname()!=null && !tm.getTroopNickname().isEmpty()) {
									Contact c = lHashMap.get(tm.getMemberId());
									if (c!=null) {
										c.allotName(tm.getTroopNickname());
									}
								}
							}
						}
					}
				}
				else {
					Logger.log("sloth, 群成员数量为空啊！");
				}
			}
			else {
				Logger.log("sloth, 查询troop信息失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contacts;
	}
	
	/**
	 * Moves only when both the old and new groups are cached. It removes the first entry in the
	 * old group with the same gainId, sets the new group id, appends the friend, then persists on
	 * the pool; otherwise it returns false with nothing changed.
	 */
	public boolean moveFriToOtherGroup(final Contact fri, long newGroupId) {
		Long preGroupId = fri.getGroupId();

		if (allFrendGroups.containsKey(preGroupId)) {
			if (allFrendGroups.containsKey(newGroupId)) {
				Iterator<? extends BaseContact> iterator = allFrendGroups.get(preGroupId).gainFriends().iterator();
				while (iterator.hasNext()) {
					BaseContact baseContact = iterator.next();
					if (fri.gainId() == baseContact.gainId()) {
						allFrendGroups.get(preGroupId).gainFriends().remove(baseContact);
						break;
					}
				}
				
				fri.setGroupId(newGroupId);
				allFrendGroups.get(newGroupId).gainFriends().add(fri);
				SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
					
					@Override
					public void run() {
						ImDbOpera.getInstance().updateFriend(fri);
						
					}
				});
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * A cached friend is removed from its group, from allFriends and from the database; an
	 * uncached id deletes only the database record, if one exists. The stranger and official
	 * caches are left alone.
	 */
	public void removeFriend(long friendId) {
		if (allFriends.containsKey(friendId)) {
			Contact con = allFriends.get(friendId);
			Long groupId = con.getGroupId();
			if (allFrendGroups.containsKey(con.getGroupId())) {
				allFrendGroups.get(groupId).gainFriends().remove(con);
			}
			allFriends.remove(friendId);
			ImDbOpera.getInstance().deleteContact(con);
		} else {
			Contact contact = ImDbOpera.getInstance().getContact(friendId);
			if (contact != null) {
				ImDbOpera.getInstance().deleteContact(contact);
			}
		}
	}
	
	/**
	 * The new contact gets group id 0 and flag 1. Type 2 is persisted and cached as a stranger,
	 * type 4 as an official number; any other type is returned without being stored.
	 */
	public synchronized Contact saveSpecialContact(long userId, String nickname, String headiconUrl, int contactType, int isVip) {
		Contact contact = new Contact();
		contact.setType(contactType);
		contact.setUserId(userId);
		contact.setNickname(nickname);
		contact.setHeadicon(headiconUrl);
		contact.updateNickPingYin(nickname);
		contact.setGroupId(0L);
		contact.setFlag(1);
		contact.setUpdateTime(System.currentTimeMillis());
		contact.setReserve1(isVip);
		if (contactType == 2) {
			ImDbOpera.getInstance().insertStrangerContact(contact);
			allStrangers.put(userId, contact);
		} else if (contactType == 4) {
			ImDbOpera.getInstance().insertOfficialNumber(contact);
			allOfficialNumbers.put(userId, contact);
		}
		return contact;
	}
	
	public void sendContactBroadCast(long id, int type) {
		Intent intent = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
		// A type of zero or less is replaced by 9016 before the broadcast is sent through the app
		// context.
		if (type<=0) {
			type = 9016;
		}
		intent.putExtra("type", type);
		intent.putExtra("id", id);
		SlothChat.getInstance().getAppContext().sendBroadcast(intent);
	}

	/**
	 * Returns null rather than an empty collection when there are no troops or loading throws.
	 */
	public Collection<Troop> syncGetAllTroops() {
		try {
			Hashtable<Long, Troop> trs = getAllTroop();
			if (trs != null && !trs.isEmpty()) {
				return trs.values();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void updateFriendInfo(Contact fri) {
		ImDbOpera.getInstance().updateFriend(fri);
	}

	/**
	 * Removes the entry before reloading, so when the database has no such troop the cache entry
	 * stays gone and null is returned.
	 */
	public Troop updateOneTroopCache(long troopId) {
		if (troops.containsKey(troopId)) {
			troops.remove(troopId);
		}
		Troop troop = ImDbOpera.getInstance().loadOneTroop(troopId);
		if (troop != null) {
			troops.put(troopId, troop);
		}else {
			return null;
		}
		return troop;
	}
}
