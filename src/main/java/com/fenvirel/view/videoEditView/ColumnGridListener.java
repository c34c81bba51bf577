/*
 * Supplies a grid's column count and receives each selected row and column.
 */
package com.fenvirel.view.videoEditView;

public interface ColumnGridListener {
	
	public int getColumnCount();
	
	public void onSelect(int row, int column);

}
