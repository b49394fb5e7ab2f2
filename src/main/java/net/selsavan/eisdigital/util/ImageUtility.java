/*
 * Turns Base64 text, local files and URLs into Bitmaps, and shows the institution logo from the
 * server images folder in an ImageView. setInstLogo builds the logo path from the stored
 * institution code and relies on fileToBitmap, which reads each file twice: once to measure it and
 * once to decode a downsampled copy. Failures are logged and come back as null or false rather
 * than as exceptions.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.selsavan.eisdigital.base.service.PrefHelper;

public class ImageUtility {

    final static String LOG_TAG = "EISDig_ImageUtil";

    public static Bitmap stringToBitMap(String encodedString) {
        // The text is decoded to raw bytes and parsed by BitmapFactory, which returns null when
        // the bytes are not a supported image.
        byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
    }

    public static Bitmap fileToBitmap(File file) {
        final BitmapFactory.Options options;
        int REQUIRED_SIZE = 512;
        try {
            //Decode image size
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(file)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }

            //find the correct scale value. It should be the power of 2
            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            // Halves both sides while each would stay at least 512 after halving; e.g. 3000x2000
            // becomes 1500x1000 with scale 2, then 500 < 512 stops it. If measuring failed,
            // outWidth is negative and scale stays 1.
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            // A new stream is needed because the bounds pass has already read the first one.
            try (FileInputStream imageStream = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(imageStream, null, options2);
            }

        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "" + e);
        } catch (IOException e) {
            Log.e(LOG_TAG, "" + e);
        }
        return null;
    }

    public static boolean setInstLogo(Context context, ImageView imageView) {
        // True only when instAppLogo_<instCode>.png exists and decodes to a non-null bitmap;
        // otherwise the ImageView is left untouched.
        File file = new File(FileUtility.SERVER_IMAGES_DIR, "instAppLogo_" + PrefHelper.get(context).getInstCode() + ".png");

        if (file.exists()) {
            Bitmap bitmap = fileToBitmap(file);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return true;
            }
        } else {
            Log.i(LOG_TAG, "Inst App Logo not found on device folder.");
        }

        return false;
    }

    public static Bitmap getBitmapByUrl(String srcUrl) {
        Bitmap myBitmap = null;
        try {

            // A URL ending in "null", as concatenating a null value produces, is skipped without a
            // connection; a null srcUrl throws a NullPointerException here, which the catch below
            // turns into a null result.
            if (srcUrl.endsWith("null")) {
                Log.e(LOG_TAG, "ERROR Skipping convert url to image because url ends with null: " + srcUrl);
                return null;
            }

            URL url = new URL(srcUrl);
            URLConnection connection = url.openConnection();
            try (InputStream input = connection.getInputStream()) {
                myBitmap = BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR during convert to Bitmap URL:" + srcUrl + " " + e.getMessage());
        }
        return myBitmap;
    }

}
