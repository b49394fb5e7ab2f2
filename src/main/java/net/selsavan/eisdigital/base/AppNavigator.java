/*
 * Opens the app's screens from a caller's Context by building an explicit Intent for the target
 * activity, copying the caller's arguments into it as extras under fixed string keys, and starting
 * it. Every navigation method is static and keeps no state between calls, so each call stands
 * alone. The payment and invoice-status screens are started for a result with request code 100, so
 * their Context must be an Activity. Student flows such as online tests, downloads, live streams
 * and PDF viewing sit in the nested stud class. Each receiving screen has to read the same keys
 * written here.
 */
package net.selsavan.eisdigital.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvevo.brand.R;
import com.selsavan.attendance.dto.AttSummarySearchCriteria;
import com.selsavan.lms.dto.LmsLabelDtoRest;
import com.selsavan.mobile.domain.StudentProfileBasicDetails;
import com.selsavan.payment.dto.InvoicePaymentStatusResponse;
import com.selsavan.stud.dto.GetFeesScheduleParam;
import com.selsavan.stud.dto.UploadBatchDataDTO;
import com.selsavan.stud.hib.Batch;
import com.selsavan.studpane.dto.OTTestAssignDTO;

import java.util.HashMap;

import net.selsavan.eisdigital.assignment.act.AssignmentListActivity;
import net.selsavan.eisdigital.att.report.AttAbsentLeaveSummaryActivity;
import net.selsavan.eisdigital.att.report.AttPresentSummaryActivity;
import net.selsavan.eisdigital.att.report.AttSummaryActivity;
import net.selsavan.eisdigital.att.report.AttSummaryReportActivity;
import net.selsavan.eisdigital.base.act.ChangePasswordActivity;
import net.selsavan.eisdigital.base.act.EISLauncherActivity;
import net.selsavan.eisdigital.base.act.ForgotPasswordActivity;
import net.selsavan.eisdigital.base.act.ForgotPasswordOTPActivity;
import net.selsavan.eisdigital.base.act.InboxActivity;
import net.selsavan.eisdigital.base.act.LoginActivity;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.library.act.LibraryActivity;
import net.selsavan.eisdigital.library.act.LibraryItemsAvailabilityActivity;
import net.selsavan.eisdigital.library.act.StoreActivity;
import net.selsavan.eisdigital.livestream.LiveStreamingListActivity;
import net.selsavan.eisdigital.lms.act.PdfViewerActivity;
import net.selsavan.eisdigital.payment.gateway.InvoicePaymentStatusActivity;
import net.selsavan.eisdigital.payment.gateway.RazorpayImplActivity;
import net.selsavan.eisdigital.student.act.AttendanceActivity;
import net.selsavan.eisdigital.student.act.DownloadListActivity;
import net.selsavan.eisdigital.student.act.LeaveForm;
import net.selsavan.eisdigital.student.act.MyLeaves;
import net.selsavan.eisdigital.student.act.NewsEventActivity;
import net.selsavan.eisdigital.student.act.StudentBatchSchedule;
import net.selsavan.eisdigital.student.act.feedback.AddFeedbackActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultViewActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.TestInstructionsActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.revision.TestRevisionActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.starttest.BeginTestActivity;
import net.selsavan.eisdigital.student.act.onlinetest.sectionwise.GeneralInstructionsActivity;
import net.selsavan.eisdigital.student.act.onlinetest.sectionwise.revision.SectionWiseRevisionActivity;
import net.selsavan.eisdigital.student.act.onlinetest.sectionwise.starttest.BeginSectionWiseTestActivity;
import net.selsavan.eisdigital.student.act.videolibrary.PlayVideoLibraryActivity;
import net.selsavan.eisdigital.student.act.videolibrary.VideoLibListActivity;
import net.selsavan.eisdigital.student.act.videolibrary.VideoLibNotConfigured;
import net.selsavan.eisdigital.studentbo.bo.FeesScheduleActivity;
import net.selsavan.eisdigital.studentbo.bo.feedback.StudentFeedbackListActivity;
import net.selsavan.eisdigital.studentbo.bo.uploaddata.ShareUploadDataActivity;
import net.selsavan.eisdigital.testimonial.TestimonialListActivity;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.StringUtility;

/**
 * Groups the launch helpers for the app's screens. Callers normally use the static methods
 * directly, and the instance form exists only to hold the dialog and profile fields.
 */
public class AppNavigator {

    final String LOG_TAG = "AppNavigator";

    /**
     * Set only by the Context constructor, so it stays null when the no-argument constructor is
     * used.
     */
    CustomDialogWithMsg customDialogWithMsg;
    StudentProfileBasicDetails profileBasicDetails;

