package net.selsavan.eisdigital.lms.act;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.lms.service.RatingCommentService;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * All comments and ratings of a lecture or of a video (extras "lmsLectureId" and/or "videoId",
 * "isOpenLms"), loaded and drawn by RatingCommentService.
 */
public class LmsCommentListActivity extends AppCompatActivity {
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layoutRatingAndReview;
    TextView tvNotFoundMessage;
    RatingCommentService ratingCommentService;

    Integer lmsLectureId;
    Integer videoId;
    boolean isOpenLms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lms_comment_list);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The navigator puts these as boxed values, so a missing one stays null.
        isOpenLms = getIntent().getBooleanExtra("isOpenLms", false);
        lmsLectureId = (Integer) getIntent().getSerializableExtra("lmsLectureId");
        videoId = (Integer) getIntent().getSerializableExtra("videoId");

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });
        layoutRatingAndReview = findViewById(R.id.layoutRatingAndReview);
        tvNotFoundMessage = findViewById(R.id.tvNotFoundMessage);
        // This screen already shows them all.
        findViewById(R.id.tvSeeAllReviews).setVisibility(View.GONE);

        ratingCommentService = new RatingCommentService(context, isOpenLms,
                (LinearLayout) findViewById(R.id.layoutCommentList), layoutRatingAndReview);

        loadComments();
    }

    /**
     * Loads every comment (no paging). The service shows the review section only when comments
     * came back; otherwise the "no comments" text is shown.
     */
    private void loadComments() {
        swipeRefreshLayout.setRefreshing(true);
        tvNotFoundMessage.setVisibility(View.GONE);
        ratingCommentService.new GetCommentsAsyncTask(lmsLectureId, videoId, null, null) {
            @Override
            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                swipeRefreshLayout.setRefreshing(false);
                tvNotFoundMessage.setVisibility(layoutRatingAndReview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
