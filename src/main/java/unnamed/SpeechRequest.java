/*
 * Keeps text, rate and language together, so a request made before the engine is ready can be
 * replayed unchanged.
 */
package unnamed;

/**
 * A speech that waits in MainActivity.pendingSpeech until the engine is ready.
 */
public final class SpeechRequest {

    public final String text;
    public final float rate;
    public final String language;

    public SpeechRequest(String text, float rate, String language) {
        this.text = text;
        this.rate = rate;
        this.language = language;
    }
}
