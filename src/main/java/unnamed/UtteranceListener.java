/*
 * Turns the engine's progress callbacks into the activity's ttsState and ttsError strings. Nothing
 * here clears ttsError, so after a later success it still holds the last failure's code.
 */
package unnamed;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.briletec.app.MainActivity;

/**
 * Keeps the activity's ttsState ("speaking", "done" or "error") and, on a failure, its
 * ttsError ("code=<n>") up to date; lastResult reports both.
 */
public final class UtteranceListener extends UtteranceProgressListener {

    public final MainActivity activity;

    public UtteranceListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
        activity.ttsState = "speaking";
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String utteranceId) {
        activity.ttsState = "done";
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
        // The older one-argument form passes the generic TextToSpeech.ERROR, so ttsError becomes
        // "code=-1".
        onError(utteranceId, TextToSpeech.ERROR);
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId, int errorCode) {
        activity.ttsState = "error";
        activity.ttsError = "code=" + errorCode;
    }
}
