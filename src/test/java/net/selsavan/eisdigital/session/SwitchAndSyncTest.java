/*
 * Tests moving a student between the student dashboard and the public course dashboard, reloading
 * settings from the server, and how stored permissions and form config shape the drawer. Tests
 * change the stub server's institute and user records partway through, so the next request sees
 * the change. ShadowToast is reset before each wait on "Page Loaded", so a toast from an earlier
 * sync cannot satisfy the wait. PrefHelper is read after each switch to check the role and the
 * public-user flag.
 */
package net.selsavan.eisdigital.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selsavan.base.enums.RestActionEnum;
import com.selsavan.openlms.act.ChooseGoalActivity;
import com.selsavan.openlms.dashboard.DashboardActivity;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.dao.BatchDao;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.util.MenuManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Student/public dashboard switch, re-configure, permission and config storage. */
public class SwitchAndSyncTest extends AppTestCase {

    @Test
    public void studentSwitchesToPublicCoursesAndBack() {
        DynamicDashboardActivity dash = loginStudent();
        dash.findViewById(R.id.eis_btnPublicDashboard).performClick();
        // The switch tied a server user with the student's mobile to eisUserId 101.
        ChooseGoalActivity goals = next(ChooseGoalActivity.class);
        assertEquals("Public_User", PrefHelper.get(goals).getRole());
        ObjectNode linked = server.find("users", "eisUserId", 101);
        assertEquals("9123456780", linked.path("mobile").asText());

        // The goal screen's load-dashboard menu item opens the public dashboard.
        shadowOf(goals).clickMenuItem(R.id.menuLoadDashboard);
        DashboardActivity publicDash = next(DashboardActivity.class);
        // For the public user: drawer "Re-Configure" (open-LMS reConfigure, then its form config).
        server.institute("DEMO").put("tag", "Learn anywhere");
        ShadowToast.reset();
        tapPublicDrawer(publicDash, 5);
        // The wait covers both the toast and the new tag line in the prefs.
        waitUntil(() -> ShadowToast.showedToast("Page Loaded") && "Learn anywhere".equals(PrefHelper.get(publicDash).getInstTagLine()));
        assertEquals("Public_User", PrefHelper.get(publicDash).getRole());

        publicDash.findViewById(R.id.eis_btnStudentDashboard).performClick();
        DynamicDashboardActivity back = next(DynamicDashboardActivity.class);
        // Going back restores the Student role and clears the public flag.
        assertEquals("Student", PrefHelper.get(back).getRole());
        assertFalse(PrefHelper.get(back).getPublicUser());

        // Switching again reuses the linked public user (the student token still identifies the student).
        back.findViewById(R.id.eis_btnPublicDashboard).performClick();
        next(ChooseGoalActivity.class);
        // After the second switch there is still exactly one server user for eisUserId 101.
        assertEquals(1, server.where("users", "eisUserId", 101).size());
    }

    @Test
    public void aSwitchTheServerRefusesLeavesTheStudentOnTheStudentDashboard() {
        DynamicDashboardActivity dash = loginStudent();
        // The institute forbids the switch, so the attempt ends in a toast and neither the public
        // flag nor the switched flag is set.
        server.institute("DEMO").put("allowStudentToSwitchInPublicLMS", false);
        dash.findViewById(R.id.eis_btnPublicDashboard).performClick();
        waitForToast("Switching to the public dashboard is not allowed");
        assertFalse(PrefHelper.get(dash).getPublicUser());
        assertFalse(PrefHelper.get(dash).getIsSwitchedDashboard());
    }

    @Test
    public void refreshSettingsReloadsConfigBatchesAndVideoLibrary() {
        DynamicDashboardActivity dash = loginStudent();
        waitForToast("Page Loaded");
        ((ObjectNode) server.institute("DEMO").path("formConfig").path("student_app_setting")).put("hide_video_library_in_app", "true");
        // putArray replaces the user's batch list with one holding batch 12 only, so the refreshed
        // local batches must shrink to exactly one.
        server.find("users", "loginId", "student1").putArray("batchIds").add(12);
        ShadowToast.reset();

        tapDrawer(dash, "Refresh Settings");
        BatchDao batches = new BatchDao(dash);
        // The batch count shows that the reload stored the new batches, not only that a sync
        // finished.
        waitUntil(() -> ShadowToast.showedToast("Page Loaded") && batches.findAll(1).size() == 1);
        assertEquals("JEE 2025 Test Series", batches.findAll(1).get(0).getDisplayBatchName());
        assertTrue(new InstFormConfigDao(dash).getConfigBoolean("hide_video_library_in_app", "student_app_setting", 1));
        // The video library URL is also saved by the refresh.
        assertEquals("http://127.0.0.1:18080/vidlib", PrefHelper.get(dash).getVidLibUrl());
    }

    @Test
    public void loginStoresPermissionsAndConfigThatTheDrawerReads() {
        // Module permissions come with the login reply, the form config with the first sync.
        ((ObjectNode) server.institute("DEMO").path("formConfig").path("student_app_setting")).put("hide_logout_button_in_app", "true");
        DynamicDashboardActivity dash = loginStudent();
        // Permissions from the login reply can be read right after login, with no wait.
        assertTrue(MenuManager.isPermitted(RestActionEnum.offlineAssignmentList, dash));
        assertTrue(MenuManager.isPermitted(RestActionEnum.myOfflineAssignmentList, dash));
        // The home screen rebuilds the drawer from the stored config once the first sync has stored it.
        waitUntil(() -> drawerEntry(dash, "My Assignment") != null);
        // The config flag hides Logout, while Settings stays in the drawer.
        assertNull(drawerEntry(dash, "Logout"));
        assertNotNull(drawerEntry(dash, "Settings"));
    }
}
