/*
 * Renders drawn widgets inside the screens that host them and checks pixels of the result: the
 * voice intro ring, the intimacy picture in a chat, and the floating hearts. The draw helper lays
 * a view out at a fixed size and paints it into a bitmap of that size, so pixel positions in the
 * tests are view coordinates. Native graphics mode makes those pixels real, so colours and
 * transparency can be compared.
 */
package com.fenvirel.view;

import static com.fenvirel.view.WidgetSteps.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.intimacy.IntimacyManager;
import com.fenvirel.im.chat.intimacy.IntimacyModel;
import com.fenvirel.im.table.Contact;
import com.fenvirel.setting.verify.RecordVoiceActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.intimacy.IntimacyView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandIns;

/** Drawn widgets in the screens that use them: the voice-intro ring, the intimacy picture, hearts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreWidgetsTest {

    /**
     * Runs StandIns.start() once before the class's tests, before any screen is built.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Lays the view out at width × height and draws it into an ARGB_8888 bitmap of the same size;
     * that bitmap is the only output.
     */
    private static Bitmap draw(View view, int width, int height) {
        layout(view, width, height);
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void voiceIntroRingFillsWithTheRecordedTime() {
        // 7500 is passed as the screen's recorded duration, and the ring is drawn from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordVoiceActivity.class).putExtra("duration", 7500);
        RecordVoiceActivity screen = Robolectric.buildActivity(RecordVoiceActivity.class, intent).setup().get();
        // Runs what the screen posted during start-up, so the ring holds its value before it is
        // drawn.
        ShadowLooper.idleMainLooper();
        RecordVoiceTimeView ring = screen.findViewById(R.id.Um);
        Bitmap shot = draw(ring, 200, 200);
        // The ring's unfilled colour; a pixel equal to it is not yet filled.
        int empty = screen.getResources().getColor(R.color.Q);
        // half of the 15 s: the right side of the ring is filled, the left side is not yet
        assertNotEquals(empty, shot.getPixel(200 - 12, 100));
        assertEquals(empty, shot.getPixel(12, 100));
    }

    @Test
    public void chatShowsTheIntimacyPictureUpToItsPercentage() {
        // A database number no other test here uses, so rows from other tests don't reach this
        // chat.
        GreenDaoManager.setDbName(8833);
        long friend = 88330L;
        Contact contact = new Contact();
        contact.setUserId(friend);
        contact.setNickname("Dana");
        contact.setType(Contact.TYPE_FRI);
        contact.setFlag(Contact.FLAG_USER);
        ImDbOpera.getInstance().insertContact(contact);
        IntimacyModel model = new IntimacyModel();
        model.setScore(400);
        model.setLastTime(System.currentTimeMillis());
        // The score goes straight into IntimacyManager's static map, keyed by the friend's id,
        // before the chat opens.
        IntimacyManager.intimacyModels.put(friend, model);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class).putExtra("receiverId", friend);
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        IntimacyView intimacy = chat.findViewById(R.id.chat_intimacy);
        assertEquals(View.VISIBLE, intimacy.getVisibility());
        // The bitmap is read as set on the image, not as drawn on screen.
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) intimacy.findViewById(R.id.gua_img)).getDrawable()).getBitmap();
        // 400 points is 20 %: the picture shows from 65 % of its height down
        int top = (int) ((0.099125f + 0.693878f * 0.8f) * shown.getHeight());
        assertEquals(Color.TRANSPARENT, shown.getPixel(shown.getWidth() / 2, top - 2));
        assertNotEquals(Color.TRANSPARENT, shown.getPixel(shown.getWidth() / 2, top + 2));
    }

    @Test
    public void heartFloatsUpAndIsRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoveLayout hearts = new LoveLayout(activity, null);
        activity.setContentView(hearts);
        draw(hearts, 300, 600);
        hearts.addHeart();
        // One heart is one child of the layout.
        assertEquals(1, hearts.getChildCount());
        // Four seconds of looper time run the heart's float to its end; the child is gone
        // afterwards.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(0, hearts.getChildCount());
    }
}
