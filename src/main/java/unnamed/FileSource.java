/*
 * Returns a new stream to the file on every call. readJpeg needs this because it opens the picture
 * twice, once for the bounds and once for the decode.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Opens the camera's picture file for ImageUtils.readJpeg.
 */
public final class FileSource implements Callable<InputStream> {

    public final File file;

    public FileSource(File file) {
        this.file = file;
    }

    @Override // java.util.concurrent.Callable
    public final InputStream call() throws Exception {
        return new FileInputStream(file);
    }
}
