/*
 * Keeps five report event timestamps in static fields and persists them together as one JSON
 * record under the setting "lover_report_event_times". loadEventTimes copies the stored record
 * into the fields. Each setter changes one field and then rewrites the whole record, so loading
 * has to happen before the first setter; otherwise the unloaded fields, still 0, overwrite the
 * stored ones. reportCount is neither loaded nor saved.
 */
package app.lover.sensor;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.lover.models.EventTimeData;

import app.util2.CommonUtils;

public abstract class EventTimeStore {


    public static long batTime;
    public static long lowBatTime;
    public static long netTime;
    public static long serviceTime;
    public static long geoTime;
    public static int reportCount;


    public static void loadEventTimes() {
        String json = ImDbOpera.getInstance().getStringSetting("lover_report_event_times", "");
        // A missing or empty setting leaves every field at its current value, which is 0 on a
        // fresh start.
        if (!CommonUtils.isNotEmptyText(json)) return;
        try {
            EventTimeData data = JSON.parseObject(json, EventTimeData.class);
            if (data != null) {
                batTime = data.bat_time;
                lowBatTime = data.low_bat_time;
                netTime = data.net_time;
                serviceTime = data.service_time;
                geoTime = data.geo_time;
            }
        } catch (Exception ex) {
            // A malformed record is only printed, and the fields keep their earlier values.
            ex.printStackTrace();
        }
    }

    private static void saveEventTimes() {
        EventTimeData data = new EventTimeData();
        data.bat_time = batTime;
        data.low_bat_time = lowBatTime;
        data.net_time = netTime;
        data.service_time = serviceTime;
        data.geo_time = geoTime;
        ImDbOpera.getInstance().updateStringSetting("lover_report_event_times", JSON.toJSONString(data));
    }

    public static void setBatTime(long time) {
        batTime = time;
        saveEventTimes();
    }

    public static void setGeoTime(long time) {
        geoTime = time;
        saveEventTimes();
    }

    public static void setLowBatTime(long time) {
        lowBatTime = time;
        saveEventTimes();
    }

    public static void setNetTime(long time) {
        netTime = time;
        saveEventTimes();
    }

    public static void setServiceTime(long time) {
        serviceTime = time;
        saveEventTimes();
    }


}
