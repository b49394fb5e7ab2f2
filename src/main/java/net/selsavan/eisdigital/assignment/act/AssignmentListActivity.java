/*
 * Shows the student's assignments in a RecyclerView and fetches them from the server 25 rows at a
 * time. A swipe refresh sets start to 0 before running the fetch task. Load more sets start to the
 * number of rows already held, so the same task appends the next page. Through isLoadMore, the
 * shared start field decides whether a result replaces the list and rebuilds the adapter or is
 * appended to it. Downloads wait on the storage permission.
 */
package net.selsavan.eisdigital.assignment.act;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.assignment.dto.OfflineAssignmentDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.recycler.adapter.AssignmentListStudentAdapter;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * The student's offline assignments, paged, with question paper / answer sheet view or download
 * (AssignmentHelperUtil calls download on this activity).
 */
public class AssignmentListActivity extends AppCompatActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerListAssignment;
    /**
     * Holds every row fetched so far. Its size becomes the offset of the next page, and a refresh
     * clears it before refilling.
     */
    List<OfflineAssignmentDto> offlineAssignmentDtos = new ArrayList<>(0);
    Context context;
    LoadMoreOptions loadMoreOptions;
    CustomDialogWithMsg customDialogWithMsg;
    PermissionUtility permissionUtility;
    DownloadDataService downloadDataService;
    /**
     * start is both the offset sent to the server and the load-more switch: 0 means a first page,
     * and any other value means append. noOfRows is the page size, so after two full pages (50
     * rows held) the next request sends start 50.
     */
    int start = 0, noOfRows = 25;
    /**
     * The default title, replaced by the configured label when one is set. It is also used in the
     * empty and error messages.
     */
    String assignmentTitle = "Assignments";
    /**
     * The file asked for last, kept for the storage permission result.
     */
    String downloadPath, downloadFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_list);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Same naming as the drawer entries: the configured label, with "My " for the
        // myOfflineAssignmentList entry.
        String label = new InstFormConfigDao(context).getConfigString(ConfigPropName.assignment_label, ConfigFormName.default_setting, PrefHelper.get(context).getInstId());
        if (StringUtility.isNotEmpty(label)) {
            assignmentTitle = label.trim();
        }
        // The prefix is added after the label is applied, so a configured "Homework" gives "My
        // Homework", and with no label the title is "My Assignments".
        if (getIntent().getBooleanExtra("isMyAssignment", false)) {
            assignmentTitle = "My " + assignmentTitle;
        }
        setTitle(assignmentTitle);
        // The views must exist before the first fetch, because the task's onPreExecute uses
        // swipeRefreshLayout.
        initComponents();
        onSwipeRefresh();
    }

    private void initComponents() {
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        loadMoreOptions = new LoadMoreOptions(context);
        permissionUtility = new PermissionUtility(context);
        downloadDataService = new DownloadDataService(context);
        recyclerListAssignment = (RecyclerView) findViewById(R.id.recyclerListAssignment);
        recyclerListAssignment.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        // A pull-to-refresh restarts from offset 0, so its result replaces the list instead of
        // being appended.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    private void onSwipeRefresh() {
        start = 0;
        new GetAssignmentAsyncTask().execute();
    }

    private boolean isLoadMore() {
        // Any non-zero offset counts as a further page, so start must be reset to 0 before a
        // refresh or the result would be appended.
        return start != 0;
    }

    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        // The next offset is the number of rows held: with 25 rows, the request asks for start 25.
        // If the list is empty, start is 0 and the call behaves like a refresh.
        start = offlineAssignmentDtos.size();
        new GetAssignmentAsyncTask().execute();
    }

    /**
     * Downloads an upload-folder file (question paper or answer sheet) into Downloads once write
     * storage is granted; otherwise the permission result repeats the call.
     */
    public void download(String path, String fileName) {
        // These are stored before the check, and a later call overwrites them, so after a grant
        // only the most recently requested file is downloaded.
        this.downloadPath = path;
        this.downloadFileName = fileName;
        if (permissionUtility.isWriteStorageGranted()) {
            downloadDataService.download(path, fileName, fileName);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored here; only the write-storage code retries
        // the stored download.
        if (requestCode == PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE) {
            // An empty grantResults array, as Android returns when the request is cancelled,
            // counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadDataService.download(downloadPath, downloadFileName, downloadFileName);
            } else {
                Toast.makeText(context, "Permission Denied!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_assignment_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_page_help:
                new HelpDialogHelper().createDialog(this, getResources().getString(R.string.page_help_subjective_test_title),
                        getResources().getString(R.string.page_help_subjective_test_desc));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter over the held list. Only the first-page branch calls this; further
     * pages reuse the existing adapter through notifyDataSetChanged.
     */
    private void setAssignmentAdapterStudent() {
        AssignmentListStudentAdapter adapter = new AssignmentListStudentAdapter(offlineAssignmentDtos, null, context);
        adapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
            @Override
            public void newRowAdded(int position, int count) {
                // The footer shows only when the bound row is the last one: with 25 rows, it
                // appears when position 24 is bound.
                loadMoreOptions.showLoadMoreLayout(position == count - 1, count, recyclerListAssignment);
            }
        });
        recyclerListAssignment.setAdapter(adapter);
    }

    /**
     * GET {eisRest}/getAssignments (start, noOfRows), the route of the TestList assignment tab.
     */
    class GetAssignmentAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // A further page shows the footer's progress indicator; a first page shows the
            // pull-to-refresh spinner instead.
            if (isLoadMore()) {
                loadMoreOptions.showLoadMoreProgress(true);
            } else {
                swipeRefreshLayout.setRefreshing(true);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            params.put("start", start);
            params.put("noOfRows", noOfRows);
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/getAssignments";
            return HttpUtil.send(context, url, "GET", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            swipeRefreshLayout.setRefreshing(false);
            loadMoreOptions.showLoadMoreProgress(false);
            // A failed first page puts a not-found view on the list and hides the footer. A failed
            // further page only shows a dialog, so the rows already shown stay.
            if (HttpUtil.hasError(response)) {
                if (isLoadMore()) {
                    customDialogWithMsg.showDialogMessage("Sorry! Having trouble finding more " + assignmentTitle, response, false);
                } else {
                    CommonService.addRecordNotFoundView(context, recyclerListAssignment, response, "Sorry! Having trouble finding " + assignmentTitle);
                    loadMoreOptions.hideLoadMoreLayout();
                }
                return;
            }
            List<OfflineAssignmentDto> assignmentDtos = JsonUtil.jsonToList(response, OfflineAssignmentDto.class);
            // A null result and an empty list are both treated as no data.
            if (assignmentDtos == null || assignmentDtos.isEmpty()) {
                // An empty further page keeps the rows already shown.
                if (isLoadMore()) {
                    // Disables the load-more button so no further requests are made from it.
                    loadMoreOptions.enableBtnLoadMore(false);
                } else {
                    CommonService.addRecordNotFoundView(context, recyclerListAssignment, "You don't have " + assignmentTitle, assignmentTitle + " not found");
                    loadMoreOptions.hideLoadMoreLayout();
                }
                return;
            }
            // A further page is appended to the held list and the existing adapter redraws. A
            // first page clears the list and builds a new adapter.
            if (isLoadMore()) {
                offlineAssignmentDtos.addAll(assignmentDtos);
                recyclerListAssignment.getAdapter().notifyDataSetChanged();
                loadMoreOptions.setScrollToPosition(noOfRows, offlineAssignmentDtos.size(), recyclerListAssignment);
            } else {
                // Clearing before adding stops a refresh from duplicating rows fetched earlier.
                offlineAssignmentDtos.clear();
                offlineAssignmentDtos.addAll(assignmentDtos);
                setAssignmentAdapterStudent();
            }
            loadMoreOptions.setFooterMsgLimit(noOfRows, offlineAssignmentDtos.size(), 0);
        }
    }
}
