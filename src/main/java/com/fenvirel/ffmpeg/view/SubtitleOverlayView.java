/*
 * Draws subtitle boxes over a video and lets the user select, drag, pinch-scale and delete them.
 * Each Subtitle is wrapped in a VideoPtpManager kept in subtitleViews, which addSubtitle re-sorts
 * by start time; setCurrentTime marks which boxes are active, and onDraw hands the canvas to each
 * box. onTouchEvent runs a small state machine in touchState, using touchedView found on
 * ACTION_DOWN and selectedView for the rest of the gesture, and reports drags, taps, deletions and
 * selection changes to the OverlayListener. All touches are refused while editMode is false.
 */
package com.fenvirel.ffmpeg.view;

import subtitle.VideoPtpManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenvirel.ffmpeg.model.Subtitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

/**
 * Boxes live in this view's pixel space and take the view's current size when they are created.
 */
public class SubtitleOverlayView extends View {

    /**
     * Box that pinch and drag moves act on; set by addSubtitle and setSelectedView, cleared by a
     * delete tap or by setSubtitles.
     */
    private VideoPtpManager selectedView;

    private List<VideoPtpManager> subtitleViews = new ArrayList<VideoPtpManager>(2);

    private boolean editMode = true;

    // 0 = idle, 1 = pressed, 2 = dragging, 3 = pinching
    private int touchState = 0;

    /**
     * Pointer position from ACTION_DOWN or the last drag step; drag deltas are measured from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Press start time, used on release to tell a tap (under 100 ms) from a longer press.
     */
    private long downTime;
    /**
     * Distance between two fingers at the last pinch step; 0 means no baseline yet.
     */
    private float lastPinchDistance;

    public SubtitleOverlayView(Context context) {
        this(context, null);
    }

    public SubtitleOverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the reference and notifies the listener without touching the box's selected flag;
     * only addSubtitle calls it.
     */
    private void updateSelection(VideoPtpManager subtitleView) {
        selectedView = subtitleView;
        if (overlayListener != null)
            overlayListener.onSelectionChanged(subtitleView);
    }

    /**
     * Returns the selected box if it contains the touch point (boxes of other times share its
     * place while hidden), else the first box containing it in list order, so when boxes overlap
     * the earlier-starting subtitle wins.
     */
    private VideoPtpManager findViewAt(MotionEvent e) {
        if (selectedView != null && selectedView.getBounds().contains(e.getX(), e.getY())) return selectedView;
        for (VideoPtpManager textView : subtitleViews) {
            Logger.warn("checkClickSubitle rectf %s click %s %s",
                    textView.getBounds(), e.getX(), e.getY());
            if (textView.getBounds().contains(e.getX(), e.getY())) {
                Logger.warn("find the view !");
                return textView;
            }
        }
        return null;
    }

    /**
     * True when the point lies in the box's padded bounds; on release, a tap there on the selected
     * box deletes it.
     */
    private boolean isInCloseArea(VideoPtpManager subtitle, MotionEvent e) {
        RectF paddedRectf = subtitle.getPaddedBounds();
        if (paddedRectf.contains(e.getX(), e.getY()))
            return true;
        return false;
    }

    private void drawViews(Canvas canvas) {
        for (VideoPtpManager view : subtitleViews) view.draw(canvas);
    }

    /**
     * Distance between the first two pointers, so the event needs at least two: pointers at (0,0)
     * and (30,40) give 50.
     */
    private float getPointerDistance(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        float px = e.getX(1);
        float py = e.getY(1);
        float dx = x - px;
        float dy = y - py;
        return (float) Math.sqrt(dx*dx + dy*dy);
    }

    /**
     * The new box becomes selectedView and the listener is told, yet its own selected flag is set
     * false. Collections.sort is stable, so boxes with equal start times keep the order they were
     * added in.
     */
    public void addSubtitle(Subtitle sbt) {
        VideoPtpManager sptm = new VideoPtpManager(sbt);
        sptm.setViewSize(getWidth(), getHeight());
        sptm.setSelected(false);
        updateSelection(sptm);
        postInvalidate();
        subtitleViews.add(sptm);
        sortViews();
    }

    /**
     * The index follows the current list order; an out-of-range index throws from ArrayList.get.
     */
    public VideoPtpManager getViewAt(int index) {
        if(subtitleViews == null) return null;
        return subtitleViews.get(index);
    }

    public VideoPtpManager getSelectedView() { return selectedView; }

    /**
     * Builds a new list on each call, in the current box order.
     */
    public List<Subtitle> getSubtitles() {
        if(subtitleViews == null) return null;
        List<Subtitle> list = new ArrayList<>(subtitleViews.size());
        for(VideoPtpManager sbt : subtitleViews) list.add(sbt.getSubtitle());
        return list;
    }

