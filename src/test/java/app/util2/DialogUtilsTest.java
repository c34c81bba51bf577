/*
 * Drives DialogUtils.showMessageWithTitleDialog twice in a Robolectric activity. Each time it
 * reads the shown dialog back through ShadowDialog.getLatestDialog and casts it to MessageDialog3.
 * The first round checks the title and message views, and checks that a positive click reaches the
 * caller's listener with BUTTON_POSITIVE. The second round checks that a negative click dismisses
 * the dialog without calling the listener. One AtomicInteger, reset between rounds, records which
 * button the listener saw.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import app.dialog.MessageDialog3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The common message dialog shows its title and message; the positive button reports to
 * the caller, the negative one only closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Test
    public void messageDialogReportsPositiveAndClosesOnNegative() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicInteger clicked = new AtomicInteger(0);
        // The listener stores the button constant it receives, so reading clicked later tells
        // which button called back, if any.
        DialogInterface.OnClickListener listener = (dialog, which) -> clicked.set(which);

        DialogUtils.showMessageWithTitleDialog(activity, "Delete?", "It cannot be undone", listener);
        // getLatestDialog returns the most recently shown dialog, so it must be read right after
        // the show call; the cast fails if the helper shows some other dialog type.
        MessageDialog3 dialog = (MessageDialog3) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delete?", ((TextView) dialog.findViewById(com.fenvirel.synchfun.R.id.n8)).getText().toString());
        assertEquals("It cannot be undone", ((TextView) dialog.findViewById(com.fenvirel.synchfun.R.id.g8)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked.get());

        // Reset to 0 so the last assert can tell whether the negative click called the listener;
        // BUTTON_NEGATIVE is -2, so a call would leave a non-zero value.
        clicked.set(0);
        DialogUtils.showMessageWithTitleDialog(activity, "Delete?", "It cannot be undone", listener);
        dialog = (MessageDialog3) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, clicked.get());
    }
}
