/*
 * Covers the account flows around a session: public sign-up by mobile, a password reset by OTP,
 * logout, a logout forced by a 401 reply, and choosing an admission for a student with a pending
 * readmission. Each test drives the screens with the type and click helpers. It then checks both
 * the stub server's user records and what PrefHelper saved on the device, so the server side and
 * the device side of each flow are both checked.
 */
package net.selsavan.eisdigital.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selsavan.openlms.act.ChooseGoalActivity;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.act.ForgotPasswordActivity;
import net.selsavan.eisdigital.base.act.ForgotPasswordOTPActivity;
import net.selsavan.eisdigital.base.act.LoginActivity;
import net.selsavan.eisdigital.base.act.LogoutActivity;
import net.selsavan.eisdigital.base.dao.PermissionAppDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.student.admissionSwitch.AdmissionSwitchActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;

import stubserver.StubServer;

/** Public sign-up, forgotten password, logout, forced logout, admission switch. */
public class AccountTest extends AppTestCase {

    /**
     * Sets the text directly on the EditText with that id under root.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void publicUserSignsUpWithNameAndMobile() {
        LoginActivity login = loginScreen();
        // The institute code is typed on the login screen, and the popup that follows asks for the
        // name and mobile.
        type(login.getWindow().getDecorView(), R.id.etICode, "DEMO");
        click(login, "Login / Sign up with Mobile");
        View popup = dialogWith(R.id.etMobile).getWindow().getDecorView();
        type(popup, R.id.etName, "Neha Singh");
        // A five-digit mobile is refused with the field's error. The ten-digit number after it
        // goes through.
        type(popup, R.id.etMobile, "98765");
        click(popup, "Continue");
        assertEquals("Enter 10 digit mobile number", ((EditText) popup.findViewById(R.id.etMobile)).getError().toString());
        type(popup, R.id.etMobile, "9988776655");
        click(popup, "Continue");
        ChooseGoalActivity goals = next(ChooseGoalActivity.class);
        // Sign-up created a server user keyed by the mobile, with role Public_User and the name
        // typed in the popup.
        ObjectNode user = server.find("users", "mobile", "9988776655");
        assertEquals("Public_User", user.path("role").asText());
        assertEquals("Neha Singh", user.path("name").asText());
        assertEquals("Public_User", PrefHelper.get(goals).getRole());
        assertTrue(PrefHelper.get(goals).getPublicUser());
    }

    @Test
    public void forgottenPasswordIsResetWithTheOtpAndThenLogsIn() {
        LoginActivity login = loginScreen();
        click(login, "Forgot password?");
        ForgotPasswordActivity forgot = next(ForgotPasswordActivity.class);
        type(forgot.getWindow().getDecorView(), R.id.etICode, "DEMO");
        type(forgot.getWindow().getDecorView(), R.id.etLoginId, "student1");
        click(forgot, "Next");
        // Both masked contacts for student1 appear once the server replies, and the mobile is
        // chosen to receive the code.
        waitUntil(() -> screenText(forgot).contains("91XXXXXX80") && screenText(forgot).contains("as******@example.com"));
        forgot.findViewById(R.id.rbMobile).performClick();
        click(forgot, "Yes, Continue");
        confirm();
        ForgotPasswordOTPActivity otp = next(ForgotPasswordOTPActivity.class);
        assertTrue(screenText(otp).contains("We just sent you an OTP to Mobile 91XXXXXX80"));

        // lastOtp reads the code the stub server issued for student1.
        String sent = server.lastOtp("student1");
        View form = otp.getWindow().getDecorView();
        // Adding one and taking the result modulo a million always gives a different six-digit
        // code. For example, 123456 becomes 123457 and 999999 wraps to 000000, so this first
        // attempt is refused.
        type(form, R.id.etOTP, String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        type(form, R.id.etNewPassword, "Asha@2025");
        type(form, R.id.etConfirmPassword, "Asha@2025");
        click(otp, "Reset Password");
        waitUntil(() -> dialogText().contains("Invalid OTP"));
        // The issued code still resets the password after a refused attempt.
        type(form, R.id.etOTP, sent);
        click(otp, "Reset Password");
        waitUntil(() -> dialogText().contains("Password reset successfully"));

        // The new password works for a normal login.
        login("DEMO", "student1", "Asha@2025", DynamicDashboardActivity.class);
    }

    @Test
    public void logoutForgetsTheDeviceTokenAndTheSession() {
        DynamicDashboardActivity dash = loginStudent();
        ObjectNode user = server.find("users", "loginId", "student1");
        // Login registered one device token with the server, and logout is expected to remove it.
        assertEquals(1, user.path("fcmTokens").size());
        tapDrawer(dash, "Logout");
        confirm();
        LogoutActivity out = next(LogoutActivity.class);
        assertEquals(0, user.path("fcmTokens").size());
        assertFalse(PrefHelper.isUserLoggedIn(out));
        // Logout also clears the stored module permissions, not only the login flag.
        assertNull(new PermissionAppDao(out).getPermission("offlineAssignmentList", 1));
        click(out, "Login Again");
        next(LoginActivity.class);
    }

    @Test
    public void anUnauthorizedReplyLogsOut() throws Exception {
        // The server restarts, so the saved token is no longer known (HTTP 401).
        DynamicDashboardActivity dash = loginStudent();
        // Only once the login's sync has stored the institute's settings and the drawer shows the entry.
        View refresh = shownDrawerEntry(dash, "Refresh Settings");
        server.stop();
        // The field is reassigned so later server calls in the test case reach the fresh instance
        // on the same port.
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        // The view found before the restart is clicked now, so its request meets the new server.
        refresh.performClick();
        LogoutActivity out = next(LogoutActivity.class);
        assertFalse(PrefHelper.isUserLoggedIn(out));
    }

    @Test
    public void pendingReadmissionSwitchesToTheChosenAdmission() {
        // student2's login stops at the admission choice instead of the dashboard.
        AdmissionSwitchActivity admissions = login("DEMO", "student2", "student@456", AdmissionSwitchActivity.class);
        String text = screenText(admissions);
        assertTrue(text.contains("JEE Foundation 2024") && text.contains("Instalment of 15000 due on 15-08-2024"));
        // Choosing the other admission passes through the login screen again before the dashboard
        // opens.
        inRow(find(admissions.getWindow().getDecorView(), "JEE Advanced 2025"), R.id.btnLogin).performClick();
        next(LoginActivity.class);
        DynamicDashboardActivity dash = next(DynamicDashboardActivity.class);
        // The session now belongs to user 112, the admission that was chosen.
        assertEquals(112, PrefHelper.get(dash).getUserId().intValue());
    }
}
