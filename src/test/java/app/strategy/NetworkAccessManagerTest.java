/*
 * Feeds a JSON strategy through the security.staticAddress system property and lets
 * NetworkAccessManager.initStrategyModel pick a model. It then checks which id was chosen and the
 * API host reported.
 */
package app.strategy;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server addresses come from the static strategy in the settings: the model with the
 * highest priority, or the one a forced strategy names by id.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAccessManagerTest {

    /**
     * Every model points at the same local host and port. The port is read from a system property
     * and is 18080 when that is unset, so only the id tells the models apart.
     */
    private static final String HOST = "127.0.0.1:" + Integer.getInteger("standin.port", 18080);

    /**
     * Models 7 and 9 tie on the top priority of 5, which checks that the first of a tie wins. A
     * forced strategy names its model through the top-level priority field, so force 1 with
     * priority 3 selects id 3.
     */
    private static String strategy(int force, int priority) {
        return "{\"force\":" + force + ",\"priority\":" + priority + ",\"models\":["
                + "{\"id\":3,\"priority\":1,\"api\":\"" + HOST + "\",\"www\":\"" + HOST + "\",\"file\":\"" + HOST + "\"},"
                + "{\"id\":7,\"priority\":5,\"api\":\"" + HOST + "\",\"www\":\"" + HOST + "\",\"file\":\"" + HOST + "\"},"
                + "{\"id\":9,\"priority\":5,\"api\":\"" + HOST + "\",\"www\":\"" + HOST + "\",\"file\":\"" + HOST + "\"}]}";
    }

    @After
    public void clear() {
        System.clearProperty("security.staticAddress");
    }

    @Test
    public void theFirstModelWithTheHighestPriorityIsUsed() {
        System.setProperty("security.staticAddress", strategy(0, 0));
        NetworkAccessManager.initStrategyModel(RuntimeEnvironment.getApplication());
        assertEquals(7, NetworkAccessManager.getStrategyModel().getId());
        assertEquals(HOST, NetworkAccessManager.getApiUrl());
    }

    @Test
    public void aForcedStrategyPicksTheModelItNames() {
        System.setProperty("security.staticAddress", strategy(1, 3));
        NetworkAccessManager.initStrategyModel(RuntimeEnvironment.getApplication());
        assertEquals(3, NetworkAccessManager.getStrategyModel().getId());
    }
}
