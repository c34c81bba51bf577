/*
 * Sends analytics events through Umeng's MobclickAgent and prints any exception instead of
 * throwing it. trackEventWithValue wraps one key/value pair in a map and passes it to
 * trackEventWithMap. That method falls back to trackEvent when the map is null or empty. Both map
 * paths run only when styleEnabled is set.
 */
package com.fenvirel.base;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public abstract class AnalyticsUtils {
    public static void trackEvent(String event) {
    	try{
    		MobclickAgent.onEvent(VideoHomeApplication.getInstance(), event);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public static void trackEventWithValue(String event, String key, Object value) {
    	if(VideoHomeApplication.getInstance().styleEnabled){
    		try{
    			HashMap parames = new HashMap();
                // The value is stored as its String.valueOf text, so the number 5 becomes "5" and
                // null becomes "null".
                parames.put(key, String.valueOf(value));
                trackEventWithMap(event, parames);
        	}catch(Exception e){
        		e.printStackTrace();
        	}
    	}
    }
    
    public static void trackEventWithMap(String event, HashMap parames) {
    	if(VideoHomeApplication.getInstance().styleEnabled){
    		try{
            	if(parames != null && parames.size() > 0){
            		MobclickAgent.onEvent(VideoHomeApplication.getInstance(), event, parames);
            	}else{
            		trackEvent(event);
            	}
    		}catch(Exception e){
        		e.printStackTrace();
        	}
    	}
    }
}
