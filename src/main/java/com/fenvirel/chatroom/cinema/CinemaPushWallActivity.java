/*
 * Lets the user pick a movie, choose a description line and a room size of 2 or 20, then publish
 * the movie to the wall. Picking goes through CinemaSelectMovieActivity with request code 1 and
 * lands in showMovie, which fills selectedMovie. Description lines come from DeclarationFetcher
 * into descriptionList and are shown one at a time in descriptionText. Publishing starts at the
 * permission button: once RECORD_AUDIO is granted, WallPermissionCallback creates a room, and
 * RoomCreatedCallback then calls pushToWall with the new room id. A successful push saves the
 * movie as this user's last wall movie and closes the screen.
 */
package com.fenvirel.chatroom.cinema;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.cinema.select.CinemaSelectMovieActivity;
import com.fenvirel.chatroom.model.DeclarationModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.dialog.StringListSelectDialog;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import app.permission.PermissionInterceptor;

import java.util.ArrayList;

import chatroom.DeclarationFetcher;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.PrefsStore;
import app.util2.ToastUtils;

public class CinemaPushWallActivity extends BaseActivity implements View.OnClickListener {
    private View chooseMovieButton;
    private View chooseMovieIndexButton;
    private View publishMovieButton;
    private View emptyMovieView;
    private View movieInfoView;
    private TextView lastWallButton;
    /**
     * Package-private because WallPermissionCallback reads the chosen description from it when
     * publishing, and the success path of pushToWall reads it again.
     */
    TextView descriptionText;
    private TextView permissionButton;
    private WebImageView coverImage;
    private TextView nameText;
    private TextView durationText;
    private TextView introText;
    private CheckBox maxMember2Checkbox;
    private CheckBox maxMember20Checkbox;
    private RelativeLayout randomDescriptionLayout;
    private RelativeLayout selectDescriptionLayout;
    /**
     * Raw list that starts empty and is replaced by the fetched list; randomizeDescription casts
     * each picked entry to String.
     */
    private ArrayList descriptionList = new ArrayList();
    /**
     * Null until showMovie runs; WallPermissionCallback only publishes when it is set, and
     * pushToWall stores it as the last wall movie.
     */
    MovieModel selectedMovie;
    /**
     * Kept at 2 or 20 by the two checkbox listeners; WallPermissionCallback passes it to room
     * creation and RoomCreatedCallback passes it on to pushToWall.
     */
    int maxMember = 2;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_cinema_push_wall;
    }

    private void bindViews() {
        chooseMovieButton = findViewById(R.id.push_wall_choose_movie);
        chooseMovieIndexButton = findViewById(R.id.push_wall_choose_movie_index);
        publishMovieButton = findViewById(R.id.push_wall_publish_movie);
        emptyMovieView = findViewById(R.id.push_wall_empty_movie);
        movieInfoView = findViewById(R.id.push_wall_movie_info);
        lastWallButton = findViewById(R.id.push_wall_last_wall);
        descriptionText = findViewById(R.id.push_wall_description);
        permissionButton = findViewById(R.id.push_wall_push);
        coverImage = findViewById(R.id.push_wall_cover);
        nameText = findViewById(R.id.push_wall_name);
        durationText = findViewById(R.id.push_wall_duration);
        introText = findViewById(R.id.push_wall_intro);
        maxMember2Checkbox = findViewById(R.id.push_wall_max_member_2);
        maxMember20Checkbox = findViewById(R.id.push_wall_max_member_20);

        // With no movie chosen yet the play control opens the movie picker instead of playing, so
        // it never plays a null movie.
        findViewById(R.id.push_wall_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMovie == null) {
                    startActivityForResult(new Intent(CinemaPushWallActivity.this, CinemaSelectMovieActivity.class)
                            .putExtra("isPrivateCinema", false), 1);
                } else {
                    ActivityNavigator.playVideoUrl(CinemaPushWallActivity.this, selectedMovie.getUrl(), true);
                }
            }
        });

        chooseMovieButton.setOnClickListener(this);
        chooseMovieIndexButton.setOnClickListener(this);
        publishMovieButton.setOnClickListener(this);
        emptyMovieView.setOnClickListener(this);
        movieInfoView.setOnClickListener(this);
        lastWallButton.setOnClickListener(this);
        permissionButton.setOnClickListener(this);

        // The two checkboxes act as a pair: each click sets the other box to the opposite state,
        // and maxMember is always derived from the 2-member box.
        maxMember2Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxMember20Checkbox.setChecked(!maxMember2Checkbox.isChecked());
                if (maxMember2Checkbox.isChecked()) {
                    maxMember = 2;
                } else {
                    maxMember = 20;
                }
            }
        });
        // For example, tapping this box on unchecks the 2-member box, so the check below sets
        // maxMember to 20.
        maxMember20Checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxMember2Checkbox.setChecked(!maxMember20Checkbox.isChecked());
                if (maxMember2Checkbox.isChecked()) {
                    maxMember = 2;
                } else {
                    maxMember = 20;
                }
            }
        });

        descriptionText.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                randomizeDescription();
            }
        });

        // On failure or a null list, descriptionList and the shown text stay as they were; a
        // non-empty result immediately shows a random line from it.
        DeclarationFetcher.fetch(1, new DeclarationFetcher.DeclarationCallback() {
            @Override
            public void onResult(boolean success, DeclarationModel result) {
                if (!success || result == null || result.getList() == null) {
                    return;
                }
                try {
                    descriptionList = result.getList();
                    if (descriptionList.size() > 0) {
                        randomizeDescription();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        randomDescriptionLayout = findViewById(R.id.push_wall_random_description);
        randomDescriptionLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                randomizeDescription();
            }
        });

        selectDescriptionLayout = findViewById(R.id.push_wall_select_description);
        selectDescriptionLayout.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View view) {
                // Offers the current descriptionList as a choice; an empty selection leaves the
                // shown text unchanged.
                DialogUtils.showListDialog(CinemaPushWallActivity.this,
                        getString(R.string.push_wall_select_description_title), descriptionList, new StringListSelectDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(String selected) {
                                if (CommonUtils.isNotEmptyText(selected) && descriptionText != null) {
                                    descriptionText.setText(selected);
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        if (i == 1 && i1 == 1) {
            MovieModel movieModel = (MovieModel) intent.getSerializableExtra("data");
            showMovie(movieModel);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == emptyMovieView || view == chooseMovieButton) {
            startActivityForResult(new Intent(CinemaPushWallActivity.this, CinemaSelectMovieActivity.class)
                    .putExtra("isPrivateCinema", false), 1);
        } else if (view == chooseMovieIndexButton) {
            // Same picker request as the other buttons, but with an extra "index" of 1.
            startActivityForResult(new Intent(CinemaPushWallActivity.this, CinemaSelectMovieActivity.class)
                    .putExtra("isPrivateCinema", false).putExtra("index", 1), 1);
        } else if (view == publishMovieButton) {
            startActivity(new Intent(CinemaPushWallActivity.this, MoviePublishActivity.class));
        } else if (view == movieInfoView) {
            startActivityForResult(new Intent(CinemaPushWallActivity.this, CinemaSelectMovieActivity.class)
                    .putExtra("isPrivateCinema", false), 1);
        } else if (view == lastWallButton) {
            // The key includes the user id, and pushToWall writes it after a successful push, so
            // this restores that user's last pushed movie with its saved description field.
            String lastWallCinema = PrefsStore.getString("last_wall_cinema" + SessionManager.getInstance().getUserId());
            if (CommonUtils.isNotEmptyText(lastWallCinema)) {
                MovieModel movieModel = JSON.parseObject(lastWallCinema, MovieModel.class);
                if (movieModel != null) {
                    showMovie(movieModel);
                }
            }
        } else if (view == permissionButton) {
            // Publishing requires microphone permission; the result goes to
            // WallPermissionCallback, which starts the room creation.
            XXPermissions.with(this).permission("android.permission.RECORD_AUDIO")
                    .interceptor(new PermissionInterceptor(R.string.record_audio_permission_hint))
                    .request(new WallPermissionCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.push_wall_title);
        // bindViews also registers all listeners and starts the description fetch, so these happen
        // once per creation.
        bindViews();
    }

    /**
     * Swaps the empty placeholder for the info panel and records the movie as selectedMovie; a
     * null movie leaves the screen unchanged.
     */
    private void showMovie(MovieModel movieModel) {
        if (movieModel == null) {
            return;
        }
        emptyMovieView.setVisibility(View.GONE);
        movieInfoView.setVisibility(View.VISIBLE);
        selectedMovie = movieModel;
        coverImage.setImageUrl(movieModel.getCover());
        introText.setText(selectedMovie.getIntro());
        nameText.setText(selectedMovie.getName());
        // The stored duration is multiplied by 1000 before formatting, e.g. 125 becomes 125000.
        durationText.setText("" + CommonUtils.formatDurationDetail(selectedMovie.getDuration() * 1000, false));
    }

    /**
     * Picks an entry by the current time modulo the list size, e.g. a clock of 1003 ms with 5
     * entries gives index 3. An empty list makes the modulo throw ArithmeticException, which the
     * catch absorbs, so the text stays as it was; a blank entry is likewise skipped.
     */
    private void randomizeDescription() {
        BitmapUtil.runOnWorker(() -> {
            try {
                if (descriptionList != null) {
                    long t = System.currentTimeMillis();
                    int size = descriptionList.size();
                    String selectedDescription = (String) descriptionList.get((int) (t % size));
                    if (CommonUtils.isNotEmptyText(selectedDescription) && descriptionText != null) {
                        descriptionText.setText(selectedDescription);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sends the push for a room that already exists: the movie id goes as content_id with a fixed
     * type of 2, and the description, capacity and room id (as synch_room_id) travel together as a
     * JSON string in the rule parameter.
     */
    final void pushToWall(String movieId, String description, int maxMember, long categoryId) {
        showProgress();
        ApiRequest r = new ApiRequest("api/synch/push_to_wall");
        r.addParam("type", 2); // 固定，2
        r.addParam("content_id", movieId); // 影片id
        JSONObject jo = new JSONObject();
        jo.put("description", description); // 申明
        jo.put("max_member", maxMember); // 最大人数
        jo.put("synch_room_id", categoryId); // 房间id
        r.addParam("rule", jo.toJSONString());
        r.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest req, int statusCode, String error) {
                dismissProgress();
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1115 gets its own message; every other failure shows the generic
                        // push-failed text.
                        if (statusCode == 1115) {
                            ToastUtils.showToastText(getString(R.string.push_wall_error_1115));
                        } else  {
                            ToastUtils.showToastRes(R.string.push_wall_failed);
                        }
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest req) {
                dismissProgress();
                // The description saved with the movie is read back from the text view, not from
                // the description parameter, before the movie is stored as JSON under this user's
                // last-wall key.
                selectedMovie.setPushWallDes(descriptionText.getText().toString());
                PrefsStore.putString("last_wall_cinema" + SessionManager.getInstance().getUserId(), JSON.toJSONString(selectedMovie));
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastRes(R.string.push_wall_succeeded);
                        try {
                            // A failure while notifying Flutter is only logged, so the success
                            // toast and finish still happen.
                            FlutterManager.getManager().sendMsg("onPushWall", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
            }
        }).sendRequest(1);
    }
}
