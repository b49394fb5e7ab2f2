package net.selsavan.eisdigital;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.mobile.dto.RestLoginResponseDto;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.selsavan.eisdigital.base.act.LoginActivity;
import net.selsavan.eisdigital.base.act.SplashActivity;
import net.selsavan.eisdigital.base.service.LoginService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.master.MasterService;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh replacement server on 127.0.0.1:18080 (the port the brand strings name)
 * for each test, the library content providers started as the host starts them, and the steps a user takes
 * from screen to screen (by the text the views show, as a user finds them). A tall screen, so the lists
 * show all their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServerAndProviders() throws Exception {
        freshProcess();
        server = new StubServer().start(StubServer.DEFAULT_PORT);
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "net.selsavan.eisdigital.androidx-startup");
        Robolectric.setupContentProvider(com.google.firebase.provider.FirebaseInitProvider.class, "net.selsavan.eisdigital.firebaseinitprovider");
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "net.selsavan.eisdigital.com.squareup.picasso");
    }

    /**
     * Each test starts as a fresh install would: the app's static caches (preferences, the database handle,
     * home sections) would still hold the previous test's session in this JVM, so they are dropped here; the
     * billing stand-in answers unpaid.
     */
    private static void freshProcess() throws Exception {
        for (String f : new String[]{"helper", "db"}) {
            java.lang.reflect.Field field = net.selsavan.eisdigital.db.BaseService.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        PrefHelper.removeSharedPreferences(app().getSharedPreferences(PrefHelper.getAppPref(app()), Context.MODE_PRIVATE));
        net.selsavan.eisdigital.student.dashboard.home.FragmentHome.contentTypes = null;
        net.selsavan.eisdigital.student.dashboard.home.FragmentHomeService.cachedData.clear();
        com.selsavan.openlms.dashboard.home.FragmentHome.contentTypes = null;
        com.razorpay.PaidCheckout.answer(null);
    }

    /**
     * Stops the server, then lets the app's background tasks still running finish: they would otherwise cache this
     * test's session (PrefHelper) while the next test starts, or post their results into it. The pool must stay idle
     * for a while, as a finishing task hands the next queued one to another thread.
     */
    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int idle = 0, polls = 1000; idle < 5 && polls-- > 0; ) {
            idle = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() ? 0 : idle + 1;
            Thread.sleep(10);
        }
    }

    /** The app's Application. */
    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    // ---- sessions ----------------------------------------------------------------------------------

    /** Launcher -> the login screen. */
    protected static LoginActivity loginScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return next(LoginActivity.class);
    }

    /** Launcher -> login screen -> the seeded student's login -> the student dashboard, as the app joins them. */
    protected static DynamicDashboardActivity loginStudent() {
        return login("DEMO", "student1", "student@123", DynamicDashboardActivity.class);
    }

    /** Launcher -> login screen -> the given credentials; returns the screen the app opens next. */
    protected static <T extends Activity> T login(String icode, String loginId, String password, Class<T> expected) {
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.etICode)).setText(icode);
        ((EditText) login.findViewById(R.id.etLoginId)).setText(loginId);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return next(expected);
    }

    /** Launcher -> "Login / Sign up with Mobile" as the seeded public user Ravi Kumar (9876543210); returns the next screen. */
    protected static <T extends Activity> T loginPublic(Class<T> expected) {
        loginScreen().findViewById(R.id.btnConnectWithMobile).performClick();
        Dialog form = dialogWith(R.id.etMobile);
        ((EditText) form.findViewById(R.id.etName)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.etMobile)).setText("9876543210");
        form.findViewById(R.id.btnSubmit).performClick();
        return next(expected);
    }

    /**
     * A staff member's session as the app keeps it after its login reply: the staff role has no dashboard in
     * this app, so the reply of {eis}/rest_login goes through LoginService.saveInstData, as LoginActivity does.
     */
    protected static void loginStaff(String loginId, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("icode", "DEMO");
        params.put("loginId", loginId);
        params.put("password", password);
        params.put("fcmDeviceToken", "DEMO_DummyFcmTokenGenerated");
        String reply = HttpUtil.send(app(), UrlHelper.getEisUrl(app()) + "/rest_login", "post", params, (String) null);
        RestLoginResponseDto dto = (RestLoginResponseDto) JsonUtil.jsonToObject(reply, RestLoginResponseDto.class);
        new LoginService().saveInstData(app(), dto, "DEMO_DummyFcmTokenGenerated", true);
    }

    // ---- waiting and the activities the app starts ---------------------------------------------------

    /** Runs the main looper and lets the app's background tasks finish until the condition holds (10 s at most). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits until the screen shows the text; the failure names what it shows. */
    protected static void waitForText(Activity a, String text) {
        try {
            waitUntil(() -> screenText(a).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("\"" + text + "\" not shown; the screen shows:\n" + screenText(a) + "dialogs:\n" + dialogText());
        }
    }

    /** Waits until the app has shown this toast. */
    protected static void waitForToast(String text) {
        waitUntil(() -> ShadowToast.showedToast(text));
    }

    /** The intent of the next activity of this type the app starts (waits for it; others are passed over). */
    protected static Intent startedIntent(Class<?> type) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !type.getName().equals(i.getComponent().getClassName()))) {
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            started[0] = i;
            return i != null;
        });
        return started[0];
    }

    /** Waits for the next activity the app starts and creates it as the host would. */
    protected static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, startedIntent(type)).setup().get();
    }

    /** Forgets the activities started so far. */
    protected static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    /** The first activity started since the last call (its class, or the action and URL of an implicit intent), null if none. */
    protected static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        clearStarted();
        if (i == null) return null;
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
    }

    // ---- what the screens show, and taps ---------------------------------------------------------------

    /** All visible text under the view, one view a line. */
    protected static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** All text the activity shows, one view a line. */
    protected static String screenText(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The first visible TextView under root showing exactly this text (ignoring outer spaces), or null. */
    protected static TextView find(View root, String text) {
        return find(root, text, false);
    }

    private static TextView find(View root, String text, boolean clickable) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && (!clickable || root.isClickable()) && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text, clickable);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits until a view under root shows the text, then taps it (a button showing it first, else the nearest clickable parent of a label). */
    protected static void click(View root, String text) {
        TextView[] v = new TextView[1];
        try {
            waitUntil(() -> (v[0] = find(root, text, true)) != null || (v[0] = find(root, text, false)) != null);
        } catch (AssertionError e) {
            throw new AssertionError("no view shows \"" + text + "\" in:\n" + text(root));
        }
        tap(v[0]);
    }

    /** Waits until the screen shows the text, then taps it. */
    protected static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    /** Clicks the view, or its nearest parent that takes clicks. */
    protected static void tap(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    // ---- dialogs ------------------------------------------------------------------------------------

    /** The text of the dialogs showing, oldest first. */
    protected static String dialogText() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) sb.append(text(d.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    /** The newest showing dialog that holds a view with this id (waits for it). */
    protected static Dialog dialogWith(int viewId) {
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(viewId) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the view showing this label (as given or in capitals) in the newest showing dialog that has one (waits for it). */
    protected static void clickDialog(String label) {
        View[] button = new View[1];
        waitUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && button[0] == null; i--) {
                View decor = shown.get(i).isShowing() ? shown.get(i).getWindow().getDecorView() : null;
                button[0] = decor == null ? null : find(decor, label) != null ? find(decor, label) : find(decor, label.toUpperCase());
            }
            return button[0] != null;
        });
        tap(button[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Presses the positive button of the newest showing AlertDialog (platform or AppCompat). */
    protected static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (!d.isShowing()) continue;
            if (d instanceof android.app.AlertDialog) {
                ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
            } else if (d instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
            } else {
                continue;
            }
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError("no alert dialog showing");
    }

    // ---- lists --------------------------------------------------------------------------------------

    /** The row (a direct child of the list) showing the text, once shown. */
    protected static View row(ViewGroup list, String text) {
        View[] found = new View[1];
        try {
            waitUntil(() -> {
                for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                    if (find(list.getChildAt(i), text) != null) found[0] = list.getChildAt(i);
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no row shows \"" + text + "\" in:\n" + text(list));
        }
        return found[0];
    }

    /** Each row of the list's adapter as the adapter binds it (rows below the screen too). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        if (list instanceof RecyclerView) {
            RecyclerView.Adapter a = ((RecyclerView) list).getAdapter();
            for (int i = 0; a != null && i < a.getItemCount(); i++) {
                RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                rows.add(h.itemView);
            }
        } else {
            Adapter a = ((AdapterView<?>) list).getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) rows.add(a.getView(i, null, list));
        }
        return rows;
    }

    /** The visible text of each adapter row, on one line. */
    protected static List<String> rowTexts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) texts.add(text(row).replaceAll("\\s+", " ").trim());
        return texts;
    }

    /** The view with this id in the nearest enclosing row of v that has one (e.g. the row's Pay button). */
    protected static View inRow(View v, int id) {
        for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            View found = p.findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    // ---- drawers ------------------------------------------------------------------------------------

    /** The student drawer's entry (a flat row or a group's sub-entry) with this label, or null. */
    protected static View drawerEntry(Activity dashboard, String label) {
        TextView flat = find(dashboard.findViewById(R.id.linLayoutNonExpandableMenus), label);
        if (flat != null) return inRow(flat, R.id.layoutMenuItem);
        ExpandableListView menu = dashboard.findViewById(R.id.ev_menu);
        ExpandableListAdapter a = menu.getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View row = a.getChildView(g, c, false, null, menu);
                if (find(row, label) != null) return row.findViewById(R.id.layoutMenuItem);
            }
        }
        return null;
    }

    /** Waits until the login's sync has stored the institute's settings (the drawer and the test list's mode come from them). */
    protected static void waitForSettings(Activity dashboard) {
        waitUntil(() -> new MasterService(dashboard).isFormConfigAvailable(PrefHelper.get(dashboard).getInstId()));
    }

    /** The student drawer's entry with this label, once the institute's settings are stored and the drawer shows it. */
    protected static View shownDrawerEntry(Activity dashboard, String label) {
        waitForSettings(dashboard);
        View[] entry = new View[1];
        waitUntil(() -> (entry[0] = drawerEntry(dashboard, label)) != null);
        return entry[0];
    }

    /** Taps the student drawer's entry with this label once it shows. */
    protected static void tapDrawer(Activity dashboard, String label) {
        shownDrawerEntry(dashboard, label).performClick();
    }

    /** Taps the public dashboard's drawer row at this position (0 Dashboard, 1 Courses, 2 LMS, 3 Goals, 4 Subscriptions, 5 Re-Configure, 6 About). */
    protected static void tapPublicDrawer(Activity dashboard, int position) {
        ListView list = dashboard.findViewById(R.id.left_drawer_list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // ---- downloads ----------------------------------------------------------------------------------

    /** The URL of the only download the app handed to the DownloadManager (waits for it). */
    protected static String downloadedUrl() {
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil(() -> shadowOf(dm).getRequestCount() == 1);
        return shadowOf(shadowOf(dm).getRequest(0)).getUri().toString(); // the shadow's ids start at 0
    }

    /** The body of a GET as text, or "HTTP &lt;status&gt;" when it is not 200. */
    protected static String httpGet(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
