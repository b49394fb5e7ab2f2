/*
 * Shows a lecture's videos, notes and tests as rows inside a LinearLayout, and decides what
 * happens when a row is tapped. Each row's lock icon and click path depend on two things: whether
 * the whole lecture is subscribed and free, and whether the item itself is marked free. An
 * unlocked tap first asks the server to count a view and opens the item only on a plain reply; a
 * locked tap fetches lecture and coin details and offers payment. The network steps run as
 * AsyncTasks that pick the institute REST path or the open-LMS path from the public-user flag, and
 * all of them report through one shared CustomDialogWithMsg. The context must be an Activity,
 * because rows are inflated with its layout inflater and results are set on it.
 */
package net.selsavan.eisdigital.lms.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevo.brand.R;
import com.selsavan.lms.dto.CoinsDetailDto;
import com.selsavan.lms.dto.LmsDataCommonDto;
import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.lms.act.LmsLectureDataListActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureNotesActivity;
import net.selsavan.eisdigital.lms.act.PlayLmsVideoActivity1;
import net.selsavan.eisdigital.student.service.TestStartService;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.PhotoFullPopupWindow;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class LmsService {

    final String LOG_TAG = "LmsService";

    Context context;
    PermissionUtility permissionUtility;
    DownloadDataService downloadDataService;
    UtilityService utilityService;
    CustomDialogWithMsg customDialogWithMsg;
    /**
     * Lecture id passed in at construction. It is sent with the view-count, redeem and
     * payment-gateway calls, and CheckCoinDetailsAndPay falls back to it when given a null id.
     */
    Integer lmsLectureId;
    TestStartService testStartService;
    InstFormConfigDao instFormConfigDao;

    /**
     * When true, every row is unlocked whatever the item's own isFree flag says, and the value is
     * passed on to the video player.
     */
    boolean lectureSubscribedAndFree;
    boolean coin_referral_setting_status;
    String coins_name;
    /**
     * Taken from the public-user preference. It switches every request to the open_lms endpoints
     * and is passed to each LikeBookmarkService.
     */
    boolean isOpenLms;

    /**
     * Builds the helpers on the given context and opens the test service and the form-config DAO
     * up front, so the config reads below and a later test start can use them. Field initializers,
     * including isPaymentGatewayConfigured = false declared further down, run before this body, so
     * the assignment at the end is not undone.
     */
    public LmsService(Context context, Integer lmsLectureId, boolean lectureSubscribedAndFree) {
        this.context = context;
        this.lectureSubscribedAndFree = lectureSubscribedAndFree;
        permissionUtility = new PermissionUtility(context);
        downloadDataService = new DownloadDataService(context);
        utilityService = new UtilityService(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        this.lmsLectureId = lmsLectureId;
        isOpenLms = PrefHelper.get(context).getPublicUser();
        testStartService = new TestStartService(context);
        testStartService.open();

        instFormConfigDao = new InstFormConfigDao(context);
        instFormConfigDao.open();
        // Both settings are read from the "coin_referral_setting" group for the institute id
        // stored in preferences.
        coin_referral_setting_status = instFormConfigDao.getConfigBoolean("coin_referral_setting_status", "coin_referral_setting", PrefHelper.get(context).getInstId());
        coins_name = instFormConfigDao.getConfigString("coins_name", "coin_referral_setting", PrefHelper.get(context).getInstId());
        // An empty configured name falls back to "Coin".
        if(StringUtility.isEmpty(coins_name)) coins_name = "Coin";

        // The payment gateway counts as configured only when this string resource is non-empty;
        // otherwise purchaseLecture never offers the money option.
        String razorKeyId = context.getResources().getString(R.string._eis_razorpay_key_id);
        if(StringUtility.isNotEmpty(razorKeyId)) isPaymentGatewayConfigured = true;
    }

    /**
     * Clears the container, then renders items in rotated order: every item up to and including
     * the one whose videoId matches is deferred and appended after the rest. Example: [A, B,
     * C(video 7), D, E] with videoId 7 renders D, E, A, B, C. With a null videoId nothing is
     * deferred. If no item matches, every item is deferred and they render in their original
     * order.
     */
    public void addLectureDataToView(List<LmsDataCommonDto> lectureData, LinearLayout lectureDataLL, Integer videoId){

        lectureDataLL.removeAllViews();
        List<LmsDataCommonDto> otherLectures = new ArrayList<>();

        // Stays false while items before the current video are being collected, and becomes true
        // once that video has been passed.
        boolean otherVideoRowCreationStatus = false;

        if(videoId == null){
            otherVideoRowCreationStatus = true;
        }

        for(LmsDataCommonDto dto : lectureData){

            // Boxed Integers are compared with equals, so equal ids match even when they are
            // different Integer objects.
            if( !otherVideoRowCreationStatus && videoId != null && dto.getVideoId() != null && videoId.equals(dto.getVideoId())){
                otherLectures.add(dto);
                otherVideoRowCreationStatus = true;
                continue;
            }

            if(!otherVideoRowCreationStatus){
                otherLectures.add(dto);
                continue;
            }

            // An item is classed as a video first, then as notes, then as a test. An item with
            // none of the three ids gets no row.
            if(dto.getVideoId() != null) {
                addVideoRow(dto, lectureDataLL);
            }else if(dto.getNotesId() != null){
                addNotesRow(dto, lectureDataLL);
            }else if(dto.getTestId() != null){
                addTestRow(dto, lectureDataLL);
            }
        }
        // Deferred items, including the current video itself, go after all the others.
        for(LmsDataCommonDto dto : otherLectures){

            if(dto.getVideoId() != null) {
                addVideoRow(dto, lectureDataLL);
            }else if(dto.getNotesId() != null){
                addNotesRow(dto, lectureDataLL);
            }else if(dto.getTestId() != null){
                addTestRow(dto, lectureDataLL);
            }
        }
    }



    /******************************************************* video ********************************************************************************/

    private void addVideoRow(LmsDataCommonDto videoDto, LinearLayout lectureDataLL){
        // Any failure while building this row is logged and shown as a toast, and the row is not
        // added, so one bad item does not stop the other rows from rendering.
        try {
            LinearLayout videoLinearLayout;
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            // Inside the player activity the row uses a different layout from the list screens;
            // both must contain the view ids looked up below.
            if (context instanceof PlayLmsVideoActivity1) {
                videoLinearLayout = (LinearLayout) inflater.inflate(net.selsavan.eisdigital.R.layout.layout_video_row, null, false);
            } else {
                videoLinearLayout = (LinearLayout) inflater.inflate(net.selsavan.eisdigital.R.layout.layout_video_row_lms, null, false);
            }

            TextView videoTitle = (TextView) videoLinearLayout.findViewById(net.selsavan.eisdigital.R.id.tvVideoTitle);
            TextView videoDesc = (TextView) videoLinearLayout.findViewById(net.selsavan.eisdigital.R.id.tvDesc);
            TextView tvDate = (TextView) videoLinearLayout.findViewById(net.selsavan.eisdigital.R.id.tvDate);

            // <br> tags become newlines before HTML is converted to text. Titles of 40 or more
            // characters are cut to the first 40 plus " ...", so an exactly 40-character title
            // also gets the suffix.
            String fullTitle = UtilityService.htmlToText(videoDto.getDataName().replace("<br>", "\n").replace("<br/>", "\n"), context).toString();
            if (fullTitle.length() >= 40) {
                fullTitle = fullTitle.substring(0, 40) + " ...";
            }
            videoTitle.setText(fullTitle);

            if(StringUtility.isEmpty(videoDto.getRemark())) {
                videoDesc.setVisibility(View.GONE);
            }else {
                String desc = UtilityService.htmlToText(videoDto.getRemark().replace("<br>", "\n").replace("<br/>", "\n"), context).toString();
                // The description follows the same rule with a limit of 50 characters; an empty
                // remark hides the view instead.
                if (desc.length() >= 50) {
                    desc = desc.substring(0, 50) + " ...";
                }
                videoDesc.setText(desc);
            }
            tvDate.setText(null);

            ImageView lockImgv = videoLinearLayout.findViewById(net.selsavan.eisdigital.R.id.iv_lock);

            // Subscribed lecture: no lock, and the row clicks as free. Otherwise the lock shows
            // green when the item is free and red when it is not. A null isFree counts as not
            // free, and a not-free click goes to payment.
            if(lectureSubscribedAndFree) {
                lockImgv.setVisibility(View.GONE);
                regVideoRowClickHandler(videoDto, videoLinearLayout, true);
            }else {
                lockImgv.setVisibility(View.VISIBLE);
                if(videoDto.getIsFree() != null && videoDto.getIsFree()) {
                    lockImgv.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_unlock_green_24));
                    regVideoRowClickHandler(videoDto, videoLinearLayout, true);
                }else{
                    lockImgv.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_lock_red_filled_24));
                    regVideoRowClickHandler(videoDto, videoLinearLayout, false);
                }
            }

            try {
                // Drops everything from the last '/' of the video library URL, then appends the
                // upload context and the thumbnail path, so "a/b/c" becomes "a/b" plus context
                // plus "/" plus path. A URL with no '/' throws here, and the catch only logs it,
                // so the row is still added without the remote thumbnail.
                String accessUrl = PrefHelper.get(context).getVidLibUrl();
                accessUrl = accessUrl.substring(0, accessUrl.lastIndexOf("/")) + UrlHelper.getVidLibUploadContext(context) +  "/" + videoDto.getThumbnailPath();

                ImageView thumbnailImage = videoLinearLayout.findViewById(net.selsavan.eisdigital.R.id.imVideoImage);
                UtilityService.setPictureToImageViewByURL(context, thumbnailImage, accessUrl, UtilityService.DefImageType.VIDEO);
            }catch (Exception e){
                Log.e(LOG_TAG, e.getMessage());
            }

            View likesOptions = videoLinearLayout.findViewById(net.selsavan.eisdigital.R.id.layoutLikeBookmarksOption);
            // Wires the like and bookmark controls in this row for the "video" type.
            LikeBookmarkService likeBookmarkService = new LikeBookmarkService(context, isOpenLms, likesOptions, "video");
            likeBookmarkService.regCommonVideoRowEvents(videoDto);

            lectureDataLL.addView(videoLinearLayout);
        }catch (Exception e){
            Log.e(LOG_TAG, "addVideoRow - " + e);
            Toast.makeText(context, "Error in rendering a video row: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds this
     * service; construction has to happen on a thread that has one, such as the main thread.
     */
    Handler handler = new Handler();
    /**
     * One flag shared by every video row, used to ignore repeated taps.
     */
    boolean rowClickedStatus = false;

    private void regVideoRowClickHandler(LmsDataCommonDto videoDto, View videoLinearLayout, final  boolean isFree){

        videoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                // The first tap runs the action and sets the flag. Every tap posts a reset 3000 ms
                // later, so the reset queued by the accepted tap clears the flag 3 s after it.
                // Until then, taps on any video row do nothing.
                if( ! rowClickedStatus) {
                    rowClickedStatus = true;
                    videoRowClickAction(videoDto, isFree, clickedView);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rowClickedStatus = false;
                    }
                }, 3000L);
            }
        });
    }

    /**
     * When the not-supported preference is on, the stored string is split on "###", and an upload
     * path containing any fragment shows a dialog instead of playing. Example: "abc###xyz" blocks
     * any path containing "abc" or "xyz".
     */
    public void videoRowClickAction(LmsDataCommonDto videoDto, final boolean isFree, View view){

        if(PrefHelper.get(context).getVideoNotSupportedStatus()) {
            String videoNotSupportedStr = PrefHelper.get(context).getVideoNotSupportedStr();
            if (videoNotSupportedStr != null) {
                String[] notSupportedFragments = videoNotSupportedStr.split("###");
                for (String notSupportedFragment : notSupportedFragments) {
                    if (videoDto.getUploadPath().contains(notSupportedFragment)) {
                        customDialogWithMsg.showDialogMessage("Can't play this video", "This video is not supported and video can’t play", false);
                        return;
                    }
                }
            }
        }

        // A free item goes through the view-count check; a locked one opens payment for the item's
        // own lecture id.
        if(isFree){
            checkLectureVideoWatchLimitAndPlay(videoDto, view);
        }else{
            openLecturePayment(videoDto.getLectureId());
        }
    }

    /**
     * Starts the asynchronous view-count request for a video; playback begins only in its
     * onPostExecute.
     */
    public void checkLectureVideoWatchLimitAndPlay(LmsDataCommonDto videoDto, View view){
        new checkIncreaseLectureDataWatchCount(videoDto, "Video", view).execute();
    }

    /************************************************ Notes ***********************************************************************************/

    private void addNotesRow(LmsDataCommonDto notesDto, LinearLayout lectureDataLL){

        // Builds one note row. As with videos, any failure is logged and toasted, and the row is
        // skipped.
        try {

            LinearLayout notesLinearLayout;
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            notesLinearLayout = (LinearLayout) inflater.inflate(net.selsavan.eisdigital.R.layout.download_list_item_layout, null, false);
            TextView listItemName = (TextView) notesLinearLayout.findViewById(net.selsavan.eisdigital.R.id.firstLine);
            ImageView dataIcon = notesLinearLayout.findViewById(net.selsavan.eisdigital.R.id.ivDataThumbnail);
            TextView date = (TextView) notesLinearLayout.findViewById(net.selsavan.eisdigital.R.id.secondLine);
            TextView remarkTV = notesLinearLayout.findViewById(net.selsavan.eisdigital.R.id.tvDesc);

            View multiChoice = notesLinearLayout.findViewById(net.selsavan.eisdigital.R.id.imgBtnMultiChoice);
            // The multi-choice control in this shared list layout is not used for lecture notes.
            multiChoice.setVisibility(View.GONE);
            ImageView downloadIV = (ImageView) notesLinearLayout.findViewById(net.selsavan.eisdigital.R.id.imageButtonDownload);

            // The icon is picked from the upload path's file extension.
            dataIcon.setImageDrawable(utilityService.getImageDrawableByExtention(notesDto.getUploadPath()));
            listItemName.setText(notesDto.getDataName());
            date.setText(notesDto.getDateStr());
            // The date text is filled in but kept hidden.
            date.setVisibility(View.GONE);

            if(StringUtility.isEmpty(notesDto.getRemark())) {
                remarkTV.setVisibility(View.GONE);
            }else {
                remarkTV.setText(notesDto.getRemark());
            }

            ImageView lockImgv = notesLinearLayout.findViewById(net.selsavan.eisdigital.R.id.iv_lock);

            // The same lock rules as video rows apply.
            if(lectureSubscribedAndFree) {
                lockImgv.setVisibility(View.GONE);
                regNotesClickHandler(notesDto, downloadIV, notesLinearLayout, true);
            }else {
                lockImgv.setVisibility(View.VISIBLE);
                if(notesDto.getIsFree() != null && notesDto.getIsFree()) {
                    lockImgv.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_unlock_green_24));
                    regNotesClickHandler(notesDto, downloadIV, notesLinearLayout, true);
                }else{
                    lockImgv.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_lock_red_filled_24));
                    regNotesClickHandler(notesDto, downloadIV, notesLinearLayout, false);
                }
            }

            // With no upload path the note is text only and has no download icon. A note flagged
            // not downloadable gets an eye icon, marking it view-only.
            if(StringUtility.isEmpty(notesDto.getUploadPath())){
                downloadIV.setVisibility(View.GONE);  // if only notes text, not Downloadable document notesDto.
            }else{
                if(notesDto.getNotDownloadable() != null && notesDto.getNotDownloadable()){
                    downloadIV.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_eye_16));
                }
            }

            View likesOptions = notesLinearLayout.findViewById(net.selsavan.eisdigital.R.id.layoutLikeBookmarksOption);
            LikeBookmarkService likeBookmarkService = new LikeBookmarkService(context, isOpenLms, likesOptions, "notes");
            likeBookmarkService.regNotesRowEvents(notesDto);

            lectureDataLL.addView(notesLinearLayout);

        } catch (Exception e) {
            Log.e(LOG_TAG, "addNotesRow - " + e);
            Toast.makeText(context, "Error in showing a note row: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Listeners are attached only when an upload path exists, so text-only notes do nothing on
     * tap. The download icon and the whole row both lead to the same action.
     */
    private void regNotesClickHandler(LmsDataCommonDto notesDto, ImageView downloadIV, View notesLinearLayout, final  boolean isFree) {

        if(StringUtility.isNotEmpty(notesDto.getUploadPath())) {
            downloadIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lectureNotesClickAction(notesDto, isFree, view);
                }
            });

            notesLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lectureNotesClickAction(notesDto, isFree, view);
                }
            });
        }
    }

    /**
     * Free notes go through the view-count check and locked notes go to payment, the same split as
     * for videos.
     */
    public void lectureNotesClickAction(LmsDataCommonDto notesDto, boolean isFree, View view){

        if(isFree){
            checkLectureNotesWatchLimitAndOpen(notesDto, view);
        }else {
            openLecturePayment(notesDto.getLectureId());
        }
    }

    /**
     * Starts the asynchronous view-count request for notes; opening happens in onPostExecute.
     */
    private void checkLectureNotesWatchLimitAndOpen(LmsDataCommonDto notesDto, View view){
        new checkIncreaseLectureDataWatchCount(notesDto, "Notes", view).execute();
    }


    /******************************************************** Test ***********************************************************************************/

    private void addTestRow(LmsDataCommonDto testDto, LinearLayout lectureDataLL) {
        // Builds one test row from the assigned-test list layout, hiding its status view and
        // showing a fixed "Online Test" label instead of a date. Failures are logged and toasted.
        try {
            LinearLayout testLinearLayout;
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            testLinearLayout = (LinearLayout) inflater.inflate(net.selsavan.eisdigital.R.layout.assigned_test_list_item_layout, null, false);

            View tvTestStatus = testLinearLayout.findViewById(net.selsavan.eisdigital.R.id.tvTestStatus);
            tvTestStatus.setVisibility(View.GONE);

            ImageView tvIconResultPaused = testLinearLayout.findViewById(net.selsavan.eisdigital.R.id.tvIconResultPaused);
            tvIconResultPaused.setImageDrawable(context.getDrawable(net.selsavan.eisdigital.R.drawable.ic_assign_test));

            TextView tvTestName = testLinearLayout.findViewById(net.selsavan.eisdigital.R.id.tvTestName);
            tvTestName.setText(testDto.getDataName());

            TextView tvTestDate = testLinearLayout.findViewById(net.selsavan.eisdigital.R.id.tvTestDate);
            tvTestDate.setText("Online Test");

            ImageView lockImgv = testLinearLayout.findViewById(net.selsavan.eisdigital.R.id.iv_lock);

            // The same lock rules as video and note rows apply.
            if(lectureSubscribedAndFree) {
                lockImgv.setVisibility(View.GONE);
                regTestRowClickHandler(testDto, testLinearLayout, true);
            }else {
                lockImgv.setVisibility(View.VISIBLE);
                if(testDto.getIsFree() != null && testDto.getIsFree()) {
                    lockImgv.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_unlock_green_24));
                    regTestRowClickHandler(testDto, testLinearLayout, true);
                }else{
                    lockImgv.setImageDrawable(context.getResources().getDrawable(net.selsavan.eisdigital.R.drawable.ic_lock_red_filled_24));
                    regTestRowClickHandler(testDto, testLinearLayout, false);
                }
            }

            View likesOptions = testLinearLayout.findViewById(net.selsavan.eisdigital.R.id.layoutLikeBookmarksOption);
            LikeBookmarkService likeBookmarkService = new LikeBookmarkService(context, isOpenLms, likesOptions, "test");
            likeBookmarkService.regTestRowEvents(testDto);

            lectureDataLL.addView(testLinearLayout);
        }catch (Exception e){
            Log.e(LOG_TAG, "addTestRow - " + e);
            Toast.makeText(context, "Error in showing a test row: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike video rows, test rows have no repeated-tap guard, so each tap starts its own request.
     */
    private void regTestRowClickHandler(LmsDataCommonDto testDto, View testLinearLayout, final  boolean isFree) {

        testLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testRowClickAction(testDto, isFree, view);
            }
        });
    }

    /**
     * Free tests go through the view-count check, which then assigns and starts the test; locked
     * ones open payment.
     */
    public void testRowClickAction(LmsDataCommonDto testDto, boolean isFree, View view){

        if(isFree){
            checkLectureTestWatchLimitAndOpen(testDto, view);
        }else{
            openLecturePayment(testDto.getLectureId());
        }
    }

    private void checkLectureTestWatchLimitAndOpen(LmsDataCommonDto testDto, View view){
        new checkIncreaseLectureDataWatchCount(testDto, "Test", view).execute();
    }


    /*****************************************/

    private class checkIncreaseLectureDataWatchCount extends AsyncTask<Void, Void, String> {

        /**
         * Item being opened, its kind ("Video", "Notes" or "Test"), and the tapped view, which
         * notes use as the popup anchor.
         */
        LmsDataCommonDto dto;
        String dataType;
        View view;

        public checkIncreaseLectureDataWatchCount(LmsDataCommonDto dto, String dataType, View view) {
            this.dto = dto;
            this.dataType = dataType;
            this.view = view;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The lecture id sent is this service's lmsLectureId, not the item's own lecture id.
            // The key names and endpoint path are sent exactly as spelled here.
            Map<String, Object> params = new HashMap<>();
            params.put("lmsLectureId", lmsLectureId);
            params.put("lectureDatatId", dto.getLectureDataId());

            String url = UrlHelper.getEisUrl(context) + "/rest/student/updateViewCountLetcureData";

            if (isOpenLms) {
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/updateViewCountLetcureData";
            }

            // Sent as a GET with the stored access token; the raw response text is handed to
            // onPostExecute.
            return HttpUtil.send(context, url, "get", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {

                // Checks run in order. A transport error shows its text. A null response does
                // nothing at all. Any reply containing "WARNING" or "ERROR" anywhere is shown with
                // that prefix removed, so "WARNING:xyz" shows "xyz". Only other replies open the
                // item.
                if (HttpUtil.hasError(response)) {
                    customDialogWithMsg.showFailMessage(response, false);
                    return;
                }

                if (response == null) {

                } else if (response.contains("WARNING")) {
                    response = response.replace("WARNING:", "");
                    customDialogWithMsg.showFailMessage(response, false);

                } else if (response.contains("ERROR")) {
                    response = response.replace("ERROR:", "");
                    customDialogWithMsg.showFailMessage(response, false);
                } else {
                    openLectureData();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "" +e);
                customDialogWithMsg.showFailMessage(e.getMessage(), false);
            }
        }


        /**
         * Opens the item by its kind once the server has accepted the view. Exceptions here, such
         * as unboxing a null watch count, are caught by onPostExecute's catch.
         */
        private void openLectureData(){

            // Kinds are compared with ==. This matches because the callers pass these same string
            // literals, which Java interns; a dataType built at runtime would match no branch.
            if(dataType == "Video"){
                // If this is already the player, it sets result 101 and finishes, and then the new
                // player is started below.
                if (context instanceof PlayLmsVideoActivity1) {
                    Intent intent = new Intent();
                    ((Activity) context).setResult(101, intent);
                    ((Activity) context).finish();
                }

                // With no watch limit the label reads "Unlimited Watch". Otherwise it is the
                // item's stored count minus one, so a count of 3 gives "2 view left". The count
                // comes from the loaded item, not from the server reply.
                String viewLeft = "Unlimited Watch";

                if(dto.getWatchCountLimit() != null){
                    viewLeft = (dto.getUserWatchCount() - 1) + " view left";
                }
                AppNavigatorLib.playLmsVideoActivity(context, dto.getVideoId(), lmsLectureId, lectureSubscribedAndFree, dto.getBookmarkAdded(), dto.getLike(), viewLeft );

            }else if(dataType == "Notes"){
                notesDataClickedAction(this.dto, this.view);

            }else if(dataType == "Test"){
                // A test is first assigned through the server and then started by
                // AssignTestAndStart.
                new AssignTestAndStart(dto.getTestId()).execute();
            }

        }
    }

    /**
     * A note counts as downloadable only when notDownloadable is explicitly false; null counts as
     * not downloadable. Downloadable notes, and any file that is not an image or PDF, go to the
     * host activity's download action; the rest are viewed in the app. Example: notDownloadable
     * true with "x.pdf" opens the PDF viewer, while a null flag with "x.docx" is downloaded.
     */
    private void notesDataClickedAction(LmsDataCommonDto lecDataDto, View viewForAnchor) {

        boolean isDownloadable = false;
        if (lecDataDto.getNotDownloadable() != null) {
            isDownloadable = !lecDataDto.getNotDownloadable();
        }

        boolean isImageOrPDF = UtilityService.isImageOrPDF(lecDataDto.getUploadPath());

        if (isDownloadable || !isImageOrPDF) {

            // Only these three host activities can download; any other context just gets a toast.
            if (context instanceof LmsLectureDataListActivity) {
                ((LmsLectureDataListActivity) context).downloadNoteAction(lecDataDto);

            } else if (context instanceof PlayLmsVideoActivity1) {
                ((PlayLmsVideoActivity1) context).downloadNoteAction(lecDataDto);

            } else if (context instanceof LmsLectureNotesActivity) {
               ((LmsLectureNotesActivity) context).downloadNoteAction(lecDataDto);

            } else {
                Toast.makeText(context, "Context not found to download", Toast.LENGTH_SHORT).show();
            }

        } else {

            // The view URL is the upload access URL including the institute code, a '/', and the
            // stored path.
            String accessUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + lecDataDto.getUploadPath();

            // The whole URL is lowercased and checked for a "pdf" ending with no dot, so ".PDF"
            // matches too. Anything else is shown as a full-screen photo anchored to the tapped
            // view.
            if (accessUrl.toLowerCase().endsWith("pdf")) {
                AppNavigator.stud.showPdf(context, accessUrl);
            } else {
                PhotoFullPopupWindow popup = new PhotoFullPopupWindow(context, viewForAnchor, accessUrl, null, null);
            }
        }
    }


    /****************************Paymeny Screen Code********************************************************************/


    boolean isPaymentGatewayConfigured = false;

    /**
     * Fetches the lecture and the student's coin details for this lecture id, then shows the
     * purchase dialog; a null id falls back to the service's own lecture id.
     */
    public void openLecturePayment(Integer lmsLectureId){
        new LmsService.CheckCoinDetailsAndPay(lmsLectureId).execute();
    }


    /**
     * Builds the purchase confirmation dialog from the fetched details. The lecture photo is shown
     * only when a path exists. The money option is added only when charges are above zero and a
     * gateway key is configured. Example: charges 0 means no option, so a failure message is shown
     * instead of the dialog.
     */
    private void purchaseLecture(CoinsDetailDto coinsDetail){
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        ScrollView scrollViewContainer = (ScrollView) inflater.inflate(net.selsavan.eisdigital.R.layout.layout_pay_lecture_confirmation, null, false);

        ImageView ivLectureImage = scrollViewContainer.findViewById(net.selsavan.eisdigital.R.id.ivLectureImage);
        TextView tvLectureName = scrollViewContainer.findViewById(net.selsavan.eisdigital.R.id.tvLectureName);
        TextView tvLectureChargeRupee = scrollViewContainer.findViewById(net.selsavan.eisdigital.R.id.tvLectureChargeRupee);
        LinearLayout layout_pay_money = scrollViewContainer.findViewById(net.selsavan.eisdigital.R.id.layout_pay_money);

        if(StringUtility.isNotEmpty(coinsDetail.getLmsLecture().getPhotoPath())){

            String accessUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + coinsDetail.getLmsLecture().getPhotoPath();
            UtilityService.setPictureToImageViewByURL(context, ivLectureImage, accessUrl, UtilityService.DefImageType.LECTURE);

        }else{
            ivLectureImage.setVisibility(View.GONE);
        }

        tvLectureName.setText(coinsDetail.getLmsLecture().getLectureName());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(scrollViewContainer);
        Dialog dialog = dialogBuilder.create();

        int paymentMethodCount = 0;

        if(coinsDetail.getLmsLecture().getCharges() != null && coinsDetail.getLmsLecture().getCharges() > 0 && isPaymentGatewayConfigured){
            paymentMethodCount++;
            // The amount is shown after AmountFormatter.roundOff.
            tvLectureChargeRupee.setText(AmountFormatter.roundOff(coinsDetail.getLmsLecture().getCharges()));
            layout_pay_money.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog is dismissed before the gateway opens. The gateway receives this
                    // service's lmsLectureId field, not the id passed to openLecturePayment.
                    dialog.dismiss();
                    boolean redeemCoin = false;

                    if(context instanceof PlayLmsVideoActivity1){
                        redeemCoin = true;
                    }

                    AppNavigator.openPaymentGateway(context, null, null, lmsLectureId, null, null, null );
                }
            });
        }

        // The dialog is shown only when at least one payment option was set up.
        if(paymentMethodCount > 0){
            dialog.show();
        }else{
            tvLectureChargeRupee.setVisibility(View.GONE);
            layout_pay_money.setVisibility(View.GONE);
            customDialogWithMsg.showFailMessage("You don't have any medium to purchase this lecture", false);
        }
    }

    private class CheckCoinDetailsAndPay extends AsyncTask<Void, Void, String> {

        /**
         * The default is read from the outer field when the task is created; the constructor
         * replaces it only with a non-null argument.
         */
        Integer lectureId = lmsLectureId;

        public CheckCoinDetailsAndPay(Integer lectureId) {
            if(lectureId != null) this.lectureId = lectureId;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog stays up until onPostExecute either dismisses it on success or
            // replaces it with a failure message through the same object.
            customDialogWithMsg.showLoading("Loading...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            params.put("lmsLectureId", lectureId);

            String url = UrlHelper.getEisUrl(context) + "/rest/student/getLectureAndStudentCoins";

            if(isOpenLms){
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getLectureAndStudentCoins";
            }

            // Sent as a POST with the access token; the reply is JSON for CoinsDetailDto.
            return HttpUtil.send(context, url, "post", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {

                if(HttpUtil.hasError(response)){
                    customDialogWithMsg.showFailMessage(response, false);
                    return;
                }

                // A reply that parses to null shows a retry message instead of the purchase
                // dialog.
                CoinsDetailDto coinsDetail = (CoinsDetailDto) JsonUtil.jsonToObject(response, CoinsDetailDto.class);
                if(coinsDetail != null){
                    customDialogWithMsg.dismiss();
                    purchaseLecture(coinsDetail);
                }else{
                    customDialogWithMsg.showFailMessage("Failed to fetch data, please try again.", false);
                }

            }catch (Exception e){
                Log.e(LOG_TAG, "" +e);
                customDialogWithMsg.showFailMessage(e.getMessage(), false);
            }
        }
    }

    /**
     * Subscribes to the service's lecture by spending coins. On a reply starting with "SUCCESS" it
     * shows a toast, sets result 100 with a paymentDone extra, and finishes the host activity;
     * either branch below finishes it the same way.
     */
    private class RedeemCoinsForLecture extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Redeeming...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            params.put("lmsLectureId", lmsLectureId);

            String url = UrlHelper.getEisUrl(context) + "/rest/student/lectureSubscriptionByCoin";

            if(isOpenLms){
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/lectureSubscriptionByCoin";
            }

            // Sent as a POST for the lecture id held by this service.
            return HttpUtil.send(context, url, "post", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {

                if(HttpUtil.hasError(response)){
                    customDialogWithMsg.showFailMessage(response, false);
                    return;
                }

                // Any reply not starting with "SUCCESS" shows a generic failure message and leaves
                // the activity open.
                if(response.startsWith("SUCCESS")) {
                    Toast.makeText(context, "Lecture Subscribed", Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.putExtra("paymentDone", true);
                    ((Activity) context).setResult(100, intent);

                    if (context instanceof PlayLmsVideoActivity1) {
                        ((Activity) context).finish();
                    } else {
                        ((Activity) context).finish();
                    }

                } else {
                    customDialogWithMsg.showFailMessage("Failed to subscribe lecture, please contact to your institute for any queries..", false);
                }

            }catch (Exception e){
                Log.e(LOG_TAG, "" +e);
                customDialogWithMsg.showFailMessage(e.getMessage(), false);
            }
        }
    }

    /*****************************************/
    private class AssignTestAndStart extends AsyncTask<Void, Void, String> {

        /**
         * Online test id used to ask the server to assign this test to the current user.
         */
        Integer ottestId;

        public AssignTestAndStart(Integer ottestId) {
            this.ottestId = ottestId;
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog stays up while the test is assigned and is dismissed only after a
            // successful parse.
            customDialogWithMsg.showLoading("Preparing Online Test...");
        }

        @Override
        protected String doInBackground(Void... voids) {

            Map<String, Object> params = new HashMap<>();
            params.put("ottestId", ottestId);

            String url = UrlHelper.getEisUrl(context) + "/rest/student/assignTestFromLMS";

            if(isOpenLms){
                url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/assignTestFromLMS";
            }

            // Sent as a GET; the reply is expected to be JSON for OTTestAssignDTO.
            return HttpUtil.send(context, url, "get", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {

                if(HttpUtil.hasError(response)){
                    customDialogWithMsg.showFailMessage(response, false);
                    return;
                }

                // A parsed assignment is handed to the test start service, which takes over
                // starting the test; a null parse shows a retry message.
                OTTestAssignDTO otTestAssignDTO = (OTTestAssignDTO) JsonUtil.jsonToObject(response, OTTestAssignDTO.class);
                if(otTestAssignDTO != null){
                    customDialogWithMsg.dismiss();
                    testStartService.checkTestInLocalDB(otTestAssignDTO);
                }else{
                    customDialogWithMsg.showFailMessage("Failed to start Test, please try again.", false);
                }

            }catch (Exception e){
                Log.e(LOG_TAG, "" +e);
                customDialogWithMsg.showFailMessage(e.getMessage(), false);
            }
        }
    }

}
