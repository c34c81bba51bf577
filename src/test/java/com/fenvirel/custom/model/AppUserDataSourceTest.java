package com.fenvirel.custom.model;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.signUp;
import static org.junit.Assert.assertTrue;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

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
