/*
 * Tests of the student's account screens. They cover the profile view with terms and privacy
 * popups taken from the institute record, and the two-step password change followed by logout and
 * a new login with the new password. They also check the About Us web page address. popupHtml
 * waits for the popup's HTML, reads it from the WebView shadow and closes the popup, so the next
 * click reaches the settings screen.
 */
package net.selsavan.eisdigital.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.act.AboutEISActivity;
import net.selsavan.eisdigital.base.act.ChangePasswordActivity;
import net.selsavan.eisdigital.base.act.LogoutActivity;
import net.selsavan.eisdigital.base.act.TermsAndConditionsActivity;
import net.selsavan.eisdigital.student.act.StudentProfileSelfViewActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;

/** Profile and settings, change password, about us, terms and privacy. */
public class ProfileTest extends AppTestCase {

    @Test
    public void settingsShowTheProfileAndTheInstitutesTermsAndPrivacy() {
        tapDrawer(loginStudent(), "Settings");
        StudentProfileSelfViewActivity settings = next(StudentProfileSelfViewActivity.class);
        // Polls for a value loaded from the server before the screen text is read.
        waitForText(settings, "DEMO/2024/0001");
        String text = screenText(settings);
        assertTrue(text, text.contains("student1") && text.contains("DEMO") && text.contains("Change Password"));

        click(settings, "Terms and Conditions");
        // Each link starts TermsAndConditionsActivity, which shows its content in a popup read by
        // popupHtml.
        next(TermsAndConditionsActivity.class);
        assertTrue(popupHtml().contains("By using the Demo Institute of Learning app you agree"));
        click(settings, "Privacy Policy");
        next(TermsAndConditionsActivity.class);
        assertTrue(popupHtml().contains("<h2>Privacy Policy</h2>"));

        // Without privacyPolicyHtml on the server, the next open shows a message instead of HTML.
        server.institute("DEMO").remove("privacyPolicyHtml");
        click(settings, "Privacy Policy");
        next(TermsAndConditionsActivity.class);
        waitUntil(() -> dialogText().contains("Content is not available"));
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        tapDrawer(loginStudent(), "Change Password");
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.etCurrentPwd)).setText("student@12");
        change.findViewById(R.id.btnNext).performClick();
        waitForToast("Please enter correct password");
        ((EditText) change.findViewById(R.id.etCurrentPwd)).setText("student@123");
        change.findViewById(R.id.btnNext).performClick();
        waitUntil(() -> change.findViewById(R.id.btnChange).getVisibility() == View.VISIBLE);

        ((EditText) change.findViewById(R.id.etNewPwd)).setText("asha2026");
        // "asha2026" lacks a special character, and the message shows at once, with no wait.
        change.findViewById(R.id.btnChange).performClick();
        assertEquals(View.VISIBLE, change.findViewById(R.id.tvPwdMsg).getVisibility()); // no special character
        ((EditText) change.findViewById(R.id.etNewPwd)).setText("Asha@2026");
        change.findViewById(R.id.btnChange).performClick();
        waitForToast("Password changed successfully");
        // A successful change returns to the dashboard, which is used for the logout.
        DynamicDashboardActivity again = next(DynamicDashboardActivity.class);

        tapDrawer(again, "Logout");
        waitUntil(() -> dialogText().contains("Confirm Logout?"));
        confirm();
        next(LogoutActivity.class);
        // Login with the new password must reach the dashboard.
        login("DEMO", "student1", "Asha@2026", DynamicDashboardActivity.class);
    }

    @Test
    public void aboutUsLoadsTheInstitutePage() {
        tapDrawer(loginStudent(), "About Us");
        AboutEISActivity about = next(AboutEISActivity.class);
        WebView page = about.findViewById(R.id.webViewAboutEIS);
        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The page address is built from the server host and the institute code DEMO.
        assertEquals("http://127.0.0.1:18080/upload/DEMO/static/aboutus/index.html", shadowOf(page).getLastLoadedUrl());
    }

    private static String popupHtml() {
        Dialog popup = dialogWith(R.id.tncContent);
        WebView html = popup.findViewById(R.id.tncContent);
        // The HTML is loaded asynchronously, so the shadow is polled until some data has been
        // loaded.
        waitUntil(() -> shadowOf(html).getLastLoadDataWithBaseURL() != null);
        String data = shadowOf(html).getLastLoadDataWithBaseURL().data;
        // Skipping closes the popup so later clicks reach the settings screen.
        popup.findViewById(R.id.btn_skip).performClick();
        return data;
    }
}
