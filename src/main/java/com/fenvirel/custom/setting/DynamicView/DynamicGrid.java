package com.fenvirel.custom.setting.DynamicView;

/**
 * What a drag-reorder grid asks of its adapter.
 */
public interface DynamicGrid {

	int getColumnCount();

	boolean canReorder(int position);

	void moveItem(int oldPosition, int newPosition);
}
