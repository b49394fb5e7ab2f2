/*
 * Loads one test result by its id and lays it out. onCreate binds the views, then starts
 * LoadResultAsyncTask, which fetches the result through sendByResultId, parses a
 * TestResultDtoRest, stores it in resultDto and passes it to showResult before the menu is
 * rebuilt. showResult fills the overall figures, or only a notice for an absent student. It then
 * builds section rows grouped under section headers and one row per subject. resultDto is the
 * state the menu reads, and the static sendByResultId also serves the revision screens.
 */
package net.selsavan.eisdigital.student.act.onlinetest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.mobile.domain.TestResultDtoRest;
import com.selsavan.onlinetest.dto.SectionTestResultDtoRest;
import com.selsavan.onlinetest.dto.SubjectTestResultDtoRest;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.AppNavigator;
import net.selsavan.eisdigital.base.service.CommonService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.AmountFormatter;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

/**
 * Shows one test result as the server computed it: score, counts, percentage, rank and result,
 * then per section (section-wise tests) or per subject (subject-wise tests). The menu opens the
 * question-by-question revision. Extra: "ottestResultId".
 */
public class TestResultViewActivity extends AppCompatActivity {

    /**
     * Tag for errors logged by the load task.
     */
    private final String LOG_TAG = "EISDig_TestResultView";
    Context context;
    /**
     * Read from the extra; 0 when the extra is missing.
     */
    Integer ottestResultId;
    /**
     * Set only after a successful parse. It stays null on any error, which keeps the revision item
     * hidden.
     */
    TestResultDtoRest resultDto;
    LayoutInflater inflater;
    /**
     * Loading dialog shown while the result is fetched.
     */
    CustomDialogWithMsg customDialogWithMsg;

