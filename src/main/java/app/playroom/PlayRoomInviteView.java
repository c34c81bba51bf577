/*
 * Shows a floating invite card with the inviter's avatar and a formatted title. The enter button
 * removes the card and opens PlayRoomActivity with room_id and wall_id. The close button cancels
 * the timer and removes the card. If neither is pressed within 30 seconds, dismissTask clears the
 * wall status, removes the card and shows a PlayRoomActionView in its place. Detaching from the
 * window cancels that timer.
 */
package app.playroom;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.screenshare.ScreenWallChargeManager;
import app.util2.CommonUtils;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.chatroom.playroom.PlayRoomActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

public class PlayRoomInviteView extends FrameLayout {
    private View rootView;

    private TextView titleView;

    private WebImageView avatarView;

    private TextView roomButton;

    private TextView closeButton;

    private Runnable dismissTask;

    public PlayRoomInviteView(Context context, String avatar, String title, long roomId, String wallId) {
        super(context);
        rootView = View.inflate(context, R.layout.play_room_invite_view, null);
        titleView = rootView.findViewById(R.id.play_room_invite_title);
        avatarView = rootView.findViewById(R.id.play_room_invite_avatar);
        roomButton = rootView.findViewById(R.id.play_room_invite_enter);
        closeButton = rootView.findViewById(R.id.play_room_invite_close);

        avatarView.setCircleAvatarImageUrls(avatar);
        // The title is cut by CommonUtils.truncateToByteWidth(10, title) before being placed in
        // the string resource's format.
        titleView.setText(String.format(context.getResources().getString(R.string.play_room_invite_format), CommonUtils.truncateToByteWidth(10, title)));
        roomButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenShareController.getInstance().getFloatingViewManager().removeFloatingView();
                    // Uses the current activity when SessionManager has one. Otherwise it starts
                    // from the application context, which Android requires to carry
                    // FLAG_ACTIVITY_NEW_TASK.
                    Context context = SessionManager.getInstance().getActivity();
                if (context != null) {
                    context.startActivity(new Intent(context, PlayRoomActivity.class).putExtra("room_id", roomId).putExtra("wall_id", wallId));
                } else {
                    context = VideoHomeApplication.getInstance();
                    context.startActivity(new Intent(context, PlayRoomActivity.class).putExtra("room_id", roomId).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("wall_id", wallId));
                }
            }
        });
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelled before removal so the 30-second task cannot later replace a card the
                // user already closed.
                removeCallbacks(dismissTask);
                ScreenShareController.getInstance().getFloatingViewManager().removeFloatingView();
            }
        });

        addView(rootView);
        dismissTask = new Runnable() {
            @Override
            public void run() {
                ScreenWallChargeManager.getInstance().removeWallAndStopStatus();
                ScreenShareController.getInstance().getFloatingViewManager().removeFloatingView();
                // The application context is used because the card owning this context is being
                // removed just before.
                PlayRoomActionView actionView = new PlayRoomActionView(VideoHomeApplication.getInstance());
                ScreenShareController.getInstance().getFloatingViewManager().showFloatingView(actionView);
            }
        };
        // 30_000 ms is 30 seconds from construction.
        postDelayed(dismissTask, 30_000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ensures dismissTask never runs after the card has left the window, however it was
        // removed.
        removeCallbacks(dismissTask);
        super.onDetachedFromWindow();
    }
}
