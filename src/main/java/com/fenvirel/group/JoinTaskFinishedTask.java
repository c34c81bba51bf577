/*
 * Refreshes the details screen after a join or quit request: after a quit it hides the quit and
 * refuse buttons, then reloads the item and marks the screen modified.
 */
package com.fenvirel.group;

import android.view.View;

class JoinTaskFinishedTask implements Runnable
{
    final JoinTaskCallback callback;

    JoinTaskFinishedTask(JoinTaskCallback callback)
    {
        this.callback=callback;
    }

    @Override
    public void run()
    {
        if(callback.quitting)
        {
            callback.activity.quitButton.setVisibility(View.GONE);
            callback.activity.refuseButton.setVisibility(View.GONE);
        }
        callback.activity.loadItem();
        callback.activity.modified = true;
    }
}
