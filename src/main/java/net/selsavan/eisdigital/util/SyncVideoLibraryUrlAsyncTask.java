/*
 * Fetches video library login details from the server in the background and stores them in
 * preferences. doInBackground posts with the stored access token. onPostExecute parses the
 * response into a VideoLibLoginDetail and, only when it holds a non-empty URL, saves the URL,
 * student id and role together.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsavan.videolib.videoliblogindetail.VideoLibLoginDetail;

import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;

public class SyncVideoLibraryUrlAsyncTask extends AsyncTask<Void, Void, String> {

    Context context;

    public SyncVideoLibraryUrlAsyncTask( Context context ) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String url = UrlHelper.getEisUrl(context) + "/rest/student/videoLibrary";
        return HttpUtil.send( context , url, "post", null, PrefHelper.get(context).getAccessToken());
    }

    @Override
    protected void onPostExecute(String response) {
        // An error response, an empty URL or a parse exception leaves the stored values unchanged;
        // exceptions are only logged.
        try {
            if (!HttpUtil.hasError(response)) {
                VideoLibLoginDetail videoLibDetails = (VideoLibLoginDetail) JsonUtil.jsonToObject(response, VideoLibLoginDetail.class);

                if(StringUtility.isNotEmpty(videoLibDetails.getVidLibUrl())) {
                    String vidLibUrl = videoLibDetails.getVidLibUrl();
                    Integer studentId = videoLibDetails.getStudentId();
                    String role = videoLibDetails.getRole();
                    PrefHelper.storeVideoLibURL(context, vidLibUrl, studentId, role);
                }
            }
        } catch (Exception e) {
            Log.e("FetchVidLibURL", "" + e);
        }
    }

}
