/*
 * Opens the results from the drawer and checks the online tab's percentages and the per-section
 * breakdown of one result. It then checks the offline tab, where an absent entry answers with a
 * dialog instead of a score.
 */
package net.selsavan.eisdigital.onlinetest;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultViewActivity;

import org.junit.Test;

/** The results list (online and offline) and a result's view per section. */
public class TestResultsTest extends OnlineTestCase {

    @Test
    public void resultsListOpensTheResultBySection() {
        Activity dashboard = loginStudent();
        tapDrawer(dashboard, "Test Results");
        TestResultListActivity results = next(TestResultListActivity.class);
        ViewGroup rows = results.findViewById(R.id.recyclerView);
        View mock = row(rows, "JEE Mock Test (Section-wise)");
        // 5 of 16 marks is 31.25%, which matches the score on the result screen.
        assertTrue(text(mock), text(mock).contains("11/08/2024") && text(mock).contains("31.25%"));
        assertTrue(text(row(rows, "Chemistry Practice Test")).contains("22.22%"));
        mock.performClick();

        TestResultViewActivity view = next(TestResultViewActivity.class);
        waitForText(view, "You have scored 5 out of 16");
        String screen = screenText(view);
        // Physics has one correct answer at +4 and one wrong at -1, giving 3 of 8. Mathematics has
        // a partial answer worth 2 and one not attempted, giving 2 of 8. Together that is 3 + 2 =
        // 5.
        assertTrue(screen, screen.contains("Physics\nSection A\nMarks \n3 / 8\nQuestions\n2\nCorrect\n1\nWrong\n1\nPartial\n0\nNot Attempted\n0"));
        assertTrue(screen, screen.contains("Mathematics\nSection A\nMarks \n2 / 8\nQuestions\n2\nCorrect\n0\nWrong\n0\nPartial\n1\nNot Attempted\n1"));

        // The offline tab fills the same recycler view, so the rows are searched again in the same
        // layout.
        results.findViewById(R.id.btnOffline).performClick();
        assertTrue(text(row(rows, "Half-Yearly Physics")).contains("78.13%"));
        View absent = row(rows, "Monthly Mathematics");
        assertTrue(text(absent).contains("Absent"));
        absent.performClick();
        // A row marked Absent gives a dialog naming the test rather than a score.
        waitUntil(() -> dialogText().contains("Result not available, student absent in Monthly Mathematics test."));
    }
}
