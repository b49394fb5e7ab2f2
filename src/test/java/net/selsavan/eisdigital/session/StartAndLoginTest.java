/*
 * Checks what happens from app start to the dashboard. Application start reads the local settings.
 * The splash screen validates a saved session, and the server's reply code picks the welcome
 * screen's content and its exits. The debug launcher checks its two fields, and the login screen
 * handles a refused password and then an accepted one. The splash tests build SplashActivity
 * directly with Robolectric and then follow the activities it starts, in order, through next.
 */
package net.selsavan.eisdigital.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.node.ObjectNode;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.act.EISLauncherActivity;
import net.selsavan.eisdigital.base.act.LoginActivity;
import net.selsavan.eisdigital.base.act.LogoutActivity;
import net.selsavan.eisdigital.base.act.SplashActivity;
import net.selsavan.eisdigital.base.act.WelcomeMessageActivity;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.config.Values;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.util.HttpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** App start, splash validation, welcome messages, developer launcher, student login. */
public class StartAndLoginTest extends AppTestCase {

    @Test
    public void appStartLoadsLocalConfig() {
        // Application.onCreate seeds and reads the settings table.
        assertTrue(RuntimeEnvironment.getApplication() instanceof net.selsavan.eisdigital.config.Application);
        // Both the sync flag and the two HTTP timeouts come from the settings read at start.
        assertTrue(Values.config.getAutoSyncStatus());
        assertEquals(50000, HttpUtil.httpTimeoutConnect);
        assertEquals(50000, HttpUtil.httpTimeoutRead);
    }

    @Test
    public void splashValidatesSavedSessionAndGoesOnToDashboard() {
        // Not logged in -> login screen; logged in -> splashCallValidation (1201) -> dashboard.
        loginStudent();
        // With a saved session, the splash passes through the welcome and login screens before the
        // dashboard, in that order.
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(WelcomeMessageActivity.class);
        next(LoginActivity.class);
        DynamicDashboardActivity dash = next(DynamicDashboardActivity.class);
        waitForText(dash, "Hello Asha Rao");
    }

    @Test
    public void welcomeMessageFollowsEachResponseCode() {
        // The server's reply code decides the screen.
        loginStudent();
        // The toast marks the end of the login's first sync, so the user record is only changed
        // after it.
        waitForToast("Page Loaded");
        ObjectNode user = server.find("users", "loginId", "student1");

        // A splash object on the server's user record sets the reply code and text. Code 1203
        // shows the message with a NEXT button that goes to login.
        user.putObject("splash").put("responseCode", 1203).put("title", "Exams ahead").put("description", "Mock test on Sunday");
        WelcomeMessageActivity w = splash();
        assertTrue(screenText(w).contains("Mock test on Sunday"));
        click(w, "NEXT");
        next(LoginActivity.class);

        // Code 1204 offers Close, the downloaded videos and Logout, and Logout ends the session.
        user.putObject("splash").put("responseCode", 1204).put("title", "Account blocked").put("description", "Fees are overdue");
        w = splash();
        String text = screenText(w);
        assertTrue(text.contains("Fees are overdue") && text.contains("Close") && text.contains("Downloaded Videos"));
        click(w, "Logout");
        next(LogoutActivity.class);
        assertFalse(PrefHelper.isUserLoggedIn(w));

        // The student logs in again because the 1204 logout ended the session.
        loginStudent();
        // The user's splash is removed so the institute's version settings decide the next reply.
        user.remove("splash");
        // With minVersionName 2.1, the screen demands an update and offers no LATER.
        server.institute("DEMO").put("minVersionName", "2.1");
        w = splash();
        text = screenText(w);
        assertTrue(text.contains("Update required") && text.contains("UPDATE") && !text.contains("LATER"));

        // An institute-level 1205 with the minimum lowered to 1.0 gives an update that can be put
        // off, and LATER goes on to login.
        server.institute("DEMO").putObject("splash").put("responseCode", 1205).put("title", "New version").put("description", "Version 2.0 is out");
        server.institute("DEMO").put("minVersionName", "1.0");
        w = splash();
        click(w, "LATER");
        next(LoginActivity.class);

        // Code 1202 goes from the welcome screen straight to logout.
        user.putObject("splash").put("responseCode", 1202);
        splash();
        next(LogoutActivity.class);
    }

    /**
     * Starts a fresh splash and returns the welcome screen it opens, and callers follow on from
     * there.
     */
    private WelcomeMessageActivity splash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(WelcomeMessageActivity.class);
    }

    @Test
    public void developerLauncherNeedsRootUrlAndContext() {
        // A debug brand's splash opens this screen; it checks two fields, then opens the login.
        EISLauncherActivity launcher = Robolectric.buildActivity(EISLauncherActivity.class).setup().get();
        // Pressing Start with both fields empty gives the root URL toast first. Context is checked
        // only once the root URL is set.
        click(launcher, "Start");
        assertEquals("Root url is required", ShadowToast.getTextOfLatestToast());
        ((EditText) launcher.findViewById(R.id.tvEisRootUrl)).setText("http://127.0.0.1:18080");
        click(launcher, "Start");
        assertEquals("Context is required", ShadowToast.getTextOfLatestToast());
        ((EditText) launcher.findViewById(R.id.tvEISContext)).setText("/eis");
        click(launcher, "Start");
        next(LoginActivity.class);
    }

    @Test
    public void studentLogsInAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.etICode)).setText("DEMO");
        ((EditText) login.findViewById(R.id.etLoginId)).setText("student1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("wrong-pass");
        login.findViewById(R.id.btnLogin).performClick();
        // The server's refusal text appears in a dialog, and nothing is saved as logged in.
        waitUntil(() -> dialogText().contains("Invalid login id or password"));
        assertFalse(PrefHelper.isUserLoggedIn(login));

        ((EditText) login.findViewById(R.id.etPassword)).setText("student@123");
        login.findViewById(R.id.btnLogin).performClick();
        DynamicDashboardActivity dash = next(DynamicDashboardActivity.class);
        waitForText(dash, "Hello Asha Rao");
        // A successful login saves the institute code on the device and leaves the device token in
        // the server's user record.
        assertEquals("DEMO", PrefHelper.get(dash).getInstCode());
        assertEquals("DEMO_DummyFcmTokenGenerated", server.find("users", "loginId", "student1").path("fcmTokens").get(0).asText());
    }
}
