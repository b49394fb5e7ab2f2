/*
 * Loads the marks-entry data for one assignment submission and shows it in a tabbed pager.
 * onCreate reads submissionId, looks up the configurable assignment label, and then
 * PrepareMarksEntryAsyncTask fetches the data with a GET. The parsed DTO goes to prepareAllData,
 * which builds the full question-paper and answer-sheet URLs, picks a pending reevaluation request
 * and builds the pager, but only when the submission has images or PDFs. The public fields hold
 * this prepared state, and the activity itself is passed to SectionsPagerAdapter. Each failure
 * path shows a message, and dismissing it finishes the activity.
 */
package net.selsavan.eisdigital.assignment.act.marksentry;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.selsavan.assignment.dto.OfflineAssignmentMarksEntryDto;
import com.selsavan.assignment.dto.ReevaluationRequest;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.assignment.act.marksentry.ui.SectionsPagerAdapter;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.StringUtility;

public class AssignmentMarksEntryActivity extends AppCompatActivity {

    Context context;
    InstFormConfigDao instFormConfigDao;
    CustomDialogWithMsg customDialogWithMsg;
    SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Taken from the "submissionId" extra, or 0 if it is absent, and sent to the server as
     * submissionAssignmentId.
     */
    public Integer submissionId;
    /**
     * Stays "Assignment" unless the institute's configured label is non-empty.
     */
    String assignmentTitle = "Assignment";
    public OfflineAssignmentMarksEntryDto offlineAssignmentMarksEntryDto;
    /**
     * The last request in the DTO that is not yet reevaluated, or null when there is none.
     */
    public ReevaluationRequest pendingReevaluationRequest;
    public String questionPaperUrl = "";
    public String answerSheetUrl = "";
    public boolean isNeedRefreshPrevActivity;
    public boolean hasMarksUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignment_marks_entry);
        context = this;

        submissionId = getIntent().getIntExtra("submissionId", 0);

        initComponent();
        new PrepareMarksEntryAsyncTask().execute();
    }

    private void initComponent() {
        instFormConfigDao = new InstFormConfigDao(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        // The label is looked up under the default-setting form for the institute id stored in
        // preferences.
        String label = instFormConfigDao.getConfigString(
                ConfigPropName.assignment_label,
                ConfigFormName.default_setting,
                PrefHelper.get(context).getInstId());
        if (StringUtility.isNotEmpty(label)) {
            this.assignmentTitle = label;
        }
    }

    /**
     * Called only from prepareAllData, after the DTO, URLs and pending request are set, and it
     * opens the pager on the third tab (index 2).
     */
    private void setPager() {
        sectionsPagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(2);
    }

    /**
     * Result code 101 carries a refreshed DTO under "offlineAssignmentMarksEntryDto", and the
     * whole screen is rebuilt from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 101) {
            offlineAssignmentMarksEntryDto = (OfflineAssignmentMarksEntryDto) data.getSerializableExtra("offlineAssignmentMarksEntryDto");
            prepareAllData();
        }
    }

    private void prepareAllData() {
        // Cleared first so a refreshed DTO with no open request does not keep an older one.
        pendingReevaluationRequest = null;
        questionPaperUrl = offlineAssignmentMarksEntryDto.getQuestionPaperPath();
        // Each stored relative path is prefixed with the upload access base URL and a "/".
        questionPaperUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + questionPaperUrl;
        answerSheetUrl = offlineAssignmentMarksEntryDto.getAnswerSheetPath();
        answerSheetUrl = UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + answerSheetUrl;

        // Images are checked before PDFs, and either one is enough to show the pager. Both
        // branches close the loading dialog and pick the pending request the same way.
        if (offlineAssignmentMarksEntryDto != null &&
                offlineAssignmentMarksEntryDto.getImagesPath() != null &&
                !offlineAssignmentMarksEntryDto.getImagesPath().isEmpty()) {

            customDialogWithMsg.dismiss();
            if (offlineAssignmentMarksEntryDto.getReevaluationRequests() != null &&
                    !offlineAssignmentMarksEntryDto.getReevaluationRequests().isEmpty()) {

                // The loop does not stop at the first match, so the last pending request wins; for
                // [reevaluated, pending A, pending B], B is kept.
                for (ReevaluationRequest request : offlineAssignmentMarksEntryDto.getReevaluationRequests()) {
                    if (!request.getIsReevaluated()) {
                        pendingReevaluationRequest = request;
                    }
                }
            }
            setPager();
        } else if (offlineAssignmentMarksEntryDto != null &&
                offlineAssignmentMarksEntryDto.getPdfsPath() != null &&
                !offlineAssignmentMarksEntryDto.getPdfsPath().isEmpty()) {

            customDialogWithMsg.dismiss();
            if (offlineAssignmentMarksEntryDto.getReevaluationRequests() != null &&
                    !offlineAssignmentMarksEntryDto.getReevaluationRequests().isEmpty()) {
                for (ReevaluationRequest request : offlineAssignmentMarksEntryDto.getReevaluationRequests()) {
                    if (!request.getIsReevaluated()) {
                        pendingReevaluationRequest = request;
                    }
                }
            }
            setPager();
        } else {
            // Neither images nor PDFs were found, so the message is shown and closing it closes
            // the screen.
            customDialogWithMsg.showFailMessage("Answer not submitted", false);
            customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ((Activity) context).finish();
                }
            });
        }
    }

    /**
     * Shows a loading dialog, fetches the marks-entry data for submissionId and hands the parsed
     * result to prepareAllData.
     */
    private class PrepareMarksEntryAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Please wait...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> params = new HashMap<>();
            params.put("submissionAssignmentId", submissionId);
            return HttpUtil.send(context,
                    UrlHelper.getEisRestUrlWithRole(context) + "/prepareStudentAssignmentMarksEntry",
                    "GET",
                    params,
                    PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // HttpUtil.send results that start with "ERROR" are shown as-is, and dismissing
                // the message closes the activity.
                if (result.startsWith("ERROR")) {
                    customDialogWithMsg.showFailMessage(result, false);
                    customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ((Activity) context).finish();
                        }
                    });
                } else {
                    // The JSON is parsed into the DTO, and any exception from parsing or from
                    // prepareAllData falls through to the catch below.
                    offlineAssignmentMarksEntryDto = (OfflineAssignmentMarksEntryDto) JsonUtil.jsonToObject(result, OfflineAssignmentMarksEntryDto.class);
                    prepareAllData();
                }
            } catch (Exception ex) {
                // Parse or setup errors are logged and close the screen once the message is dismissed.
                ex.printStackTrace();
                customDialogWithMsg.showFailMessage("Something went wrong", false);
                customDialogWithMsg.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((Activity) context).finish();
                    }
                });
            }
        }
    }
}
