/*
 * Checks the movie pickers against movies registered through the API: a pick from the
 * CinemaSelectMovieActivity hot list, a name search on that screen, and a pick from
 * MovieSpaceActivity. Each test publishes its movies first and then waits for the grid to show one
 * of them by name before it clicks or searches, because the lists arrive from the API after setup.
 * Results are read back from the activity's result code and its intent extras.
 */
package com.fenvirel.chatroom.cinema.select;

import static com.fenvirel.AppSteps.post;
import static com.fenvirel.chatroom.RoomSteps.awaitItem;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.StandIns;

/**
 * The movie pickers: the hot list of the picker the cinema room opens (and its search), and the
 * user's own movie space as its own screen. Lists come from the API; a transcoded movie picked from the grid is the
 * screen's result.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaSelectMovieActivityTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** Another user's movie in the space, as the publisher registers one. */
    static void publish(String form) throws Exception {
        // The form is sent URL-encoded, so a + in a name stands for a space and the url is
        // percent-encoded; every movie in these tests carries transcode=4.
        post("api/space/upload_cos_movie_file", form);
    }

    /** Waits for the movie of that name in the grid; its index. */
    private static int await(GridView grid, String name) throws InterruptedException {
        // Every grid item is cast to MovieModel, so the grid must hold only movies.
        return awaitItem(grid, item -> name.equals(((MovieModel) item).getName()));
    }

    @Test
    public void hotMoviePickedGoesBackToTheRoom() throws Exception {
        publish("name=Picked+movie&url=http%3A%2F%2F127.0.0.1%2Fm.mp4&transcode=4");
        // Opened with isPrivateCinema set to true; the search test opens the screen without this
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinemaSelectMovieActivity.class)
                .putExtra("isPrivateCinema", true);
        CinemaSelectMovieActivity activity = Robolectric.buildActivity(CinemaSelectMovieActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.movie_container);
        int index = await(grid, "Picked movie");
        grid.performItemClick(null, index, index);
        // The pick ends the screen with result code 1, and the movie is under the data extra.
        assertEquals(1, Shadows.shadowOf(activity).getResultCode());
        MovieModel picked = (MovieModel) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals("http://127.0.0.1/m.mp4", picked.getUrl());
    }

    @Test
    public void aSearchListsTheMoviesWhoseNameHoldsTheWords() throws Exception {
        publish("name=Sea+voyage&url=http%3A%2F%2F127.0.0.1%2Fsea.mp4&transcode=4");
        publish("name=Mountain+walk&url=http%3A%2F%2F127.0.0.1%2Fhill.mp4&transcode=4");
        CinemaSelectMovieActivity activity = Robolectric.buildActivity(CinemaSelectMovieActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.movie_container);
        // Waiting for the full list first means the count checked below is the search result and
        // not a list still loading.
        await(grid, "Mountain walk");
        ((EditText) activity.findViewById(R.id.search_input)).setText("Sea");
        activity.findViewById(R.id.search_icon).performClick();
        // Waits until the API has answered, so the grid holds the search result.
        com.fenvirel.AppSteps.awaitRequestsAnswered();
        // Only Sea voyage holds the word, so Mountain walk and any movies left by the other tests
        // are not listed.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Sea voyage", ((MovieModel) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void myMoviePickedFromTheSpaceScreenIsItsResult() throws Exception {
        // This movie also carries status=1 and authType=1.
        publish("name=My+movie&url=http%3A%2F%2F127.0.0.1%2Fmine.mp4&transcode=4&status=1&authType=1");
        MovieSpaceActivity activity = Robolectric.buildActivity(MovieSpaceActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.Dj);
        int index = await(grid, "My movie");
        grid.performItemClick(null, index, index);
        assertEquals(1, Shadows.shadowOf(activity).getResultCode());
        // Unlike the picker, this screen puts the movie under the content extra.
        MovieModel picked = (MovieModel) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("content");
        assertEquals("http://127.0.0.1/mine.mp4", picked.getUrl());
    }
}
