/*
 * Like FileSource, it opens a new stream on every call, which readJpeg's two-pass decode needs.
 * openInputStream may throw FileNotFoundException for a uri it can't open, and readJpeg lets that
 * propagate.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Opens a picked picture's content uri through the content resolver for ImageUtils.readJpeg.
 */
public final class UriSource implements Callable<InputStream> {

    public final Context context;
    public final Uri uri;

    public UriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override // java.util.concurrent.Callable
    public final InputStream call() throws Exception {
        return context.getContentResolver().openInputStream(uri);
    }
}
