/*
 * Drives the order dialogs on a plain activity and advances the main looper's clock to fire their
 * timers, reading labels and dismissal state at chosen moments. The chat-order test samples the
 * countdown at 3.1 s and checks it again past its end. The renew test routes the refusal click to
 * a captured which value. The play-page test sets up a connected screen share, raises the
 * controller's insufficient-balance event, and follows the confirm dialog through to the fragment
 * it opens. That test resets the controller singleton before it starts and clears the call state
 * when it ends.
 */
package app.order.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenvirel.screenshare.SSPlayActivity;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.ScreenShareRelayTest;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.screenwall.order.ChatOrderInfo;
import com.fenvirel.screenwall.order.OrderUserInfo;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The order dialogs as ChatOrderManager and the screen-share play page show them: the countdown
 * runs on the dialog and closes it after ten seconds; the buttons call the caller's listeners; the
 * play page's confirm dialog says what its buttons do.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDialogsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void chatOrderDialogCountsDownAndClosesAfterTenSeconds() {
        ChatOrderInfo order = new ChatOrderInfo();
        order.setPrice(30);
        order.setDuration(10);
        order.setType(1);
        OrderUserInfo user = new OrderUserInfo();
        user.setNickname("Ann");
        ChatOrderDialog dialog = new ChatOrderDialog(activity, 1);
        dialog.bindOrder(false, order, user);
        dialog.show();
        // At 3.1 s into a ten-second countdown, the label reads "7 s" or "6 s" depending on
        // whether the tick at the three-second mark has run yet; the regex accepts either.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        TextView countdown = dialog.findViewById(R.id.Z7);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("[67] s"));
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.U7)).getText().toString());
        // Eight more seconds bring the clock to 11.1 s, past the ten-second close.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void renewDialogRefusalReachesNegativeListener() {
        RenewConfirmDialog dialog = new RenewConfirmDialog(activity, 1);
        SSWallRuleModel rule = new SSWallRuleModel();
        OrderUserInfo user = new OrderUserInfo();
        user.setNickname("Ben");
        dialog.bindOrder(rule, user);
        int[] which = {0};
        dialog.setNegativeListener((d, w) -> which[0] = w);
        dialog.show();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        dialog.findViewById(R.id.x0).performClick();
        // The listener must receive BUTTON_NEGATIVE; the array starts at 0, so a listener that
        // never runs fails the check.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, which[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void playPageAsksWithWordedButtonsWhenTheBalanceRunsShort() throws Exception {
        // Resets the shared controller so that state left by another test does not carry into this
        // call.
        ScreenShareRelayTest.freshController();
        Intent play = ScreenShareRelayTest.watchConnectedShare(activity, 4607, "Gus");
        SSPlayActivity page = Robolectric.buildActivity(SSPlayActivity.class, play).setup().get();

        // the charge check finds the balance short: the play page asks with the confirm dialog
        ScreenShareController.getInstance().onBalanceInsufficient();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a ConfirmDialog that is still showing, not just any dialog.
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.B7)).getText().toString());
        assertEquals("Confirm", ((TextView) dialog.findViewById(R.id.C7)).getText().toString());
        // confirming opens the gift selector on the play page
        dialog.findViewById(R.id.C7).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // Confirming must add the fragment registered under FRAGMENT_TAG to the play page.
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG").isAdded());
        // Clears the call state on the shared controller so that later tests don't see this call.
        ScreenShareController.getInstance().clearCallState();
    }
}
