/*
 * Loads rating-and-review comments for a lecture or video from a server and shows them as rows in
 * a layout supplied by the caller. prepareCommentList starts GetCommentsAsyncTask. The task's
 * background step calls either the student endpoint or the open LMS endpoint, depending on
 * isOpenLms. Its UI-thread step parses the JSON and passes the list to addLmsCommentToView, which
 * rebuilds the list with one addCommentRow call per comment. The two layouts given to the
 * constructor are shared state: the comment list is refilled, and the rating-and-review section is
 * shown only when at least one comment comes back.
 */
package net.selsavan.eisdigital.lms.service;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selsavan.lms.dto.LmsCommentDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;

public class RatingCommentService {
    final String LOG_TAG = "RartingCommentService";
    Context context;
    CustomDialogWithMsg customDialogWithMsg;
    LinearLayout layoutRatingAndReview, layoutCommentList;
    InstFormConfigDao instFormConfigDao;
    /**
     * When true, the task uses the open LMS comment endpoint instead of the student one; the task
     * reads this field when it runs, not when it is created.
     */
    Boolean isOpenLms = false;

    /**
     * Only stores references and builds helpers; no request is sent until prepareCommentList is
     * called. layoutRatingAndReview may be null, because every visibility change checks it first,
     * but layoutCommentList is used without a check.
     */
    public RatingCommentService(Context context, Boolean isOpenLms, LinearLayout layoutCommentList, LinearLayout layoutRatingAndReview) {
        this.context = context;
        this.isOpenLms = isOpenLms;
        this.layoutRatingAndReview = layoutRatingAndReview;
        this.layoutCommentList = layoutCommentList;
        init();
    }

    private void init() {
        instFormConfigDao = new InstFormConfigDao(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
    }

    /**
     * Returns at once, and the views change later on the UI thread. Any argument may be null, in
     * which case it is left out of the query rather than sent empty.
     */
    public void prepareCommentList(Integer lmsLectureId, Integer videoId, Integer start, Integer noOfRecord) {
        new GetCommentsAsyncTask(lmsLectureId, videoId, start, noOfRecord).execute();
    }

    public void addLmsCommentToView(List<LmsCommentDto> listCommentDto, LinearLayout commentLayout) {
        // Earlier rows are cleared first, so repeated loads replace the list rather than append to
        // it; an empty list leaves the layout blank.
        commentLayout.removeAllViews();
        for (LmsCommentDto lmsCommentDto : listCommentDto)
            this.addCommentRow(lmsCommentDto, commentLayout);
    }

    public void addCommentRow(LmsCommentDto lmsCommentDto, LinearLayout commentLayout) {
        try {
            // The context is cast to Activity to get its layout inflater; with a non-Activity
            // context the cast throws, and the catch shows a toast instead of a row. Inflating
            // with a null parent and attachToRoot false keeps the row detached until addView.
            LinearLayout commentRow = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_lms_comment_item, null, false);
            TextView tvUserName = (TextView) commentRow.findViewById(R.id.tvUserName);
            TextView tvDate = (TextView) commentRow.findViewById(R.id.tvDate);
            TextView tvComment = (TextView) commentRow.findViewById(R.id.tvComment);
            RatingBar rbRatingStar = (RatingBar) commentRow.findViewById(R.id.rbRatingStar);
            tvUserName.setText(lmsCommentDto.getUserName());
            tvDate.setText(lmsCommentDto.getDoeStr());
            tvComment.setText(lmsCommentDto.getComment());
            // getRating is unboxed through floatValue, so a comment without a rating fails here
            // and, like any other failure in this method, skips only this row.
            rbRatingStar.setRating(lmsCommentDto.getRating().floatValue());
            commentLayout.addView(commentRow);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "addNotesRow - " + ex);
            Toast.makeText(context, "Error in showing a note row: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public class GetCommentsAsyncTask extends AsyncTask<Void, Void, String> {
        Integer start, noOfRecord, lmsLectureId, videoId;

        public GetCommentsAsyncTask(Integer lmsLectureId, Integer videoId, Integer start, Integer noOfRecord) {
            this.start = start;
            this.noOfRecord = noOfRecord;
            this.lmsLectureId = lmsLectureId;
            this.videoId = videoId;
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            if (lmsLectureId != null)
                params.put("lectureId", lmsLectureId);
            if (videoId != null)
                params.put("videoId", videoId);
            if (start != null)
                params.put("start", start);
            if (noOfRecord != null)
                params.put("noOfRecord", noOfRecord);

            // The student path is the default; the open LMS path replaces it rather than adding to
            // it, and the same access token is sent to either one.
            String urlString = UrlHelper.getEisUrl(context) + "/rest/student/lmsCommentList";
            if (isOpenLms) {
                urlString = UrlHelper.getOpenLmsUrl(context) + "/open_lms/lmsCommentList";
            }
            String token = PrefHelper.get(context).getAccessToken();
            return HttpUtil.send(context, urlString, "get", params, token);
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                // There are three outcomes. A server error shows the message and hides the review
                // section. A parsed non-empty list shows the section and fills it. An empty list
                // hides the section. A null response that HttpUtil does not flag as an error
                // leaves both layouts as they were.
                if (HttpUtil.hasError(json)) {
                    customDialogWithMsg.showFailMessage(json, false);
                    if (layoutRatingAndReview != null)
                        layoutRatingAndReview.setVisibility(View.GONE);
                }else if(json != null) {
                    List<LmsCommentDto> comments = JsonUtil.jsonToList(json, LmsCommentDto.class);
                    if (!comments.isEmpty()) {
                        if (layoutRatingAndReview != null)
                            layoutRatingAndReview.setVisibility(View.VISIBLE);
                        addLmsCommentToView(comments, layoutCommentList);
                    }else{
                        if (layoutRatingAndReview != null)
                            layoutRatingAndReview.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                // A parse failure is handled like a server error, so the review section is not
                // left showing behind the failure dialog.
                if (layoutRatingAndReview != null)
                    layoutRatingAndReview.setVisibility(View.GONE);
                Log.e(LOG_TAG, "" + e);
                customDialogWithMsg.showFailMessage("Failed to get comments: "+e.getMessage(), false);
            }
        }
    }
}