    /**
     * Removes by position in the current order and redraws, without telling the listener.
     */
    public void removeViewAt(int i) {
        subtitleViews.remove(i);
        invalidate();
    }

    /**
     * Redraws only when some box's active state flips: a box active at 2000 and inactive at 5000
     * sets change, while moving within its range does not.
     */
    public void setCurrentTime(long time) {
        boolean change = false;
        for (VideoPtpManager subtitle : subtitleViews) {
            boolean pre = subtitle.isActive();
            boolean cur = subtitle.checkActiveAt(time);
            if (pre ^ cur) change = true;
            subtitle.setActive(cur);
        }
        if (change) invalidate();
    }

    public void sortViews() {
        Collections.sort(subtitleViews, new Comparator<VideoPtpManager>() {

            // Compares the two start times instead of subtracting them, so a long difference is
            // never cut down to an int.
            private int compareViews(VideoPtpManager v1, VideoPtpManager v2) {
                long time1 = v1.getSubtitle().getStartTime();
                long time2 = v2.getSubtitle().getStartTime();
                if (time1 == time2) {
                    return 0;
                } else if (time1 > time2) {
                    return 1;
                } else {
                    return -1;
                }
            }

            @Override
            public int compare(VideoPtpManager o1, VideoPtpManager o2) {
                return compareViews(o1, o2);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawViews(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.warn("touchevent %s count %s", event.getAction() & MotionEvent.ACTION_MASK, event.getPointerCount());
        // Returning false refuses the whole gesture while editing is off.
        if (!editMode) return false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchedView = findViewAt(event);
                // The gesture is taken if a box is already selected or an active box is under the
                // finger. Returning false on ACTION_DOWN means that, under Android's touch rules,
                // the rest of this gesture is not delivered here.
                if (selectedView != null || (touchedView != null && touchedView.isActive())) {
                    lastX = event.getX();
                    lastY = event.getY();
                    downTime = System.currentTimeMillis();
                    touchState = 1;
                } else return false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedView != null){
                    // Only the first move after the press notifies, because touchState leaves 1
                    // right after.
                    if(touchState == 1 && overlayListener!=null) overlayListener.onDraggingChanged(true);
                    //pinch
                    if (event.getPointerCount() == 2) {
                        if(touchState == 1) touchState = 3;
                        float pinchDistance = getPointerDistance(event);
                        // With no baseline (before any pinch or after ACTION_POINTER_UP) the
                        // current distance becomes the baseline, so this step's scale is 1.
                        if (lastPinchDistance == 0) lastPinchDistance = pinchDistance;
                        // Scale relative to the last step: baseline 200 and distance 220 give 1.1.
                        float scale = pinchDistance/lastPinchDistance;
                        lastPinchDistance = pinchDistance;

                        int offset = BitmapUtil.dpToPx(5);
                        RectF rf = selectedView.getBounds();

                        boolean change = false;
                        boolean tw = true;
                        //scale
                        float w = rf.width();
                        // Scales only the content inside the 5 dp padding on each side: with 5 px
                        // padding, width 310 and scale 1.1 the new width is 300×1.1+10=340.
                        float newWidth = (w-offset*2) * scale + offset*2;
                        // Too wide: the step is not applied and the baseline is moved instead. For
                        // a 320 px view, fixedScale=330/320, scale falls from 1.1 to about 1.067
                        // and lastPinchDistance becomes 220/1.067≈206.
                        if(newWidth > getWidth()) {
                            tw = false;
                            float fixedScale = (newWidth - offset*2)/getWidth();
                            scale /= fixedScale;
                            lastPinchDistance = pinchDistance/scale;
                        }
                        // The same check on height, using the scale already reduced for width.
                        float newHeight = (rf.height() -offset*2) * scale + offset*2;
                        if(newHeight > getHeight()) {
                            tw = false;
                            float fixedScale = (newHeight -offset*2)/getHeight();
                            scale /= fixedScale;
                            lastPinchDistance = pinchDistance/scale;
                        }

                        // only apply the scale while the view still fits
                        if(tw) {
                            selectedView.setScale(scale);
                            change = true;
                        }

                        // keep the view inside the overlay bounds
                        float dx = 0;
                        // Shifts the box back by how far the bounds read at the start of this move
                        // stick out: left at -12 gives dx 12. If both sides stick out, the right
                        // or bottom rule wins because it runs last.
                        if(rf.left<0) dx = -rf.left;
                        if(rf.right>getWidth()) dx = getWidth()-rf.right;
                        float dy = 0;
                        if(rf.top<0) dy = -rf.top;
                        if(rf.bottom>getHeight()) dy = getHeight()-rf.bottom;

                        if(!(dx==0&&dy==0)) {
                            change = true;
                            selectedView.translate(dx, dy);
                        }
                        if(change) invalidate();
                        // Leaves the switch, so a two-finger move never drags as well.
                        break;

                    } else {
                        if(touchState == 1) touchState = 2;
                    }
                    // Only the box pressed on ACTION_DOWN can be dragged, and only while it is the
                    // selected one.
                    if (touchedView != null && touchedView == selectedView){
                        float tx = event.getX(), ty = event.getY();
                        float dx = tx - lastX, dy = ty - lastY;
                        RectF viewPos = selectedView.getBounds();
                        // Each axis is checked on its own: with left at 5 and dx -8 the box would
                        // reach -3, so the x step is dropped while the y step may still apply.
                        if (!(viewPos.left + dx >= 0 && viewPos.right + dx <= getWidth()))
                            dx = 0;
                        if (!(viewPos.top + dy >= 0 && viewPos.bottom + dy <= getHeight()))
                            dy = 0;
                        if (!(dx == 0 && dy == 0)) {
                            selectedView.translate(dx, dy);
                            invalidate();
                        }
                        // The baseline moves even when the step was blocked, so blocked distance
                        // is discarded and not applied later.
                        lastX = tx;
                        lastY = ty;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the dragging notice begun on the first move, for drags and pinches alike.
                if (touchState == 2 || touchState == 3) {
                    if (overlayListener != null) overlayListener.onDraggingChanged(false);
                }
                if(touchState == 2 || touchState == 1) {
                    // A tap is a release within 100 ms of the press, even after a short drag:
                    // release at 80 ms counts, at 150 ms it does not.
                    if (System.currentTimeMillis() - downTime < 100) {
                        if (touchedView == null) {
                            // no view touched
                            if (selectedView != null) {
                                selectedView.setSelected(false);
                                invalidate();
                            }
                        } else {
                            if (selectedView != null && selectedView == touchedView) {
                                // current touched
                                // check if touched delete area
                                if (isInCloseArea(selectedView, event)) {
                                    // touched close
                                    subtitleViews.remove(selectedView);
                                    invalidate();
                                    // The listener is told before selectedView is cleared, so it
                                    // receives the removed box.
                                    if (overlayListener != null)
                                        overlayListener.onViewDeleted(selectedView);
                                    selectedView = null;
                                } else {
                                    if (overlayListener != null) overlayListener.onViewTapped(selectedView);
                                }
                            } else {
                                // Another box was tapped: the current box is only deselected,
                                // selectedView keeps its reference, and the touched box is not
                                // selected here.
                                if (selectedView != null)
                                    selectedView.setSelected(false);
                                invalidate();
                            }
                        }
                    }
                }
                touchState = 0;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Sets the baseline when the second finger lands, so the first pinch step measures
                // from here.
                lastPinchDistance = getPointerDistance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Drops the baseline so the next pinch sets a fresh one instead of jumping.
                lastPinchDistance = 0;
                break;
            default:
                break;
        }
        // Accepted gestures are consumed, unhandled action types included.
        return true;
    }

    public void setEditMode(boolean edit) {
        editMode = edit;
    }

    private OverlayListener overlayListener;

    public void setOnOverlayListener(OverlayListener l) {
        overlayListener = l;
    }

    /**
     * Unlike updateSelection, this does not notify the listener; it marks the box selected and
     * active and redraws if it was inactive.
     */
    public void setSelectedView(VideoPtpManager subtitleView) {
        if (selectedView != null)
            selectedView.setSelected(false);
        selectedView = subtitleView;
        if (selectedView != null) {
            selectedView.setSelected(true);
            if (!selectedView.isActive()) {
                selectedView.setActive(true);
                invalidate();
            }
        }
    }

    /**
     * A null or empty list returns early and keeps the current boxes. Otherwise the boxes keep the
     * order of sbts without sorting, the selection is cleared, and postInvalidate requests the
     * redraw.
     */
    public void setSubtitles(List<Subtitle> sbts) {
        if (CommonUtils.isEmptyCollection(sbts)) return;
        subtitleViews.clear();
        for (Subtitle sb : sbts) {
            VideoPtpManager subtitleView = new VideoPtpManager(sb);
            subtitleView.setViewSize(getWidth(), getHeight());
            if (selectedView != null)
                selectedView.setSelected(false);
            subtitleViews.add(subtitleView);
        }
        selectedView = null;
        postInvalidate();
    }

    /**
     * Box under the finger at the last ACTION_DOWN; null if none. ACTION_MOVE and ACTION_UP read
     * it.
     */
    private VideoPtpManager touchedView;

    /**
     * onDraggingChanged brackets drags and pinches, onViewTapped and onViewDeleted follow taps on
     * the selected box, and onSelectionChanged is only sent from addSubtitle.
     */
    public interface OverlayListener {
        void onDraggingChanged(boolean dragging);
        void onViewTapped(VideoPtpManager subtitle);
        void onViewDeleted(VideoPtpManager subtitle);
        void onSelectionChanged(VideoPtpManager subtitle);
    }

}