    LinearLayout mainLayout, linLayoutResultSummary, llSubjectWiseSummarySection, linLayoutSubjectWiseDetail,
            totalPartialCorrectLayout, llRank, llResult;
    TextView tvTestName, tvDate, tvTestResultMessage, tvScore, tvOutOfMarks, tvOverallObtainedPercentage,
            tvTotalQuestions, tvOverallCurrect, tvOverallWrong, tvOverallPartialCorrect, tvOverallNotAttempt,
            tvOverallRank, tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result_view);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // initComponents must come first: the task's onPreExecute uses customDialogWithMsg and
        // onPostExecute writes the views.
        initComponents();
        new LoadResultAsyncTask().execute();
    }

    private void initComponents() {
        ottestResultId = getIntent().getIntExtra("ottestResultId", 0);
        inflater = LayoutInflater.from(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        mainLayout = findViewById(R.id.mainLayout);
        linLayoutResultSummary = findViewById(R.id.linLayoutResultSummary);
        llSubjectWiseSummarySection = findViewById(R.id.llSubjectWiseSummarySection);
        linLayoutSubjectWiseDetail = findViewById(R.id.linLayoutSubjectWiseDetail);
        totalPartialCorrectLayout = findViewById(R.id.totalPartialCorrectLayout);
        llRank = findViewById(R.id.llRank);
        llResult = findViewById(R.id.llResult);
        tvTestName = findViewById(R.id.tvTestName);
        tvDate = findViewById(R.id.tvDate);
        tvTestResultMessage = findViewById(R.id.tvTestResultMessage);
        tvScore = findViewById(R.id.tvScore);
        tvOutOfMarks = findViewById(R.id.tvOutOfMarks);
        tvOverallObtainedPercentage = findViewById(R.id.tvOverallObtainedPercentage);
        tvTotalQuestions = findViewById(R.id.tvTotalQuestions);
        tvOverallCurrect = findViewById(R.id.tvOverallCurrect);
        tvOverallWrong = findViewById(R.id.tvOverallWrong);
        tvOverallPartialCorrect = findViewById(R.id.tvOverallPartialCorrect);
        tvOverallNotAttempt = findViewById(R.id.tvOverallNotAttempt);
        tvOverallRank = findViewById(R.id.tvOverallRank);
        tvResult = findViewById(R.id.tvResult);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.test_result, menu);
        // Revision is offered once a result has been shown, and not for an absent student.
        menu.findItem(R.id.action_test_revision).setVisible(resultDto != null && !isAbsent(resultDto));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_test_revision:
                // Matches the type in any case, so section-wise or SECTION-WISE gives true; an
                // empty or other type passes false.
                boolean isSectionWise = StringUtility.isNotEmpty(resultDto.getTestType())
                        && resultDto.getTestType().equalsIgnoreCase("Section-Wise");
                // resultDto is set here, because the item is only visible once it has been stored.
                AppNavigator.stud.testRevision(context, ottestResultId, isSectionWise, resultDto.getTestName());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isAbsent(TestResultDtoRest dto) {
        // Attendance A or a means absent; a null or empty value counts as present.
        return StringUtility.isNotEmpty(dto.getAttendance()) && dto.getAttendance().equalsIgnoreCase("A");
    }

    private void showResult(TestResultDtoRest dto) {
        tvTestName.setText(dto.getTestName());
        // A missing date gives blank text rather than null.
        tvDate.setText(StringUtility.isNotEmpty(dto.getDot()) ? dto.getDot() : "");
        if (isAbsent(dto)) {
            // For an absent student only the name and date are filled, and the page shows this
            // notice instead of figures.
            CommonService.addRecordNotFoundView(context, mainLayout,
                    "Result not available, student absent in " + dto.getTestName() + " test.", "Absent");
            return;
        }
        // A null point or out-of value reads as 0 through format; otherwise AmountFormatter
        // decides the text.
        tvTestResultMessage.setText("You have scored " + format(dto.getPoint()) + " out of " + format(dto.getOutofPoint()));
        tvScore.setText(format(dto.getPoint()));
        tvOutOfMarks.setText(format(dto.getOutofPoint()));
        // A null percentage shows N/A, not 0%, unlike the counts and marks.
        tvOverallObtainedPercentage.setText(dto.getPercentage() != null ? format(dto.getPercentage()) + "%" : "N/A");
        tvTotalQuestions.setText(count(dto.getTotalQuestion()));
        tvOverallCurrect.setText(count(dto.getTotalCorrect()));
        tvOverallWrong.setText(count(dto.getTotalWrong()));
        tvOverallNotAttempt.setText(count(dto.getNotAttempt()));
        // Partial correct, rank and result rows are only ever made visible here, and only for a
        // positive count or rank or a non-empty result.
        if (dto.getPartialCorrect() != null && dto.getPartialCorrect() > 0) {
            tvOverallPartialCorrect.setText(count(dto.getPartialCorrect()));
            totalPartialCorrectLayout.setVisibility(View.VISIBLE);
        }
        if (dto.getRank() != null && dto.getRank() > 0) {
            tvOverallRank.setText(count(dto.getRank()));
            llRank.setVisibility(View.VISIBLE);
        }
        if (StringUtility.isNotEmpty(dto.getResult())) {
            tvResult.setText(dto.getResult());
            llResult.setVisibility(View.VISIBLE);
        }

        // Sections: the sub-section rows come grouped by section, each group under its section name.
        linLayoutResultSummary.removeAllViews();
        if (dto.getSectionResults() != null) {
            // sectionName and layoutSubSections carry the current group across iterations. A new
            // header is made when none exists yet or the name changes, so only consecutive equal
            // names share one; names A, A, B, A give three groups: A, B, A.
            String sectionName = null;
            LinearLayout layoutSubSections = null;
            for (SectionTestResultDtoRest section : dto.getSectionResults()) {
                // String.valueOf turns a null name into the text null, so consecutive null names
                // still group together.
                if (layoutSubSections == null || !String.valueOf(section.getSectionName()).equals(sectionName)) {
                    sectionName = String.valueOf(section.getSectionName());
                    View sectionView = inflater.inflate(R.layout.layout_result_section, linLayoutResultSummary, false);
                    ((TextView) sectionView.findViewById(R.id.tvSectionName)).setText(section.getSectionName());
                    layoutSubSections = sectionView.findViewById(R.id.layoutSubSections);
                    linLayoutResultSummary.addView(sectionView);
                }
                // Each sub-section row goes under the header of the current group.
                View row = inflater.inflate(R.layout.layout_result_sub_section_item, layoutSubSections, false);
                ((TextView) row.findViewById(R.id.tvSubSectionName)).setText(section.getSubSectionName());
                ((TextView) row.findViewById(R.id.tvTotalQuestions)).setText(count(section.getTotalQuestion()));
                ((TextView) row.findViewById(R.id.tvCorrect)).setText(count(section.getTotalCorrect()));
                ((TextView) row.findViewById(R.id.tvWrong)).setText(count(section.getTotalWrong()));
                ((TextView) row.findViewById(R.id.tvPartialCorrect)).setText(count(section.getPartialCorrect()));
                ((TextView) row.findViewById(R.id.tvNotAttempt)).setText(count(section.getNotAttempt()));
                ((TextView) row.findViewById(R.id.tvMarks)).setText(format(section.getMarks()) + " / " + format(section.getOutOfMarks()));
                layoutSubSections.addView(row);
            }
        }

        // Subjects
        linLayoutSubjectWiseDetail.removeAllViews();
        // The subject block is made visible only when at least one subject row was added.
        if (dto.getSubjectResults() != null && !dto.getSubjectResults().isEmpty()) {
            for (SubjectTestResultDtoRest subject : dto.getSubjectResults()) {
                View row = inflater.inflate(R.layout.result_subject_wise_item_layout, linLayoutSubjectWiseDetail, false);
                ((TextView) row.findViewById(R.id.tvSubjectName)).setText(subject.getSubjectName());
                ((TextView) row.findViewById(R.id.tvSubjectCurrect)).setText(count(subject.getTotalCorrect()));
                ((TextView) row.findViewById(R.id.tvSubjectWrong)).setText(count(subject.getTotalWrong()));
                ((TextView) row.findViewById(R.id.tvSubjectNotAttempt)).setText(count(subject.getNotAttempt()));
                ((TextView) row.findViewById(R.id.tvSubjectPercent)).setText(
                        subject.getPercentage() != null ? format(subject.getPercentage()) + "%" : "N/A");
                linLayoutSubjectWiseDetail.addView(row);
            }
            llSubjectWiseSummarySection.setVisibility(View.VISIBLE);
        }
    }

    private String format(Float value) {
        // Null becomes 0 so a missing value never shows as null.
        return value == null ? "0" : AmountFormatter.doubleFormatter(value);
    }

    private String count(Integer value) {
        // Null counts read as 0.
        return value == null ? "0" : String.valueOf(value);
    }

    /**
     * Posts "ottestResultId" to {eis}/rest/student/&lt;action&gt;, for a public user to
     * {openLms}/open_lms/&lt;action&gt;; the result and both revision screens load this way.
     */
    public static String sendByResultId(Context context, String action, Integer ottestResultId) {
        Map<String, Object> params = new HashMap<>();
        params.put("ottestResultId", ottestResultId);
        String url = UrlHelper.getEisUrl(context) + "/rest/student/" + action;
        // A public user is sent to the open LMS address instead, with the same action and
        // parameters.
        if (PrefHelper.get(context).getPublicUser()) {
            url = UrlHelper.getOpenLmsUrl(context) + "/open_lms/" + action;
        }
        return HttpUtil.send(context, url, "post", params, PrefHelper.get(context).getAccessToken());
    }

    public class LoadResultAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Loading Result...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs off the main thread with the action getTestResult.
            return sendByResultId(context, "getTestResult", ottestResultId);
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed first, so every branch below, the error paths included, ends the loading
            // dialog.
            customDialogWithMsg.dismiss();
            try {
                // Only transport errors are checked here; the body is then parsed as JSON.
                if (HttpUtil.hasError(response)) {
                    CommonService.addRecordNotFoundView(context, mainLayout, response, "Sorry! Having trouble finding result");
                    return;
                }
                TestResultDtoRest dto = (TestResultDtoRest) JsonUtil.jsonToObject(response, TestResultDtoRest.class);
                if (dto == null) {
                    CommonService.addRecordNotFoundView(context, mainLayout, "Result not available", "Result not found");
                    return;
                }
                // Stored before invalidateOptionsMenu, so the rebuilt menu sees it and can show
                // the revision item.
                resultDto = dto;
                showResult(dto);
                invalidateOptionsMenu();
            } catch (Exception e) {
                // Parse or view errors land here. They show a notice with the exception message,
                // and the screen stays open.
                Log.e(LOG_TAG, "" + e);
                CommonService.addRecordNotFoundView(context, mainLayout,
                        "Unable to load result, please try again.\n ERROR: " + e.getMessage(), "Sorry! Having trouble finding result");
            }
        }
    }
}
