/*
 * Runs the photo pick flow end to end. pick starts a camera or gallery activity for a result. The
 * test supplies the picture and delivers the result with receiveResult, and the answer then
 * arrives in the Dart object that pick returned. The cases cover JPEG conversion, the size limit,
 * deletion of the camera file, a busy second pick, cancel and empty results, and the case where no
 * app can pick.
 */
package com.briletec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * If the cache were not cleared, the next test's camera uri would resolve against the previous
     * test's old root.
     */
    @After
    public void forgetProviderRoots() {
        // FileProvider keeps each authority's roots in a static cache; each test has its own cache dir.
        ((Map) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private Dart pick(String source) {
        // With source null no key is sent, and the gallery test expects this to pick from the
        // gallery.
        return source == null ? Dart.call(activity, "briletec/photo", "pick")
                : Dart.call(activity, "briletec/photo", "pick", "source", source);
    }

    // A picture as the camera or gallery app would leave it.
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG input shows that the app re-encodes rather than passing the bytes through. Only the
        // size matters; the pixels stay blank.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap jpegIn(Dart reply) {
        Map result = (Map) reply.value;
        assertEquals("image/jpeg", result.get("mime"));
        byte[] bytes = (byte[]) result.get("bytes");
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void cameraPictureComesBackAsJpeg() throws IOException {
        Dart reply = pick("camera");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // This is the camera's request code; the gallery pick below expects 9002.
        assertEquals(9001, started.requestCode);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.briletec.app.fileprovider", output.getAuthority());
        // Writes the picture to the file the activity shared through its content uri, where the
        // camera app would write it.
        File file = activity.cameraFile;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(64, 48));
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // 64 shows the small picture kept its size, and the check below shows the camera file is
        // deleted once it has been read.
        assertEquals(64, jpegIn(reply).getWidth());
        assertFalse(file.exists());
    }

    @Test
    public void galleryPictureComesBackAsJpegWithinTheSizeLimit() {
        Dart reply = pick(null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9002, started.requestCode);
        // The gallery request is wrapped in a chooser; the inner intent is the actual GET_CONTENT
        // request.
        Intent content = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] picture = png(3000, 300);
        // The resolver will return these bytes for the picked uri. The supplier gives a new stream
        // on each open, which readJpeg's two passes need.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(picture));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap jpeg = jpegIn(reply);
        // 3000/2=1500 would fall below 2200, so the picture is decoded whole and scaled by
        // 2200/3000: 3000 becomes 2200 and 300 becomes 220.
        assertEquals(2200, jpeg.getWidth());
        assertEquals(220, jpeg.getHeight());
    }

    @Test
    public void busyCancelledAndEmptyCameraPicks() throws IOException {
        Dart first = pick("camera");
        // A second pick while the camera pick is still open is refused at once with busy.
        assertEquals("busy", pick("gallery").error);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // A cancel still answers the first call exactly once, with a null success rather than an
        // error.
        assertEquals(1, first.answers);
        assertNull(first.error);
        assertNull(first.value);

        Dart empty = pick("camera");
        File file = activity.cameraFile;
        // An empty file makes decoding fail. The pick then answers decode_failed and still deletes
        // the file.
        file.createNewFile();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("decode_failed", empty.error);
        assertFalse(file.exists());
    }

    @Test
    public void noAppToPickWith() {
        // Robolectric now checks that some app handles each started intent. None is registered, so
        // each pick reports its own no-app error.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("no_camera", pick("camera").error);
        assertEquals("no_gallery", pick("gallery").error);
    }
}
