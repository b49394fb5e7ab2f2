/*
 * Drives the assignment screens end to end against the seeded test server. A student lists
 * assignments and opens or downloads their papers, then files a re-evaluation request that the
 * server checks and stores, and a teacher opens a submission for marking. Each test logs in first
 * and reaches its screen by drawer, button or a directly built activity. It then checks both the
 * visible screen text and the records the server holds afterwards.
 */
package net.selsavan.eisdigital.assignment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.tabs.TabLayout;
import com.selsavan.assignment.dto.AddAssignmentMarksDto;
import com.selsavan.assignment.dto.OfflineAssignmentAnswerDto;

import java.util.ArrayList;
import java.util.List;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.assignment.act.AssignmentListActivity;
import net.selsavan.eisdigital.assignment.act.ReevaluationRequestFormActivity;
import net.selsavan.eisdigital.assignment.act.marksentry.AssignmentMarksEntryActivity;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;
import net.selsavan.eisdigital.lms.act.PdfViewerActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** My assignments, re-evaluation request, marks entry. */
public class AssignmentTest extends AppTestCase {

    @Test
    public void assignmentCardsViewAndDownloadThePapers() throws Exception {
        DynamicDashboardActivity dashboard = loginStudent();
        tapDrawer(dashboard, "Assignment");
        AssignmentListActivity list = next(AssignmentListActivity.class);
        waitForText(list, "Kinematics Worksheet");
        String text = screenText(list);
        // Organic Chemistry Practice has to appear above Kinematics Worksheet, so the check
        // compares where each title occurs in the text rather than just whether it occurs.
        assertTrue(text.indexOf("Organic Chemistry Practice") < text.indexOf("Kinematics Worksheet"));
        // Passing the whole screen text as the message makes a failure print everything the list
        // showed.
        assertTrue(text, text.contains("Meera Iyer") && text.contains("JEE25-TS") && text.contains("Deadline\n09/11/2026 06:00 PM")
                && text.contains("Grace: 15 min") && text.contains("20"));
        View decor = list.getWindow().getDecorView();

        // The buttons are looked up inside the card found by its title, since every card carries
        // the same button ids.
        View kinematics = find(decor, "Kinematics Worksheet");
        inRow(kinematics, R.id.btnDownloadQuesPaper).performClick();
        // The question paper opens in the in-app PDF viewer, which receives a plain upload URL
        // with no token.
        String paper = startedIntent(PdfViewerActivity.class).getStringExtra("url");
        assertEquals("http://127.0.0.1:18080/upload/DEMO/assignment/1601/kinematics_questions.pdf", paper);
        assertTrue(httpGet(paper).startsWith("%PDF"));
        // The answer sheet goes out as a download whose URL carries an access_token query
        // parameter, so only the prefix is compared; fetching it checks that the server returns
        // PDF bytes for that URL.
        inRow(kinematics, R.id.btnDownloadAnswerSheet).performClick();
        String sheet = downloadedUrl();
        assertTrue(sheet, sheet.startsWith("http://127.0.0.1:18080/upload/DEMO/assignment/1601/kinematics_answers.pdf?access_token="));
        assertTrue(httpGet(sheet).startsWith("%PDF"));

        View organic = find(decor, "Organic Chemistry Practice");
        assertEquals(View.GONE, inRow(organic, R.id.btnDownloadAnswerSheet).getVisibility()); // nothing submitted yet
        inRow(organic, R.id.btnDownloadQuesPaper).performClick();
        // The practice set starts in 2030, so tapping its question paper only raises a toast
        // naming the start time instead of opening the viewer.
        assertEquals("Start time is 10/01/2030 09:00 AM", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testListAssignmentTabDownloadsTheAnswerSheet() {
        ((ObjectNode) server.institute("DEMO").path("formConfig").path("assignment_setting")).put("include_in_test", "true");
        // The flag was set on the server before login; the wait below holds until the app's own
        // stored form config reads include_in_test as true, and only then is Online Tests opened.
        DynamicDashboardActivity dashboard = loginStudent();
        waitUntil(() -> new InstFormConfigDao(dashboard).getConfigBoolean(ConfigPropName.include_in_test,
                ConfigFormName.assignment_setting, PrefHelper.get(dashboard).getInstId()));
        tapDrawer(dashboard, "Online Tests");
        TestListActivity tests = next(TestListActivity.class);
        // From the test list, the offline-assignment button leads to the same worksheet card,
        // whose answer sheet download must carry the same path and token parameter as on the
        // assignment screen.
        tests.findViewById(R.id.btnOfflineAssignment).performClick();
        waitForText(tests, "Kinematics Worksheet");
        inRow(find(tests.getWindow().getDecorView(), "Kinematics Worksheet"), R.id.btnDownloadAnswerSheet).performClick();
        assertTrue(downloadedUrl().contains("/upload/DEMO/assignment/1601/kinematics_answers.pdf?access_token="));
    }

    @Test
    public void reevaluationRequestIsCheckedStoredAndCounted() {
        DynamicDashboardActivity dashboard = loginStudent();
        // The form is given a DTO built here rather than reached by navigation, copying each mark
        // the server seeded for submission 1611.
        OfflineAssignmentAnswerDto answer = new OfflineAssignmentAnswerDto();
        answer.setSubmissionAssignmentId(1611);
        List<AddAssignmentMarksDto> marks = new ArrayList<>();
        for (JsonNode m : server.find("assignmentSubmissions", "submissionAssignmentId", 1611).path("marks")) {
            AddAssignmentMarksDto q = new AddAssignmentMarksDto();
            q.setQuestionNumber(m.path("questionNumber").asInt());
            q.setMarks(m.path("marks").floatValue());
            marks.add(q);
        }
        marks.add(new AddAssignmentMarksDto()); // a question not marked yet
        answer.setMarks(marks);
        ReevaluationRequestFormActivity form = Robolectric.buildActivity(ReevaluationRequestFormActivity.class,
                new Intent(app(), ReevaluationRequestFormActivity.class).putExtra("dto", answer)).setup().get();

        // The picker dialog lists the marks, including 14.5; its child at index 1 is question 2,
        // as the confirmation text shows.
        Dialog pick = dialogWith(R.id.layoutAllMarks);
        assertTrue(text(pick.getWindow().getDecorView()).contains("14.5"));
        ((LinearLayout) pick.findViewById(R.id.layoutAllMarks)).getChildAt(1).performClick();
        waitUntil(() -> dialogText().contains("Are you sure to reevaluate Question 2 ?"));
        // Confirming adds exactly one request row, for question 2.
        confirm();
        LinearLayout rows = form.findViewById(R.id.layoutReevalReqQuestions);
        assertEquals(1, rows.getChildCount());
        ((EditText) rows.getChildAt(0).findViewById(R.id.etExpectedMarks)).setText("6");
        ((EditText) rows.getChildAt(0).findViewById(R.id.etReason)).setText("s = 25 m matches the model answer");
        // Expected marks of 6 exceed the 5 allowed for question 2, so submitting raises an error
        // dialog and leaves the form open.
        form.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> dialogText().contains("ERROR: Expected marks of question 2 cannot be more than 5"));
        clickDialog("OK");

        ((EditText) rows.getChildAt(0).findViewById(R.id.etExpectedMarks)).setText("5");
        // With 5 the request goes through: the form finishes with result code 101, and the server
        // stores question 2 with its old 3.5 marks, expected 5.0 and the reason as typed.
        form.findViewById(R.id.btnSubmit).performClick();
        waitUntil(form::isFinishing);
        assertEquals(101, shadowOf(form).getResultCode());
        JsonNode q = server.find("reevaluationRequests", "submissionAssignmentId", 1611).path("questions").get(0);
        assertEquals("{\"questionNo\":2,\"oldMarks\":3.5,\"expectedMarks\":5.0,\"requestReason\":\"s = 25 m matches the model answer\"}", q.toString());

        // Back on the assignment list, the card counts the stored request.
        tapDrawer(dashboard, "Assignment");
        AssignmentListActivity list = next(AssignmentListActivity.class);
        waitForText(list, "1 Reevaluation Requested");
    }

    @Test
    public void teacherMarksEntryShowsPaperAnswersAndSubmission() {
        // The marks entry screen is built straight from submission id 1611, so a staff login is
        // the only setup needed.
        loginStaff("teacher1", "teacher@123");
        AssignmentMarksEntryActivity entry = Robolectric.buildActivity(AssignmentMarksEntryActivity.class,
                new Intent(app(), AssignmentMarksEntryActivity.class).putExtra("submissionId", 1611)).setup().get();
        waitForText(entry, "Submitted at\n08/11/2026 05:20 PM");
        assertTrue(screenText(entry).contains("Kinematics Worksheet"));
        TabLayout tabs = entry.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        waitForText(entry, "Page 1/1"); // the model answers beside the open tab
        // Selecting tab 0 switches the viewer to the two-page question paper, whose URL the
        // activity keeps in questionPaperUrl.
        tabs.getTabAt(0).select();
        waitForText(entry, "Page 1/2");
        assertEquals("http://127.0.0.1:18080/upload/DEMO/assignment/1601/kinematics_questions.pdf", entry.questionPaperUrl);
    }
}
