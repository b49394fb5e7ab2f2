/*
 * Shows a paged list of live classes fetched from a REST service, with a "today" tab and an "old"
 * tab. Each fetch is a FindVideoListAsyncTask that reads the activity's shared filter fields
 * (start, dateFrom, dateTo, freeText, selectedTab, isMyStream) and POSTs them to one of two
 * endpoints. The start offset doubles as the mode switch: zero means a full reload that replaces
 * the adapter, and non-zero means a further page is appended. Only the result of the most recently
 * started task is applied. The search dialog, reachable only from the old tab, sets text and
 * duration filters and restarts at offset zero.
 */
package net.selsavan.eisdigital.livestream;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.livestream.dto.LiveStreamingDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.recycler.adapter.LiveStreamListAdapter;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class LiveStreamingListActivity extends AppCompatActivity {
    final String LOG_TAG = "Live_Stream_List";
    /**
     * Page size: the number of records asked for per request and the step by which start moves on
     * each load-more.
     */
    final int NO_OF_RECORDS = 25;

    Context context;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Offset of the first record requested; isLoadMore treats any non-zero value as an append, and
     * failed appends step it back one page, e.g. 75 back to 50.
     */
    int start = 0;
    String dateFrom = "";
    String dateTo = "";
    String freeText = "";
    String duration = "";
    /**
     * Either "today" or "old", compared ignoring case; it picks the endpoint and whether the
     * search menu item is shown.
     */
    String selectedTab = "today";
    Boolean isMyStream = null;
    /**
     * Rows bound to the adapter: replaced on a reload, appended to on load-more.
     */
    List<LiveStreamingDto> list = new ArrayList<LiveStreamingDto>(0);
    RecyclerView recyclerViewVideoList;
    AlertDialog searchDialog;
    Menu menu;
    Button btnTodaysClasses;
    Button btnOldClasses;
    LoadMoreOptions loadMoreOptions;
    /**
     * Set in onPreExecute on the main thread, so a task whose result arrives after a newer one has
     * started finds itself stale and drops that result.
     */
    FindVideoListAsyncTask currentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_streaming_list);

        context = this;
        // Defaults to false when the launching intent carries no such extra; the value is sent
        // with every request.
        isMyStream = getIntent().getBooleanExtra("isMyStream", false);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initComponents();
        // The first load starts before onCreateOptionsMenu has run, which is why onSwipeRefresh
        // checks menu for null.
        onSwipeRefresh();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });

    }

    /**
     * Resets the offset and the search filters. The today tab pins both dates to today's date
     * string, while the old tab clears them so no date range is sent. Search is offered only on
     * the old tab.
     */
    private void onSwipeRefresh() {

        start = 0;
        freeText = "";
        duration = "";
        if (selectedTab.equalsIgnoreCase("today")) {
            if (menu != null) {
                menu.findItem(R.id.menu_search).setVisible(false);
            }
            String dateToday = DateUtility.dateToString(new Date());
            dateTo = dateFrom = dateToday;

        } else {
            if (menu != null) {
                menu.findItem(R.id.menu_search).setVisible(true);
            }
            dateFrom = dateTo = "";
        }

        // Starting a new task makes any request still in flight stale, because onPreExecute
        // replaces currentTask.
        new FindVideoListAsyncTask().execute();

    }

    private void initComponents() {
        btnOldClasses = findViewById(R.id.btnOldClasses);
        btnTodaysClasses = findViewById(R.id.btnTodaysClasses);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerViewVideoList = findViewById(R.id.recyclerViewVideoList);

        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        loadMoreOptions = new LoadMoreOptions(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerViewVideoList.setLayoutManager(linearLayoutManager);


        // Switching tabs swaps the button backgrounds and reloads from offset zero with the
        // filters cleared.
        btnOldClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = "old";
                btnTodaysClasses.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
                btnOldClasses.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
                onSwipeRefresh();
            }
        });

        btnTodaysClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTab = "today";
                btnTodaysClasses.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
                btnOldClasses.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
                onSwipeRefresh();
            }
        });

    }

    /**
     * The search item starts hidden whatever the tab; onSwipeRefresh shows it later when the old
     * tab is selected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_common, menu);
        this.menu = menu;
        this.menu.findItem(R.id.menu_search).setVisible(false);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == R.id.action_page_help) {
            preparePageHelpDialog();
            return true;
        }
        // This branch does not return early, so the search item still reaches the superclass call
        // below.
        if (id == R.id.menu_search) {
            toggleSearchPopUp();
        }

        return super.onOptionsItemSelected(item);
    }

    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this, getResources().getString(R.string.page_help_live_classes_title),
                getResources().getString(R.string.page_help_live_classes_desc));
    }


    private void toggleSearchPopUp() {

        // The dialog is inflated fresh each time, so its inputs are filled from the stored
        // freeText and duration fields.
        LinearLayout searchDialogLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.livestreaming_search_criteria_dialogbox, null, false);

        final EditText etFreeText = searchDialogLayout.findViewById(R.id.etFreeText);
        etFreeText.setText(freeText);

        final Spinner spDuration = searchDialogLayout.findViewById(R.id.spDuration);
        spDuration.setSelection(0);
        String[] candidateAry = getResources().getStringArray(R.array.searchCriteriaDuration);
        // indexOf gives -1 when the stored duration is not one of the array entries, as after a
        // reset to the empty string.
        spDuration.setSelection(Arrays.asList(candidateAry).indexOf(duration));

        AlertDialog.Builder b = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        b.setView(searchDialogLayout);
        b.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads both inputs, turns the duration into a date range and restarts paging at
                // offset zero with the current tab's endpoint.
                searchDialog.dismiss();
                freeText = etFreeText.getText().toString();
                duration = (String) spDuration.getSelectedItem();

                calculateDateByDuration(duration);
                start = 0;
                new FindVideoListAsyncTask().execute();
            }
        });

        // A null listener just closes the dialog and leaves the filters unchanged.
        b.setNegativeButton("Cancel", null);

        searchDialog = b.create();
        // Colours are set on show because AlertDialog creates its buttons only when the dialog is
        // shown.
        searchDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                searchDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
            }
        });

        searchDialog.setCanceledOnTouchOutside(false);
        searchDialog.show();
    }

    // The day count is the second word of the duration text; unparsable input clears the date filter
    public void calculateDateByDuration(String duration) {
        // If the second space-separated word is 7, days - 1 = 6 is passed to getBackDate, giving a
        // range counted back from today. A null or one-word duration also throws here and lands in
        // the catch. The catch clears this.duration explicitly because the parameter shadows the
        // field.
        try {
            Date endDate = new Date();
            Integer days = Integer.parseInt(duration.split(" ")[1]);
            Date backDate = DateUtility.getBackDate(endDate, days - 1);
            dateFrom = DateUtility.dateToString(backDate);
            dateTo = DateUtility.dateToString(endDate);
        } catch (Exception e) {
            this.duration = "";
            dateFrom = "";
            dateTo = "";
        }
    }


    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
     * request body reflects the field values at the moment the background step runs.
     */
    class FindVideoListAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {

            currentTask = this;
            // Load-more shows progress in the list footer; a reload uses the swipe-refresh
            // indicator.
            if (isLoadMore()) {
                loadMoreOptions.showLoadMoreProgress(true);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {

            Map<String, Object> searchMap = new HashMap<>();
            searchMap.put("freeText", freeText);
            searchMap.put("dateFrom", dateFrom);
            searchMap.put("dateTo", dateTo);
            searchMap.put("start", start);
            searchMap.put("noOfRecord", NO_OF_RECORDS);
            searchMap.put("isMyStream", isMyStream);

            // Both URLs are built, and the old endpoint is used only when the tab equals "old"
            // ignoring case; anything else goes to the today endpoint.
            String todayLiveClassUrl = UrlHelper.getEisRestUrlWithRole(context) + "/todayLiveStreamingList";
            String oldLiveClassUrl = UrlHelper.getEisRestUrlWithRole(context) + "/oldLiveStreamingList";

            String url = todayLiveClassUrl;
            if (selectedTab.equalsIgnoreCase("old")) {
                url = oldLiveClassUrl;
            }

            // POSTs the filter map with the stored access token; the response text goes to
            // onPostExecute.
            return HttpUtil.send(context, url, "POST", searchMap, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            if (this != currentTask) {
                return;
            }
            try {

                // Progress indicators are cleared before any branch, so every return path below
                // leaves the screen idle.
                loadMoreOptions.hideLoadMoreLayout();
                if (isLoadMore()) {
                    loadMoreOptions.showLoadMoreProgress(false);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // For an empty or error response, a load-more rolls start back one page (e.g. 50
                // to 25) so the next click asks for the same offset again, while a reload shows
                // the not-found view.
                if (StringUtility.isEmpty(jsonStr)) {
                    if (isLoadMore()) {
                        start -= NO_OF_RECORDS;
                        Toast.makeText(context, "No more records available", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, recyclerViewVideoList, "Your Batch does not have any Live video", "Record not available");
                    }
                    return;
                } else if (HttpUtil.hasError(jsonStr)) {
                    if (isLoadMore()) {
                        start -= NO_OF_RECORDS;
                        Toast.makeText(context, "No more records available", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, recyclerViewVideoList, "Your Batch does not have any Live video", "Record not available");
                    }
                    return;
                }

                List<LiveStreamingDto> list = (List<LiveStreamingDto>) JsonUtil.jsonToList(jsonStr, LiveStreamingDto.class);
                // An empty parsed page on load-more disables the button but keeps start where it
                // is, unlike the failure branches above.
                if (list == null || list.isEmpty()) {
                    if (isLoadMore()) {
                        Toast.makeText(context, "No more records available", Toast.LENGTH_SHORT).show();
                        loadMoreOptions.enableBtnLoadMore(false);
                    } else {
                        CommonService.addRecordNotFoundView(context, recyclerViewVideoList, "Your Batch does not have any Live video", "Record not available");
                    }
                    return;
                }

                fetchListSuccessHandler(list);

            } catch (Exception e) {
                Log.e(LOG_TAG, "==FindVideoListAsyncTask()===" + e.getMessage());

                // Parse or UI failures are treated like a failed request, except that a reload
                // shows the exception message.
                if (isLoadMore()) {
                    start -= NO_OF_RECORDS;
                    Toast.makeText(context, "Failed to load more records", Toast.LENGTH_SHORT).show();
                } else {
                    CommonService.addRecordNotFoundView(context, recyclerViewVideoList, "" + e.getMessage(), "Issue in loading records");
                }
            }
        }
    }

    private boolean isLoadMore() {
        return start != 0;
    }

    /**
     * Moves the offset on by one page before fetching, e.g. from 0 to 25, so the request asks for
     * records starting at 25. The View parameter fits the signature of a click handler.
     */
    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        start += NO_OF_RECORDS;
        new FindVideoListAsyncTask().execute();
    }

    private void fetchListSuccessHandler(List<LiveStreamingDto> list) {
        if (isLoadMore()) {
            this.list.addAll(list);
            recyclerViewVideoList.getAdapter().notifyDataSetChanged();
            recyclerViewVideoList.getAdapter().notifyItemInserted(this.list.size());
        } else {
            // A reload swaps in the new list and a new adapter. Its position handler shows the
            // load-more footer when the bound row is the last one, e.g. position 24 of 25 items.
            this.list = list;
            LiveStreamListAdapter adapter = new LiveStreamListAdapter(this.list, context);
            recyclerViewVideoList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
                @Override
                public void newRowAdded(int position, int itemCount) {
                    boolean last = (position == itemCount - 1);
                    loadMoreOptions.showLoadMoreLayout(last, position, recyclerViewVideoList);
                }
            });
        }

        loadMoreOptions.hideLoadMoreLayout();
        // The footer message is given the page size and the total number of rows now held.
        loadMoreOptions.setFooterMsgLimit(NO_OF_RECORDS, this.list.size(), 0);
        loadMoreOptions.enableBtnLoadMore(true);
        if (list.size() > NO_OF_RECORDS) {
            loadMoreOptions.enableBtnLoadMore(true);
        }


        if (isLoadMore()) {
            // Scrolls to the first newly appended row: with 25 rows before and 25 added, the index
            // is 50 - 25 = 25.
            loadMoreOptions.setScrollToPosition(recyclerViewVideoList, this.list.size() - list.size());
        } else {
            // After a reload the list returns to the top.
            recyclerViewVideoList.smoothScrollToPosition(0);
        }
    }

}
