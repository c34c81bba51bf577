package com.fenvirel.im.chat.customsgs;

import app.util2.Logger;

import android.os.Message;

import app.im.queue.ChatMsgQueues;
import app.im.socket.ChatSocketThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.SlothChatManager;

import java.util.List;

/**
 * Custom (non-chat) JSON messages: the UI process builds them and hands them to CoreService
 * (SlothChatManager.sendCustomMsg), which sends them to the chat server on the IM socket.
 */
public class CustomMessageManager {

	public static final String CUSTOM_TYPE = "custom_type";
	public static final String TYPE_LOVER_CONFIG = "lover_config";
	public static final String TYPE_LOVER_DATA = "lover_data";

	/** UI process: the lover-sharing configuration chosen by the user. */
	public static boolean sendLoverConfigData(String zoneId, long loverId, String nickname, String avatar,
											  String country, String province, String city, int isGPSOpen,
											  int isGeoFenceOpen, int isBatOpen, int isWifiOpen, List<?> geoFences) {
		JSONObject json = new JSONObject();
		json.put(CUSTOM_TYPE, TYPE_LOVER_CONFIG);
		json.put("zone_id", zoneId);
		json.put("lover_id", loverId);
		json.put("nickname", nickname);
		json.put("avatar", avatar);
		json.put("country", country);
		json.put("province", province);
		json.put("city", city);
		json.put("is_gps_open", isGPSOpen);
		json.put("is_geofence_open", isGeoFenceOpen);
		json.put("is_bat_open", isBatOpen);
		json.put("is_wifi_open", isWifiOpen);
		json.put("geo_fences", geoFences);
		return SlothChatManager.getInstance().sendCustomMsg(json.toJSONString());
	}

	/** UI process: the current lover data (location, battery ...) as Flutter hands it over. */
	public static boolean sendLoverCurrentData(String jsonStr) {
		JSONObject json = new JSONObject();
		json.put(CUSTOM_TYPE, TYPE_LOVER_DATA);
		json.put("data", JSON.parse(jsonStr));
		return SlothChatManager.getInstance().sendCustomMsg(json.toJSONString());
	}

	/** CoreService: a custom message from the UI process goes out on the IM socket. */
	public static void handleCustomMessage(String data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		Logger.log("sloth----handleCustomMessage: " + data);
		ChatMsgQueues.jsonMsgs.offer(data);
		if (ChatSocketThread.sendHandler != null) {
			Message message = Message.obtain();
			message.what = 109;
			ChatSocketThread.sendHandler.sendMessage(message);
		}
	}
}
