/*
 * Shows a paged, searchable list of videos fetched from the video-library server and opens the
 * player for a tapped row. onCreate checks for a video-library URL first, then reads the batch,
 * sets up the views and starts the first fetch. search() and loadMoreData() both set the shared
 * fields freeText and start, then run FetchVideoListAsyncTask, which posts them with a newly
 * generated token. Its onPostExecute replaces the list when start is 0 and appends to it
 * otherwise, and it decides whether the Load More button stays enabled. VideoListAdapter fills
 * rows through the static setVideoRow and sends taps to openVideo.
 */
package net.selsavan.eisdigital.student.act.videolibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.stud.hib.Batch;
import com.selsavan.videolib.videoliblogindetail.videodto.VideoDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * The video library of one batch (extra "batch"), or of all the student's batches when no batch
 * is given. The list is read page by page from the video-library server with the same access
 * token and user as VideoLibraryService, can be searched by text, and a row opens the player.
 * Without a video-library URL the screen closes and the "not configured" screen opens instead.
 */
public class VideoLibListActivity extends AppCompatActivity implements View.OnClickListener {
    private final String LOG_TAG = "EISDIG_VideoLibList";
    /**
     * Page size, sent as noOfRows and also used to tell a full page from the last one.
     */
    private static final int NO_OF_ROWS = 25;

    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    ListView listviewVideoLibrary;
    View layoutSearchLabel;
    EditText etSearch;
    ImageView ivSearchIcon;
    MenuItem searchMenuItem;
    LoadMoreOptions loadMoreOptions;
    CustomDialogWithMsg customDialogWithMsg;
    UtilityService utilityService;

    Batch batch;
    /**
     * The batch id as text, or "" for all the student's batches. It is also handed to the player
     * for its list of other videos.
     */
    String batchIds;
    String role;
    Integer videoLibUserId;
    /**
     * Trimmed text of the current query. It is sent with every page, so Load More continues the
     * same search.
     */
    String freeText = "";
    /**
     * Offset of the page being fetched: 0 means a fresh load that replaces the list, and any other
     * value appends. isLoadMore reads it, so it must be set before a fetch starts.
     */
    int start = 0;
    /**
     * The adapter is built over this list, so adding to it and notifying the adapter updates the
     * screen.
     */
    List<VideoDTO> videos = new ArrayList<>(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_lib_list);
        context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Checked before anything else, so no fetch runs against an empty base URL. finish() only
        // schedules the close, which is why the return is needed.
        if (StringUtility.isEmpty(PrefHelper.get(context).getVidLibUrl())) {
            finish();
            AppNavigator.vidLibNotConf(context);
            return;
        }

        batch = (Batch) getIntent().getSerializableExtra("batch");
        if (batch != null && getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(batch.getBatchName());
        }
        // Example: a batch with id 12 gives "12". A missing batch or a missing id gives "", the
        // all-batches case.
        batchIds = (batch != null && batch.getBatchId() != null) ? "" + batch.getBatchId() : "";

