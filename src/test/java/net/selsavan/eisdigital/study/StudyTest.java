/*
 * Drives the student's study screens against the stub server's shared files and links: the shared
 * files, topic-based file lists, the PDF viewer, shared links and the My Courses batch menu. Each
 * list test waits until the list shows the expected number of rows, because rows arrive after the
 * server reply. File lists also wait until the pull-to-refresh spinner has stopped. Texts are
 * compared whole with text(), so an assertion checks the row order as well as the content. Failure
 * cases change the stub server's data or config before the screen asks for it, then check the
 * message the app shows.
 */
package net.selsavan.eisdigital.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;


import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.lms.act.PdfViewerActivity;
import net.selsavan.eisdigital.lms.act.WebViewActivity;
import net.selsavan.eisdigital.student.act.DownloadListActivity;
import net.selsavan.eisdigital.student.act.MyCoursesActivity;
import net.selsavan.eisdigital.student.act.StudyActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The student student1 (batches JEE25-A and JEE25-TS) shares four files (data/study.json): kinematics notes (PDF)
 * and a periodic table (PNG) to view only, an algebra practice set and the test-5 solutions to download; and three
 * links: a web simulation, a Drive PDF and a previous paper (a PDF on the institute's server).
 */
public class StudyTest extends AppTestCase {

    /**
     * Base URL of institute DEMO's uploaded files on the stub server, used to build the expected
     * download and viewer URLs.
     */
    private static final String UPLOAD = "http://127.0.0.1:18080/upload/DEMO/";

    /**
     * rows is the number of records the list must show before it counts as loaded.
     */
    private static DownloadListActivity openDownloads(DynamicDashboardActivity dashboard, int rows) {
        tapDrawer(dashboard, "Downloads");
        return loaded(next(DownloadListActivity.class), rows);
    }

    private static DownloadListActivity loaded(DownloadListActivity list, int rows) {
        LinearLayout records = list.findViewById(R.id.layoutResponseRecords);
        // Waiting for refreshing to stop as well as for the count means the list is not handed
        // back in the middle of a reload.
        waitUntil(() -> records.getChildCount() == rows && !((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        return list;
    }

    /** The row of the list showing this topic or label name. */
    private static View row(DownloadListActivity list, String name) {
        // Searches only the list's record layout, so matching text elsewhere on the screen is
        // ignored.
        return row((LinearLayout) list.findViewById(R.id.layoutResponseRecords), name);
    }

    @Test
    public void studyMaterialListsTheBatchFilesShowsAnImageAndDownloadsWithTheAccessToken() throws Exception {
        DownloadListActivity list = openDownloads(loginStudent(), 4);
        // Rows run newest first by date: 13/12, 11/12, 09/12, 07/12. A description line appears
        // only for files that have one.
        assertEquals("Full test 5 - solutions\nJEE25-TS, 13/12/2026\n1.2 KB\nWorked solutions of full-length test 5.\n"
                + "Algebra practice set 1\nJEE25-A, 11/12/2026\n0.2 KB\n"
                + "Periodic table\nJEE25-A, 09/12/2026\n0.1 KB\n"
                + "Kinematics - class notes\nJEE25-A, 07/12/2026\n1.3 KB\nNotes of the lectures on motion in one and two dimensions, with solved examples.\n",
                text(list.findViewById(R.id.layoutResponseRecords)));

        // For a view-only image, the row's button opens the image in a popup window.
        row(list, "Periodic table").findViewById(R.id.imageButtonDownload).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's loading indicator hides once the image request ends, and the toast check
        // rules out the failure message.
        waitUntil(() -> popup.getContentView().findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(popup.isShowing());
        assertNotEquals("Failed to load image", ShadowToast.getTextOfLatestToast());

        // A downloadable file asks for permission first, and Allow starts the download.
        row(list, "Algebra practice set 1").performClick();
        dialogWith(R.id.btnAllow).findViewById(R.id.btnAllow).performClick();
        String url = downloadedUrl();
        // The download URL carries the session's access token as a query parameter.
        assertEquals(UPLOAD + "share/worksheets/algebra_practice_set_1.txt?access_token=" + PrefHelper.get(list).getAccessToken(), url);
        assertTrue(httpGet(url).startsWith("Algebra practice set 1\n"));
        // Cutting after the first '=' keeps the URL up to "access_token=", so only the token is
        // swapped. The server answers the unknown token with 401.
        assertEquals("HTTP 401", httpGet(url.substring(0, url.indexOf('=') + 1) + "not-a-session"));
    }

    @Test
    public void topicBasedStudyMaterialListsTopicsThenTheFilesOfTheChosenTopic() {
        ((ObjectNode) server.institute("DEMO").path("formConfig").path("lms_module_setting")).put("allow_study_material_topic_based", "true");
        DownloadListActivity topics = openDownloads(loginStudent(), 3);
        assertEquals("Physics\nChemistry\nMathematics\n", text(topics.findViewById(R.id.layoutResponseRecords)));

        row(topics, "Physics").performClick();
        // The chosen topic opens a second list of two records, headed by the topic's name.
        DownloadListActivity physics = loaded(next(DownloadListActivity.class), 2);
        assertEquals("Physics", ((TextView) physics.findViewById(R.id.selectedLabelName)).getText().toString());
        // Only the file tied to Physics remains.
        assertEquals("Mechanics\nPhysics\nFull test 5 - solutions\nJEE25-TS, 13/12/2026\n1.2 KB\nWorked solutions of full-length test 5.\n",
                text(physics.findViewById(R.id.layoutResponseRecords)));
    }

    @Test
    public void aViewOnlyPdfOpensInThePdfViewerWithItsPageCount() {
        DownloadListActivity list = openDownloads(loginStudent(), 4);
        // For a view-only PDF, the same button opens the in-app PDF viewer.
        row(list, "Kinematics - class notes").findViewById(R.id.imageButtonDownload).performClick();
        PdfViewerActivity viewer = next(PdfViewerActivity.class);
        TextView pageNo = viewer.findViewById(R.id.tvPageNo);
        // The page counter shows that the three-page PDF has loaded.
        waitUntil(() -> pageNo.getText().toString().equals("Page 1/3"));
        // The viewer is given the plain upload URL, with no access token.
        assertEquals(UPLOAD + "share/notes/kinematics_notes.pdf", viewer.getIntent().getStringExtra("url"));
    }

    @Test
    public void courseDetailsOpenTheInstitutesPdf() {
        tapDrawer(loginStudent(), "Course Details");
        PdfViewerActivity viewer = next(PdfViewerActivity.class);
        assertEquals(UPLOAD + "static/course/course_details.pdf", viewer.getIntent().getStringExtra("url"));
        // The course details PDF has one page.
        waitUntil(() -> ((TextView) viewer.findViewById(R.id.tvPageNo)).getText().toString().equals("Page 1/1"));
    }

    @Test
    public void aPdfTheServerLacksStopsTheViewerAndSaysSo() {
        ((ObjectNode) server.institute("DEMO").path("formConfig").path("common_setting")).put("course_details_filepath", "static/course/brochure_2027.pdf");
        tapDrawer(loginStudent(), "Course Details");
        PdfViewerActivity viewer = next(PdfViewerActivity.class);
        waitUntil(() -> !((SwipeRefreshLayout) viewer.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // Once refreshing ends, the page counter holds the server's error instead of a page count.
        assertEquals("ERROR: File not found", ((TextView) viewer.findViewById(R.id.tvPageNo)).getText().toString());
    }

    /**
     * Opens Study Links and waits until the adapter holds all three shared links.
     */
    private static ListView openStudyLinks() {
        tapDrawer(loginStudent(), "Study Links");
        ListView links = next(StudyActivity.class).findViewById(R.id.listViewStudyItems);
        waitUntil(() -> links.getAdapter() != null && links.getAdapter().getCount() == 3);
        return links;
    }

    @Test
    public void studyLinksListTheSharedLinksAndAWebLinkOpensInTheBrowser() {
        ListView links = openStudyLinks();
        // Links run newest first, and only the web simulation's row has a description.
        assertEquals("JEE Main 2024 paper 1\nJEE25-TS, 12/12/2026\n", text(rows(links).get(0)));
        assertEquals("NCERT Chemistry part 1\nJEE25-A, 10/12/2026\n", text(rows(links).get(1)));
        assertEquals("Projectile motion - interactive simulation\nJEE25-A, 08/12/2026 \n Change the launch angle and speed and watch how"
                + " the range and height change.\n", text(rows(links).get(2)));

        rows(links).get(2).performClick();
        // A plain web link leaves the app through an ACTION_VIEW intent with the link as its data.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://phet.colorado.edu/en/simulations/projectile-motion", browser.getDataString());
    }

    @Test
    public void aSharedPdfLinkOpensInTheInAppWebView() {
        rows(openStudyLinks()).get(0).performClick();
        WebViewActivity web = next(WebViewActivity.class);
        waitUntil(() -> shadowOf(web.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl() != null);
        // A PDF link is wrapped in the Google Docs viewer URL and loaded into the app's web view.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + UPLOAD + "share/links/jee_main_2024_paper1.pdf",
                shadowOf(web.<android.webkit.WebView>findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aSharedPdfTheServerNoLongerHasIsReportedAndTheWebViewCloses() {
        ((ObjectNode) server.db().path("study").path("links").get(2)).put("bloglink", "/upload/DEMO/share/links/jee_main_2023_paper1.pdf");
        rows(openStudyLinks()).get(0).performClick();
        WebViewActivity web = next(WebViewActivity.class);
        // The web view activity finishes on its own after the failed load.
        waitUntil(web::isFinishing);
        assertEquals("ERROR: Page not found", ShadowToast.getTextOfLatestToast());
    }

    private static MyCoursesActivity openMyCourses(DynamicDashboardActivity dashboard) {
        // The batch rows offer their menu once the video library is known.
        waitUntil(() -> PrefHelper.get(dashboard).getVidLibUrl() != null && !PrefHelper.get(dashboard).getVidLibUrl().isEmpty());
        tapDrawer(dashboard, "My Courses");
        MyCoursesActivity courses = next(MyCoursesActivity.class);
        // The three sections become visible only after their data arrives.
        waitUntil(() -> courses.findViewById(R.id.parentLayoutLmsSubscription).getVisibility() == View.VISIBLE
                && courses.findViewById(R.id.parentLayoutCourses).getVisibility() == View.VISIBLE
                && courses.findViewById(R.id.parentLayoutBatches).getVisibility() == View.VISIBLE);
        return courses;
    }

    private static DownloadListActivity batchDownloads(MyCoursesActivity courses, String batch, int rows) {
        ((View) find(courses.findViewById(R.id.linLayoutBatches), batch).getParent()).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Selects itemDataDownlaod by calling the popup's click listener with that item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.itemDataDownlaod));
        return loaded(next(DownloadListActivity.class), rows);
    }

    @Test
    public void myCoursesShowCoursesBatchesAndSubscriptionsAndABatchsStudyMaterial() {
        MyCoursesActivity courses = openMyCourses(loginStudent());
        assertEquals("JEE Foundation 2025\nJEE Test Series 2025\n", text(courses.findViewById(R.id.linLayoutCourses)));
        assertEquals("JEE25-A\nJEE25-TS\n", text(courses.findViewById(R.id.linLayoutBatches)));
        String subscriptions = text(courses.findViewById(R.id.linLayoutLmsSubscription));
        // Subscriptions are checked by their first entry and one later entry, not in full.
        assertTrue(subscriptions, subscriptions.startsWith("Quadratic Equations\n") && subscriptions.contains("Ray Optics\n"));

        DownloadListActivity testSeries = batchDownloads(courses, "JEE25-TS", 1);
        // JEE25-TS's material holds one file, the test-5 solutions.
        assertTrue(text(testSeries.findViewById(R.id.layoutResponseRecords)).startsWith("Full test 5 - solutions\nJEE25-TS, 13/12/2026\n"));
    }

    @Test
    public void aBatchTheStudentHasLeftIsRefusedByTheServer() {
        MyCoursesActivity courses = openMyCourses(loginStudent());
        // The user's batch list loses an entry after My Courses has loaded, so the screen still
        // offers the batch row while the server's reply for it becomes the refusal below.
        ArrayNode batchIds = (ArrayNode) server.user(101).get("batchIds");
        batchIds.remove(1);
        DownloadListActivity list = batchDownloads(courses, "JEE25-TS", 1);
        // The refusal is shown as a single record with the server's message.
        assertEquals("Sorry! Having trouble finding records\nERROR: You are not in this batch\n",
                text(list.findViewById(R.id.layoutResponseRecords)));
    }
}
