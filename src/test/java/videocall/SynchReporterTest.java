/*
 * Stores one sync record and checks the network level computed from it. It then asks SynchReporter
 * to report pending records and watches ApiServer's request log for the report. The report goes
 * out asynchronously, so the test alternates idling the main looper with sleeping until the
 * request appears.
 */
package videocall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.SynchInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;

import standin.ApiServer;
import standin.StandIns;

/**
 * A stored sync record waiting for report is sent to the API server, and the newest record
 * grades the network (a 6 s session with 120 ms trips is level 2).
 */
@RunWith(RobolectricTestRunner.class)
public class SynchReporterTest {

    @Test
    public void waitingRecordIsReportedAndGraded() throws Exception {
        StandIns.start();
        // Chosen before the record is written, so the write and the reads below target the same
        // database.
        GreenDaoManager.setDbName(5421);
        SynchInfo info = new SynchInfo();
        info.setDuration(6000);
        info.setTrip_ave(120);
        info.setType(1);
        // A report value of 0 leaves the record pending, so it is picked up by
        // reportPendingSynchInfo.
        info.setReport(0);
        ImDbOpera.getInstance().updateSynchInfo(info);

        assertEquals(2, SynchReporter.getSynchNetworkLevel());

        SynchReporter.reportPendingSynchInfo();
        Map<?, ?> sent = null;
        // Up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s. The request
        // list is copied before each scan because the server may add to it in the meantime.
        for (int i = 0; i < 200 && sent == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            for (Map<String, Object> r : new ArrayList<>(ApiServer.requests)) {
                if ("api/synch/report_synch_info".equals(r.get("path"))) {
                    sent = (Map<?, ?>) r.get("params");
                }
            }
        }
        assertTrue(sent != null);
        // The info parameter arrives as a JSON string, and its trip_ave must match the stored 120.
        assertEquals(120, JSON.parseObject(String.valueOf(sent.get("info"))).getIntValue("trip_ave"));
    }
}
