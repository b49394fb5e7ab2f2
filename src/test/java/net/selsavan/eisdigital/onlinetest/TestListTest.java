/*
 * Checks the assigned-tests screen in both of its modes. In the default tab mode, the first tab
 * lists upcoming tests, Pending holds a paused test marked Paused, and Attempted holds finished
 * tests with a result button that opens the scored result. Topic mode is turned on by a flag in
 * the stub server's institute form config before the list opens. In that mode the screen first
 * lists labels, and picking one opens a second list with only that label's tests.
 */
package net.selsavan.eisdigital.onlinetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.TestResultViewActivity;

import org.junit.Test;

/** The assigned tests, by tab, and the topic mode. */
public class TestListTest extends OnlineTestCase {

    @Test
    public void tabsShowTheAssignedTestsByState() {
        TestListActivity list = openTestList();
        ViewGroup rows = list.findViewById(R.id.recyclerView);
        row(rows, "JEE Weekly Test 1");
        row(rows, "JEE Mock Test (Section-wise)");
        row(rows, "Chemistry Practice Test");
        // A paused test is left out of the first tab even though it is assigned.
        assertFalse("a paused test is pending, not upcoming", screenText(list).contains("Mathematics Unit Test"));

        list.findViewById(R.id.btnPending).performClick();
        View paused = row(rows, "Mathematics Unit Test");
        assertTrue(text(paused).contains("Paused"));

        list.findViewById(R.id.btnAttempted).performClick();
        View attempted = row(rows, "Chemistry Quick Quiz");
        // Switching tabs replaces the rows rather than adding to them, so the upcoming test is
        // gone.
        assertFalse(screenText(list).contains("JEE Weekly Test 1"));
        View result = attempted.findViewById(R.id.btnResult);
        assertEquals(View.VISIBLE, result.getVisibility());
        result.performClick();
        TestResultViewActivity view = next(TestResultViewActivity.class);
        waitForText(view, "You have scored 2 out of 2");
    }

    @Test
    public void topicModeListsTheLabelsThenTheirTests() {
        // The setting lives in the stub server's institute record, so it must be changed before
        // openTestList for the app to read it.
        ObjectNode setting = (ObjectNode) server.institute("DEMO").path("formConfig").path("test_setting");
        setting.put("allow_test_topic_based", "true");
        TestListActivity list = openTestList();
        ViewGroup labels = list.findViewById(R.id.listViewTopicBasedList);
        row(labels, "JEE Mock Test (Section-wise)");
        // Test names and topic labels share one list, and clicking a label opens a new
        // TestListActivity.
        row(labels, "Physics").performClick();

        TestListActivity physics = next(TestListActivity.class);
        assertTrue(screenText(physics).contains("Physics"));
        row(physics.findViewById(R.id.listViewTopicBasedList), "JEE Weekly Test 1");
        // The Physics list leaves out a test that the unfiltered list had.
        assertFalse(screenText(physics).contains("Chemistry Practice Test"));
    }
}
