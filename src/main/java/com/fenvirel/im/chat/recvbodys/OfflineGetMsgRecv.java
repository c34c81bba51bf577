/*
 * Holds a batch of offline messages as fastjson objects and replays them. InsertToDb checks each
 * item's integer type against MessageType.MSG_TYPE_RECV_MAP. It builds the body class name from
 * the map's entry 0 plus the entry for that type, parses the item into that class, and queues it
 * in FeedbackQueue as a SlothGet when checkNotNullAttri passes. After the loop it posts message 5
 * to MsgSaveThread.receiveDbHandler.
 */
package com.fenvirel.im.chat.recvbodys;

import app.util2.Logger;

import app.im.queue.FeedbackQueue;

import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.service.MsgSaveThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线消息返回体
 *
 */
public class OfflineGetMsgRecv {
	private int type = 8027;//请求类型
	private List<Object> content = new ArrayList<Object>();//请求参数
	
	public OfflineGetMsgRecv(){
		
	}
	
	/**
	 * 数据库插入 耗时操作
	 */
	public void InsertToDb(){
		// A null or empty batch does nothing, not even the final handler message.
		if(content!=null && !content.isEmpty()){
			int size = content.size();
			String objectStr = null;
			for(int i = 0 ; i < size ; i++){
				Integer msgTypeInteger;
				try{
					// objectStr keeps the item's JSON text for parsing into the body class below;
					// an item that is not a JSONObject fails the cast and is skipped through the
					// catch.
					objectStr = ((JSONObject)content.get(i)).toJSONString();

					Logger.log("sloth,  \u79bb\u7ebf\u6d88\u606f---->>\u79bb\u7ebfGET\u6d88\u606f\u5185\u5bb9\uff1a " + content.get(i));
					// 开始处理每个get消息
					JSONObject object = (JSONObject)content.get(i);
					// 如果对应的类型字段不是Integer ,跳过该条
					if(!(object.getObject("type", Object.class) instanceof Integer)){
						// A type that is not an Integer skips only this item.
						continue;
					}

					msgTypeInteger = object.getInteger("type");

					if(!MessageType.MSG_TYPE_RECV_MAP.containsKey(msgTypeInteger)){
						// 没有相应的类型，丢掉这个
						if(msgTypeInteger.equals("ping")) continue;
						Logger.log("sloth, \u79bb\u7ebf\u6d88\u606f---->>\u63a5\u6536\u5230\u7684\u79bb\u7ebf\u6d88\u606f\u7c7b\u578b\u9519\u8bef\uff01----\u672a\u5b9a\u4e49\u6d88\u606f\u7c7b\u578b\uff1a"+msgTypeInteger);
						continue;
					}

					// Type 8015 returns from the whole method, so later items are not queued and
					// message 5 is not posted.
					if(msgTypeInteger == 8015) return; //遇到 8015 类型时结束处理

					Logger.log("sloth,  \u79bb\u7ebf\u6d88\u606f---->>\u63a5\u53d7\u5230Get\u7c7b\u578b\u79bb\u7ebf\u6d88\u606f\uff0c\u7c7b\u578b\uff1a " + msgTypeInteger);
				}catch(Exception e){
					e.printStackTrace();
					continue;
				}

				try{
					// The class name is entry 0, a dot, then the entry for the type, and it is
					// resolved with Class.forName; an unknown class lands in the catch below and
					// skips only this item.
					String classNameString = MessageType.MSG_TYPE_RECV_MAP.get(0);
					classNameString += "."+MessageType.MSG_TYPE_RECV_MAP.get(msgTypeInteger);
					Class< ? > clazz = Class.forName(classNameString);
					Object messageGetBody = JSON.parseObject(objectStr, clazz);
					if(messageGetBody != null){
						boolean isnotNull = true;
						// Bodies that fail checkNotNullAttri are dropped without a log.
						if(! ((MessageGetBody)messageGetBody).checkNotNullAttri() ) isnotNull = false;
						if(isnotNull){
							SlothGet slothGet = new SlothGet(0);
							slothGet.setBody((MessageGetBody)messageGetBody);
							FeedbackQueue.queue.offer(slothGet);
						}

					}else{
						Logger.log("sloth, \u79bb\u7ebf\u6d88\u606f---->>\u627e\u5230\u8be5\u7c7b\u578b\uff0c\u89e3\u6790SlothGet\u7684\u5177\u4f53Body\u7c7b\u578b\u6d88\u606f\u51fa\u9519\uff01");
					}

				}catch(Exception e){
					e.printStackTrace();
					Logger.log("sloth, \u79bb\u7ebf\u6d88\u606f---->>\u89e3\u6790get\u589e\u91cf\u6d88\u606f\u51fa\u9519\uff01");
				}
			}
			// Posted once after the whole batch, only when the loop ends without the 8015 return.
			Message msg = Message.obtain();
			msg.what = 5;
			MsgSaveThread.receiveDbHandler.sendMessage(msg);
		}
	}

	public List<Object> getContent() {
		return content;
	}
	public int getType() {
		return type;
	}
	public void setContent(List<Object> content) {
		this.content = content;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
