/*
 * Opens RoomConversationChatActivity for a newly created room conversation and exercises the
 * emotion panel together with MsgEditTextView. The panel is opened through its toggle, then its
 * pages and dots are checked. Grid clicks at position 0 insert the first emoji code, while
 * position 20 deletes. The mention test uses a bare MsgEditTextView to check that editing text
 * after a mention keeps the mention and its user id.
 */
package com.fenvirel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.im.activity.RoomConversationChatActivity;
import com.fenvirel.im.chat.GreenDaoManager;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.emotion.EmotionLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.util2.EmojiHelper;

/** The chat input's widgets inside the room conversation screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatWidgetsTest {

    /**
     * Reads which drawable resource a view's background was created from, through Robolectric's
     * drawable shadow, so dot states can be compared by resource id.
     */
    private static int backgroundRes(View view) {
        return Shadows.shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void emojiPanelPagesInsertsAndDeletesEmoji() {
        // Each test uses its own database name and room id, so the conversation created here does
        // not meet other tests' data.
        GreenDaoManager.setDbName(8807);
        long room = 88070L;
        ManagerConversation.getInstance().createNewRoomConversation(room, "Room", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomConversationChatActivity.class).putExtra("con_id", room);
        RoomConversationChatActivity screen = Robolectric.buildActivity(RoomConversationChatActivity.class, intent).setup().get();
        MsgEditTextView input = screen.findViewById(R.id.input_edit_text);
        input.setText("hi");
        // The cursor sits at the end of "hi", so the emoji is inserted after it.
        input.setSelection(2);

        screen.findViewById(R.id.emotion_toggle).performClick();
        EmotionLayout panel = screen.findViewById(R.id.emotion_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewPager pages = panel.findViewById(R.id.emotion_pager);
        VideoHomePageControl dots = panel.findViewById(R.id.emotion_page_control);
        // Three pages of emoji, with one dot per page.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());

        pages.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // After switching to page 1, only the second dot carries the selected drawable.
        assertEquals(R.drawable.dot_yellow_selected, backgroundRes(dots.getChildAt(1)));
        assertNotEquals(R.drawable.dot_yellow_selected, backgroundRes(dots.getChildAt(0)));

        // the first page's grid (the panel opens hidden, so the pager makes the shown page first)
        GridView grid = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            GridView g = pages.getChildAt(i).findViewById(R.id.emotion_grid);
            // Keeps the grid whose first item is the lowest number, which identifies the first
            // page whatever order the pager holds its children in.
            if (g != null && (grid == null || (Integer) g.getAdapter().getItem(0) < (Integer) grid.getAdapter().getItem(0))) {
                grid = g;
            }
        }
        // the grid measures all of its rows even when offered little room
        grid.measure(View.MeasureSpec.makeMeasureSpec(350, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.AT_MOST));
        // The 21 cells include position 20, the last cell, which the clicks below use as delete.
        assertEquals(21, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        assertTrue(input.getText().toString().startsWith("hi" + EmojiHelper.emojiCodes[0]));
        input.setSelection(input.length());
        // With the cursor after the emoji, the delete cell removes what the emoji click inserted,
        // leaving only "hi".
        grid.performItemClick(null, 20, 20);
        assertEquals("hi", input.getText().toString());
    }

    // EmotionPanelController: delete after text typed behind an emoji
    @Test
    public void emojiPanelDeleteAfterTypedTextRemovesOneCharacter() {
        GreenDaoManager.setDbName(8808);
        long room = 88080L;
        ManagerConversation.getInstance().createNewRoomConversation(room, "Room", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomConversationChatActivity.class).putExtra("con_id", room);
        RoomConversationChatActivity screen = Robolectric.buildActivity(RoomConversationChatActivity.class, intent).setup().get();
        MsgEditTextView input = screen.findViewById(R.id.input_edit_text);
        screen.findViewById(R.id.emotion_toggle).performClick();
        ViewPager pages = screen.findViewById(R.id.emotion_pager);
        ShadowLooper.idleMainLooper();
        GridView grid = pages.getChildAt(0).findViewById(R.id.emotion_grid);

        grid.performItemClick(null, 0, 0);
        input.append("ok");
        input.setSelection(input.length());
        grid.performItemClick(null, 20, 20);
        // The expected text shows that the emoji click inserted the code followed by a space, and
        // that delete removed only the typed "k".
        assertEquals(EmojiHelper.emojiCodes[0] + " o", input.getText().toString());
    }

    @Test
    public void deletingTheLetterTypedAfterAMentionKeepsTheMention() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MsgEditTextView input = new MsgEditTextView(activity, null);
        input.setText("@");
        input.setSelection(1);
        // insertMention is called with null, the name bob and user id 7, turning "@" into "@bob "
        // (five characters). After "xyz" is appended, the range 5 to 6 is the "x".
        input.insertMention(null, "bob", 7);
        input.append("xyz");
        input.getText().delete(5, 6);
        assertEquals("@bob yz", input.getText().toString());
        // The id passed to insertMention is still reported after the edit.
        assertEquals("7", input.getUserIdString());
    }
}
