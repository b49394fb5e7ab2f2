/*
 * Binds the like, bookmark, comment and watch-count widgets of one inflated row or player view to
 * an LMS item and sends the user's taps to the server. The constructor finds the widgets, hides
 * them and registers this object as their click listener. A reg...Events method then stores the
 * item's ids, shows icons that match its current state and fills the count text, but only for the
 * Student and Public_User roles, so other roles keep everything hidden. Each tap starts an
 * AsyncTask that builds its request from the stored ids through prepareParams and, when the
 * response contains "SUCCESS:", updates the matching icon. The isOpenLms flag picks the open LMS
 * endpoints over the EIS ones for every request.
 */
package net.selsavan.eisdigital.lms.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavan.lms.dto.LmsDataCommonDto;
import com.selsavan.lms.dto.LmsLectureDtoRest;
import com.selsavan.lms.dto.LmsLectureVideoDto;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.StringUtility;

/**
 * One instance serves one view; the id fields below are shared by every task started from its
 * click handler.
 */
public class LikeBookmarkService implements View.OnClickListener {
    final String LOG_TAG = "LikeBookmarkService";
    Context context;
    CustomDialogWithMsg customDialogWithMsg;
    /**
     * Read by each task to choose the open LMS URL instead of the EIS URL.
     */
    Boolean isOpenLms;

    TextView tv_watch_count_remains;
    TextView tv_video_view;
    ImageView iv_comment;
    ImageView ivBookmarkPlus;
    ImageView ivBookmarkCheck;
    ImageView iv_like;
    ImageView iv_liked;
    /**
     * Each reg method sets only some of these ids, and prepareParams sends every one that is
     * non-null, so an id set by an earlier call on the same instance is still sent in later
     * requests.
     */
    Integer lectureDataId;
    Integer lectureId;
    Integer videoId;
    /**
     * Substituted for "{placeholder}" in the add and remove bookmark confirmation messages.
     */
    String typeOfData;
    InstFormConfigDao instFormConfigDao;

    public LikeBookmarkService(Context context, Boolean isOpenLms, View view, String typeOfData) {
        this.context = context;
        this.isOpenLms = isOpenLms;
        this.typeOfData = typeOfData;
        init(view);
    }

    private void init(View view) {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        instFormConfigDao = new InstFormConfigDao(context);

        tv_watch_count_remains = (TextView) view.findViewById(R.id.tv_watch_count_remains);
        tv_video_view = (TextView) view.findViewById(R.id.tv_video_view);
        iv_comment = (ImageView) view.findViewById(R.id.iv_comment_1);
        ivBookmarkCheck = view.findViewById(R.id.iv_bookmark_check);
        ivBookmarkPlus = view.findViewById(R.id.iv_bookmark_plus);
        iv_like = view.findViewById(R.id.iv_like_1);
        iv_liked = view.findViewById(R.id.iv_liked_1);

        // Everything starts hidden until a reg method runs for a permitted role; the count text
        // uses INVISIBLE rather than GONE, so it keeps its layout space while hidden.
        hideAllIcons();
        regListeners();
    }

