/*
 * Lists a student's assigned online tests under upcoming, attempted and pending tabs, plus an
 * optional offline-assignment tab, loading each page from the server with AsyncTasks. onCreate
 * runs initComponents, which reads institute config and intent extras and picks the starting tab,
 * then onSwipeRefresh, which clears the search text, resets the offset and calls search. search
 * picks one of three tasks from the selected tab and the topic-based config flag. The fields
 * start, noOfRows, selectedTab, enteredFreeText and selectedLmsDto are shared with the inner
 * tasks, which read them when building a request and use start again when the response arrives to
 * decide between replacing and appending. Topic-based mode shows labels and tests together in a
 * ListView instead of the paged RecyclerView.
 */
package net.selsavan.eisdigital.student.act.onlinetest;

import android.annotation.SuppressLint;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.assignment.dto.OfflineAssignmentDto;
import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.lms.dto.LmsSearchResponse;
import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.adapter.MyRowClickHandler;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.recycler.adapter.AssignedTestListAdapter;
import net.selsavan.eisdigital.recycler.adapter.AssignmentListStudentAdapter;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.student.service.TestListService;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Handles clicks on the four tab buttons and the search icon itself. Its fields are shared with
 * the inner AsyncTasks, so they must hold the request state before a task is executed.
 */
public class TestListActivity extends AppCompatActivity implements View.OnClickListener {
    private final String LOG_TAG = "EISDIG_AssignedTest";
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    /**
     * Shown instead of recyclerView when the topic-based config is on and the tab is not offline
     * assignment; showHideListLayout switches between the two.
     */
    ListView listViewTopicBasedList;

    Button btnAttempted,btnUpcoming,btnPending,btnOfflineAssignment;

    View layoutSearchLabel,layoutSelectedLabels;
    EditText etSearch;
    ImageView ivSearchIcon;
    LinearLayout layoutTabbedButtons;

    /**
     * Backing list for AssignedTestListAdapter: a fresh load replaces it with the server list, and
     * load more appends to it.
     */
    List<OTTestAssignDTO> listOTTestAssignDTO=new ArrayList<>(0);
    CustomDialogWithMsg customDialogWithMsg;

    /**
     * The same list object is passed to AssignmentListStudentAdapter, so a fresh load clears and
     * refills it rather than assigning a new list.
     */
    List<OfflineAssignmentDto> offlineAssignmentDtos=new ArrayList<>(0);

