/*
 * Takes a test from the Exam list through its instructions and four questions, answering one
 * correctly, one wrongly, one numerically and leaving one blank. It then checks the score, the
 * percentage and the per-subject breakdown on the result screen.
 */
package net.selsavan.eisdigital.onlinetest;

import static org.junit.Assert.assertTrue;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultViewActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.TestInstructionsActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.starttest.BeginTestActivity;

import org.junit.Test;

/** A regular test from the list through its instructions and questions to the result the answers earn. */
public class RegularTestTest extends OnlineTestCase {

    @Test
    public void answersEarnTheScoreTheResultShows() {
        TestListActivity list = openTestList();
        row(list.findViewById(R.id.recyclerView), "JEE Weekly Test 1").performClick();
        TestInstructionsActivity instructions = next(TestInstructionsActivity.class);
        waitForText(instructions, "Total Questions");
        String rules = screenText(instructions);
        // The instructions show the marks per correct answer and the time limit before the test
        // begins.
        assertTrue(rules, rules.contains("4.0 Marks per correct answer.") && rules.contains("00:30:00 (hh:mm:ss)"));
        BeginTestActivity test = begin(instructions);

        question(test, "Question 1 of 4");
        option(test, 1);                       // 10 m/s: correct, +4
        pressNext(test);
        question(test, "Question 2 of 4");
        option(test, 0);                       // velocity only, displacement missed: wrong, -1
        pressNext(test);
        question(test, "Question 3 of 4");
        test.findViewById(R.id.btn6).performClick();
        test.findViewById(R.id.btn0).performClick(); // 60: correct, +4
        pressNext(test);
        question(test, "Question 4 of 4");     // left unanswered
        pressNext(test);
        // Finishing asks for confirmation before the answers are submitted.
        clickDialog("Yes");

        TestResultViewActivity result = next(TestResultViewActivity.class);
        // 4 − 1 + 4 + 0 gives 7, out of 16 for four questions at 4 marks each, and 7 / 16 is
        // 43.75%.
        waitForText(result, "You have scored 7 out of 16");
        String screen = screenText(result);
        assertTrue(screen, screen.contains("43.75%"));
        // Physics counts one correct and one wrong answer, giving 50%. Chemistry counts only the
        // question left blank, giving 0%.
        assertTrue(screen, screen.contains("Physics\nCorrect\n1\nWrong\n1\nNot Attempted\n0\nPercentage\n50%"));
        assertTrue(screen, screen.contains("Chemistry\nCorrect\n0\nWrong\n0\nNot Attempted\n1\nPercentage\n0%"));
    }
}
