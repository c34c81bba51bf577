/*
 * Hosts a single MovieSpaceFragment and returns the movie picked there as the result, under the
 * "content" key with result code 1, and then closes.
 */
package com.fenvirel.chatroom.cinema.select;

import com.fenvirel.synchfun.R;
import android.content.Intent;
import android.os.Bundle;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.MovieModel;

import callbacks.MovieSelectCallback;

public class MovieSpaceActivity extends BaseActivity {

    private MovieSpaceFragment movieSpaceFragment;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_movie_space;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.movie_space);

        // On recreation the fragment manager may already hold a fragment in the container, so it
        // is looked up first and a new one is built only when none is found.
        movieSpaceFragment = (MovieSpaceFragment) getSupportFragmentManager().findFragmentById(R.id.movie_space_container);
        boolean restored = movieSpaceFragment != null;
        if (!restored) {
            movieSpaceFragment = new MovieSpaceFragment();
        }
        // The callback is set on both paths, so a reused fragment also reports back to this
        // activity instance.
        movieSpaceFragment.setCallback(new MovieSelectCallback() {
            @Override
            public void onMovieSelected(MovieModel movie) {
                setResult(1, new Intent().putExtra("content", movie));
                finish();
            }
        });
        // The fragment is added only on first creation; a restored one is reused.
        if (!restored) {
            getSupportFragmentManager().beginTransaction().add(R.id.movie_space_container, movieSpaceFragment).commit();
        }
    }
}
