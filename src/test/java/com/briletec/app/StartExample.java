/*
 * Prints what a launched MainActivity answers instead of asserting it: first the sorted channel
 * names, then each reply to a few channel calls, labelled by send as notImplemented, error or
 * success.
 */
package com.briletec.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

/**
 * The start: launches MainActivity as Android would (Robolectric plays Android), plays the Dart
 * side for a few calls on its channels and prints what came back. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The TreeSet sorts the names, so the printed list is the same on every run.
        System.out.println("channels: " + new TreeSet<>(activity.channels.keySet()));
        send(activity, "briletec/link", "open", "url", "https://example.com/");
        // The https open is expected to start an activity; if none was started, opened is null and
        // the next line throws.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println("  started: " + opened.getAction() + " " + opened.getData());
        // The outcome for the plain http URL is only printed, so whatever it answers does not fail
        // the run.
        send(activity, "briletec/link", "open", "url", "http://example.com/");
        send(activity, "briletec/tts", "available");
    }

    private static void send(MainActivity activity, String channel, String method, Object... arguments) {
        Dart reply = Dart.call(activity, channel, method, arguments);
        // notImplemented is checked first, then a non-null error code; any other reply is shown as
        // a success with its value.
        String answer = reply.notImplemented ? "notImplemented"
                : reply.error != null ? "error " + reply.error + ": " + reply.message : "success " + reply.value;
        System.out.println(channel + " " + method + " " + Arrays.toString(arguments) + " -> " + answer);
    }
}
