/*
 * Abstract Parcelable base of message bodies that carries only shared constants: get-message mode
 * (sync 1, async 2) and insert type codes 0 to 2.
 */
package com.fenvirel.im.chat;

import android.os.Parcelable;

/**
 * SlothMsg的Body对象基类
 *
 */
public  abstract class MessageBody implements Parcelable {
	
	/**
	 * 同步
	 */
	public static final transient int  GET_MSG_TYPE_SYNC = 1;
	/**
	 * 异步
	 */
	public static final  transient int  GET_MSG_TYPE_ASYNC = 2;
	public static final transient int INSERT_NULL = 0;
	public static final transient int INSERT_TYPE_ONE = 1;
	public static final transient int INSERT_TYPE_TWO = 2;

}
