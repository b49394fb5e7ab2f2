/*
 * Gathers file helpers for the app's folder on external storage: fixed subfolder paths, creation
 * of the image folder, deletion of a folder's contents, saving bitmaps as PNG, resolving a display
 * name from a Uri, and cleaning file names. All methods are static and share only the path
 * constants.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtility {
    static final String LOG_TAG = "EISDIG_FileUtility";



    /**
     * File normalizes the doubled separator that File.separator and the leading slash produce.
     */
    public static final File APP_DIR = new File(Environment.getExternalStorageDirectory() + File.separator + "/eisdigital");

    public static final File LOG_DIR = new File(APP_DIR + "/log");
    public static final File SCREENSHOTS_DIR = new File(APP_DIR + "/screenshots");
    public static final File SERVER_IMAGES_DIR = new File(APP_DIR + "/server_images");
    public static final File TEMP = new File(APP_DIR + "/temp");
    public static final File COMMENT_SEND_AUDIO = new File(APP_DIR + "/comment_audio_send");
    public static final File COMMENT_DOWNLOAD_AUDIO = new File(APP_DIR + "/comment_audio_download");


    public static void createServerImagesDIR() {
        // mkdir creates only one level, so the app folder must be created before its subfolder.
        if (!APP_DIR.exists()) APP_DIR.mkdir();
        if (!SERVER_IMAGES_DIR.exists()) SERVER_IMAGES_DIR.mkdir();
    }



    /**
     * Deletes only the direct children; File.delete returns false for a non-empty subfolder, so
     * nested content is left in place. A null path or a non-directory is ignored.
     */
    public static void deleteAllFiles(File dir) {
        try {
            if (dir == null || !dir.isDirectory()) {
                return;
            }
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    try {
                        new File(dir, children[i]).delete();
                    } catch (Throwable t) {
                        Log.e(LOG_TAG, "ERROR in deleting files at " + dir + " : Exception: " + t);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR in deleting files at " + dir + " : Exception: " + e);
        }
    }

    /**
     * Returns null when writing fails. The folder must already exist, so createServerImagesDIR
     * should run first. PNG is lossless, so the quality value 100 has no effect.
     */
    public static File storeServerImages(Bitmap bmp, String fileName) {
        File imageFile = new File(SERVER_IMAGES_DIR, fileName);
        try {
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Log.e(LOG_TAG, "ERROR while Store server images at " + SERVER_IMAGES_DIR + " : Exception: " + e);
            e.printStackTrace();
            imageFile = null;
        }
        return imageFile;
    }

    public static String getFileName(Context context, Uri uri) throws Exception {
        String dataPath = uri.toString();
        String displayName = null;
        File dataFile = new File(dataPath);
        if (dataPath.startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (dataPath.startsWith("file://")) {
            displayName = dataFile.getName();
        }
        return displayName;
    }

    /**
     * The lookbehind matches everything after the first dot, so "a.tar.gz" gives "tar.gz" and a
     * string without a dot gives "". The pattern is compiled again on every call.
     */
    public static String getExtension(String uri) {
        Pattern EXTENSION_PATTERN = Pattern.compile("(?<=\\.).*$");
        Matcher matcher = EXTENSION_PATTERN.matcher(uri);
        if (matcher.find()) {
            return matcher.group();
        } else
            return "";
    }

    public static String fileNameReplace(String fileName){
        // Whitespace and square brackets become underscores first, so "my file[1]" becomes
        // "my_file_1_".
        fileName = fileName.replaceAll("\\s", "_").replace("[","_").replace("]","_");
        String illegalCharPattern = "[*!\\\\\\\"#$%&'()*-+\\s,:;<=>?@\\\\\\\\^`\\\\{|\\\\}~\\\\\\\\[\\\\]\\\\/]";
        fileName = fileName.replaceAll(illegalCharPattern, "_");


        // Each replace makes a single left-to-right pass, so runs shrink step by step: "a____b"
        // becomes "a_b", and five underscores become "__" and then "_".
        return fileName.replace("____","_").replace("___","_").replace("__","_");
    }
}
