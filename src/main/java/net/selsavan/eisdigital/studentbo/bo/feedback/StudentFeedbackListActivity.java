/*
 * Shows a paged, searchable list of one student's feedback entries, fetched from a REST endpoint
 * and rendered in a RecyclerView. A single StudentFeedbackSearchParam holds the filters plus the
 * start offset and page size. Every load serialises it to JSON and runs LoadFeedbackListAsyncTask,
 * whose parsed result goes to prepareFeedbackList. A start of zero means a fresh list that
 * replaces what is held; a non-zero start, set by loadMoreData, means the page is appended. The
 * search dialog, the reset menu item and swipe-to-refresh all rewrite searchParam before
 * reloading, and attachment downloads pass through a disclosure dialog and a storage permission
 * check.
 */
package net.selsavan.eisdigital.studentbo.bo.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.studpane.dto.FeedbackDataAndCountDTO;
import com.selsavan.studpane.dto.StudentFeedbackDto;
import com.selsavan.studpane.dto.StudentFeedbackSearchParam;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.adapter.MyRecyclerPositionHandler;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.recycler.adapter.LoadMoreOptions;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.ProminentDisclosureDialogHelper;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.TimeUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class StudentFeedbackListActivity extends AppCompatActivity {

    /**
     * Tag for the error logs written when a load fails.
     */
    static String LOG_TAG = "StudentFeedbackList_Log";
    Context context;

    PermissionUtility permissionUtility;

    /**
     * Read from the intent extra "studentId" and copied into every search parameter set; when
     * non-null the registration-number field of the search dialog is hidden.
     */
    Integer studentId;
    RecyclerView rvFeedback;

    CustomDialogWithMsg customDialogWithMsg;

    BottomSheetDialog replyDialog;

    ProminentDisclosureDialogHelper disclosureDialogHelper;


    String studentName;

    SwipeRefreshLayout swipeFeedbackList;
    ImageView ivSave;
    AlertDialog searchDialog;

    /**
     * Drives the load-more footer: its progress indicator, its visibility, its message and the
     * scroll position after a page is appended.
     */
    LoadMoreOptions loadMoreOptions;

    /**
     * Current query state, changed in place by the search dialog and loadMoreData and replaced by
     * resetParam; its start value is what isLoadMore reads to choose append or replace.
     */
    StudentFeedbackSearchParam searchParam;

    StudentFeedbackAdapter feedbackAdapter;

    /**
     * Last parsed server response, holding one page of entries and the total record count used for
     * the footer message.
     */
    FeedbackDataAndCountDTO dataCountAndRecordDto;

    /**
     * All entries shown so far; a fresh load points it at the server's list and a later page is
     * appended to it, so its size is the next page offset.
     */
    List<StudentFeedbackDto> totalStudentFeedbackDtos = new ArrayList<>(0);
    /**
     * Page size sent with every request, also passed to loadMoreOptions for scrolling and the
     * footer message.
     */
    final int recordLimit = 25;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_feedback_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run before loadFeedbackList, which reads searchParam and whose task uses
        // customDialogWithMsg and loadMoreOptions.
        initComponent();
        loadFeedbackList();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item returns true directly; the other cases fall through to the superclass
        // call.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.search:
                toggleSearchPopUp();
                break;
            case R.id.resetList:
                // Reset drops every filter and then loads the first page again.
                resetParam();
                loadFeedbackList();
                break;
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void initComponent() {
        context = this;
        permissionUtility = new PermissionUtility(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        disclosureDialogHelper = new ProminentDisclosureDialogHelper();
        // Same starting state as resetParam: first page, recordLimit entries.
        searchParam = new StudentFeedbackSearchParam();
        searchParam.setStart(0);
        searchParam.setNoOfRecords(recordLimit);

        Bundle bundle = getIntent().getExtras();
        // A missing key yields null here, which leaves studentId null and makes the search dialog
        // show the registration-number field.
        studentId = (Integer) bundle.get("studentId");

        studentName = (String) bundle.get("studentName");

        if (StringUtility.isNotEmpty(studentName)) {

            // Only the first word of the name is used, so "First Last" gives the title "First's
            // Feedback".
            if (studentName.contains(" ")) {
                getSupportActionBar().setTitle(studentName.split(" ")[0] + "'s Feedback");
            } else {
                getSupportActionBar().setTitle(studentName + "'s Feedback");
            }

        }
        searchParam.setStudentId(studentId);

        swipeFeedbackList = (SwipeRefreshLayout) findViewById(R.id.swipeFeedbackList);
        UtilityService.setSwipeRefreshColors(context, swipeFeedbackList);

        rvFeedback = (RecyclerView) findViewById(R.id.rvFeedback);
        rvFeedback.setLayoutManager(new LinearLayoutManager(context));


        loadMoreOptions = new LoadMoreOptions(context);

        swipeFeedbackList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; the task's loading dialog shows progress
                // instead, and the refresh clears filters before reloading the first page.
                if (swipeFeedbackList.isRefreshing()) {
                    swipeFeedbackList.setRefreshing(false);
                }
                resetParam();
                loadFeedbackList();

            }
        });


    }

    private void preparePageHelpDialog() {
        new HelpDialogHelper().createDialog(this,
                getResources().getString(R.string.page_help_feedback_list_title),
                getResources().getString(R.string.page_help_feedback_list_desc));
    }

    /**
     * A new object drops any filters set in the search dialog; the student id and page size are
     * kept and start is zero, so the next result replaces the list.
     */
    private void resetParam() {
        searchParam = new StudentFeedbackSearchParam();
        searchParam.setStart(0);
        searchParam.setNoOfRecords(recordLimit);
        searchParam.setStudentId(studentId);
    }

    /**
     * Each call starts a new task carrying a JSON snapshot of searchParam taken now, under the
     * single key "searchParam".
     */
    private void loadFeedbackList() {
        Map<String, Object> params = new HashMap<>(0);
        params.put("searchParam", JsonUtil.objectToJson(searchParam));
        LoadFeedbackListAsyncTask task = new LoadFeedbackListAsyncTask(params);
        task.execute();
    }

    /**
     * True when the last request asked for a later page; the value is read when the response
     * arrives, so it reflects whatever start was last set.
     */
    private boolean isLoadMore() {
        return searchParam.getStart() != 0;
    }

    /**
     * Takes a View so it can serve as a click handler. With 25 entries held it sets start to 25
     * and asks for 25 more, the entries from 26 to 50.
     */
    public void loadMoreData(View view) {
        loadMoreOptions.showLoadMoreProgress(true);
        searchParam.setStart(totalStudentFeedbackDtos.size());
        searchParam.setNoOfRecords(recordLimit);
        loadFeedbackList();
        // execute runs onPreExecute synchronously, so the loading dialog is already up; dismissing
        // it here leaves the footer progress as the only indicator while paging.
        customDialogWithMsg.dialog.dismiss();

    }

    /**
     * Builds a fresh dialog on every call, filled from the current searchParam.
     */
    public void toggleSearchPopUp() {


        final View inflatedView = getLayoutInflater().inflate(R.layout.layout_student_feedback_search, null);


        final EditText etStudRegNo = (EditText) inflatedView.findViewById(R.id.etStudRegNo);

        // The registration-number field only matters when the list is not fixed to one student.
        if (studentId != null) {
            etStudRegNo.setVisibility(View.GONE);
        } else {
            etStudRegNo.setVisibility(View.VISIBLE);
        }

        final EditText etDateFrom = (EditText) inflatedView.findViewById(R.id.etDateFrom);
        final EditText etDateTo = (EditText) inflatedView.findViewById(R.id.etDateTo);
        final Spinner spReplyStatus = (Spinner) inflatedView.findViewById(R.id.spReplyStatus);
        final EditText etFreeText = (EditText) inflatedView.findViewById(R.id.etFreeText);

        // For the student role the field's whole container is hidden, whatever studentId holds.
        if (PrefHelper.get(context).getRole().equalsIgnoreCase("student")) {
            FrameLayout flStudRegNo = (FrameLayout) etStudRegNo.getParent();
            flStudRegNo.setVisibility(View.GONE);
        }


        // The date fields open a picker on tap and are not typed into.
        etDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeUtility.openDatePicker(etDateFrom, context);
            }
        });

        etDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeUtility.openDatePicker(etDateTo, context);


            }
        });


        // Prefilled from the current filters, so reopening the dialog shows the previous search;
        // after a reset these are the fresh object's values.
        etStudRegNo.setText(searchParam.getStudRegNo());
        etDateFrom.setText(searchParam.getDateFrom());
        etDateTo.setText(searchParam.getDateTo());
        etFreeText.setText(searchParam.getFreeText());


        // Restores the spinner by matching the stored status text against R.array.arrReplyStatus;
        // with no match the spinner keeps its default entry.
        if (StringUtility.isNotEmpty(searchParam.getReplyStatus())) {
            String[] replyStatus = getResources().getStringArray(R.array.arrReplyStatus);
            for (int index = 0; index < replyStatus.length; index++) {
                if (replyStatus[index].equals(searchParam.getReplyStatus())) {
                    spReplyStatus.setSelection(index);
                    break;
                }
            }
        }


        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(context);
        alertDialogbuilder.setView(inflatedView).
                setPositiveButton("Search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Search closes the dialog and then copies the fields into searchParam.
                        searchDialog.dismiss();
                        setParamAndSearchUploadData(inflatedView);
                    }
                }).
                setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        searchDialog = alertDialogbuilder.create();
        // Button colours are set in onShow, once the dialog's buttons exist.
        searchDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                searchDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                searchDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.btnCancelText));
            }
        });
        searchDialog.show();

    }

    /**
     * Reads the dialog's fields back by the same ids that toggleSearchPopUp filled.
     */
    private void setParamAndSearchUploadData(View inflatedView) {
        EditText etStudRegNo = (EditText) inflatedView.findViewById(R.id.etStudRegNo);
        EditText etDateFrom = (EditText) inflatedView.findViewById(R.id.etDateFrom);
        EditText etDateTo = (EditText) inflatedView.findViewById(R.id.etDateTo);
        Spinner spReplyStatus = (Spinner) inflatedView.findViewById(R.id.spReplyStatus);
        EditText etFreeText = (EditText) inflatedView.findViewById(R.id.etFreeText);


        searchParam.setStudRegNo(etStudRegNo.getText().toString());
        searchParam.setDateFrom(etDateFrom.getText().toString());
        searchParam.setDateTo(etDateTo.getText().toString());
        searchParam.setFreeText(etFreeText.getText().toString());
        // The "Select Status" entry, compared trimmed and ignoring case, becomes an empty status
        // meaning no status filter; any other entry is stored untrimmed.
        if (!spReplyStatus.getSelectedItem().toString().trim().equalsIgnoreCase("Select Status")) {
            searchParam.setReplyStatus(spReplyStatus.getSelectedItem().toString());
        } else {
            searchParam.setReplyStatus("");
        }

        // Start goes back to zero so the filtered result replaces the list; noOfRecords is left as
        // it was.
        searchParam.setStart(0);
        loadFeedbackList();
    }

    private void prepareFeedbackList() {
        List<StudentFeedbackDto> studentFeedbackDtos = dataCountAndRecordDto.getStudentFeedbacks();
        // An empty page is handled in the else branch and never clears held entries on its own.
        if (studentFeedbackDtos.size() > 0) {

            if (isLoadMore()) {
                totalStudentFeedbackDtos.addAll(studentFeedbackDtos);
            } else {
                // On a fresh load the field now refers to the server's list itself, and later
                // pages are appended into that list.
                totalStudentFeedbackDtos = studentFeedbackDtos;
            }


            // A new adapter is built and attached for every non-empty page, appends included, so
            // the RecyclerView binds again over the whole combined list.
            feedbackAdapter = new StudentFeedbackAdapter(totalStudentFeedbackDtos);
            rvFeedback.setAdapter(feedbackAdapter);
            feedbackAdapter.notifyDataSetChanged();
            feedbackAdapter.notifyItemInserted(totalStudentFeedbackDtos.size());

            loadMoreOptions.showLoadMoreLayout(false);

            // On each bind the footer is shown only when the bound row is the last one; with 50
            // entries held, binding position 49 shows it.
            feedbackAdapter.setMyRecyclerPositionHandler(new MyRecyclerPositionHandler() {
                @Override
                public void newRowAdded(int position, int size) {
                    loadMoreOptions.showLoadMoreLayout(position == (size - 1));
                }
            });

            // After appending, loadMoreOptions repositions the list from the page size and the new
            // total.
            if (isLoadMore()) {
                loadMoreOptions.setScrollToPosition(recordLimit, totalStudentFeedbackDtos.size(), rvFeedback);
            }

        } else {
            // An empty first page shows the not-found view; an empty later page leaves the shown
            // entries in place.
            if (!isLoadMore()) {
                CommonService.addRecordNotFoundView(context, rvFeedback, "No matching record for search criteria.", "Record not available");
            }
        }
        // Runs for empty and non-empty pages alike, with the footer message built from page size,
        // held count and the server's total.
        loadMoreOptions.showLoadMoreLayout(false);
        loadMoreOptions.setFooterMsgLimit(recordLimit, totalStudentFeedbackDtos.size(), dataCountAndRecordDto.getTotalRecords());


    }


    /**
     * Binds StudentFeedbackDto entries into feedback_list_row rows and reports each bind to an
     * optional position handler.
     */
    class StudentFeedbackAdapter extends RecyclerView.Adapter<StudentFeedbackAdapter.FeedbackVH> {


        List<StudentFeedbackDto> studentFeedbackDtos;
        MyRecyclerPositionHandler myRecyclerPositionHandler;


        public StudentFeedbackAdapter(List<StudentFeedbackDto> studentFeedbackDtos) {
            this.studentFeedbackDtos = studentFeedbackDtos;
        }

        @NonNull
        @Override
        public FeedbackVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.feedback_list_row, parent, false);
            return new FeedbackVH(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull FeedbackVH holder, int position) {
            StudentFeedbackDto feedbackDto = studentFeedbackDtos.get(position);

            // Recycled holders keep the listeners of their previous row, so both are cleared and
            // the download listener is set again only for rows with a file.
            holder.ivDelete.setOnClickListener(null);
            holder.ivDownload.setOnClickListener(null);

            // Only the student role hides the delete icon; for other roles its visibility is left
            // as the layout has it.
            if (PrefHelper.get(context).getRole().equalsIgnoreCase("student")) {
                holder.ivDelete.setVisibility(View.GONE);
            }

            holder.tvDateTime.setText(feedbackDto.getDateTime());

            // Quick feedback and feedback each hide their enclosing LinearLayout when empty, so an
            // absent field takes no space; quick feedback is trimmed before display.
            if (StringUtility.isNotEmpty(feedbackDto.getQuickFeedback())) {
                holder.tvQuickFeedback.setText(feedbackDto.getQuickFeedback().trim());
                ((LinearLayout) holder.tvQuickFeedback.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) holder.tvQuickFeedback.getParent()).setVisibility(View.GONE);
            }

            if (StringUtility.isNotEmpty(feedbackDto.getFeedback())) {
                holder.tvFeedback.setText(feedbackDto.getFeedback());
                ((LinearLayout) holder.tvFeedback.getParent()).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) holder.tvFeedback.getParent()).setVisibility(View.GONE);
            }

            // An empty reply is shown as "N/A".
            holder.tvReply.setText(StringUtility.isNotEmpty(feedbackDto.getReply()) ? feedbackDto.getReply() : "N/A");


            if (StringUtility.isNotEmpty(feedbackDto.getFilePath())) {
                holder.ivDownload.setVisibility(View.VISIBLE);
                // The entry is stored as the view's tag, and the listener reads it back from the
                // clicked view.
                holder.ivDownload.setTag(feedbackDto);
                holder.ivDownload.setOnClickListener(new MyOnClickListener(position, holder.tvReply));

            } else {
                holder.ivDownload.setVisibility(View.GONE);
            }


            // Every bind reports its position and the item count, which drives the footer
            // visibility set in prepareFeedbackList.
            if (myRecyclerPositionHandler != null) {
                myRecyclerPositionHandler.newRowAdded(position, getItemCount());
            }

        }

        @Override
        public int getItemCount() {
            return studentFeedbackDtos.size();
        }

        public void setMyRecyclerPositionHandler(MyRecyclerPositionHandler myRecyclerPositionHandler) {
            this.myRecyclerPositionHandler = myRecyclerPositionHandler;
        }

        /**
         * Dispatches clicks by view id; only ivDownload does anything, and onClick takes the entry
         * from the view's tag.
         */
        class MyOnClickListener implements View.OnClickListener {

            int position;
            TextView tvReply;

            public MyOnClickListener(int position, TextView tvReply) {
                this.position = position;
                this.tvReply = tvReply;
            }

            @Override
            public void onClick(View v) {
                StudentFeedbackDto feedbackDto = (StudentFeedbackDto) v.getTag();
                switch (v.getId()) {
                    case R.id.ivDownload:
                        invokeAttachmentDownloadWithDisclosureMessage(feedbackDto);
                        break;

                }

            }
        }

        /**
         * Looks up the row's views once per inflated row so binding does not search the view tree
         * again.
         */
        class FeedbackVH extends RecyclerView.ViewHolder {
            public TextView tvDateTime;
            public TextView tvStudName;
            public TextView tvQuickFeedback;
            public TextView tvFeedback;
            public TextView tvBatch;
            public ImageView ivDownload;
            public ImageView ivDelete;
            public TextView tvReply;
            public ImageView ivReply;


            public FeedbackVH(@NonNull View itemView) {
                super(itemView);
                tvDateTime = (TextView) itemView.findViewById(R.id.tvDateTime);
                tvStudName = (TextView) itemView.findViewById(R.id.tvStudName);
                tvQuickFeedback = (TextView) itemView.findViewById(R.id.tvQuickFeedback);
                tvFeedback = (TextView) itemView.findViewById(R.id.tvFeedback);
                tvBatch = (TextView) itemView.findViewById(R.id.tvBatch);
                ivDownload = (ImageView) itemView.findViewById(R.id.ivDownload);
                ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
                tvReply = (TextView) itemView.findViewById(R.id.tvReply);
            }
        }
    }


    /**
     * Runs the request off the main thread and handles the result on the main thread in
     * onPostExecute.
     */
    class LoadFeedbackListAsyncTask extends AsyncTask<Void, Void, String> {

        Map<String, Object> params;

        public LoadFeedbackListAsyncTask(Map<String, Object> params) {
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A modal loading dialog appears for every load, including paging, where loadMoreData
            // then dismisses it.
            customDialogWithMsg.showLoading("Loading please wait ...");
        }

        @Override
        protected String doInBackground(Void... voids) {

            // The URL is the role-specific base plus "/findStudentFeedbacks", sent as GET with the
            // stored access token.
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/findStudentFeedbacks";
            return HttpUtil.send(context, url, "GET", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading dialog and footer progress are cleared whatever the outcome.
            if (customDialogWithMsg.dialog.isShowing()) {
                customDialogWithMsg.dialog.dismiss();
            }

            loadMoreOptions.showLoadMoreProgress(false);

            // Success only when HttpUtil reports neither an error nor a failure; a body that
            // parses to null shows the not-found view.
            if (!HttpUtil.hasError(result) && !HttpUtil.isFailed(result)) {
                dataCountAndRecordDto = (FeedbackDataAndCountDTO) JsonUtil.jsonToObject(result, FeedbackDataAndCountDTO.class);
                if (dataCountAndRecordDto != null) {
                    prepareFeedbackList();
                } else {
                    CommonService.addRecordNotFoundView(context, rvFeedback, "", "Record not available");
                }

            } else {
                Log.e(LOG_TAG, result);
                // A failed later page shows a message dialog so the listed entries stay; a failed
                // first load replaces the list area with an error view holding the raw result
                // text.
                if (isLoadMore()) {
                    customDialogWithMsg.showDialogMessage("Unable to process", result, true);
                } else {
                    CommonService.addRecordNotFoundView(context, rvFeedback, result, "Sorry! Having trouble finding records");
                }
                Log.e(LOG_TAG, result);
            }

        }
    }

    /**
     * Shows a disclosure dialog naming the institute before any download. " App " is appended to
     * the name unless it already ends in "app" ignoring case, so "Demo School" gives "Demo School
     * App downloads feedback attachment files...".
     */
    private void invokeAttachmentDownloadWithDisclosureMessage(StudentFeedbackDto feedbackDto) {

        String institute = getResources().getString(com.ixvevo.brand.R.string._eis_footer_inst_name);
        institute = (institute == null || institute.toLowerCase().endsWith("app"))
                ? institute : institute + " App ";
        String disclosureMessage = institute + "downloads feedback attachment files on your device storage.";

        disclosureDialogHelper.createDialog(this,
                R.drawable.ic_downloading_24,
                "Allow File Download ?",
                disclosureMessage,
                new ProminentDisclosureDialogHelper.GrantedAction() {
            @Override
            public void doAction() {
                // The download runs only when the helper reports consent and write-storage
                // permission is granted; otherwise nothing happens.
                if (disclosureDialogHelper.isAllowed() && permissionUtility.isWriteStorageGranted()) {
                    downloadAttachment(feedbackDto);
                }
            }
        }, new ProminentDisclosureDialogHelper.DenyAction() {
            @Override
            public void doAction() {
                // not downloading
            }
        });
    }

    /**
     * The file name is the text after the last "/" or, if there is none, after the last "\\";
     * "uploads/feedback/a.pdf" gives "a.pdf", and a path with neither keeps the whole path because
     * -1 + 1 is 0.
     */
    public void downloadAttachment(StudentFeedbackDto studentFeedbackDto) {
        try {
            String filePath = studentFeedbackDto.getFilePath();
            int lastIndexOfFullUrl = filePath.lastIndexOf("/");
            lastIndexOfFullUrl = lastIndexOfFullUrl == -1 ? filePath.lastIndexOf("\\") : lastIndexOfFullUrl;
            String filename = filePath.substring(lastIndexOfFullUrl + 1);

            DownloadDataService downloader = new DownloadDataService(context);
            downloader.download(filePath, filename, "");


        } catch (Exception ex) {
            Log.e("Feedback-download()", "" + ex);
            Toast.makeText(context, "Error: Unable to download, please try again", Toast.LENGTH_LONG).show();
        }
    }

}
