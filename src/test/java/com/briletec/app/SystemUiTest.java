/*
 * Checks that system UI visibility changes on the decor view reach the Dart side as
 * SystemChrome.systemUIChange calls on flutter/platform, captured with Dart.listen.
 */
package com.briletec.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import unnamed.ChannelHolder;

@RunWith(RobolectricTestRunner.class)
public class SystemUiTest {

    @Test
    public void visibilityChangesReachTheDartSide() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<ChannelHolder> calls = Dart.listen(activity, "flutter/platform");
        // Visibility 0 is expected to arrive as [true], and 4 as [false].
        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(4);
        // The main looper is idled so that any posted forwarding runs before the calls are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.size());
        assertEquals("SystemChrome.systemUIChange", calls.get(0).value);
        assertEquals(Arrays.asList(true), calls.get(0).arguments);
        assertEquals(Arrays.asList(false), calls.get(1).arguments);
    }
}
