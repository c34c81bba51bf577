/*
 * Builds and shows a dialog of checkable rows that lets the user disable one renderer, return it
 * to its default selection, or pick specific tracks, then writes the choice into a
 * DefaultTrackSelector. showSelectionDialog must run first: it captures the renderer's track
 * groups, decides which groups are adaptive, and loads the current disabled flag and override from
 * selectorParameters before buildView creates the rows. Each row click goes through onClick(View),
 * which edits only the in-memory isDisabled and override fields and refreshes the check marks via
 * updateViews. Only the dialog's OK button, through onClick(DialogInterface, int), builds new
 * parameters and hands them to the selector; Cancel leaves the selector untouched.
 */
package com.fenvirel.videoplayer.newexoplayer;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.fenvirel.synchfun.R;

import java.util.Arrays;

/**
 * Helper class for displaying track selection dialogs.
 */
final class TrackSelectionHelper implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Shared factory, built once for every helper instance.
     */
    private static final ExoTrackSelection.Factory RANDOM_FACTORY = new RandomTrackSelection.Factory();

    /**
     * Used only to decide adaptivity: when it is null, showSelectionDialog marks no group
     * adaptive, so every track row becomes single-choice.
     */
    private final ExoTrackSelection.Factory adaptiveTrackSelectionFactory;

    /**
     * Last parameters applied to the selector; each dialog seeds its state from here, so a
     * cancelled dialog leaves the next one starting from the last confirmed choice.
     */
    private DefaultTrackSelector.Parameters selectorParameters;
    private DefaultTrackSelector selector;

    /**
     * Created lazily on the first dialog and reused afterward, so settings made for other
     * renderers in earlier dialogs stay in it and are rebuilt together on each OK.
     */
    private DefaultTrackSelector.ParametersBuilder parametersBuilder;
    private MappingTrackSelector.MappedTrackInfo trackInfo;
    private int rendererIndex;
    private TrackGroupArray trackGroups;
    /**
     * Parallel to trackGroups by index, filled in showSelectionDialog.
     */
    private boolean[] trackGroupsAdaptive;
    /**
     * Working state edited by row clicks: isDisabled takes precedence, and override null with
     * isDisabled false means the default selection.
     */
    private boolean isDisabled;
    private DefaultTrackSelector.SelectionOverride override;

    private CheckedTextView disableView;
    private CheckedTextView defaultView;
    private CheckedTextView enableRandomAdaptationView;
    /**
     * Indexed [group][track] to match trackGroups, so updateViews can set each check mark from
     * override.groupIndex and override.containsTrack.
     */
    private CheckedTextView[][] trackViews;

    /**
     * @param selector         The track selector.
     * @param adaptiveVideoTrackSelectionFactory A factory for creating selections that add video
     *                                           adaptation, may be null if video adaptation is not supported.
     */
    public TrackSelectionHelper(
            DefaultTrackSelector selector,
            ExoTrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.selector = selector;
        // Default parameters are applied to the selector at construction. showSelectionDialog
        // later reads the initial disabled flag and override from selectorParameters.
        selectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        this.selector.setParameters(selectorParameters);
        adaptiveTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }


    @SuppressLint("InflateParams")
    private View buildView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.t6, null);
        ViewGroup root = (ViewGroup) view.findViewById(R.id.Vp);

        // All rows share the theme's selectable item background.
        TypedArray attributes =
                context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
        // Falls back to 0 when the theme lacks the attribute, and setBackgroundResource(0) then
        // leaves the rows without a background.
        int selectableItemBackgroundResourceId = attributes.getResourceId(0, 0);
        // The TypedArray must be recycled once the value is read.
        attributes.recycle();

        disableView =
                (CheckedTextView)
                        inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
        disableView.setBackgroundResource(selectableItemBackgroundResourceId);
        disableView.setText("disabled");
        disableView.setFocusable(true);
        disableView.setOnClickListener(this);
        root.addView(disableView);

        defaultView =
                (CheckedTextView)
                        inflater.inflate(android.R.layout.simple_list_item_single_choice, root, false);
        defaultView.setBackgroundResource(selectableItemBackgroundResourceId);
        defaultView.setText("default");
        defaultView.setFocusable(true);
        defaultView.setOnClickListener(this);
        // The w4 layout serves as a divider, here between the disabled and default rows.
        root.addView(inflater.inflate(R.layout.w4, root, false));
        root.addView(defaultView);

        boolean haveSupportedTracks = false;
        boolean haveAdaptiveTracks = false;
        // Needs trackGroups, trackGroupsAdaptive, trackInfo and rendererIndex, which
        // showSelectionDialog sets before calling buildView.
        trackViews = new CheckedTextView[trackGroups.length][];
        for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.length; trackGroupIndex++) {
            TrackGroup trackGroup = trackGroups.get(trackGroupIndex);
            boolean groupIsAdaptive = trackGroupsAdaptive[trackGroupIndex];
            haveAdaptiveTracks |= groupIsAdaptive;
            trackViews[trackGroupIndex] = new CheckedTextView[trackGroup.length];
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                // A divider precedes the first track of each group to separate groups visually; a
                // group with no tracks adds none.
                if (trackIndex == 0) {
                    View horizontalRule = inflater.inflate(R.layout.w4, root, false);
                    root.addView(horizontalRule);
                }
                // Adaptive groups get multiple-choice rows because several of their tracks can be
                // combined in one override; other groups get single-choice rows.
                int trackViewLayoutId = groupIsAdaptive ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_single_choice;
                CheckedTextView trackView =
                        (CheckedTextView) inflater.inflate(trackViewLayoutId, root, false);
                trackView.setBackgroundResource(selectableItemBackgroundResourceId);
                trackView.setText(DemoUtil.buildTrackName(trackGroup.getFormat(trackIndex)));
                // Only tracks whose support value equals 4 get a Pair tag and a click listener;
                // onClick(View) relies on every clickable track row carrying that (group, track)
                // tag. The rest stay visible but disabled.
                if (trackInfo.getTrackSupport(rendererIndex, trackGroupIndex, trackIndex)
                        == 4) {
                    trackView.setFocusable(true);
                    trackView.setTag(Pair.create(trackGroupIndex, trackIndex));
                    trackView.setOnClickListener(this);
                    haveSupportedTracks = true;
                } else {
                    trackView.setFocusable(false);
                    trackView.setEnabled(false);
                }
                trackViews[trackGroupIndex][trackIndex] = trackView;
                root.addView(trackView);
            }
        }

        enableRandomAdaptationView = null;
        // The random-adaptation row is created only when at least one track is clickable and at
        // least one group is adaptive.
        if (!haveSupportedTracks) {
            // Indicate that the default selection will be nothing.
            defaultView.setText("Default (none)");
        } else if (haveAdaptiveTracks) {
            enableRandomAdaptationView =
                    (CheckedTextView)
                            inflater.inflate(
                                    android.R.layout.simple_list_item_multiple_choice, root, false);
            enableRandomAdaptationView.setBackgroundResource(selectableItemBackgroundResourceId);
            enableRandomAdaptationView.setText("Enable random adaptation");
            enableRandomAdaptationView.setOnClickListener(this);
            root.addView(inflater.inflate(R.layout.w4, root, false));
            root.addView(enableRandomAdaptationView);
        }

        // Sets the initial check marks from the state loaded in showSelectionDialog.
        updateViews();

        return view;
    }

    /**
     * Returns a copy one slot longer with addedTrack at the end, e.g. tracks {0, 2} plus 1 gives
     * {0, 2, 1}; Arrays.copyOf leaves the override's own array unchanged.
     */
    private static int[] getTracksAdding(DefaultTrackSelector.SelectionOverride override, int addedTrack) {
        int[] tracks = override.tracks;
        tracks = Arrays.copyOf(tracks, tracks.length + 1);
        tracks[tracks.length - 1] = addedTrack;
        return tracks;
    }

    private static int[] getTracksRemoving(DefaultTrackSelector.SelectionOverride override, int removedTrack) {
        // The result is sized override.length - 1, so removedTrack must appear in the override
        // exactly once; onClick(View) only removes a track whose row is checked. Example: {0, 2,
        // 1} removing 2 gives {0, 1}.
        int[] tracks = new int[override.length - 1];
        int trackCount = 0;
        for (int i = 0; i < override.length; i++) {
            int track = override.tracks[i];
            if (track != removedTrack) {
                tracks[trackCount++] = track;
            }
        }
        return tracks;
    }

    private void setOverride(int group, int[] tracks) {
        override = new DefaultTrackSelector.SelectionOverride(group, tracks);
    }

    private void updateViews() {
        disableView.setChecked(isDisabled);
        // Default is checked only when not disabled and without an override, so exactly one of
        // disabled, default or the override's track rows shows as chosen.
        defaultView.setChecked(!isDisabled && override == null);
        for (int i = 0; i < trackViews.length; i++) {
            for (int j = 0; j < trackViews[i].length; j++) {
                trackViews[i][j].setChecked(override != null && override.groupIndex == i
                        && override.containsTrack(j));
            }
        }
        if (enableRandomAdaptationView != null) {
            // The random-adaptation row is usable only when the renderer is enabled and at least
            // two tracks are overridden, e.g. override {0, 2} gives trackCount 2 and enables it.
            // Its check mark is set only in that case, otherwise it keeps its previous state.
            int trackCount = override == null ? 0 : override.length;
            enableRandomAdaptationView.setEnabled(!isDisabled && trackCount > 1);
            enableRandomAdaptationView.setFocusable(!isDisabled && trackCount > 1);
            if (!isDisabled && trackCount > 1) {
                enableRandomAdaptationView.setChecked(!isDisabled);
            }
        }
    }

    // DialogInterface.OnClickListener

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The disabled flag is written on every OK, whether or not an override is set.
        parametersBuilder.setRendererDisabled(rendererIndex, isDisabled);
        if (override != null) {
            // The override is stored against this renderer's current trackGroups; without one, all
            // overrides for the renderer are cleared so it returns to default selection.
            parametersBuilder.setSelectionOverride(
                    rendererIndex, trackGroups, override);
        } else {
            parametersBuilder.clearSelectionOverrides(rendererIndex);
        }
        // selectorParameters is updated too, so the next dialog reads the confirmed choice.
        selectorParameters = parametersBuilder.build();
        selector.setParameters(selectorParameters);
    }

    // View.OnClickListener

    @Override
    public void onClick(View view) {
        // Disabled and default both drop the override; they differ only in the disabled flag.
        if (view == disableView) {
            isDisabled = true;
            override = null;
        } else if (view == defaultView) {
            isDisabled = false;
            override = null;
        } else if (view == enableRandomAdaptationView) {
            // Rebuilds the override with the same group and tracks. The row is enabled only while
            // an override with two or more tracks exists, so override is non-null here.
            setOverride(override.groupIndex,
                    override.tracks);
        } else {
            // Any other clicked row is a track row; choosing a track re-enables the renderer.
            isDisabled = false;
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
            int group = tag.first;
            int trackIndex = tag.second;
            // A fresh single-track override replaces the old one when the group is not adaptive,
            // there is no override, or the override is on another group; e.g. an override of group
            // 0 with {1, 2} and a click on group 1 track 0 gives group 1 with {0}.
            if (!trackGroupsAdaptive[group] || override == null
                    || override.groupIndex != group) {
                override = new DefaultTrackSelector.SelectionOverride(group,
                        trackIndex);
            } else {
                // The group being modified is adaptive and we already have a override.
                boolean isEnabled = ((CheckedTextView) view).isChecked();
                int overrideLength = override.length;
                // CheckedTextView does not toggle itself on click, so the check mark still shows
                // the state from the last updateViews: checked means the track is already in the
                // override and this click removes it.
                if (isEnabled) {
                    // Remove the track from the override.
                    if (overrideLength == 1) {
                        // The last track is being removed, so the override becomes empty.
                        override = null;
                        // Removing the only remaining track of an adaptive override leaves the
                        // renderer disabled, not back on default.
                        isDisabled = true;
                    } else {
                        setOverride(group,
                                getTracksRemoving(override, trackIndex));
                    }
                } else {
                    // Add the track to the override.
                    setOverride(group,
                            getTracksAdding(override, trackIndex));
                }
            }
        }
        // Update the views with the new state.
        updateViews();
    }

    /**
     * Shows a selection dialog that allows a user to select the tracks to keep for a specified
     * renderer.
     *
     * @param activity          The parent activity.
     * @param title             The dialog's title.
     * @param trackInfo         The current tracks information.
     * @param rendererIndex     The index of the renderer.
     */
    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex) {
        // Built with the activity once, on the first dialog.
        if(parametersBuilder == null) {
            parametersBuilder = new DefaultTrackSelector.ParametersBuilder(activity);
        }
        this.trackInfo = trackInfo;
        this.rendererIndex = rendererIndex;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        trackGroupsAdaptive = new boolean[trackGroups.length];
        for (int i = 0; i < trackGroups.length; i++) {
            // A group is adaptive only when a factory was supplied, the renderer reports nonzero
            // adaptive support for it without non-seamless adaptation, and it holds at least two
            // tracks; a single-track group is never adaptive.
            trackGroupsAdaptive[i] = adaptiveTrackSelectionFactory != null
                    && trackInfo.getAdaptiveSupport(rendererIndex, i, false) != 0
                    && trackGroups.get(i).length > 1;
        }

        // Initial state comes from the last applied parameters, not from parametersBuilder.
        isDisabled = selectorParameters.getRendererDisabled(rendererIndex);
        override = selectorParameters.getSelectionOverride(rendererIndex, trackGroups);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The view is inflated with the builder's context so rows follow the dialog theme; OK
        // routes to this helper's onClick(DialogInterface, int), while Cancel has no listener.
        builder.setTitle(title)
                .setView(buildView(builder.getContext()))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }
}
