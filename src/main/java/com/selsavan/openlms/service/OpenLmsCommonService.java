/*
 * Starts an Open LMS reconfiguration and then fetches the video library login details for the
 * current access token. The constructor creates a MasterSyncService and, only when
 * showCustomDialog is true, a loading dialog. That dialog is shown before the background request
 * and dismissed when it finishes. A successful response is parsed into VideoLibLoginDetail, and
 * its URL, student id and role are written to preferences through PrefHelper.
 */
package com.selsavan.openlms.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsavan.videolib.videoliblogindetail.VideoLibLoginDetail;

import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.master.MasterSyncService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class OpenLmsCommonService {
    final String LOG_TAG = "OpenLMS_commonSer";
    Context context;
    MasterSyncService masterSyncService;
    CustomDialogWithMsg customDialogWithMsg;

    public OpenLmsCommonService(Context context,boolean showCustomDialog) {

        this.context = context;
        masterSyncService = new MasterSyncService(context,showCustomDialog);

        if(showCustomDialog){
            customDialogWithMsg = new CustomDialogWithMsg(context,false);
        }
    }

    /**
     * forceSync is passed straight to the sync service. The video library fetch is launched as
     * soon as that call returns.
     */
    public void openLmsReconfigure(Boolean forceSync) {
        masterSyncService.openLmsReconfigure(PrefHelper.get(context).getAccessToken(), forceSync);
        fetchVidLibDetails();
    }

    public void fetchVidLibDetails(){
        new FetchVideoLibDetails().execute();
    }

    /**
     * An inner, non-static task, so it reads the outer context and the possibly null dialog.
     */
    public class FetchVideoLibDetails extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            if(customDialogWithMsg != null){
                customDialogWithMsg.showLoading("Please wait...");
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a background thread. It sends a GET with no body, authorised by the stored
            // access token, to the Open LMS base URL plus a fixed path.
            String url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/videoLibLoginDetail";
            String accessToken = PrefHelper.get(context).getAccessToken();

            return HttpUtil.send(context, url, "GET", null, accessToken);
        }

        @Override
        protected void onPostExecute(String response) {
            try{
                // The dialog is dismissed first so it closes even when the response is empty, an
                // error, or fails to parse.
                if(customDialogWithMsg != null){
                    customDialogWithMsg.dismiss();
                }
                // Empty responses and responses flagged by HttpUtil.hasError are skipped, so the
                // previously stored values are left unchanged.
                if (StringUtility.isNotEmpty(response) && !HttpUtil.hasError(response)) {

                    VideoLibLoginDetail videoLibLoginDetail = (VideoLibLoginDetail) JsonUtil.jsonToObject(response, VideoLibLoginDetail.class);
                    String vidLibUrl = videoLibLoginDetail.getVidLibUrl();
                    Integer studentId = videoLibLoginDetail.getStudentId();
                    String role = videoLibLoginDetail.getRole();

                    PrefHelper.storeVideoLibURL(context,vidLibUrl,studentId,role);
                }
            }catch (Exception e){
                Log.e(LOG_TAG,""+e);
            }
        }
    }
}
