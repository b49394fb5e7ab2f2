/*
 * Shows a paged list of study items for a student, loaded from the server in one of two modes
 * chosen by an institute config flag. In topic-based mode a search request, optionally scoped to
 * the label passed in the intent and filtered by typed text, returns labels and shared links that
 * are mixed into one list; otherwise a plain shared-link list is fetched. The `start` offset and
 * `allListData` are the shared paging state: `start` 0 means a fresh load that replaces the list
 * and adapter, while any other value appends. `CustomAdapter` renders each item by its runtime
 * type and shows the load-more footer only on the last row.
 */
package net.selsavan.eisdigital.student.act;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.lms.dto.LmsSearchResponse;
import com.selsavan.stud.dto.RecommendBlogsDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.AppNavigatorLib;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Screen listing study links or topic labels, optionally scoped to a label chosen on a previous
 * screen.
 */
public class StudyActivity extends AppCompatActivity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    Context context;
    private final String LOG_TAG = "EISDIG_DateUtility";

    SwipeRefreshLayout swipeRefreshLayout;
    ListView listView;

    /**
     * Offset sent as "start" in the next request. Swipe refresh sets it to 0, and load more sets
     * it to the current list size; isLoadMore reads it to decide between replacing and appending.
     */
    int start = 0;
    /**
     * Page size, sent as both "noOfRows" and "limit" in topic-based requests and used as the
     * footer limit.
     */
    final int noOfRecords = 20;
    LoadMoreOptions loadMoreOptions;

    /**
     * Untyped list holding RecommendBlogsDTO and/or LmsLabelDtoRest items. The adapter is built
     * over this same list object, so addAll followed by notifyDataSetChanged shows appended rows
     * without a new adapter.
     */
    List allListData = new ArrayList();

    LinearLayout layoutSearchLabel;
    EditText etSearch;
    MenuItem searchMenuItem;
    UtilityService utilityService;

    LmsLabelDtoRest selectedLmsDto;
    LinearLayout layoutSelectedLabels;

    InstFormConfigDao instFormConfigDao;
    /**
     * Read from institute config in initComponents; it picks the topic-based request path and
     * controls whether the search menu item is visible.
     */
    boolean allow_share_links_topic_based = false;
    ImageView ivSelectedLabelImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_study);
        // show back navigation arrow button on header
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // enable the back button
            getSupportActionBar().setDisplayShowHomeEnabled(true); // add back button icon
        }

        // Null when the screen is opened without a label; in that case the selected-label header
        // is hidden and no "superLabelId" is sent.
        selectedLmsDto = (LmsLabelDtoRest) getIntent().getSerializableExtra("selectedLmsDto");
        // initComponents must run before loadStudyItems, because loading reads
        // allow_share_links_topic_based and etSearch, and both are set there.
        initComponents();
        loadStudyItems();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    private void initComponents() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        loadMoreOptions = new LoadMoreOptions(context);
        listView = findViewById(R.id.listViewStudyItems);

        layoutSelectedLabels = findViewById(R.id.layoutSelectedLabels);

        ivSelectedLabelImage = findViewById(R.id.ivSelectedLabelImage);

        etSearch = findViewById(R.id.etSearch);
        layoutSearchLabel = findViewById(R.id.layoutSearchLabel);
        instFormConfigDao = new InstFormConfigDao(context);
        utilityService = new UtilityService(context);

        // The flag is looked up by key and section for the institute id stored in preferences.
        allow_share_links_topic_based =
                instFormConfigDao.getConfigBoolean("allow_share_links_topic_based",
                        "lms_module_setting", PrefHelper.get(context).getInstId());
        if (selectedLmsDto != null) {
            ivSelectedLabelImage = findViewById(R.id.ivSelectedLabelImage);
            if (selectedLmsDto.getThumbnailPath() != null) {
                // The full image URL is the upload base URL, then "/", then the label's relative
                // thumbnail path.
                String thumbnailPath = UrlHelper.getUploadAccessUrlWithIcode(context) + "/"
                        + selectedLmsDto.getThumbnailPath();
                UtilityService.setPictureToImageViewByURL(context, ivSelectedLabelImage,
                        thumbnailPath, UtilityService.DefImageType.CIRCLE);
            } else {
                ivSelectedLabelImage.setVisibility(View.GONE);
            }

            TextView tvSelectedLabelName = findViewById(R.id.selectedLabelName);
            tvSelectedLabelName.setText(selectedLmsDto.getLabelName());
            TextView tvSelectedLabelParentName = findViewById(R.id.selectedLabelParentName);
            if (StringUtility.isNotEmpty(selectedLmsDto.getSuperLabelNames())) {
                tvSelectedLabelParentName.setText(selectedLmsDto.getSuperLabelNames());
            } else {
                tvSelectedLabelParentName.setVisibility(View.GONE);
            }
            layoutSelectedLabels.setVisibility(View.VISIBLE);
        } else {
            layoutSelectedLabels.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // add menu items
        getMenuInflater().inflate(R.menu.menu_student_download, menu);

        // The item may be absent from the inflated menu, so it is looked up first. It is kept in
        // searchMenuItem so the search bar can hide and restore it.
        if (menu.findItem(R.id.action_search_download_items) != null) {
            MenuItem search_menu = menu.findItem(R.id.action_search_download_items);
            searchMenuItem = search_menu;
            if (allow_share_links_topic_based) {
                search_menu.setVisible(true);
            } else {
                search_menu.setVisible(false);
            }

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: // go previous page
                onBackPressed();
                return true;
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
            case R.id.action_search_download_items:
                searchMenuItem = item;
                showHideSearchView(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * true opens the search bar, hides the search menu icon, focuses the text field and shows the
     * keyboard; false restores the icon, hides the keyboard and closes the bar. Every topic-based
     * response closes it.
     */
    private void showHideSearchView(boolean action) {
        if (action) {
            layoutSearchLabel.setVisibility(View.VISIBLE);
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(false);
            }

            etSearch.requestFocus();
            UtilityService.showKeyboard(context, true);
        } else {
            etSearch.requestFocus();
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(true);
            }
            UtilityService.showKeyboard(context, false);
            layoutSearchLabel.setVisibility(View.GONE);
        }
    }

    private void onSwipeRefresh() {
        // Resetting to 0 makes the result handlers treat the response as a first page and replace
        // the whole list.
        start = 0;
        loadStudyItems(null);
    }

    /**
     * In topic-based mode the parameters are built now from the current text and offset. For
     * example, on the second page with "math" typed, the request sends freeText "math", start 20,
     * noOfRows 20 and limit 20. Free text is sent only when it is non-empty.
     */
    void loadStudyItems() {
        if (allow_share_links_topic_based) {

            Map paramsMap = new HashMap();
            if (StringUtility.isNotEmpty(etSearch.getText().toString())) {
                paramsMap.put("freeText", etSearch.getText().toString());
            }
            paramsMap.put("start", start);
            paramsMap.put("noOfRows", noOfRecords);
            paramsMap.put("limit", noOfRecords);

            if (selectedLmsDto != null && selectedLmsDto.getLmsLabelId() != null) {
                // Scopes the search to children of the label this screen was opened with.
                paramsMap.put("superLabelId", selectedLmsDto.getLmsLabelId());
            }
            new FetchStudyItemsTopicBased(paramsMap).execute();
        } else {
            // This task reads the start field itself on its background thread rather than taking
            // it as a parameter.
            new FetchStudyItemsTask().execute();
        }
    }

    /**
     * Builds one shared-link row. When the item has label names, the second line is just "batch,
     * date". Otherwise the why-blog text is appended and the whole string is cut to 250 characters
     * plus "...", so 300 characters become 253. The DTO is stored as the view tag, and the click
     * handler reads it back from the tag.
     */
    private View getStudyRowView(RecommendBlogsDTO recommendBlogsDTO,
                                 LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.study_link_item_layout, null, false);
        TextView tvFirstLine = view.findViewById(R.id.firstLine);
        TextView tvSecondLine = view.findViewById(R.id.secondLine);

        tvFirstLine.setText(recommendBlogsDTO.getTopic());

        if (recommendBlogsDTO.getLabelNamesCommaStr() != null && !recommendBlogsDTO.getLabelNamesCommaStr().isEmpty()) {
            tvSecondLine.setText(recommendBlogsDTO.getBatch() + ", " + recommendBlogsDTO.getDate());
        } else {
            String content = recommendBlogsDTO.getBatch() + ", " + recommendBlogsDTO.getDate() +
                    " \n " + recommendBlogsDTO.getWhyblog();
            if (content.length() > 250) {
                content = content.substring(0, 250) + "...";
            }
            tvSecondLine.setText(content);
        }

        view.setTag(recommendBlogsDTO);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RecommendBlogsDTO recommendBlogsDTO = (RecommendBlogsDTO) v.getTag();
                AppNavigatorLib.openRecommendedBlog(context, recommendBlogsDTO);
            }
        });
        return view;
    }

    /**
     * Builds one label row, hiding the thumbnail or parent-name line when its value is empty.
     * Tapping the row passes the label to the study navigator.
     */
    private View getTopicBasedView(LmsLabelDtoRest lmsLabelDtoRest, LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.layout_lms_label, null, false);

        ImageView ivLabelThumbnail = view.findViewById(R.id.ivLabelThumbnail);
        if (StringUtility.isNotEmpty(lmsLabelDtoRest.getThumbnailPath())) {
            String thumbnailPath = UrlHelper.getUploadAccessUrlWithIcode(context) + "/"
                    + lmsLabelDtoRest.getThumbnailPath();
            UtilityService.setPictureToImageViewByURL(context, ivLabelThumbnail,
                    thumbnailPath, UtilityService.DefImageType.CIRCLE);

        } else {
            ivLabelThumbnail.setVisibility(View.GONE);
        }

        TextView tvLabelName = view.findViewById(R.id.tvLabelName);
        tvLabelName.setText(lmsLabelDtoRest.getLabelName());
        TextView tvLabelParentName = view.findViewById(R.id.tvLabelParent);
        if (StringUtility.isNotEmpty(lmsLabelDtoRest.getSuperLabelNames())) {
            tvLabelParentName.setText(lmsLabelDtoRest.getSuperLabelNames());
        } else {
            tvLabelParentName.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppNavigatorLib.stud.study(context, lmsLabelDtoRest);
            }
        });

        return view;
    }

    /**
     * Ignores the View argument and delegates to the no-argument overload, so it can be wired as a
     * view click handler.
     */
    public void loadStudyItems(View view) {
        loadStudyItems();
    }

    /**
     * Read at the moment it is called, so the result handlers classify a response by the current
     * offset value.
     */
    private boolean isLoadMore() {
        return start != 0;
    }

    /**
     * Footer progress is shown here before the request, and cleared again by each result
     * handler.
     */
    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        // The next page starts after the rows already held; with 20 rows loaded, start becomes 20.
        start = allListData.size();
        loadStudyItems(null);
    }

    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this,
                getResources().getString(R.string.page_help_study_links_title),
                getResources().getString(R.string.page_help_study_links_desc));
    }

    /**
     * Fetches the plain shared-link list for the non-topic-based mode. Results are
     * RecommendBlogsDTO items only.
     */
    public class FetchStudyItemsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = UrlHelper.getEisUrl(context) + "/rest/student/shareLink";
            Map pathVariablesMap = new HashMap();
            // Fixed "moredate" value sent with every request in this mode.
            pathVariablesMap.put("moredate", "7");
            pathVariablesMap.put("start", start);
            // Fixed at 20 here, matching noOfRecords.
            Integer noOfRows = 20;
            pathVariablesMap.put("noOfRows", noOfRows);
            pathVariablesMap.put("limit", noOfRows);

            // POSTs the parameter map with the stored access token; the raw response string goes
            // to onPostExecute.
            return HttpUtil.send(context, url, "post", pathVariablesMap,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String serverResponse) {
            try {

                // Both progress indicators are cleared before branching, so every outcome,
                // including errors, stops them.
                swipeRefreshLayout.setRefreshing(false);
                loadMoreOptions.showLoadMoreProgress(false);

                if (StringUtility.isEmpty(serverResponse)) {

                    // On a later page a failure only shows a toast and keeps the rows already
                    // loaded; on the first page the list shows a no-record view instead.
                    if (isLoadMore()) {
                        Toast.makeText(context, "Unable to load data, please try again.", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, listView,
                                "There is no shared data found", "Record not available");
                    }

                } else if (HttpUtil.hasError(serverResponse)) {

                    if (isLoadMore()) {
                        Toast.makeText(context, serverResponse, Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, listView, serverResponse,
                                "Sorry! Having trouble finding records");
                    }

                } else {
                    // Parsed as a JSON array of RecommendBlogsDTO; a null or empty result falls
                    // through to the no-more-records branch.
                    List temp = JsonUtil.jsonToList(serverResponse, RecommendBlogsDTO.class);

                    if (temp != null && temp.size() > 0) {

                        if (isLoadMore()) {
                            allListData.addAll(temp);
                            ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                        } else {
                            allListData = temp;
                            // A first page gets a new adapter over the newly assigned list,
                            // dropping any earlier rows.
                            CustomAdapter adapter = new CustomAdapter(allListData);
                            listView.setAdapter(adapter);
                        }

                        // The footer is updated from the page size and the total rows held.
                        loadMoreOptions.setFooterMsgLimit(noOfRecords, allListData.size(), 0);
                    } else {
                        if (isLoadMore()) {
                            Toast.makeText(context, "No more records available", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonService.addRecordNotFoundView(context, listView,
                                    "There is no shared data found", "Record not available");
                        }
                    }
                }

            } catch (Throwable e) {
                // Any Throwable, including parse or cast failures, is logged and shown in the list
                // with its message.
                Log.e(LOG_TAG, "" + e);

                CommonService.addRecordNotFoundView(context, listView,
                        "Unable to load data, please try again." + "\n ERROR: " + e.getMessage(),
                        "Sorry! Having trouble finding records");

            }
        }
    }

    /**
     * Fetches labels and shared links for topic-based mode. The request parameters are fixed when
     * the task is constructed by loadStudyItems.
     */
    public class FetchStudyItemsTopicBased extends AsyncTask<Void, Void, String> {
        Map<String, Object> reqParam;

        public FetchStudyItemsTopicBased(Map<String, Object> reqParam) {
            this.reqParam = reqParam;
        }

        @Override
        protected void onPreExecute() {

            // Load more shows footer progress, while a first page shows the swipe spinner.
            if (isLoadMore()) {
                loadMoreOptions.showLoadMoreProgress(true);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = UrlHelper.getEisUrl(context) + "/rest/student/searchShareLinksLabels";

            return HttpUtil.send(context, url, "post", reqParam,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String serverResponse) {
            try {

                // Spinner, search bar, footer progress and load-more layout are all reset before
                // the response is inspected. CustomAdapter shows the load-more layout again when
                // the last row is drawn.
                swipeRefreshLayout.setRefreshing(false);
                showHideSearchView(false);
                loadMoreOptions.showLoadMoreProgress(false);
                loadMoreOptions.hideLoadMoreLayout();
                if (StringUtility.isEmpty(serverResponse)) {

                    if (isLoadMore()) {
                        Toast.makeText(context, serverResponse, Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, listView,
                                "There is no shared data found", "Record not available");
                    }

                } else if (HttpUtil.hasError(serverResponse)) {

                    if (isLoadMore()) {
                        Toast.makeText(context, serverResponse, Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, listView, serverResponse,
                                "Sorry! Having trouble finding records");
                    }

                } else {
                    // The response is a single object holding two lists rather than a JSON array.
                    LmsSearchResponse lmsSearchResponse =
                            (LmsSearchResponse) JsonUtil.jsonToObject(serverResponse,
                                    LmsSearchResponse.class);

                    // An unparseable or null object shows the no-record view even during load
                    // more.
                    if (lmsSearchResponse == null) {
                        CommonService.addRecordNotFoundView(context, listView,
                                "There is no shared data found", "Record not available");
                        return;
                    }
                    // A page counts as non-empty when either list has items.
                    if ((lmsSearchResponse.getLmsLabelDtoRestList() != null &&
                            !lmsSearchResponse.getLmsLabelDtoRestList().isEmpty()) ||
                            (lmsSearchResponse.getRecommendBlogsDtoList() != null &&
                                    !lmsSearchResponse.getRecommendBlogsDtoList().isEmpty())) {
                        // Labels are added before shared links, so 3 labels and 5 links become 8
                        // rows with the labels on top. A later page appends its own labels after
                        // the earlier links.
                        List temp = new ArrayList();
                        if (lmsSearchResponse.getLmsLabelDtoRestList() != null &&
                                !lmsSearchResponse.getLmsLabelDtoRestList().isEmpty()) {
                            temp.addAll(lmsSearchResponse.getLmsLabelDtoRestList());
                        }
                        if (lmsSearchResponse.getRecommendBlogsDtoList() != null && !lmsSearchResponse.getRecommendBlogsDtoList().isEmpty()) {
                            temp.addAll(lmsSearchResponse.getRecommendBlogsDtoList());
                        }

                        showHideSearchView(false);

                        if (isLoadMore()) {
                            allListData.addAll(temp);
                            ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                        } else {
                            allListData = temp;
                            CustomAdapter adapter = new CustomAdapter(allListData);
                            listView.setAdapter(adapter);
                        }

                        // The footer uses the combined count of both item kinds.
                        loadMoreOptions.setFooterMsgLimit(noOfRecords, allListData.size(), 0);
                    } else {
                        if (isLoadMore()) {
                            Toast.makeText(context, "No more records available", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonService.addRecordNotFoundView(context, listView,
                                    "There is no shared data found", "Record not available");
                        }
                    }

                }

            } catch (Throwable e) {
                // Same catch-all handling as the plain task: log, then show the message in the
                // list.
                Log.e(LOG_TAG, "" + e);

                CommonService.addRecordNotFoundView(context, listView,
                        "Unable to load data, please try again." + "\n ERROR: " + e.getMessage(),
                        "Sorry! Having trouble finding records");

            }
        }
    }

    /**
     * Adapter whose rows are built by getView for each item type; the -1 resource id is never
     * inflated by ArrayAdapter because getView is overridden.
     */
    class CustomAdapter extends ArrayAdapter<Object> {
        private final List items;
        LayoutInflater layoutInflater;

        public CustomAdapter(List items) {
            // The list is passed through as the adapter's backing list, which the append paths
            // depend on.
            super(context, -1, items);
            this.items = items;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Drawing the last row scrolls to it and shows the load-more layout; any other row
                // hides it. With 20 items, only position 19 shows it.
                if (position == items.size() - 1) {
                    listView.smoothScrollToPosition(position);
                    loadMoreOptions.showLoadMoreLayout(true);
                } else {
                    loadMoreOptions.hideLoadMoreLayout();
                }

                // Rows are chosen by runtime type; any other object type gets an empty View.
                Object object = items.get(position);
                if (object instanceof RecommendBlogsDTO) {
                    RecommendBlogsDTO recommendBlogsDTO = (RecommendBlogsDTO) object;
                    return getStudyRowView(recommendBlogsDTO, layoutInflater);
                } else if (object instanceof LmsLabelDtoRest) {
                    LmsLabelDtoRest lmsLabelDtoRest = (LmsLabelDtoRest) object;

                    return getTopicBasedView(lmsLabelDtoRest, layoutInflater);
                }
                // unknown item type: show an empty row
                return new View(context);
            } catch (Exception e) {
                Log.e(LOG_TAG, "===getView()===" + e.getMessage());
            }
            // Reached only after an exception while building the row.
            return null;
        }
    }

}
