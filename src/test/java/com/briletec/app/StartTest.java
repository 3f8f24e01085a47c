/*
 * Checks the activity's lifetime. After setup, every channel in BaseActivity.CHANNEL_NAMES answers
 * an unknown method with notImplemented, the engine exists and the activity's session is the
 * global one. After destroy, the engine is shut down and both references are cleared.
 */
package com.briletec.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppGlobals;
import unnamed.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startServesEveryChannelAndDestroyReleasesTheEngineAndSession() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (String name : BaseActivity.CHANNEL_NAMES) {
            // The channel name is the assertion message, so a failure shows which channel did not
            // answer.
            assertTrue(name, Dart.call(activity, name, "noSuchMethod").notImplemented);
        }
        // The platform channel is checked on its own with a SystemChrome method, which is also
        // expected to be notImplemented.
        assertTrue(Dart.call(activity, BaseActivity.PLATFORM_CHANNEL, "SystemChrome.setPreferredOrientations").notImplemented);
        // The engine is kept in a local because destroy clears the field, and its shadow is still
        // needed afterwards.
        TextToSpeech tts = activity.tts;
        assertNotNull(tts);
        assertSame(activity.activeSession, AppGlobals.currentSession);

        controller.destroy();
        assertTrue(shadowOf(tts).isShutdown());
        assertNull(activity.tts);
        assertNull(AppGlobals.currentSession);
    }
}
