/*
 * Builds Android intents for the app's screens and starts them from a caller-supplied Context.
 * Most navigation methods wrap the launch in a try block that logs the exception and shows a short
 * "Something went wrong" toast. The lecture screens are started for a result with request code
 * 100, so their Context must be an Activity. Two AsyncTask subclasses run network calls.
 * GetZoomConfigData fills the shared static zoomDataDto and then hands it to another installed
 * app, or offers to install that app. CheckVideoShouldStart reads a "message###id" reply and
 * decides whether to show an error, show a warning, or start live playback.
 */
package net.selsavan.eisdigital.base.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selsavan.livestream.dto.LiveStreamingDto;
import com.selsavan.livestream.dto.ZoomDataDto;
import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.lms.dto.LmsLectureDtoRest;
import com.selsavan.openlms.dashboard.DashboardActivity;
import com.selsavan.stud.dto.RecommendBlogsDTO;
import com.selsavan.studpane.dto.OTTestAssignDTO;
import com.selsavan.util.ParameterValueBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.base.act.AboutEISActivity;
import net.selsavan.eisdigital.base.act.InboxActivity;
import net.selsavan.eisdigital.base.act.LoginActivity;
import net.selsavan.eisdigital.base.act.LogoutActivity;
import net.selsavan.eisdigital.base.act.TermsAndConditionsActivity;
import net.selsavan.eisdigital.livestream.RtmpPlayLiveActivity;
import net.selsavan.eisdigital.lms.act.BookmarkListActivity;
import net.selsavan.eisdigital.lms.act.LmsCommentListActivity;
import net.selsavan.eisdigital.lms.act.LmsLabelSearchActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureDataListActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureNotesActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureTabViewActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureTestsActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureVideosActivity;
import net.selsavan.eisdigital.lms.act.PdfViewerActivity;
import net.selsavan.eisdigital.lms.act.PlayLmsVideoActivity1;
import net.selsavan.eisdigital.lms.act.WebViewActivity;
import net.selsavan.eisdigital.student.act.MyCoursesActivity;
import net.selsavan.eisdigital.student.act.PaymentInfoActivity;
import net.selsavan.eisdigital.student.act.StudentProfileSelfViewActivity;
import net.selsavan.eisdigital.student.act.StudyActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.TestInstructionsActivity;
import net.selsavan.eisdigital.student.act.onlinetest.sectionwise.GeneralInstructionsActivity;
import net.selsavan.eisdigital.student.act.videolibrary.OfflineVideoListActivity;
import net.selsavan.eisdigital.student.admissionSwitch.AdmissionSwitchActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class AppNavigatorLib {
    /**
     * Every Log call in this class and in its nested classes uses this tag.
     */
    final static String LOG_TAG = "AppNav_Lib";
    /**
     * One instance is shared across the process and reused by every config fetch. The key and
     * secret are overwritten only when the response carries their ids, so values from an earlier
     * fetch remain when a later response leaves them out. The role and user name are set on every
     * response that is not an error.
     */
    static ZoomDataDto zoomDataDto = new ZoomDataDto();

    /**
     * Returns null when no user is logged in, or when an exception other than
     * UserNotSupportedException occurs. That exception is thrown without a throws clause, so it is
     * unchecked, and it reaches the caller.
     */
    public static Intent getDashboardIntent(final Context context) {
        try {
            if (!PrefHelper.isUserLoggedIn(context)) {
                return null;
            } else {
                Intent intent = null;

                // Roles are matched by exact, case-sensitive string. A null role makes equals
                // throw a NullPointerException, which the generic catch turns into a null result.
                if (PrefHelper.get(context).getRole().equals("Student")) {
                    intent = new Intent(context, DynamicDashboardActivity.class);
                } else if (PrefHelper.get(context).getRole().equals("Public_User")) {
                    intent = new Intent(context, DashboardActivity.class);
                } else {
                    throw new UserNotSupportedException("Unsupported User");
                }

                // CLEAR_TOP finishes any activities stacked above an existing dashboard. NEW_TASK
                // lets a non-Activity Context start the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            }
        } catch (UserNotSupportedException ex) {
            // Rethrown so that callers can tell an unsupported role apart from the plain null
            // returned for logged-out users or other failures.
            throw ex;
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            return null;
        }
    }

    /**
     * Chooses the dashboard by role in the same way as getDashboardIntent, but an unknown role
     * yields null instead of throwing. Every failure path ends at the single return null at the
     * bottom.
     */
    public static Intent getSwitchedDashboardIntent(final Context context) {
        try {
            if (!PrefHelper.isUserLoggedIn(context)) {
                return null;
            } else {
                Intent intent = null;
                if (PrefHelper.get(context).getRole().equals("Student")) {
                    intent = new Intent(context, DynamicDashboardActivity.class);
                } else if (PrefHelper.get(context).getRole().equals("Public_User")) {
                    intent = new Intent(context, DashboardActivity.class);
                }

                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return intent;
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
        }
        return null;
    }

    public static void logout(Context context) {
        try {
            Intent intent = new Intent(context, LogoutActivity.class);
            // CLEAR_TASK combined with NEW_TASK empties the current task, so Back cannot return to
            // screens that were open before logout.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isAcceptedTermsAndCondition is a boxed Boolean, so Java overload resolution stores it
     * through the Serializable putExtra overload, and a null value is passed along as null.
     */
    public static void aboutEIS(Context context, boolean isBackArrow, Boolean isAcceptedTermsAndCondition) {
        try {
            Intent intent = new Intent(context, AboutEISActivity.class);
            intent.putExtra("isBackArrow", isBackArrow);
            intent.putExtra("isAcceptedTermsAndCondition", isAcceptedTermsAndCondition);

            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void termsAndConditionsEIS(Context context) {
        try {
            Intent intent = new Intent(context, TermsAndConditionsActivity.class);
            // The same activity serves both documents; the actionUrl value picks the content,
            // "public_tnc" here and "public_pp" in privacyPolicy.
            intent.putExtra("actionUrl", "public_tnc");
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void privacyPolicy(Context context) {
        try {
            Intent intent = new Intent(context, TermsAndConditionsActivity.class);
            intent.putExtra("actionUrl", "public_pp");
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openBranchSwitchActivity(Context context) {
    }

    public static void openAdmissionSwitchActivity(Context context) {
        try {
            Intent intent = new Intent(context, AdmissionSwitchActivity.class);
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void lmsLabelSearchActivity(Context context, String title, LmsLabelDtoRest selectedLmsDto) {
        try {
            Intent intent = new Intent(context, LmsLabelSearchActivity.class);
            intent.putExtra("selectedLmsDto", selectedLmsDto);
            intent.putExtra("title", title);
            // isOpenLms is read from the stored public-user flag, not taken from the caller.
            intent.putExtra("isOpenLms", PrefHelper.get(context).getPublicUser());
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the same tab screen as lmsLectureTabViewActivity, but takes isOpenLms from
     * preferences. If the context is not an Activity, the cast throws a ClassCastException, which
     * is caught and shown as the generic toast.
     */
    public static void lmsLectureDetailsActivity(Context context, LmsLectureDtoRest lectureDto) {
        try {
            Intent intent = new Intent(context, LmsLectureTabViewActivity.class);
            intent.putExtra("lectureDto", lectureDto);
            intent.putExtra("isOpenLms", PrefHelper.get(context).getPublicUser());
            ((Activity) context).startActivityForResult(intent, 100);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the caller's isOpenLms flag. Every lecture launch in this class uses request code 100,
     * so onActivityResult cannot tell these screens apart by request code alone.
     */
    public static void lmsLectureTabViewActivity(Context context, LmsLectureDtoRest lectureDto, boolean isOpenLms) {
        try {
            Intent intent = new Intent(context, LmsLectureTabViewActivity.class);
            intent.putExtra("lectureDto", lectureDto);
            intent.putExtra("isOpenLms", isOpenLms);
            ((Activity) context).startActivityForResult(intent, 100);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every lecture sub-screen (videos, notes, tests, data list) receives the same four extras
     * under the same keys; only the target activity changes.
     */
    public static void lmsLectureVideosActivity(Context context, Integer lmsLectureId, String lectureTitle, boolean lectureSubscribedAndFree, boolean isOpenLms) {
        try {
            Intent intent = new Intent(context, LmsLectureVideosActivity.class);
            intent.putExtra("lmsLectureId", lmsLectureId);
            intent.putExtra("isOpenLms", isOpenLms);
            intent.putExtra("lectureTitle", lectureTitle);
            intent.putExtra("lectureSubscribedAndFree", lectureSubscribedAndFree);
            ((Activity) context).startActivityForResult(intent, 100);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void lmsLectureNotesActivity(Context context, Integer lectureId, String lectureTitle, boolean lectureSubscribedAndFree, boolean isOpenLms) {
        try {
            Intent intent = new Intent(context, LmsLectureNotesActivity.class);
            // The parameter is called lectureId, but it is stored under the key "lmsLectureId",
            // which matches the videos screen.
            intent.putExtra("lmsLectureId", lectureId);
            intent.putExtra("lectureTitle", lectureTitle);
            intent.putExtra("isOpenLms", isOpenLms);
            intent.putExtra("lectureSubscribedAndFree", lectureSubscribedAndFree);
            ((Activity) context).startActivityForResult(intent, 100);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void lmsLectureTestsActivity(Context context, Integer lectureId, String lectureTitle, boolean lectureSubscribedAndFree, boolean isOpenLms) {
        try {
            Intent intent = new Intent(context, LmsLectureTestsActivity.class);
            intent.putExtra("lmsLectureId", lectureId);
            intent.putExtra("lectureTitle", lectureTitle);
            intent.putExtra("isOpenLms", isOpenLms);
            intent.putExtra("lectureSubscribedAndFree", lectureSubscribedAndFree);
            ((Activity) context).startActivityForResult(intent, 100);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void lmsLectureDataListActivity(Context context, Integer lectureId, String lectureTitle, boolean lectureSubscribedAndFree, boolean isOpenLms) {
        try {
            Intent intent = new Intent(context, LmsLectureDataListActivity.class);
            intent.putExtra("lmsLectureId", lectureId);
            intent.putExtra("lectureTitle", lectureTitle);
            intent.putExtra("isOpenLms", isOpenLms);
            intent.putExtra("lectureSubscribedAndFree", lectureSubscribedAndFree);
            ((Activity) context).startActivityForResult(intent, 100);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The lecture id is stored under "lmsLectureId", and leftCount is passed through as the
     * caller's string without parsing.
     */
    public static void playLmsVideoActivity(Context context, Integer videoId, Integer lectureId, boolean lectureSubscribedAndFree, Boolean isBookmark, Boolean isLike, String leftCount) {
        try {
            Intent intent = new Intent(context, PlayLmsVideoActivity1.class);
            intent.putExtra("videoId", videoId);
            intent.putExtra("lmsLectureId", lectureId);
            intent.putExtra("lectureSubscribedAndFree", lectureSubscribedAndFree);
            intent.putExtra("isBookmark", isBookmark);
            intent.putExtra("isLike", isLike);
            intent.putExtra("leftCount", leftCount);
            ((Activity) context).startActivityForResult(intent, 100);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void inbox(Context context) {
        try {
            Intent intent = new Intent(context, InboxActivity.class);
            // Even though the target is the inbox screen, this method always sets isOfflineVideo
            // to true.
            intent.putExtra("isOfflineVideo", true);
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void offlineVideoListActivity(Context context) {
        // This method has no try block, so any exception from startActivity reaches the caller.
        context.startActivity(new Intent(context, OfflineVideoListActivity.class));
    }

    public static void openZoomMeeting(Context context, LiveStreamingDto liveStreamingDto) {
        try {
            // A null DTO or an empty URL stops here with a toast, so no loader appears and no
            // request is sent.
            if (liveStreamingDto==null || StringUtility.isEmpty(liveStreamingDto.getUrl())) {
                Toast.makeText(context, "Meeting ID not found", Toast.LENGTH_LONG).show();
                return;
            }

            // The returned DTO is ignored here; the real work happens in the task's onPostExecute.
            getZoomConfigData(context, liveStreamingDto);
        }catch (ClassCastException ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "SDK not integrated in your App, please contact to admin.", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "SDK not integrated in your App, please contact to admin.", Toast.LENGTH_LONG).show();
        } catch(Throwable ex){
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "SDK not integrated in your App, please contact to admin.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * execute() returns at once and the loader is dismissed when the fetch completes. The returned
     * object is the shared static, whose key, secret, role and name are only set later in
     * onPostExecute on the main thread.
     */
    public static ZoomDataDto getZoomConfigData(Context context, LiveStreamingDto liveStreamingDto) {
        // The loader is shown here, before execute, because this task does not override
        // onPreExecute.
        CustomDialogWithMsg dialogWithMsg = new CustomDialogWithMsg(context, false);
        dialogWithMsg.showLoading("Please wait...");
        GetZoomConfigData task = new GetZoomConfigData(context, liveStreamingDto);
        // The dialog is attached after construction but before execute, so it is set by the time
        // onPostExecute runs and dismisses it.
        task.dialogWithMsg = dialogWithMsg;
        task.execute();
        return zoomDataDto;
    }

    /**
     * A static nested task that holds the Context and the streaming DTO for the whole request. It
     * reads and writes the outer static zoomDataDto.
     */
    public static class GetZoomConfigData extends AsyncTask<Void,Void,String>{
        Context context;
        LiveStreamingDto dto;
        CustomDialogWithMsg dialogWithMsg;
        public GetZoomConfigData(Context context, LiveStreamingDto dto){
            this.context = context;
            this.dto = dto;
        }
        @Override
        protected String doInBackground(Void... voids) {
            // Non-public users call the role-based REST base plus "/getZoomConfig". Public users
            // call the open LMS base plus "/open_lms/getZoomConfig". Both send a GET with no body
            // and pass the stored access token.
            String url = UrlHelper.getEisRestUrlWithRole(context)+"/getZoomConfig";
            if(PrefHelper.get(context).getPublicUser()){
                url = UrlHelper.getOpenLmsUrl(context)+"/open_lms/getZoomConfig";
            }
            return HttpUtil.send(context, url, "GET", null, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed before any parsing, so the loader closes whatever happens next.
            if (dialogWithMsg != null) {
                dialogWithMsg.dismiss();
            }
            // An empty err means success. Any non-empty value is shown as a long toast at the end.
            String err = "";
            try {
                if (HttpUtil.hasError(response) || HttpUtil.isFailed(response)) {
                    // The raw response text is added to the message shown to the user.
                    err = "Failed to fetch configuration, " + response;
                } else {
                    // An empty or null list sets err, but the flow does not stop. The role and
                    // name are still set, the app launch is still attempted, and the toast is
                    // shown as well.
                    List<ParameterValueBean> list = JsonUtil.jsonToList(response, ParameterValueBean.class);
                    if(list==null || list.isEmpty()){
                        err = "Unable to fetch Configuration";
                    }else{
                        for(ParameterValueBean bean : list){
                            // Ids are matched case-insensitively, and other ids are ignored. If an
                            // id appears twice, the later value wins. A null id throws, and the
                            // outer catch turns that into an err message.
                            if(bean.getId().equalsIgnoreCase("MOB_API_KEY")){
                                zoomDataDto.setApt_key(bean.getValue());
                            }else if(bean.getId().equalsIgnoreCase("MOB_API_SECRET")){
                                zoomDataDto.setApt_secret(bean.getValue());
                            }
                        }
                    }
                    zoomDataDto.setRole(PrefHelper.get(context).getRole());
                    zoomDataDto.setUserName(PrefHelper.get(context).getUserName());

                    String packageName = "in.joinmyclass.app";
                    PackageManager packageManager = context.getPackageManager();

                    // Get the launch intent for the package name
                    Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        // The package is installed; launch the app
                        intent.putExtra("dto", this.dto);
                        intent.putExtra("zoomDataDto", zoomDataDto);

                        intent.putExtra("isRedirectedFromEIS", true);
                        context.startActivity(intent);
                    } else {
                        // The package is not installed; offer to install it
                        Toast.makeText(context, "App Not installed", Toast.LENGTH_LONG).show();
                        // OK opens a download page through an ACTION_VIEW browser intent, while
                        // Cancel only closes the dialog. Either way, err stays empty, so no extra
                        // toast appears.
                        AlertDialog alertDialog = new AlertDialog.Builder(context)
                                .setTitle("Join Classroom App is not installed !")
                                .setMessage("Click on Ok to install from Store.")
                                .setCancelable(true)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String url = "https://downloads.example/join_classroom/index.html";
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        context.startActivity(i);
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .create();
                        alertDialog.show();
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                err = "Failed to configure SDK, " + e.getMessage();
                Log.e(LOG_TAG, "==GetZoomConfigData()==" + e.getMessage());
            }

            // The toast has its own try block, so a failure while showing it is only logged.
            try {
                if (StringUtility.isNotEmpty(err)) {
                    Toast.makeText(context, err, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }

    /**
     * An instance method, because CheckVideoShouldStart is an inner class. The task shows its own
     * loader in onPreExecute.
     */
    public void openRtmpLive(Context context, LiveStreamingDto liveStreamingDto ) {
        new CheckVideoShouldStart(context,liveStreamingDto).execute();
    }

    /**
     * An inner, non-static class, so it can only be created through an AppNavigatorLib instance,
     * as openRtmpLive does.
     */
    public class CheckVideoShouldStart extends AsyncTask<Void, Void, String> {
        CustomDialogWithMsg customDialogWithMsg;
        Context context;
        LiveStreamingDto dto;
        public CheckVideoShouldStart(Context context,LiveStreamingDto dto){
            this.context = context;
            this.dto = dto;
            // The dialog is built in the constructor on the caller's thread, so onPreExecute can
            // show it on the main thread before the background call starts.
            this.customDialogWithMsg = new CustomDialogWithMsg(context, false);
        }

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> param = new HashMap<>();
            // dto must be non-null; its liveStreamingId is the only field sent in the POST body.
            param.put("liveStreamingId", this.dto.getLiveStreamingId());

            String url = UrlHelper.getEisRestUrlWithRole(this.context)+"/getVideoMessage";
            return HttpUtil.send(this.context, url, "POST", param, PrefHelper.get(this.context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String msg) {
            try{
                String liveVideoId = null;
                // The reply has the form "message###videoId". For example, "WARNING:Delayed###V12"
                // gives msg "WARNING:Delayed" and liveVideoId "V12". split drops trailing empty
                // parts, so "ERROR:x###" leaves liveVideoId null.
                if(StringUtility.isNotEmpty(msg) && msg.contains("###")){
                    String[] messages = msg.split("###");
                    msg = messages[0];
                    if(messages.length>1) {
                        liveVideoId = messages[1];
                    }
                }

                // replace removes every "ERROR:" in the text, not just the prefix. For example,
                // "ERROR:Not started###V12" is shown as "Not started" followed by "V12" on a new
                // line, and playback never starts.
                if(StringUtility.isNotEmpty(msg) && msg.startsWith("ERROR:")){
                    msg = msg.replace("ERROR:", "");

                    customDialogWithMsg.showFailMessage(msg + (StringUtility.isNotEmpty(liveVideoId)?"\n"+liveVideoId:""), false);
                    return;
                } else if(StringUtility.isNotEmpty(msg) && msg.startsWith("WARNING:")){
                    msg = msg.replace("WARNING:", "");

                    // A warning does not block playback. The user reads it, and dismissing the
                    // dialog starts play.
                    customDialogWithMsg.showDialogMessage("WARNING", msg, false);

                    // handle Dismiss event
                    String errCode = liveVideoId;
                    // The listener is attached after the dialog is shown, through
                    // CustomDialogWithMsg's dialog field, and it fires on any dismissal.
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            play(errCode);
                        }
                    });

                    return;
                }

                // Replies with no ERROR: or WARNING: prefix, including null or empty ones, reach
                // this point. The loader is closed and playback starts, with liveVideoId possibly
                // null.
                customDialogWithMsg.dismiss();
                play(liveVideoId);
            } catch (Exception e){
                Log.e(LOG_TAG, "==GetInviteAndEarnShareSubject()==" + e.getMessage());
                // The failure message is shown first; the dismiss that follows sits in its own try
                // block, and any exception it throws is ignored.
                customDialogWithMsg.showFailMessage("Failed to start, " + e.getMessage(), false);
                try {
                    customDialogWithMsg.dismiss();
                } catch (Exception ex){}
            }
        }

        /**
         * The errorCode extra is added only when the id is non-empty, so the player has to handle
         * that extra being absent.
         */
        private void play(String errCode){
            try {
                Intent intent = new Intent(context, RtmpPlayLiveActivity.class);
                intent.putExtra("dto", dto);
                if(StringUtility.isNotEmpty(errCode)){
                    intent.putExtra("errorCode", errCode);
                }
                context.startActivity(intent);
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage());
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void openRecommendedBlog(Context context, RecommendBlogsDTO recommendBlogsDTO) {
	    // A null DTO or a missing or empty link ends with a short toast and no navigation.
	    if(recommendBlogsDTO==null || recommendBlogsDTO.getBloglink()==null || StringUtility.isEmpty(recommendBlogsDTO.getBloglink())){
            Toast.makeText(context, "Url not found", Toast.LENGTH_SHORT).show();
	        return;
        }
        // Drive PDFs open in the in-app web view. A null getIsDownloadable() is treated as
        // false on this path.
        if(recommendBlogsDTO.getIsDrivePdf()!=null && recommendBlogsDTO.getIsDrivePdf()){
            // A null isDrivePdf counts as false, so such links fall through to the external
            // browser below.
            openWebView(context, recommendBlogsDTO.getBloglink(), true, Boolean.TRUE.equals(recommendBlogsDTO.getIsDownloadable()), recommendBlogsDTO.getWhyblog());
            return;
        }
        String url = recommendBlogsDTO.getBloglink();
        if (url != null && !url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // This call is not wrapped in try, so an ActivityNotFoundException raised when no app can
        // handle the URL reaches the caller.
        context.startActivity(browserIntent);
    }

    public static void openWebView(Context context, String url, boolean isGoogleDrivePdf, boolean isDownloadableConfig, String downloadFileName) {
        try {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isGoogleDrivePdf", isGoogleDrivePdf);
            intent.putExtra("isDownloadableConfig", isDownloadableConfig);
            // downloadFileName is passed as given. From openRecommendedBlog it is the blog's
            // getWhyblog() value.
            intent.putExtra("downloadFileName", downloadFileName);
            context.startActivity(intent);

        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void showPdf(Context context, String url) {
        try {
            Intent intent = new Intent(context, PdfViewerActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);

        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openLoginActivity(Context context) {
        try {
            Intent intent = new Intent(context, LoginActivity.class);
            // Same flag pair as the dashboard intent: an existing login screen is brought forward
            // with the activities above it cleared, and a non-Activity Context can still start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The boxed arguments are stored as given, so null values become null extras rather than
     * defaults.
     */
    public static void openLmsCommentActivity(Context context, Boolean isOpenLms, Integer lmsLectureId, Integer videoId) {
        try {
            Intent intent = new Intent(context, LmsCommentListActivity.class);
            intent.putExtra("isOpenLms", isOpenLms);
            intent.putExtra("lmsLectureId", lmsLectureId);
            intent.putExtra("videoId", videoId);
            context.startActivity(intent);
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }


    public static void startTest(Context context, OTTestAssignDTO ottestAssignDto, Integer ottestResultId) {
        try {
            // Only a test type equal to "Section-Wise", ignoring case, opens the general
            // instructions screen. A null DTO or any other type goes to the older instructions
            // screen. A null getOttest() throws, and the catch turns that into the generic toast.
            if(ottestAssignDto!=null && StringUtility.isNotEmpty(ottestAssignDto.getOttest().getTestType()) && ottestAssignDto.getOttest().getTestType().equalsIgnoreCase("Section-Wise")) {
                Intent intent = new Intent(context, GeneralInstructionsActivity.class);
                intent.putExtra("dto", ottestAssignDto);
                intent.putExtra("ottestResultId", ottestResultId);
                context.startActivity(intent);
            }else{
                Intent intent = new Intent(context, TestInstructionsActivity.class);
                intent.putExtra("dto", ottestAssignDto);
                intent.putExtra("ottestResultId", ottestResultId);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Groups the student-only screens under a lowercase nested name, so callers write
     * AppNavigatorLib.stud.paymentInfo(context) and similar.
     */
    public static class stud {
        public static void paymentInfo(Context context) {
            try {
                Intent intent = new Intent(context, PaymentInfoActivity.class);
                context.startActivity(intent);
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage());
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * selectedLabel is optional. When it is null, no selectedLmsDto extra is added, and
         * StudyActivity has to handle the missing key.
         */
        public static void study(Context context, LmsLabelDtoRest selectedLabel) {
            try {
                Intent intent = new Intent(context, StudyActivity.class);
                if(selectedLabel != null) {
                    intent.putExtra("selectedLmsDto", selectedLabel);
                }

                context.startActivity(intent);
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage());
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        public static void myCoursesSubs(Context context) {
            try {
                Intent intent = new Intent(context, MyCoursesActivity.class);
                context.startActivity(intent);
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage());
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        public static void bookmarkListActivity(Context context) {
            try {
                Intent intent = new Intent(context, BookmarkListActivity.class);
                context.startActivity(intent);
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage());
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }

        public static void selfProfileView(Context context) {
            try {
                Intent intent = new Intent(context, StudentProfileSelfViewActivity.class);
                context.startActivity(intent);
            } catch (Exception ex) {
                Log.e(LOG_TAG, ex.getMessage());
                Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
