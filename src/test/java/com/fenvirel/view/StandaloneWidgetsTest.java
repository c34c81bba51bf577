/*
 * Builds each widget directly in its own Robolectric activity and drives it the way a screen
 * holding it would: clicks, or synthetic events from WidgetSteps.touch on a view sized by
 * WidgetSteps.layout so that coordinates mean something. Each test then reads the result back from
 * a listener, a getter or pixels drawn into a bitmap. Native graphics mode makes Canvas drawing
 * produce real pixels, which the pen tests depend on. Tests share no state, because each one calls
 * activity() for a new activity.
 */
package com.fenvirel.view;

import static com.fenvirel.view.WidgetSteps.layout;
import static com.fenvirel.view.WidgetSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.colorpicker.ColorPicker;
import com.fenvirel.view.drawpen.DrawPenView;
import com.fenvirel.view.imfunc.FunctionLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import actionsheet.DoubleTapListener;
import actionsheet.SpaceItemView;
import com.fenvirel.social.model.MusicModel;

/**
 * Widgets that no Java code places (only layouts would), driven as a screen holding them would:
 * built in an activity, touched, and read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandaloneWidgetsTest {

    /**
     * setup() takes the activity through create, start and resume, so widgets get a live context;
     * every call returns a new activity.
     */
    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void functionPanelPagesIconsAndReportsTheTappedOne() {
        Activity activity = activity();
        FunctionLayout panel = new FunctionLayout(activity, null);
        List<Integer> icons = new ArrayList<>();
        List<Integer> titles = new ArrayList<>();
        // Ten identical entries except the last, so a report of ic_title_more can only come from
        // the tenth slot.
        for (int i = 0; i < 10; i++) {
            icons.add(R.drawable.ic_clear);
            titles.add(R.string.request_error);
        }
        icons.set(9, R.drawable.ic_title_more);
        panel.setItems(icons, titles);
        final List<Integer> picked = new ArrayList<>();
        // The listener reports the icon resource of the tapped slot, and picked collects those
        // values.
        panel.setFunctionListener(picked::add);
        // Attaching the panel as content view lets the pager create its pages.
        activity.setContentView(panel);
        ViewPager pager = panel.findViewById(R.id.view_pager);
        // Ten items fill exactly two pages.
        assertEquals(2, pager.getAdapter().getCount());

        // Idling the main looper after the switch lets the pager run its pending work and
        // instantiate the second page.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        GridView secondPage = null;
        // The pager keeps neighbouring pages as children in no fixed order, so the second page is
        // found by content. It is the page with slots 0 and 1 filled and slot 2 empty. With ten
        // items, that means the first page took eight, which puts the tenth item at position 1.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.grid_view);
            if (grid != null && grid.getAdapter().getItem(1) != null && grid.getAdapter().getItem(2) == null) {
                secondPage = grid;
            }
        }
        // Position 1 of the second page is the tenth item.
        secondPage.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(R.drawable.ic_title_more), picked);
        // padding slots do nothing
        secondPage.performItemClick(null, 5, 5);
        assertEquals(1, picked.size());
    }

    @Test
    public void friendTabsReportOnlyAChangeOfTab() {
        Activity activity = activity();
        ImFriendListTabView tabs = new ImFriendListTabView(activity, null);
        final List<Object> clicked = new ArrayList<>();
        tabs.setListener(v -> clicked.add(v.getTag()));
        // second is clicked twice before first, to show that a repeat click on the current tab is
        // not reported.
        TextView second = tabs.findViewById(R.id.od);
        TextView first = tabs.findViewById(R.id.nd);
        second.performClick();
        second.performClick();
        first.performClick();
        // Three clicks give two reports, the tags 1 then 0, because the second click on second
        // changes nothing.
        assertEquals(Arrays.asList(1, 0), clicked);
        // After the last click, first and second carry the two different colours R.color.s and
        // R.color.t.
        assertEquals(activity.getResources().getColor(R.color.s), first.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.t), second.getCurrentTextColor());
    }

    @Test
    public void verticalSeekBarTakesItsValueFromTheHeight() {
        Activity activity = activity();
        VerticalSeekBar bar = new VerticalSeekBar(activity, null);
        bar.setMax(100);
        final List<Integer> changes = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changes.add(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // At 40 by 400 the touch y is measured against a height of 400.
        layout(bar, 40, 400);
        // By the same rule, the press at y = 300 would give 25. The move to y = 100 is 100 / 400
        // from the top, and the release at the same point keeps that value.
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, 300));
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 100));
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, 20, 100));
        // a quarter from the top is three quarters of the range
        assertEquals(75, bar.getProgress());
        // The value reached by touch is also passed to the change listener, not only stored.
        assertTrue(changes.contains(75));
    }

    @Test
    public void colorPickerDiscSetsHueAndSaturation() {
        Activity activity = activity();
        ColorPicker picker = new ColorPicker(activity, null);
        // White has value 1, which the last check expects to survive both touches.
        picker.setColor(Color.WHITE);
        // At 400 by 400 the centre is (200, 200).
        layout(picker, 400, 400);
        // straight left of the centre is hue 0 (red); the edge of the disc is full saturation
        picker.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200 - 1, 200));
        // One pixel from the centre, the saturation stays under 0.1.
        float[] hsv = new float[3];
        Color.colorToHSV(picker.getColor(), hsv);
        assertTrue(hsv[1] < 0.1f);
        // At 100 pixels left of the centre, the hue must be 0 within one degree, saturation above
        // 0.5 and value still 1.
        picker.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - 100, 200));
        Color.colorToHSV(picker.getColor(), hsv);
        // The modulo makes a hue reported as 360 compare equal to 0, since 360 % 360 = 0.
        assertEquals(0f, hsv[0] % 360f, 1f);
        assertTrue(hsv[1] > 0.5f);
        assertEquals(1f, hsv[2], 0.01f);
    }

    @Test
    public void penDrawsTheFingerStrokeInTheChosenColour() {
        Activity activity = activity();
        DrawPenView pen = new DrawPenView(activity, null);
        pen.setSelectedColor(Color.BLUE);
        // The stroke runs along y = 150 from x = 50 to 250, so (150, 150) lies on it and (150, 50)
        // is 100 pixels away.
        layout(pen, 300, 300);
        pen.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 150));
        pen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150));
        pen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 150));
        pen.onTouchEvent(touch(MotionEvent.ACTION_UP, 250, 150));
        // A new ARGB_8888 bitmap starts transparent, so any coloured pixel in it comes from the
        // pen.
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(shot));
        assertEquals(Color.BLUE, shot.getPixel(150, 150));
        assertNotEquals(Color.BLUE, shot.getPixel(150, 50));

        pen.clear();
        // The bitmap is reused, so it is erased first; otherwise the earlier blue would remain
        // whatever clear did.
        shot.eraseColor(Color.TRANSPARENT);
        pen.draw(new Canvas(shot));
        assertEquals(Color.TRANSPARENT, shot.getPixel(150, 150));
    }

    @Test
    public void penDrawsInThePaletteDefaultBeforeAColourIsChosen() {
        // Same stroke as the test above but without setSelectedColor, so the pixel shows the
        // colour the pen starts with.
        DrawPenView pen = new DrawPenView(activity(), null);
        layout(pen, 300, 300);
        pen.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 150));
        pen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150));
        pen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 150));
        pen.onTouchEvent(touch(MotionEvent.ACTION_UP, 250, 150));
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        pen.draw(new Canvas(shot));
        assertEquals(drawing.PenPalette.defaultColor, shot.getPixel(150, 150));
    }

    @Test
    public void twoTapsWithinHalfASecondAreADoubleTap() throws Exception {
        View view = new View(activity());
        final List<View> doubles = new ArrayList<>();
        // Installed as the view's touch listener, so dispatchTouchEvent hands it every event.
        view.setOnTouchListener(new DoubleTapListener() {
            @Override
            public void onDoubleTap(View v, MotionEvent event) {
                doubles.add(v);
            }
        });
        // Only ACTION_UP events are sent, and one alone is not a double tap.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        assertTrue(doubles.isEmpty());
        // The second up follows at once, well inside half a second, and counts.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        assertEquals(1, doubles.size());
        // Sleeping 600 ms puts the third tap past the half-second window, so it is not paired with
        // the second.
        Thread.sleep(600);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 1));
        assertEquals(1, doubles.size());
    }

    @Test
    public void spaceDetailsRowShowsTheMusicFieldsOnly() {
        // as the personal-space music list builds it for an item's details
        Activity activity = activity();
        // The expected strings come from the model's own getters, so the test does not depend on
        // how size, duration or time are formatted.
        MusicModel music = new MusicModel();
        music.setName("Song");
        music.setSize(2048);
        music.setDuration(215999, true);
        music.setTime(new java.util.Date(0));
        SpaceItemView row = new SpaceItemView(activity, 1);
        row.setMusicSpaceItem(music);
        assertEquals("Song", ((TextView) row.findViewById(R.id.As)).getText().toString());
        assertEquals(music.getMusicSize(), ((TextView) row.findViewById(R.id.Bs)).getText().toString());
        assertEquals(music.getMusicDuration(), ((TextView) row.findViewById(R.id.us)).getText().toString());
        assertEquals(music.getUploadTime(), ((TextView) row.findViewById(R.id.Ds)).getText().toString());
        // Of the three views checked last, two are hidden and one is shown for a music item.
        assertEquals(View.GONE, row.findViewById(R.id.xs).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.zs).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ys).getVisibility());
    }
}
