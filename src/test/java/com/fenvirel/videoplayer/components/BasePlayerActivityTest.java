/*
 * Drives a minimal player screen under Robolectric to check the show, hide and sync behaviour it
 * inherits from BasePlayerActivity. PlayerScreen builds a frame holding a video view and a chat
 * view. It wires a MediaController to itself as the player and anchors the controller on the
 * video. The test then calls the base class's methods and reads back the screen's own fields and
 * views.
 */
package com.fenvirel.videoplayer.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvirel.videoplayer.components.mediacontroller.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A player screen built on BasePlayerActivity shows and hides its controller over the video,
 * hides the video chat, and lets a synchronised session seek, start and stop its player.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePlayerActivityTest {

    /**
     * Acts as its own MediaPlayerControl, so the base class's sync calls land in the start, pause
     * and seekTo below. Those methods only record into position and playing for the test to read.
     */
    public static class PlayerScreen extends BasePlayerActivity implements MediaController.MediaPlayerControl {
        long position;
        boolean playing;
        View video;
        View chat;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            video = new View(this);
            chat = new View(this);
            root.addView(video);
            root.addView(chat);
            setContentView(root);
            // Assigns the inherited mediaController field that showMediaController and the other
            // base methods act on. It is set after setContentView, so the anchor and chat views
            // are already in the layout.
            mediaController = new MediaController(this);
            mediaController.setMediaPlayer(this);
            mediaController.setAnchorView(video);
            mediaController.setVideoChatView(chat);
        }

        public void start() { playing = true; }
        public void pause() { playing = false; }
        /**
         * A fixed 120000 ms duration and a 50 percent buffer give the controller steady values;
         * neither is asserted.
         */
        public long getDuration() { return 120000; }
        public long getCurrentPosition() { return position; }
        public void seekTo(long pos) { position = pos; }
        public boolean isPlaying() { return playing; }
        public int getBufferPercentage() { return 50; }
    }

    @Test
    public void theControllerShowsOverTheVideoAndASyncSessionDrivesThePlayer() {
        PlayerScreen screen = Robolectric.buildActivity(PlayerScreen.class).setup().get();

        screen.showMediaController();
        assertTrue(screen.mediaController.isShowing());
        // The controller is expected to be attached into the video's own parent, the root frame.
        assertSame(screen.video.getParent(), screen.mediaController.getParent());
        screen.hiddenMediaController();
        assertFalse(screen.mediaController.isShowing());
        screen.hiddenVideoChat();
        assertEquals(View.GONE, screen.chat.getVisibility());

        // Seeking comes before starting; the asserts check that position recorded 42000 and that
        // playing became true.
        screen.syncSeekTo(42000);
        screen.syncStart();
        assertEquals(42000, screen.position);
        assertTrue(screen.playing);
        screen.syncStop();
        assertFalse(screen.playing);
    }
}
