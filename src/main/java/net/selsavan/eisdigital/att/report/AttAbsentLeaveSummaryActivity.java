/*
 * Shows a summary for one attendance type, read from the intent (Absent or Leave, per the existing
 * comment): its count as a percentage of total classes, both raw numbers, and the date criteria.
 * onCreate reads the extras, initComponent looks up the widgets and builds the service, and
 * setDataToView then fills them, so that order must hold. openAttendanceSummary reuses the same
 * criteria object, setting its attendance field to the type before opening the detailed report.
 */
package net.selsavan.eisdigital.att.report;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.attendance.dto.AttSummarySearchCriteria;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.student.customview.PercentView;
import net.selsavan.eisdigital.util.PercentUtil;

public class AttAbsentLeaveSummaryActivity extends AppCompatActivity {

    final String LOG_TAG = "Att_A_L_Summary";
    Context context;

    String attType;
    Integer attCount;
    Integer totalClasses;

    TextView tvTotalClasses;
    TextView tvPercentage;
    TextView tvCount;
    PercentView percentView;

    AttSummaryService attSummaryService;
    AttSummarySearchCriteria attSummarySearchCriteria;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_att_absent_leave_summary);

        this.context = this;

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        attSummarySearchCriteria = (AttSummarySearchCriteria) getIntent().getSerializableExtra("attSummarySearchCriteria");
        // Missing count extras fall back to 0, and the int values are boxed into the Integer
        // fields.
        totalClasses = getIntent().getIntExtra("totalClasses", 0);
        attCount = getIntent().getIntExtra("count", 0);
        attType = getIntent().getStringExtra("attType");

        // The type string drives the title, the count label and the report filter; for example,
        // Absent gives "Absent Summary".
        setTitle(attType + " Summary");

        initComponent();
        setDataToView();
    }

    private void initComponent() {
        // The service is created here because setDataToView relies on it.
        attSummaryService = new AttSummaryService(context);

        percentView = (PercentView) findViewById(R.id.percentView);
        tvPercentage = (TextView) findViewById(R.id.tvPercentage);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvTotalClasses = (TextView) findViewById(R.id.tvTotalClasses);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setDataToView() {
        Float per = PercentUtil.calcPerc(attCount.floatValue(), totalClasses.floatValue());
        percentView.setPercentage(per);
        // The label rounds the float to the nearest whole number, so a calcPerc result of 23.33
        // shows as 23%.
        tvPercentage.setText(Math.round(per) + "%");

        tvCount.setText(attType + " " + attCount);
        tvTotalClasses.setText("Total Classes " + totalClasses);

        attSummaryService.setDateCriteriaOnView(attSummarySearchCriteria);
    }

    public void openAttendanceSummary(View view) {
        // This sets the filter on the criteria object this activity received, then hands that same
        // object to the report.
        attSummarySearchCriteria.setAttendance(attType); // Absent or Leave
        AppNavigator.openAttSummaryReport(context, false, attSummarySearchCriteria);
    }
}
