/*
 * Checks the student's news list, the notice screen that both the list and the dashboard open, and
 * the inbox of push messages stored on the phone. Messages are written straight into the local
 * store through PushNotificationHandlerService before the inbox opens, so the inbox reads them as
 * it would after real pushes. Clicks are checked through started(), which reports the intent the
 * last action launched.
 */
package net.selsavan.eisdigital.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavan.openlms.act.NoticeViewActivity;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.act.InboxActivity;
import net.selsavan.eisdigital.base.dao.PushNotificationHandlerService;
import net.selsavan.eisdigital.student.act.NewsEventActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** News and events, the notice view, the inbox of stored push messages. */
public class NewsInboxTest extends AppTestCase {

    /**
     * Reads the HTML the notice screen last loaded into its WebView, through Robolectric's shadow,
     * so tests can match the notice's subject and text.
     */
    private static String notice(NoticeViewActivity notice) {
        return shadowOf((WebView) notice.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newsOfTheLast180DaysAreListedAndOpenInTheNoticeView() {
        tapDrawer(loginStudent(), "News and Events");
        NewsEventActivity news = next(NewsEventActivity.class);
        ListView list = news.findViewById(R.id.listViewNewsEvents);
        waitUntil(() -> list.getAdapter() != null);
        DateTimeFormatter dmy = DateTimeFormatter.ofPattern("dd/MM/yyyy");
        List<String> rows = rowTexts(list);
        // Only three news items fall within the listed window. Each row starts with the item's
        // date in dd/MM/yyyy form, computed relative to today so the test does not go stale.
        assertEquals(3, rows.size());
        assertEquals(LocalDate.now().plusDays(12).format(dmy) + " Science exhibition Students present their projects at the science"
                + " exhibition. Register your project with the class teacher.", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith(LocalDate.now().minusDays(2).format(dmy) + " Winter break"));
        // The long third item is cut short with a trailing ellipsis, which keeps its row under 300
        // characters.
        assertTrue(rows.get(2), rows.get(2).startsWith(LocalDate.now().minusDays(9).format(dmy) + " Parent-teacher meeting")
                && rows.get(2).endsWith("...") && rows.get(2).length() < 300);

        // Clicking the second row must open that item's full text in the notice view.
        rows(list).get(1).performClick();
        NoticeViewActivity notice = next(NoticeViewActivity.class);
        assertTrue(notice(notice), notice(notice).contains("Subject</span>: Winter break")
                && notice(notice).contains("Classes resume on the following Monday."));
    }

    @Test
    public void dashboardNoticeOpensTheNoticeView() {
        DynamicDashboardActivity dashboard = loginStudent();
        click(dashboard, "Institute closed on 15 August");

        NoticeViewActivity notice = next(NoticeViewActivity.class);
        assertTrue(notice(notice), notice(notice).contains("Subject</span>: Institute closed on 15 August")
                && notice(notice).contains("The institute stays closed on 15 August for Independence Day."));
        // A plain notice with nothing to start keeps its action button hidden.
        assertEquals(View.GONE, notice.findViewById(R.id.btnAction).getVisibility());
    }

    @Test
    public void inboxListsStoredMessagesOpensEachKindAndDeletesAll() {
        DynamicDashboardActivity dashboard = loginStudent();
        PushNotificationHandlerService store = new PushNotificationHandlerService(dashboard);
        store.open();
        // The messages get timestamps one second apart, newest first, and the inbox lists them in
        // that same order.
        long t = System.currentTimeMillis();
        store.savePushMessage("Notice board updated", "See the news", "ACT_NEWS_EVENT", "{\"tag\":\"TAG_Notice\"}", t - 1000, 1);
        store.savePushMessage("New lecture", "Kinematics part 2", "ACT_LECTURE", "{\"lmsLectureId\":\"7\",\"tag\":\"TAG_Lecture\"}", t - 2000, 1);
        store.savePushMessage("Update the app", "A new version is out", "ACT_UPDATE_EIS_APP", "{}", t - 3000, 1);
        store.savePushMessage("Hello", "Welcome to the new term", "ACT_Message", "{\"tag\":\"TAG_Other\"}", t - 4000, 1);
        // The force-logout message is stored but not listed, so the inbox shows four rows.
        store.savePushMessage("Logged out", "by the institute", "ACT_FORCE_LOGOUT", "{}", t - 5000, 1);

        tapDrawer(dashboard, "Inbox");
        InboxActivity inbox = next(InboxActivity.class);
        ListView list = inbox.findViewById(R.id.listViewInbox);
        List<String> titles = new ArrayList<>();
        List<String> opened = new ArrayList<>();
        // Discards any start recorded before, so each call in the loop reports only the start
        // caused by clicking that row.
        started();
        for (View row : rows(list)) {
            // Each title is the first line of the row's text followed by its type label. The label
            // is empty for the update message and the plain message.
            titles.add(text(row).split("\n")[0] + " " + ((TextView) row.findViewById(R.id.msgType)).getText());
            row.performClick();
            opened.add(String.valueOf(started()));
        }
        assertEquals(Arrays.asList("Notice board updated Notice", "New lecture Lecture", "Update the app ", "Hello "), titles);
        // A plain message opens nothing, so started() yields null and the list holds the string
        // "null".
        assertEquals(Arrays.asList("net.selsavan.eisdigital.student.act.NewsEventActivity",
                "net.selsavan.eisdigital.lms.act.LmsLectureTabViewActivity",
                "android.intent.action.VIEW market://details?id=net.selsavan.eisdigital", "null"), opened);

        // Delete-all asks for confirmation, and after it the inbox shows its empty-list text.
        shadowOf(inbox).clickMenuItem(R.id.action_del_all);
        confirm();
        assertTrue(screenText(inbox), screenText(inbox).contains("You don't have any notification"));
    }
}
