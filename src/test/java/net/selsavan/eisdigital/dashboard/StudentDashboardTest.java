/*
 * Tests of the student home built by DynamicDashboardActivity. It has seven sections inside
 * linLayoutContents: slider, notice board, tile grid, banner, horizontal list, a two-row block,
 * and the learning-topics strip. The tests cover what every tappable item starts, the grid cache,
 * bottom navigation and the page-help dialog. dashboard() logs in, polls until all sections are
 * drawn, then resets the record of started screens. opens() pairs a click with started(), and
 * tests compare the collected results, in click order, with expected activity names or VIEW
 * intents with their URLs.
 */
package net.selsavan.eisdigital.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.selsavan.openlms.dao.DashboardContentItemDao;
import com.selsavan.openlms.dto.OpenLmsDashContentItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Student home, its tile/banner/notice actions, bottom navigation, page help. */
public class StudentDashboardTest extends AppTestCase {

    /**
     * Prefix joined to short class names so expected values match fully qualified names.
     */
    private static final String APP = "net.selsavan.eisdigital.";

    /** Logs in and waits until every section and the LMS topics strip are drawn. */
    private static DynamicDashboardActivity dashboard() {
        DynamicDashboardActivity d = loginStudent();
        ViewGroup sections = d.findViewById(R.id.linLayoutContents);
        // The section count alone could pass before the topics load, so the last section's
        // progress bar must also be gone and a topic name must be on screen.
        waitUntil(() -> sections.getChildCount() == 7
                && sections.getChildAt(6).findViewById(R.id.progressBar).getVisibility() == View.GONE
                && screenText(d).contains("Mathematics"));
        // Reset here so a test's first opens() sees only its own click.
        clearStarted();
        return d;
    }

    /**
     * Indexes follow the section order: 0 slider, 1 notices, 2 grid, 3 banner, 4 horizontal list,
     * 5 rows, 6 topics.
     */
    private static View section(DynamicDashboardActivity d, int index) {
        return ((ViewGroup) d.findViewById(R.id.linLayoutContents)).getChildAt(index);
    }

    /** Taps the view and tells what the app started. */
    private static String opens(View v) {
        v.performClick();
        // Returns null when the click started nothing; the banner check at the end relies on this.
        return started();
    }

    @Test
    public void homeShowsEverySectionAndCachesTheGrid() {
        DynamicDashboardActivity d = dashboard();
        String screen = screenText(d);
        for (String s : new String[]{"Hello Asha Rao", "My Learning Topics", "Physics", "Chemistry", "Mathematics",
                "Notice Board", "Institute closed on 15 August", "Unit test 3 results declared", "Course details (PDF)",
                "Popular Lectures", "Watch and Learn"}) {
            assertTrue(s + " in\n" + screen, screen.contains(s));
        }
        assertEquals(3, ((ViewPager2) section(d, 0).findViewById(R.id.viewpager)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, section(d, 3).findViewById(R.id.bannerCardView).getVisibility());
        assertEquals(3, ((ViewGroup) section(d, 4).findViewById(R.id.layoutHorizontal)).getChildCount());
        assertEquals(2, ((ViewGroup) section(d, 5).findViewById(R.id.layoutRow1)).getChildCount());
        assertEquals(2, ((ViewGroup) section(d, 5).findViewById(R.id.layoutRow2)).getChildCount());
        // Thirteen tiles; the cache check below expects the same count.
        assertEquals(13, ((GridView) section(d, 2).findViewById(R.id.gridView)).getAdapter().getCount());

        // The grid is kept in SQLite in server order (the testimonial section, answered last, keeps it).
        List<String> cached = new ArrayList<>();
        // Each cached row is turned into "action:title", for example "GRID_ATTENDANCE:Attendance",
        // so the order can be checked against the grid.
        for (OpenLmsDashContentItem i : new DashboardContentItemDao(d).findAll()) cached.add(i.getContentAction() + ":" + i.getTitle());
        assertEquals(13, cached.size());
        // The first and last cached rows match the first and last grid tiles, Attendance and LMS,
        // which shows server order is kept.
        assertEquals("GRID_ATTENDANCE:Attendance", cached.get(0));
        assertEquals("GRID_LMS:LMS", cached.get(12));
    }

    @Test
    public void emptyAndUnknownSectionsAreLeftOut() {
        // The banner has nothing to show, and the courses strip is a section the student home does not draw.
        server.find("dashSections", "id", 4).withArray("items").removeAll();
        // Offering the courses strip to students must still not draw it, so "Popular Courses"
        // stays off screen.
        server.find("dashSections", "id", 22).put("audience", "Student");
        DynamicDashboardActivity d = dashboard();
        // The empty banner stays in place as GONE rather than being removed, so index 4 is still
        // the horizontal list.
        assertEquals(View.GONE, section(d, 3).getVisibility());
        assertEquals(View.VISIBLE, section(d, 4).getVisibility());
        assertTrue(screenText(d).contains("Popular Lectures"));
        assertTrue(!screenText(d).contains("Popular Courses"));
    }

    @Test
    public void eachGridTileOpensItsScreen() {
        DynamicDashboardActivity d = dashboard();
        GridView grid = section(d, 2).findViewById(R.id.gridView);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each tile is built fresh with no convertView; its title and its click come from the
            // same view.
            View tile = grid.getAdapter().getView(i, null, grid);
            opened.add(((TextView) tile.findViewById(R.id.tvTitle)).getText() + " -> " + opens(tile));
        }
        assertEquals(Arrays.asList(
                "Attendance -> " + APP + "att.report.AttSummaryActivity",
                "Exams -> " + APP + "student.act.onlinetest.TestListActivity",
                "Results -> " + APP + "student.act.onlinetest.TestResultListActivity",
                "Study Material -> " + APP + "student.act.DownloadListActivity",
                "Study Links -> " + APP + "student.act.StudyActivity",
                "Video Library -> " + APP + "student.act.videolibrary.VideoLibListActivity",
                "Live Classes -> " + APP + "livestream.LiveStreamingListActivity",
                "Batch Schedule -> " + APP + "student.act.StudentBatchSchedule",
                "Payments -> " + APP + "student.act.PaymentInfoActivity",
                "Inbox -> " + APP + "base.act.InboxActivity",
                "Feedback -> " + APP + "student.act.feedback.AddFeedbackActivity",
                "Library -> " + APP + "library.act.LibraryItemsAvailabilityActivity",
                "LMS -> " + APP + "lms.act.LmsLabelSearchActivity"), opened);
    }

