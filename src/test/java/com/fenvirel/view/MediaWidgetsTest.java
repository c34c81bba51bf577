/*
 * Opens media screens in Robolectric with fake clips and checks the picture and video widgets
 * inside them: the video picker's thumbnail cell, the player's download of a remote file, the
 * editor's joined seek bar, the trim timeline, the music cutter and the clip picker's pager. Clips
 * are tiny files in the cache directory whose durations are set on the model, so no test decodes
 * real media. Tests build a screen from an Intent with extras, reach widgets by id or by type,
 * drive them with clicks, touches or scrolls, and read back widget state or, for the trim and
 * music screens, the result intent set when title_right_text is clicked.
 */
package com.fenvirel.view;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.view.WidgetSteps.layout;
import static com.fenvirel.view.WidgetSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.fenvirel.ffmpeg.AudioMixActivity;
import com.fenvirel.ffmpeg.VEEditActivity;
import com.fenvirel.ffmpeg.VideoSelectActivity;
import com.fenvirel.ffmpeg.VideoEditActivity;
import com.fenvirel.ffmpeg.model.AudioMix;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.social.model.MusicModel;
import com.fenvirel.picker.photopicker.LocalImageHelper;
import com.fenvirel.picker.videopicker.VideoPickerAdapter;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.MusicCut.MusicCutClipsView;
import com.fenvirel.video.SmartVideoActivity;
import com.fenvirel.view.videoEditView.VideoEditTimelineView;
import com.fenvirel.web.NetWorkManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandIns;