        initComponents();
        // The first load takes the same path as pull to refresh: empty search text and start 0.
        onSwipeRefresh();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    private void initComponents() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.videoLibrarySwipeLayput);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        listviewVideoLibrary = (ListView) findViewById(R.id.listviewVideoLibrary);
        layoutSearchLabel = findViewById(R.id.layoutSearchLabel);
        etSearch = (EditText) findViewById(R.id.etSearch);
        ivSearchIcon = (ImageView) findViewById(R.id.ivSearchIcon);
        ivSearchIcon.setOnClickListener(this);

        loadMoreOptions = new LoadMoreOptions(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        utilityService = new UtilityService(context);
        // Role and user are read once here and reused for every page request and every token.
        role = PrefHelper.get(context).getVidLibRole();
        videoLibUserId = PrefHelper.get(context).getVidLibUserId();
    }

    /**
     * Pull to refresh drops the search text and loads the first page again.
     */
    private void onSwipeRefresh() {
        etSearch.setText("");
        search();
    }

    private void search() {
        freeText = etSearch.getText().toString().trim();
        // Resetting start to 0 makes the reply replace the list instead of being appended to it.
        start = 0;
        new FetchVideoListAsyncTask().execute();
    }

    /**
     * The "Load More" button's onClick (layout). The next page starts after the rows shown.
     */
    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        // Example: with 50 rows shown, the next request asks for start 50 and 25 rows.
        start = videos.size();
        new FetchVideoListAsyncTask().execute();
    }

    /**
     * Also decides whether the refresh spinner shows in onPreExecute, and whether an error becomes
     * a toast or replaces the list in onPostExecute.
     */
    private boolean isLoadMore() {
        return start != 0;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivSearchIcon) {
            UtilityService.showKeyboard(context, false);
            search();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vid_list, menu);
        searchMenuItem = menu.findItem(R.id.menu_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.menu_search) {
            // The search box stays open once shown; its icon runs the search.
            layoutSearchLabel.setVisibility(View.VISIBLE);
            searchMenuItem.setVisible(false);
            etSearch.requestFocus();
            UtilityService.showKeyboard(context, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The same check the player applies to its own list: a video whose path contains any
     * "###"-separated piece of the not-supported text gets a dialog instead of the player.
     */
    private void openVideo(VideoDTO dto) {
        // The check runs only when the status flag is on and the video has a path; otherwise the
        // player opens directly.
        if (PrefHelper.get(context).getVideoNotSupportedStatus() && dto.getVideoPath() != null) {
            String vidNotSupported = PrefHelper.get(context).getVideoNotSupportedStr();
            if (vidNotSupported != null) {
                // Example: the text "x###y" blocks any path that contains "x" or "y".
                for (String str : vidNotSupported.split("###")) {
                    if (dto.getVideoPath().contains(str)) {
                        customDialogWithMsg.showDialogMessage("Can't play this video", "This video is not supported and video can’t play", false);
                        return;
                    }
                }
            }
        }
        AppNavigator.playVideoLib(context, dto.getVideoId(), batchIds);
    }

    /**
     * Fills one layout_video_row the way the player screen fills its list below: HTML turned into
     * text, titles cut at 40 and descriptions at 50 characters, the thumbnail read from the video
     * library's upload folder. Also used by OfflineVideoListActivity.
     */
    static void setVideoRow(Context context, View row, String title, String desc, String date, String thumbnailPath) {
        TextView tvVideoTitle = (TextView) row.findViewById(R.id.tvVideoTitle);
        TextView tvDesc = (TextView) row.findViewById(R.id.tvDesc);
        TextView tvDate = (TextView) row.findViewById(R.id.tvDate);

        // A null or empty title shows as blank. <br> and <br/> become line breaks before the HTML
        // is turned into text.
        String titleText = StringUtility.isEmpty(title) ? "" :
                UtilityService.htmlToText(title.replace("<br>", "\n").replace("<br/>", "\n"), context).toString();
        // Example: a 45-character title keeps its first 40 characters plus " ...". A title of
        // exactly 40 also gets the suffix, with no characters removed.
        if (titleText.length() >= 40) {
            titleText = titleText.substring(0, 40) + " ...";
        }
        tvVideoTitle.setText(titleText);

        if (StringUtility.isEmpty(desc)) {
            // Rows are recycled, so the else branch must make the description visible again after
            // an earlier row hid it.
            tvDesc.setVisibility(View.GONE);
        } else {
            String descText = UtilityService.htmlToText(desc.replace("<br>", "\n").replace("<br/>", "\n"), context).toString();
            if (descText.length() >= 50) {
                descText = descText.substring(0, 50) + " ...";
            }
            tvDesc.setText(descText);
            tvDesc.setVisibility(View.VISIBLE);
        }
        tvDate.setText(date);

        try {
            String url = PrefHelper.get(context).getVidLibUrl();
            // The base is the stored URL up to its last '/'. Example: "host/lib/app" gives
            // "host/lib", and the thumbnail is then read from that base plus the upload context,
            // "/" and the path.
            String vidLibBaseUrl = url.substring(0, url.lastIndexOf("/"));
            String thumbnailUrl = vidLibBaseUrl + UrlHelper.getVidLibUploadContext(context) + "/" + thumbnailPath;
            ImageView ivThumbnail = (ImageView) row.findViewById(R.id.imVideoImage);
            UtilityService.setPictureToImageViewByURL(context, ivThumbnail, thumbnailUrl, UtilityService.DefImageType.VIDEO);
        } catch (Exception e) {
            // No video-library URL: the row keeps its default image.
        }
    }

    class VideoListAdapter extends ArrayAdapter<VideoDTO> {

        VideoListAdapter(List<VideoDTO> list) {
            super(context, R.layout.layout_video_row, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row gets a new click listener each time, so it opens the video it now
            // shows.
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.layout_video_row, parent, false);
            final VideoDTO dto = getItem(position);
            setVideoRow(context, row, dto.getVideoTitle(), dto.getAboutVideo(), dto.getUploadDate(), dto.getThumbnailPath());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVideo(dto);
                }
            });
            return row;
        }
    }

    /**
     * One page of the list. The bearer is the video-library token built as VideoLibraryService
     * builds it, from the current time, the video-library user, the institute and the
     * video-library role.
     */
    class FetchVideoListAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Built on the main thread from the time just before the request, so each page request
         * gets its own token.
         */
        String token;

        @Override
        protected void onPreExecute() {
            // Only a fresh load shows the pull-to-refresh spinner; Load More shows its own
            // progress in the footer.
            if (!isLoadMore()) {
                swipeRefreshLayout.setRefreshing(true);
            }
            token = utilityService.generateVideoLibAccessToken(System.currentTimeMillis(), videoLibUserId, PrefHelper.get(context).getInstId(), role);
        }

        @Override
        protected String doInBackground(Void... voids) {
            String url = PrefHelper.get(context).getVidLibUrl() + "/rest/student/getVideoList";

            Map<String, Object> parmsMap = new HashMap<>();
            parmsMap.put("batchIds", batchIds);
            parmsMap.put("role", role);
            parmsMap.put("studentId", videoLibUserId);
            parmsMap.put("freeText", freeText);
            parmsMap.put("start", start);
            parmsMap.put("noOfRows", NO_OF_ROWS);

            return HttpUtil.send(context, url, "post", parmsMap, token);
        }

        @Override
        protected void onPostExecute(String responseStr) {
            // Stopped for every outcome, including errors and exceptions.
            swipeRefreshLayout.setRefreshing(false);
            try {
                // When loading more, an error keeps the rows already shown and reports in a toast.
                // On a fresh load, the list is replaced by a not-found view that carries the
                // server's message.
                if (HttpUtil.hasError(responseStr)) {
                    if (isLoadMore()) {
                        loadMoreOptions.showLoadMoreProgress(false);
                        Toast.makeText(context, responseStr, Toast.LENGTH_LONG).show();
                    } else {
                        loadMoreOptions.hideLoadMoreLayout();
                        CommonService.addRecordNotFoundView(context, listviewVideoLibrary, responseStr, "Unable to load videos");
                    }
                    return;
                }
                // A null parse result is treated as an empty page.
                List<VideoDTO> list = JsonUtil.jsonToList(responseStr, VideoDTO.class);
                if (list == null) {
                    list = new ArrayList<>(0);
                }

                if (isLoadMore()) {
                    // Adding to videos, the adapter's own list, and notifying is enough; the
                    // adapter is not rebuilt.
                    videos.addAll(list);
                    ((VideoListAdapter) listviewVideoLibrary.getAdapter()).notifyDataSetChanged();
                } else {
                    // An empty first page shows a message that depends on whether search text was
                    // used.
                    if (list.isEmpty()) {
                        loadMoreOptions.hideLoadMoreLayout();
                        CommonService.addRecordNotFoundView(context, listviewVideoLibrary,
                                StringUtility.isEmpty(freeText) ? "Videos not found related to batch" : "No video matches \"" + freeText + "\"",
                                "Videos not available");
                        return;
                    }
                    // A new list and adapter replace the old ones, which drops the rows of any
                    // earlier query.
                    videos = list;
                    listviewVideoLibrary.setAdapter(new VideoListAdapter(videos));
                }

                // A page shorter than NO_OF_ROWS is the last one, so its button is hidden.
                loadMoreOptions.showLoadMoreLayout(true);
                loadMoreOptions.setFooterMsgLimit(NO_OF_ROWS, videos.size(), 0);
                // Example: a page of 12 rows disables the button. A full page of 25 leaves it
                // enabled even when nothing follows; the next click then returns an empty page,
                // and 0 < 25 disables it.
                if (list.size() < NO_OF_ROWS) {
                    loadMoreOptions.enableBtnLoadMore(false);
                }
            } catch (Exception e) {
                // Parsing or view errors end up here and are handled like server errors, split
                // into fresh load and load more.
                Log.e(LOG_TAG, "" + e);
                if (isLoadMore()) {
                    loadMoreOptions.showLoadMoreProgress(false);
                    Toast.makeText(context, "Failed to load more videos", Toast.LENGTH_SHORT).show();
                } else {
                    loadMoreOptions.hideLoadMoreLayout();
                    CommonService.addRecordNotFoundView(context, listviewVideoLibrary, "Issue while loading videos", "Unable to Load");
                }
            }
        }
    }
}
