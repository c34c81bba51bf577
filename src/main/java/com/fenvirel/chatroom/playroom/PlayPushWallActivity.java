/*
 * Lets the user pick a game, write a description and push the game to the wall. The game comes
 * either from GameListActivity (request and result code 1) or from the last pushed game saved for
 * the current user. Descriptions are fetched through DeclarationFetcher and can be picked at
 * random or from a list dialog. The push button first asks for the record-audio permission;
 * PushWallPermissionListener then creates a room, and RoomCreatedListener calls pushToWall with
 * the new room id. A successful push saves the game with its description, notifies the wall timer
 * and Flutter, and closes with result 1.
 */
package com.fenvirel.chatroom.playroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.DeclarationModel;
import com.fenvirel.chatroom.model.GameModel;
import com.fenvirel.dialog.StringListSelectDialog;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import app.permission.PermissionInterceptor;

import java.util.ArrayList;

import app.screenshare.ScreenWallChargeManager;

import chatroom.DeclarationFetcher;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.PrefsStore;
import app.util2.ToastUtils;

/**
 *     推送到心里墙
 */
public class PlayPushWallActivity extends BaseActivity implements View.OnClickListener{

    private View gameView;

    private WebImageView coverImage;
    private TextView nameText;
    private TextView introText;
    private TextView maxPlayerText;
    private TextView lastWallButton;
    TextView descText;
    private TextView pushButton;
    private RelativeLayout randomDescLayout;
    private RelativeLayout descLayout;

    /**
     * Description strings from DeclarationFetcher; null until that fetch succeeds, and read by
     * both the random pick and the list dialog.
     */
    private ArrayList declarations;

    /**
     * The game shown and pushed; null until one is chosen, and PushWallPermissionListener does
     * nothing while it is null.
     */
    GameModel game;
    private View placeholderView;

