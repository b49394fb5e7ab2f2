/*
 * Lists the student's test results for the Online or Offline tab, fetched from the server 25 rows
 * per page. onSwipeRefresh resets the offset and replaces the list, while loadMoreData requests
 * the next page starting at the current list size and appends to it. Both run
 * FetchResultsAsyncTask, which captures the offset and list when it is created so that a stale
 * load-more reply can be dropped. fetchResultSuccessHandler then either installs a new adapter or
 * extends the existing one. The shared start field, read through isLoadMore, decides whether a
 * reply is handled as a first page or a next page.
 */
package net.selsavan.eisdigital.student.act.onlinetest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.mobile.domain.TestResultDtoRest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.recycler.adapter.TestResultListAdapter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class TestResultListActivity extends AppCompatActivity implements View.OnClickListener {

    private final String LOG_TAG = "EISDIG_ResultListAct";
    /**
     * Offset of the first row to request; 0 means a fresh load. onSwipeRefresh resets it,
     * loadMoreData sets it to the list size, and onPostExecute restores the value its own request
     * used.
     */
    int start = 0;
    /**
     * Page size, sent as noOfRows and also used for the scroll position and the footer message.
     */
    final int NO_OF_ROWS = 25;
    Context context;
    Button btnOnline, btnOffline;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Null until the first page loads. A fresh load replaces it, and a load-more appends to it.
     */
    List<TestResultDtoRest> dtoList;

    CustomDialogWithMsg customDialogWithMsg;
    LoadMoreOptions loadMoreOptions;
    /**
     * Sent to the server as testType; onClick switches it between Online and Offline.
     */
    String selectedTab = "Online";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_list);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        initComponents();
        // The first load starts here, before the refresh listener is attached.
        onSwipeRefresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_page_help_common, menu);
        return true;
    }

    //------------------------------------- HelpMenu -----------------------------------//
    private void preparePageHelpDialog() {
        new HelpDialogHelper().createDialog(this, getResources().getString(R.string.page_help_exam_result_title),
                getResources().getString(R.string.page_help_exam_result_desc));
    }

    private void initComponents() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        btnOnline = findViewById(R.id.btnOnline);
        btnOffline = findViewById(R.id.btnOffline);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        loadMoreOptions = new LoadMoreOptions(context);

        btnOnline.setOnClickListener(this);
        btnOffline.setOnClickListener(this);

        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
    }

    private void onSwipeRefresh() {
        start = 0;
        new FetchResultsAsyncTask().execute();
    }

    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        // The next page starts after the rows already held. Example: after two full pages, dtoList
        // has 50 rows and the request asks for rows from start 50. dtoList must already be loaded.
        start = dtoList.size();
        new FetchResultsAsyncTask().execute();
    }

    private boolean isLoadMore() {
        // Reads the current start, so it reflects whichever request most recently set it.
        return start != 0;
    }

    //---------------------------------------------- MENU -----------------------------------------//
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed(); // close this activity and return to previous activity (if there is any)
                return true;

            case R.id.action_page_help: {
                preparePageHelpDialog();
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOnline:
                // Switching tabs restyles both buttons and reloads from offset 0 for the new test
                // type.
                selectedTab = "Online";
                btnOnline.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
                btnOffline.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
                onSwipeRefresh();
                break;
            case R.id.btnOffline:
                selectedTab = "Offline";
                btnOffline.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
                btnOnline.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
                onSwipeRefresh();
                break;
        }
    }

    //-------------------------------------------- INNER CLASS --------------------------------//

    public class FetchResultsAsyncTask extends AsyncTask<Void, Void, String> {
        /**
         * Field initialisers run when the task is constructed, so the offset and the list in use
         * at that moment are fixed for this request.
         */
        private final int requestStart = start;
        private final List<TestResultDtoRest> baseList = dtoList;

        @Override
        protected void onPreExecute() {
            if (isLoadMore()) {
                loadMoreOptions.showLoadMoreProgress(true);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("start", requestStart);
            parameters.put("noOfRows", NO_OF_ROWS);
            parameters.put("testType", selectedTab);
            String url = UrlHelper.getEisUrl(context) + "/rest/student/getTestResultListWithPaging";
            return HttpUtil.send(context, url, "post", parameters,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            // Example: a load-more at start 25 is in flight when the user switches tab; the
            // refresh replaces dtoList, so this reply's baseList no longer matches and its rows
            // are dropped. A reply with requestStart 0 is always applied.
            if (requestStart != 0 && baseList != dtoList) {
                // The list was replaced after this load-more was sent, so its rows no longer apply.
                loadMoreOptions.hideLoadMoreLayout();
                return;
            }
            // Restoring start makes isLoadMore below describe this reply rather than a newer
            // request.
            start = requestStart;
            try {
                loadMoreOptions.hideLoadMoreLayout();
                // An error reply shows as a toast on load-more, or as a not-found view in place of
                // the list on a first page.
                if (HttpUtil.hasError(response)) {
                    if (isLoadMore()) {
                        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                    } else {
                        CommonService.addRecordNotFoundView(context, recyclerView,
                                response, "Sorry! Having trouble finding results");
                    }
                } else {
                    List<TestResultDtoRest> list = JsonUtil.jsonToList(response, TestResultDtoRest.class);
                    // An empty or unparsable page means either the end of the data (load-more) or
                    // no results at all (first page).
                    if (list != null && list.size() > 0) {
                        fetchResultSuccessHandler(list);
                    } else {
                        if (isLoadMore()) {
                            Toast.makeText(context, "No more records found", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonService.addRecordNotFoundView(context, recyclerView,
                                    "It looks like you haven't attended Exams.", "Results not available");
                        }
                    }
                }
            }catch (Throwable e){
                Log.e(LOG_TAG,""+e);
                if(isLoadMore()) {
                    Toast.makeText(context, "Unable to load more data", Toast.LENGTH_SHORT).show();
                } else{
                    CommonService.addRecordNotFoundView(context, recyclerView,
                            "Unable to load data, please try again.\n ERROR: "+e.getMessage(), "Sorry! Having trouble finding results");
                }
            }
            // The refresh spinner is stopped on every path except the early return for a stale
            // reply.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void fetchResultSuccessHandler(List<TestResultDtoRest> result) {
        if (isLoadMore()) {
            // Rows are appended to the same list object the adapter holds, so notifyDataSetChanged
            // is enough to show them.
            dtoList.addAll(result);
            recyclerView.getAdapter().notifyDataSetChanged();
            loadMoreOptions.setScrollToPosition(NO_OF_ROWS, dtoList.size(), recyclerView);
        } else {
            // A fresh load builds a new adapter around the new list. Its position handler shows
            // the load-more layout when the last row is bound.
            dtoList = result;
            TestResultListAdapter adapter = new TestResultListAdapter(context, dtoList);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.notifyItemInserted(dtoList.size());
            adapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
                @Override
                public void newRowAdded(int position, int itemCount) {
                    boolean isLastRow = position == itemCount - 1;
                    loadMoreOptions.showLoadMoreLayout(isLastRow, position, recyclerView);
                }
            });
        }
        // The footer message is updated from the page size and the total row count after either
        // kind of load.
        loadMoreOptions.setFooterMsgLimit(NO_OF_ROWS, dtoList.size(), 0);
    }
}
