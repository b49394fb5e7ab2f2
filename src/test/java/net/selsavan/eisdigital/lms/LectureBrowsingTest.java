/*
 * Covers a student browsing the LMS catalogue. Each tap on a topic starts a new topic screen of
 * the same class, titled with that topic. The taps lead down to lecture rows that show a price or
 * Free, plus a breadcrumb. Searching under a topic matches lecture names regardless of case and
 * shows a message when nothing matches. The lecture screen's counts, contents, reviews tab and
 * links to its video, note, test and all-items lists are checked. A topic push intent built by
 * InboxActivity must open the topic screen under the push's title.
 */
package net.selsavan.eisdigital.lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.act.InboxActivity;
import net.selsavan.eisdigital.lms.act.LmsLabelSearchActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureDataListActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureNotesActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureTabViewActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureTestsActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureVideosActivity;
import net.selsavan.eisdigital.lms.act.PdfViewerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The student browses topics and lectures and opens a lecture's lists. */
public class LectureBrowsingTest extends LmsTestCase {

    @Test
    public void topicsLeadToLecturesWithTheirPrice() {
        // LMS heading -> root topics -> Physics -> its child topics -> Mechanics -> lectures.
        LmsLabelSearchActivity topics = topics(loginStudent(), "Physics");
        String text = screenText(topics);
        // The root list must hold the sibling topics beside the one that is tapped next.
        assertTrue(text, text.contains("Chemistry") && text.contains("Mathematics"));
        click(topics, "Physics");
        LmsLabelSearchActivity physics = next(LmsLabelSearchActivity.class);
        waitForText(physics, "Optics");
        // next() returns the topic screen just started by the tap. Its title is the tapped topic,
        // not a fixed heading.
        assertEquals("Physics", physics.getTitle().toString());
        click(physics, "Mechanics");
        LmsLabelSearchActivity mechanics = next(LmsLabelSearchActivity.class);
        waitForText(mechanics, "Laws of Motion");
        text = screenText(mechanics);
        assertTrue(text, text.contains("Kinematics") && text.contains("Free") && text.contains("\u20B9 399"));
        // Each lecture row carries its course and root topic as a breadcrumb joined by " > ".
        assertTrue(text, text.contains("JEE Main > Physics"));
    }

    @Test
    public void searchFindsLecturesBelowTheTopicIgnoringCase() {
        LmsLabelSearchActivity topics = topics(loginStudent(), "Physics");
        ((EditText) topics.findViewById(R.id.etSearch)).setText("QUADRATIC");
        topics.findViewById(R.id.ivSearchIcon).performClick();
        waitForText(topics, "Quadratic Equations");
        String text = screenText(topics);
        // Only the matching lecture below the topic remains, marked Subscribed. Lectures and child
        // topics that do not match are gone from the screen.
        assertTrue(text, text.contains("Subscribed") && !text.contains("Kinematics") && !text.contains("Optics"));
        ((EditText) topics.findViewById(R.id.etSearch)).setText("xyz");
        topics.findViewById(R.id.ivSearchIcon).performClick();
        // A query with no match must show a message that quotes the query back.
        waitForText(topics, "Nothing matches \"xyz\"");
    }

    @Test
    public void lectureShowsItsContentsDescriptionAndReviews() {
        // The lecture screen: header, counts, every item, latest reviews, description tab.
        LmsLectureTabViewActivity lec = studentLecture("Kinematics");
        assertEquals("2", ((TextView) lec.findViewById(R.id.tvVideosCount)).getText().toString());
        assertEquals("1", ((TextView) lec.findViewById(R.id.tvNotesCount)).getText().toString());
        assertEquals("1", ((TextView) lec.findViewById(R.id.tvTestsCount)).getText().toString());
        // The total is the sum of the three counts: 2 videos + 1 note + 1 test = 4.
        assertEquals("4", ((TextView) lec.findViewById(R.id.tvCount)).getText().toString());
        String text = screenText(lec);
        // "2 view left" is the remaining view allowance shown on a limited video.
        assertTrue(text, text.contains("Free") && text.contains("Motion in a straight line") && text.contains("Kinematics summary")
                && text.contains("Aptitude Practice Set") && text.contains("2 view left"));
        ((TabLayout) lec.findViewById(R.id.tab_layout_lms)).getTabAt(1).select();
        waitForText(lec, "The projectile problems helped a lot.");
        assertEquals(View.VISIBLE, lec.findViewById(R.id.layoutDescContainer).getVisibility());
    }

    @Test
    public void videosAndTestsListsOfALecture() {
        // The counts open the lecture's video list and test list.
        LmsLectureTabViewActivity lec = studentLecture("Kinematics");
        lec.findViewById(R.id.layoutVideosCount).performClick();
        LmsLectureVideosActivity videos = next(LmsLectureVideosActivity.class);
        waitForText(videos, "Projectile motion");
        assertTrue(screenText(videos).contains("Motion in a straight line"));
        // The video list shows only videos, so the note title must be absent.
        assertTrue(!screenText(videos).contains("Kinematics summary"));
        lec.findViewById(R.id.layoutTestsCount).performClick();
        LmsLectureTestsActivity tests = next(LmsLectureTestsActivity.class);
        waitForText(tests, "Aptitude Practice Set");
    }

    @Test
    public void notesOpenInThePdfViewerAndTheDataListShowsEverything() {
        // Notes list -> a PDF note opens in the viewer; "all contents" lists every item.
        LmsLectureTabViewActivity lec = studentLecture("Kinematics");
        lec.findViewById(R.id.layoutNotesCount).performClick();
        LmsLectureNotesActivity notes = next(LmsLectureNotesActivity.class);
        waitForText(notes, "Kinematics summary");
        // Likewise, the notes list must not show videos.
        assertTrue(!screenText(notes).contains("Projectile motion"));
        click(notes, "Kinematics summary");
        Intent pdf = startedIntent(PdfViewerActivity.class);
        // Tapping a PDF note starts the viewer with the file's full address in the "url" extra.
        assertEquals("http://127.0.0.1:18080/upload/DEMO/lms/notes/kinematics_summary.pdf", pdf.getStringExtra("url"));
        // The clickable header area opens the list of every item, whatever its kind.
        lec.findViewById(R.id.layoutClickable).performClick();
        LmsLectureDataListActivity all = next(LmsLectureDataListActivity.class);
        waitForText(all, "Aptitude Practice Set");
        assertTrue(screenText(all).contains("Projectile motion") && screenText(all).contains("Kinematics summary"));
    }

    @Test
    public void topicPushOpensTheTopicsUnderItsTitle() {
        // The LMS-topic push hands its title to the topics screen (InboxActivity mend).
        loginStudent();
        // getNavigationIntent turns a push type and its JSON payload into an intent. For a topic
        // push, the screen takes its title from the payload's "title".
        Intent push = InboxActivity.getNavigationIntent(RuntimeEnvironment.getApplication(), "ACT_LMS_TOPIC", "{\"title\":\"Revision corner\"}");
        Activity topics = Robolectric.buildActivity(LmsLabelSearchActivity.class, push).setup().get();
        assertEquals("Revision corner", topics.getTitle().toString());
        waitForText(topics, "Mathematics");
    }
}