    @Override
    protected int myLayoutId() {
        return R.layout.activity_play_push_wall;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.to_heart_wall);
        initViews();
    }

    private void initViews() {
        placeholderView = findViewById(R.id.game_placeholder);
        gameView = findViewById(R.id.game_view);
        lastWallButton = findViewById(R.id.last_wall_btn);
        descText = findViewById(R.id.declaration_text);
        pushButton = findViewById(R.id.push_btn);

        coverImage = findViewById(R.id.cover);
        nameText = findViewById(R.id.game_name);
        introText = findViewById(R.id.game_intro);
        maxPlayerText = findViewById(R.id.player_count);

        // Request code 1 matches the check in onActivityResult.
        findViewById(R.id.choose_game_btn).setOnClickListener(view -> {
            startActivityForResult((new Intent(PlayPushWallActivity.this, GameListActivity.class)), 1);
        });
        lastWallButton.setOnClickListener(this);
        pushButton.setOnClickListener(this);
        gameView.setOnClickListener(this);
        descText.setOnClickListener(new OnNoMultiClickListener(){
            @Override
            public void onNoMultiClick(View view){
                pickRandomDescription();
            }
        });
        // Once the descriptions arrive, a random one is put into the text so the field starts
        // filled.
        DeclarationFetcher.fetch(2, new DeclarationFetcher.DeclarationCallback() {
            @Override
            public void onResult(boolean success, DeclarationModel model) {
                if (success && model != null && model.getList()!= null) {
                    try {
                        declarations = model.getList();
                        if (declarations.size() > 0) pickRandomDescription();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        randomDescLayout = findViewById(R.id.random_btn_layout);
        randomDescLayout.setOnClickListener(new OnNoMultiClickListener(){
            @Override
            public void onNoMultiClick(View view){
                pickRandomDescription();
            }
        });
        descLayout = findViewById(R.id.declaration_layout);
        descLayout.setOnClickListener(new OnNoMultiClickListener(){
            @Override
            public void onNoMultiClick(View view){
                // Shows the fetched descriptions; the chosen one replaces the text only when it is
                // non-empty.
                DialogUtils.showListDialog(PlayPushWallActivity.this, getString(R.string.choose_dec), declarations, new StringListSelectDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(String value) {
                        if (CommonUtils.isNotEmptyText(value) && descText != null) {
                            descText.setText(value);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a pick from GameListActivity (request 1, result 1) carries a game; other results
        // are ignored.
        if (requestCode == 1 && resultCode == 1) {
            GameModel model = (GameModel) data.getSerializableExtra("game");
            showGame(model);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == gameView) {
            startActivityForResult((new Intent(PlayPushWallActivity.this, GameListActivity.class)),1);
        } else if (v == lastWallButton) {
            // The key is per user and matches what pushToWall writes after a successful push, so
            // each account restores its own last game.
            String last = PrefsStore.getString("last_wall_game" + SessionManager.getInstance().getUserId());
            if (CommonUtils.isNotEmptyText(last)) {
                GameModel lastModel = JSON.parseObject(last, GameModel.class);
                if (lastModel != null) {
                    showGame(lastModel);
                }
            }
        } else if (v == pushButton) {
            // Pushing needs the record-audio permission first; room creation and the push itself
            // continue in PushWallPermissionListener.
            XXPermissions.with(this)
                    .permission("android.permission.RECORD_AUDIO")
                    .interceptor(new PermissionInterceptor(R.string.permission_description_voice))
                    .request(new PushWallPermissionListener(this));
        }
    }

    /**
     * Called by RoomCreatedListener with the new room's id. The room id goes into the rule JSON
     * together with the description and player cap, while the game id and cover URL are sent as
     * separate params.
     */
    final void pushToWall(String gameId,String text,int maxPlayer,long synchRoomId,String cover) {
        showProgress();
        ApiRequest mr = new ApiRequest("api/synch/push_to_wall");
        mr.addParam("type", 3);
        mr.addParam("content_id", gameId);
        JSONObject jo = new JSONObject();
        jo.put("description", text);
        jo.put("max_member", maxPlayer);
        jo.put("synch_room_id", synchRoomId);
        mr.addParam("cover_url", cover);
        mr.addParam("rule", jo.toJSONString());
        mr.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest apiRequest) {


                dismissProgress();
                // Records the description shown at success time, then saves the game as JSON under
                // the per-user key that the last-wall button reads.
                game.setPushWallDes(descText.getText().toString());
                PrefsStore.putString("last_wall_game" + SessionManager.getInstance().getUserId(), JSON.toJSONString(game));

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(R.string.send_success);

                        // Failures of the timer or the Flutter notice are caught, so the screen
                        // still sets its result and finishes.
                        try {
                            ScreenWallChargeManager.getInstance().startStatusTimer();
                            FlutterManager.getManager().sendMsg("onPushWall", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        setResult(1);
                        finish();
                    }
                });
            }

            @Override
            public void requestFailed(ApiRequest apiRequest, int statusCode, String errorString) {
                dismissProgress();

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Status 1115 gets its own message; every other failure shows the generic
                        // one.
                        if (statusCode == 1115) {
                            ToastUtils.showToastText(getString(R.string.no_enough_info));
                        } else {
                            ToastUtils.showToast(R.string.apply_fail);
                        }
                    }
                });
            }
        }).sendRequest(1);
    }

    private void showGame(final GameModel game) {
        // A null game, such as a failed parse of the saved JSON, leaves the screen as it is.
        if (game == null) {
            return;
        }

        placeholderView.setVisibility(View.GONE);
        gameView.setVisibility(View.VISIBLE);


        this.game = game;
        // 2 players gives the two-player label; anything else gives the four-player one.
        maxPlayerText.setText(getString(this.game.getMax_player() == 2 ? R.string.text_2_player_war : R.string.text_4_player_war));
        coverImage.setRoundCornersPixels(true, 0, BitmapUtil.dpToPx(5));
        coverImage.setImageUrl(this.game.getCoverList()[0]);
        introText.setText(this.game.getIntro());
        nameText.setText(this.game.getName());
    }

    private void pickRandomDescription() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    if (declarations != null) {
                        // The index is the clock in milliseconds modulo the list size, e.g. 1234
                        // ms with 5 items gives 1234 % 5 = 4, the last item. An empty list throws
                        // on the modulo, and the catch leaves the text unchanged.
                        int index = (int) (System.currentTimeMillis() % declarations.size());
                        String dec = (String) declarations.get(index);
                        if (CommonUtils.isNotEmptyText(dec) && descText != null) {
                            descText.setText(dec);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