    /**
     * Builds the message dialog against the given Context, so an instance made this way is tied to
     * that Context's lifetime.
     */
    public AppNavigator(Context context) {
        customDialogWithMsg = new CustomDialogWithMsg(context, true);
    }

    public AppNavigator() {
    }

    public static void studBatchSchedule(Context context) {
        Intent intent = new Intent(context, StudentBatchSchedule.class);
        context.startActivity(intent);
    }

    public static void leave(Context context) {
        Intent intent = new Intent(context, LeaveForm.class);
        context.startActivity(intent);
    }

    public static void myLeaves(Context context) {
        Intent intent = new Intent(context, MyLeaves.class);
        context.startActivity(intent);
    }

    /**
     * Returns true without side effects when PrefHelper reports a logged-in user. Otherwise it
     * starts the login screen and returns false, and callers should stop their own navigation on
     * false, since the login screen is already on its way.
     */
    public static Boolean checkLogin(Context context) {
        if (PrefHelper.isUserLoggedIn(context))
            return true;
        // Passes no switch-account values, so the four switch extras on LoginActivity are all
        // null.
        login(context, true, null, null, null, null);
        return false;
    }

    public static void testimonialsItems(Context context) {
        Intent intent = new Intent(context, TestimonialListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Looks up which online gateway the current institute has configured and starts the Razorpay
     * screen for every name except Paytm. The context must be an Activity because the launch uses
     * startActivityForResult, and a plain Context would fail the cast.
     */
    public static void openPaymentGateway(Context context, Integer installmentId,
                                          Integer nextInstallmentId, Integer lmsLectureId, Integer courseSubscriptionId,
                                          String admissionUserId, String admissionStudentId) {
        // Reads the gateway setting for the institute id held in PrefHelper. The result must be
        // non-null, because equalsIgnoreCase is called on it directly.
        InstFormConfigDao instFormConfigDao = new InstFormConfigDao(context);
        // check Active online payment gateway name
        String gatewayName = instFormConfigDao.getConfigString(ConfigPropName.gateway_name,
                ConfigFormName.payment_gateway_setting, PrefHelper.get(context).getInstId());

        // Paytm payments are not started from here
        if (gatewayName.equalsIgnoreCase("Paytm")) {
            // A Paytm configuration ends the call here with no screen started and nothing reported
            // to the caller.
            return;
        }
        // The result returns to the caller's onActivityResult with request code 100. Integer
        // arguments bind to putExtra's Serializable overload, so a null id is stored as null
        // instead of being unboxed, and the receiver must allow for that.
        Intent intent = new Intent(context, RazorpayImplActivity.class);
        intent.putExtra("installmentId", installmentId);
        intent.putExtra("nextInstallmentId", nextInstallmentId);
        intent.putExtra("lmsLectureId", lmsLectureId);
        intent.putExtra("courseSubscriptionId", courseSubscriptionId);
        intent.putExtra("admissionStudentId", admissionStudentId);
        intent.putExtra("admissionUserId", admissionUserId);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /**
     * Uses the same request code 100 as openPaymentGateway, so a caller that starts both cannot
     * tell the two results apart by request code alone. The response DTO is carried whole under
     * "respDto".
     */
    public static void openInvoicePaymentStatus(Context context, InvoicePaymentStatusResponse respDto) {
        Intent intent = new Intent(context, InvoicePaymentStatusActivity.class);
        intent.putExtra("respDto", respDto);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    /**
     * Sends the upload data, institute id and branch name to the share screen under keys that
     * match the parameter names.
     */
    public static void openOpenShareDataActivity(Context context, UploadBatchDataDTO uploadBatchDataDTO, Integer instituteId, String branchName) {
        Intent intent = new Intent(context, ShareUploadDataActivity.class);
        intent.putExtra("uploadBatchDataDTO", uploadBatchDataDTO);
        intent.putExtra("instituteId", instituteId);
        intent.putExtra("branchName", branchName);
        context.startActivity(intent);

    }

    /**
     * Opens the add-feedback form with no extras, so that screen must find its own context, such
     * as the logged-in student.
     */
    public static void openStudentFeedbackActivity(Context context) {
        Intent intent = new Intent(context, AddFeedbackActivity.class);
        context.startActivity(intent);

    }

    /**
     * The studentId and studentName extras let the feedback list load and label one student's
     * entries.
     */
    public static void feedbackList(Context context, Integer studentId, String studentName) {
        Intent intent = new Intent(context, StudentFeedbackListActivity.class);
        intent.putExtra("studentId", studentId);
        intent.putExtra("studentName", studentName);
        context.startActivity(intent);
    }

    /**
     * The Long id is stored through the Serializable overload, so the receiver reads it as a
     * Serializable or a Long extra, not as a primitive long.
     */
    public static void openAttSummary(Context context, Long enquiryId) {
        Intent intent = new Intent(context, AttSummaryActivity.class);
        intent.putExtra("enquiryId", enquiryId);
        context.startActivity(intent);
    }

    /**
     * The isWSreport flag is a primitive boolean, so it is always present, while the search
     * criteria object may be null.
     */
    public static void openAttSummaryReport(Context context, boolean isWSreport, AttSummarySearchCriteria attSummarySearchCriteria) {
        Intent intent = new Intent(context, AttSummaryReportActivity.class);
        intent.putExtra("attSummarySearchCriteria", attSummarySearchCriteria);
        intent.putExtra("isWSreport", isWSreport);
        context.startActivity(intent);
    }

    /**
     * count is sent under "count" and totalClasses under "totalClasses". The receiver
     * reads those keys, not the parameter names.
     */
    public static void openAttPresentSummary(Context context, Integer count, Integer totalClasses, AttSummarySearchCriteria attSummarySearchCriteria) {
        Intent intent = new Intent(context, AttPresentSummaryActivity.class);
        intent.putExtra("attSummarySearchCriteria", attSummarySearchCriteria);
        intent.putExtra("count", count);
        intent.putExtra("totalClasses", totalClasses);
        context.startActivity(intent);
    }

    /**
     * attType travels under "attType". The count and total keys are the same ones
     * openAttPresentSummary uses.
     */
    public static void openAttAbsentLeaveSummary(Context context, String attType, Integer count, Integer totalClasses, AttSummarySearchCriteria attSummarySearchCriteria) {
        // Unlike openAttPresentSummary, this also carries attType, which lets one screen serve
        // both the absent and the leave breakdowns.
        Intent intent = new Intent(context, AttAbsentLeaveSummaryActivity.class);
        intent.putExtra("attType", attType);
        intent.putExtra("count", count);
        intent.putExtra("totalClasses", totalClasses);
        intent.putExtra("attSummarySearchCriteria", attSummarySearchCriteria);
        context.startActivity(intent);
    }

    /**
     * Starts the launcher screen with no extras and default flags.
     */
    public static void eisLauncherActivity(Context context) {
        Intent i = new Intent(context, EISLauncherActivity.class);
        context.startActivity(i);
    }

    /**
     * Only the resource text "false", in any letter case, leads to the login screen. Any other
     * value, for example "true" or "debug", opens the launcher instead. In both cases the splash
     * activity then finishes, so Back from the next screen does not return to it, and the context
     * must therefore be an Activity.
     */
    public static void nextFromSplash(Context context) {
        if (context.getResources().getString(R.string._eis_debug_status).equalsIgnoreCase("false"))
            checkBrandingOpenLoginForm(context);
        else eisLauncherActivity(context);
        ((Activity) context).finish();
    }

    /**
     * Routes to the normal login with the splash flag set and no switch credentials, which is the
     * same call checkLogin makes.
     */
    public static void checkBrandingOpenLoginForm(Context context) {
        login(context, true, null, null, null, null);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing LoginActivity in
     * the task. FLAG_ACTIVITY_NEW_TASK allows a launch from a non-Activity Context.
     */
    public static void login(Context context, Boolean isFromSplash, Boolean isAdmissionSwitch, String icode, String loginId, String password) {
        Intent i = new Intent(context, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The isFromSplash value travels under "isAcceptedTermsAndCondition", so the receiver
        // reads that key, not one named after the parameter.
        i.putExtra("isAcceptedTermsAndCondition", isFromSplash);
        i.putExtra("isAdmissionSwitch", isAdmissionSwitch);

        // The switch values are stored under "switch"-prefixed keys. They are null on a plain
        // login, which is how every other method in this class calls it.
        i.putExtra("switchIcode", icode);
        i.putExtra("switchLoginId", loginId);
        i.putExtra("switchPassword", password);
        context.startActivity(i);
    }

    /**
     * Opens the inbox screen with no extras.
     */
    public static void inbox(Context context) {
        Intent i = new Intent(context, InboxActivity.class);
        context.startActivity(i);
    }

    public static void forgotPassword(Context context) {
        Intent i = new Intent(context, ForgotPasswordActivity.class);
        context.startActivity(i);
    }

    /**
     * Opens the change-password screen with no extras.
     */
    public static void openChangePwdActivity(Context context) {
        Intent i = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(i);
    }

    /**
     * The HashMap goes in as a single Serializable extra, so every value placed in it must itself
     * be Serializable, or parceling the intent fails at launch.
     */
    public static void forgotPasswordOTP(Context context, HashMap<String, Object> mapData) {
        Intent i = new Intent(context, ForgotPasswordOTPActivity.class);
        i.putExtra("mapData", mapData);
        context.startActivity(i);
    }

    /**
     * The isMyAssignment flag lets one list screen show either the user's own assignments or the
     * general list.
     */
    public static void assignmentList(Context context, boolean isMyAssignment) {
        Intent intent = new Intent(context, AssignmentListActivity.class);
        intent.putExtra("isMyAssignment", isMyAssignment);
        context.startActivity(intent);
    }

    /**
     * The chosen batch is passed to the video list under "batch" so that screen can scope its
     * videos.
     */
    public static void videoLibrary(Context context, Batch batch) {
        Intent intent = new Intent(context, VideoLibListActivity.class);
        intent.putExtra("batch", batch);
        context.startActivity(intent);
    }

    /**
     * Shows the screen used when the video library is not set up, and it carries no extras.
     */
    public static void vidLibNotConf(Context context) {
        Intent intent = new Intent(context, VideoLibNotConfigured.class);
        context.startActivity(intent);
    }

    /**
     * userId travels under the key "userId". FeesScheduleActivity reads it by that
     * key.
     */
    public static void feesSchedule(Context context, GetFeesScheduleParam scheduleParam, Integer userId) {
        Intent intent = new Intent(context, FeesScheduleActivity.class);
        intent.putExtra("scheduleParam", scheduleParam);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    /**
     * Opens the issued library items screen with no extras.
     */
    public static void issuedLibraryItems(Context context) {
        Intent i = new Intent(context, LibraryActivity.class);
        context.startActivity(i);
    }

    /**
     * Opens the issued store items screen, again with no extras.
     */
    public static void issuedStoreItems(Context context) {
        Intent i = new Intent(context, StoreActivity.class);
        context.startActivity(i);
    }

    public static void libraryItemsAvailability(Context context) {
        Intent i = new Intent(context, LibraryItemsAvailabilityActivity.class);
        context.startActivity(i);
    }

    /**
     * The postedTo value is stored under "batchIds", not under a key named after the parameter.
     */
    public static void playVideoLib(Context context, Integer videoId, String postedTo) {
        Intent intent = new Intent(context, PlayVideoLibraryActivity.class);
        intent.putExtra("videoId", videoId);
        intent.putExtra("batchIds", postedTo);
        context.startActivity(intent);
    }

    /**
     * Holds the student-side launch helpers, reached as AppNavigator.stud.
     */
    public static class stud {

        /**
         * Opens the batch-wise attendance screen with the enquiry id as a Serializable Long, which
         * may be null.
         */
        public static void attSummarisedByBatch(Context context, Long enquiryId) {
            Intent intent = new Intent(context, AttendanceActivity.class);
            intent.putExtra("enquiryId", enquiryId);
            context.startActivity(intent);
        }

        /**
         * Sends the selected LMS label under "selectedLmsDto" and the tab name under "selectedTab"
         * so the test list opens on that tab.
         */
        public static void assignedTestList(Context context, LmsLabelDtoRest lmsDto, String selectedTab) {
            Intent intent = new Intent(context, TestListActivity.class);
            intent.putExtra("selectedLmsDto", lmsDto);
            intent.putExtra("selectedTab", selectedTab);
            context.startActivity(intent);
        }

        /**
         * Opens the news and events screen with no extras.
         */
        public static void newsEvent(Context context) {
            Intent i = new Intent(context, NewsEventActivity.class);
            context.startActivity(i);
        }

        /**
         * Either argument may be null. A null one is simply left out, so the receiver sees the key
         * as absent instead of present with a null value.
         */
        public static void openDownloads(Context context, LmsLabelDtoRest lmsLabelDtoRest, Batch batch) {
            Intent intent = new Intent(context, DownloadListActivity.class);
            if (lmsLabelDtoRest != null) {
                intent.putExtra("selectedLmsDto", lmsLabelDtoRest);
            }
            if (batch != null) {
                intent.putExtra("batch", batch);
            }
            context.startActivity(intent);
        }

        /**
         * Opens the full list of test results with no filter extras.
         */
        public static void openTestResultList(Context context) {
            Intent intent = new Intent(context, TestResultListActivity.class);
            context.startActivity(intent);
        }

        /**
         * Opens a single result screen, identified by ottestResultId.
         */
        public static void openTestResult(Context context, Integer ottestResultId) {
            Intent intent = new Intent(context, TestResultViewActivity.class);
            intent.putExtra("ottestResultId", ottestResultId);
            context.startActivity(intent);
        }

        /**
         * Only a test whose type equals "Section-Wise", in any case such as "section-wise", goes
         * to the general instructions screen. A null DTO, an empty type or any other type, for
         * example "Sectionwise", falls through to the older instructions screen. A non-null DTO
         * must have a non-null getOttest(), because it is dereferenced before the type is checked.
         */
        public static void startTest(Context context, OTTestAssignDTO testAssignDTO, Integer ottestResultId) {
            // Section-Wise test
            if (testAssignDTO != null && StringUtility.isNotEmpty(testAssignDTO.getOttest().getTestType())
                    && testAssignDTO.getOttest().getTestType().equalsIgnoreCase("Section-Wise")) {
                generalInstruction(context, testAssignDTO, ottestResultId);
                return;
            }

            // The older flow may receive a null dto here, because a null testAssignDTO skips the
            // section-wise branch.
            Intent intent = new Intent(context, TestInstructionsActivity.class);
            intent.putExtra("dto", testAssignDTO);
            intent.putExtra("ottestResultId", ottestResultId);
            context.startActivity(intent);
        }

        /**
         * Entry point for section-wise tests, and it uses the same "dto" and "ottestResultId" keys
         * as the older flow.
         */
        public static void generalInstruction(Context context, OTTestAssignDTO testAssignDTO, Integer ottestResultId) {
            Intent intent = new Intent(context, GeneralInstructionsActivity.class);
            intent.putExtra("dto", testAssignDTO);
            intent.putExtra("ottestResultId", ottestResultId);
            context.startActivity(intent);
        }

        /**
         * The isContinueLocalTest flag tells the test screen whether to resume progress held on
         * the device instead of starting fresh.
         */
        public static void beginTest(Context context, OTTestAssignDTO testAssignDTO, Integer ottestResultId, boolean isContinueLocalTest) {
            Intent intent = new Intent(context, BeginTestActivity.class);
            intent.putExtra("dto", testAssignDTO);
            intent.putExtra("ottestResultId", ottestResultId);
            intent.putExtra("isContinueLocalTest", isContinueLocalTest);
            context.startActivity(intent);
        }

        /**
         * Same extras as beginTest, plus the chosen language name for section-wise tests.
         */
        public static void beginSectionWiseTest(Context context, OTTestAssignDTO testAssignDTO, Integer ottestResultId, boolean isContinueLocalTest, String languageName) {
            Intent intent = new Intent(context, BeginSectionWiseTestActivity.class);
            intent.putExtra("dto", testAssignDTO);
            intent.putExtra("languageName", languageName);
            intent.putExtra("ottestResultId", ottestResultId);
            intent.putExtra("isContinueLocalTest", isContinueLocalTest);
            context.startActivity(intent);
        }

        /**
         * Picks the section-wise or the older revision screen from the flag. Both receive
         * identical extras, so the two screens must agree on the keys.
         */
        public static void testRevision(Context context, Integer ottestResultId, boolean isSectionWiseTest, String testName) {
            Intent intent = null;
            if (isSectionWiseTest) {
                intent = new Intent(context, SectionWiseRevisionActivity.class);
            } else {
                intent = new Intent(context, TestRevisionActivity.class);
            }

            intent.putExtra("ottestResultId", ottestResultId);
            // testName is sent under the key "testName".
            intent.putExtra("testName", testName);
            context.startActivity(intent);
        }

        /**
         * Sets isMyStream to false so the shared live-stream list shows all streams.
         */
        public static void openLiveStreamList(Context context) {
            Intent intent = new Intent(context, LiveStreamingListActivity.class);
            intent.putExtra("isMyStream", false);
            context.startActivity(intent);
        }

        /**
         * Sets isMyStream to true, reusing the same list screen for the user's own streams.
         */
        public static void openMyLiveStreamList(Context context) {
            Intent intent = new Intent(context, LiveStreamingListActivity.class);
            intent.putExtra("isMyStream", true);
            context.startActivity(intent);
        }

        /**
         * The file name or URL is sent under "url", which the PDF viewer reads to load the
         * document.
         */
        public static void showPdf(Context context, String urlFileName) {
            Intent i = new Intent(context, PdfViewerActivity.class);
            i.putExtra("url", urlFileName);
            context.startActivity(i);
        }
    }

    public static class openlms {

    }

}
