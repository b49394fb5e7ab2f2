/*
 * Shows one student's attendance summary screen. The current search criteria are posted to a
 * server endpoint in a background task, and the reply fills three percentage buttons, a
 * total-class count and a batch spinner. Every screen action (menu date ranges, the custom date
 * dialog, swipe refresh, batch selection) changes the shared AttSummarySearchCriteria and then
 * calls searchReport, which copies the spinner's batch into the criteria before starting the
 * request. The same criteria object is passed to the navigator when detail screens open, so they
 * receive whatever filters were last applied.
 */
package net.selsavan.eisdigital.att.report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.attendance.dto.AttSummaryDto;
import com.selsavan.attendance.dto.AttSummarySearchCriteria;
import com.selsavan.stud.hib.Batch;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PercentUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * Holds one criteria object and one parsed reply for the life of the screen; all handlers read and
 * write these fields on the UI thread, except the background request, which reads the criteria.
 */
public class AttSummaryActivity extends AppCompatActivity {
    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    AttSummaryService attSummaryService;
    CustomDialogWithMsg customDialogWithMsg;
    AttSummarySearchCriteria attSummarySearchCriteria;
    LinearLayout layoutPage;
    Spinner spBatch;
    Button btnAbsent, btnLeave, btnPresent;
    TextView tvTotalClasses;
    /**
     * Null until the first successful reply. After that it holds an "All" entry at index 0
     * followed by any server batches, and its emptiness decides whether the request asks for
     * batches again.
     */
    List<Batch> batches;
    /**
     * Set only by a successful reply. The percentage buttons and the detail-screen handlers read
     * their counts from it.
     */
    AttSummaryDto responseDto;
    final String LOG_TAG = "Att_Summary";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_att_summary);

        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        initComponent();

        attSummarySearchCriteria = new AttSummarySearchCriteria();
        // A missing extra yields 0, which leaves the enquiry unset; successHandler then adopts the
        // enquiry id the server returns.
        Long enquiryId = getIntent().getLongExtra("enquiryId", 0);
        if (enquiryId != 0) {
            attSummarySearchCriteria.setEnquiryId(enquiryId);
        }

        // The spinner has no adapter yet, so its selected item is null and setBatchNameToCriteria
        // falls back to "All" with no batch ids.
        searchReport();
    }


    private void initComponent() {
        layoutPage = (LinearLayout) findViewById(R.id.layoutPage);
        // Stays hidden until successHandler has filled the widgets from the first good reply.
        layoutPage.setVisibility(View.GONE);
        tvTotalClasses = (TextView) findViewById(R.id.tvTotalClasses);
        btnPresent = (Button) findViewById(R.id.btnPresent);
        btnAbsent = (Button) findViewById(R.id.btnAbsent);
        btnLeave = (Button) findViewById(R.id.btnLeave);

        attSummaryService = new AttSummaryService(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        //swipe refresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh resets the batch to the first entry ("All") and clears both
                        // dates, so the reload shows the unfiltered summary.
                        spBatch.setSelection(0);
                        attSummarySearchCriteria.setDateFrom(null);
                        attSummarySearchCriteria.setDateTo(null);
                        searchReport();
                        // The indicator is cleared at once; the loading dialog shown by the
                        // background task covers the wait instead.
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }
        );

        // Assigned after the refresh listener is registered, which is fine because that listener
        // reads it only when a refresh happens.
        spBatch = findViewById(R.id.spBatch);
    }

    /**
     * Builds a date range as strings through DateUtility. For 0 (today) and 1 (yesterday) both
     * ends are the same back date, giving a single day. Larger values run from the back date to
     * today, so 7 gives a week ending today.
     */
    private void searchReportByBackDays(int backDays) {
        attSummarySearchCriteria.setDateFrom(DateUtility.getBackDateStr(new Date(), backDays));
        if (backDays == 0 || backDays == 1) {
            attSummarySearchCriteria.setDateTo(DateUtility.getBackDateStr(new Date(), backDays));
        } else {
            attSummarySearchCriteria.setDateTo(DateUtility.dateToString(new Date()));
        }
        searchReport();
    }

    /**
     * The batch must be copied into the criteria before the task starts, because doInBackground
     * reads only the criteria and never the spinner.
     */
    private void searchReport() {
        setBatchNameToCriteria();
        new GetAttSummaryGraphDto().execute();
    }

    /**
     * Runs on every success but fills the spinner once: after the first call the list always holds
     * at least the "All" entry, so later calls return at the first check.
     */
    public void prepareBatchSpinner() {
        if (batches != null && !batches.isEmpty()) {
            return;
        }

        if (responseDto.getStudentBatches() != null && !responseDto.getStudentBatches().isEmpty()) {
            batches = responseDto.getStudentBatches();
            // The "All" entry has a null id, which setBatchNameToCriteria treats as no batch
            // filter. It is inserted into the list taken from the reply.
            batches.add(0, new Batch(null, "All"));
        } else {
            batches = new ArrayList<>();
            batches.add(new Batch(null, "All"));
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, batches);
        spBatch.setAdapter(arrayAdapter);
        // Also fires for the initial selection once the adapter is set. Comparing the selected
        // batch's text with the name last written to the criteria stops a repeat request when
        // nothing really changed. For example, the first "All" selection matches the "All" set in
        // successHandler.
        spBatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Batch batch = (Batch) spBatch.getSelectedItem();
                if (!attSummarySearchCriteria.getBatchNames().equalsIgnoreCase(batch.toString())) {
                    searchReport();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.att_summary_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Date items only change the date fields, so the current batch filter stays in force.
        // "All" clears both dates to drop the range entirely.
        switch (item.getItemId()) {
            case R.id.action_custom:
                customDate();
                return true;
            case R.id.action_page_help:
                preparePageHelpDialog();
                return true;
            case R.id.action_today:
                searchReportByBackDays(0);
                return true;
            case R.id.action_yesterday:
                searchReportByBackDays(1);
                return true;
            case R.id.action_7days:
                searchReportByBackDays(7);
                return true;
            case R.id.action_15days:
                searchReportByBackDays(15);
                return true;
            case R.id.action_1month:
                searchReportByBackDays(30);
                return true;
            case R.id.action_all:
                attSummarySearchCriteria.setDateFrom(null);
                attSummarySearchCriteria.setDateTo(null);
                searchReport();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Opens a dialog with two date pickers. Only Ok writes the range and reloads; Cancel leaves
     * the criteria untouched.
     */
    private void customDate() {
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_custom_date_selector, null);
        final DatePicker datePickerFrom = (DatePicker) view.findViewById(R.id.datePickerFrom);
        final DatePicker datePickerTo = (DatePicker) view.findViewById(R.id.datePickerTo);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view)
                // Add action buttons
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // DatePicker.getMonth is zero-based (January is 0); the raw picker values
                        // are passed straight to DateUtility.ddMMyyyy to build the strings.
                        String from = DateUtility.ddMMyyyy(datePickerFrom.getDayOfMonth(), datePickerFrom.getMonth(), datePickerFrom.getYear());
                        String to = DateUtility.ddMMyyyy(datePickerTo.getDayOfMonth(), datePickerTo.getMonth(), datePickerTo.getYear());
                        attSummarySearchCriteria.setDateFrom(from);
                        attSummarySearchCriteria.setDateTo(to);
                        searchReport();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each button shows round(calcPerc(count, totalClasses)) followed by a percent sign. A null or
     * zero count skips the calculation and shows 0%. For example, if calcPerc yields 74.6 for the
     * present count, Math.round gives 75 and the label reads "Present 75%".
     */
    void preparePie() {
        int totalClasses = responseDto.getTotalClasses();
        String bText = "";

        //prepare present pie
        if (responseDto.getPresentCount() != null && responseDto.getPresentCount() > 0) {
            String per = "";
            per = Math.round(PercentUtil.calcPerc(
                    Float.valueOf((float) responseDto.getPresentCount()),
                    Float.valueOf(Float.parseFloat("" + totalClasses))
            ))
                    + "%";
            bText = "Present " + per;
            btnPresent.setText(bText);
        } else {
            btnPresent.setText("Present 0%");
        }

        //prepare absent pie
        if (responseDto.getAbsentCount() != null && responseDto.getAbsentCount() > 0) {
            String per = "";
            per = Math.round(PercentUtil.calcPerc(
                    Float.valueOf((float) responseDto.getAbsentCount()),
                    Float.valueOf(Float.parseFloat("" + totalClasses))
            ))
                    + "%";
            bText = "Absent " + per;
            btnAbsent.setText(bText);
        } else {
            btnAbsent.setText("Absent 0%");
        }

        //prepare leave pie
        if (responseDto.getLeaveCount() != null && responseDto.getLeaveCount() > 0) {
            String per = "";
            per = Math.round(PercentUtil.calcPerc(
                    Float.valueOf((float) responseDto.getLeaveCount()),
                    Float.valueOf(Float.parseFloat("" + totalClasses))
            ))
                    + "%";
            bText = "Leave " + per;
            btnLeave.setText(bText);
        } else {
            btnLeave.setText("Leave 0%");
        }

    }

    /**
     * Sets the attendance filter to "All" on the shared criteria before opening the report, so the
     * report inherits the current batch and dates. Its sibling differs only in the boolean passed
     * to the navigator.
     */
    public void openAttendanceSummaryReport(View view) {
        attSummarySearchCriteria.setAttendance("All");
        AppNavigator.openAttSummaryReport(context, false, attSummarySearchCriteria);
    }
    public void openAttendanceSummaryReportWS(View view) {
        attSummarySearchCriteria.setAttendance("All");
        AppNavigator.openAttSummaryReport(context, true, attSummarySearchCriteria);
    }

    /**
     * Passes only the enquiry id, so the batch and date filters are not carried to that screen.
     */
    public void openAttSummarisedByBatch(View view) {
        AppNavigator.stud.attSummarisedByBatch(context, attSummarySearchCriteria.getEnquiryId());
    }


    /**
     * The count and total come from the last reply, so the detail screen matches the numbers on
     * the buttons.
     */
    public void gotoPresentSummary(View v) {
        AppNavigator.openAttPresentSummary(context, responseDto.getPresentCount(), responseDto.getTotalClasses(), attSummarySearchCriteria);
    }

    public void gotoLeaveSummary(View v) {
        AppNavigator.openAttAbsentLeaveSummary(context, "Leave", responseDto.getLeaveCount(), responseDto.getTotalClasses(), attSummarySearchCriteria);
    }

    public void gotoAbsentSummary(View v) {
        AppNavigator.openAttAbsentLeaveSummary(context, "Absent", responseDto.getAbsentCount(), responseDto.getTotalClasses(), attSummarySearchCriteria);
    }

    /**
     * Order matters here. The enquiry id from the reply is adopted only when none was given, and
     * the spinner is built before setBatchNameToCriteria so that the criteria reflect the
     * spinner's current selection.
     */
    private void successHandler() {

        if (attSummarySearchCriteria.getEnquiryId() == null || attSummarySearchCriteria.getEnquiryId() == 0) {
            attSummarySearchCriteria.setEnquiryId(responseDto.getEnquiryId());

        }
        prepareBatchSpinner();
        preparePie();
        setBatchNameToCriteria();
        tvTotalClasses.setText("" + responseDto.getTotalClasses());
        // The student name and photo path are kept on the criteria so that screens opened through
        // the navigator receive them with the filters.
        attSummarySearchCriteria.setStudentName(responseDto.getStudentName());
        attSummarySearchCriteria.setStudentPhotoPath(responseDto.getStudentPhotoPath());
        // Lets the service show the active date range from the criteria; null dates there mean no
        // range.
        attSummaryService.setDateCriteriaOnView(attSummarySearchCriteria);
        layoutPage.setVisibility(View.VISIBLE);
    }

    /**
     * A null item (no adapter yet) or the "All" entry clears the batch ids and stores the name
     * "All". Otherwise the id becomes a string, so batch 12 gives batchIds "12", and the name is
     * the batch's text.
     */
    private void setBatchNameToCriteria() {

        Batch batch = (Batch) spBatch.getSelectedItem();
        if (batch == null || batch.getBatchId() == null) {
            attSummarySearchCriteria.setBatchIds(null);
            attSummarySearchCriteria.setBatchNames("All");
        } else {
            attSummarySearchCriteria.setBatchIds(batch.getBatchId() + "");
            attSummarySearchCriteria.setBatchNames(batch.toString());
        }
    }

    private void preparePageHelpDialog() {
        HelpDialogHelper helpDialogHelper = new HelpDialogHelper();
        helpDialogHelper.createDialog(this, getResources().getString(R.string.page_help_att_title), getResources().getString(R.string.page_help_att_desc));
    }

    /**
     * Shows the loading dialog on the UI thread, posts the request on a background thread, and
     * then parses the reply and updates the screen back on the UI thread.
     */
    class GetAttSummaryGraphDto extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading...");
        }

        @Override
        protected String doInBackground(Void... params) {

            // Only criteria that are set go into the request: an enquiry id of 0 and empty batch
            // or date strings are left out, so the server sees no filter for them.
            Map<String, Object> paramMap = new HashMap<String, Object>();

            if (attSummarySearchCriteria.getEnquiryId() != null && attSummarySearchCriteria.getEnquiryId() != 0) {
                paramMap.put("enquiryId", attSummarySearchCriteria.getEnquiryId());
            }

            if (StringUtility.isNotEmpty(attSummarySearchCriteria.getBatchIds())) {
                paramMap.put("batchIds", attSummarySearchCriteria.getBatchIds());
            }

            if (StringUtility.isNotEmpty(attSummarySearchCriteria.getDateFrom())) {
                paramMap.put("dateFrom", attSummarySearchCriteria.getDateFrom());
            }

            if (StringUtility.isNotEmpty(attSummarySearchCriteria.getDateTo())) {
                paramMap.put("dateTo", attSummarySearchCriteria.getDateTo());
            }

            // Is true only until the spinner has been filled, so later requests do not fetch the
            // batch list again.
            paramMap.put("isBatchesNeeded", batches == null || batches.isEmpty());

            String url = UrlHelper.getEisRestUrlWithRole(context) + "/getAttSummaryGraphDto";

            // Posts the parameters with the stored access token; the raw response string is judged
            // in onPostExecute.
            return HttpUtil.send(context, url, "post", paramMap, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // An empty response, a response HttpUtil flags as an error, and an exception while
                // parsing or filling the view all show a message, and closing that message
                // finishes the activity.
                if (StringUtility.isEmpty(response)) {
                    customDialogWithMsg.showFailMessage("Failed to load data, please try again", false);
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    return;
                } else if (HttpUtil.hasError(response)) {
                    customDialogWithMsg.showFailMessage(response, false);
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finish();
                        }
                    });
                    return;
                } else {
                    responseDto = (AttSummaryDto) JsonUtil.jsonToObject(response, AttSummaryDto.class);
                    // The view is filled before the loading dialog is dismissed, so any exception
                    // in successHandler falls to the catch below while the dialog is still open.
                    successHandler();
                    customDialogWithMsg.dismiss();
                }
            } catch (Exception e) {
                // The exception text is both logged and shown to the user.
                Log.e(LOG_TAG, "" + e);
                customDialogWithMsg.showFailMessage("" + e, false);
                customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                return;
            }
        }
    }
}
