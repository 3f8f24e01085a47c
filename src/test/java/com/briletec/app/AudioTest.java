/*
 * Drives the audio channel the way the Dart side would, through Dart.call, on a MainActivity built
 * by Robolectric. The shadow player prepares asynchronously, so the tests call idle before
 * checking playing or progress. The completion and error listeners are fired by hand.
 */
package com.briletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Robolectric's player knows no media by itself: every source lasts 1 s and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private Object audio(String method, Object... arguments) {
        // Unwraps only the success value, so an error or notImplemented answer shows up here as
        // null.
        return Dart.call(activity, "briletec/audio", method, arguments).value;
    }

    // Runs what the player posted: its preparation, or a seek's completion.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bundledAssetPlaysOncePreparedWithTheSeekAndSpeedSentBefore() {
        assertEquals(true, audio("play", "asset", "sounds/tap.wav"));
        assertEquals(true, audio("seek", "ms", 500));
        assertEquals(true, audio("speed", "rate", 1.5d));
        // Before idle the player is still preparing, so the seek waits in pendingPosition instead
        // of reaching the player.
        assertEquals(Integer.valueOf(500), activity.pendingPosition);
        idle();
        assertTrue(activity.playing);
        assertNull(activity.pendingPosition);
        assertNull(activity.pendingSpeed);
        assertEquals(true, audio("isPlaying"));
        Map progress = (Map) audio("progress");
        // The 500 ms seek took effect, against the 1000 ms duration set in launch.
        assertEquals(500, progress.get("position"));
        assertEquals(1000, progress.get("duration"));
    }

    @Test
    public void playingFileIsPausedResumedSeekedSpedUpCompletedAndStopped() {
        // The same asset key as in the bundled case, but this time carrying an absolute path.
        assertEquals(true, audio("play", "asset", "/sdcard/lesson.mp3"));
        idle();
        assertEquals(true, audio("pause"));
        assertEquals(false, audio("isPlaying"));
        assertEquals(true, audio("resume"));
        assertEquals(true, audio("isPlaying"));
        assertEquals(true, audio("seek", "ms", 200));
        // The seek completes asynchronously, so idle runs it before the position is read.
        idle();
        assertEquals(200, ((Map) audio("progress")).get("position"));
        assertEquals(true, audio("speed", "rate", 2.0d));
        shadowOf(activity.mediaPlayer).invokeCompletionListener();
        assertFalse(activity.playing);
        assertEquals(false, audio("isPlaying"));
        audio("stop");
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void failedPlaysAndPlayerErrorsLeaveNoPlayer() {
        audio("play", "asset", "/sdcard/lesson.mp3");
        MediaPlayer player = activity.mediaPlayer;
        // An empty asset is refused with false and must leave the earlier player in place.
        assertEquals(false, audio("play", "asset", ""));
        assertSame(player, activity.mediaPlayer);
        idle();
        // The error listener stops and releases the current player, so there is nothing left for
        // the seek below.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(activity.mediaPlayer);
        assertEquals(false, audio("seek", "ms", 100));
        // A bundled asset that isn't there is refused with false and leaves no player behind.
        assertEquals(false, audio("play", "asset", "sounds/missing.wav"));
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void destroyStopsThePlayerAndReleasesThePool() {
        audio("play", "asset", "/sdcard/lesson.mp3");
        idle();
        MediaPlayer player = activity.mediaPlayer;
        // Loads one effect so that a sound pool exists for destroy to release.
        Dart.call(activity, "briletec/sfx", "sfxLoad", "assets", Arrays.asList("sounds/tap.wav"));
        controller.destroy();
        // END is the state the shadow player reaches after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(activity.mediaPlayer);
        assertNull(activity.soundPool);
    }
}
