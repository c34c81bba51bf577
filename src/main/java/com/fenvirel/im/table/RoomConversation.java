/*
 * Holds one conversation's stored fields together with an in-memory list of its RoomSlothMsg
 * messages, with new messages appended at the tail. addRoomSlothMsg appends a message and replaces
 * any cached copy with the same msgUniqueId. cleanSlothMsgCache and clear drop messages from the
 * front, or all of them, after handing them to ManagerConversation.cleanRoomSlothMsg.
 * initRoomSlothMsg and loadMoreRoomMsg run on SlothChat's imDbOperaThreadPool, fetch older
 * messages through ImDbOpera, pass them to ManagerConversation.loadMoreRoomSlothMsg, and then
 * report through OnLoadFinish on that pool thread. The numeric fields are primitives behind boxed
 * accessors.
 */
package com.fenvirel.im.table;

import app.util2.Logger;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;

import java.util.ArrayList;
import java.util.List;

public class RoomConversation {

    public static final int CONV_TOP_FALSE = 0;
    public static final int CONV_TOP_TRUE = 1;
    public static final int CONV_MASK_FALSE = 0; // 是否屏蔽
    public static final int CONV_MASK_TRUE = 1;
    /**
     * Status uses 1 and -1, so the default 0 of an instance built with the no-arg constructor
     * matches neither the normal nor the deleted value.
     */
    public static final int CONV_STATUS_NORMAL = 1;
    public static final int CONV_STATUS_DELETED = -1;

    /**
     * Only id is boxed; every other numeric field is primitive, so a fresh instance holds zeros
     * there, not nulls.
     */
    private Long id;
    /**
     * Not-null value.
     */
    private long conversationId;
    /**
     * Not-null value.
     */
    private int msgCount;
    /**
     * Not-null value.
     */
    private int unReadCount;
    /**
     * Not-null value.
     */
    private int isTroop;
    /**
     * Not-null value.
     */
    private int isTop;
    /**
     * Not-null value.
     */
    private int status;
    /**
     * 对话背景图片url。
     */
    private String backgroudUrl;
    /**
     * Not-null value.
     */
    private int isMask;
    /**
     * Not-null value.
     */
    private long conversationTime;
    /**
     * 消息概述。
     */
    private String digest;
    /**
     * Not-null value.
     */
    private long digestUser;
    /**
     * Not-null value.
     */
    private int msgType;
    /**
     * Not-null value.
     */
    private int isSend;
    /**
     * Not-null value.
     */
    private int msgStatus;
    /**
     * 对话名称。
     */
    private String convName;
    /**
     * 对话图标。
     */
    private String convHeadicon;
    private String draft;
    private int reserve1;
    private int reserve2;
    private long reserve3;
    /**
     * 备用
     */
    private long reserve4;
    private String reserve5;
    private String reserve6;
    
    /**
     * Index 0 holds the earliest cached message. initRoomSlothMsg reads it as its anchor, and
     * cleanSlothMsgCache trims from that end.
     */
    public List<RoomSlothMsg> msgs = new ArrayList<RoomSlothMsg>();
    public RoomConversation() {
    }

    public RoomConversation(Long id) {
        this.id = id;
    }

    /**
     * Each boxed number except id is unboxed into a primitive field, so passing null for any of
     * them throws NullPointerException; strings and id may be null.
     */
    public RoomConversation(Long id, Long conversationId, Integer msgCount, Integer unReadCount, Integer isTroop,
            Integer isTop, Integer status, String backgroudUrl, Integer isMask, Long conversationTime, String digest,
            Long digestUser, Integer msgType, Integer isSend, Integer msgStatus, String convName, String convHeadicon,
            String draft, Integer reserve1, Integer reserve2, Long reserve3, Long reserve4, String reserve5,
            String reserve6) {
        this.id = id;
        this.conversationId = conversationId;
        this.msgCount = msgCount;
        this.unReadCount = unReadCount;
        this.isTroop = isTroop;
        this.isTop = isTop;
        this.status = status;
        this.backgroudUrl = backgroudUrl;
        this.isMask = isMask;
        this.conversationTime = conversationTime;
        this.digest = digest;
        this.digestUser = digestUser;
        this.msgType = msgType;
        this.isSend = isSend;
        this.msgStatus = msgStatus;
        this.convName = convName;
        this.convHeadicon = convHeadicon;
        this.draft = draft;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
        this.reserve4 = reserve4;
        this.reserve5 = reserve5;
        this.reserve6 = reserve6;
    }

