/*
 * Shows an attendance summary report for the search criteria passed in the launching intent,
 * either as a marks report or, when the isWSreport extra is true, as a WS punches report. onCreate
 * reads the extras, sets the title, wires the views, lets AttSummaryService fill the batch and
 * duration labels, and then starts GetAttSummaryReportList. That task posts the criteria to one of
 * two endpoints and parses a successful JSON response into the dtos field. successHandler turns
 * dtos into one row per record plus P/A/L totals. Swipe-to-refresh reruns the same task, and every
 * failure path shows a dialog whose dismissal closes the screen.
 */
package net.selsavan.eisdigital.att.report;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.attendance.dto.AttSummarySearchCriteria;
import com.selsavan.attendance.dto.PunchMonitorDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

public class AttSummaryReportActivity extends AppCompatActivity {
    final String LOG_TAG = "Att_Summary_Report";
    Context context;
    CustomDialogWithMsg customDialogWithMsg;
    AttSummaryService attSummaryService;
    List<PunchMonitorDto> dtos;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tvTotalPresent;
    TextView tvTotalAbsent;
    TextView tvTotalLeave;
    LinearLayout linLayoutList;
    LinearLayout layoutToolbarStudentName;
    AttSummarySearchCriteria attSummarySearchCriteria;
    boolean isWSreport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_att_summary_report);
        context = this;
        // A missing extra means false, so the marks report is the default.
        isWSreport = getIntent().getBooleanExtra("isWSreport", false);
        // The title, the service and the background task all dereference this criteria object
        // without a null check, so the launcher must supply it.
        attSummarySearchCriteria = (AttSummarySearchCriteria) getIntent().getSerializableExtra("attSummarySearchCriteria");
        //------------------------ Custom toolbar ------------------------
        if (isWSreport) {
            getSupportActionBar().setTitle("WS Punches");
        } else {
            getSupportActionBar().setTitle(attSummarySearchCriteria.getAttendance() + " Marks Report");
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        //----------------------------------------------------------------
        initComponent();
        // This must come after initComponent, which creates attSummaryService, and after
        // setContentView, because the service finds its labels through this activity's layout.
        attSummaryService.setDateCriteriaOnView(attSummarySearchCriteria);
        // This is the first load; it runs again on each swipe-to-refresh.
        new GetAttSummaryReportList().execute();
    }

    private void initComponent() {
        attSummaryService = new AttSummaryService(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context,swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task. The spinner is stopped at once, because the loading
                // dialog shown in onPreExecute covers progress instead.
                new GetAttSummaryReportList().execute();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        tvTotalPresent = (TextView) findViewById(R.id.tvTotalPresent);
        tvTotalAbsent = (TextView) findViewById(R.id.tvTotalAbsent);
        tvTotalLeave = (TextView) findViewById(R.id.tvTotalLeave);
        linLayoutList = (LinearLayout) findViewById(R.id.linLayoutList);


        // The batch row is hidden for the WS report, matching doInBackground, which never sends
        // batchIds for that report.
        if (isWSreport) {
            ((LinearLayout) findViewById(R.id.layoutBatchRow)).setVisibility(View.GONE);
        }
    }


    //------------------------ Custom toolbar ------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // No menu items are inflated for this screen
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // ----------------------------------------------------------------

    class GetAttSummaryReportList extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before the request. onPostExecute either dismisses the
            // dialog on success or reuses it to show a failure message.
            customDialogWithMsg.showLoading("Loading...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The POST body always carries enquiryId and attendance. Each optional key is added
            // only when its value is non-empty, so empty criteria are left out instead of being
            // sent blank.
            Map<String, Object> param = new HashMap<>();
            param.put("enquiryId", attSummarySearchCriteria.getEnquiryId());
            param.put("attendance", attSummarySearchCriteria.getAttendance());
            if (!isWSreport) {
                if (StringUtility.isNotEmpty(attSummarySearchCriteria.getBatchIds())) {
                    param.put("batchIds", attSummarySearchCriteria.getBatchIds());
                }
            }
            if (StringUtility.isNotEmpty(attSummarySearchCriteria.getDateFrom())) {
                param.put("dateFrom", attSummarySearchCriteria.getDateFrom());
            }
            if (StringUtility.isNotEmpty(attSummarySearchCriteria.getDateTo())) {
                param.put("dateTo", attSummarySearchCriteria.getDateTo());
            }

            // Both endpoints share the role-specific base URL and differ only in their last path
            // segment.
            String url = isWSreport ? UrlHelper.getEisRestUrlWithRole(context) + "/getAttSummaryWSReportList"
                    : UrlHelper.getEisRestUrlWithRole(context) + "/getAttSummaryReportList";

            // This runs off the UI thread and sends the stored access token. The raw response
            // string becomes the argument of onPostExecute.
            return HttpUtil.send(context,url, "post", param,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // In both failure branches, dismissing the message dialog finishes the activity,
                // so the user never stays on a report with no data.
                if (StringUtility.isEmpty(response)) {
                    customDialogWithMsg.showFailMessage("Failed to load data, please try again", false);
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AttSummaryReportActivity.this.finish();
                        }
                    });
                } else if (HttpUtil.hasError(response)) {
                    // The server's error response text is shown to the user as the message.
                    customDialogWithMsg.showFailMessage(response, false);
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            AttSummaryReportActivity.this.finish();
                        }
                    });
                } else {
                    // Each load replaces dtos with a newly parsed list, which successHandler then
                    // reads.
                    dtos = JsonUtil.jsonToList(response, PunchMonitorDto.class);
                    successHandler();
                    // The dialog is dismissed only after all rows and totals have been built.
                    customDialogWithMsg.dismiss();
                }
            } catch (Exception e) {
                // Failures while parsing JSON or building rows land here, and the exception text
                // becomes the dialog message.
                e.printStackTrace();
                Log.e(LOG_TAG, "" + e);
                customDialogWithMsg.showFailMessage("" +e, false);
                customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AttSummaryReportActivity.this.finish();
                    }
                });
            }
        }
    }

    private void successHandler() {
        // Rows are cleared first so that a refresh replaces the list instead of appending to it.
        linLayoutList.removeAllViews();
        // On a null or empty list, the totals are reset to zero.
        if (dtos == null || dtos.isEmpty()) {
            CommonService.addRecordNotFoundView(context,linLayoutList,"","Record not found");
            tvTotalPresent.setText("P: 0");
            tvTotalAbsent.setText("A: 0");
            tvTotalLeave.setText("L: 0");
        } else {
            int totalPresent = 0;
            int totalAbsent = 0;
            int totalLeave = 0;
            // Each record gets a row, but only the statuses P, A and L are counted. For example,
            // the statuses P, A, X, P produce four rows and the totals P: 2, A: 1, L: 0.
            for (PunchMonitorDto dto : dtos) {
                addRowView(dto);
                if (dto.getAttStatus().equals("P")) {
                    totalPresent++;
                } else if (dto.getAttStatus().equals("A")) {
                    totalAbsent++;
                } else if (dto.getAttStatus().equals("L")) {
                    totalLeave++;
                }
            }
            tvTotalPresent.setText("P: " + totalPresent);
            tvTotalAbsent.setText("A: " + totalAbsent);
            tvTotalLeave.setText("L: " + totalLeave);
        }
    }

    private void addRowView(PunchMonitorDto dto) {
        // The row is inflated without a parent and attached to the list at the end of this method.
        View rowView = getLayoutInflater().inflate(R.layout.att_report_list_row, null);
        TextView tvDate = (TextView) rowView.findViewById(R.id.tvDate);
        TextView tvBatchName = (TextView) rowView.findViewById(R.id.tvBatchName);
        TextView tvAttendance = (TextView) rowView.findViewById(R.id.tvAttendance);
        TextView tvAttendanceTime = (TextView) rowView.findViewById(R.id.tvAttendanceTime);
        TextView tvInTime = (TextView) rowView.findViewById(R.id.tvInTime);
        TextView tvOutTime = (TextView) rowView.findViewById(R.id.tvOutTime);
        TextView tvAllMarksValue = (TextView) rowView.findViewById(R.id.tvAllMarksValue);

        tvDate.setText(dto.getDate());
        tvAttendance.setText(getAPLFullName(dto.getAttStatus()));

        // The value "N/A" is treated the same as an empty batch name, and both hide the view.
        if (StringUtility.isEmpty(dto.getBatchName()) || dto.getBatchName().equals("N/A")) {
            tvBatchName.setVisibility(View.GONE);
        } else {
            tvBatchName.setText(dto.getBatchName());
        }

        // A time of "00:00" counts as no time. Any other value gets a unit suffix, so "07:30" is
        // shown as "07:30 (hh:mm)".
        if (StringUtility.isEmpty(dto.getPresentTime()) || dto.getPresentTime().equals("00:00")) {
            tvAttendanceTime.setVisibility(View.GONE);
        } else {
            tvAttendanceTime.setText(dto.getPresentTime() + " (hh:mm)");
        }

        // Both time views are hidden only when both values are missing or "N/A". If only one is
        // present, both views are shown, and the other value is printed as it stands, e.g. "OUT:
        // N/A".
        if ((StringUtility.isEmpty(dto.getInTime()) || dto.getInTime().equals("N/A")) && (StringUtility.isEmpty(dto.getOutTime()) || dto.getOutTime().equals("N/A"))) {
            tvInTime.setVisibility(View.GONE);
            tvOutTime.setVisibility(View.GONE);
        } else {
            tvInTime.setText("IN: " + dto.getInTime());
            tvOutTime.setText("OUT: " + dto.getOutTime());
        }

        if (StringUtility.isEmpty(dto.getAllMarks())) {
            ((TextView)rowView.findViewById(R.id.tvAllMarksLabel)).setVisibility(View.GONE);
            tvAllMarksValue.setVisibility(View.GONE);
        } else {
            tvAllMarksValue.setText(dto.getAllMarks());
        }

        linLayoutList.addView(rowView);
    }

    private String getAPLFullName(String attStatus) {
        // Matching is exact and case-sensitive, so any code other than "P", "A" or "L", lowercase
        // included, is shown as "N/A".
        switch (attStatus) {
            case "P": return "Present";
            case "A": return "Absent";
            case "L": return "Leave";
            default: return "N/A";
        }
    }
}
