/*
 * Runs the deferred part of a play request. A speed or seek sent while the player was still
 * preparing waits in the activity's pending fields, and is applied here, in that order, before
 * start.
 */
package unnamed;

import android.media.MediaPlayer;

import com.briletec.app.MainActivity;

/**
 * Starts playback once the player is prepared, after the pending speed and seek. A player that is
 * no longer the activity's current one is left alone. source is 0 for a file, 1 for an asset.
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    public final MainActivity activity;
    public final MediaPlayer player;
    public final int source;

    public PlayerPreparedListener(MainActivity activity, MediaPlayer player, int source) {
        this.activity = activity;
        this.player = player;
        this.source = source;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mp) {
        // A stale player that finishes preparing after it was replaced must not start, and must
        // not use up the pending values meant for the new player.
        if (activity.mediaPlayer != player) {
            return;
        }
        activity.applyPlaybackSpeed(player, null);
        Integer position = activity.pendingPosition;
        // Cleared so the seek is applied only once; AudioTest checks that pendingPosition is null
        // after preparation.
        activity.pendingPosition = null;
        if (position != null) {
            player.seekTo(position);
        }
        player.start();
        activity.playing = true;
    }
}
