package com.fenvirel.view.videoEditView;

public interface TimeChangeListener {

  /**
   * handle is 1 for handle A and 2 for handle B.
   */
  void onTimeChanged(int handle, int timeMS);

  void onDragEnd(int handle, int timeMS);
}
