/*
 * Holds the reply to a group-friend lookup, whose result is a single GroupBaseData in content. Its
 * single-argument InsertToDb has an empty body, so it stores nothing. Callers read the result
 * through getContent. Type, error and content travel through a Parcel.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.basedata.GroupBaseData;
import com.fenvirel.im.exception.DatabaseException;

/**
 * 消息参考：消息类型:  Get  消息参数：（body,   服务器ID,  code ,  错误码: error ,  内容: content）  功能：获取群好友结果
 */
public class GetGroupFriResultRecv extends MessageGetBody implements Parcelable {
    /**
     * Starts at 9020 and is only written or read through parceling here, since this class has no
     * type accessor.
     */
    private int type = 9020;
    private int error = -10000;
    private transient int insertType = 1;
    private  transient int getMsgType = 1;
    private GroupBaseData content;

    public GetGroupFriResultRecv() {
    }

    /**
     * Reads type, error and then content, matching writeToParcel. content is rebuilt through
     * GroupBaseData's class loader.
     */
    private GetGroupFriResultRecv(Parcel in) {
        type = in.readInt();
        error = in.readInt();
        content = in.readParcelable(GroupBaseData.class.getClassLoader());
    }

    @Override
    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }
    /**
     * Overrides the single-argument form and leaves it empty.
     */
    @Override
    public void InsertToDb(SlothGet mSg) throws DatabaseException {

    }

    public GroupBaseData getContent() {
        return content;
    }

    public void setContent(GroupBaseData content) {
        this.content = content;
    }



    @Override
    public int getError() {
        return this.error;
    }

    @Override
    public void setError(int error) {
        this.error = error;
    }

    @Override
    public int getInsertType() {
        return insertType;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(error);
        // content is written as a nested Parcelable with flags 0, and a null content is passed to
        // the Parcel as is.
        dest.writeParcelable(content, 0);
    }

    public static final Creator<GetGroupFriResultRecv> CREATOR = new Creator<GetGroupFriResultRecv>() {
        @Override
        public GetGroupFriResultRecv createFromParcel(Parcel in) {
            return new GetGroupFriResultRecv(in);
        }

        @Override
        public GetGroupFriResultRecv[] newArray(int size) {
            return new GetGroupFriResultRecv[size];
        }
    };
}
