/*
 * Seeds VipBalanceManager with a cached balance of 100 coins, then freezes 80 coins and after that
 * 50.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvirel.charge.model.VIPChargeReturnModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Coins are frozen for a paid feature from the known balance; more than is left is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class VipBalanceManagerTest {

    @Test
    public void freezingMovesCoinsFromChargeToFrozenUntilTheyRunOut() {
        VIPChargeReturnModel balance = new VIPChargeReturnModel();
        balance.setCharge(100);
        VipBalanceManager.setCachedBalance(balance);
        boolean[] ok = new boolean[2];

        // Traced: 80 of 100 succeeds, leaving charge 20 and frozen 80. Then 50 exceeds the
        // remaining 20 and is refused, leaving both unchanged. The flags are read right after, so
        // the callbacks must run during freezeCoins.
        VipBalanceManager.freezeCoins(80, (success, amount) -> ok[0] = success);
        VipBalanceManager.freezeCoins(50, (success, amount) -> ok[1] = success);

        assertTrue(ok[0]);
        assertFalse(ok[1]);
        assertEquals(20, balance.getCharge());
        assertEquals(80, balance.getFrozen());
    }
}
