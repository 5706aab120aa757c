/*
 * Tests MyHelper against a plain Activity on an offline host: network detection, power-of-two
 * sampling and cropping of a picture file, resolving a content URI to a file path, and parsing
 * numeric preference strings. picture writes a four-colour PNG to the cache dir so that the corner
 * pixels show which part of it survived a crop. Gallery is a minimal ContentProvider registered
 * under the "gallery" authority for the URI test.
 */
package de.lanrotro.infraredheater.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;

import de.lanrotro.infraredheater.Host;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyHelperTest {
    private Activity activity;
    private MyHelper helper;

    @Before
    public void setUp() {
        Host.prepare(false);
        activity = Robolectric.buildActivity(Activity.class).create().get();
        helper = new MyHelper(activity);
    }

    @Test
    public void onlyAConnectedWifiOrMobileNetworkCounts() {
        // Only a connected WiFi or mobile network counts; setNetworks(ETHERNET) connects ethernet
        // but leaves both of those disconnected.
        assertFalse(helper.isNetworkConnected());
        Host.setNetworks(ConnectivityManager.TYPE_ETHERNET);
        assertFalse(helper.isNetworkConnected());
        Host.setNetworks(ConnectivityManager.TYPE_WIFI);
        assertTrue(helper.isNetworkConnected());
        Host.setNetworks(ConnectivityManager.TYPE_MOBILE);
        assertTrue(helper.isNetworkConnected());
    }

    /** A 400x300 picture in four quarters: red, blue above; green, yellow below. */
    private String picture() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Quarter i sits at column i % 2 and row i / 2; for i = 3 that is (200,150)-(400,300),
            // yellow.
            canvas.drawRect(i % 2 * 200, i / 2 * 150, i % 2 * 200 + 200, i / 2 * 150 + 150, paint);
        }
        File file = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void assertCorners(Bitmap bitmap, int width, int height, int topLeft, int bottomRight) {
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
        assertEquals(topLeft, bitmap.getPixel(0, 0));
        assertEquals(bottomRight, bitmap.getPixel(width - 1, height - 1));
    }

    @Test
    public void picturesAreSampledByPowersOfTwoAndCroppedByTheirAlignments() throws Exception {
        String file = picture();
        // Requesting 100x100 samples by 2 to 200x150 with no crop; with the flag set, a centred
        // 150x150 crop keeps red at (25,0) and yellow at the far corner.
        assertCorners(helper.samplePicture(file, 100, 100), 200, 150, Color.RED, Color.YELLOW);
        assertCorners(helper.samplePicture(file, 150, 150, true), 150, 150, Color.RED, Color.YELLOW);
        // Right/bottom alignment takes x 100-199 and y 50-149 of the 200x150 sample, so the
        // top-left is blue; left/top takes x 0-99 and y 0-99, so the bottom-right is green.
        assertCorners(helper.samplePicture(file, 100, 100, MyHelper.PICTURECROP_RIGHT, MyHelper.PICTURECROP_BOTTOM), 100, 100, Color.BLUE, Color.YELLOW);
        assertCorners(helper.samplePicture(file, 100, 100, MyHelper.PICTURECROP_LEFT, MyHelper.PICTURECROP_TOP), 100, 100, Color.RED, Color.GREEN);
        // For 500x200 nothing is sampled away, the width stays at 400, and bottom alignment keeps
        // y 100-299.
        assertCorners(helper.samplePicture(file, 500, 200, MyHelper.PICTURECROP_RIGHT, MyHelper.PICTURECROP_BOTTOM), 400, 200, Color.RED, Color.YELLOW);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // From 4000x3000, a 500x500 request gives 4, while 2000x500 and 5000x5000 both give 1.
        assertEquals(4, MyHelper.inSampleSize(options, 500, 500));
        assertEquals(1, MyHelper.inSampleSize(options, 2000, 500));
        assertEquals(1, MyHelper.inSampleSize(options, 5000, 5000));
    }

    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns a cursor with the requested columns and one path row only for /images/1, empty
         * otherwise; the other operations do nothing.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getPath().equals("/images/1")) {
                cursor.addRow(new Object[] {"/sdcard/DCIM/1.jpg"});
            }
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aGalleryUriGivesItsFilePath() {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        // A known id resolves to its path, and an id with no row gives null.
        assertEquals("/sdcard/DCIM/1.jpg", helper.getFilename(Uri.parse("content://gallery/images/1")));
        assertNull(helper.getFilename(Uri.parse("content://gallery/images/2")));
    }

    @Test
    public void onlyPlainNumbersUpToTheMaximumAreRead() {
        // Plain digits from 0 up to the default maximum of 100 parse, with surrounding spaces
        // trimmed; passing a maximum of 150 allows 150.
        assertEquals(0, MyHelper.getPrefsStringToInt("0"));
        assertEquals(42, MyHelper.getPrefsStringToInt("42"));
        assertEquals(7, MyHelper.getPrefsStringToInt(" 7 "));
        assertEquals(100, MyHelper.getPrefsStringToInt("100"));
        assertEquals(150, MyHelper.getPrefsStringToInt("150", 150));
        // Leading zeros, a sign, a value above the maximum, words and an empty string all give 0.
        for (String value : new String[] {"007", "-1", "101", "ten", ""}) {
            assertEquals(0, MyHelper.getPrefsStringToInt(value));
        }
    }
}
