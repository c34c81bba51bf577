package com.fenvirel.view.videoEditView;

public interface EditCallback {
	
	public void onItemRemoved(int i);
	
	public void onSelect(int row, int column);
	
	public void onClear();
	
	public void onItemAdded(int i);
}
