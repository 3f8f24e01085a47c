/*
 * Each listener is bound to the one MediaPlayer it was created for. The activity's mediaPlayer
 * field and playing flag are the state it shares with the prepared and error listeners. Completion
 * leaves mediaPlayer itself set.
 */
package unnamed;

import android.media.MediaPlayer;

import com.briletec.app.MainActivity;

/**
 * Clears playing when the current player reaches the end. source is 0 for a file, 1 for an asset.
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {

    public final MainActivity activity;
    public final MediaPlayer player;
    public final int source;

    public PlayerCompletionListener(MainActivity activity, MediaPlayer player, int source) {
        this.activity = activity;
        this.player = player;
        this.source = source;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public final void onCompletion(MediaPlayer mp) {
        // Compares by identity, so a completion from a player that was already replaced leaves the
        // newer player's playing flag alone.
        if (activity.mediaPlayer == player) {
            activity.playing = false;
        }
    }
}