    /**
     * Locks on this instance, while cleanSlothMsgCache locks on the list object itself.
     */
    public synchronized void addRoomSlothMsg(RoomSlothMsg msg) {
    	try {
			// An empty list is replaced by a fresh one, just as a null list is; either way the new
			// list has the same (empty) content.
			if (msgs == null || msgs.isEmpty()) {
				msgs = new ArrayList<RoomSlothMsg>();
			}
			// 按msgUniqueId去重，替换已有的同一条消息
			for (RoomSlothMsg temp : msgs) {
				// Removing inside the for-each works only because the loop breaks right after;
				// continuing would throw ConcurrentModificationException. The replacement is
				// appended at the end, so a duplicate moves to the tail. A cached message
				// without a msgUniqueId is never matched and stays in place.
				if (temp.getMsgUniqueId() != null && temp.getMsgUniqueId().equals(msg.getMsgUniqueId())) {
					msgs.remove(temp);
					break;
				}
			}
			

    	msgs.add(msg);
    	} catch (Exception e) {
    		// Failures are only logged, so the caller is never told that msg was not added.
    		Logger.log("sloth, 插入消息至list失败!: msgs: " + msgs.size());
			e.printStackTrace();
		}
    }
    
    
    /**
     * 缓存消息超过keepCount条时，从缓存中清除最早的多余消息。
     * 
     * @param keepCount 最多保留个数
     */
    public void cleanSlothMsgCache(int keepCount) {
    	if (msgs == null) {
    		return;
    	}
    	
    	// Example: with 25 cached and keepCount 20, subList(0, 5) selects the five earliest
    	// messages. A keepCount of 0 drops them all, and a negative one makes subList throw.
    	int size = msgs.size();
    	if (size > keepCount) {
    		synchronized (msgs) {
    			List<RoomSlothMsg> to = msgs.subList(0, size - keepCount);
            	// The manager is given the range before it is cleared, because to is a view on
            	// msgs and would be empty afterwards.
            	ManagerConversation.getInstance().cleanRoomSlothMsg(to);
        		// Clearing a subList view removes that range from msgs itself, so the kept
        		// messages shift to start at index 0.
        		msgs.subList(0,size - keepCount).clear();
    		}
    	}
    }
    
    public void clear(){
    	if (msgs!=null) {
    		// As in cleanSlothMsgCache, the manager gets the list first, because clearing that
    		// same list object afterwards also empties the list it was passed.
    		ManagerConversation.getInstance().cleanRoomSlothMsg(msgs);
			msgs.clear();
		}
    }
    
    public RoomSlothMsg gainSloth(int position) {
		// A null list or an out-of-range position, including a negative one, returns null instead
		// of throwing.
		if (msgs != null && position >= 0 && msgs.size() > position) {
			return msgs.get(position);
		}
		return null;
	}

    public String getBackgroudUrl() {
        return backgroudUrl;
    }

    public String getConvHeadicon() {
        return convHeadicon;
    }

    public String getConvName() {
        return convName;
    }

    /**
     * Every getter except getId boxes a primitive field and so never returns null; an instance
     * from the no-arg constructor reports 0.
     */
    public Long getConversationId() {
        return conversationId;
    }

    public Long getConversationTime() {
        return conversationTime;
    }

    public String getDigest() {
        return digest;
    }

    public Long getDigestUser() {
        return digestUser;
    }

    public String getDraft() {
        return draft;
    }

    public Long getId() {
        return id;
    }

    public Integer getIsMask() {
        return isMask;
    }

