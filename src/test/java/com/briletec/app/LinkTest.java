/*
 * Checks that open on the link channel answers true and starts a VIEW intent only for https URLs.
 * An empty URL or a plain-http URL answers false and starts nothing.
 */
package com.briletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    @Test
    public void openStartsOnlyHttpsLinks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        for (String url : new String[]{"https://example.com/a", "https://example.com/b"}) {
            assertEquals(true, Dart.call(activity, "briletec/link", "open", "url", url).value);
            // getNextStartedActivity takes the intent off the queue, so each loop step sees its
            // own intent.
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(url), intent.getData());
        }
        assertEquals(false, Dart.call(activity, "briletec/link", "open", "url", "").value);
        assertEquals(false, Dart.call(activity, "briletec/link", "open", "url", "http://example.com/").value);
        // Null shows that neither refused URL started anything once the two accepted intents were
        // taken.
        assertNull(shadow.getNextStartedActivity());
    }
}
