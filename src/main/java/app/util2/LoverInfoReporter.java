package app.util2;

import app.lover.sensor.LoverReporter;

import com.alibaba.fastjson.JSON;
import com.fenvirel.lover.models.LoverConfiguration;

/**
 * Takes the partner info Flutter reports (a LoverConfiguration JSON) into the partner shown by the
 * lover notification: avatar and nickname, as LoverService does when it starts.
 */
public abstract class LoverInfoReporter {

    public static void report(String json) {
        if (CommonUtils.isEmptyText(json)) {
            return;
        }
        LoverConfiguration configuration = JSON.parseObject(json, LoverConfiguration.class);
        if (configuration != null) {
            LoverReporter.partnerAvatar = configuration.getAvatar();
            LoverReporter.partnerNickname = configuration.getNickname();
        }
    }
}