    /**
     * Holds one of "upcoming", "attempted", "pending" or "offlineAssignment"; the first three are
     * sent to the server as the status parameter.
     */
    public String selectedTab;
    /**
     * Replaced by the institute's configured assignment label when one is set; used for the
     * offline tab text and its messages.
     */
    String assignmentTitle="Assignment";
    /**
     * start is the row offset of the next request and also marks a load-more request when nonzero;
     * noOfRows is the page size sent to the paged endpoints.
     */
    int start=0,noOfRows=25;
    LoadMoreOptions loadMoreOptions;
    Context context;
    /**
     * Label passed in by the caller; when present it is shown as a header and its id limits
     * topic-wise results to that label.
     */
    LmsLabelDtoRest selectedLmsDto;
    ImageView ivSelectedLabelImage;
TextView selectedLabelName,selectedLabelParentName;
    MenuItem searchMenuItem;
    TestListService testListService;
    InstFormConfigDao instFormConfigDao;
    /**
     * Search text sent as freeText; search() reads it again from etSearch before each request.
     */
    public String enteredFreeText="";
    /**
     * Refreshed from config by showHideListLayout on every search, so search() always branches on
     * the current setting.
     */
    boolean allow_test_topic_based;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_list);
        context=this;
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // Must run before the first load, because search() reads etSearch, selectedTab and the
        // config DAO that initComponents sets up.
        initComponents();
        // Initial load of the selected tab from offset 0.
        onSwipeRefresh();


        // Pull-to-refresh clears the search text and reloads the current tab from the first page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSwipeRefresh();
            }
        });
    }

    /**
     * Binds the views, creates the shared dialog, service and DAO, decides which tab buttons
     * exist, and sets up the starting tab and the optional label header from the intent.
     */
    private void initComponents(){
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        listViewTopicBasedList=(ListView)findViewById(R.id.listViewTopicBasedList);

        ivSelectedLabelImage=(ImageView)findViewById(R.id.ivSelectedLabelImage);
        selectedLabelName=(TextView) findViewById(R.id.selectedLabelName);
        selectedLabelParentName=(TextView) findViewById(R.id.selectedLabelParentName);
        layoutSelectedLabels=findViewById(R.id.layoutSelectedLabels);
        layoutSearchLabel=findViewById(R.id.layoutSearchLabel);
        etSearch=(EditText) findViewById(R.id.etSearch);
        ivSearchIcon=(ImageView) findViewById(R.id.ivSearchIcon);

        btnAttempted = (Button) findViewById(R.id.btnAttempted);
        btnUpcoming = (Button) findViewById(R.id.btnUpcoming);
        btnPending = (Button) findViewById(R.id.btnPending);
        btnOfflineAssignment = (Button) findViewById(R.id.btnOfflineAssignment);
        layoutTabbedButtons=(LinearLayout)findViewById(R.id.layoutTabbedButtons);

        // One dialog instance is shared by TestListService and the load-more error messages below.
        customDialogWithMsg=new CustomDialogWithMsg(context,false);
        testListService=new TestListService(context,customDialogWithMsg);
        instFormConfigDao=new InstFormConfigDao(context);
        btnUpcoming.setOnClickListener(this);
        btnAttempted.setOnClickListener(this);
        btnPending.setOnClickListener(this);
        btnOfflineAssignment.setOnClickListener(this);
        ivSearchIcon.setOnClickListener(this);
        loadMoreOptions=new LoadMoreOptions(context);
// Opened here and kept open, because showHideListLayout queries it again on every search.
instFormConfigDao.open();

        // The include_in_test assignment setting decides whether the fourth tab is offered at all.
        if(instFormConfigDao.getConfigBoolean(ConfigPropName.include_in_test,ConfigFormName.assignment_setting,PrefHelper.get(context).getInstId())){
            showHideOfflineAssignmentTabBtn(true);
           // An empty configured label leaves the default "Assignment" title in place.
           String assignmentLabel=instFormConfigDao.getConfigString(ConfigPropName.assignment_label,ConfigFormName.default_setting,PrefHelper.get(context).getInstId());
            if(StringUtility.isNotEmpty(assignmentLabel)) {
                assignmentTitle = assignmentLabel;
            }
            btnOfflineAssignment.setText(assignmentTitle);
        }else{
            showHideOfflineAssignmentTabBtn(false);
        }
        // SwipeRefreshLayout
        UtilityService.setSwipeRefreshColors(context,swipeRefreshLayout);

        // A missing or empty extra defaults to "upcoming". Any other value that is not one of the
        // three tests tabs is kept as it is, and no button is styled as selected.
        selectedTab= getIntent().getStringExtra("selectedTab");
        if(StringUtility.isEmpty(selectedTab) || selectedTab.equals("upcoming")){
            selectedTab="upcoming";
            setSelectedBtnUpcoming();
        } else if(selectedTab.equals("attempted")){
            setSelectedBtnAttempted();
        }else if(selectedTab.equals("pending")){
            setSelectedBtnPending();
        }
         // Optional; when it is absent the label header is hidden.
         selectedLmsDto=(LmsLabelDtoRest) getIntent().getSerializableExtra("selectedLmsDto");
        if(selectedLmsDto!=null){
            //ivSelectedLabelImage
            if (selectedLmsDto.getThumbnailPath() != null) {
                StringBuilder sbImagePath = new StringBuilder();
                sbImagePath.append(UrlHelper.getUploadAccessUrlWithIcode(context));
                sbImagePath.append("/");
                sbImagePath.append(selectedLmsDto.getThumbnailPath());
                UtilityService.setPictureToImageViewByURL(context, ivSelectedLabelImage, sbImagePath.toString(),
                        UtilityService.DefImageType.INST_LOGO
                );
            } else {
                ivSelectedLabelImage.setVisibility(View.GONE);
            }
            //selectedLabelName
            selectedLabelName.setText(selectedLmsDto.getLabelName());
            //selectedLabelParentName
            if(StringUtility.isNotEmpty(selectedLmsDto.getSuperLabelNames())){
                selectedLabelParentName.setText(selectedLmsDto.getSuperLabelNames());
            }else{
                selectedLabelParentName.setVisibility(View.GONE);
            }
            layoutSelectedLabels.setVisibility(View.VISIBLE);
        }else{
            layoutSelectedLabels.setVisibility(View.GONE);
        }
        // Decides the first list to show, before the first request runs.
        showHideListLayout();
    }

    /**
     * Reads allow_test_topic_based from config on each call. The topic ListView is shown only when
     * that flag is true and the tab is not offline assignment, so offline assignments always use
     * the RecyclerView.
     */
    private void showHideListLayout(){
        allow_test_topic_based=instFormConfigDao.getConfigBoolean("allow_test_topic_based","test_setting",PrefHelper.get(context).getInstId());
        if(allow_test_topic_based && !selectedTab.equalsIgnoreCase("offlineAssignment")){
            listViewTopicBasedList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }else{
            listViewTopicBasedList.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Hides the whole tab row and, if the menu has been created by then, the search menu item.
     */
    private void hideTestTabButton(){
        layoutTabbedButtons.setVisibility(View.GONE);
        if(searchMenuItem!=null) {
            searchMenuItem.setVisible(false);
        }
    }

    /**
     * With the offline tab shown, the row's weight sum is 3. Without it, the weight sum drops to
     * 2, and each of the three test buttons gets a fixed width of one third of the display width
     * minus 12dp. For example, a 1080px display where 12dp is 36px gives 360 - 36 = 324px per
     * button.
     */
    private void showHideOfflineAssignmentTabBtn(boolean isVisible){
        if(isVisible){
            btnOfflineAssignment.setVisibility(View.VISIBLE);
            layoutTabbedButtons.setWeightSum(3);
        }else{
            btnOfflineAssignment.setVisibility(View.GONE);
            layoutTabbedButtons.setWeightSum(2);
            int width=getWindowManager().getDefaultDisplay().getWidth()/3;
         int marginPx=UtilityService.dpToPx(context,12);
            ViewGroup.LayoutParams lp  = btnUpcoming.getLayoutParams();
            lp.width=width-marginPx;
           lp  = btnAttempted.getLayoutParams();
            lp.width=width-marginPx;
            lp  = btnPending.getLayoutParams();
            lp.width=width-marginPx;

        }
    }
    /**
     * This method is invoked on swipe refresh.
     */
    private void onSwipeRefresh(){
        // Used for first load, pull-to-refresh and every tab switch. Clearing the text means no
        // freeText is sent, and start 0 makes the response replace the list instead of extending
        // it.
        etSearch.setText("");
        enteredFreeText = "";
        start=0;
        search();
    }
    /**
     * Perform a search operation.
     */
    private void search(){
        // After onSwipeRefresh this is empty; from the search icon it is whatever the user typed.
        enteredFreeText =etSearch.getText().toString();
        //showHide layout
        showHideListLayout();
        // The offline assignment task sends neither status nor free text, so search text has no
        // effect on that tab.
        if (selectedTab.equalsIgnoreCase("offlineAssignment")){
            new GetAssignmentAsyncTask().execute();
        }else {
               // Topic-wise results go to the ListView in one unpaged request; otherwise tests are
               // paged into the RecyclerView.
               if(allow_test_topic_based){
                   new FetchAssignedTestTopicWiseAsyncTask().execute();
               }else{
                   new FetchAssignedTestAsyncTask().execute();
               }
        }
    }

    /**
     * It executes on click of Load More button.
     * @param view Load more button
     */
    public void loadMoreData(View view) {
        // The offset is taken from the list of the current tab. Because it is then nonzero, the
        // task's onPreExecute keeps the load-more progress instead of the pull-to-refresh spinner,
        // and the response is appended.
        loadMoreOptions.showLoadMoreProgress(true);
        // The offset is the number of rows already shown, so with 25 per page a second request
        // asks from row 25 and a third from row 50.
        if (selectedTab.equalsIgnoreCase("offlineAssignment")) {
            start = offlineAssignmentDtos.size();
            new GetAssignmentAsyncTask().execute();
        } else {
            start = listOTTestAssignDTO.size();
            new FetchAssignedTestAsyncTask().execute();
        }
    }

    /**
     * It checks whether the request is for loading more data or not.
     */
    private boolean isLoadMore(){
        // A nonzero start means the next response is appended to the current list; only
        // onSwipeRefresh() and the search icon put it back to 0 for a fresh load.
        return start==0?false:true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like back, and the help item opens the page help dialog.
        int id = item.getItemId();

        switch (id){
            //If the parent menu "Home" is selected
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item is kept in a field so that the tab methods and the tasks can show or
        // hide it later. Those methods skip it while it is still null, before the menu exists.
        getMenuInflater().inflate(R.menu.menu_search_common, menu);
        if(menu.findItem(R.id.menu_search)!=null){
            searchMenuItem=menu.findItem(R.id.menu_search);
            searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {//setSearchVisibility
                    // Opens the search input; the tasks close it again when their response
                    // arrives.
                    testListService.showHideSearchView(true, layoutSearchLabel,searchMenuItem,etSearch);
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Each tab sets selectedTab before onSwipeRefresh, because the task started there reads it
        // for the URL choice and the status parameter.
        switch (view.getId()){
            case R.id.btnAttempted:
                selectedTab="attempted";
                setSelectedBtnAttempted();
                onSwipeRefresh();
                break;
            case R.id.btnUpcoming:
                selectedTab="upcoming";
                setSelectedBtnUpcoming();
                onSwipeRefresh();
                break;
            case R.id.btnPending:
                selectedTab="pending";
                setSelectedBtnPending();
                onSwipeRefresh();
                break;
            case R.id.btnOfflineAssignment:
                selectedTab="offlineAssignment";
                setSelectedBtnOfflineAssignment();
                onSwipeRefresh();
                break;
            case R.id.ivSearchIcon:
                // start is reset here, so the matching results replace the list from the first
                // page.
                start=0;
                search();
                break;
        }
    }

    /*
    Called when attempted tab is selected
     */
    private void setSelectedBtnAttempted() {
        // The four tab methods share one pattern: every other button gets the non-selected shape,
        // this one gets the selected shape, and the search menu item is hidden.
        btnOfflineAssignment.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnUpcoming.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnPending.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnAttempted.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
        if(searchMenuItem!=null) {
            searchMenuItem.setVisible(false);
        }
    }

    /*called when pending tab is selected
     */
    private void setSelectedBtnPending() {

        // Same pattern as the other tab methods, with pending as the selected button.
        btnOfflineAssignment.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnUpcoming.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnAttempted.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnPending.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
        if(searchMenuItem!=null) {
            searchMenuItem.setVisible(false);
        }
    }

    /**
     * called when upcoming tab is selected
     */
    private void setSelectedBtnUpcoming() {
        // Same pattern, with upcoming as the selected button.
        btnOfflineAssignment.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnPending.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnAttempted.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnUpcoming.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
        if(searchMenuItem!=null) {
            searchMenuItem.setVisible(false);
        }
    }

    /**
     * called when Offline Assignment tab is selected
     */
    private void setSelectedBtnOfflineAssignment() {
        // Same pattern, with the offline assignment button as the selected button.
        btnUpcoming.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnPending.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnAttempted.setBackground(getResources().getDrawable(R.drawable.btn_shape_non_selected));
        btnOfflineAssignment.setBackground(getResources().getDrawable(R.drawable.btn_shape_selected));
        if(searchMenuItem!=null) {
            searchMenuItem.setVisible(false);
        }

    }
/*
prepare assigned test list
 */
    private void prepareAssignedTestList(List<OTTestAssignDTO> tmpList) {
        // Called only with a non-empty page. On load more it appends to the list the current
        // adapter was built on and notifies that adapter. On a fresh load it installs a new
        // adapter around tmpList, along with its load-more and row-click handlers.
        final AssignedTestListAdapter assignedTestListAdapter;
        loadMoreOptions.hideLoadMoreLayout();
        if(isLoadMore()) {
            // Relies on the adapter set by an earlier fresh load; recyclerView.getAdapter() is not
            // checked for null here.
            listOTTestAssignDTO.addAll(tmpList);
            recyclerView.getAdapter().notifyDataSetChanged();
            // Scrolls relative to the page size and the new total, so the first newly loaded rows
            // come into view.
            loadMoreOptions.setScrollToPosition(noOfRows,listOTTestAssignDTO.size(),recyclerView);
        }else{
            listOTTestAssignDTO=tmpList;
            assignedTestListAdapter = new AssignedTestListAdapter(context, listOTTestAssignDTO);
            recyclerView.setAdapter(assignedTestListAdapter);
            assignedTestListAdapter.notifyDataSetChanged();
            assignedTestListAdapter.notifyItemInserted(listOTTestAssignDTO.size());
            assignedTestListAdapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
                @Override
                public void newRowAdded(int position, int count) {
                     // The load-more footer is shown only when the row just bound is the last one;
                     // for example, with 25 rows only position 24 shows it.
                     boolean isLoadMoreVisible = (position == count - 1);
                    loadMoreOptions.showLoadMoreLayout(isLoadMoreVisible, position, recyclerView);
                }
            });
            assignedTestListAdapter.setRowClickListener(new MyRowClickHandler() {
                @Override
                public void onClicked(int position) {
                    // Checks the position against the current list size before reading the row,
                    // since the list can change between binding and clicking.
                    if(listOTTestAssignDTO.size()>position) {
                        OTTestAssignDTO testAssignDTO = listOTTestAssignDTO.get(position);
                        testListService.handleRowClick(testAssignDTO);
                    }
                }
            });
        }
        // Passes the page size and the total loaded to the footer helper, which uses them to
        // decide what the footer shows.
        loadMoreOptions.setFooterMsgLimit(noOfRows,listOTTestAssignDTO.size(), 0);
    }

    /**
     * Prepare student assignment adapter
     */
    private void setAssignmentAdapterStudent() {
        // The adapter receives offlineAssignmentDtos itself, so later addAll calls on that list
        // are what the load-more path notifies about.
        AssignmentListStudentAdapter assignmentListStudentAdapter = new AssignmentListStudentAdapter(offlineAssignmentDtos, null, context);
        assignmentListStudentAdapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
            @Override
            public void newRowAdded(int position, int count) {
                boolean isLoadMoreVisible = (position == count - 1);
                loadMoreOptions.showLoadMoreLayout(isLoadMoreVisible, position, recyclerView);
            }
        });
        recyclerView.setAdapter(assignmentListStudentAdapter);
    }
    /**
     * Pages offline assignments with a GET to the role-specific REST base URL, using the shared
     * start and noOfRows.
     */
    @SuppressLint("StaticFieldLeak")
    class GetAssignmentAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // A nonzero start shows the load-more progress; otherwise the pull-to-refresh spinner
            // runs.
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
            StringBuilder sb = new StringBuilder();
            sb.append(UrlHelper.getEisRestUrlWithRole(context));
            sb.append("/getAssignments");
            String url = sb.toString();
            // Runs on the background thread and returns the raw response text; error responses are
            // recognised by their "ERROR" prefix in onPostExecute.
            return HttpUtil.send(context, url, "GET", params, PrefHelper.get(context).getAccessToken());

        }

        @Override
        protected void onPostExecute(String response) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                // A null response would throw here and be handled by the catch block below, the
                // same way as a parse failure.
                if (response.startsWith("ERROR")) {
                    if (isLoadMore()) {
                        customDialogWithMsg.showDialogMessage(response,"Sorry! Having trouble finding more "+assignmentTitle, false);
                    } else {
                        CommonService.addRecordNotFoundView(context,recyclerView,response,"Sorry! Having trouble finding "+assignmentTitle);
                    }
                } else {
                    List<OfflineAssignmentDto> assignmentDtos = JsonUtil.jsonToList(response, OfflineAssignmentDto.class);
                    // An empty page during load more leaves the list and its adapter as they were;
                    // only a fresh load shows the not-found view.
                    if (assignmentDtos == null || assignmentDtos.isEmpty()) {
                        if (!isLoadMore()) {
                            CommonService.addRecordNotFoundView(context, recyclerView,"You don't have "+assignmentTitle, assignmentTitle + " not found");
                        }
                    } else {
                        if (isLoadMore()) {
                            offlineAssignmentDtos.addAll(assignmentDtos);
                            recyclerView.getAdapter().notifyItemInserted(offlineAssignmentDtos.size());
                            loadMoreOptions.setScrollToPosition(noOfRows, offlineAssignmentDtos.size(),recyclerView);
                        } else {
                            // Cleared and refilled instead of replaced, keeping the single list
                            // instance that setAssignmentAdapterStudent gives to the new adapter.
                            offlineAssignmentDtos.clear();
                            offlineAssignmentDtos.addAll(assignmentDtos);
                            setAssignmentAdapterStudent();
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                        // Updates the footer with the page size and the new total after either
                        // path.
                        loadMoreOptions.setFooterMsgLimit(noOfRows, offlineAssignmentDtos.size(), 0);
                    }
                }
            } catch (Exception ex) {
                // A failure during load more keeps the current rows and reports it in a dialog; a
                // failed fresh load replaces the list with the not-found view.
                if (isLoadMore()) {
                    customDialogWithMsg.showDialogMessage("Failed to load more","ERROR: "+ex.getMessage(), false);
                } else {
                    CommonService.addRecordNotFoundView(context, recyclerView,"Unable to load " + assignmentTitle,
                            "Sorry! Having trouble finding "+assignmentTitle);
                }
            }
        }
    }

    /**
     * Fetches the assigned tests from the server
     */
    @SuppressLint("StaticFieldLeak")
    public class FetchAssignedTestAsyncTask extends AsyncTask<Void, Void, String> {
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
            Map<String, Object> data  = new HashMap<>();
            data.put("start", start);
            data.put("noOfRows", noOfRows);
            data.put("status",selectedTab);
            // freeText is added only when something was typed, so an empty search requests the
            // unfiltered list.
            if (StringUtility.isNotEmpty(enteredFreeText)) {
                data.put("freeText", enteredFreeText);
            }

            StringBuilder sb = new StringBuilder();
            sb.append(UrlHelper.getEisUrl(context));
            sb.append("/rest/student/getAssignedTest");
            String testUrl = sb.toString();

            return HttpUtil.send(context, testUrl, "post", data,PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonString) {
            String errorTitle = "Sorry! Having trouble finding assigned test";
            try {
                swipeRefreshLayout.setRefreshing(false);
                // The search input is closed as soon as any response arrives, whether it succeeded
                // or not.
                testListService.showHideSearchView(false, layoutSearchLabel,searchMenuItem,etSearch);
                // An error marker and an empty body are handled alike: a dialog during load more,
                // and the not-found view on a fresh load.
                if (HttpUtil.hasError(jsonString) || StringUtility.isEmpty(jsonString)) {
                    if (isLoadMore()) {
                     customDialogWithMsg.showDialogMessage(jsonString,"Sorry! Having trouble finding more assigned test", false);
                    }else{
                        CommonService.addRecordNotFoundView(context,recyclerView,jsonString,errorTitle);
                    }
                } else {
                    List<OTTestAssignDTO> tmpList =  JsonUtil.jsonToList(jsonString,OTTestAssignDTO.class);
                    // An empty page on load more silently changes nothing, which leaves the end of
                    // the list in place.
                    if (tmpList == null || tmpList.size() <= 0) {
                        if (!isLoadMore()) {
                            CommonService.addRecordNotFoundView(context,recyclerView,"Test not assigned to you.","Record not available");
                        }
                    } else {
                        //prepare Assigned Test List from tmpList
                        prepareAssignedTestList(tmpList);
                    }
                }
            }catch(Exception ex){
                // Parse or adapter failures are logged, then reported in the same way as server
                // errors.
                ex.printStackTrace();
                Log.e(LOG_TAG,"Unable to load Assigned tests: "+ex);
                if (isLoadMore()) {
                    customDialogWithMsg.showDialogMessage("Failed to load more","ERROR: "+ ex.getMessage(), false);
                } else {
                    CommonService.addRecordNotFoundView(context, recyclerView,"Unable to load data, please try again.\n ERROR: " + ex.getMessage(), errorTitle);
                }
            }
        }
    }
    /**
     * Fetches the topic wise assigned tests from the server
     */
    @SuppressLint("StaticFieldLeak")
    public class FetchAssignedTestTopicWiseAsyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
                swipeRefreshLayout.setRefreshing(true);
        }
        @Override
        protected String doInBackground(Void... params) {
            Map<String, Object> data  = new HashMap<>();
            if (StringUtility.isNotEmpty(enteredFreeText)) {
                data.put("freeText", enteredFreeText);
            }
            // Fixed to the first 50 rows; this request has no load-more path.
            data.put("start", 0);
            data.put("noOfRows", 50);
            // When a label was passed in, only items under that label are requested.
            if(selectedLmsDto!=null &&selectedLmsDto.getLmsLabelId()!=null){
                data.put("superLabelId", selectedLmsDto.getLmsLabelId());
            }
            data.put("status",selectedTab);
            StringBuilder sb = new StringBuilder();
            sb.append(UrlHelper.getEisUrl(context));
            sb.append("/rest/student/searchTestLabels");
            String testUrl = sb.toString();
            return HttpUtil.send(context, testUrl, "post", data,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String jsonString) {
            try {
                swipeRefreshLayout.setRefreshing(false);
                testListService.showHideSearchView(false, layoutSearchLabel,searchMenuItem,etSearch);
                // The checks run in order: empty body, server error, unparsable body, then both
                // lists empty. Each one shows its own message in the ListView and stops there.
                if(StringUtility.isEmpty(jsonString)){
                    CommonService.addRecordNotFoundView(context,listViewTopicBasedList,"Test not assigned to you","Record not available");
                    return;
                }
                if(HttpUtil.hasError(jsonString)){
                    CommonService.addRecordNotFoundView(context,listViewTopicBasedList,jsonString,"Sorry! Having trouble finding records");
                    return;
                }
               // The cast relies on jsonToObject returning an LmsSearchResponse; a failure lands
               // in the Throwable catch below.
               LmsSearchResponse searchResponse= (LmsSearchResponse) JsonUtil.jsonToObject(jsonString,LmsSearchResponse.class);
                if(searchResponse==null) {
                    CommonService.addRecordNotFoundView(context,listViewTopicBasedList,"There is no assigned test found","Record not available");
                    return;
                }
                if((searchResponse.getLmsLabelDtoRestList()==null || searchResponse.getLmsLabelDtoRestList().isEmpty())
                        && (searchResponse.getOtTestAssignDtoList()==null || searchResponse.getOtTestAssignDtoList().isEmpty())){
                    CommonService.addRecordNotFoundView(context,listViewTopicBasedList,"There is no assigned test found","Record not available");
                    return;
                }
                //set labels
                List itemList=new ArrayList();
                if(searchResponse.getLmsLabelDtoRestList()!=null && !searchResponse.getLmsLabelDtoRestList().isEmpty()) {
                  itemList.addAll(searchResponse.getLmsLabelDtoRestList());
                }
                //set test
                if(searchResponse.getOtTestAssignDtoList()!=null && !searchResponse.getOtTestAssignDtoList().isEmpty()) {
                    itemList.addAll(searchResponse.getOtTestAssignDtoList());
                }
                // A new adapter replaces the ListView's content on every response; nothing is
                // appended.
                CustomAdapter adapter = new CustomAdapter(itemList);
                listViewTopicBasedList.setAdapter(adapter);
                testListService.showHideSearchView(false, layoutSearchLabel,searchMenuItem,etSearch);

            } catch (Throwable ex) {
                // Any Throwable, errors included, is logged and turned into the not-found view in
                // place of the list.
                Log.e(LOG_TAG, ""+ ex);
                CommonService.addRecordNotFoundView(context,listViewTopicBasedList,"Unable to load data, please try again.\n ERROR: "+ex.getMessage(),"Sorry! Having trouble finding records");
            }
        }
    }


    /**
     * Builds each ListView row through TestListService, choosing the row layout by item type. The
     * resource id -1 is passed because the superclass never inflates rows itself, and convertView
     * is not reused.
     */
    class CustomAdapter extends ArrayAdapter<Object> {
        private final List items;
        LayoutInflater inflater;
        public CustomAdapter(List items) {
            super(context, -1, items);
            this.items=items;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // Tests and labels use different row views from the service; any other item type
                // gets an empty View.
                Object obj=items.get(position);
                if(obj instanceof OTTestAssignDTO){
                    OTTestAssignDTO testAssignDTO=(OTTestAssignDTO) obj;
                    return testListService.getTestRowView(testAssignDTO,inflater);
                }else if( obj instanceof LmsLabelDtoRest){
                    LmsLabelDtoRest labelDto=(LmsLabelDtoRest) obj;
                   return testListService.getTopicBasedView(labelDto,inflater);

                }
                return new View(context);
            }catch (Exception ex){
                // When building a row fails, the error is logged and null is returned for that
                // position.
                Log.e(LOG_TAG,"===getView()==="+ex.getMessage());
            }
            return null;
        }
    }

    //show page help dialog
    private void preparePageHelpDialog() {
        // Shows the help dialog with this page's title and description string resources.
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this, getResources().getString(R.string.page_help_exam_online_test_title), getResources().getString(R.string.page_help_exam_online_test_desc));
    }
}
