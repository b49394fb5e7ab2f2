/*
 * Runs two paths through pending tests. A test left midway on the phone is submitted when another
 * test starts, and a test paused on the web resumes with its stored answers. Both go through the
 * Exam list and the OnlineTestCase steps, then check either the server's saved result or the
 * result screen.
 */
package net.selsavan.eisdigital.onlinetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultViewActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.TestInstructionsActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.starttest.BeginTestActivity;

import org.junit.Test;

/** A test left on the phone is finished before another starts; a test paused on the web resumes. */
public class PendingTestTest extends OnlineTestCase {

    @Test
    public void startingAnotherTestSubmitsTheOneLeftPending() {
        TestListActivity list = openTestList();
        ViewGroup rows = list.findViewById(R.id.recyclerView);
        row(rows, "JEE Weekly Test 1").performClick();
        BeginTestActivity test = begin(next(TestInstructionsActivity.class));
        question(test, "Question 1 of 4");
        option(test, 1);
        pressNext(test);
        question(test, "Question 2 of 4");
        // Backing out and confirming leaves the test pending on the phone with one question
        // answered.
        test.onBackPressed();
        clickDialog("Yes");

        row(rows, "Chemistry Practice Test").performClick();
        assertTrue(dialogText().contains("Pending Test \"JEE Weekly Test 1\" exist."));
        // Choosing to start the new test first submits the pending one, which the server's result
        // record then shows.
        clickDialog("START NEW");
        waitForText(next(TestInstructionsActivity.class), "Chemistry Practice Test");

        ObjectNode left = server.find("otTestResults", "otTestAssignId", 701);
        assertEquals("Finished", left.path("status").asText());
        // One correct answer at 4 marks gives 4.0. The three questions never answered count as not
        // attempted, so no wrong answer deducts marks.
        assertEquals(4.0, left.path("point").asDouble(), 0);
        assertEquals(1, left.path("totalCorrect").asInt());
        assertEquals(3, left.path("notAttempt").asInt());
    }

    @Test
    public void pausedTestResumesWithItsEarlierAnswers() {
        TestListActivity list = openTestList();
        // The Pending tab lists the test paused on the web, and its instructions offer Resume
        // rather than start.
        list.findViewById(R.id.btnPending).performClick();
        row(list.findViewById(R.id.recyclerView), "Mathematics Unit Test").performClick();
        TestInstructionsActivity instructions = next(TestInstructionsActivity.class);
        waitForText(instructions, "Resume");
        BeginTestActivity test = begin(instructions);

        question(test, "Question 1 of 3");
        ViewGroup option8 = (ViewGroup) ((ViewGroup) test.findViewById(R.id.layoutOptions)).getChildAt(1);
        // The option at position 1 was answered before the pause, so it must already show as
        // checked.
        assertTrue("the answer given before the pause", ((CompoundButton) option8.getChildAt(0)).isChecked());
        pressNext(test);
        question(test, "Question 2 of 3");
        // The numeric answer is typed with keypad keys 2 then 5.
        test.findViewById(R.id.btn2).performClick();
        test.findViewById(R.id.btn5).performClick();
        pressNext(test);
        question(test, "Question 3 of 3");
        test.findViewById(R.id.rbTrue).performClick();
        pressNext(test);
        clickDialog("Yes");

        waitForText(next(TestResultViewActivity.class), "You have scored 6 out of 6");
    }
}