    public void regNotesRowEvents(LmsDataCommonDto dataCommonDto) {
        // The role match ignores case, so "student" and "STUDENT" pass as well.
        if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student")
                || PrefHelper.get(context).getRole().equalsIgnoreCase("Public_User")) {
            lectureDataId = dataCommonDto.getLectureDataId();
            // A null like flag counts as not liked, because showLikeIcon takes a primitive
            // boolean.
            showLikeIcon(dataCommonDto.getLike() != null && dataCommonDto.getLike());
            showBookmarkIcon(dataCommonDto.getBookmarkAdded());
            // Text is set only when a limit exists, but the view is shown either way; with no
            // limit it shows whatever text it already held. For example, a user watch count of 3
            // gives "3 view left".
            if (dataCommonDto.getWatchCountLimit() != null) {
                tv_watch_count_remains.setText(dataCommonDto.getUserWatchCount() + " view left");
            }
            tv_watch_count_remains.setVisibility(View.VISIBLE);
        }
    }

    public void regCommonVideoRowEvents(LmsDataCommonDto videoDto) {
        // Same role rule as the other reg methods, written as an early return.
        if (!PrefHelper.get(context).getRole().equalsIgnoreCase("Student") && !PrefHelper.get(context).getRole().equalsIgnoreCase("Public_User")) {
            return;
        }

        lectureDataId = videoDto.getLectureDataId();
        showLikeIcon(videoDto.getLike() != null && videoDto.getLike());
        showBookmarkIcon(videoDto.getBookmarkAdded());
        if (videoDto.getWatchCountLimit() != null) {
            tv_watch_count_remains.setText(videoDto.getUserWatchCount() + " view left");
        }
        tv_watch_count_remains.setVisibility(View.VISIBLE);
    }

    public void regLectureVideoRowEvents(LmsLectureVideoDto videoDto) {
        if (!PrefHelper.get(context).getRole().equalsIgnoreCase("Student") && !PrefHelper.get(context).getRole().equalsIgnoreCase("Public_User")) {
            return;
        }

        lectureDataId = videoDto.getLectureDataId();
        showLikeIcon(videoDto.getLike() != null && videoDto.getLike());
        showBookmarkIcon(videoDto.getBookmarkAdded());
        // Here the test is on the user watch count itself, so a null count leaves the existing
        // text in place while the view is still made visible.
        if (videoDto.getUserWatchCount() != null) {
            tv_watch_count_remains.setText(videoDto.getUserWatchCount() + " view left");
        }
        tv_watch_count_remains.setVisibility(View.VISIBLE);
    }

    public void regLectureRowEvents(LmsLectureDtoRest lmsLectureDtoRest) {
        if (!PrefHelper.get(context).getRole().equalsIgnoreCase("Student") && !PrefHelper.get(context).getRole().equalsIgnoreCase("Public_User")) {
            return;
        }
        // Lecture rows store lectureId rather than lectureDataId and show no watch count.
        lectureId = lmsLectureDtoRest.getLmsLectureId();
        showLikeIcon(lmsLectureDtoRest.getLike() != null && lmsLectureDtoRest.getLike());
        showBookmarkIcon(lmsLectureDtoRest.getBookmarkAdded());
    }

    /**
     * Used by the player screen and the only method that shows the comment icon, so comment
     * requests carry the lectureId and videoId stored here. limitCounter is displayed as given,
     * and only when it is not empty.
     */
    public void regPlayVideoEvents(Integer lectureId, Integer videoId, Integer view,
                                   boolean isLike, boolean isBookmark, String limitCounter) {

        if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student")
                || PrefHelper.get(context).getRole().equalsIgnoreCase("Public_User")) {
            this.lectureId = lectureId;
            this.videoId = videoId;
            showLikeIcon(isLike);
            showBookmarkIcon(isBookmark);
            iv_comment.setVisibility(View.VISIBLE);
            if (StringUtility.isNotEmpty(limitCounter)) {
                tv_watch_count_remains.setText(limitCounter);
                tv_watch_count_remains.setVisibility(View.VISIBLE);
            }
            if (view != null) {
                // The view total is shown only if the institution's show_video_watch_count setting
                // is true; a null setting counts as off. For example, view 120 gives " | 120
                // views".
                Boolean isShowVideoWatchCount = instFormConfigDao.getConfigBoolean(ConfigPropName.show_video_watch_count,
                        ConfigFormName.lms_module_setting, PrefHelper.get(context).getInstId());
                if (isShowVideoWatchCount != null && isShowVideoWatchCount) {
                    tv_video_view.setText(" | " + view + " views");
                }
            }
        }
    }

    /**
     * Stores no ids and shows no icons, so like and bookmark stay hidden; only the view total
     * appears, for example 45 gives "45 Views".
     */
    public void regPlayVideoLibraryEvents(Integer view) {
        if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student")
                || PrefHelper.get(context).getRole().equalsIgnoreCase("Public_User")) {
            if (view != null) {
                tv_watch_count_remains.setText(view + " Views");
                tv_watch_count_remains.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Test rows follow the same steps as note rows, keyed by lectureDataId.
     */
    public void regTestRowEvents(LmsDataCommonDto lmsTestSummaryRecord) {
        if (PrefHelper.get(context).getRole().equalsIgnoreCase("Student")
                || PrefHelper.get(context).getRole().equalsIgnoreCase("Public_User")) {
            lectureDataId = lmsTestSummaryRecord.getLectureDataId();
            showLikeIcon(lmsTestSummaryRecord.getLike() != null && lmsTestSummaryRecord.getLike());
            showBookmarkIcon(lmsTestSummaryRecord.getBookmarkAdded());

            if (lmsTestSummaryRecord.getWatchCountLimit() != null) {
                tv_watch_count_remains.setText(lmsTestSummaryRecord.getUserWatchCount() + " view left");
            }
            tv_watch_count_remains.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one of the two bookmark icons is left visible, and a null flag counts as not added;
     * which icon is visible decides which case onClick runs when the user taps.
     */
    private void showBookmarkIcon(Boolean bookmarkAdded) {
        if (bookmarkAdded != null && bookmarkAdded) {
            ivBookmarkPlus.setVisibility(View.GONE);
            ivBookmarkCheck.setVisibility(View.VISIBLE);
        } else {
            ivBookmarkPlus.setVisibility(View.VISIBLE);
            ivBookmarkCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps exactly one of the two like icons visible, so a tap always sends the opposite of the
     * current state.
     */
    private void showLikeIcon(boolean like) {
        if (like) {
            iv_liked.setVisibility(View.VISIBLE);
            iv_like.setVisibility(View.GONE);
        } else {
            iv_liked.setVisibility(View.GONE);
            iv_like.setVisibility(View.VISIBLE);
        }
    }

    private void regListeners() {
        ivBookmarkPlus.setOnClickListener(this);
        ivBookmarkCheck.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        iv_liked.setOnClickListener(this);
        iv_comment.setOnClickListener(this);
    }

    private void hideAllIcons() {
        iv_comment.setVisibility(View.GONE);
        ivBookmarkPlus.setVisibility(View.GONE);
        ivBookmarkCheck.setVisibility(View.GONE);
        iv_like.setVisibility(View.GONE);
        iv_liked.setVisibility(View.GONE);
        tv_watch_count_remains.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a new map on each call with a key only for each non-null id; for example lectureId 7
     * and videoId 12 give {videoId=12, lectureId=7}. Callers add their own keys, such as like or
     * comment, to the returned map.
     */
    private Map<String, Object> prepareParams() {
        Map<String, Object> params = new HashMap<>();
        if (lectureDataId != null) {
            params.put("lectureDataId", lectureDataId);
        }
        if (videoId != null) {
            params.put("videoId", videoId);
        }
        if (lectureId != null) {
            params.put("lectureId", lectureId);
        }
        return params;
    }

    /**
     * Reuses the rating layout with the rating bar hidden and prefills the text box with the given
     * string, which is the raw response body from GetCommentAsyncTask. The context must be an
     * Activity for the inflater cast to work.
     */
    private void showCommentPopup(final String comment) {
        final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_lms_rating, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();

        view.findViewById(R.id.rb_ratingBarLms).setVisibility(View.GONE);
        TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_review);
        final EditText et_review = (EditText) view.findViewById(R.id.et_review);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText("Comment");
        textInputLayout.setHint("Comment");

        et_review.setText(comment);

        Button btnAgree = (Button) view.findViewById(R.id.btnAgree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at the moment of the tap, and the dialog closes at once without
                // waiting for the save result.
                new SaveCommentAsyncTask(et_review.getText().toString()).execute();
                dialog.dismiss();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Only the two buttons can close the dialog; touches outside it and the back key are
        // ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The window animation is set before show so the slide-up applies when the dialog appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlideUp;
        dialog.show();
    }

    @Override
    public void onClick(final View view) {
        // Bookmark changes ask for confirmation first, while like and unlike requests are sent
        // straight away.
        switch (view.getId()) {
            case R.id.iv_bookmark_plus:
                // The bookmark type text replaces "{placeholder}" in the string resource, so one
                // message serves notes, videos, tests and lectures.
                String addBookmarkMsg = context.getResources().getString(R.string.confirmation_bookmark_add).replace("{placeholder}", typeOfData);
                customDialogWithMsg.showConfirmationDialog(addBookmarkMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new AddBookmarkAsyncTask().execute();
                    }
                });
                break;
            case R.id.iv_bookmark_check:
                String removeBookmarkMsg = context.getResources().getString(R.string.confirmation_bookmark_remove).replace("{placeholder}", typeOfData);
                customDialogWithMsg.showConfirmationDialog(removeBookmarkMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RemoveLectureBookmarkAsyncTask().execute();
                    }
                });
                break;
            case R.id.iv_like_1:
                // The plain like icon is visible only when the item is not liked, so tapping it
                // sends like=true; tapping the liked icon sends false.
                new AddLikeAsyncTask(true).execute();
                break;

            case R.id.iv_liked_1:
                new AddLikeAsyncTask(false).execute();
                break;

            case R.id.iv_comment_1:
                // Fetches the existing text first; the popup opens only after the response
                // arrives.
                new GetCommentAsyncTask().execute();
                break;
        }
    }

    /**
     * doInBackground runs the request off the main thread, and onPostExecute updates the views on
     * the main thread.
     */
    public class AddBookmarkAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // The EIS URL is the default; it is replaced only when isOpenLms is true.
            String urlToUse = UrlHelper.getEisUrl(context) + "/rest/student/addLmsBookmark";
            if (isOpenLms) {
                urlToUse = UrlHelper.getOpenLmsUrl(context) + "/open_lms/addLmsBookmark";
            }
            // Sends the ids as a GET request with the stored access token; the returned string is
            // inspected in onPostExecute.
            return HttpUtil.send(context, urlToUse, "get", prepareParams(),
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                // An error response is shown in a dialog as is. Success requires the substring
                // "SUCCESS:"; any other reply changes nothing, and the icon keeps its state.
                if (HttpUtil.hasError(data)) {
                    customDialogWithMsg.showFailMessage(data, false);
                    return;
                }
                if (data != null && data.contains("SUCCESS:")) {
                    Toast.makeText(context, "Bookmark added.", Toast.LENGTH_SHORT).show();
                    // The icon switches only after the server confirms, so a failed request leaves
                    // the plus icon in place.
                    showBookmarkIcon(true);
                }
            } catch (Exception ex) {
                // Exceptions raised while handling the result are logged and reported in a dialog
                // instead of reaching the caller.
                Log.e(LOG_TAG, "" + ex);
                customDialogWithMsg.showFailMessage("Failed to add lecture in bookmark: " + ex.getMessage(),
                        false);
            }
        }
    }

    /**
     * Mirrors AddBookmarkAsyncTask with the remove endpoint, switching back to the plus icon on
     * success.
     */
    public class RemoveLectureBookmarkAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String urlToUse = UrlHelper.getEisUrl(context) + "/rest/student/removeLmsBookmark";
            if (isOpenLms) {
                urlToUse = UrlHelper.getOpenLmsUrl(context) + "/open_lms/removeLmsBookmark";
            }
            return HttpUtil.send(context, urlToUse, "get", prepareParams(),
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                if (HttpUtil.hasError(data)) {
                    customDialogWithMsg.showFailMessage(data, false);
                    return;
                }

                if (data != null && data.contains("SUCCESS:")) {
                    Toast.makeText(context, "Bookmark removed.", Toast.LENGTH_SHORT).show();
                    showBookmarkIcon(false);
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "" + ex);
                customDialogWithMsg.showFailMessage("Failed to remove in bookmark: " + ex.getMessage(),
                        false);
            }
        }
    }

    public class AddLikeAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Captured at tap time, so the result handler shows the state that was requested, not one
         * read again from the views.
         */
        boolean isLike;

        public AddLikeAsyncTask(boolean isLike) {
            this.isLike = isLike;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = prepareParams();
            // The like flag travels with whichever ids prepareParams found.
            params.put("like", isLike);
            String urlToUse = UrlHelper.getEisUrl(context) + "/rest/student/addUpdateLikeLms";
            if (isOpenLms) {
                urlToUse = UrlHelper.getOpenLmsUrl(context) + "/open_lms/addUpdateLikeLms";
            }
            return HttpUtil.send(context, urlToUse, "get", params,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                if (HttpUtil.hasError(data)) {
                    customDialogWithMsg.showFailMessage(data, false);
                    return;
                }

                if (data != null && data.contains("SUCCESS:")) {
                    if (isLike) {
                        Toast.makeText(context, "Liked", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Unlike", Toast.LENGTH_SHORT).show();
                    }
                    // On success the icon pair flips to the requested state, so the next tap sends
                    // the opposite value.
                    showLikeIcon(isLike);
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "" + ex);
                customDialogWithMsg.showFailMessage("Failed to add like: " + ex.getMessage(),
                        false);
            }
        }
    }

    /**
     * The EIS URL here is built from the role-based REST base rather than the fixed student path
     * used by the other tasks.
     */
    public class GetCommentAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String urlToUse = UrlHelper.getEisRestUrlWithRole(context) + "/getLectureVideoByVideoId";
            if (isOpenLms) {
                urlToUse = UrlHelper.getOpenLmsUrl(context) + "/open_lms/getLectureVideoByVideoId";
            }
            return HttpUtil.send(context, urlToUse, "get", prepareParams(),
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                if (HttpUtil.hasError(data)) {
                    // Errors appear as a short toast rather than a dialog, and no popup opens.
                    Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    return;
                }

                // There is no "SUCCESS:" check here; the whole response body becomes the popup's
                // starting text.
                showCommentPopup(data);
            } catch (Exception ex) {
                Log.e(LOG_TAG, "" + ex);
                customDialogWithMsg.showFailMessage("Failed to add like: " + ex.getMessage(),
                        false);
            }
        }
    }

    /**
     * Sends the edited comment text with the stored ids; no icon changes on success, only a toast.
     */
    public class SaveCommentAsyncTask extends AsyncTask<Void, Void, String> {
        String commentTxt;

        public SaveCommentAsyncTask(String commentTxt) {
            this.commentTxt = commentTxt;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = prepareParams();
            // The comment text is sent exactly as entered, even when it is empty.
            params.put("comment", commentTxt);
            String urlToUse = UrlHelper.getEisUrl(context) + "/rest/student/addUpdateRateReview";
            if (isOpenLms) {
                urlToUse = UrlHelper.getOpenLmsUrl(context) + "/open_lms/addUpdateRateReview";
            }
            return HttpUtil.send(context, urlToUse, "get", params,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String data) {
            try {
                if (HttpUtil.hasError(data)) {
                    customDialogWithMsg.showFailMessage(data, false);
                    return;
                }

                if (data != null && data.contains("SUCCESS:")) {
                    // Any response without "SUCCESS:" that HttpUtil.hasError also does not flag
                    // ends here without a message.
                    Toast.makeText(context, "Rating Submit", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "" + ex);
                customDialogWithMsg.showFailMessage("Failed to save rating and review.", false);
            }
        }
    }
}
