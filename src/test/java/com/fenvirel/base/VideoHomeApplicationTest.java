package com.fenvirel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fenvirel.AppSteps;
import com.google.android.exoplayer2.upstream.DataSource;
import com.fenvirel.network.model.DynamicStrategy;
import com.fenvirel.web.NetWorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.strategy.NetworkAccessManager;
import app.util2.CacheUtils;

/**
 * The main process start: the app's Application sets itself up (HTTP queue, server
 * addresses from the settings and the API server's strategy, the 12 notification channels, vendor
 * id, style flag).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoHomeApplicationTest {

    @Test
    public void mainProcessStartSetsUpQueueAddressesAndChannels() throws Exception {
        VideoHomeApplication app = (VideoHomeApplication) RuntimeEnvironment.getApplication();
        assertSame(app, VideoHomeApplication.getInstance());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(12, nm.getNotificationChannels().size());
        assertNotNull(nm.getNotificationChannel("call_service"));

        assertTrue(NetWorkManager.isReady());
        assertEquals("127.0.0.1:" + Integer.getInteger("standin.port", 18080), NetworkAccessManager.getApiUrl());
        assertEquals(4, VideoHomeApplication.getManufacturerId());

        // its address strategy is asked from the API server at start, answered and kept
        AppSteps.await(() -> CacheUtils.getCacheValue("network_dynamic_prefix_v2") != null);
        DynamicStrategy strategy = JSON.parseObject(CacheUtils.getCacheValue("network_dynamic_prefix_v2").value, DynamicStrategy.class);
        assertEquals("127.0.0.1:" + Integer.getInteger("standin.port", 18080), strategy.getModels().get(0).getApi());
    }

    @Test
    public void theCachedMediaFactoryGivesASourceForEachVideo() {
        VideoHomeApplication app = (VideoHomeApplication) RuntimeEnvironment.getApplication();
        DataSource.Factory cached = app.createDataSourceFactory(null, true);
        DataSource first = cached.createDataSource();
        // the next video asks the same factory again, and a later screen asks for a new factory
        assertNotSame(first, cached.createDataSource());
        assertNotNull(app.createDataSourceFactory(null, true).createDataSource());
    }
}
