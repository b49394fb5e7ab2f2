/*
 * Tests the public learner's flows against the test server, all for the account found by its
 * mobile number. publicDashboard() gives the account a goal before login, so login lands on the
 * public dashboard instead of the goal chooser. The tests add and remove a goal, register for a
 * course through to payment, list subscriptions, open a subscribed lecture through the open LMS
 * and show the profile.
 */
package net.selsavan.eisdigital.lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selsavan.openlms.act.ChooseGoalActivity;
import com.selsavan.openlms.act.CourseFullviewActivity;
import com.selsavan.openlms.act.CourseListActivity;
import com.selsavan.openlms.act.MyProfileActivity;
import com.selsavan.openlms.act.RegistrationFormActivity;
import com.selsavan.openlms.dashboard.DashboardActivity;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.lms.act.LmsLectureTabViewActivity;
import net.selsavan.eisdigital.lms.act.MySubscriptionsActivity;
import net.selsavan.eisdigital.payment.gateway.RazorpayImplActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The public learner's goals, courses, subscriptions, LMS and profile. */
public class PublicLearnerTest extends LmsTestCase {

    private ObjectNode ravi() {
        return server.find("users", "mobile", "9876543210");
    }

    /** Ravi with goals chosen earlier: login goes straight to the public dashboard. */
    private DashboardActivity publicDashboard() {
        // Goal 601 must be present before login. Without it login opens the goal chooser, as the
        // first test shows.
        ravi().withArray("goalIds").add(601);
        return loginPublic(DashboardActivity.class);
    }

    @Test
    public void choosingAndRemovingAGoal() {
        // First login -> goal chooser -> add Physics -> "My goals" strip -> remove it again.
        ChooseGoalActivity goals = loginPublic(ChooseGoalActivity.class);
        waitUntil(() -> screenText(goals).contains("Physics") && screenText(goals).contains("Mechanics"));
        // The "My goals" strip stays hidden while the learner has no goals.
        assertEquals(View.GONE, goals.findViewById(R.id.rvMyGoals).getVisibility());
        click(goals, "Physics");
        confirm();
        waitUntil(() -> goals.findViewById(R.id.rvMyGoals).getVisibility() == View.VISIBLE);
        // Adding one goal stores exactly [601] in the account's goal list.
        assertEquals("[601]", ravi().get("goalIds").toString());
        View strip = goals.findViewById(R.id.rvMyGoals);
        waitUntil(() -> find(strip, "Physics") != null);
        // The check icon in the strip's row removes that goal. After confirming, the strip hides
        // again and the list is empty.
        inRow(find(strip, "Physics"), R.id.ivCheck).performClick();
        confirm();
        waitUntil(() -> goals.findViewById(R.id.rvMyGoals).getVisibility() == View.GONE);
        assertEquals("[]", ravi().get("goalIds").toString());
    }

    @Test
    public void courseRegistrationIsKeptAndGoesToPayment() {
        // Drawer Courses -> course page -> registration form (prefilled) -> registration kept -> payment.
        DashboardActivity dash = publicDashboard();
        // The drawer entry is chosen by position, 1 for Courses, so reordering the drawer breaks
        // this.
        tapPublicDrawer(dash, 1);
        CourseListActivity courses = next(CourseListActivity.class);
        waitForText(courses, "NEET Crash Course");
        click(courses, "JEE Main 2026 Complete Course");
        CourseFullviewActivity course = next(CourseFullviewActivity.class);
        // The course page shows the fee as the raw double text "24000.0".
        assertTrue(screenText(course).contains("24000.0"));
        course.findViewById(R.id.btnRegister).performClick();
        RegistrationFormActivity form = next(RegistrationFormActivity.class);
        EditText name = form.findViewById(R.id.etName);
        // The form fills in the account's details after it opens, so the test waits for the name
        // before reading the fields.
        waitUntil(() -> "Ravi Kumar".contentEquals(name.getText()));
        assertEquals("9876543210", ((EditText) form.findViewById(R.id.etMobileNo)).getText().toString());
        ((EditText) form.findViewById(R.id.etRemark)).setText("Weekend batch please");
        click(form, "Pay and Register");
        Intent pay = startedIntent(RazorpayImplActivity.class);
        // The payment intent carries the course ids as a string, here the single id "41". The
        // stored registration keeps them as a JSON array.
        assertEquals("41", pay.getStringExtra("courseIds"));
        // The registration is stored before payment, with the course fee as its amount and the
        // typed remark.
        JsonNode reg = server.table("openLmsRegistrations").get(0);
        assertEquals(24000.0, reg.path("amount").asDouble(), 0.01);
        assertEquals("Weekend batch please", reg.path("remark").asText());
        assertEquals("[41]", reg.get("courseIds").toString());
        // The invoice of the registration, then the billing stand-in, which answers unpaid.
        RazorpayImplActivity gateway = Robolectric.buildActivity(RazorpayImplActivity.class, pay).setup().get();
        waitUntil(() -> gateway.findViewById(R.id.layoutPage).getVisibility() == View.VISIBLE);
        assertTrue(screenText(gateway).contains("Course registration - JEE Main 2026 Complete Course"));
        // Paying here ends with "online payment is not available", and the registration stays
        // "Payment pending".
        gateway.findViewById(R.id.btnPay).performClick();
        waitUntil(() -> dialogText().contains("Online payment is not available"));
        assertEquals("Payment pending", reg.path("status").asText());
    }

    @Test
    public void subscriptionsShowPaidAmountAndStatus() {
        // Drawer Subscriptions -> the learner's lecture subscriptions.
        DashboardActivity dash = publicDashboard();
        // Position 4 in the drawer is Subscriptions.
        tapPublicDrawer(dash, 4);
        MySubscriptionsActivity subs = next(MySubscriptionsActivity.class);
        waitForText(subs, "Ray Optics");
        // A subscription row shows its status and the amount paid.
        assertTrue(screenText(subs).contains("Current") && screenText(subs).contains("299"));
    }

    @Test
    public void publicLearnerOpensASubscribedLectureThroughTheOpenLms() {
        // LMS heading -> the learner's goals -> Physics > Optics -> Ray Optics, unlocked by the subscription.
        LmsLectureTabViewActivity lec = lecture(publicDashboard(), "Physics", "Optics", "Ray Optics");
        String text = screenText(lec);
        // The lecture opens through the learner's goal path and shows as Subscribed with its items
        // and remaining views.
        assertTrue(text, text.contains("Subscribed") && text.contains("Refraction through lenses") && text.contains("3 view left"));
        // findViewById returns the first lock icon in the data list. It must be hidden, because
        // the subscription unlocks the items.
        assertEquals(View.GONE, lec.findViewById(R.id.layoutDataList).findViewById(R.id.iv_lock).getVisibility());
    }

    @Test
    public void profileShowsTheLearnersContact() {
        // MyProfileActivity (no screen starts it) shows the logged-in learner's contact.
        loginPublic(ChooseGoalActivity.class);
        // Built with no intent: the screen finds the logged-in account itself.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        waitForText(profile, "Ravi Kumar");
        assertTrue(screenText(profile).contains("9876543210") && screenText(profile).contains("ravi.kumar@example.com"));
    }
}
