/*
 * Shows one day's batch schedule fetched from the server and lets the user change that day.
 * selectedDate is the one shared piece of state: the arrows, the date picker and the menu change
 * it, and every change goes through loadSchedule, which writes the date label and starts a
 * FetchBatchScheduleAsyncTask for that day. When the reply arrives, the task checks that it still
 * matches selectedDate, then either shows a not-found view or hands the schedules to
 * showSchedules. showSchedules rebuilds one row per batch and one text block per lecture through
 * lectureView.
 */
package net.selsavan.eisdigital.student.act;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selsavan.attendance.hib.BatchShiftScheduleDto;
import com.selsavan.base.ScheduleCalenderStatus;
import com.selsavan.emp.hib.Batchlecturescheduledaily;
import com.selsavan.mobile.domain.SchedulesAdvanceDto;
import com.selsavan.stud.hib.Batchlecture;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.DateUtility;
import net.selsavan.eisdigital.util.HelpDialogHelper;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

/**
 * The student's batch schedule of one day (today by default): each scheduled batch with its
 * time, status and lectures (time, subject, lecture, faculty). The date moves by a day with the
 * arrows or is picked from the date text / menu.
 */
public class StudentBatchSchedule extends AppCompatActivity {

    Context context;
    SwipeRefreshLayout swipeRefreshLayout;
    LinearLayout parentLayoutBatches;
    TextView tvDate;
    /**
     * Starts as the moment of creation; later changes touch only its date fields, so its time of
     * day stays as it was.
     */
    Calendar selectedDate = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_scheduled_batches);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // initComponents must run before loadSchedule, because loadSchedule writes tvDate and its
        // task drives swipeRefreshLayout.
        initComponents();
        loadSchedule();
    }

    private void initComponents() {
        parentLayoutBatches = findViewById(R.id.parentLayoutBatches);
        tvDate = findViewById(R.id.tvDate);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        UtilityService.setSwipeRefreshColors(context, swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the same day without changing selectedDate.
                loadSchedule();
            }
        });
        Button btnPrev = findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar.add rolls across month and year bounds, so the first of a month minus
                // one day gives the last day of the previous month.
                selectedDate.add(Calendar.DAY_OF_MONTH, -1);
                loadSchedule();
            }
        });
        Button btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate.add(Calendar.DAY_OF_MONTH, 1);
                loadSchedule();
            }
        });
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate();
            }
        });
    }

    private void loadSchedule() {
        // The label adds the weekday name in brackets after day/month/year.
        tvDate.setText(DateUtility.dateToString(selectedDate.getTime(), "dd/MM/yyyy (EEEE)"));
        // The task keeps the date as a string in DateUtility's default format, and onPostExecute
        // builds the same string from selectedDate, so replies are matched by day only.
        new FetchBatchScheduleAsyncTask(DateUtility.dateToString(selectedDate.getTime())).execute();
    }

    private void pickDate() {
        // The dialog opens on the day now shown.
        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePickerDialog months are 0-based like Calendar's, so the values go straight
                // into set; the hours and minutes of selectedDate are kept.
                selectedDate.set(year, month, dayOfMonth);
                loadSchedule();
            }
        }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.batch_schedule_option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_today:
                // A fresh instance replaces the old one, and any reply still pending for the
                // former day is then dropped by the task's date check.
                selectedDate = Calendar.getInstance();
                loadSchedule();
                return true;
            case R.id.action_custom:
                pickDate();
                return true;
            case R.id.action_page_help:
                new HelpDialogHelper().createDialog(this, getResources().getString(R.string.page_help_my_batch_schedule_title),
                        getResources().getString(R.string.page_help_my_batch_schedule_desc));
                return true;
        }
        // Any other item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void showSchedules(List<BatchShiftScheduleDto> schedules) {
        // Rows from the previous load are cleared first, so repeated loads do not stack.
        parentLayoutBatches.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (BatchShiftScheduleDto dto : schedules) {
            // The parent is passed for layout params but not attached; the row is added at the
            // end, once its lectures are filled.
            View row = inflater.inflate(R.layout.layout_todays_schedule_batch_row, parentLayoutBatches, false);

            TextView tvBatchName = row.findViewById(R.id.tvBatchName);
            tvBatchName.setText(dto.getScheduleFor());

            TextView tvBatchTime = row.findViewById(R.id.tvBatchTime);
            tvBatchTime.setText(dto.getTriggerInTime() + " - " + dto.getTriggerOutTime());

            // scheduleStatus is a ScheduleCalenderStatus constant name; other text is shown as is.
            TextView tvBatchStaus = row.findViewById(R.id.tvBatchStaus);
            // Looks for the enum constant whose name equals the status text exactly, case
            // included. Names are unique, so at most one matches, and a null or unknown status
            // leaves status null.
            ScheduleCalenderStatus status = null;
            for (ScheduleCalenderStatus s : ScheduleCalenderStatus.values()) {
                if (s.name().equals(dto.getScheduleStatus())) {
                    status = s;
                }
            }
            if (status != null) {
                tvBatchStaus.setText(status.getName());
                // Cancel is drawn in the danger colour, Marked in green and any other known status
                // in the primary colour.
                if (status == ScheduleCalenderStatus.Cancel) {
                    tvBatchStaus.setTextColor(getResources().getColor(R.color.danger));
                } else if (status == ScheduleCalenderStatus.Marked) {
                    tvBatchStaus.setTextColor(getResources().getColor(R.color.green));
                } else {
                    tvBatchStaus.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            } else {
                tvBatchStaus.setText(dto.getScheduleStatus());
            }

            TextView tvDescriptionName = row.findViewById(R.id.tvDescriptionName);
            // GONE rather than INVISIBLE, so an empty description takes no space in the row.
            if (StringUtility.isNotEmpty(dto.getDescription())) {
                tvDescriptionName.setVisibility(View.VISIBLE);
                tvDescriptionName.setText(dto.getDescription());
            } else {
                tvDescriptionName.setVisibility(View.GONE);
            }

            LinearLayout layoutLectures = row.findViewById(R.id.layoutLectures);
            // A null lecture list leaves layoutLectures as inflated. Otherwise each lecture
            // becomes one TextView from lectureView, in list order.
            if (dto.getBatchLectures() != null) {
                for (Batchlecturescheduledaily lecture : dto.getBatchLectures()) {
                    layoutLectures.addView(lectureView(lecture));
                }
            }
            parentLayoutBatches.addView(row);
        }
    }

    /**
     * One lecture as a text block: time, subject, lecture name and faculty.
     */
    private TextView lectureView(Batchlecturescheduledaily lecture) {
        StringBuilder sb = new StringBuilder();
        // hh:mm a is a 12-hour clock with an AM/PM marker, so a lecture from 14:05 to 15:00 reads
        // 02:05 PM - 03:00 PM.
        sb.append(DateUtility.dateToString(lecture.getTimeFrom(), "hh:mm a"))
                .append(" - ")
                .append(DateUtility.dateToString(lecture.getTimeTo(), "hh:mm a"));
        // The time line always comes first; the subject and lecture lines follow only when present
        // and non-empty.
        Batchlecture batchlecture = lecture.getBatchlecture();
        if (batchlecture != null) {
            if (batchlecture.getOtsubject() != null && StringUtility.isNotEmpty(batchlecture.getOtsubject().getSubject())) {
                sb.append("\nSubject: ").append(batchlecture.getOtsubject().getSubject());
            }
            if (StringUtility.isNotEmpty(batchlecture.getLectureName())) {
                sb.append("\nLecture: ").append(batchlecture.getLectureName());
            }
        }
        if (lecture.getFacultysubject() != null) {
            // The faculty line uses the object's own toString text.
            sb.append("\nFaculty: ").append(lecture.getFacultysubject().toString());
        }
        TextView textView = new TextView(context);
        textView.setText(sb.toString());
        // 4 dp converted to pixels for the screen density, applied on all four sides.
        int padding = UtilityService.dpToPx(context, 4);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    /**
     * POST {eisRest}/getStudentBatchSchedule with date (dd/MM/yyyy) → SchedulesAdvanceDto.
     */
    class FetchBatchScheduleAsyncTask extends AsyncTask<Void, Void, String> {
        String date;

        FetchBatchScheduleAsyncTask(String date) {
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            // The spinner shows for arrow, picker and menu loads too, not only for
            // pull-to-refresh.
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            params.put("date", date);
            // Runs off the main thread; the request carries the access token read through
            // PrefHelper.
            String url = UrlHelper.getEisRestUrlWithRole(context) + "/getStudentBatchSchedule";
            return HttpUtil.send(context, url, "POST", params, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String response) {
            // The spinner is stopped before the date check, so a dropped reply still ends it.
            swipeRefreshLayout.setRefreshing(false);
            // A late answer for a date no longer shown is dropped.
            if (!date.equals(DateUtility.dateToString(selectedDate.getTime()))) {
                return;
            }
            // A transport error and a failed answer both show the not-found view with the response
            // text.
            if (HttpUtil.hasError(response) || HttpUtil.isFailed(response)) {
                CommonService.addRecordNotFoundView(context, parentLayoutBatches, response, "Sorry! Having trouble finding the schedule");
                return;
            }
            SchedulesAdvanceDto dto = (SchedulesAdvanceDto) JsonUtil.jsonToObject(response, SchedulesAdvanceDto.class);
            // A reply that parses to nothing or holds no schedules counts as an empty day, not as
            // an error.
            if (dto == null || dto.getBatchShiftSchedules() == null || dto.getBatchShiftSchedules().isEmpty()) {
                CommonService.addRecordNotFoundView(context, parentLayoutBatches, "No batch is scheduled on " + date, "Schedule not found");
                return;
            }
            showSchedules(dto.getBatchShiftSchedules());
        }
    }
}
