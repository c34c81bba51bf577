/*
 * Shows a list of games so the user can pick one. A GameListDataSource loads the games, honoring
 * the caller's isPrivate extra, and every load or reload replaces the adapter's rows with the
 * source's full used list. Tapping a row returns the chosen GameModel under the extra "game" with
 * result code 1 and closes the screen; this is how PlayPushWallActivity receives its game.
 */
package com.fenvirel.chatroom.playroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.GameListDataSource;
import com.fenvirel.chatroom.model.GameModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public class GameListActivity extends BaseActivity {
    private GameAdapter adapter;
    private GameListDataSource dataSource;

    @Override
    protected int myLayoutId() {
        return R.layout.game_list_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_playroom_game);
        ListView listView = (ListView) findViewById(R.id.game_list_view);
        // The adapter is assigned a few lines below, still inside onCreate and before any row can
        // be tapped, so it is set when this runs.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            GameModel model = adapter.getItem(position);
            setResult(1, new Intent().putExtra("game", model));
            finish();
        });
        listView.setAdapter(adapter = new GameAdapter());

        // isPrivate defaults to false when the caller did not pass it.
        dataSource = new GameListDataSource(20, getIntent().getBooleanExtra("isPrivate",false));
        dataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onLoadMoreDataFinish(DataSource dataSource, boolean b, int i, String s) {
                // Both callbacks replace rather than append, so the adapter mirrors the whole list
                // the source has loaded so far.
                adapter.replaceItems(dataSource.getUsedDataList());
            }

            @Override
            public void onReloadDataFinish(DataSource dataSource, boolean b, int i, String s) {
                adapter.replaceItems(dataSource.getUsedDataList());
            }
        });
        // Starts the first load; rows appear only after a finish callback replaces the empty list.
        dataSource.loadData(true);
    }

    class GameViewHolder {
        WebImageView cover;
        TextView title;
        TextView intro;
        TextView playerCount;
    }

    class GameAdapter extends BaseAdapter {
        List<GameModel> items = new ArrayList<>();

        /**
         * Clears and refills the list and notifies the view inside the task given to
         * BitmapUtil.runOnWorker; a null or empty list leaves the adapter empty.
         */
        void replaceItems(final List gameModels) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    if (!CommonUtils.isEmptyCollection(gameModels)) {
                        items.addAll(gameModels);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public GameModel getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are just positions.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Holder pattern: view lookups happen only when a row is first inflated, and recycled
            // views reuse the holder stored in their tag.
            if (view == null) {
                view = View.inflate(GameListActivity.this, R.layout.custom_game_item, null);
                GameViewHolder holder = new GameViewHolder();
                holder.cover = view.findViewById(R.id.custom_game_cover);
                holder.title = view.findViewById(R.id.custom_game_title);
                holder.playerCount = view.findViewById(R.id.custom_game_player_count);
                holder.intro = view.findViewById(R.id.custom_game_intro);

                view.setTag(holder);
            }

            GameViewHolder holder = (GameViewHolder) view.getTag();
            GameModel gameModel = getItem(i);
            // Only the first cover URL is shown.
            holder.cover.setImageUrl(gameModel.getCoverList()[0]);
            holder.title.setText(gameModel.getName());
            holder.intro.setText(gameModel.getIntro());
            // A maximum of 2 players selects the two-player text; any other value shows the
            // four-player text.
            holder.playerCount.setText(gameModel.getMax_player() == 2 ? R.string.custom_game_gamer_2 : R.string.custom_game_gamer_4);
            return view;
        }
    }
}
