package callbacks;

import com.fenvirel.chatroom.model.MovieModel;

/**
 * A movie picked in one of the movie lists (hot movies, my space).
 */
public interface MovieSelectCallback {
    void onMovieSelected(MovieModel movie);
}
