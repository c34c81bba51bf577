/*
 * Launches one activity under Robolectric as a device would. It uses the activity named by
 * -Dactivity, or resolves the app's launcher activity, builds it, and follows up to five
 * activities it starts in turn. For each -Dclick text it searches the showing dialog, when the
 * current activity opened it, or else the activity's window, then clicks the first view with
 * exactly that text, idles the main looper and follows any new activity. At the end it prints the
 * current activity and its visible texts, adds the dialog's texts if one shows over it, and draws
 * the dialog's or the activity's decor view into target/apphost.png.
 */
package com.fenvirel.synchfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host runner: does what the phone does. With the stand-in servers up (FreshAppState starts
 * them before the Application), starts the app from its launcher intent (or the activity named by -Dactivity=...), follows the activities it starts,
 * clicks the views whose text is named by -Dclick=a,b,... (in the showing dialog, else in the
 * activity), and prints the showing activity with its visible texts; saves target/apphost.png.
 * Run: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent;
        // An empty property means resolve the launcher activity for the app's own package.
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            name = info.activityInfo.name;
        } else {
            intent = new Intent();
        }
        // Both branches get an explicit component here, because launch reads the class name from
        // it. An intent for -Dactivity carries no action or extras.
        intent.setClassName(app, name);
        Activity activity = launch(intent);
        String clicks = System.getProperty("click", "");
        // "".split(",") gives one empty string, so the isEmpty check keeps an unset property from
        // searching for an empty text.
        for (String text : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that still shows and was opened by this activity is searched, so a
            // leftover dialog from an earlier activity is not clicked.
            View root = dialog != null && dialog.isShowing() && shownOver(dialog, activity) ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            // Texts are trimmed, so "-Dclick=OK, Cancel" matches "Cancel". The match is exact.
            View target = find(root, text.trim());
            System.out.println("[AppHost] click \"" + text + "\"" + (target == null ? ": not found" : ""));
            if (target != null) {
                target.performClick();
                ShadowLooper.idleMainLooper();
            }
            // Runs after every click, found or not, so an activity started by the click becomes
            // the current one.
            activity = follow(activity);
        }
        report(activity);
    }

    private Activity launch(Intent intent) throws Exception {
        // asSubclass throws when the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs work posted during setup, which may include starting the next activity, before
        // following.
        ShadowLooper.idleMainLooper();
        return follow(activity);
    }

    /** Opens the activities the showing one starts, as the system would. */
    private Activity follow(Activity activity) throws Exception {
        // At most five hops, so activities that keep starting each other cannot loop forever.
        for (int hops = 0; hops < 5; hops++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops at the first activity that started nothing, or that started an implicit intent
            // with no component, since only a named class can be built.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("[AppHost] " + activity.getClass().getName() + " started " + next.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, next).setup().get();
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private void report(Activity activity) throws Exception {
        System.out.println("[AppHost] showing: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(decor, texts);
        System.out.println("[AppHost] texts: " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // When such a dialog shows, its texts are printed too and it is drawn instead of the
        // activity.
        if (dialog != null && dialog.isShowing() && shownOver(dialog, activity)) {
            List<String> dialogTexts = new ArrayList<>();
            texts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("[AppHost] dialog: " + dialog.getClass().getName() + " " + dialogTexts);
            decor = dialog.getWindow().getDecorView();
        }
        screenshot(decor, new File("target/apphost.png"));
    }

    /** Whether the dialog was opened by this activity. */
    private static boolean shownOver(Dialog dialog, Activity activity) {
        android.content.Context context = dialog.getContext();
        // A dialog's context may wrap the activity, for example in a theme wrapper. Unwrapping
        // stops at the first Activity, which is itself a ContextWrapper, or at a context that is
        // not a wrapper.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    private static void texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text, starting
     * with the view itself; returns null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void screenshot(View view, File file) throws Exception {
        // Measures at exactly the current size but no less than 320 by 470. A view never laid out,
        // at 0 by 0, becomes 320 by 470, while 1080 by 1920 stays as it is, so the bitmap never
        // has a zero side.
        view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(view.getWidth(), 320), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(view.getHeight(), 470), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the target directory if it is missing; a false result when it already exists is
        // ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[AppHost] screenshot: " + file.getAbsolutePath() + " " + width + "x" + height);
    }
}
