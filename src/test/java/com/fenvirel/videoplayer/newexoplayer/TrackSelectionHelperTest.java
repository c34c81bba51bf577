/*
 * Builds a real DefaultTrackSelector over one video group of two formats, lets
 * TrackSelectionHelper show its dialog for renderer 0, then clicks rows found by their view tags.
 * The first test clicks a row and the positive button, idles the main looper, and checks that a
 * SelectionOverride naming that track is in the selector's parameters. The second test confirms a
 * track the same way, then reopens the dialog and checks that the confirmed row is shown checked.
 */
package com.fenvirel.videoplayer.newexoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectorResult;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The quality dialog lists the video tracks; picking one and confirming pins that track
 * in the player's track selector.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TrackSelectionHelperTest {

    /**
     * The single renderer returns the same handled, seamless-adaptive answer for every format, so
     * selectTracks maps both formats of the group to renderer 0.
     */
    private static final RendererCapabilities VIDEO_RENDERER = new RendererCapabilities() {
        @Override
        public String getName() {
            return "video";
        }

        @Override
        public int getTrackType() {
            return C.TRACK_TYPE_VIDEO;
        }

        @Override
        public int supportsFormat(Format format) {
            return RendererCapabilities.create(C.FORMAT_HANDLED, ADAPTIVE_SEAMLESS, TUNNELING_NOT_SUPPORTED);
        }

        @Override
        public int supportsMixedMimeTypeAdaptation() {
            return ADAPTIVE_NOT_SEAMLESS;
        }
    };

    /**
     * Width is derived from height at 16:9, for example 720 * 16 / 9 = 1280 and 360 * 16 / 9 =
     * 640. The average and peak bitrates are the same value.
     */
    private static Format video(int height, int bitrate) {
        return new Format.Builder().setSampleMimeType("video/avc").setWidth(height * 16 / 9).setHeight(height)
                .setAverageBitrate(bitrate).setPeakBitrate(bitrate).build();
    }

    @Test
    public void pickingATrackPinsItInTheSelector() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultTrackSelector selector = new DefaultTrackSelector(activity);
        // The selector is given an invalidation listener and a bandwidth meter before selectTracks
        // is called; the empty lambda ignores invalidation.
        selector.init(() -> { }, new DefaultBandwidthMeter.Builder(activity).build());
        // Track 0 is 360p at 500 kbit/s and track 1 is 720p at 2 Mbit/s, both in group 0.
        TrackGroupArray groups = new TrackGroupArray(new TrackGroup(video(360, 500_000), video(720, 2_000_000)));
        TrackSelectorResult result = selector.selectTracks(new RendererCapabilities[]{VIDEO_RENDERER}, groups,
                new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY);
        // Activating the result is what makes getCurrentMappedTrackInfo return the mapping the
        // helper is handed.
        selector.onSelectionActivated(result.info);

        TrackSelectionHelper helper = new TrackSelectionHelper(selector, new AdaptiveTrackSelection.Factory());
        // Renderer index 0 is the only renderer passed to selectTracks above.
        helper.showSelectionDialog(activity, "Video", selector.getCurrentMappedTrackInfo(), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);

        // Index 1 is the 720p row; rows are located by their (group, track) tag rather than by
        // their position in the list.
        View track = findTrackRow(dialog.getWindow().getDecorView(), 1);
        assertNotNull(track);
        track.performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work posted by the button click has run before the
        // parameters are read.
        ShadowLooper.idleMainLooper();

        // The override is looked up for renderer 0 and the same group array; it must name group 0
        // and only track 1.
        DefaultTrackSelector.SelectionOverride override = selector.getParameters().getSelectionOverride(0, groups);
        assertEquals(0, override.groupIndex);
        assertArrayEquals(new int[]{1}, override.tracks);
    }

    @Test
    public void reopeningTheDialogShowsTheConfirmedTrack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultTrackSelector selector = new DefaultTrackSelector(activity);
        selector.init(() -> { }, new DefaultBandwidthMeter.Builder(activity).build());
        TrackGroupArray groups = new TrackGroupArray(new TrackGroup(video(360, 500_000), video(720, 2_000_000)));
        TrackSelectorResult result = selector.selectTracks(new RendererCapabilities[]{VIDEO_RENDERER}, groups,
                new MediaSource.MediaPeriodId(new Object()), Timeline.EMPTY);
        selector.onSelectionActivated(result.info);
        TrackSelectionHelper helper = new TrackSelectionHelper(selector, new AdaptiveTrackSelection.Factory());

        helper.showSelectionDialog(activity, "Video", selector.getCurrentMappedTrackInfo(), 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findTrackRow(dialog.getWindow().getDecorView(), 1).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first dialog is closed before the second one is shown, so only the reopened dialog
        // is on screen.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();

        helper.showSelectionDialog(activity, "Video", selector.getCurrentMappedTrackInfo(), 0);
        View again = ((AlertDialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        // The checked state must come from the override stored by the first dialog, since this
        // dialog received no clicks.
        assertTrue(((CheckedTextView) findTrackRow(again, 1)).isChecked());
    }

    /** The row tagged with (group 0, track index). */
    private static View findTrackRow(View view, int trackIndex) {
        // Searches depth first. A view matches when its tag is a Pair whose first element is 0 and
        // whose second is trackIndex. Otherwise each child of a ViewGroup is searched in order,
        // and the first match found is returned; null means no row matched.
        Object tag = view.getTag();
        if (tag instanceof Pair && Integer.valueOf(0).equals(((Pair<?, ?>) tag).first)
                && Integer.valueOf(trackIndex).equals(((Pair<?, ?>) tag).second)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTrackRow(((ViewGroup) view).getChildAt(i), trackIndex);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
