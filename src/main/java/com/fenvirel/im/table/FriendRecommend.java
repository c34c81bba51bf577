/*
 * Carries one friend recommendation, friend request or group-join request, with the user's id,
 * name, avatar, state and any group details. fastjson fills it from JSON through the JSONField
 * names, and its all-field boxed constructor and getters follow the same form FriendGroupDao
 * relies on for rows. It also travels between Android components as a Parcelable, whose write and
 * read methods must keep the same field order.
 */
package com.fenvirel.im.table;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/** 好友推荐及好友申请 */
public class FriendRecommend implements Parcelable, Serializable {
	/**
	 * Values for state: 0 to 8 track friend requests sent and received, 9 and 10 record a group
	 * manager's decision, and 21 and 22 describe the group itself, with no values between 10 and
	 * 21.
	 */
	public static final int STATE_DEFAULT = 0; //默认
	public static final int STATE_IS_FRIEND = 1; //是好友
	public static final int STATE_HAS_SEND = 2; // 已发送好友请求
	public static final int STATE_BACK_AGREE = 3; // 被加好友方同意
	public static final int STATE_BACK_DISAGREE = 4; // 被加好友方拒绝
	public static final int STATE_RECV_DEFAULT = 5; // 收到好友未接收
	public static final int STATE_RECV_AGREE = 6; // 收到好友被同意
	
	public static final int STATE_RECV_DISAGREE = 7; // 收到手动拒绝了
	public static final int STATE_RECV_INVALID = 8; // 收到失效的好友申请
	
	public static final int STATE_RECV_DISAGREE_BY_MANAGERS = 9; //群管理拒绝了入群
	public static final int STATE_RECV_AGREE_BY_MANAGERS = 10; //群管理同意了入群
	public static final int STATE_IS_TROOP_MEMBER = 21; //已经是群
	public static final int STATE_IS_TROOP_HAS_FULL = 22; //群已满
	
	/**
	 * Values stored in isNew.
	 */
	public static final int MSG_IS_NEW = 1;
	public static final int MSG_IS_NOT_NEW = 0;

	private Long id;

	/**
	 * The JSON key "Id" fills userId, not the local key id.
	 */
	@JSONField(name = "Id")
	private long userId;
	
	@JSONField(name = "nickname")
	private String displayName;
	private String headicon;

	private long updateTime;
	private int state;

	private int isNew;

	private int isTroop;
	private int recMsgType;
	private String recMsgContent;
	
	@JSONField(name = "troop_id")
	private long troopId;
	
	@JSONField(name = "troop_name")
	private String troopName;
	
	private int reserve1;// 备用字段
	
	/**
	 * The JSON keys app_id and app_name fill reserve2 and reserve3, so those spare fields carry
	 * app data when parsed from JSON.
	 */
	@JSONField(name = "app_id")
	private Long reserve2;// 备用字段
	
	@JSONField(name = "app_name")
	private String reserve3;// 备用字段
	
	@JSONField(name = "troop_intro")
	private String troopIntro;
	
	@JSONField(name = "troop_type")
	private int troopType;
	

	/**
	 * The boxed overloads unbox into primitive fields, so passing null throws
	 * NullPointerException; the int and long overloads below take the same values directly.
	 */
	public void setIsNew(Integer isNew) {
		this.isNew = isNew;
	}

	public void setIsTroop(Integer isTroop) {
		this.isTroop = isTroop;
	}

