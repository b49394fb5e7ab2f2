/*
 * Tests of the public user's open-LMS dashboard. Login lands on the goal chooser, and its menu
 * item opens DashboardActivity, whose sections load asynchronously, so each test polls for text
 * before it touches views. The first test checks section text and count. It then clicks the
 * courses strip, a course card, the banner and drawer entries, recording what each click started.
 * The second test changes a banner's action on the server to a bare web link and expects a toast
 * when no activity can handle it.
 */
package net.selsavan.eisdigital.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.node.ObjectNode;

import com.selsavan.openlms.act.ChooseGoalActivity;
import com.selsavan.openlms.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The public user's dashboard (sections, the courses strip) and its drawer. */
public class PublicDashboardTest extends AppTestCase {

    @Test
    public void publicUserSeesSectionsAndCoursesAndUsesTheDrawer() {
        // The seeded user has no goals yet, so the goal chooser comes first; it leads to the dashboard.
        shadowOf(loginPublic(ChooseGoalActivity.class)).clickMenuItem(R.id.menuLoadDashboard);
        DashboardActivity d = next(DashboardActivity.class);
        // Asserting before both strings are drawn would race the section loading.
        waitUntil(() -> screenText(d).contains("Class 10 Foundation") && screenText(d).contains("Learn Anywhere"));

        String screen = screenText(d);
        for (String s : new String[]{"Popular Courses", "JEE Main 2026 Complete Course", "NEET Crash Course", "Announcements",
                "Free mock test every Sunday", "Course details (PDF)", "Free Lectures"}) {
            // The message includes the whole screen text, so a failure shows what was actually
            // drawn.
            assertTrue(s + " in\n" + screen, screen.contains(s));
        }
        ViewGroup sections = d.findViewById(R.id.linLayoutContents);
        // Section indexes are used directly below: 1 holds the courses strip and its search, and 3
        // holds the banner.
        assertEquals(7, sections.getChildCount());
        assertEquals(View.VISIBLE, sections.getChildAt(3).findViewById(R.id.bannerCardView).getVisibility());
        // Reset so the opened list holds only the clicks below.
        clearStarted();

        List<String> opened = new ArrayList<>();
        sections.getChildAt(1).findViewById(R.id.tvLmsCoursesSearch).performClick();
        opened.add(started());
        ((ViewGroup) sections.getChildAt(1).findViewById(R.id.layoutLmsCourses)).getChildAt(2).performClick();
        opened.add(started());
        sections.getChildAt(3).findViewById(R.id.ivBanner).performClick();
        opened.add(started());
        // Drawer position 5 is skipped. Positions 1, 2, 3, 4 and 6 give the last five expected
        // screens, from CourseListActivity to AboutEISActivity.
        for (int position : new int[]{1, 2, 3, 4, 6}) {
            tapPublicDrawer(d, position);
            opened.add(started());
        }
        assertEquals(Arrays.asList("com.selsavan.openlms.act.CourseListActivity", "com.selsavan.openlms.act.CourseFullviewActivity",
                "net.selsavan.eisdigital.lms.act.LmsLabelSearchActivity", "com.selsavan.openlms.act.CourseListActivity",
                "net.selsavan.eisdigital.lms.act.BookmarkListActivity", "com.selsavan.openlms.act.ChooseGoalActivity",
                "net.selsavan.eisdigital.lms.act.MySubscriptionsActivity", "net.selsavan.eisdigital.base.act.AboutEISActivity"), opened);
    }

    @Test
    public void aWebsiteLinkThatNoAppOpensShowsAMessage() {
        // The first item of section 24 is the banner whose image is clicked at section index 3;
        // its link is given without a scheme.
        ObjectNode banner = (ObjectNode) server.find("dashSections", "id", 24).path("items").get(0);
        banner.put("action", "BROWSER_LINK").put("browserLink", "www.example.com/demo-institute");
        shadowOf(loginPublic(ChooseGoalActivity.class)).clickMenuItem(R.id.menuLoadDashboard);
        DashboardActivity d = next(DashboardActivity.class);
        waitUntil(() -> screenText(d).contains("Learn Anywhere"));

        // With checkActivities(true), Robolectric throws ActivityNotFoundException when no
        // activity resolves an intent. The assertion below expects the app to answer with a toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((ViewGroup) d.findViewById(R.id.linLayoutContents)).getChildAt(3).findViewById(R.id.ivBanner).performClick();
        assertEquals("Unable to open the link", ShadowToast.getTextOfLatestToast());
    }
}
