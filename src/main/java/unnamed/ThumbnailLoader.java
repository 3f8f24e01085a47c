/*
 * Wraps ContentResolver.loadThumbnail, which exists only from API 29, so callers on older releases
 * must not reach it. The null argument passes no CancellationSignal, so the decode can't be
 * cancelled.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;

import java.io.IOException;

public final class ThumbnailLoader {
    /**
     * The framework's thumbnail decode (API 29+), fitted inside size.
     */
    public static Bitmap loadThumbnail(ContentResolver resolver, Uri uri, Size size) throws IOException {
        return resolver.loadThumbnail(uri, size, null);
    }
}
