/*
 * Posts text models through CircleShareHelper.shareToCircle and pumps the main looper until the
 * callback fires. It then takes the last api/sns/add_circle_topic entry from ApiServer.requests
 * and checks its form parameters. The second test checks where the preview parameter is cut.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvirel.social.model.BaseSocialModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.ApiServer;
import standin.StandIns;

/**
 * A text post shared to a topic circle is sent to api/sns/add_circle_topic with its title,
 * text and circle id, and the callback hears that it went through.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleShareHelperTest {

    @BeforeClass
    public static void servers() {
        // Runs once before both tests, so whatever StandIns.start brings up serves each
        // shareToCircle call.
        StandIns.start();
    }

    @Test
    public void aTextPostReachesTheTopicCircle() throws Exception {
        BaseSocialModel post = new BaseSocialModel();
        post.setType("text");
        post.setTitle("Hi");
        post.setContentText("hello circle");
        AtomicReference<Boolean> done = new AtomicReference<>();

        CircleShareHelper.shareToCircle(post, Collections.singletonList("c-7"), done::set);
        // The callback may arrive through the main looper, so the loop idles it between sleeps. It
        // gives up after 200 rounds of 50 ms, about ten seconds, and leaves done null.
        for (int i = 0; i < 200 && done.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertTrue(done.get());
        Map<String, Object> last = null;
        // The log is copied before iterating because the server may still append to it. The last
        // match is kept, since earlier tests can have logged the same path.
        for (Map<String, Object> request : new java.util.ArrayList<>(ApiServer.requests)) {
            if ("api/sns/add_circle_topic".equals(request.get("path"))) {
                last = request;
            }
        }
        Map<?, ?> params = (Map<?, ?>) last.get("params");
        assertEquals("c-7", params.get("resource_circle_id"));
        assertEquals("Hi", params.get("title"));
        // Parameters are logged still form-encoded, so the space in the text shows as a plus.
        assertEquals("hello+circle", params.get("content"));
    }

    // the 50-character preview of an encoded text is cut between whole characters
    @Test
    public void aLongChineseTopicGetsAWholePreview() throws Exception {
        BaseSocialModel post = new BaseSocialModel();
        post.setType("text");
        post.setTitle("Hi");
        // Each of these eight characters takes several bytes once URL-encoded. The expected
        // preview, decoded back, is the first five whole characters and not a cut in the middle of
        // one.
        post.setContentText("\u4f60\u597d\u4f60\u597d\u4f60\u597d\u4f60\u597d");
        AtomicReference<Boolean> done = new AtomicReference<>();

        CircleShareHelper.shareToCircle(post, Collections.singletonList("c-8"), done::set);
        for (int i = 0; i < 200 && done.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        Map<String, Object> last = null;
        for (Map<String, Object> request : new java.util.ArrayList<>(ApiServer.requests)) {
            if ("api/sns/add_circle_topic".equals(request.get("path"))) {
                last = request;
            }
        }
        String preview = (String) ((Map<?, ?>) last.get("params")).get("preview");
        assertEquals("\u4f60\u597d\u4f60\u597d\u4f60", URLDecoder.decode(preview, "UTF-8"));
    }
}
