package com.fenvirel.lover.models;

import app.lover.sensor.LoverDataStore;
import app.lover.sensor.EventTimeStore;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.lover.LoverService;

import app.util2.CommonUtils;

public class ServiceTimeData {
   public long start_time;
   public int duration;
   public int event;
   public int status;
   public long rep_time;
   public long time;
   public String country;
   public String province;
   public String city;

   public  ServiceTimeData(){}

   /**
    * Duration is whole seconds since startTime, truncated. For example, a start 90500 ms ago gives
    * 90. time comes from a second clock read, so it can be slightly later than the instant
    * duration was measured.
    */
   public ServiceTimeData(long startTime, int event){
       this.start_time = startTime;
       this.duration = (int)((System.currentTimeMillis() - startTime)/1000);
       this.time = System.currentTimeMillis();
       this.status = 0;
       this.rep_time = 0;
       this.event = event;
       // Must run after event is assigned, because it may reset event to 0.
       needTriggerEvent();
   }

   /**
    * 生成上报需要的Json
    */
   public static String gainReportJsonStr(ServiceTimeData data){
       // A null data, or any exception while building, returns null.
       if(data != null){
           try {
               JSONObject jsonObject = new JSONObject();
               jsonObject.put("start_time",data.start_time);
               jsonObject.put("duration",data.duration);
               jsonObject.put("event",data.event);
               // Location comes from AppConfig, not from this object's country, province and city
               // fields. Values that CommonUtils.isEmptyText rejects are sent as "".
               jsonObject.put("country", CommonUtils.isEmptyText(AppConfig.country)?"":AppConfig.country);
               jsonObject.put("province",CommonUtils.isEmptyText(AppConfig.province)?"":AppConfig.province);
               jsonObject.put("city",CommonUtils.isEmptyText(AppConfig.city)?"":AppConfig.city);
               return JSON.toJSONString(jsonObject);
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       return null;
   }

    /**
     * Returns the most specific non-empty place: city, then province, then country. Returns null
     * when all three are empty.
     */
    public String gainShowLocation() {
        if(CommonUtils.isNotEmptyText(getCity())){
            return getCity();
        }
        if(CommonUtils.isNotEmptyText(getProvince())){
            return getProvince();
        }
        if(CommonUtils.isNotEmptyText(getCountry())){
            return getCountry();
        }
        return null;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getDuration() {
        return duration;
    }

    public int getEvent() {
        return event;
    }

    public String getProvince() {
        return province;
    }

    public long getRep_time() {
        return rep_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    /**
     * The window is wifiInterval seconds, times 1000 for milliseconds, counted from
     * EventTimeStore.serviceTime. For example, with wifiInterval 60 and the last service event 30
     * s ago, event becomes 0. It also clears LoverService.uploadEnabled, which is a global flag,
     * not just this object.
     */
    public void needTriggerEvent() {
        if(System.currentTimeMillis() - EventTimeStore.serviceTime < LoverDataStore.wifiInterval * 1000){
            LoverService.uploadEnabled = false;
            event = 0;
        }
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRep_time(long rep_time) {
        this.rep_time = rep_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
