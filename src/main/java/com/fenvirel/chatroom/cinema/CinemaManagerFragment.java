/*
 * Shows a cinema room's control panel: buttons, the chosen movie's name and intro, a horizontal
 * list of members and a horizontal episode list. The room that hosts it must be an ActionHandler;
 * button taps and episode picks are passed to it rather than handled here. State comes in through
 * setCinema, and refreshAll redraws buttons, members, movie and permission icon from it. Every
 * redraw waits until the view is inflated, the fragment is attached and a cinema is set, so
 * setCinema may come before or after onCreateView.
 */
package com.fenvirel.chatroom.cinema;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.video.VideoPlayingActivity;
import com.fenvirel.video.model.VideoEpisodeModel;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import listener.ItemListener;
import app.util2.BitmapUtil;
import app.util2.ToastUtils;

/**
 * Cinema studio
 */
public class CinemaManagerFragment extends Fragment implements View.OnClickListener {
	/**
	 * Room state from setCinema; while it is null every redraw method returns without touching the
	 * views.
	 */
	private CinemaModel cinema;
	private VisitorAdapter visitorAdapter;
	/**
	 * Emptied by showMovie; a tapped episode is turned into a MovieModel and sent to the handler.
	 */
	private VideoPlayingActivity.EpisodeRecyclerAdapter episodeAdapter;

	private ImageView settingsButton;
	private ImageView toggleButton;
	private ImageView leaveButton;
	private ImageView permissionIcon;
	private ImageView shareButton;
	private ImageView inviteButton;
	private ImageView playButton;

	private RecyclerView episodeRecycler;
	private RecyclerView visitorRecycler;

	private View placeholderView;
	private TextView movieIntroView;
	private TextView movieNameView;
	private View rootView;

	private boolean isHost;
	/**
	 * Member array from the last updateVisitors, with the host swapped to index 0.
	 */
	private RoomMemberModel[] members;
	/**
	 * Starts true; each tap on the toggle button flips it and the handler gets the new value.
	 */
	private boolean toggleState = true;
	private long currentUserId = SessionManager.getInstance().getUserId();

	/** What the studio's buttons ask of the room that shows it. */
	interface ActionHandler {
		void onSettings();

		void onLeave();

		void onSoundEnabled(boolean enabled);

		void onPermissionChanged(int permission);

		void onShare();

		void onInvite();

		void onPlay();

		void onMovieSelected(MovieModel movie);

		void onVisitorClicked(RoomMemberModel member);
	}

	private ActionHandler handler;

	/**
	 * Online flags by user id; a member with no entry is drawn as offline.
	 */
	private HashMap<Long, Boolean> userStates = new HashMap<Long, Boolean>();

	/**
	 * Reset to 0 whenever a movie is shown.
	 */
	private long selectedId = 0;

