/*
 * Receives drag start, each index change during a drag, the drop, and item clicks by position.
 */
package com.fenvirel.view.videoEditView;

public interface EditCallback {
	
	public void onDragStarted(int pos);
	
	public void onDragPositionsChanged(int oldIndex, int newIndex);
	
	public void onActionDrop();
	
	public void onItemClick(int pos);
}
