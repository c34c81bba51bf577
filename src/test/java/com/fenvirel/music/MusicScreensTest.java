/*
 * Tests the music screens against MusicPlayerService and MusicDataManager. song writes a small
 * file, registers shadow media info for its path, and posts it to the server. service creates the
 * player service and registers its binder so that the screens' bindService calls reach it. relay
 * calls the session callback by reflection. The @Before method clears the manager singleton and
 * makes every path playable for 60 seconds. The tests tap rows, relay transport commands, wait on
 * the manager's playback state and check notifications, the mini player and the conversion of
 * group files to tracks.
 */
package com.fenvirel.music;

import static com.fenvirel.AppSteps.await;
import static com.fenvirel.AppSteps.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvirel.synchfun.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import com.fenvirel.group.model.GroupFileModel;
import com.fenvirel.music.model.MusicColumnModel;
import com.fenvirel.music.model.MusicColumnMusicsModel;

import app.util2.ActivityNavigator;
import standin.ApiServer;
import standin.StandIns;

/**
 * Music screens and the player service: songs stored on the stand-in server are local files the
 * platform player plays. The screens bind the service as on a phone; where the system would relay
 * a controller's transport command to the session (Robolectric does not), the test relays it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScreensTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Stores a local song, playable by the platform player, on the server (with the extra form
     * fields); answers its id.
     */
    static String song(String name, String extra) throws Exception {
        // The content is three arbitrary bytes. Playback comes from the 60000 ms MediaInfo
        // registered for this exact path, because the shadow player cannot handle a path it has no
        // info for.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The absolute path is URL-encoded because it contains slashes. extra starts with "&" so
        // that it appends more form fields.
        return post("api/app/music/add_music", "music_name=" + name + "&singer=me&music_path="
                + URLEncoder.encode(file.getAbsolutePath(), "UTF-8") + extra);
    }

    /** The player service, bound the way the screens bind it. */
    static MusicPlayerService service() {
        // Only create runs. The binder from onBind(null) is registered for the service's
        // component, so every bindService call from the screens gets this instance.
        MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayerService.class), service.onBind(null));
        return service;
    }

    /**
     * What the system's session service does with the controller's play(): Robolectric does not
     * relay transport controls from a MediaController to its session, so the test hands the
     * command to the session's callback itself.
     */
    static void relay(MusicPlayerService service, String command) {
        // This reads the private field by name, so renaming sessionCallback breaks every test that
        // uses relay.
        MediaSessionCompat.Callback session = ReflectionHelpers.getField(service, "sessionCallback");
        // The call is a no-argument method named by command, such as "onPlay" or "onSkipToNext".
        ReflectionHelpers.callInstanceMethod(session, command);
    }

    static boolean playing() {
        // The state is null before anything has played, so this check reports false instead of
        // throwing.
        PlaybackStateCompat state = MusicDataManager.getInstance().getPlaybackState();
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    @Test
    public void aLocalSongTappedOnTheHomeScreenPlays() throws Exception {
        song("hot", "");
        MusicPlayerService service = service();
        MusicHomepageActivity home = Robolectric.buildActivity(MusicHomepageActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lv_music_common_column);
        // The list also holds a footer, so a count of 1 means that no songs are shown yet.
        await(() -> list.getAdapter().getCount() > 1);

        tap(list, "hot");
        relay(service, "onPlay");
        // The relayed play is asynchronous, so the test waits until the manager's state reads
        // PLAYING.
        await(MusicScreensTest::playing);

        assertEquals("hot", MusicDataManager.getInstance().getCurrentMusic().getMusicName());
        assertTrue(playing());
    }

    @Test
    public void theHomeScreensThirdTabFiltersByTag() {
        service();
        MusicHomepageActivity home = Robolectric.buildActivity(MusicHomepageActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.Bi);
        // Page index 2 is the third tab, titled "By tag".
        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("By tag", pager.getAdapter().getPageTitle(2).toString());
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
        assertTrue(page instanceof MusicFilterFragment && page.getView().isShown());
        // the tag chooser heads its list
        assertEquals(1, ((ListView) page.getView().findViewById(R.id.xi)).getHeaderViewsCount());
    }

    /**
     * JUnit runs this before every test, so each test gets a new MusicDataManager bound to the
     * session of the service it built.
     */
    @Before
    public void freshManager() {
        // the manager is a process singleton that keeps the first session it was given
        ReflectionHelpers.setStaticField(MusicDataManager.class, "instance", null);
        // songs stored by earlier tests stay on the server; each is a playable local file
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void nextOnTheLastSongOfTheListWrapsToTheFirst() throws Exception {
        song("first", "");
        song("last", "");
        MusicPlayerService service = service();
        MusicHomepageActivity home = Robolectric.buildActivity(MusicHomepageActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lv_music_common_column);
        // The count must exceed 2 so that both new songs and the footer are present. Songs from
        // earlier tests may also be listed.
        await(() -> list.getAdapter().getCount() > 2);
        // "last" was stored most recently, so it sits just above the footer. For example, with 5
        // rows, "last" is at 3 and the footer is at 4.
        assertEquals(list.getAdapter().getCount() - 2, position(list, "last")); // the footer follows it
        tap(list, "last");
        relay(service, "onPlay");
        await(MusicScreensTest::playing);

        // Skipping past the last song wraps around: the current index becomes 0 and the current
        // song equals row 0.
        relay(service, "onSkipToNext");

        assertEquals(0, MusicDataManager.getInstance().getCurrentIndex());
        assertEquals(list.getItemAtPosition(0), MusicDataManager.getInstance().getCurrentMusic());
    }

    @Test
    public void aChannelOfTheAllChannelsListOpensItsColumn() throws Exception {
        // post answers the new channel's id, and the poster URL is form-encoded.
        String id = post("api/app/music/add_music_channel", "channel_name=Jazz&channel_post=http%3A%2F%2F127.0.0.1%2Fj.png");
        MusicColumnAllActivity all = Robolectric.buildActivity(MusicColumnAllActivity.class).setup().get();
        ListView list = all.findViewById(R.id.Uh);
        await(() -> list.getAdapter().getCount() > 0);

        int jazz = 0;
        // This scans from the top until it reaches the row named Jazz.
        while (!"Jazz".equals(((MusicColumnModel) list.getAdapter().getItem(jazz)).getName())) {
            jazz++;
        }
        // performItemClick fires the ListView's item-click listener, which opens the column page
        // for that row.
        list.performItemClick(list.getAdapter().getView(jazz, null, list), jazz, 0);

        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(MusicColumnPageActivity.class.getName(), next.getComponent().getClassName());
        // The column page receives the server's channel id as a long extra.
        assertEquals(Long.parseLong(id), next.getLongExtra("channelId", 0));
    }

    @Test
    public void aSongOfAColumnPlaysWhenTapped() throws Exception {
        String channel = post("api/app/music/add_music_channel", "channel_name=Blues");
        // The channel_id field puts "blue" in Blues and "other" in channel 1, so only "blue" may
        // appear on the Blues page.
        song("blue", "&channel_id=" + channel);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.mp3");
        song("other", "&channel_id=1");
        MusicPlayerService service = service();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicColumnPageActivity.class)
                .putExtra("channelId", Long.parseLong(channel));
        MusicColumnPageActivity page = Robolectric.buildActivity(MusicColumnPageActivity.class, intent).setup().get();
        ListView list = page.findViewById(R.id.xi);
        TextView title = page.findViewById(R.id.fi);
        await(() -> list.getAdapter().getCount() > 2);

        assertEquals("Blues", title.getText().toString());
        assertEquals(3, list.getAdapter().getCount()); // header, the channel's one song, footer
        tap(list, "blue");
        relay(service, "onPlay");
        await(MusicScreensTest::playing);

        assertTrue(playing());
        // The playing song's path must be the cache file's absolute path stored for "blue".
        assertEquals(file.getAbsolutePath(), MusicDataManager.getInstance().getCurrentMusic().getMusicPath());
    }

    @Test
    public void praisingASongFromItsRowMenuTellsTheServer() throws Exception {
        String id = song("liked", "");
        service();
        MusicHomepageActivity home = Robolectric.buildActivity(MusicHomepageActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lv_music_common_column);
        await(() -> list.getAdapter().getCount() > 1);

        // The row's edit icon opens a popup window, and the menu item at child index 1 sends the
        // praise request.
        list.getAdapter().getView(position(list, "liked"), null, list).findViewById(R.id.iv_music_edit).performClick();
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.getChildAt(1).performClick();
        await(() -> received("api/app/music/praise_music", "music_id", id));

        assertTrue(received("api/app/music/praise_music", "music_id", id));
    }

    @Test
    public void thePlayerScreenPlaysTheListAndSwitchesCycleMode() throws Exception {
        // This test registers its own 61000 ms info for the file, in place of the default the
        // @Before provider would give.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "disc.mp3");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(61000, 0));
        MusicColumnMusicsModel track = new MusicColumnMusicsModel();
        track.setId(3);
        track.setMusicName("disc");
        track.setMusicPath(file.getAbsolutePath());
        MusicPlayerService service = service();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // playMusicList starts MusicPlayerActivity from the given activity. The player screen is
        // then built from that recorded intent.
        ActivityNavigator.playMusicList(from, Collections.singletonList(track), 0, MusicDataManager.MusicSource.SOCIAL);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        relay(service, "onPlay");
        // The ij view becomes visible once playback is under way.
        await(() -> player.findViewById(R.id.ij).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, player.findViewById(R.id.ij).getVisibility());
        // One click on ej switches the cycle mode to SINGLE, after which gj is visible.
        player.findViewById(R.id.ej).performClick();
        assertEquals(MusicDataManager.PlayCycleMode.SINGLE, MusicDataManager.getInstance().getCycleMode());
        assertEquals(View.VISIBLE, player.findViewById(R.id.gj).getVisibility());
    }

    // Mend MusicPlayerListFragment.java: tapping the lit row of the playlist keeps it lit
    @Test
    public void thePlayingRowStaysLitWhenTappedAgain() throws Exception {
        MusicColumnMusicsModel track = new MusicColumnMusicsModel();
        track.setId(4);
        track.setMusicName("again");
        // No file is written and no info is registered here, so the track relies on the @Before
        // provider, which answers for any path.
        track.setMusicPath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "again.mp3").getAbsolutePath());
        service();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.playMusicList(from, Collections.singletonList(track), 0, MusicDataManager.MusicSource.SOCIAL);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        ListView list = player.findViewById(R.id.qj);
        // The wait ends when the only row shows its iv_music_status view, which marks it as the
        // playing row.
        await(() -> list.getAdapter().getCount() == 1 && list.getAdapter().getView(0, null, list).findViewById(R.id.iv_music_status).getVisibility() == View.VISIBLE);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // This runs any updates the tap posted before the row is rebuilt and checked again.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_music_status).getVisibility());
    }

    @Test
    public void playingPutsTheSongInAForegroundNotification() throws Exception {
        song("noted", "");
        MusicPlayerService service = service();
        MusicHomepageActivity home = Robolectric.buildActivity(MusicHomepageActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lv_music_common_column);
        await(() -> list.getAdapter().getCount() > 1);
        tap(list, "noted");
        relay(service, "onPlay");
        await(MusicScreensTest::playing);

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("noted", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The foreground notification must use id 412 exactly.
        assertEquals(412, shadowOf(service).getLastForegroundNotificationId());
        boolean buttonsHeard = false;
        // This looks for one receiver whose single filter holds both the pause and next actions of
        // the notification buttons.
        for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            buttonsHeard |= receiver.getIntentFilter().hasAction("com.example.android.uamp.pause")
                    && receiver.getIntentFilter().hasAction("com.example.android.uamp.next");
        }
        assertTrue(buttonsHeard);
    }

    @Test
    public void theMiniPlayerShowsAndOpensThePlayerScreen() throws Exception {
        MusicColumnMusicsModel track = new MusicColumnMusicsModel();
        track.setMusicName("mini");
        Activity from = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        MusicDataManager manager = MusicDataManager.getInstance();
        manager.setActivity((androidx.appcompat.app.AppCompatActivity) from);
        // The playlist holds the one track from the GROUP source, starting at index 0. show then
        // adds the floating view.
        manager.setPlaylist(MusicDataManager.MusicSource.GROUP, Collections.singletonList(track), 0);
        manager.show();

        // floatingView and windowManager are private fields. The window manager's shadow lists the
        // views added to it.
        View mini = ReflectionHelpers.getField(manager, "floatingView");
        ShadowWindowManagerImpl window = Shadow.extract(ReflectionHelpers.getField(manager, "windowManager"));
        assertTrue(window.getViews().contains(mini));
        mini.performClick();
        assertEquals(MusicPlayerActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // The view is removed again after the checks.
        manager.hide();
    }

    @Test
    public void aGroupFileBecomesATrackWithItsLocalPathAndLength() {
        GroupFileModel file = new GroupFileModel();
        file.setName("voice");
        file.setLocalPath("/sdcard/voice.mp3");
        file.setDownloadUrl("http://127.0.0.1/voice.mp3");
        file.setAudioLength(215);
        // The group file is converted to a column model, then to a queue item, and its description
        // feeds buildMetadata.
        MediaSessionCompat.QueueItem item = (MediaSessionCompat.QueueItem) MusicUtils.toQueueItems(
                Collections.singletonList(MusicUtils.groupFileToColumnModel(file))).get(0);
        MediaMetadataCompat metadata = MusicUtils.buildMetadata(item.getDescription());

        assertEquals("/sdcard/voice.mp3", item.getDescription().getMediaUri().toString());
        assertEquals("voice", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // An audio length of 215 seconds becomes a duration of 215000 milliseconds.
        assertEquals(215000, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // No artist was given, so the metadata falls back to MusicUtils.unknownArtist.
        assertEquals(MusicUtils.unknownArtist, metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
    }

    /** Taps the row of the song with this name. */
    static void tap(ListView list, String name) {
        // position throws when no row matches, so a missing song fails here instead of clicking a
        // wrong row.
        int i = position(list, name);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
    }

    /**
     * Only MusicColumnMusicsModel items can match, so header and footer rows are skipped, and the
     * first matching row is returned.
     */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MusicColumnMusicsModel && name.equals(((MusicColumnMusicsModel) item).getMusicName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static boolean received(String path, String key, String value) {
        // The scan holds the list's monitor, the same lock any writer that synchronizes on
        // ApiServer.requests uses.
        synchronized (ApiServer.requests) {
            for (Map<String, Object> r : ApiServer.requests) {
                // The match is a substring of the map's toString. For example, "music_id=12" also
                // matches a request carrying "music_id=123".
                if (path.equals(r.get("path")) && r.toString().contains(key + "=" + value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
