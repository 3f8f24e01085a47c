/*
 * Maps a Dart-side asset name to its path in the app's assets, so "sounds/tap.wav" becomes
 * "flutter_assets/sounds/tap.wav".
 */
package unnamed;

/**
 * Finds the assets that come with the Dart side's bundle.
 */
public final class AssetLoader {
    /**
     * The key under which a bundled asset lies in the app's assets.
     */
    public final String lookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
