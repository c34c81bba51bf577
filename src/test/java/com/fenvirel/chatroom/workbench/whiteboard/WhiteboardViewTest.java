/*
 * Tests WhiteboardView on its own, with no activity or room. Each board is 400 by 600, and its
 * WhiteboardAction collects reported pen strokes in sent. Touches go straight to onTouchEvent. The
 * tests cover when a stroke is kept and reported, how a remote stroke in fractions is scaled up to
 * this board, undo, and switching from a tap to a shape tool.
 */
package com.fenvirel.chatroom.workbench.whiteboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenvirel.chatroom.workbench.whiteboard.model.CanvasTransform;
import com.fenvirel.chatroom.workbench.whiteboard.model.PathDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.ShapeDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.TextDrawElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The work room's whiteboard: a finger stroke becomes one pen element that the room is told
 * about, and a stroke from another member is drawn too.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardViewTest {

    /**
     * An instance field, so JUnit 4's new instance per test gives each test an empty list.
     */
    private final List<PathDrawElement> sent = new ArrayList<>();

    private WhiteboardView newBoard() {
        WhiteboardView board = new WhiteboardView(RuntimeEnvironment.getApplication());
        // The size set here is what remote fractions are multiplied by: 1.0 becomes 400 across and
        // 600 down.
        board.layout(0, 0, 400, 600);
        // Only onAddPathPaint records anything; the other callbacks are left empty because these
        // tests do not check them.
        board.setWhiteboardAction(new WhiteboardAction() {
            @Override
            public void onDragPaint(CanvasTransform canvasTransform) {
            }

            @Override
            public void onAddPathPaint(PathDrawElement pathDrawElement) {
                sent.add(pathDrawElement);
            }

            @Override
            public void onAddTextPaint(TextDrawElement textDrawElement) {
            }

            @Override
            public void onAddShapePaint(ShapeDrawElement shapeDrawElement) {
            }

            @Override
            public void onEditTextView(TextDrawElement textDrawElement) {
            }
        });
        return board;
    }

    private static void touch(WhiteboardView board, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        // Calls onTouchEvent directly, bypassing dispatch, so only the view's own handling runs.
        board.onTouchEvent(e);
        e.recycle();
    }

    @Test
    public void strokeIsKeptAndReportedOnce() {
        WhiteboardView board = newBoard();
        touch(board, MotionEvent.ACTION_DOWN, 10, 10);
        touch(board, MotionEvent.ACTION_MOVE, 50, 60);
        touch(board, MotionEvent.ACTION_MOVE, 90, 120);
        touch(board, MotionEvent.ACTION_UP, 90, 120);

        assertEquals(1, sent.size());
        // Three points come from the down and the two moves; the up at the same spot as the last
        // move adds none.
        assertEquals(3, sent.get(0).getPoints().size());
        // The kept element is the same stroke that was reported, so board and room agree on one
        // element.
        assertEquals(1, board.getSnapshot().size());
    }

    @Test
    public void tapWithoutMoveAddsNothing() {
        WhiteboardView board = newBoard();
        touch(board, MotionEvent.ACTION_DOWN, 10, 10);
        touch(board, MotionEvent.ACTION_UP, 10, 10);
        // A down and an up at one spot is neither reported nor kept.
        assertTrue(sent.isEmpty());
        assertTrue(board.getSnapshot().isEmpty());
    }

    @Test
    public void remoteStrokeIsScaledToThisBoard() {
        WhiteboardView board = newBoard();
        // Remote points are fractions of the board: (0.5, 0.5) and (1, 1).
        PathDrawElement remote = new PathDrawElement(9, DrawToolType.PEN);
        remote.addPoint(new PointF(0.5f, 0.5f));
        remote.addPoint(new PointF(1f, 1f));
        board.addRemotePathPaint(remote);
        // The remote stroke is added through the main looper, so the looper is idled before the
        // board is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, board.getSnapshot().size());
        PointF last = ((PathDrawElement) board.getSnapshot().get(0)).getPoints().get(1);
        // 1.0 times the 400 by 600 board gives (400, 600), checked within 0.5.
        assertEquals(400f, last.x, 0.5f);
        assertEquals(600f, last.y, 0.5f);
    }

    /**
     * A minimal stroke: one move between a down and an up, enough to be kept according to the
     * tests above.
     */
    private static void drag(WhiteboardView board, float x0, float y0, float x1, float y1) {
        touch(board, MotionEvent.ACTION_DOWN, x0, y0);
        touch(board, MotionEvent.ACTION_MOVE, x1, y1);
        touch(board, MotionEvent.ACTION_UP, x1, y1);
    }

    // WhiteboardView: undo
    @Test
    public void undoTakesBackTheLastStroke() {
        WhiteboardView board = newBoard();
        drag(board, 10, 10, 50, 60);
        drag(board, 100, 100, 150, 160);
        board.undo();
        // Two strokes, one undo: only the first stays.
        assertEquals(1, board.getSnapshot().size());
    }

    // WhiteboardView: stale one-point path
    @Test
    public void shapeAfterATapIsDrawnAsTheShape() {
        WhiteboardView board = newBoard();
        touch(board, MotionEvent.ACTION_DOWN, 10, 10);
        touch(board, MotionEvent.ACTION_UP, 10, 10);
        // After the tap, the square tool must yield exactly one element, a ShapeDrawElement, with
        // nothing left over from the tap.
        board.setCurrentTool(DrawToolType.SQUARE);
        drag(board, 100, 100, 200, 200);

        assertEquals(1, board.getSnapshot().size());
        assertTrue(board.getSnapshot().get(0) instanceof ShapeDrawElement);
    }
}
