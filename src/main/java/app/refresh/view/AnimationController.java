/*
 * Declares the start, stop and reset calls that PullRefreshDrawable implements to drive its
 * refreshing state.
 */
package app.refresh.view;

/**
 * 刷新动画控制接口
 */
public interface AnimationController {

    public void start();

    public void stop();

    public void reset();

}
