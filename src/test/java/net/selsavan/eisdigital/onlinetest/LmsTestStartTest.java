package net.selsavan.eisdigital.onlinetest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selsavan.openlms.act.NoticeViewActivity;
import com.selsavan.openlms.dashboard.DashboardActivity;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.old.TestInstructionsActivity;

import org.junit.Test;

/** A test started from a notice or an open-LMS tile is assigned on the spot, or refused with the reason. */
public class LmsTestStartTest extends OnlineTestCase {

    @Test
    public void noticeAssignsTheTestAndOpensItOrShowsWhyNot() {
        addItem("Notice Board", "NOTICE_VIEW", 5, "Chemistry Quick Quiz");
        addItem("Notice Board", "NOTICE_VIEW", 6, "Aptitude Practice Set");
        Activity dashboard = loginStudent();
        startFromNotice(dashboard, "Chemistry Quick Quiz");
        waitUntil(() -> dialogText().contains("You have already attempted Chemistry Quick Quiz 1 time(s). No more attempts are allowed."));

        startFromNotice(dashboard, "Aptitude Practice Set");
        waitForText(next(TestInstructionsActivity.class), "Aptitude Practice Set");
        assertEquals(101, server.find("otTestAssigns", "otTestId", 6).path("userId").asInt());
    }

    @Test
    public void openLmsTileAssignsTheTestToAPublicUser() {
        server.find("users", "mobile", "9876543210").withArray("goalIds").add(601);
        addItem("Announcements", "ONLINE_TEST", 6, "Aptitude Practice Set");
        click(loginPublic(DashboardActivity.class), "Aptitude Practice Set");
        waitForText(next(TestInstructionsActivity.class), "Aptitude Practice Set");
        assertEquals(201, server.find("otTestAssigns", "otTestId", 6).path("userId").asInt());
    }

    /** The notice naming the test on the dashboard's notice board; its screen's "Start Test". */
    private static void startFromNotice(Activity dashboard, String title) {
        click(dashboard, title);
        NoticeViewActivity screen = next(NoticeViewActivity.class);
        waitForText(screen, "Start Test");
        screen.findViewById(R.id.btnAction).performClick();
    }

    /** An item naming the test on the dashboard section with this title. */
    private void addItem(String section, String action, int ottestId, String title) {
        ObjectNode board = server.find("dashSections", "title", section);
        board.withArray("items").addObject().put("title", title).put("action", action).put("otTestAsignId", ottestId);
    }
}
