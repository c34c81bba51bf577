package com.fenvirel.chatroom.cinema.history;

import static com.fenvirel.AppSteps.post;
import static com.fenvirel.chatroom.RoomSteps.awaitItem;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.URLEncoder;

import standin.StandIns;

/**
 * The watch history screen: the rooms watched come from the API, and the movie of the one
 * tapped is the screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class MovieHistoryActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void watchedMovieTappedIsTheResult() throws Exception {
        // a room watched, as the history keeps it: the room with its movie as content
        String content = "{\"id\":\"h71\",\"name\":\"Watched\",\"url\":\"http://127.0.0.1/watched.mp4\"}";
        post("api/sync/add_video_history", "room_id=71&content=" + URLEncoder.encode(content, "UTF-8"));

        MovieHistoryActivity activity = Robolectric.buildActivity(MovieHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.gh);
        int position = awaitItem(list, item -> item instanceof CinemaModel && ((CinemaModel) item).getMovie() != null
                && "Watched".equals(((CinemaModel) item).getMovie().getName()));
        list.performItemClick(null, position, position);
        assertEquals(1, Shadows.shadowOf(activity).getResultCode());
        MovieModel movie = (MovieModel) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("http://127.0.0.1/watched.mp4", movie.getUrl());
    }
}
