package ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.PrefsStore;

/**
 * Ads: when a third-party ad may show, and the movie reward ad's 12-hour rule. The ad SDK stand-in
 * has no ads to give.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void theFirstLaunchOnlyStoresTheTimeAndShowsNoAd() {
        PrefsStore.putString("last_ad_time_prefix", "");
        long before = System.currentTimeMillis();
        assertFalse(AdSdkInitializer.canShowAd());
        long stored = CommonUtils.parseLongOr(PrefsStore.getString("last_ad_time_prefix", ""), 0L);
        assertTrue(stored >= before);
        // and within the next 30 minutes still none
        assertFalse(AdSdkInitializer.canShowAd());
    }

    @Test
    public void aMovieAdIsAskedForOnlyTwelveHoursAfterTheLastOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> results = new ArrayList<>();
        PrefsStore.putString("last_movie_ad_time_prefix", String.valueOf(System.currentTimeMillis() - 3600_000L));
        RewardAdManager.lastMovieAdTime = 0;
        RewardAdManager.showMovieRewardAd(host, results::add);
        PrefsStore.putString("last_movie_ad_time_prefix", String.valueOf(System.currentTimeMillis() - 13 * 3600_000L));
        RewardAdManager.lastMovieAdTime = 0;
        RewardAdManager.showMovieRewardAd(host, results::add);
        // an hour after the last ad the movie goes on; after 13 hours an ad is asked for, and
        // the stand-in SDK has none
        assertEquals(Arrays.asList(true, false), results);
    }
}
