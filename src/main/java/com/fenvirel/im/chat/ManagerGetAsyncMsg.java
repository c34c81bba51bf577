/*
 * Applies queued asynchronous GET notifications to the in-memory contact and conversation caches,
 * then drops each one from the queue. Callers put SlothGet entries into the shared static table,
 * keyed by a unique id. handlerAsyncUpdateCache drains that table and switches on each body's type
 * code to refresh one friend or one troop. Friend and troop data go to ManagerContact, and some
 * cases also refresh the matching conversation through ManagerConversation.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import com.fenvirel.im.chat.recvbodys.get.AddFriRequestAgreedRecv;
import com.fenvirel.im.chat.recvbodys.get.BeDeleInTroopRecv;
import com.fenvirel.im.chat.recvbodys.get.DeleteByFriRecv;
import com.fenvirel.im.chat.recvbodys.get.DissolutionTroopRecv;
import com.fenvirel.im.chat.recvbodys.get.InvitedToTroopRecv;
import com.fenvirel.im.chat.recvbodys.get.RequestToTroopAgreeRecv;
import com.fenvirel.im.chat.recvbodys.get.SomeOneBeManagerRecv;
import com.fenvirel.im.chat.recvbodys.get.SomeOneDeleManagerRecv;
import com.fenvirel.im.chat.recvbodys.get.SomeOneDeleMemberRecv;
import com.fenvirel.im.chat.recvbodys.get.SomeOneQuitTroopRecv;
import com.fenvirel.im.chat.recvbodys.get.TroopAddMembRecv;
import com.fenvirel.im.chat.recvbodys.get.TroopInfoChangedRecv;
import com.fenvirel.im.chat.recvbodys.get.TroopStateChagedRecv;
import com.fenvirel.im.table.Contact;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class ManagerGetAsyncMsg {

	/**
	 * Shared queue of pending notifications keyed by unique id; a later put with the same id
	 * replaces an entry that has not been handled yet.
	 */
	public static Hashtable<String, SlothGet> asyncGetMsg = new Hashtable<String,SlothGet>();

	
	/**
	 * Each call handles only the entries present when it starts, and entries added while it runs
	 * wait for the next call. Every visited key is removed whether its body was applied, unknown,
	 * null or failed, so nothing is retried.
	 */
	public static void handlerAsyncUpdateCache() {
		if (asyncGetMsg != null&&!asyncGetMsg.isEmpty()) {
			// Iterating a copy of the keys lets the loop remove entries from the table without the
			// fail-fast keySet iterator throwing ConcurrentModificationException.
			Iterator<String> iterator = new ArrayList<String>(asyncGetMsg.keySet()).iterator();
			if (iterator != null) { 
				while (iterator.hasNext()) {
					String uniqueId = iterator.next();
					SlothGet msg = asyncGetMsg.get(uniqueId);
					// An entry with no message or no body is skipped here but still removed below.
					if (msg != null&&msg.getBody()!=null) {
						int type = msg.getBody().getType();
						Logger.log("sloth, 接收到GET异步消息,开始更新内存： "+type);
						try {
							// Each case casts the body to the class for its type code. If the body
							// is of another class, the cast throws, the catch below prints it, and
							// the entry is removed without being applied. Type codes without a
							// case are dropped silently.
							switch (type) {
							case 8007:
								AddFriRequestAgreedRecv bodyAgreed = (AddFriRequestAgreedRecv) msg.getBody();
								// In every case an id of zero or less is ignored, so a body with
								// an unset id changes nothing.
								if (bodyAgreed != null && bodyAgreed.getFriendId() > 0) {
									Contact contact;
									// The contact must already be in the local database; if
									// loadOneContact finds none, neither cache is touched.
									contact = ImDbOpera.getInstance().loadOneContact(bodyAgreed.getFriendId());
									if (contact != null) {
										// Type is set to 0 on the loaded contact before it enters
										// the friend cache.
										contact.setType(0);
										ManagerContact.getInstance().addFriend(contact);
										ManagerConversation.getInstance().updateOneConversation(bodyAgreed.getFriendId(), true);
									}
								}
								break;
							case 8013:
								RequestToTroopAgreeRecv bodyAgreeRecived = (RequestToTroopAgreeRecv) msg.getBody();
								if (bodyAgreeRecived != null && bodyAgreeRecived.getTroop_id() > 0) {
									// Troop cases refresh the troop's cached entry by id. This
									// case and 8025, 8043, 8035 and 8041 also refresh the
									// conversation with the same id, while the other troop cases
									// leave conversations as they are.
									ManagerContact.getInstance().updateOneTroopCache(bodyAgreeRecived.getTroop_id());
									ManagerConversation.getInstance().updateOneConversation(bodyAgreeRecived.getTroop_id(), true);
								}
								break;
							case 8005:
								DeleteByFriRecv bodyRemoved = (DeleteByFriRecv) msg.getBody();
								if (bodyRemoved != null && bodyRemoved.getFriend_id() > 0) {
									ManagerContact.getInstance().removeFriend(bodyRemoved.getFriend_id());
									ManagerConversation.getInstance().updateOneConversation(bodyRemoved.getFriend_id(), true);
								}
								break;
							case 8031:
								SomeOneBeManagerRecv bodyBeManage = (SomeOneBeManagerRecv) msg.getBody();
								if (bodyBeManage != null && bodyBeManage.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyBeManage.getTroop_id());
								}
								break;
							case 8033:
								SomeOneDeleManagerRecv bodyDeManage = (SomeOneDeleManagerRecv) msg.getBody();
								if (bodyDeManage != null && bodyDeManage.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyDeManage.getTroop_id());
								}
								break;
							case 8047:
								TroopStateChagedRecv bodyTroopMsgChange = (TroopStateChagedRecv) msg.getBody();
								if (bodyTroopMsgChange != null && bodyTroopMsgChange.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyTroopMsgChange.getTroop_id());
								}
								break;
							case 8025:
								DissolutionTroopRecv bodyDisolution = (DissolutionTroopRecv) msg.getBody();
								if (bodyDisolution != null && bodyDisolution.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyDisolution.getTroop_id());
									ManagerConversation.getInstance().updateOneConversation(bodyDisolution.getTroop_id(), true);
								}
								break;
							case 8015:
								TroopAddMembRecv bodyAddMem = (TroopAddMembRecv) msg.getBody();
								if (bodyAddMem != null && bodyAddMem.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyAddMem.getTroop_id());
								}
								break;
							case 8043:
								InvitedToTroopRecv bodyInviteMem = (InvitedToTroopRecv) msg.getBody();
								if (bodyInviteMem != null && bodyInviteMem.getTroopId() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyInviteMem.getTroopId());
									ManagerConversation.getInstance().updateOneConversation(bodyInviteMem.getTroopId(), true);
								}
								break;
							case 8035:
								BeDeleInTroopRecv bodyDeleMem = (BeDeleInTroopRecv) msg.getBody();
								if (bodyDeleMem != null && bodyDeleMem.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyDeleMem.getTroop_id());
									ManagerConversation.getInstance().updateOneConversation(bodyDeleMem.getTroop_id(), true);
								}
								break;
							case 8037:
								SomeOneDeleMemberRecv bodyDeleMemer = (SomeOneDeleMemberRecv) msg.getBody();
								if (bodyDeleMemer != null && bodyDeleMemer.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyDeleMemer.getTroop_id());
								}
								break;
							case 8023:
								SomeOneQuitTroopRecv bodyQuit = (SomeOneQuitTroopRecv) msg.getBody();
								if (bodyQuit != null && bodyQuit.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyQuit.getTroop_id());
								}
								break;
							case 8041:
								TroopInfoChangedRecv bodyTroopInfoChange = (TroopInfoChangedRecv) msg.getBody();
								if (bodyTroopInfoChange != null && bodyTroopInfoChange.getTroop_id() > 0) {
									ManagerContact.getInstance().updateOneTroopCache(bodyTroopInfoChange.getTroop_id());
									ManagerConversation.getInstance().updateOneConversation(bodyTroopInfoChange.getTroop_id(), true);
								}
								break;							
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					asyncGetMsg.remove(uniqueId);
				}
			}
		}
		
	}
	
}
