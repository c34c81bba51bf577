/*
 * Lets the user pick a movie from two swipeable pages, a hot-movie list and a movie-space list,
 * and hands the choice back to the caller as an activity result. Both fragments are built here and
 * told whether the cinema is private, using the "isPrivateCinema" extra, which defaults to true.
 * Each gets this activity as its selection callback, so a pick on either page ends in
 * onMovieSelected.
 */
package com.fenvirel.chatroom.cinema.select;

import com.fenvirel.synchfun.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.BaseFragmentPagerAdapter;
import com.fenvirel.chatroom.cinema.MoviePublishActivity;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.view.ViewPagerTab;

import java.util.ArrayList;

import callbacks.MovieSelectCallback;

public class CinemaSelectMovieActivity extends BaseActivity implements MovieSelectCallback {

    private ViewPager viewPager;
    private ViewPagerTab tabs;
    private MovieSpaceFragment movieSpaceFragment;
    private BaseFragmentPagerAdapter pagerAdapter;
    private HotMovieFragment hotMovieFragment;

    @Override
    protected int myLayoutId() {
        return R.layout.chatroom_select_movie;
    }

    @Override
    protected boolean needTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = findViewById(R.id.select_pager);
        tabs = findViewById(R.id.tabs);
        movieSpaceFragment = new MovieSpaceFragment();
        movieSpaceFragment.setAuthorized(getIntent().getBooleanExtra("isPrivateCinema", true));
        movieSpaceFragment.setCallback(this);
        hotMovieFragment = new HotMovieFragment();
        hotMovieFragment.setPrivateCinema(getIntent().getBooleanExtra("isPrivateCinema", true));
        hotMovieFragment.setListener(this);

        // The order of this list fixes the page order, and the titles from select_movie_tabs are
        // matched to pages by position.
        ArrayList fs = new ArrayList<>();
        fs.add(hotMovieFragment);
        fs.add(movieSpaceFragment);
        viewPager.setAdapter(pagerAdapter = new BaseFragmentPagerAdapter(fs, getSupportFragmentManager(), getResources().getStringArray(R.array.select_movie_tabs)));
        viewPager.setOffscreenPageLimit(1);
        // The "index" extra picks the opening page: 0, the default, shows the hot list and 1 shows
        // the movie space.
        viewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
        tabs.setViewPager(viewPager);
        findViewById(R.id.ivGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.publish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CinemaSelectMovieActivity.this, MoviePublishActivity.class));
            }
        });
    }

    @Override
    public void onMovieSelected(MovieModel movie) {
        // The chosen movie goes back under the "data" key with result code 1, and the activity
        // closes right after.
        Intent data = new Intent();
        data.putExtra("data", movie);
        setResult(1, data);
        finish();
    }
}
