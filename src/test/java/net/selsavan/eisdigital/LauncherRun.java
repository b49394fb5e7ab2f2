package net.selsavan.eisdigital;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import net.selsavan.eisdigital.base.act.LoginActivity;
import net.selsavan.eisdigital.base.act.SplashActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app from its launcher against the replacement server, logs in as the seeded student and
 * prints what each screen shows (README: "start the app in its host").
 */
public class LauncherRun extends AppTestCase {

    @Test
    public void launcherToStudentDashboard() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        System.out.println("== Login screen ==\n" + screenText(login));
        ((EditText) login.findViewById(R.id.etICode)).setText("DEMO");
        ((EditText) login.findViewById(R.id.etLoginId)).setText("student1");
        ((EditText) login.findViewById(R.id.etPassword)).setText("student@123");
        login.findViewById(R.id.btnLogin).performClick();
        DynamicDashboardActivity dashboard = next(DynamicDashboardActivity.class);
        waitForText(dashboard, "Asha");
        System.out.println("== Student dashboard ==\n" + screenText(dashboard));
        assertTrue(screenText(dashboard).contains("Asha"));
    }
}
