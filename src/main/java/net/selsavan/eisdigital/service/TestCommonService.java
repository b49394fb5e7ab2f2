/*
 * Starts an online test in two chained background steps. AssignTestAndStart asks the server to
 * assign the test and parses the reply into an OTTestAssignDTO, which it passes to
 * checkTestInLocalDB. That method runs CheckTestAttempAndStartTestAsyncTask, which checks the
 * assignment count on the server. Only a blank reply from that check leads to
 * AppNavigatorLib.startTest, and any other text is shown as a failure. Both tasks share the one
 * dialog built in the constructor, shown as a loader in onPreExecute and dismissed or turned into
 * a message in onPostExecute.
 */
package net.selsavan.eisdigital.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.db.BaseService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;

public class TestCommonService extends BaseService {
    final String LOG_TAG = "TestCommonService";
    Context context;
    private CustomDialogWithMsg customDialogWithMsg;

    public TestCommonService(Context context){
        super(context);
        this.context = context;
        customDialogWithMsg = new CustomDialogWithMsg(this.context,false);
    }

    /**
     * The context argument is not used. The task works with the context stored by the constructor
     * for its URLs, preferences and dialogs.
     */
    public void checkAssigneAndStartTest(Context context, Integer ottestId){
        //**************** Assign test or checkAssignTestCount *****************
        new AssignTestAndStart(ottestId)
                .execute();
    }

    public void checkTestInLocalDB(OTTestAssignDTO dto){
        new CheckTestAttempAndStartTestAsyncTask(dto).execute();
    }

    private class AssignTestAndStart extends AsyncTask<Void,Void,String>{

        Integer ottestId;

        public AssignTestAndStart(Integer ottestId) {
            this.ottestId = ottestId;
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Preparing Online Test...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String,Object> param = new HashMap<>();
            param.put("ottestId",ottestId);
            String requestUrl = UrlHelper.getEisUrl(context)+"/rest/student/assignTestFromLMS";

            // For public users the assign request goes to the open LMS base instead of the EIS
            // REST path. Either way it is a GET with ottestId as its only parameter.
            if(PrefHelper.get(context).getPublicUser()){
                requestUrl = UrlHelper.getOpenLmsUrl(context)+"/open_lms/assignTestFromLMS";
            }

            // Returns the raw reply text, and onPostExecute checks it for errors through
            // HttpUtil.hasError.
            return HttpUtil.send(context,requestUrl,"get",param, PrefHelper.get(context).getAccessToken());

        }

        @Override
        protected void onPostExecute(String result) {
            OTTestAssignDTO ottestAssignDTO;

            try {
                // An error reply is shown as it is, replacing the loading text instead of
                // dismissing the dialog.
                if(HttpUtil.hasError(result)){
                    customDialogWithMsg.showFailMessage(result,false);
                    return;
                }

                ottestAssignDTO = (OTTestAssignDTO)JsonUtil.jsonToObject(result,OTTestAssignDTO.class);

                // The loader is dismissed here and then shown again with "Processing..." by the
                // next task's onPreExecute.
                if(ottestAssignDTO != null){
                    customDialogWithMsg.dismiss();
                    checkTestInLocalDB(ottestAssignDTO);
                }else
                    customDialogWithMsg.showFailMessage("Failed to start Test, please try again.", false);
            } catch (Exception e) {
                // Parse or display failures end here and show the exception message as the failure
                // text.
                Log.e(LOG_TAG,""+e);
                customDialogWithMsg.showFailMessage(e.getMessage(), false);
            }
        }
    }

    public class CheckTestAttempAndStartTestAsyncTask extends AsyncTask<Void, Void, String> {

        OTTestAssignDTO dto;

        public CheckTestAttempAndStartTestAsyncTask(OTTestAssignDTO dto) {
            this.dto = dto;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            customDialogWithMsg.showLoading("Processing...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String,Object> postParam = new HashMap<>();
            // The request needs the assignment id nested inside the parsed DTO plus its config id,
            // so both dto and its ottestassign must be non-null.
            postParam.put("otassigntestId", dto.getOttestassign().getOtTestAssignId());
            postParam.put("configId", dto.getConfigId());

            String requestUrl = null;

            // A null public-user flag counts as not public. Both branches build on the EIS base
            // URL and differ only in the open_lms or rest/student segment.
            if(PrefHelper.get(context).getPublicUser()!=null && PrefHelper.get(context).getPublicUser()){
                requestUrl = UrlHelper.getEisUrl(context) + "/open_lms/checkAssignTestCount";
            }else {
                requestUrl = UrlHelper.getEisUrl(context) + "/rest/student/checkAssignTestCount";
            }

            return HttpUtil.send(context, requestUrl, "post", postParam, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String result) {
            customDialogWithMsg.dismiss();

            // A reply that is blank after trimming starts the test with a null third argument. Any
            // other text is shown as the failure message.
            if(result.trim().equals(""))
                AppNavigatorLib.startTest(context,dto, null);
            else
                customDialogWithMsg.showFailMessage(result, false);
        }
    }
}
