/*
 * Handles the server's reply to a friend deletion. The parsed body carries a nested group and
 * friend id pair. On an incremental message, InsertToDb removes the matching local contact after
 * the base class has stored the message. isNeedSendBrodCast and gainBroadCastIntent then announce
 * the change on the contact-update action, with the removed friend id as an extra. The object can
 * also pass between components as a Parcelable, carrying only type, error and the id pair.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;

public class DeleteFriResultRecv extends MessageGetBody implements Parcelable {

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getInsertType() {
        return insertType;
    }

    @Override
    public int getGetMsgType() {
        return getMsgType;
    }

    /**
     * Message type code returned by getType and written first into the parcel. The parcel
     * constructor restores it from there.
     */
    private int type = 9010;

    public static final transient int MSG_DEL_FRIEND_HAS_DONE = 115;

    /**
     * Set through setVersion_id and read by getVersion_id. It is not written to the parcel, so a
     * copy read back from a parcel holds 0.
     */
    private int version_id;


    @Override
    public boolean isNeedUpdateVersion() {
        return isNeedUpdateVersion;
    }

    @Override
    public int getVersion_id() {
        return version_id;
    }

    private RelationGroupFri content;

    /**
     * Starts at -10000 and keeps that value until setError or the parcel constructor replaces it.
     */
    private int error = -10000;

    private transient int insertType = 1;

    private transient int getMsgType = 1;

    /**
     * Public and true by default, so the version update is requested unless setIsNeedUpdateVersion
     * turns it off.
     */
    public transient boolean isNeedUpdateVersion = true;

    public DeleteFriResultRecv() {
    }

    @Override
    public void InsertToDb(SlothGet uploadG, SlothGet sendP) throws DatabaseException {
        // Base storage runs first, and the contact removal below happens only after it returns
        // without throwing.
        super.InsertToDb(uploadG, sendP);
        // Only incremental messages touch the contact table; any other kind is stored by the base
        // class alone.
        if (isIncrementMsg()) {
            if (content != null) {
                try {
                    // The lookup by friend id can return null when no local contact exists, and
                    // then nothing is deleted.
                    Contact contact = ImDbOpera.getInstance().getContact(content.getFriend_id());
                    if (contact != null) {
                        ImDbOpera.getInstance().deleteContact(contact);
                    }
                } catch (Exception e) {
                    // The stack trace is printed and the same exception is rethrown, so the caller
                    // still sees the failed deletion.
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    @Override
    public boolean isNeedSendBrodCast() {
        if (isIncrementMsg()) {
            // A broadcast is sent only for an incremental message that carries content, which
            // keeps gainBroadCastIntent from reading a null content.
            return content != null;
        }
        return false;
    }

    @Override
    public Intent gainBroadCastIntent() {
        // Puts this message's type and the deleted friend id on the contact-update action. content
        // must be non-null here; isNeedSendBrodCast returns true only when it is.
        Intent intent = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
        intent.putExtra("type", getType());
        intent.putExtra("id", this.content.getFriend_id());
        return intent;
    }

    @Override
    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    @Override
    public void setGetMsgType(int getMsgType) {
        this.getMsgType = getMsgType;
    }

    @Override
    public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
        this.isNeedUpdateVersion = isNeedUpdateVersion;
    }

    @Override
    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public RelationGroupFri getContent() {
        return content;
    }

    public void setContent(RelationGroupFri content) {
        this.content = content;
    }

    @Override
    public int getError() {
        return error;
    }

    @Override
    public void setError(int error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes in the order type, error, content, and the private Parcel constructor reads them
        // back in that same order. Changing one side alone would shift every later field.
        out.writeInt(type);
        out.writeInt(error);
        out.writeParcelable(content, 0);
    }

    public static final Parcelable.Creator<DeleteFriResultRecv> CREATOR
            = new Parcelable.Creator<DeleteFriResultRecv>() {
        public DeleteFriResultRecv createFromParcel(Parcel in) {
            return new DeleteFriResultRecv(in);
        }

        public DeleteFriResultRecv[] newArray(int size) {
            return new DeleteFriResultRecv[size];
        }
    };

    private DeleteFriResultRecv(Parcel in) {
        type = in.readInt();
        error = in.readInt();
        // The nested class's own loader resolves RelationGroupFri. A content that was null when
        // written with writeParcelable comes back as null.
        content = in.readParcelable(RelationGroupFri.class.getClassLoader());
    }


    /**
     * Id pair inside the reply, naming the group and the friend being removed. The outer class
     * reads only friend_id.
     */
    private static class RelationGroupFri implements Parcelable {
        private long group_id;

        private long friend_id;

        public long getGroup_id() {
            return group_id;
        }

        public long getFriend_id() {
            return friend_id;
        }

        public void setGroup_id(long group_id) {
            this.group_id = group_id;
        }

        public void setFriend_id(long friend_id) {
            this.friend_id = friend_id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int parcelableFlags) {
            // Writes both ids as longs, group first, matching the read order in the private
            // constructor.
            dest.writeLong(this.group_id);
            dest.writeLong(this.friend_id);
        }

        public static final Creator<RelationGroupFri> CREATOR
                = new Creator<RelationGroupFri>() {
            public RelationGroupFri createFromParcel(Parcel in) {
                return new RelationGroupFri(in);
            }

            public RelationGroupFri[] newArray(int size) {
                return new RelationGroupFri[size];
            }
        };

        private RelationGroupFri(Parcel in) {
            group_id = in.readLong();
            friend_id = in.readLong();
        }

        public RelationGroupFri() {
        }
    }
}
