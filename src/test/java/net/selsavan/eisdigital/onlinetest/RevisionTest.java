/*
 * Opens an attempted test's result from the Exam list's attempted tab, then its revision screen
 * from the result menu, and steps through the questions with the OnlineTestCase helpers. One test
 * reports a question's answer key as wrong and checks the server record. The other checks the
 * marks shown for each answer in a section-wise test.
 */
package net.selsavan.eisdigital.onlinetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultViewActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.revision.TestRevisionActivity;
import net.selsavan.eisdigital.student.act.onlinetest.sectionwise.revision.SectionWiseRevisionActivity;

import org.junit.Test;

/** Revision of an attempted test, question by question, and the report of a wrong answer key. */
public class RevisionTest extends OnlineTestCase {

    @Test
    public void revisionShowsTheAnswersAndReportsAWrongKey() {
        TestResultViewActivity result = attemptedResult("Chemistry Practice Test", "You have scored 2 out of 9");
        shadowOf(result).clickMenuItem(R.id.action_test_revision);
        // nextLaidOut lays the screen out before the server answers, so the pager's questions can
        // be filled in and read.
        TestRevisionActivity revision = nextLaidOut(TestRevisionActivity.class);
        question(revision, "Question 1 of 3");
        assertTrue(screenText(revision).contains("Correct"));
        pressNext(revision);
        question(revision, "Question 2 of 3");
        String screen = screenText(revision);
        // The second question was answered wrongly, and its screen shows both the value 6 and the
        // value 8.
        assertTrue(screen, screen.contains("Wrong") && screen.contains("6") && screen.contains("8"));

        // Reporting asks for confirmation, a toast then confirms it, and the server marks that
        // question result as reported.
        revision.findViewById(R.id.reportQuestion).performClick();
        clickDialog("Ok");
        waitForToast("Report Submitted..");
        assertEquals(1, server.find("otQuestionResults", "ottestQuestionResultId", 1002).path("reportStatus").asInt());
    }

    @Test
    public void sectionWiseRevisionShowsTheMarksOfEachAnswer() {
        TestResultViewActivity result = attemptedResult("JEE Mock Test (Section-wise)", "You have scored 5 out of 16");
        shadowOf(result).clickMenuItem(R.id.action_test_revision);
        SectionWiseRevisionActivity revision = nextLaidOut(SectionWiseRevisionActivity.class);
        // Section-wise captions name the section and the position within it, so the third question
        // reads as the first of Mathematics.
        question(revision, "Physics (Section A) 1 of 2");
        assertTrue(screenText(revision).contains("Marks 4 out of 4"));
        pressNext(revision);
        question(revision, "Physics (Section A) 2 of 2");
        pressNext(revision);
        question(revision, "Mathematics (Section A) 1 of 2");
        String screen = screenText(revision);
        // The Mathematics answer earns part of its marks and is labelled partially correct.
        assertTrue(screen, screen.contains("Partially Correct") && screen.contains("Marks 2 out of 4"));
    }

    /** The Exam list's attempted tab, the test's Result button, its result. */
    private static TestResultViewActivity attemptedResult(String test, String score) {
        // attemptedResult waits for the score text, so the result has arrived before the revision
        // menu is used.
        TestListActivity list = openTestList();
        list.findViewById(R.id.btnAttempted).performClick();
        row((ViewGroup) list.findViewById(R.id.recyclerView), test).findViewById(R.id.btnResult).performClick();
        TestResultViewActivity result = next(TestResultViewActivity.class);
        waitForText(result, score);
        return result;
    }
}
