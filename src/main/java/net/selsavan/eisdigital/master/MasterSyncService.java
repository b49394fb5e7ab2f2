/*
 * Refreshes institute permissions, form configuration, video playing times and open LMS settings
 * from the server into the local database and shared preferences. Each public method starts an
 * AsyncTask. Its background step sends an authenticated GET, and its UI-thread step replaces the
 * matching local rows through MasterService or a DAO. The CustomDialogWithMsg is optional: when
 * the constructor is told no waiting dialog is needed, every loading, dismiss, dialog and toast
 * helper does nothing, so syncs run silently. The open LMS reconfiguration stores new login
 * details and then starts the form-config sync.
 */
package net.selsavan.eisdigital.master;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.selsavan.base.hib.InstModuleApp;
import com.selsavan.cloud.base.hib.InstFormConfigDomain;
import com.selsavan.lmsp.dto.OpenLmsReConfigureDto;
import com.selsavan.mobile.dto.RestLoginResponseDto;
import com.selsavan.mobile.menu.Menu;
import com.selsavan.videolib.videoliblogindetail.VideoLibLoginDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.dao.VideoPlayingTimeDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.pojo.VideoPlayingTime;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class MasterSyncService {
    Context context;
    private final String LOG_TAG = "MasterSyncService";
    MasterService masterService;
    InstFormConfigDao instFormConfigDao;
    CustomDialogWithMsg customDialogWithMsg;
    VideoPlayingTimeDao videoPlayingTimeDao;

    /**
     * Opens the MasterService database and both DAOs here, because the tasks' onPostExecute
     * methods write through them without opening anything themselves.
     */
    public MasterSyncService(Context context, boolean isWaitingDialogRequired) {
        this.context = context;
        masterService = new MasterService(context);
        masterService.open();
        instFormConfigDao = new InstFormConfigDao(context);
        instFormConfigDao.open();
        videoPlayingTimeDao = new VideoPlayingTimeDao(context);
        videoPlayingTimeDao.open();

        if (isWaitingDialogRequired)
            customDialogWithMsg = new CustomDialogWithMsg(context, false);
    }

    /**
     * Falls back to "Syncing..." whenever StringUtility.isNotEmpty rejects the message.
     */
    private void showLoading(String message) {
        if (customDialogWithMsg != null)
            customDialogWithMsg.showLoading(!StringUtility.isNotEmpty(message) ? "Syncing..." : message);
    }

    private void showDialogMessage(String title, String message, boolean autoDismiss) {
        if (customDialogWithMsg != null)
            customDialogWithMsg.showDialogMessage(title, message, autoDismiss);
    }

    private void dismiss() {
        if(customDialogWithMsg != null)
            customDialogWithMsg.dismiss();
    }

    /**
     * Toasts also depend on the dialog: without one, even failure messages are not shown.
     */
    private void makeText(String text) {
        if (customDialogWithMsg != null)
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Roles equal to "student" in any letter case are skipped, so students never reload
     * permissions; role must not be null. The map sends userId and instituteId to the server.
     */
    public void syncPermission(Integer userId, Integer instId, String role, String token) {
        Map<String, Object> params = new HashMap<>(0);
        params.put("userId", userId);
        params.put("instituteId", instId);
        if (!role.equalsIgnoreCase("student"))
            new LoadPermissionAsyncTask(params, instId, role, token).execute();
    }

    public void syncInstFormConfigProps(Integer instId, String role, String token) {
        new SyncInstFormConfigAsyncTask(instId, role, token).execute();
    }

    public void openLmsReconfigure(String token, Boolean isHoe) {
        new OpenLmsReConfigureAsyncTask(token, isHoe).execute();
    }

    class LoadPermissionAsyncTask extends AsyncTask<Map, Void, String> {
        Integer instituteId;
        String access_token, role;
        Map<String, Object> parameters;

        public LoadPermissionAsyncTask(Map<String, Object> params, Integer instId, String role, String token) {
            this.parameters = params;
            this.instituteId = instId;
            this.role = role;
            this.access_token = token;
        }

        @Override
        protected void onPreExecute() {
            showLoading("Fetching Permission...");
        }

        @Override
        protected String doInBackground(Map... map) {
            // The role is lower-cased into the path; for example, role "Admin" gives
            // .../rest/admin/loadPermissionApp.
            String urlString = UrlHelper.getEisUrl(context) + "/rest/" + role.toLowerCase() + "/loadPermissionApp";
            return HttpUtil.send(context, urlString, "GET", parameters, access_token);
        }

        @Override
        protected void onPostExecute(String result) {
            dismiss();
            // Local data is changed only after a response that is neither failed nor an error and
            // that parses. A parse failure returns before anything is deleted.
            if (!HttpUtil.isFailed(result) && !HttpUtil.hasError(result)) {
                List<InstModuleApp> instModuleApps;
                try {
                    instModuleApps = JsonUtil.jsonToList(result, InstModuleApp.class);
                } catch (Exception e) {
                    Log.e("reloadPermission--", e.toString());
                    makeText("Failed to update permission");
                    return;
                }

                // Permission rows are deleted first, module by module, using the module ids found
                // through the current menus. If the module apps were deleted first, there would be
                // no menus left to find those ids from.
                List<Menu> permittedMenus = masterService.findAllPermittedMenus(instituteId);
                for(Menu m:permittedMenus){
                    masterService.deleteAllPermissionApp(m.getInstModuleAppId(), instituteId);
                }

                // Deletion happens before the empty check, so an empty server list leaves the
                // institute with no modules or permissions, and no toast is shown.
                masterService.deleteAllInstModuleApp(instituteId);
                if (instModuleApps != null && !instModuleApps.isEmpty()) {
                    try {
                        masterService.saveAllInstModuleApp(instModuleApps, instituteId);
                        // All module apps are saved before their nested permission apps. Each
                        // module's getPermissionApps list is saved under the same institute.
                        for (InstModuleApp instModuleApp : instModuleApps) {
                            masterService.saveAllInstPermissionApp(instModuleApp.getPermissionApps(), instituteId);
                        }
                        makeText("Permission Updated successfully");
                    } catch (Exception e) {
                        Log.e("reloadPermission--", e.toString());
                        makeText("Failed to update permission");
                    }
                }
            } else {
                makeText("Failed to update permission");
            }
        }
    }


    /**
     * Replaces the whole local video playing time table with the server's list for this institute.
     */
    class SyncVideoPlayingTimeAsyncTask extends AsyncTask<Map, Void, String> {

        Integer instituteId;
        String access_token, role;

        public SyncVideoPlayingTimeAsyncTask(Integer instId, String role, String token) {
            this.instituteId = instId;
            this.role = role;
            this.access_token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Map... map) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("instituteId", instituteId);

            // Public users read from the open LMS server instead of the role-based EIS path.
            String urlString = UrlHelper.getEisRestUrlWithRole(context) + "/getUserVideoPlayingTimeList";
            if(PrefHelper.get(context).getPublicUser())
                urlString = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getUserVideoPlayingTimeList";

            return HttpUtil.send(context, urlString, "GET", parameters, access_token);
        }

        @Override
        protected void onPostExecute(String result) {
            dismiss();
            String msg = "Failed to update video playing time";
            // msg starts as the failure text and changes only after the parse, delete and saves
            // have run, so any exception before that still ends with the failure toast.
            try {
                if(HttpUtil.isFailed(result)||HttpUtil.hasError(result)){
                    makeText(msg);
                    return;
                }else{
                    List<VideoPlayingTime> videoPlayingTimes = JsonUtil.jsonToList(result, VideoPlayingTime.class);
                    // deleteAll runs only after a successful parse, so an unparsable response
                    // leaves the old rows in place. A failed save is logged and skipped, and the
                    // success message is still shown.
                    videoPlayingTimeDao.deleteAll();
                    if(videoPlayingTimes!=null && !videoPlayingTimes.isEmpty()){
                        for(VideoPlayingTime vpt : videoPlayingTimes){
                            try {
                                videoPlayingTimeDao.save(vpt.getVideoId(), vpt.getCurrentDuration(), vpt.getTotalDuration());
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "" + e);
                            }
                        }
                    }
                    msg = "Video playing time updated";
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
            }
            makeText(msg);
        }
    }

    class SyncInstFormConfigAsyncTask extends AsyncTask<Map, Void, String> {

        Integer instituteId;
        String access_token, role;

        public SyncInstFormConfigAsyncTask(Integer instId, String role, String token) {
            this.instituteId = instId;
            this.role = role;
            this.access_token = token;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Map... map) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("instituteId", instituteId);

            String urlString = UrlHelper.getEisUrl(context) + "/rest/" + role.toLowerCase() + "/getAllFormConfigForMobile";
            if(PrefHelper.get(context).getPublicUser())
                urlString = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getAllFormConfigForMobile";

            return HttpUtil.send(context, urlString, "GET", parameters, access_token);
        }

        @Override
        protected void onPostExecute(String result) {
            dismiss();
            String msg = "Failed to update permission";
            try {
                if(HttpUtil.isFailed(result)||HttpUtil.hasError(result)){
                    makeText("Failed to update configuration");
                    return;
                }else{
                    List<InstFormConfigDomain> instFormConfigDomains = JsonUtil.jsonToList(result, InstFormConfigDomain.class);
                    // Only this institute's config rows are cleared before the server list is
                    // saved, so other institutes' configs stay. A parse failure leaves the old
                    // rows, and a failed save skips just that row.
                    instFormConfigDao.deleteAll(instituteId);
                    if(instFormConfigDomains!=null && !instFormConfigDomains.isEmpty()){
                        for(InstFormConfigDomain ifcd:instFormConfigDomains){
                            try {
                                instFormConfigDao.save(ifcd);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "" + e);
                            }
                        }
                    }
                    msg = "Page Loaded";
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
            }
            makeText(msg);
        }
    }

    /**
     * Fetches one open LMS reconfiguration payload and applies it in this order: video library
     * login, stored login response, student token, then a fresh form-config sync.
     */
    public class OpenLmsReConfigureAsyncTask extends AsyncTask<Void, Void, String> {
        String accessToken;
        Boolean isHoe;

        public OpenLmsReConfigureAsyncTask(String accessToken, Boolean isHoe) {
            this.accessToken = accessToken;
            this.isHoe = isHoe;
        }

        @Override
        protected void onPreExecute() {
            showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            String urlString = UrlHelper.getOpenLmsUrl(context) + "/open_lms/reConfigure";//url to get reConfigure dto
            return HttpUtil.send(context, urlString, "GET", null, accessToken);
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                // On an error response the dialog is dismissed and the raw response text is shown
                // as a toast.
                if (HttpUtil.hasError(json)) {
                    dismiss();
                    makeText(json);
                }else if (StringUtility.isNotEmpty(json)) {
                    OpenLmsReConfigureDto openLmsReConfigureDto = (OpenLmsReConfigureDto) JsonUtil.jsonToObject(json, OpenLmsReConfigureDto.class);
                    //start------process videoLibLoginDetail------
                    if (openLmsReConfigureDto.getVideoLibLoginDetail() != null && openLmsReConfigureDto.getVideoLibLoginDetail() != null) {
                        // The video library URL, student id and role are stored together, and only
                        // when the payload includes a login detail.
                        VideoLibLoginDetail videoLibLoginDetail = openLmsReConfigureDto.getVideoLibLoginDetail();
                        String videoLibUrl = videoLibLoginDetail.getVidLibUrl();
                        Integer studentId = videoLibLoginDetail.getStudentId();
                        String role = videoLibLoginDetail.getRole();
                        PrefHelper.storeVideoLibURL(context, videoLibUrl, studentId, role);
                    }
                    //end------process videoLibLoginDetail-------
                    //start------process restLoginResponseDto
                    RestLoginResponseDto restLoginResponseDto = openLmsReConfigureDto.getRestLoginResponseDto();
                    if (restLoginResponseDto != null) {
                        // Stores the new login response in shared preferences before the code
                        // below reads role, institute id or access token from PrefHelper, so the
                        // follow-up sync uses the refreshed values.
                        PrefHelper.storeSharedPreference(context, restLoginResponseDto, null, true);

                        // This is an exact, case-sensitive match on "Student". The JWT is split on
                        // "##" and only the first part is kept as the student token; for example,
                        // "abc##xyz" stores "abc", and a token without "##" is stored whole.
                        if (PrefHelper.get(context).getRole().equals("Student")){
                            String token = restLoginResponseDto.getJwtToken();
                            String[] studentAccessToken= token.split("##");
                            PrefHelper.get(context).setStudentToken(studentAccessToken[0]);
                        }
                    }
                    //end------process restLoginResponseDto-------
                    syncInstFormConfigProps(PrefHelper.get(context).getInstId(), PrefHelper.get(context).getRole(), PrefHelper.get(context).getAccessToken());
                    // The success path does not dismiss the loading dialog here; the form-config
                    // task started just above shows its own loading message and dismisses the
                    // dialog when it finishes. When isHoe is true, the login activity opens right
                    // after that sync starts, without waiting for it to finish.
                    if (isHoe != null && isHoe)//if isHoe is true then reload dashboard
                        AppNavigatorLib.openLoginActivity(context);
                } else {
                    // A response that StringUtility.isNotEmpty rejects is treated as no data.
                    dismiss();
                    makeText("Data not found");
                }
            } catch (Exception e) {
                // Any exception dismisses the dialog and asks the user to retry; preferences
                // already stored before the exception stay stored.
                Log.e(LOG_TAG, "" + e);
                dismiss();
                makeText("Failed to Re-Configure, please try again.");
            }
        }
    }
}
