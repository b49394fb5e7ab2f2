/*
 * Starts a file download from the server through the system DownloadManager and shows toasts for
 * start and failure. download builds a storage name from fileName and the server path, adds the
 * access token to the URL, and enqueues the request into the public Downloads folder. The
 * DownloadManager carries out the download after enqueue returns.
 */
package net.selsavan.eisdigital.base.service;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import net.selsavan.eisdigital.util.FileUtility;
import net.selsavan.eisdigital.util.StringUtility;

public class DownloadDataService {

    Context context;
    final String LOG_TAG = "DownloadDataService";

    public DownloadDataService(Context context) {
        this.context = context;
    }

    /**
     * Spaces in fileName become underscores. If the storage name's extension does not end with the
     * path's extension, that extension is appended. For example, "Term Report" with a path whose
     * extension is "pdf" becomes "Term_Report.pdf". If the path's extension is "", endsWith("") is
     * true and nothing is appended. A blank displayFileName falls back to the storage name.
     */
    public void download(String path, String fileName, String displayFileName){

        try {
            Toast.makeText(context, "Starting download...", Toast.LENGTH_SHORT).show();

            String adjustedFileName = fileName.replaceAll(" ", "_");

            String fileExtOfStoreName = FileUtility.getExtension(adjustedFileName);
            String fileExtOfActualFile = FileUtility.getExtension(path);

            if(!fileExtOfStoreName.endsWith(fileExtOfActualFile)){
                adjustedFileName = adjustedFileName+"."+fileExtOfActualFile;
            }

            if(StringUtility.isEmpty(displayFileName)) {
                displayFileName = adjustedFileName;
            }

            // The token goes into the query string because the DownloadManager fetches this URL
            // itself. The request sets no authorization header.
            String URLString = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + path
                    + "?access_token=" + PrefHelper.get(context).getAccessToken();

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URLString));
            // The notification shows the storage name as the title and the display name as the
            // description.
            request.setDescription(displayFileName);
            request.setTitle(adjustedFileName);

            request.setAllowedOverMetered(true);
            request.setMimeType("*/*");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, adjustedFileName);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
        } catch (Exception e) {
            Log.e(LOG_TAG, "" + e);
            Toast.makeText(context, "Error: Unable to download, please try again", Toast.LENGTH_LONG).show();
        }
    }

}
