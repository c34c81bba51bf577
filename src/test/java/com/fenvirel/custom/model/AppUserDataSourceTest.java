package com.fenvirel.custom.model;

import static org.junit.Assert.assertTrue;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.StandIns;

/**
 * The public list of app users that the online friend search shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUserDataSourceTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static void signUp(String phone) throws InterruptedException {
        AtomicBoolean ready = new AtomicBoolean();
        SessionManager.getInstance().register(1, "secret-" + phone, null, null, phone, null, r -> ready.set(true));
        await(ready::get);
    }

    // P6-60
    @Test
    public void anotherUserIsListed() throws Exception {
        signUp("18600000170");
        long other = SessionManager.getInstance().getUserId();
        signUp("18600000180");
        AppUserDataSource users = new AppUserDataSource(20, 0, 0);
        AtomicBoolean loaded = new AtomicBoolean();
        users.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onReloadDataFinish(DataSource source, boolean success, int code, String message) {
                loaded.set(true);
            }

            @Override
            public void onLoadMoreDataFinish(DataSource source, boolean success, int code, String message) {
            }
        });
        users.loadData(true);
        await(loaded::get);
        boolean listed = false;
        for (Object user : users.getUsedDataList()) {
            listed |= ((AppUserModel) user).getUserId() == other;
        }
        assertTrue(listed);
    }
}
