/*
 * Shares the activity's mediaPlayer field with the prepared and completion listeners, and acts
 * only while its own player is still the current one. AudioTest shows the result: after an error
 * mediaPlayer is null, and a later seek answers false.
 */
package unnamed;

import android.media.MediaPlayer;
import android.util.Log;

import com.briletec.app.MainActivity;

/**
 * Stops and releases the current player on an error, which counts as handled. source is 0 for a
 * file, 1 for an asset.
 */
public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    public final MainActivity activity;
    public final MediaPlayer player;
    public final int source;

    public PlayerErrorListener(MainActivity activity, MediaPlayer player, int source) {
        this.activity = activity;
        this.player = player;
        this.source = source;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        if (activity.mediaPlayer == player) {
            Log.w("BriletecAudio", "播放出错 what=" + what + " extra=" + extra + " source=" + source);
            activity.stopPlayback();
        }
        // Returning true, for a stale player too, stops the framework from also calling the
        // completion listener.
        return true;
    }
}