	/**
	 * The host gets the leave button and permission icon but no sound toggle; other members get
	 * only the toggle. Settings appears for the host or when permission is 1, e.g. a guest with
	 * permission 0 sees the toggle and nothing else.
	 */
	private void updateButtons() {
		if (rootView == null || !attached || cinema == null) {
			return;
		}

		if (isHost) {
			toggleButton.setVisibility(View.GONE);
			leaveButton.setVisibility(View.VISIBLE);
			permissionIcon.setVisibility(View.VISIBLE);
		} else {
			toggleButton.setVisibility(View.VISIBLE);
			leaveButton.setVisibility(View.GONE);
			permissionIcon.setVisibility(View.GONE);
		}

		if (cinema.getPermission() == 1 || isHost) {
			settingsButton.setVisibility(View.VISIBLE);
		} else {
			settingsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * With no movie set nothing changes; otherwise the placeholder and episode list are hidden,
	 * the episode items and selection are cleared, and name and intro are filled in.
	 */
	private void showMovie() {
		if (rootView == null || !attached || cinema == null) {
			return;
		}

		MovieModel movie = cinema.getMovie();
		if (movie == null) {
			return;
		}

		placeholderView.setVisibility(View.GONE);
		episodeRecycler.setVisibility(View.GONE);
		selectedId = 0;
		episodeAdapter.setItems(null);

		movieIntroView.setText(movie.getIntro());
		movieNameView.setText(movie.getName());

	}

	/**
	 * Each step checks the same guard, so calling this before the view exists has no effect.
	 */
	private void refreshAll() {
		updateButtons();
		updateVisitors();
		showMovie();
		updatePermissionIcon();
	}

	/**
	 * Set in onAttach; part of the guard every redraw checks.
	 */
	private boolean attached;

	/** The room that shows the studio is its ActionHandler. */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attached = true;
		// Throws ClassCastException if the hosting context does not implement ActionHandler.
		handler = (ActionHandler) context;
	}

	/** The room's state, and whether this user hosts it; drawn at once when the view exists. */
	public void setCinema(CinemaModel cinema, boolean isHost) {
		this.cinema = cinema;
		this.isHost = isHost;
		refreshAll();
	}

	@Override
	public void onClick(View view) {
		if (view == settingsButton) {
			handler.onSettings();
		} else if (view == leaveButton) {
			handler.onLeave();
		} else if (view == toggleButton) {
			// The state is flipped first so the handler receives the new value: true becomes false
			// and onSoundEnabled(false) is sent.
			setSoundEnabled(!toggleState);
			handler.onSoundEnabled(toggleState);
		} else if (view == permissionIcon) {
			// 1 lets every member choose what plays; 0 leaves it to the host.
			cinema.setPermission(cinema.getPermission() == 1 ? 0 : 1);
			// The icon shows the new permission before the handler is told.
			updatePermissionIcon();
			handler.onPermissionChanged(cinema.getPermission());
		} else if (view == shareButton) {
			handler.onShare();
		} else if (view == inviteButton) {
			handler.onInvite();
		} else if (view == playButton) {
			handler.onPlay();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.a2, container, false);
		movieIntroView = rootView.findViewById(R.id.z4);
		movieNameView = rootView.findViewById(R.id.A4);
		visitorRecycler = rootView.findViewById(R.id.H4);
		episodeRecycler = rootView.findViewById(R.id.D4);

		{
			// Each RecyclerView needs its own LayoutManager, because one manager cannot serve two
			// lists.
			LinearLayoutManager layoutManager = new LinearLayoutManager(
					getContext());
			layoutManager.setOrientation(RecyclerView.HORIZONTAL);
			visitorRecycler.setLayoutManager(layoutManager);

			layoutManager = new LinearLayoutManager(
					getContext());
			layoutManager.setOrientation(RecyclerView.HORIZONTAL);
			episodeRecycler.setLayoutManager(layoutManager);
			// Puts a 10dp gap between episodes, with none before the first.
			episodeRecycler.addItemDecoration(new SpacingDecoration(BitmapUtil.dpToPx(10)));
		}
		placeholderView = rootView.findViewById(R.id.y4);

		settingsButton = rootView.findViewById(R.id.E4);
		leaveButton = rootView.findViewById(R.id.x4);
		toggleButton = rootView.findViewById(R.id.G4);
		permissionIcon = rootView.findViewById(R.id.C4);
		shareButton = rootView.findViewById(R.id.w4);
		inviteButton = rootView.findViewById(R.id.B4);
		playButton = rootView.findViewById(R.id.F4);

		settingsButton.setOnClickListener(this);
		leaveButton.setOnClickListener(this);
		toggleButton.setOnClickListener(this);
		permissionIcon.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		inviteButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

		visitorAdapter = new VisitorAdapter();
		visitorRecycler.setAdapter(visitorAdapter);

		episodeAdapter = new VideoPlayingActivity.EpisodeRecyclerAdapter(getContext());
		episodeRecycler.setAdapter(episodeAdapter);
		// Builds a MovieModel from the tapped episode; the numeric id is turned into a string.
		episodeAdapter.setListener(new ItemListener() {
			@Override
			public void onItemClick(View view, int position) {
				VideoEpisodeModel videoEpisode = (VideoEpisodeModel) episodeAdapter.getItem(position);
				// A position with no item is ignored.
				if (videoEpisode == null) {
					return;
				}

				MovieModel movieModel = new MovieModel();
				movieModel.setCover(videoEpisode.getShotUrl());
				movieModel.setDuration(videoEpisode.getDuration());
				movieModel.setId(videoEpisode.getId() + "");
				movieModel.setIntro(videoEpisode.getIntro());
				movieModel.setName(videoEpisode.getName());
				movieModel.setUrl(videoEpisode.getVideoUrl());
				handler.onMovieSelected(movieModel);
			}
		});
		// Draws any cinema that setCinema stored before the view existed.
		refreshAll();
		return rootView;
	}

	/**
	 * Public entry for a changed member list; follows the same guard as the other redraws.
	 */
	public void updateVisitors() {
		if (rootView == null || !attached || cinema == null) {
			return;
		}

		members = cinema.getMembers();
		// An empty array skips the loop. If no member is the host, the order stays as given. With
		// [A, B, H] and host H, i reaches 2 and the swap gives [H, B, A], so other members may
		// change places.
		int len = members.length;
		for (int i = 0; i < len; i++) {
			if (members[i].getUserId() != cinema.getHost())
				continue;
			// move the host to the front of the list
			RoomMemberModel temp = members[0];
			members[0] = members[i];
			members[i] = temp;
			break;
		}

		// Arrays.asList wraps the array, and setVisitors copies it into the adapter's own list.
		visitorAdapter.setVisitors(Arrays.asList(members));

	}

	/**
	 * Chooses one of two drawables: one for permission 1, the other for any other value.
	 */
	public void updatePermissionIcon() {
		if (rootView == null || !attached || cinema == null) {
			return;
		}

		if (cinema.getPermission() == 1) {
			permissionIcon.setImageDrawable(getContext().getResources()
					.getDrawable(R.mipmap.j0));
		} else {
			permissionIcon.setImageDrawable(getContext().getResources()
					.getDrawable(R.mipmap.i0));
		}
	}

	/**
	 * Stores the state, shows a toast with the matching string and swaps the toggle icon.
	 */
	public void setSoundEnabled(boolean enabled) {
		toggleState = enabled;
		ToastUtils.show(getString(toggleState ? R.string.de : R.string.p4));
		if (toggleState) {
			toggleButton.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.y2));
		} else {
			toggleButton.setImageDrawable(getContext().getResources()
					.getDrawable(R.drawable.m1));
		}
	}

	/**
	 * Sets a left offset for each item after the first, so gaps appear only between items.
	 */
	class SpacingDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpacingDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view,
				RecyclerView parent,
				RecyclerView.State state) {
			// A view with no adapter position gives -1 and falls into the zero branch.
			if (parent.getChildAdapterPosition(view) > 0) {
				outRect.left = spacing;
			} else {
				outRect.left = 0;
			}

		}
	}

	/**
	 * Binds members to avatars with an online dot; tapping an avatar sends that member to the
	 * handler.
	 */
	public class VisitorAdapter extends
			RecyclerView.Adapter<VisitorAdapter.VisitorHolder> {
		private List<RoomMemberModel> visitors = new ArrayList<>();

		@Override
		public void onBindViewHolder(VisitorHolder viewHolder, final int position) {
			Log.e("Cinema ", "onBindViewHolder  " + position);

			// A position past the end of the list is left unbound.
			if (position > visitors.size() - 1) {
				return;
			}

			final RoomMemberModel visitor = visitors.get(position);
			boolean online = userStates.containsKey(visitor.getUserId()) ? userStates
					.get(visitor.getUserId()) : false;
			viewHolder.statusView.setVisibility(online ? View.VISIBLE
					: View.GONE);

			viewHolder.avatarView.setCircleAvatarImageUrls(visitor
					.getHeadIcon());
			// The listener fetches the member by the position this holder was bound at.
			viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RoomMemberModel member = visitors.get(position);
					handler.onVisitorClicked(member);
				}
			});
		}

		@Override
		public VisitorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(getContext())
					.inflate(R.layout.e2, null, false);
			return new VisitorHolder(v);
		}

		/**
		 * The list is cleared and refilled inside a Runnable handed to BitmapUtil.runOnWorker,
		 * after which the whole adapter is redrawn.
		 */
		public void setVisitors(final List<RoomMemberModel> newVisitors) {
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					visitors.clear();
					visitors.addAll(newVisitors);

					Log.e("Cinema ", "setData size:" + visitors.size());
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getItemCount() {
			return visitors.size();
		}

		/**
		 * Holds the avatar image and the online indicator of one member row.
		 */
		class VisitorHolder extends RecyclerView.ViewHolder {
			private WebImageView avatarView;
			private ImageView statusView;

			public VisitorHolder(View view) {
				super(view);
				avatarView = view.findViewById(R.id.V5);
				statusView = view.findViewById(R.id.T5);
			}
		}
	}
}
