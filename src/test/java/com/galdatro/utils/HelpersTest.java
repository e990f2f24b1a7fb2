/*
 * Exercises static helpers against Robolectric's Android. ImageHelper starts pick and capture
 * intents, then scales, saves, reloads and encodes bitmaps; other helpers give name colors, avatar
 * initials, a timestamped file log and tagged log lines. The image test uses one file, photo.png,
 * for the camera intent, the saved bitmap and the later reads, so those steps must run in this
 * order.
 */
package com.galdatro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.galdatro.network.ImageLoaderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void imagePickingResizingSavingAndBase64() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageHelper.selectImageFromGallery(activity);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(ImageHelper.SELECT_IMAGE_FROM_GALLERY_CODE, pick.requestCode);
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        ImageHelper.takeImageFromCamera(activity, photo.getPath());
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told to write to a content URI from the app's file provider, with the
        // file's path under the external storage root, rather than to a plain file URI.
        assertEquals("content://com.galdatro.ejiga.fileprovider/external/photo.png", camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The longer side is scaled to the limit and the other side keeps the ratio: 400 × 300
        // with a limit of 100 gives 100 × 75, and the portrait 300 × 400 gives 75 × 100.
        Bitmap resized = ImageHelper.resizeBitmap(wide, 100);
        assertEquals(100, resized.getWidth());
        assertEquals(75, resized.getHeight());
        resized = ImageHelper.resizeBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 100);
        assertEquals(75, resized.getWidth());
        assertEquals(100, resized.getHeight());
        // An image already within the limit, 50 × 40, keeps its size.
        assertEquals(50, ImageHelper.resizeBitmap(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888), 100).getWidth());

        ImageHelper.saveBitmapToSD(wide, photo.getPath());
        assertEquals(400, ImageHelper.getBitmapFromPath(photo.getPath()).getWidth());
        Bitmap sampled = ImageHelper.getBitmapFromPathAndResize(photo.getPath(), 100);
        // Loading with a limit of 100 returns 200 × 150, half of the stored 400 × 300, so this
        // path reduces by sampling and does not land on the limit exactly as resizeBitmap does.
        assertEquals(200, sampled.getWidth());
        assertEquals(150, sampled.getHeight());
        byte[] jpeg = Base64.decode(ImageHelper.toBase64(photo.getPath()), Base64.DEFAULT);
        // The first two bytes are the JPEG start-of-image marker, so toBase64 re-encodes the
        // stored PNG as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // A sized load of an item without a picture completes.
        ImageView view = new ImageView(activity);
        // A load with a null address must still complete, and the requested scale type is applied
        // to the view anyway.
        new ImageLoaderHelper(activity, false, false).load(view, null, 100, 100, ImageView.ScaleType.CENTER_CROP);
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
    }

    @Test
    public void colorsInitialsFileLogAndLog() throws Exception {
        ColorHelper colors = new ColorHelper();
        // getColor returns the same color for the same name, taken from the colors list.
        assertEquals(colors.getColor("Sara"), colors.getColor("Sara"));
        assertTrue(colors.colors.contains(colors.getColor("Sara")));
        int first = ColorHelper.randomStaticColor();
        // The first value is absent from the next 19 calls and comes back on the 21st, so
        // randomStaticColor walks a fixed cycle of 20 values.
        for (int i = 1; i < 20; i++)
            assertNotEquals(first, ColorHelper.randomStaticColor());
        assertEquals(first, ColorHelper.randomStaticColor());

        // Only the first and last words give initials, joined by a zero-width non-joiner (U+200C);
        // surrounding spaces are trimmed, and a single word gives a single letter. The copy in the
        // ejiga package behaves the same on Persian names.
        assertEquals("A\u200cK", AvatarHelper.avatarText(" Ali Reza Karimi "));
        assertEquals("S", AvatarHelper.avatarText("Sara"));
        assertEquals("ع\u200cم", com.galdatro.ejiga.utils.AvatarHelper.avatarText("علی محمدی"));
        assertEquals("S", com.galdatro.ejiga.utils.AvatarHelper.avatarText(" Sara "));

        // writeToFile appends to app/<name>.txt under external storage, and the folder is made
        // here beforehand.
        File log = new File(Environment.getExternalStorageDirectory(), "app/trace.txt");
        log.getParentFile().mkdirs();
        Debug.writeToFile("trace", "first", true);
        Debug.writeToFile("trace", "hidden", false);
        Debug.writeToFile("trace", "second", true);
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        // Each enabled entry is a date and time, an arrow, the text and then a line of dashes; a
        // false flag writes nothing.
        assertTrue(text.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d -> first\n-+\n.* -> second\n-+\n"));
        assertFalse(text.contains("hidden"));

        ShadowLog.clear();
        LogHelper.d("a", 1, null);
        LogHelper.e("failed");
        // d writes each argument followed by " *** " under the dorfak_log tag, printing null as
        // the word null, and e logs at error level.
        assertEquals("a *** 1 *** null *** ", ShadowLog.getLogsForTag("dorfak_log").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("dorfak_log").get(1).type);
    }
}
