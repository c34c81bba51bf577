/*
 * Adds one tag with classify 1 and one with classify 2 through the API. It then asks
 * VideoTagManager.fetchTags for classify 1, checks that only the first tag comes back, and looks
 * that tag's name up by id. StandIns.start runs once per class before the test.
 */
package app.util2;

import static com.fenvirel.AppSteps.sendAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvirel.model.VideoTag;
import com.fenvirel.web.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIns;

/**
 * The video tags come from the server (api/video/get_tags) and are split by classify:
 * 1 primary, 2 secondary; a primary tag's name is then found by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTagManagerTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Polls up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round so
     * callbacks posted there run; it returns early once ref is set.
     */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static void addTag(String name, int classify) throws InterruptedException {
        // sendAndWait blocks until the add request finishes, so both tags exist before the fetch
        // starts.
        sendAndWait(new ApiRequest("api/video/add_tag").addParam("name", name).addParam("classify", classify));
    }

    @Test
    public void tagsAreSplitByClassifyAndFoundById() throws Exception {
        addTag("Comedy", 1);
        addTag("Drama", 2);

        AtomicReference<Collection> primary = new AtomicReference<>();
        // On failure the callback stores an empty list, so await still ends and the contains check
        // fails, instead of a null list being iterated.
        VideoTagManager.getInstance().fetchTags(1, (ok, list) -> primary.set(ok ? list : new ArrayList()));
        await(primary);

        List<String> names = new ArrayList<>();
        // Stays 0 if the fetched list lacks the tag, but the assert below fails first in that
        // case.
        long comedyId = 0;
        for (Object o : primary.get()) {
            VideoTag tag = (VideoTag) o;
            names.add(tag.getName());
            if ("Comedy".equals(tag.getName())) {
                comedyId = tag.getId();
            }
        }
        assertTrue(names.toString(), names.contains("Comedy") && !names.contains("Drama"));
        // The id comes from the fetched list, so this checks that lookup by id agrees with what
        // fetchTags returned.
        assertEquals("Comedy", VideoTagManager.getInstance().getTagName(comedyId));
    }
}