/** Picture and video widgets inside the media screens that use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaWidgetsTest {

    /**
     * Runs once before the class's tests, so whatever StandIns.start() brings up is there before
     * the first screen or upload.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Writes a three-byte file under the cache directory and returns a model pointing at it; the
     * length the screens use comes from setDuration, not from the bytes. The same name always maps
     * to the same file, which is overwritten.
     */
    private static EditorSimpleVideo clip(String name, long duration) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        EditorSimpleVideo video = new EditorSimpleVideo();
        video.setLocalPath(file.getAbsolutePath());
        video.setDuration(duration);
        return video;
    }

    /**
     * Depth-first search that checks the root before its children and returns the first view of
     * the type, or null if none is in the tree.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void videoPickerShowsTheThumbnailAndDropsALateOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 20 × 20 picture of one colour saved as PNG, so any pixel of a decoded copy, such as
        // (10, 10), can be matched against 0xFF11AA22.
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF11AA22);
        File thumb = new File(activity.getCacheDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first video has no thumbnail path set; the second points at the PNG.
        LocalImageHelper.LocalVideoFile unknown = new LocalImageHelper.LocalVideoFile();
        unknown.setId(1);
        unknown.setFilePath(clip("a.mp4", 1000).getLocalPath());
        LocalImageHelper.LocalVideoFile known = new LocalImageHelper.LocalVideoFile();
        known.setId(2);
        known.setFilePath(clip("b.mp4", 1000).getLocalPath());
        known.setThumbnail(thumb.getPath());

        VideoPickerAdapter adapter = new VideoPickerAdapter(activity);
        adapter.setVideos(Arrays.asList(unknown, known));
        // Runs whatever setVideos posted to the main thread before the cells are asked for.
        ShadowLooper.idleMainLooper();
        View cell = adapter.getView(0, null, null);
        // the cell is reused for the second video before the first one's lookup answers
        adapter.getView(1, cell, null);
        LocalVideoImageView image = cell.findViewById(R.id.uC);
        // Polls until both effects are seen: the first video's thumbnail has been set to an empty
        // string and the reused cell shows the second video's picture.
        await(() -> "".equals(unknown.getThumbnail()) && image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10) == 0xFF11AA22);
        // the media store has no thumbnail for the first video: it is marked as looked up
        assertEquals("", unknown.getThumbnail());
        assertEquals(0xFF11AA22, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10));
    }

    @Test
    public void videoScreenDownloadsARemoteVideoBeforePlaying() throws Exception {
        // The uploaded PNG gives a URL the server answers; the test checks only that its bytes
        // reach the cache file, not that they play.
        String url = ScreenWidgetsTest.uploadPicture(8, 8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartVideoActivity.class).putExtra("play_url", url);
        SmartVideoActivity screen = Robolectric.buildActivity(SmartVideoActivity.class, intent).setup().get();
        SmartVideoView video = find(screen.getWindow().getDecorView(), SmartVideoView.class);
        assertNotNull(video);
        // Deletes any copy left by an earlier run, so a file found afterwards was written after
        // this surfaceCreated call.
        File cached = new File(NetWorkManager.getCachePath(url));
        cached.delete();
        android.view.Surface surface = new android.view.Surface(new android.graphics.SurfaceTexture(false));
        // surfaceCreated is called by hand with a proxy holder: getSurface answers with a Surface
        // over a new SurfaceTexture and every other method answers null.
        video.surfaceCreated((android.view.SurfaceHolder) java.lang.reflect.Proxy.newProxyInstance(
                android.view.SurfaceHolder.class.getClassLoader(), new Class<?>[]{android.view.SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : null));
        // Waits until the cache path holds a file; the length check after it rules out an empty
        // one.
        await(cached::isFile);
        assertTrue(cached.isFile());
        assertTrue(cached.length() > 0);
    }

    @Test
    public void editorPreviewSpansAllClipsOnOneSeekBar() throws Exception {
        // Clips of 3000 and 2000 ms: the preview's total and the seek bar's maximum both have to
        // be their sum, 5000, not either clip's length.
        ArrayList<EditorSimpleVideo> videos = new ArrayList<>(Arrays.asList(clip("c.mp4", 3000), clip("d.mp4", 2000)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class).putExtra("videos", videos);
        VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        ContinuesVideoView preview = editor.findViewById(R.id.EB);
        assertEquals(5000, preview.getTotalTime());
        SeekBar bar = null;
        // Scans only the preview's direct children; if there were several SeekBars the last one
        // would be kept.
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof SeekBar) {
                bar = (SeekBar) preview.getChildAt(i);
            }
        }
        assertEquals(5000, bar.getMax());
        assertTrue(bar.isEnabled());
    }

    @Test
    public void trimmingDragsTheEndHandleAndReturnsTheRange() throws Exception {
        // One 10 000 ms clip; before any drag the end handle sits at the full length, as getTimeB
        // shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VEEditActivity.class).putExtra("video", clip("e.mp4", 10000));
        VEEditActivity screen = Robolectric.buildActivity(VEEditActivity.class, intent).setup().get();
        screen.findViewById(R.id.HA).performClick();
        VideoEditTimelineView timeline = screen.findViewById(R.id.JA);
        assertEquals(VideoEditTimelineView.EditMode.EDIT_AB, timeline.getEditMode());
        assertEquals(10000, timeline.getTimeB());

        // Lets posted work finish so the timeline has its width and the handle its bounds before
        // the touch points are worked out from them.
        ShadowLooper.idleMainLooper();
        float middle = timeline.getWidth() / 2f;
        View handleB = timeline.findViewById(R.id.tri_right);
        float y = handleB.getTop() + handleB.getHeight() / 2f;
        // DOWN lands on the end handle's centre, so the drag starts on that handle.
        float x = handleB.getLeft() + handleB.getWidth() / 2f;
        timeline.onTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        timeline.onTouchEvent(touch(MotionEvent.ACTION_MOVE, middle, y));
        timeline.onTouchEvent(touch(MotionEvent.ACTION_UP, middle, y));
        // Dragging to half the width moves the end to about half the clip: 10 000 × ½ = 5000 ms,
        // accepted within 100 ms.
        int end = timeline.getTimeB();
        assertEquals(5000, end, 100);

        screen.findViewById(R.id.title_right_text).performClick();
        // Confirming ends the screen with result code 21 and the same end time under "end".
        assertEquals(21, Shadows.shadowOf(screen).getResultCode());
        assertEquals(end, Shadows.shadowOf(screen).getResultIntent().getIntExtra("end", -1));
    }

    @Test
    public void musicCutterStartFollowsTheScrolledStrip() throws Exception {
        ArrayList<EditorSimpleVideo> videos = new ArrayList<>(Arrays.asList(clip("f.mp4", 5000)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioMixActivity.class).putExtra("videos", videos);
        AudioMixActivity screen = Robolectric.buildActivity(AudioMixActivity.class, intent).setup().get();
        // The click starts the music chooser; its Intent is kept so the result can be delivered
        // against it.
        screen.findViewById(R.id.j1).performClick();
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        MusicModel song = new MusicModel();
        song.setName("song.mp3");
        // clip() is reused only to put a real file at the song's path; the song's length is the 20
        // 000 ms given next.
        song.setLocalPath(clip("song.mp3", 0).getLocalPath());
        song.setDuration(20000, true);
        // Hands the song back as the chooser's RESULT_OK, as if it had been picked there.
        Shadows.shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("music", song));

        screen.findViewById(R.id.U0).performClick();
        MusicCutClipsView cutter = screen.findViewById(R.id.T0);
        assertEquals(View.VISIBLE, cutter.getVisibility());
        ShadowLooper.idleMainLooper();
        View strip = cutter.findViewById(R.id.clips_scroll_view);
        // Sizes the strip to 800 × 150 so it has a scroll range before scrollTo.
        layout(strip, 800, 150);
        // half of the travel: the clip starts half-way through what is left of the song
        strip.scrollTo(2100, 0);
        // Five steps of 200 ms advance the main looper one second in all, so delayed work from the
        // scroll has run before the start is read.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Worked through: the song is 20 000 ms and the video 5000, leaving 15 000 ms of room;
        // half of it is 7500.
        assertEquals(7500, cutter.getStartPosition());

        screen.findViewById(R.id.title_right_text).performClick();
        AudioMix mix = (AudioMix) Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("audio");
        assertEquals(7500, mix.getStartTime());
        // The end is the start plus the video's length: 7500 + 5000 = 12 500.
        assertEquals(12500, mix.getEndTime());
    }

    @Test
    public void clipPickerPagerKeepsSidewaysDragsOnItsLastPage() {
        VideoSelectActivity screen = Robolectric.buildActivity(VideoSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoSelectActivity.class)).setup().get();
        VideoSelectViewPager pager = screen.findViewById(R.id.pager);
        ViewPagerTab tabs = screen.findViewById(R.id.tab);
        // The tab strip has one child per page, so the last index is the page count minus one.
        int last = pager.getAdapter().getCount() - 1;
        assertTrue(last > 0);
        assertEquals(last + 1, tabs.getChildCount());
        tabs.getChildAt(last).performClick();
        // A second of looper time lets the pager's move to the last page finish.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(last, pager.getCurrentItem());
        // Every page, the last included, is a child of the pager at this point.
        assertEquals(last, pager.getChildCount() - 1);

        // on the last page a drag to the left stays with the page's own list
        pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100));
        // A MOVE from x = 200 to x = 100 is a 100-point drag to the left; false leaves it to the
        // page's own views.
        assertEquals(false, pager.onInterceptTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100)));
    }
}
