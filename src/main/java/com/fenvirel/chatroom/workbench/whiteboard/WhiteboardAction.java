/*
 * Callback contract through which whiteboard activity is reported to a listener: canvas pan and
 * zoom changes arrive as a transform, new strokes, texts and shapes arrive as elements, and a text
 * element can be handed over for editing.
 */
package com.fenvirel.chatroom.workbench.whiteboard;

import com.fenvirel.chatroom.workbench.whiteboard.model.CanvasTransform;
import com.fenvirel.chatroom.workbench.whiteboard.model.PathDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.ShapeDrawElement;
import com.fenvirel.chatroom.workbench.whiteboard.model.TextDrawElement;

public interface WhiteboardAction {

    public void onDragPaint(CanvasTransform canvasTransform);

    public void onAddPathPaint(PathDrawElement pathDrawElement);

    public void onAddTextPaint(TextDrawElement textDrawElement);

    public void onAddShapePaint(ShapeDrawElement shapeDrawElement);

    public void onEditTextView(TextDrawElement textDrawElement);
}
