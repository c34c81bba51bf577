/*
 * Launches the app from its launcher activity, agrees on the consent dialog, then sends each
 * HOME_PAGES name to MainActivity over the Flutter channel and opens whatever activity it starts.
 * Each screen reached is passed to check. So is every in-app activity or new dialog that a tap on
 * one of its clickable controls opens. check appends lines to the shared faults list instead of
 * failing at once. tap sends real down and up events through the window. check relies on controls,
 * scrolls, touched and within to judge size, position and who gets a centre touch. All faults are
 * asserted together at the end.
 */
package com.fenvirel.synchfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvirel.AppSteps;
import com.fenvirel.base.VideoHomeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The way in by touch on a phone of 360 by 740 dp: the launcher's consent dialog, then each page
 * the Flutter home opens over its method channel, then what each control of that page opens. On
 * every screen and dialog on the way, each control and filled text the code uses has room, lies on
 * the screen and, where it takes clicks, gets the touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class StartWalkTest extends AppSteps {

    /**
     * Method names MainActivity receives, sent in this order; each must start an activity, or the
     * walk stops at its assertNotNull.
     */
    private static final String[] HOME_PAGES = {"settingPage", "walletPage", "pageSettingEditing", "onSearchClick",
            "onContactsClick", "onAddContact", "onCreateConversation", "toolBoxPage", "newContentPage",
            "newTongpingYingshiPage", "newTongpingYouxiPage", "needLogin"};

    /**
     * One line per failed check, across every screen and dialog of the run.
     */
    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlOnTheWayInHasRoomAndTakesTheTouch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is limited to this app's package, so resolveActivity finds its own launcher.
        // setClassName then gives it the component that open needs to load the class.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        Activity splash = open(launcher);
        // The splash shows the consent dialog during setup, so the latest dialog is taken to be
        // it; with none, this is null and the next line throws.
        Dialog consent = ShadowDialog.getLatestDialog();
        check("consent", consent.getWindow().getDecorView());
        // find throws an AssertionError when no collected text view reads exactly Agree.
        tap(find(consent.getWindow().getDecorView(), "Agree"));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertNotNull("Agree opened nothing", toMain);
        MainActivity main = (MainActivity) open(toMain);

        signUp("13900007400");
        for (String page : HOME_PAGES) {
            // Each name goes out as a method call with no arguments on the channel
            // VideoHomeApplication.flutterChatMethodChannel; the Result callbacks drop the answer,
            // since only the started activity is checked.
            main.getFlutterEngine().getDartExecutor().methodCallFromDart(VideoHomeApplication.flutterChatMethodChannel,
                    new MethodCall(page, null), new MethodChannel.Result() {
                        public void success(Object r) { }
                        public void error(String code, String message, Object details) { }
                        public void notImplemented() { }
                    });
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertNotNull(page + " opened nothing", started);
            Activity screen = open(started);
            String name = page + ">" + screen.getClass().getSimpleName();
            View root = screen.getWindow().getDecorView();
            check(name, root);
            // The list is taken once before any tap. Controls with no click listener, not shown,
            // or zero wide are skipped.
            for (View control : controls(root, new ArrayList<>())) {
                if (!control.hasOnClickListeners() || !control.isShown() || control.getWidth() == 0) {
                    continue;
                }
                // getLatestDialog still returns the last dialog after it is dismissed, so the
                // earlier one is remembered and only a different, showing dialog counts as opened
                // by this tap.
                Dialog before = ShadowDialog.getLatestDialog();
                tap(control);
                String touched = name + ">" + label(control);
                // Drains every activity started after the tap. Intents with no component or
                // another package's component are read and dropped. Opened activities are checked,
                // but their controls are not tapped.
                for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
                    if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                        Activity opened = open(next);
                        check(touched + ">" + opened.getClass().getSimpleName(), opened.getWindow().getDecorView());
                    }
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != before && dialog.isShowing()) {
                    check(touched + ">" + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());
                    dialog.dismiss();
                    ShadowLooper.idleMainLooper();
                }
            }
        }
        // Comparing with the empty string makes JUnit print every fault line in one failure.
        assertEquals("", String.join("\n", faults));
    }

    /**
     * Loads the class named by the intent's component and runs it through Robolectric setup; a
     * non-Activity class throws ClassCastException. It then calls awaitRequestsAnswered and idles
     * the main looper.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        awaitRequestsAnswered();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A real touch, down and up at the view's centre, given to its window. */
    private static void tap(View view) {
        Rect box = new Rect();
        // False means no part is on screen: the parents are asked to scroll the whole view into
        // view at once, and the rectangle is measured again.
        if (!view.getGlobalVisibleRect(box)) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            ShadowLooper.idleMainLooper();
            view.getGlobalVisibleRect(box);
        }
        // Dispatching from the root lets the hierarchy decide who takes the touch, so a view lying
        // over the control gets it instead.
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Both events use the centre of the visible box: a box from 40,100 to 140,148 is
            // touched at 90.0,124.0.
            MotionEvent event = MotionEvent.obtain(now, now, action, box.exactCenterX(), box.exactCenterY(), 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        // A click is posted during the up event, not run, so idling runs its handler before the
        // caller looks for new screens.
        ShadowLooper.idleMainLooper();
    }

    /** Each visible control and filled text: has room; unless a list, pager or scroll view moves it, on the screen and touched at its centre. */
    private void check(String where, View root) {
        for (View view : controls(root, new ArrayList<>())) {
            Rect box = new Rect();
            view.getGlobalVisibleRect(box);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            String what = where + ": " + label(view) + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
            if (view.getWidth() == 0 || view.getHeight() == 0) {
                faults.add(what + " has no room");
            } else if (scrolls(view, root)) {
                continue;
            } else if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()) {
                faults.add(what + " is off the screen");
            } else if (view.isClickable() && !within(view, touched(root, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2))) {
                faults.add(what + " does not get the touch");
            }
        }
    }

    /**
     * Collects views in pre-order, parents first. An invisible or gone view cuts off its whole
     * subtree. Text views need an id and text unless they have a click listener.
     */
    private static List<View> controls(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        boolean filledText = view instanceof TextView && view.getId() != View.NO_ID && ((TextView) view).length() > 0;
        if (view.hasOnClickListeners() || view instanceof EditText || view instanceof CompoundButton || filledText) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Inside a list, pager or scroll view, which may show it later. */
    private static boolean scrolls(View view, View root) {
        for (View parent = (View) view.getParent(); parent != root && parent != null; parent = (View) parent.getParent()) {
            String type = parent.getClass().getSimpleName();
            // Besides the framework classes, any ancestor whose simple class name contains Scroll,
            // Recycler or Pager counts, by name alone.
            if (parent instanceof AbsListView || parent instanceof ScrollView || parent instanceof HorizontalScrollView || type.contains("Scroll") || type.contains("Recycler") || type.contains("Pager")) {
                return true;
            }
        }
        return false;
    }

    /** The view a touch at (x, y) of the window goes to, as ViewGroup's dispatch picks it: the top child that takes it. */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, as the last drawn lies on top. Bounds above
            // are half open: a view at x 0 and 100 wide covers 0 to 99.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = touched(group.getChildAt(i), x, y);
                if (child != null) {
                    return child;
                }
            }
        }
        // A view neither clickable nor long-clickable passes the touch on, so the parent's loop
        // tries the child beneath.
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    private static boolean within(View ancestor, View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        for (View control : controls(view, new ArrayList<>())) {
            if (control instanceof TextView && text.contentEquals(((TextView) control).getText())) {
                return control;
            }
        }
        throw new AssertionError("no \"" + text + "\" on the screen");
    }

    /**
     * Gives the class name, then # and the id's entry name, then quoted text for text views. An id
     * with no resource entry makes the lookup throw, so the number is shown.
     */
    private static String label(View view) {
        String id;
        try {
            id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException generated) {
            id = String.valueOf(view.getId());
        }
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id)
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
    }
}
