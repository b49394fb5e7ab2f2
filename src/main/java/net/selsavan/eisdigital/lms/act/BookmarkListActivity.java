/*
 * Bookmarks are fetched in the background by GetBookmarksAsyncTask, parsed into a
 * BookmarkResponseDto and handed to showBookmarks, which rebuilds every list from scratch. The
 * task is started on creation, on each swipe-to-reload and when a child screen returns result code
 * 100 or 101. isOpenLms is read once from the intent and is then shared by the fetch, the lecture
 * rows and the like/bookmark controls of each video row. Errors from the fetch or the parse
 * replace the lists with one message in the not-found area.
 */
package net.selsavan.eisdigital.lms.act;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.BookmarkResponseDto;
import com.selsavan.lms.dto.LmsDataCommonDto;
import com.selsavan.lms.dto.LmsLectureDtoRest;
import com.selsavan.lms.dto.LmsLectureVideoDto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.lms.service.LikeBookmarkService;
import net.selsavan.eisdigital.lms.service.LmsService;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * The user's bookmarks in three sections: lectures (open the lecture screen), videos bookmarked
 * in the player (open the player) and lecture items - videos, notes, tests - which open as on the
 * lecture screen, with the same view-limit and payment checks.
 */
public class BookmarkListActivity extends AppCompatActivity {
    final String LOG_TAG = "BookmarkList";
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout layoutRecordNotFound;
    View sectionLectures, sectionVideos, sectionData;
    LinearLayout layoutLectures, layoutVideosList, layoutDataList;
    /**
     * Passed to LmsScreenHelper.send, to each lecture row and to each video row's
     * LikeBookmarkService, so all three parts of the screen use the same mode.
     */
    boolean isOpenLms = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_list);
        context = this;

        UtilityService.secureToRecordAndScreenshot(this, getWindow());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The public-user dashboard sends true; the student drawer sends nothing.
        isOpenLms = getIntent().getBooleanExtra("isOpenLms", false);

        initComponent();
        // The first load; the same task runs again on each swipe and on a returning result.
        new GetBookmarksAsyncTask().execute();
    }

    private void initComponent() {
        // Each pull builds a new GetBookmarksAsyncTask, because an AsyncTask instance can run only
        // once.
        swipeRefreshLayout = LmsScreenHelper.swipeToReload(this, () -> new GetBookmarksAsyncTask().execute());
        layoutRecordNotFound = findViewById(R.id.layoutRecordNotFound);
        // The three sections (heading + rows): lectures, player videos, lecture items.
        sectionLectures = findViewById(R.id.row1);
        sectionVideos = findViewById(R.id.row2);
        sectionData = findViewById(R.id.row3);
        layoutLectures = findViewById(R.id.layoutLectures);
        layoutVideosList = findViewById(R.id.layoutVideosList);
        layoutDataList = findViewById(R.id.layoutDataList);
    }

    /**
     * The layout is cleared and rebuilt from the reply on each call, so a reload replaces rows
     * instead of adding them.
     */
    private void showBookmarks(BookmarkResponseDto bookmarks) {
        // This also clears an earlier error or empty-state view, which would otherwise stay above
        // the new rows.
        layoutRecordNotFound.removeAllViews();
        layoutLectures.removeAllViews();
        layoutVideosList.removeAllViews();
        layoutDataList.removeAllViews();

        List<LmsLectureDtoRest> lectures = bookmarks.getLmsLectureDtoRestList();
        List<LmsLectureVideoDto> videos = bookmarks.getLmsLectureVideoDtoList();
        List<LmsDataCommonDto> lectureData = bookmarks.getLmsDataCommonDtoList();

        // A null list and an empty list are treated alike: the section is hidden and adds no rows.
        boolean hasLectures = lectures != null && !lectures.isEmpty();
        boolean hasVideos = videos != null && !videos.isEmpty();
        boolean hasData = lectureData != null && !lectureData.isEmpty();

        sectionLectures.setVisibility(hasLectures ? View.VISIBLE : View.GONE);
        sectionVideos.setVisibility(hasVideos ? View.VISIBLE : View.GONE);
        sectionData.setVisibility(hasData ? View.VISIBLE : View.GONE);

        // The empty-state view shows only when all three lists are empty, and the method returns
        // before adding any rows.
        if (!hasLectures && !hasVideos && !hasData) {
            CommonService.addRecordNotFoundView(context, layoutRecordNotFound, "Bookmarked lectures, videos and notes appear here", "No bookmarks yet");
            return;
        }

        if (hasLectures) {
            for (LmsLectureDtoRest lecture : lectures) {
                // Lecture rows are built by the same helper that the label search screen uses,
                // with the same mode flag.
                layoutLectures.addView(LmsLabelSearchActivity.createLectureRow(this, lecture, isOpenLms));
            }
        }

        if (hasVideos) {
            for (LmsLectureVideoDto video : videos) {
                addVideoRow(video);
            }
        }

        if (hasData) {
            // LmsService works for one lecture (view counts and payment go by its lecture id), so
            // the items are rendered in one block per lecture, in the order they came.
            Map<Integer, List<LmsDataCommonDto>> byLecture = new LinkedHashMap<>();
            for (LmsDataCommonDto dto : lectureData) {
                List<LmsDataCommonDto> items = byLecture.get(dto.getLectureId());
                if (items == null) {
                    items = new ArrayList<>();
                    byLecture.put(dto.getLectureId(), items);
                }
                items.add(dto);
            }
            for (Map.Entry<Integer, List<LmsDataCommonDto>> entry : byLecture.entrySet()) {
                LinearLayout lectureBlock = new LinearLayout(context);
                lectureBlock.setOrientation(LinearLayout.VERTICAL);
                // The block is attached before LmsService fills it, so each lecture's items appear
                // together and in map order.
                layoutDataList.addView(lectureBlock);
                // A new service is made for each lecture, so view counts and payment checks use
                // that block's lecture id.
                LmsService lmsService = new LmsService(context, entry.getKey(), false);
                lmsService.addLectureDataToView(entry.getValue(), lectureBlock, null);
            }
        }
    }

    /**
     * A video bookmarked in the player: opens the player as the dashboard's video tiles do.
     */
    private void addVideoRow(LmsLectureVideoDto video) {
        // Inflated without a parent; the row is added to layoutVideosList at the end of this
        // method.
        View row = getLayoutInflater().inflate(R.layout.layout_video_row_lms, null, false);

        ((TextView) row.findViewById(R.id.tvVideoTitle)).setText(video.getVideoName());
        row.findViewById(R.id.tvDesc).setVisibility(View.GONE);
        row.findViewById(R.id.tvDate).setVisibility(View.GONE);
        row.findViewById(R.id.iv_lock).setVisibility(View.GONE);

        ImageView imVideoImage = row.findViewById(R.id.imVideoImage);
        // The thumbnail URL stays null unless the video has a thumbnail path and the library URL
        // holds a slash; a null is passed on with the VIDEO default image type.
        String accessUrl = null;
        String vidLibUrl = PrefHelper.get(context).getVidLibUrl();
        // The contains check keeps lastIndexOf from returning -1, which would make substring
        // throw.
        if (StringUtility.isNotEmpty(video.getThumbnailPath()) && StringUtility.isNotEmpty(vidLibUrl) && vidLibUrl.contains("/")) {
            // The library URL loses its last segment. Example: "x/y/z" becomes "x/y", then the
            // upload context, "/" and the thumbnail path are appended.
            accessUrl = vidLibUrl.substring(0, vidLibUrl.lastIndexOf("/")) + UrlHelper.getVidLibUploadContext(context) + "/" + video.getThumbnailPath();
        }
        UtilityService.setPictureToImageViewByURL(context, imVideoImage, accessUrl, UtilityService.DefImageType.VIDEO);

        View likesOptions = row.findViewById(R.id.layoutLikeBookmarksOption);
        // The "video" type ties the like and bookmark controls to this row's video.
        LikeBookmarkService likeBookmarkService = new LikeBookmarkService(context, isOpenLms, likesOptions, "video");
        likeBookmarkService.regLectureVideoRowEvents(video);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown when the limit or the count is missing. If both are present the text is
                // count minus one, and the limit value itself is not used. Example: a count of 3
                // gives "2 view left".
                String viewLeft = "Unlimited Watch";
                if (video.getUserWatchLimit() != null && video.getUserWatchCount() != null) {
                    viewLeft = (video.getUserWatchCount() - 1) + " view left";
                }
                // The video's current bookmark and like states are passed on, so the player opens
                // showing them.
                AppNavigatorLib.playLmsVideoActivity(context, video.getVideoId(), null, true, video.getBookmarkAdded(), video.getLike(), viewLeft);
            }
        });
        layoutVideosList.addView(row);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A lecture, player or payment screen closed: bookmarks, locks or view counts may have
        // changed.
        if (resultCode == 100 || resultCode == 101) {
            new GetBookmarksAsyncTask().execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class GetBookmarksAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The refresh spinner doubles as the loading indicator for the first load, swipes and
            // result-triggered reloads.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A GET with no parameters; the mode flag is passed with it.
            return LmsScreenHelper.send(context, isOpenLms, "getBookmarkList", "get", null);
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // Stopped before anything else, so it ends on success, error and exception alike.
                swipeRefreshLayout.setRefreshing(false);
                if (HttpUtil.hasError(response)) {
                    showError(response);
                    return;
                }
                BookmarkResponseDto bookmarks = (BookmarkResponseDto) JsonUtil.jsonToObject(response, BookmarkResponseDto.class);
                // A reply that parses to null is reported like a server error, not as an empty
                // list.
                if (bookmarks == null) {
                    showError("Invalid reply from server");
                    return;
                }
                showBookmarks(bookmarks);
            } catch (Exception e) {
                Log.e(LOG_TAG, "" + e);
                // The exception's message may be null; it is passed on to the not-found view as it
                // is.
                showError(e.getMessage());
            }
        }

        /**
         * All three sections are hidden, so rows from an earlier load stay in their containers but
         * are not shown; msg is the main text and the fixed title sits beside it.
         */
        private void showError(String msg) {
            sectionLectures.setVisibility(View.GONE);
            sectionVideos.setVisibility(View.GONE);
            sectionData.setVisibility(View.GONE);
            CommonService.addRecordNotFoundView(context, layoutRecordNotFound, msg, "Failed to load bookmarks");
        }
    }
}
