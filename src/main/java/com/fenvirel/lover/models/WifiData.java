package com.fenvirel.lover.models;

import app.lover.sensor.LoverDataStore;
import app.lover.sensor.EventTimeStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.util2.CommonUtils;

/**
 * 网络状态模型
 */
public class WifiData {
    public int net_type;
    public String wifi_name;
    public int event;
    public int status;
    public long rep_time;
    public long time;
    /**
     * Being transient, need_report is left out of serialization. A WifiData built through the
     * no-arg constructor has it false, so gainReportJsonStr returns null for such an object.
     */
    public transient   boolean need_report;

    public WifiData(){}

    public WifiData(int netType, String wifiName,WifiData oldData){
        this.net_type = netType;
        this.wifi_name = wifiName;
        this.time = System.currentTimeMillis();
        this.status = 0;
        this.rep_time = 0;
        this.event = 0;
        // Runs last because the comparison reads net_type and wifi_name and may overwrite event.
        this.need_report = needReportAndTriggerEvent(oldData);
    }

    public static String gainReportJsonStr(WifiData data){
        try {
            if(data != null && data.need_report) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("net_type",data.net_type);
                jsonObject.put("wifi_name",data.wifi_name);
                jsonObject.put("event",data.event);
               return JSON.toJSONString(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public int getEvent() {
        return event;
    }

    public int getNet_type() {
        return net_type;
    }

    public long getRep_time() {
        return rep_time;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public String getWifi_name() {
        return wifi_name;
    }

    /**
     * 与上一次的网络数据比较，判断是否需要上报，并据此设置事件类型
     */
    public boolean needReportAndTriggerEvent(WifiData oldData) {
        // Old data counts only within batteryInterval seconds. For example, with batteryInterval
        // 300, data from 200 s ago is compared, while data from 400 s ago falls through to the
        // plain report.
        if(oldData != null && System.currentTimeMillis() - oldData.time <= LoverDataStore.batteryInterval * 1000){
                boolean needReport = false;
                boolean needTriggerEvent = false;
                int currentType = net_type;
                int oldType = oldData.net_type;
                // 类型相同或任一方为 0 时不算网络切换
                if(currentType != oldType && currentType != 0 && oldType != 0){
                     if(currentType == 1){
                         // 状态变成wifi
                         event = 2;
                         needReport = true;
                         needTriggerEvent = true;
                     }else if(oldType == 1){
                          // 状态离开wifi网络
                         event = 1;
                         needReport = true;
                         needTriggerEvent = true;
                     }
                }
                // Only applies when both sides are wifi. A new name that is empty does not count
                // as a switch.
                if(oldType == 1 && currentType == 1 && CommonUtils.isNotEmptyText(wifi_name) && !wifi_name.equals(oldData.wifi_name)){
                     // 切换了wifi
                    event = 3;
                    needReport = true;
                    needTriggerEvent = true;
                }
                 // The order matters: the wifiMinInterval check runs after this one and can set
                 // the flag back. For example, with batteryMinInterval 60, wifiMinInterval 30 and
                 // the last report 45 s ago, the report still goes out. A rep_time of 0 means no
                 // report yet, so both checks favour reporting.
                 if(System.currentTimeMillis() - oldData.rep_time <   LoverDataStore.batteryMinInterval * 1000){
                    // 距上次上报未达到最短上报时间不用报了
                     needReport = false;
                 }
                if(System.currentTimeMillis() - oldData.rep_time >   LoverDataStore.wifiMinInterval * 1000){
                    // 大于Wifi最短上报时间需要上报
                    needReport = true;
                }
                // Throttled by EventTimeStore.netTime, using a separate clock from the report
                // timing above.
                if(needTriggerEvent){
                    // 需要发生事件拦截判断，判断wifi事件发送频率
                    if(System.currentTimeMillis() - EventTimeStore.netTime < LoverDataStore.wifiInterval * 1000){
                         needTriggerEvent = false;
                    }
                }
                if(!needReport){
                   // 不需要上报就不可以发生事件
                    needTriggerEvent = false;
                    event = 0;
                }
                // event stays nonzero only if both the report and the trigger survive all the
                // checks above.
                if(!needTriggerEvent){
                     event = 0;
                }
              return  needReport;
        }
        // 没有老数据或老数据已过期时不产生事件，直接上报
        event = 0;
        return  true;
    }
    public void setEvent(int event) {
        this.event = event;
    }

    public void setNet_type(int net_type) {
        this.net_type = net_type;
    }

    public void setRep_time(long rep_time) {
        this.rep_time = rep_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }
}
