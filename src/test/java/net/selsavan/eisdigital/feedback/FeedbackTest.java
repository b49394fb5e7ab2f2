/*
 * Tests of the student feedback screens against the test server: the Add Feedback sheet with its
 * empty-text check and save, the student's own feedback list with replies, attachment download and
 * search, and the testimonial list for students and public users. Each test opens its screen from
 * the drawer or builds it directly. It polls for text the server supplies before asserting, and
 * several tests also read the server's stored feedback records.
 */
package net.selsavan.eisdigital.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.material.textfield.TextInputLayout;
import com.selsavan.openlms.act.ChooseGoalActivity;

import java.util.List;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.feedback.AddFeedbackActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.studentbo.bo.feedback.StudentFeedbackListActivity;
import net.selsavan.eisdigital.testimonial.TestimonialListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Giving feedback, my feedback list, testimonials. */
public class FeedbackTest extends AppTestCase {

    /**
     * Text of a seeded feedback that has an attachment; it is used to find that row for the
     * download.
     */
    private static final String CLASH = "The Physics lecture clashes with the Chemistry test on Saturday. The timetable is attached.";

    @Test
    public void feedbackIsRefusedEmptyThenSavedAndListed() {
        // The form's attach button is hidden, so a feedback goes without attachment.
        tapDrawer(loginStudent(), "Add Feedback");
        AddFeedbackActivity form = next(AddFeedbackActivity.class);
        // The form is shown inside a dialog, found by the spinner it contains.
        Dialog sheet = dialogWith(R.id.spQuickFeedback);
        Spinner quick = sheet.findViewById(R.id.spQuickFeedback);
        // The quick-feedback spinner is filled asynchronously; five entries are expected.
        waitUntil(() -> quick.getCount() == 5);
        assertEquals("Asha Rao", ((TextView) sheet.findViewById(R.id.tvStudName)).getText().toString());
        sheet.findViewById(R.id.btnSave).performClick();
        assertEquals("Please enter feedback", ((TextInputLayout) sheet.findViewById(R.id.layout_etFeedback)).getError().toString());
        // User 101 already has three feedbacks, and the refused save must not add one. The later
        // save is read as the last record of the same query.
        assertEquals(3, server.where("feedbacks", "userId", 101).size());

        // Index 2 is the option stored as "Need more doubt sessions", as the check below shows.
        quick.setSelection(2);
        ((EditText) sheet.findViewById(R.id.etFeedback)).setText("Please share the mock test schedule.");
        sheet.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> dialogText().contains("Feedback is saved"));
        List<ObjectNode> mine = server.where("feedbacks", "userId", 101);
        ObjectNode saved = mine.get(mine.size() - 1);
        assertEquals("Asha Rao", saved.path("studentName").asText());
        assertEquals("Need more doubt sessions", saved.path("quickFeedback").asText());
        assertEquals("Please share the mock test schedule.", saved.path("feedback").asText());
        // With no attachment the stored filePath is JSON null, not an empty string.
        assertTrue(saved.path("filePath").isNull());

        // Accepting the saved message must open the list and finish the form.
        clickDialog("OK");
        StudentFeedbackListActivity list = next(StudentFeedbackListActivity.class);
        waitForText(list, "Please share the mock test schedule.");
        assertTrue(form.isFinishing());
    }

    @Test
    public void myFeedbackListShowsRepliesDownloadsAttachmentsAndSearches() throws Exception {
        tapDrawer(loginStudent(), "My Feedback");
        StudentFeedbackListActivity list = next(StudentFeedbackListActivity.class);
        waitForText(list, "Please plan one more doubt session");
        String text = screenText(list);
        assertTrue(text.contains("02/12/2026 06:05 PM") && text.contains("An extra doubt session is planned for Friday at 5 PM."));
        assertTrue(text.contains("The Physics lecture clashes") && text.contains("N/A"));
        assertFalse(text.contains("Videos buffer")); // another student's feedback
        // Order is checked by position in the joined screen text: the doubt-session feedback must
        // be drawn above the clash one.
        assertTrue(text.indexOf("Please plan one more") < text.indexOf("The Physics lecture clashes"));

        // find locates the clash text view, and inRow finds the download icon in the same row.
        inRow(find(list.getWindow().getDecorView(), CLASH), R.id.ivDownload).performClick();
        clickDialog("Allow");
        String url = downloadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/upload/DEMO/feedback/1602/timetable_clash.pdf?access_token="));
        // "%PDF" is how PDF data begins, so the served bytes are the attachment itself.
        assertTrue(httpGet(url).startsWith("%PDF"));
        // The same URL with a replaced token must be refused with HTTP 401.
        assertEquals("HTTP 401", httpGet(url.replaceAll("access_token=.*", "access_token=stale")));

        shadowOf(list).clickMenuItem(R.id.search);
        Dialog search = dialogWith(R.id.etFreeText);
        ((EditText) search.findViewById(R.id.etFreeText)).setText("lecture");
        ((Spinner) search.findViewById(R.id.spReplyStatus)).setSelection(1); // Replied
        confirm();
        // Both filters apply. The clash feedback contains "lecture" but drops out under Replied,
        // the doubt-session one lacks "lecture" and drops out, and the replied thermodynamics
        // feedback stays.
        waitUntil(() -> !screenText(list).contains("The Physics lecture clashes"));
        text = screenText(list);
        assertTrue(text.contains("The recorded lectures on thermodynamics are very clear."));
        assertFalse(text.contains("Please plan one more doubt session"));
    }

    @Test
    public void testimonialsShowThePublishedOnesWithStars() {
        tapDrawer(loginStudent(), "Testimonials");
        TestimonialListActivity list = next(TestimonialListActivity.class);
        waitForText(list, "Meera K.");
        String text = screenText(list);
        // Order checked by position in the screen text: Priya, then Arjun, then Meera.
        assertTrue(text.indexOf("Priya S.") < text.indexOf("Arjun M.") && text.indexOf("Arjun M.") < text.indexOf("Meera K."));
        assertFalse(text.contains("Rahul D.")); // not published
        TextView first = find(list.getWindow().getDecorView(), "Priya S.");
        assertEquals(5.0f, ((RatingBar) inRow(first, R.id.rbRating)).getRating(), 0.01);
        // The feedback body is loaded as HTML data into a WebView, so its text is read from the
        // shadow's last loaded data.
        String html = shadowOf((WebView) inRow(first, R.id.wvFeedback)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("The weekly tests showed me exactly where I was losing marks."));
    }

    @Test
    public void publicUsersSeeTheTestimonialsToo() {
        loginPublic(ChooseGoalActivity.class);
        // As the open-LMS dashboard's TESTIMONIAL_LIST item starts it.
        TestimonialListActivity list = Robolectric.buildActivity(TestimonialListActivity.class,
                new Intent(app(), TestimonialListActivity.class)).setup().get();
        waitForText(list, "Priya S.");
    }
}
