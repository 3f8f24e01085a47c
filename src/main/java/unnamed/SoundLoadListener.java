/*
 * Finishes the sound-effect flow that sfxLoad begins. loadedMap maps each sample id back to its
 * asset, loadedSet marks the ids that are ready, and pendingSet holds assets whose play was asked
 * for before loading finished.
 */
package unnamed;

import android.media.SoundPool;
import android.util.Log;

import com.briletec.app.MainActivity;

/**
 * Marks a loaded sound in loadedSet, and plays it if sfxPlay queued its asset in pendingSet.
 */
public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

    public final MainActivity activity;

    public SoundLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override // android.media.SoundPool.OnLoadCompleteListener
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Status 0 is success.
        if (status != 0) {
            Log.w("BriletecSFX", "load failed id=" + sampleId + " status=" + status);
            return;
        }
        activity.loadedSet.add(sampleId);
        Object asset = activity.loadedMap.get(sampleId);
        // remove returns true only once, so a queued play fires a single time even if its asset
        // reports loaded twice.
        if (asset != null && activity.pendingSet.remove(asset)) {
            // Full volume on both sides, priority 1, no loop, normal rate.
            soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }
}