	public void setRecMsgType(Integer recMsgType) {
		this.recMsgType = recMsgType;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	

	public FriendRecommend() {
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public void setIsTroop(int isTroop) {
		this.isTroop = isTroop;
	}

	public void setRecMsgType(int recMsgType) {
		this.recMsgType = recMsgType;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public FriendRecommend(Long id) {
		this.id = id;
	}

	/**
	 * Only id, reserve2 and the String arguments may be null; every other boxed argument is
	 * unboxed into a primitive field and throws NullPointerException on null.
	 */
	public FriendRecommend(Long id, Long userId, String displayName,
			String headicon, Long updateTime, Integer state, Integer isNew,
			Integer isTroop, Integer recMsgType, String recMsgContent, Long troopId, String troopName, String troopIntro, Integer troopType,
			Integer reserve1, Long reserve2, String reserve3) {
		this.id = id;
		this.userId = userId;
		this.displayName = displayName;
		this.headicon = headicon;
		this.updateTime = updateTime;
		this.state = state;
		this.isNew = isNew;
		this.isTroop = isTroop;
		this.recMsgType = recMsgType;
		this.recMsgContent = recMsgContent;
		this.troopId = troopId;
		this.troopName = troopName;
		this.troopIntro = troopIntro;
		this.troopType = troopType;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
	}

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other would shift every later value into the wrong field.
     */
    private FriendRecommend(Parcel in) {
        // id and reserve2 go through readValue because they may be null, which readLong cannot
        // represent.
        id = (Long)in.readValue(Long.class.getClassLoader());
        userId = in.readLong();
        displayName = in.readString();
        headicon = in.readString();
        updateTime = in.readLong();
        state = in.readInt();
        isNew = in.readInt();
        isTroop = in.readInt();
        recMsgType = in.readInt();
        recMsgContent = in.readString();
        troopId = in.readLong();
        troopName = in.readString();
        reserve1 = in.readInt();
        reserve2 = (Long)in.readValue(Long.class.getClassLoader());
        reserve3 = in.readString();
        troopIntro = in.readString();
        troopType = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getHeadicon() {
        return headicon;
    }

    public Long getId() {
        return id;
    }

    /**
     * The numeric getters box primitive fields, so apart from getId and getReserve2 they never
     * return null.
     */
    public Integer getIsNew() {
        return isNew;
    }

    public Integer getIsTroop() {
        return isTroop;
    }

    public String getRecMsgContent() {
        return recMsgContent;
    }

    public Integer getRecMsgType() {
        return recMsgType;
    }

    public Integer getReserve1() {
        return reserve1;
    }

    public Long getReserve2() {
        return reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public Integer getState() {
        return state;
    }

    public long getTroopId() {
		return troopId;
	}

	public String getTroopIntro() {
		return troopIntro;
	}

	public String getTroopName() {
		return troopName;
	}

	public int getTroopType() {
		return troopType;
	}

	public Long getUpdateTime() {
        return updateTime;
    }

    public Long getUserId() {
        return userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRecMsgContent(String recMsgContent) {
        this.recMsgContent = recMsgContent;
    }

    public void setReserve1(Integer reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(Long reserve2) {
        this.reserve2 = reserve2;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public void setTroopId(long troopId) {
		this.troopId = troopId;
	}

	public void setTroopIntro(String troopIntro) {
		this.troopIntro = troopIntro;
	}

	public void setTroopName(String troopName) {
		this.troopName = troopName;
	}

	public void setTroopType(int troopType) {
		this.troopType = troopType;
	}

	@Override
	public String toString() {
		// Prints userId rather than the local id, followed by displayName and headicon.
		return "sloth, FriendRecommend: id-->>" + userId + "--->>"  + displayName + "--->>" + headicon;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor; writeValue records a type
        // tag, so a null id or reserve2 survives the round trip.
        dest.writeValue(id);
        dest.writeLong(userId);
        dest.writeString(displayName);
        dest.writeString(headicon);
        dest.writeLong(updateTime);
        dest.writeInt(state);
        dest.writeInt(isNew);
        dest.writeInt(isTroop);
        dest.writeInt(recMsgType);
        dest.writeString(recMsgContent);
        dest.writeLong(troopId);
        dest.writeString(troopName);
        dest.writeInt(reserve1);
        dest.writeValue(reserve2);
        dest.writeString(reserve3);
        dest.writeString(troopIntro);
        dest.writeInt(troopType);
	}

	/**
	 * Required by Parcelable; Android uses it to rebuild single objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<FriendRecommend> CREATOR = new Parcelable.Creator<FriendRecommend>() {
		@Override
		public FriendRecommend createFromParcel(Parcel in) {
			return new FriendRecommend(in);
		}

		@Override
		public FriendRecommend[] newArray(int size) {
			return new FriendRecommend[size];
		}
	};
}
