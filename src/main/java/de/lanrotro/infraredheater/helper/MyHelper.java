package de.lanrotro.infraredheater.helper;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class MyHelper {
    // PUBLIC CONSTANTS
    public static final int PICTURECROP_LEFT = 0;
    public static final int PICTURECROP_TOP = 0;
    public static final int PICTURECROP_BOTTOM = 2;
    public static final int PICTURECROP_RIGHT = 2;
    public static final int PICTURECROP_CENTER = 1;

    // PRIVATE CONSTANTS
    private static final String APP_TAG = "de.lanrotro.helper";

    // OBJECTS
    private Activity activity;

    /**
     * constructur
     * @param newActivity the current activity
     */
    public MyHelper(Activity newActivity) {
        Log.d(APP_TAG, "init");
        this.activity = newActivity;
    }


    /**
     * check if the device is connected to a network (wlan or mobile)
     * @return boolean
     */
    public boolean isNetworkConnected() {
        boolean isNetworkWLAN = false;
        boolean isNetworkMobile = false;

        // Counts as connected only if an interface of type WIFI or MOBILE reports connected; other
        // types such as ethernet are ignored.
        ConnectivityManager cm =(ConnectivityManager) this.activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni: netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()) {
                    isNetworkWLAN = true;
                    Log.d(APP_TAG, "connection found: wifi");
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()) {
                    isNetworkMobile = true;
                    Log.d(APP_TAG, "connection found: mobile");
                }
        }

        return isNetworkWLAN || isNetworkMobile;
    }

    /**
     * resize a picture to preferences
     *
     * @param imageFilename
     * @param destWidth
     * @param destHeight
     * @return Bitmap
     */
    public Bitmap samplePicture(String imageFilename, int destWidth, int destHeight) {
        // -1 for both aligns means no cropping, only sampling.
        return samplePicture(imageFilename, destWidth, destHeight, -1, -1);
    }

    /**
     *
     * @param imageFilename
     * @param destWidth
     * @param destHeight
     * @param doCrop - MyHelper.PICTURECROP_[..]
     * @return bitmap
     */
    public Bitmap samplePicture(String imageFilename, int destWidth, int destHeight, boolean doCrop) {
        if (doCrop) {
            // Crops to the exact requested size, centred on both axes.
            return samplePicture(imageFilename, destWidth, destHeight, PICTURECROP_CENTER, PICTURECROP_CENTER);
        } else {
            return samplePicture(imageFilename, destWidth, destHeight, -1, -1);
        }

    }


    /**
     * resize a picture to the requested sized (minimum) and allow to crop it
     *
     * @param imageFilename
     * @param destWidth
     * @param destHeight
     * @param horizontalAlign - MyHelper.PICTURECROP_[..]
     * @param verticalAlign - MyHelper.PICTURECROP_[..]
     * @return Bitmap
     */
    public Bitmap samplePicture(String imageFilename, int destWidth, int destHeight, int horizontalAlign, int verticalAlign) {
        Log.d(APP_TAG, "samplePicture(f="+imageFilename+"/ w="+destWidth+" / h="+destHeight+" / cx="+horizontalAlign+" / cy="+verticalAlign+")");

        Bitmap bitmap;
        BitmapFactory.Options bitmapOptions;

        bitmapOptions = new BitmapFactory.Options();
        // First pass reads only the image size into outWidth and outHeight without allocating
        // pixels, so inSampleSize can be worked out before the real decode.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilename, bitmapOptions);

        // calculate "sample-size"
        bitmapOptions.inSampleSize = inSampleSize(bitmapOptions, destWidth, destHeight);
        bitmapOptions.inJustDecodeBounds = false;

        // Decoded size is at least the requested size on both sides, so cropping can cut out
        // destWidth x destHeight.
        bitmap = BitmapFactory.decodeFile(imageFilename, bitmapOptions);

        // Cropping runs only when both aligns are set; one -1 disables it.
        if (horizontalAlign != -1 && verticalAlign != -1) {
            bitmap = cropPicture(bitmap, destWidth, destHeight, horizontalAlign, verticalAlign);
        }

        return bitmap;
    }

    /**
     * crop a given picture on its center or right or bottom or its border
     *
     * @param srcBitmap
     * @param destWidth
     * @param destHeight
     * @param horizontalAlign - MyHelper.PICTURECROP_[..]
     * @param verticalAlign - MyHelper.PICTURECROP_[..]
     * @return Bitmap
     */
    public Bitmap cropPicture(Bitmap srcBitmap, int destWidth, int destHeight, int horizontalAlign, int verticalAlign) {
        Bitmap bitmap = srcBitmap;
        int imageLeft = 0, imageTop = 0;

        // A zero target size or a bitmap already at the target size is returned unchanged.
        if (destWidth != 0 && destHeight != 0 && (bitmap.getWidth() != destWidth || bitmap.getHeight() != destHeight)) {
            Log.d(APP_TAG, "cropPicture(w="+destWidth+" / h="+destHeight+" / cx="+horizontalAlign+" / cy="+verticalAlign+")");
            // A side smaller than the target is kept whole.
            destWidth = Math.min(destWidth, bitmap.getWidth());
            destHeight = Math.min(destHeight, bitmap.getHeight());

            if (horizontalAlign == PICTURECROP_CENTER) {
                // Centre offset, e.g. width 1000, destWidth 600 gives left 200.
                imageLeft = (int) ((bitmap.getWidth() / 2.0f) - (destWidth / 2.0f));
            } else if (horizontalAlign == PICTURECROP_RIGHT) {
                // Keeps the right or bottom edge.
                imageLeft = (bitmap.getWidth() - destWidth);
            }

            if (verticalAlign == PICTURECROP_CENTER) {
                imageTop = (int) ((bitmap.getHeight() / 2.0f) - (destHeight / 2.0f));
            } else if (verticalAlign == PICTURECROP_BOTTOM) {
                imageTop = (bitmap.getHeight() - destHeight);
            }

            // LEFT and TOP both equal 0, so any other align value keeps offset 0 and crops from
            // that edge.
            bitmap = Bitmap.createBitmap(bitmap, imageLeft, imageTop, destWidth, destHeight);
        } else {
            Log.d(APP_TAG, "cropPicture(w="+destWidth+" / h="+destHeight+" / cx="+horizontalAlign+" / cy="+verticalAlign+") -> false");
        }

        return bitmap;
    }

    /**
     * return the filename of the selected picture (from galerie)
     *
     * @param photoURI
     * @return String
     */
    public String getFilename(Uri photoURI) {
        Log.d(APP_TAG, "getFilename()");

        String picturePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Returns null if the query gives no cursor or no row.
        Cursor cursor = this.activity.getContentResolver().query(photoURI, filePathColumn, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();
        }

        return picturePath;
    }

    /**
     * returns the sample-factor based on current image-size to needed size (minimum)
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return int
     */
    public static int inSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        Log.d(APP_TAG, "inSampleSize()");

        int sampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        // double the sample-size as long as both halved sides stay larger than requested
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            // The sample size stays a power of two; it doubles while both halved sides stay above
            // the request, e.g. 4000x3000 for 500x500 gives 4, decoding 1000x750.
            while ((halfHeight / sampleSize) > reqHeight && (halfWidth / sampleSize) > reqWidth) {
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    public static int getPrefsStringToInt(String prefValue) {
        return getPrefsStringToInt(prefValue, 100);
    }

    /**
     * Accepts only plain decimal strings from 0 to maxValue; anything else, like "007", "-1" or a
     * larger number, gives 0. A null value throws.
     */
    public static int getPrefsStringToInt(String prefValue, int maxValue) {
        int returnValue = 0;
        prefValue = prefValue.trim();

        for (int i = 0; i <= maxValue; i++) {
            if (Integer.toString(i).equals(prefValue)) {
                returnValue = i;
                Log.d(APP_TAG, "getPrefsStringToInt(s="+prefValue+" / i="+Integer.toString(i)+")");
                break;
            }
        }

        return returnValue;
    }

}
