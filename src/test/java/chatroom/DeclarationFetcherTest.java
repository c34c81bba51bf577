package chatroom;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.post;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.fenvirel.chatroom.playroom.PlayPushWallActivity;
import com.fenvirel.synchfun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The push-wall declaration is asked from the API server (api/pair/get_declaration, with
 * its type); the game wall shows one of the texts stored for its type.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclarationFetcherTest {

    @Test
    public void theGameWallShowsADeclarationOfItsType() throws Exception {
        post("api/pair/add_declaration", "type=1&content=Movie+night");
        post("api/pair/add_declaration", "type=2&content=Game+night");
        PlayPushWallActivity wall = Robolectric.buildActivity(PlayPushWallActivity.class).setup().get();
        TextView declaration = wall.findViewById(R.id.declaration_text);
        await(() -> declaration.length() > 0);
        assertEquals("Game night", declaration.getText().toString());
    }
}
