/*
 * Checks the game picker against the servers started by StandIns. A game is first stored through a
 * raw JSON POST to the API, then GameListActivity is built and its list is polled until that game
 * appears. Tapping the game must finish the picker with result code 1 and the game, with its play
 * URL, in the "game" extra.
 */
package com.fenvirel.chatroom.playroom;

import static com.fenvirel.chatroom.RoomSteps.awaitItem;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.fenvirel.chatroom.model.GameModel;
import com.fenvirel.synchfun.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;
import standin.StandIns;

/**
 * The game picker as the game room and the wall push open it: the games come from the API
 * and the one tapped is the result.
 */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    @BeforeClass
    public static void servers() {
        // Starts the servers once for the whole class; the API address used below comes from
        // ApiServer.baseUrl().
        StandIns.start();
    }

    @Test
    public void gameTappedIsTheResult() throws Exception {
        // Stores the game straight through the API before the activity exists, so the list has it
        // when the activity loads.
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.baseUrl() + "api/synch/add_game").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"title\":\"Tetris\",\"max_player\":2,\"cover_list\":[\"http://127.0.0.1/tetris.png\"],"
                    + "\"play_url\":\"https://share.playhub.example/play-game/index.html?game=tetris\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response makes the POST complete before the activity asks for the list; the
        // body itself is not needed.
        c.getInputStream().close();

        GameListActivity activity = Robolectric.buildActivity(GameListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.game_list_view);
        // The list fills from the API after the activity starts, so the test polls for the
        // position of the matching game rather than assuming one.
        int position = awaitItem(list, item -> "Tetris".equals(((GameModel) item).getName()));
        // No row view is passed; the position doubles as the item id.
        list.performItemClick(null, position, position);
        // The picker answers with its own code 1, not Activity.RESULT_OK, which is -1.
        assertEquals(1, Shadows.shadowOf(activity).getResultCode());
        GameModel game = (GameModel) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra("game");
        assertEquals("https://share.playhub.example/play-game/index.html?game=tetris", game.getUrl());
    }
}
