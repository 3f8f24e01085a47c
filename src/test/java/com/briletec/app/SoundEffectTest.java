/*
 * Covers the sound-effect channel: loading, a play queued until the pool reports a load, an
 * immediate play once loaded, refusal of unknown assets, and release followed by a new pool. The
 * shadow pool's listener and played list are private, so they are read by reflection.
 */
package com.briletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectTest {

    private static final String TAP = "sounds/tap.wav";
    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Object sfx(String method, Object... arguments) {
        return Dart.call(activity, "briletec/sfx", method, arguments).value;
    }

    // Robolectric's pool never reports an asset's load by itself: the test plays the device's part.
    private void poolReportsLoaded(String asset) {
        SoundPool.OnLoadCompleteListener listener = ReflectionHelpers.getField(shadowOf(activity.soundPool), "listener");
        // Fires the stored listener with status 0, meaning success, for the sample id that
        // soundIds holds for the asset.
        listener.onLoadComplete(activity.soundPool, (Integer) activity.soundIds.get(asset), 0);
    }

    private List plays() {
        return ReflectionHelpers.getField(shadowOf(activity.soundPool), "playedSounds");
    }

    @Test
    public void queuedSoundPlaysWhenLoadedAndLoadedSoundPlaysAtOnce() {
        // Four entries, one of them a repeat and one blank, give a count of 2.
        assertEquals(2, sfx("sfxLoad", "assets", Arrays.asList(TAP, " ", "sounds/missing.wav", TAP)));
        // TAP is not loaded yet, so this play is queued in pendingSet and answers true without
        // sounding.
        assertEquals(true, sfx("sfxPlay", "asset", TAP));
        assertTrue(plays().isEmpty());
        poolReportsLoaded(TAP);
        // The load report plays the queued sound once and empties the queue.
        assertEquals(1, plays().size());
        assertTrue(activity.pendingSet.isEmpty());
        assertEquals(true, sfx("sfxPlay", "asset", TAP));
        // Now that TAP is loaded, a play goes straight to the pool.
        assertEquals(2, plays().size());
        assertEquals(false, sfx("sfxPlay", "asset", "sounds/never.wav"));
    }

    @Test
    public void releaseDropsThePoolAndTheNextLoadBuildsANewOne() {
        sfx("sfxLoad", "assets", Arrays.asList(TAP));
        SoundPool first = activity.soundPool;
        sfx("sfxRelease");
        // Without a pool, a play of an asset loaded earlier is refused.
        assertNull(activity.soundPool);
        assertEquals(false, sfx("sfxPlay", "asset", TAP));
        assertEquals(1, sfx("sfxLoad", "assets", Arrays.asList(TAP)));
        // The reload builds a new pool instead of bringing back the released one.
        assertNotSame(first, activity.soundPool);
    }
}
