package com.fenvirel.view.videoEditView;

public interface TimeChangeListener {

  /**
   * i is 1 for handle A and 2 for handle B.
   */
  void onTimeChanged(int i, int timeMS);

  void onDragEnd(int i, int timeMS);
}
