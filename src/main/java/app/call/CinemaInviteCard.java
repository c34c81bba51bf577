/*
 * Builds a card inviting the user into a private cinema room, with a rounded cover image, a title
 * built from the room name, and join and share buttons. Both buttons first dismiss the
 * screen-share float window. Join then opens CinemaPrivateActivity with the room, wall, history
 * and member-limit values given to the constructor. All setup happens in the constructor.
 */
package app.call;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.chatroom.cinema.CinemaPrivateActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import app.util2.CommonUtils;

public class CinemaInviteCard extends FrameLayout {

	private View cardView;
	private TextView titleView, joinButton, shareButton;
	private WebImageView coverImage;
	
	public CinemaInviteCard(final Context context, String cover, String name, final long roomId, int maxMember, final String wallId, final String historyId ) {
		super(context);
		// Inflated without a parent because addView at the end of the constructor attaches it, and
		// its layout params, to this frame.
		cardView = View.inflate(context, R.layout.d2, null);
		titleView = (TextView)cardView.findViewById(R.id.I5);
		coverImage = (WebImageView)cardView.findViewById(R.id.G5);
		joinButton = (TextView)cardView.findViewById(R.id.H5);
		shareButton = (TextView)cardView.findViewById(R.id.F5);

		coverImage.setRoundCorners(true, context.getResources().getColor(R.color.R));
		coverImage.setImageUrl(cover);
		// The name is cut by CommonUtils.truncateString with a limit of 10 before it fills the
		// format string's placeholder.
		titleView.setText(String.format(context.getResources().getString(R.string.k4), CommonUtils.truncateString(name, 10)));
		
		joinButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The float window goes away before navigation, so it is gone whichever context
				// starts the activity.
				ScreenShareController.getInstance().getFloatWindow().dismiss();
				Context context = SessionManager.getInstance().getActivity();
				// The current activity from SessionManager is used when there is one, so the
				// cinema screen opens in that activity's task.
				if (context != null) {
					context.startActivity(new Intent(context, CinemaPrivateActivity.class).putExtra("type", 0).putExtra("room_id", roomId)
									.putExtra("wall_id", wallId)
									.putExtra("history_id", historyId)
									.putExtra("max_member", maxMember));
				} else {
					// With no activity, the application context is used. Android needs
					// FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context, so
					// only this branch sets it.
					context = VideoHomeApplication.getInstance();
					context.startActivity(new Intent(context, CinemaPrivateActivity.class).putExtra("type", 0).putExtra("room_id", roomId)
									.putExtra("wall_id", wallId)
									.putExtra("history_id", historyId)
									.putExtra("max_member", maxMember).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		});
		shareButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ScreenShareController.getInstance().getFloatWindow().dismiss();
			}
		});
		addView(cardView);
	}
	

}
