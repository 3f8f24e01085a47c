/*
 * Drives the "briletec/tts" channel of a launched MainActivity by playing the Dart side with
 * Dart.call, then checks what the Robolectric TextToSpeech shadow saw. Each test starts with an
 * engine whose init has not fired. initWithKorean completes that init through the listener the
 * activity registered, so calls made before it take the queued path held in pendingSpeech. Engine
 * state is read back through the shadow, and the rate through a private field of the engine.
 */
package com.briletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

    /**
     * Channel name shared by every call in this class.
     */
    private static final String TTS = "briletec/tts";
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() runs the activity through create, start and resume, so it has built its
        // TextToSpeech but the init listener has not been called yet.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Korean is registered as available before the listener fires, so a ko-KR request can be
     * applied. The status goes straight to the activity's onInit, which lets each test choose
     * SUCCESS or ERROR.
     */
    private void initWithKorean(int status) {
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN);
        shadowOf(activity.tts).getOnInitListener().onInit(status);
    }

    private int engineRate() {
        // The engine keeps its rate in the private Bundle mParams, which has no public getter, so
        // it is read by reflection; getInt answers 0 if the key is absent.
        Bundle params = ReflectionHelpers.getField(activity.tts, "mParams");
        return params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE);
    }

    private Map lastResult() {
        // The reply value is expected to be a map with "state" and "error" keys describing the
        // last utterance.
        return (Map) Dart.call(activity, TTS, "lastResult").value;
    }

    @Test
    public void speechSentBeforeInitIsSpokenOnceTheEngineIsReady() {
        Dart.call(activity, TTS, "speak", "text", "안녕하세요", "rate", 1.5d, "lang", "ko-KR");
        // Before init the channel reports unavailable while the speak request waits.
        assertEquals(false, Dart.call(activity, TTS, "available").value);
        initWithKorean(TextToSpeech.SUCCESS);
        assertEquals("안녕하세요", shadowOf(activity.tts).getLastSpokenText());
        // A rate multiplier of 1.5 is expected to reach the engine as 150.
        assertEquals(150, engineRate());
        assertEquals(Locale.forLanguageTag("ko-KR"), shadowOf(activity.tts).getCurrentLanguage());
        assertEquals(true, Dart.call(activity, TTS, "available").value);
        // Once the request is spoken it is cleared, so it cannot be spoken again.
        assertNull(activity.pendingSpeech);
    }

    @Test
    public void failedInitKeepsTheSpeechQueued() {
        Dart.call(activity, TTS, "speak", "text", "hi");
        // A failed init leaves the request in pendingSpeech and speaks nothing.
        initWithKorean(TextToSpeech.ERROR);
        assertEquals(false, Dart.call(activity, TTS, "available").value);
        assertEquals("hi", activity.pendingSpeech.text);
        assertNull(shadowOf(activity.tts).getLastSpokenText());
    }

    @Test
    public void readyEngineSpeaksAtOnceSkipsBlankTextAndFloorsTheRate() {
        initWithKorean(TextToSpeech.SUCCESS);
        Dart blank = Dart.call(activity, TTS, "speak", "text", "  ");
        // Whitespace-only text still gets exactly one reply, with no error, but nothing reaches
        // the engine.
        assertEquals(1, blank.answers);
        assertNull(blank.error);
        assertNull(shadowOf(activity.tts).getLastSpokenText());
        Dart.call(activity, TTS, "speak", "text", "hi", "rate", 0.0d);
        assertEquals("hi", shadowOf(activity.tts).getLastSpokenText());
        // A rate of 0.0 is raised to a floor that reaches the engine as 10.
        assertEquals(10, engineRate());
    }

    @Test
    public void synthesizeToFileAnswersThePathOrItsError() {
        // Before init, synthesizeToFile answers the NOT_READY error instead of a path.
        assertEquals("NOT_READY", Dart.call(activity, TTS, "synthesizeToFile", "text", "hi").error);
        initWithKorean(TextToSpeech.SUCCESS);
        // With the name "clip", the reply is the absolute path of tts_ab/clip.wav under the
        // external files directory, and that file must exist afterwards.
        File expected = new File(activity.getExternalFilesDir(null), "tts_ab/clip.wav");
        assertEquals(expected.getAbsolutePath(), Dart.call(activity, TTS, "synthesizeToFile", "text", "hi", "name", "clip").value);
        assertTrue(expected.exists());
        // Blank text is refused with NOT_READY as well, even though the engine is ready.
        assertEquals("NOT_READY", Dart.call(activity, TTS, "synthesizeToFile", "text", " ").error);
        // An engine that can't take the request answers ERROR (-1); Robolectric's always answers 0.
        activity.tts = new TextToSpeech(activity, status -> { }) {
            @Override
            public int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) {
                return TextToSpeech.ERROR;
            }
        };
        Dart failed = Dart.call(activity, TTS, "synthesizeToFile", "text", "hi");
        // A failing synthesizeToFile result becomes SYNTH_FAIL, with the engine's code carried in
        // the message as code=-1.
        assertEquals("SYNTH_FAIL", failed.error);
        assertEquals("code=-1", failed.message);
    }

    @Test
    public void lastResultFollowsTheUtteranceAndStopStopsTheEngine() {
        initWithKorean(TextToSpeech.SUCCESS);
        // The shadow will report -3 for the next synthesis, which lastResult then shows as state
        // "error" with "code=-3".
        shadowOf(activity.tts).simulateSynthesizeToFileResult(-3);
        Dart.call(activity, TTS, "synthesizeToFile", "text", "hi");
        assertEquals("error", lastResult().get("state"));
        assertEquals("code=-3", lastResult().get("error"));
        Dart.call(activity, TTS, "speak", "text", "hi");
        // A new speak resets the result to "idle" and clears the old error before the engine
        // reports back.
        assertEquals("idle", lastResult().get("state"));
        assertNull(lastResult().get("error"));
        // Running the main looper delivers the shadow's completion callback, which moves the state
        // to "done".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("done", lastResult().get("state"));
        Dart.call(activity, TTS, "stop");
        assertTrue(shadowOf(activity.tts).isStopped());
    }
}
