/*
 * Tests of the student dashboard's left drawer, which has an expandable list of groups with
 * sub-menu items and a plain row list below it. Both tests log in as a student and wait for the
 * drawer to be filled. They then read its adapter directly. The first test clicks every child and
 * the first flat row, then compares the screen each click started with a route table. The second
 * test changes the institute record on the server before login, then checks which groups, items
 * and rows remain. The helpers actions and flatRows only read the drawer's current views, so
 * waitUntil can run them again on every poll.
 */
package net.selsavan.eisdigital.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selsavan.mobile.menu.Menu;
import com.selsavan.mobile.menu.SubMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;

/** The student's left drawer, built from the asset menu and the institute's settings. */
public class DrawerMenuTest extends AppTestCase {

    /**
     * Prefix added to the short class names in the route table, so expected values match the fully
     * qualified names that started() reports.
     */
    private static final String APP = "net.selsavan.eisdigital.";

    /** The rest actions of the drawer's sub menus. */
    private static List<String> actions(ExpandableListView menu) {
        List<String> list = new ArrayList<>();
        // The adapter can still be null before the drawer is first built. The loop guard then
        // returns an empty list instead of throwing, so waitUntil can poll this from the start.
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            // Items are collected group by group and child by child, and each is keyed by its
            // SubMenu rest action, the same key the route table uses.
            for (int c = 0; c < a.getChildrenCount(g); c++) list.add(((SubMenu) a.getChild(g, c)).getRestAction());
        }
        return list;
    }

    /** The flat rows under the groups (the separators between them carry no text). */
    private static List<String> flatRows(DynamicDashboardActivity d) {
        ViewGroup rows = d.findViewById(R.id.linLayoutNonExpandableMenus);
        List<String> names = new ArrayList<>();
        // Only even indexes are read, because menu rows and separators alternate; for example,
        // Settings, separator, Logout gives three children, and indexes 0 and 2 yield the two
        // names.
        for (int i = 0; i < rows.getChildCount(); i += 2) names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        DynamicDashboardActivity d = loginStudent();
        ExpandableListView menu = d.findViewById(R.id.ev_menu);
        // The drawer is rebuilt once the institute's settings are stored; they show the testimonials.
        waitUntil(() -> actions(menu).contains("testimonialList"));
        // Reset after login, so each started() below reflects only the drawer click just made.
        clearStarted();

        // The final assertEquals on maps ignores insertion order, but a rest action that appears
        // twice would overwrite its earlier entry here.
        Map<String, String> opened = new LinkedHashMap<>();
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // A fresh child row is built with no convertView, and its layoutMenuItem is
                // clicked as a user's tap would be.
                a.getChildView(g, c, false, null, menu).findViewById(R.id.layoutMenuItem).performClick();
                // For reConfigure the table expects null, so that item must start nothing that
                // started() reports.
                opened.put(((SubMenu) a.getChild(g, c)).getRestAction(), started());
            }
        }
        ViewGroup rows = d.findViewById(R.id.linLayoutNonExpandableMenus);
        // Row 0 of the flat list is Settings (see the last assertion), recorded under the key
        // "profile" so it matches the profile self-view route.
        rows.getChildAt(0).findViewById(R.id.layoutMenuItem).performClick();
        opened.put("profile", started());

        Map<String, String> expected = new LinkedHashMap<>();
        String[][] routes = {
                {"exam", "student.act.onlinetest.TestListActivity"}, {"result", "student.act.onlinetest.TestResultListActivity"},
                {"offlineAssignmentList", "assignment.act.AssignmentListActivity"}, {"myOfflineAssignmentList", "assignment.act.AssignmentListActivity"},
                {"attSummary", "att.report.AttSummaryActivity"}, {"batchSchedule", "student.act.StudentBatchSchedule"},
                {"LiveClasses", "livestream.LiveStreamingListActivity"}, {"myLiveClasses", "livestream.LiveStreamingListActivity"},
                {"downloadCenter", "student.act.DownloadListActivity"}, {"studyLinks", "student.act.StudyActivity"},
                {"videoLibrary", "student.act.videolibrary.VideoLibListActivity"}, {"bookmarkList", "lms.act.BookmarkListActivity"},
                {"mySubscription", "student.act.MyCoursesActivity"}, {"courseDetails", "lms.act.PdfViewerActivity"},
                {"feesSchedule", "studentbo.bo.FeesScheduleActivity"}, {"payments", "student.act.PaymentInfoActivity"},
                {"applyLeave", "student.act.LeaveForm"}, {"myLeaves", "student.act.MyLeaves"},
                {"books", "library.act.LibraryItemsAvailabilityActivity"}, {"issuedLibraryItems", "library.act.LibraryActivity"},
                {"issuedStoreItems", "library.act.StoreActivity"}, {"inbox", "base.act.InboxActivity"},
                {"newsAndEvents", "student.act.NewsEventActivity"}, {"feedbackList", "studentbo.bo.feedback.StudentFeedbackListActivity"},
                {"addFeedback", "student.act.feedback.AddFeedbackActivity"}, {"testimonialList", "testimonial.TestimonialListActivity"},
                {"changePassword", "base.act.ChangePasswordActivity"}, {"reConfigure", null}, {"about", "base.act.AboutEISActivity"},
                {"profile", "student.act.StudentProfileSelfViewActivity"}};
        // A null route stays null instead of becoming the prefix followed by "null"; for example,
        // "base.act.InboxActivity" becomes "net.selsavan.eisdigital.base.act.InboxActivity".
        for (String[] r : routes) expected.put(r[0], r[1] == null ? null : APP + r[1]);
        // Comparing the whole map fails on an extra or missing drawer item as well as on a wrong
        // route.
        assertEquals(expected, opened);
        assertEquals(Arrays.asList("Settings", "Logout"), flatRows(d));
    }

    @Test
    public void drawerFollowsTheInstituteSettings() {
        // The institute record is edited on the test server before login, so the settings the app
        // fetches already carry these changes.
        ObjectNode inst = server.institute("DEMO");
        inst.put("showAllLibStoreItems", false);
        ObjectNode app = (ObjectNode) inst.path("formConfig").path("student_app_setting");
        // These flags are set as the strings "true" and "false", not JSON booleans, while
        // showAllLibStoreItems is a real boolean.
        for (String hidden : new String[]{"hide_payment_details", "hide_apply_leave_in_app", "hide_logout_button_in_app"}) app.put(hidden, "true");
        app.put("show_testimonial", "false");

        DynamicDashboardActivity d = loginStudent();
        ExpandableListView menu = d.findViewById(R.id.ev_menu);
        // Both conditions are needed: an empty list means the drawer is not built yet, and
        // "payments" still present means the hiding settings are not yet applied.
        waitUntil(() -> !actions(menu).isEmpty() && !actions(menu).contains("payments"));

        List<String> groups = new ArrayList<>();
        for (int g = 0; g < menu.getExpandableListAdapter().getGroupCount(); g++) groups.add(((Menu) menu.getExpandableListAdapter().getGroup(g)).getName());
        // menu_stud_nolibrary.json: no Library group; Fees and Leaves lose all their items.
        assertEquals(Arrays.asList("Academics", "Live Classes", "Study", "Communication", "Account"), groups);
        assertFalse(actions(menu).contains("testimonialList"));
        // hide_logout_button_in_app removes the Logout row, leaving only Settings.
        assertEquals(Arrays.asList("Settings"), flatRows(d));
    }
}