    @Test
    public void sliderNoticeBannerAndScrollItemsOpenTheirScreens() {
        DynamicDashboardActivity d = dashboard();
        ViewPager2 slider = section(d, 0).findViewById(R.id.viewpager);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> pages = (RecyclerView.Adapter<RecyclerView.ViewHolder>) slider.getAdapter();
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < pages.getItemCount(); i++) {
            // A page holder is created and bound for every position, so all pages are clicked
            // although only one is on screen.
            RecyclerView.ViewHolder page = pages.createViewHolder((ViewGroup) slider.getChildAt(0), 0);
            pages.bindViewHolder(page, i);
            opened.add(opens(page.itemView.findViewById(R.id.ivSliderImage)));
        }
        ViewGroup notices = section(d, 1).findViewById(R.id.layoutNoticeBoard);
        // The notice rows give the fourth to seventh expected entries: two notice views, the PDF
        // viewer and the testimonial list.
        for (int i = 0; i < notices.getChildCount(); i++) opened.add(opens(notices.getChildAt(i)));
        opened.add(opens(((ViewGroup) section(d, 4).findViewById(R.id.layoutHorizontal)).getChildAt(0)));
        ViewGroup row2 = section(d, 5).findViewById(R.id.layoutRow2);
        opened.add(opens(((ViewGroup) section(d, 5).findViewById(R.id.layoutRow1)).getChildAt(0)));
        opened.add(opens(row2.getChildAt(0)));
        // A live class opens once the server lets the student join.
        row2.getChildAt(1).performClick();
        // A one-element array lets the lambda store the first non-null started() value for use
        // after the wait.
        String[] live = new String[1];
        waitUntil(() -> (live[0] = started()) != null);
        opened.add(live[0]);
        assertEquals(Arrays.asList(
                "com.selsavan.openlms.act.NoticeViewActivity",
                APP + "lms.act.LmsLabelSearchActivity",
                "android.intent.action.VIEW https://www.example.com/demo-institute",
                "com.selsavan.openlms.act.NoticeViewActivity",
                "com.selsavan.openlms.act.NoticeViewActivity",
                APP + "lms.act.PdfViewerActivity",
                APP + "testimonial.TestimonialListActivity",
                APP + "lms.act.LmsLectureTabViewActivity",
                APP + "lms.act.PlayLmsVideoActivity1",
                "android.intent.action.VIEW https://www.example.com/demo-institute/formula-sheet",
                APP + "livestream.RtmpPlayLiveActivity"), opened);

        // The banner's online test is not offered to students yet.
        assertNull(opens(section(d, 3).findViewById(R.id.ivBanner)));
        assertEquals("Sorry! Development in progress, Online Test", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomNavigationOpensItsScreens() {
        // Uses loginStudent directly, not dashboard(), so these clicks do not wait for the
        // sections to load.
        DynamicDashboardActivity d = loginStudent();
        clearStarted();
        List<String> opened = new ArrayList<>();
        // menu_settings is expected to open the profile self-view, not a separate settings screen.
        for (int id : new int[]{R.id.menu_study_material, R.id.menu_exam, R.id.menu_my_batch_schedule, R.id.menu_settings}) {
            opened.add(opens(d.findViewById(id)));
        }
        assertEquals(Arrays.asList(APP + "student.act.DownloadListActivity", APP + "student.act.onlinetest.TestListActivity",
                APP + "student.act.StudentBatchSchedule", APP + "student.act.StudentProfileSelfViewActivity"), opened);
    }

    @Test
    public void pageHelpShowsTheDashboardHelpAndLeadsToContact() {
        DynamicDashboardActivity d = loginStudent();
        clearStarted();
        d.findViewById(R.id.ivPageHelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals(d.getString(R.string.page_help_dashboard_title), ((TextView) help.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(d.getString(R.string.page_help_dashboard_desc), ((TextView) help.findViewById(R.id.tvDesc)).getText().toString());
        // Closing must dismiss the dialog, so it is opened again below for the contact check.
        help.findViewById(R.id.btnCloseBottom).performClick();
        assertTrue(!help.isShowing());

        d.findViewById(R.id.ivPageHelp).performClick();
        help = ShadowDialog.getLatestDialog();
        // The contact button both starts the About screen and dismisses the help dialog.
        assertEquals(APP + "base.act.AboutEISActivity", opens(help.findViewById(R.id.btnContactBottom)));
        assertTrue(!help.isShowing());
    }
}
