/*
 * Drives one section-wise online test through the student screens from start to finish. It picks
 * the test from the list, switches the general instructions to Hindi, answers four questions
 * across two sections, and checks the marks on the result screen. Each step depends on the one
 * before, because only the preceding click leads to the next activity that the shared next helpers
 * pick up. The marks traced below add up to 9 of 16.
 */
package net.selsavan.eisdigital.onlinetest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuBuilder;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultViewActivity;
import net.selsavan.eisdigital.student.act.onlinetest.sectionwise.GeneralInstructionsActivity;
import net.selsavan.eisdigital.student.act.onlinetest.sectionwise.starttest.BeginSectionWiseTestActivity;

import org.junit.Test;

/** A section-wise test taken in the language chosen on its general instructions. */
public class SectionWiseTestTest extends OnlineTestCase {

    @Test
    public void sectionsInTheChosenLanguageEarnTheirMarks() {
        TestListActivity list = openTestList();
        row(list.findViewById(R.id.recyclerView), "JEE Mock Test (Section-wise)").performClick();
        GeneralInstructionsActivity instructions = next(GeneralInstructionsActivity.class);
        waitForText(instructions, "Language: English");
        // The options menu is built by hand and passed to the activity, so the language submenu
        // exists without a toolbar being drawn.
        MenuBuilder menu = new MenuBuilder(instructions);
        instructions.onCreateOptionsMenu(menu);
        // The next assertion expects the second entry of the language submenu to switch the screen
        // to Hindi.
        MenuItem hindi = menu.findItem(R.id.menu_selected).getSubMenu().getItem(1);
        instructions.onOptionsItemSelected(hindi);
        assertTrue(screenText(instructions).contains("Language: Hindi"));
        // The instructions label and the HTML loaded into the instructions web view must both
        // follow the switch.
        assertTrue(shown(instructions.findViewById(R.id.webViewInstructions)).contains("इस परीक्षा में दो खंड हैं"));
        // The terms box is ticked before the start button is pressed. The start click goes to the
        // parent view, which holds the button's label.
        instructions.findViewById(R.id.cbTnc).performClick();
        ((View) instructions.findViewById(R.id.tvBtnStartTxt).getParent()).performClick();
        clickDialog("Yes");

        BeginSectionWiseTestActivity test = nextLaidOut(BeginSectionWiseTestActivity.class);
        question(test, "Physics (Section A) 1 of 2");
        // The question HTML is in Hindi, so the language chosen on the instructions screen carries
        // into the test.
        assertTrue(shown(test.findViewById(R.id.wvQuestion)).contains("कार्य का SI मात्रक है"));
        option(test, 1);                       // Joule: +4
        pressNext(test);
        question(test, "Physics (Section A) 2 of 2");
        test.findViewById(R.id.btn1).performClick();
        // The answer is entered with the keypad digit buttons, one press per digit.
        test.findViewById(R.id.btn5).performClick(); // 15, not 20: -1
        pressNext(test);
        question(test, "Mathematics (Section A) 1 of 2");
        option(test, 0);
        option(test, 1);                       // 2 and 3 of the primes 2, 3, 5: partial, 2 x 1
        pressNext(test);
        question(test, "Mathematics (Section A) 2 of 2");
        test.findViewById(R.id.rbTrue).performClick(); // +4
        pressNext(test);
        // The last Next asks whether to submit, and Yes confirms it.
        clickDialog("Yes");

        TestResultViewActivity result = next(TestResultViewActivity.class);
        // Physics scores 4 - 1 = 3 of 8 and Mathematics scores 2 + 4 = 6 of 8, so the total is 9
        // of 16.
        waitForText(result, "You have scored 9 out of 16");
        String screen = screenText(result);
        // 9 / 16 = 56.25%, which the result screen shows beside the score.
        assertTrue(screen, screen.contains("56.25%"));
        assertTrue(screen, screen.contains("Physics\nSection A\nMarks \n3 / 8"));
        assertTrue(screen, screen.contains("Mathematics\nSection A\nMarks \n6 / 8\nQuestions\n2\nCorrect\n1\nWrong\n0\nPartial\n1"));
    }

    /** The HTML a web view was given. */
    static String shown(WebView view) {
        // Reads the data of the last loadDataWithBaseURL call, as recorded by the Robolectric
        // shadow.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }
}