    public Integer getIsSend() {
        return isSend;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public Integer getIsTroop() {
        return isTroop;
    }

    public Integer getMsgCount() {
        return msgCount;
    }

    public Integer getMsgStatus() {
        return msgStatus;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public Integer getReserve1() {
        return reserve1;
    }

    public Integer getReserve2() {
        return reserve2;
    }

    public Long getReserve3() {
        return reserve3;
    }

    public Long getReserve4() {
        return reserve4;
    }

    public String getReserve5() {
        return reserve5;
    }

    public String getReserve6() {
        return reserve6;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getUnReadCount() {
        return unReadCount;
    }
    
    /**
     * 获取更多的conv下具体消息数据（msg数据）
     * 
     * @param count
     *            : 单次获取的消息条数
     * @param finish
     *            : 加载完成的回调接口
     */
    public void initRoomSlothMsg(final int count, final OnLoadFinish finish) {
    	SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					final long lastId;
					// The anchor is 0 when nothing is cached or more than 20 messages are cached.
					// Otherwise it is the earliest cached message's msgTime, even though the
					// variable is called lastId.
					if ((msgs == null) || msgs.isEmpty() || msgs.size() <= 0 || (msgs.size() > 20)) {
						lastId = 0;
					} else {
						// Returning here skips the database query entirely, and finish still
						// receives onSucceed(null).
						if (msgs.get(0).getId() == null) {
							// 第一条消息尚未入库时不再加载
							if (finish != null) {
								finish.onSucceed(null);
							}
							return;
						}
						lastId = msgs.get(0).getMsgTime();
					}
					
					// The database is queried only when fewer than 15 messages are cached. With 10
					// cached and the earliest at msgTime T, up to count messages load with T as
					// the anchor. With 18 cached, T is computed but nothing loads. With 25 cached
					// the anchor is 0 and nothing loads, so a 0 anchor reaches the query only for
					// an empty list.
					if ((msgs == null) || msgs.isEmpty() || msgs.size() < 15) {
						List<RoomSlothMsg> temp = ImDbOpera.getInstance().loadMoreRoomSlothMsg(conversationId, lastId, count);
						if (temp != null && !temp.isEmpty()) {
							// 更新内存
							ManagerConversation.getInstance().loadMoreRoomSlothMsg(temp);
						}
					}
					// onSucceed receives null whether or not anything was loaded.
					if (finish != null) {
						finish.onSucceed(null);
					}
				} catch (Exception e) {
					// Any exception, including one from the database read, is reported once
					// through onFailed and then printed.
					if (finish != null) {
						finish.onFailed();
					}
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * 获取更多的conv下具体消息数据（msg数据）
     * 
     * @param lastId
     *            : 获取比此条消息更早的消息
     * @param count
     *            : 单次获取的消息条数
     * @param finish
     *            : 加载完成的回调接口
     */
    public void loadMoreRoomMsg(final long lastId, final int count, final OnLoadFinish finish) {
    	SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				try {
					// Unlike initRoomSlothMsg, this always queries, using the caller's lastId as
					// the anchor.
					List<RoomSlothMsg> temp = ImDbOpera.getInstance().loadMoreRoomSlothMsg(conversationId, lastId, count);
					if (temp != null && !temp.isEmpty()) {
						// 更新内存
						ManagerConversation.getInstance().loadMoreRoomSlothMsg(temp);
					}
					// The value passed to onSucceed compares the list size after the manager call
					// with the batch size. With 20 cached plus 10 loaded, 30 > 10 reports 10. If
					// the list holds exactly the batch, say 10 and 10, it reports 9. A list
					// smaller than the batch reports 0.
					if (msgs.size() > temp.size()) {
						if (finish != null) {
							finish.onSucceed(temp.size());
						}
					} else if (msgs.size() == temp.size()) {
						if (finish != null) {
							finish.onSucceed(temp.size() - 1);
						}
					} else {
						if (finish != null) {
							finish.onSucceed(0);
						}
					}
				} catch (Exception e) {
					if (finish != null) {
						finish.onFailed();
					}
					e.printStackTrace();
				}
			}
    	});
    }
    
    
    /**
	 * 从内存列表中删除消息
	 */
	public void removeRoomSlothMsg(RoomSlothMsg msg) {
		try {
			// Only a message with a msgUniqueId is removed, and List.remove drops the first
			// element equal to msg. A null msg throws in the getter, and the catch only logs it.
			if (msgs != null && msg.getMsgUniqueId() != null) {
				msgs.remove(msg);
			}
		} catch (Exception e) {
			Logger.log("sloth, 从内存中删除消息失败！");
		}
	}

    public void resetUnreadMsgCount() {
        // Only the in-memory field is set to zero; nothing here writes it to the database.
        setUnReadCount(0);
    }

    public void setBackgroudUrl(String backgroudUrl) {
        this.backgroudUrl = backgroudUrl;
    }

    public void setConvHeadicon(String convHeadicon) {
        this.convHeadicon = convHeadicon;
    }

    public void setConvName(String convName) {
        this.convName = convName;
    }

    /**
     * Boxed setter parameters are unboxed into primitive fields, so passing null to this or to any
     * numeric setter except setId throws NullPointerException.
     */
    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationTime(Long conversationTime) {
        this.conversationTime = conversationTime;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDigestUser(Long digestUser) {
        this.digestUser = digestUser;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsMask(Integer isMask) {
        this.isMask = isMask;
    }

    public void setIsSend(Integer isSend) {
        this.isSend = isSend;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public void setIsTroop(Integer isTroop) {
        this.isTroop = isTroop;
    }

    public void setMsgCount(Integer msgCount) {
        this.msgCount = msgCount;
    }

    public void setMsgStatus(Integer msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public void setReserve1(Integer reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(Integer reserve2) {
        this.reserve2 = reserve2;
    }

    public void setReserve3(Long reserve3) {
        this.reserve3 = reserve3;
    }

    public void setReserve4(Long reserve4) {
        this.reserve4 = reserve4;
    }

    public void setReserve5(String reserve5) {
        this.reserve5 = reserve5;
    }

    public void setReserve6(String reserve6) {
        this.reserve6 = reserve6;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * resetUnreadMsgCount goes through this setter with 0; a null argument throws while unboxing,
     * as in the other numeric setters.
     */
    public void setUnReadCount(Integer unReadCount) {
        this.unReadCount = unReadCount;
    }

    /**
     * 加载完成的回调接口
     */
    public interface OnLoadFinish {
    	/**
         * 表示加载数据成功
         */
    	public void onSucceed(Object obj);
        /**
         * 表示加载数据失败
         */
        public void onFailed();
    }
}
