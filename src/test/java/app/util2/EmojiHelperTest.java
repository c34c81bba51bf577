/*
 * Turns text with two mention tags into a Spannable through EmojiHelper.toMentionSpannable, then
 * checks the visible text and the span over the first mention.
 */
package app.util2;

import static org.junit.Assert.assertEquals;

import android.text.Spannable;

import com.fenvirel.view.MsgEditTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An @mention tag in message text ("[#name@id]") is shown as "@name" carrying a mention
 * span with the user id.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiHelperTest {

    @Test
    public void mentionTagsBecomeNamedSpans() {
        Spannable text = EmojiHelper.toMentionSpannable("hi [#Ann@42], and [#Bo@7]");
        assertEquals("hi @Ann, and @Bo", text.toString());
        MsgEditTextView.MentionSpan[] spans = text.getSpans(0, text.length(), MsgEditTextView.MentionSpan.class);
        assertEquals(2, spans.length);
        // The test does not rely on the order getSpans returns; it picks the span starting at
        // offset 3, since "hi " fills offsets 0 to 2 and "@Ann" then covers 3 up to 7, end
        // exclusive.
        MsgEditTextView.MentionSpan ann = text.getSpanStart(spans[0]) == 3 ? spans[0] : spans[1];
        assertEquals("@Ann", ann.getName());
        assertEquals(3, text.getSpanStart(ann));
        assertEquals(7, text.getSpanEnd(ann));
        assertEquals(42, ann.getUserId());
    }
}
