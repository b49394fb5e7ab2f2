/*
 * Hands push messages to MyFirebaseMessagingService the way Firebase delivers them, then checks
 * the notification shown, where a tap on it leads, and what is kept in the inbox store. Work runs
 * through a WorkManager instance set up for each test in the @Before method and cleared in @After.
 * Storage and configuration sync happen after onMessageReceived returns, so the tests poll for
 * them with waitUntil, while notifications are asserted at once. The second test runs the control
 * actions in order: a configuration update, a forced logout, then an ordinary message while logged
 * out.
 */
package net.selsavan.eisdigital.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.firebase.messaging.RemoteMessage;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.dao.PushNotificationHandlerService;
import net.selsavan.eisdigital.base.pojo.PushMessage;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.msg.MyFirebaseMessagingService;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A push message handed to the messaging service as the host would; NotifWorker stores it and runs the control actions. */
public class PushTest extends AppTestCase {

    /**
     * WorkManager keeps the instance androidx.startup made in the JVM's first test (bound to that test's
     * application), and under Robolectric it takes its process for a secondary one, where it runs no work.
     * NotifWorker runs as in the app's fresh main process: an instance for this test's application that
     * knows the process as the app's own.
     */
    @Before
    public void workManagerOfThisProcess() {
        // Names the current process as the default one, so WorkManager treats it as the app's main
        // process and runs queued work.
        Configuration c = new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build();
        // Installs this instance as the one WorkManager returns, bound to this test's application.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), c,
                new WorkManagerTaskExecutor(c.getTaskExecutor()), true));
    }

    @After
    public void forgetWorkManager() {
        // Clears the delegate so the next test builds its own instance instead of keeping one
        // bound to this test's application.
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * Builds the data payload the service reads: action, title, body, a timestamp in milliseconds,
     * institute and tag. A fresh service is created for each message.
     */
    private static void receive(String action, String title, String body) {
        Map<String, String> data = new HashMap<>();
        data.put("action", action);
        data.put("title", title);
        data.put("body", body);
        data.put("msgDateTime", String.valueOf(System.currentTimeMillis()));
        data.put("instituteId", "1");
        data.put("tag", "TAG_Notice");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("demo@fcm.googleapis.com").setData(data).build());
    }

    /**
     * Reads every notification posted so far from the shadow NotificationManager. They accumulate
     * across receive calls within one test.
     */
    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** The screen a tap on the notification opens. */
    private static String opens(Notification n) {
        // Returns the class name of the component that the notification's content intent would
        // launch.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /**
     * Wraps the checked IOException in an AssertionError, so the lookup can be used inside
     * waitUntil conditions and a read error fails the test.
     */
    private static List<PushMessage> inbox(PushNotificationHandlerService store) {
        try {
            return store.findInboxMessageList();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void messageIsShownAsANotificationAndStoredForTheInbox() {
        DynamicDashboardActivity dashboard = loginStudent();
        receive("ACT_NEWS_EVENT", "Science exhibition", "Register your project\nwith the class teacher");

        Notification n = notifications().get(0);
        assertEquals("Science exhibition", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Register your project\nwith the class teacher", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("net.selsavan.eisdigital.student.act.NewsEventActivity", opens(n));

        PushNotificationHandlerService store = new PushNotificationHandlerService(dashboard);
        store.open();
        waitUntil(() -> !inbox(store).isEmpty());
        PushMessage m = inbox(store).get(0);
        assertEquals("Science exhibition|Register your project\nwith the class teacher|ACT_NEWS_EVENT",
                m.getTitle() + "|" + m.getBody() + "|" + m.getAction());
        // The stored data keeps the payload's tag.
        assertTrue(m.getData(), m.getData().contains("\"TAG_Notice\""));
    }

    @Test
    public void controlActionsSyncTheConfigurationAndForceLogout() {
        DynamicDashboardActivity dashboard = loginStudent();
        InstFormConfigDao config = new InstFormConfigDao(dashboard);
        config.open();
        waitUntil(() -> config.getConfigBoolean("show_testimonial", "student_app_setting", 1)); // the dashboard's own sync is done
        ((ObjectNode) server.institute(1).path("formConfig").path("student_app_setting")).put("hide_apply_leave_in_app", "true");
        // The server now holds the changed setting but the phone does not, so a later true can
        // only come from the sync the push starts.
        assertFalse(config.getConfigBoolean("hide_apply_leave_in_app", "student_app_setting", 1));

        receive("ACT_UPDATE_CONFIGURATION", "Settings changed", "New settings");
        waitUntil(() -> config.getConfigBoolean("hide_apply_leave_in_app", "student_app_setting", 1));
        // A configuration update is silent: it posts no notification and adds no inbox entry.
        assertTrue(notifications().isEmpty());
        PushNotificationHandlerService store = new PushNotificationHandlerService(dashboard);
        store.open();
        assertTrue(inbox(store).isEmpty());

        receive("ACT_FORCE_LOGOUT", "Logged out", "Your session was closed by the institute");
        // The logout notification opens the login screen. The logout itself completes later, so it
        // is polled.
        assertEquals("net.selsavan.eisdigital.base.act.LoginActivity", opens(notifications().get(0)));
        waitUntil(() -> !PrefHelper.isUserLoggedIn(dashboard));

        // Logged out, a message's notification opens the launcher.
        receive("ACT_NEWS_EVENT", "Results declared", "See the results");
        // The logout notification is still present, so there are two. The test does not assume
        // which index holds the new one and picks it by title.
        assertEquals(2, notifications().size());
        Notification last = notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals("Results declared")
                ? notifications().get(0) : notifications().get(1);
        assertEquals("net.selsavan.eisdigital.base.act.SplashActivity", opens(last));
        waitUntil(() -> !inbox(store).isEmpty()); // and it is kept for the inbox
    }
}
