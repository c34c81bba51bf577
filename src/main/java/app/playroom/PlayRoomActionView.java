/*
 * Builds a floating action panel from a layout with two buttons. Both buttons remove the floating
 * view currently shown by ScreenShareController's manager; the primary button also calls
 * ScreenWallChargeManager.reuseWall(true).
 */
package app.playroom;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.screenshare.ScreenWallChargeManager;

import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;

public class PlayRoomActionView extends FrameLayout {
    private View rootView;

    private TextView primaryButton;

    private TextView secondaryButton;

    public PlayRoomActionView(Context context) {
        super(context);
        // Inflated with no parent and added with addView, so this FrameLayout's default
        // match-parent layout params apply to the content.
        rootView = View.inflate(context, R.layout.play_room_action_view, null);
        primaryButton = rootView.findViewById(R.id.play_room_action_primary);
        secondaryButton = rootView.findViewById(R.id.play_room_action_secondary);
        primaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().getFloatingViewManager().removeFloatingView();
                ScreenWallChargeManager.getInstance().reuseWall(true);
            }
        });
        secondaryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().getFloatingViewManager().removeFloatingView();
            }
        });
        addView(rootView);
    }
}
