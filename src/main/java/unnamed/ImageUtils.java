/*
 * Turns a picture source into JPEG bytes whose longer edge is at most MAX_EDGE. readJpeg calls the
 * source twice: first it reads only the bounds, then it decodes with a power-of-two sample size
 * and finishes with an exact scale. decode closes every stream it opens.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

public final class ImageUtils {

    // A picture returned by readJpeg fits inside MAX_EDGE×MAX_EDGE, as the gallery fallback does.
    public static final int MAX_EDGE = 2200;

    /**
     * Clamps from below only: atLeast(0.3f, 0.5f) is 0.5f and atLeast(2f, 0.5f) is 2f.
     */
    public static float atLeast(float value, float min) {
        return value < min ? min : value;
    }

    /**
     * Closes closeable after throwable ended its use. A failure to close is added to throwable as
     * suppressed, so throwable stays the one that is reported.
     */
    public static void closeFinally(AutoCloseable closeable, Throwable throwable) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            throwable.addSuppressed(closeFailure);
        }
    }

    /**
     * Decodes the picture that source opens and returns it as JPEG bytes, scaled down to fit
     * inside MAX_EDGE×MAX_EDGE; null when it can't be decoded.
     */
    public static byte[] readJpeg(Callable<InputStream> source) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This pass fills only outWidth and outHeight; no bitmap is returned.
        decode(source, bounds);
        int edge = Math.max(bounds.outWidth, bounds.outHeight);
        // A source that can't be read leaves the bounds at -1 or 0, so nothing is decoded.
        if (edge <= 0) {
            return null;
        }
        // Decodes at the largest power-of-two reduction that still keeps MAX_EDGE, to save memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // For a 9000-pixel edge: 9000/2=4500 and 9000/4=2250 are at least 2200, but 9000/8=1125 is
        // not, so the sample size stops at 4 and the decode is about 2250 across.
        while (edge / (options.inSampleSize * 2) >= MAX_EDGE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(source, options);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // The sampled decode can still be over MAX_EDGE (2250 in the example above), so a final
        // scale makes the long edge exactly MAX_EDGE. A 3000x300 picture keeps sample size 1 and
        // becomes 2200x220.
        if (Math.max(w, h) > MAX_EDGE) {
            float scale = (float) MAX_EDGE / Math.max(w, h);
            // Math.max(1, ...) keeps a very thin picture's short edge from rounding to zero, which
            // createScaledBitmap rejects.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        }
        return toJpeg(bitmap);
    }

    public static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100. Any alpha is dropped, because JPEG has none.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static Bitmap decode(Callable<InputStream> source, BitmapFactory.Options options) throws Exception {
        // try-with-resources closes the stream even when decoding throws.
        try (InputStream in = source.call()) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
