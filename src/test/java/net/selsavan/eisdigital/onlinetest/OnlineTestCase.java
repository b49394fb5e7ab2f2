package net.selsavan.eisdigital.onlinetest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.onlinetest.TestListActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.TestInstructionsActivity;
import net.selsavan.eisdigital.student.act.onlinetest.old.starttest.BeginTestActivity;

import java.time.Duration;

/** Steps of the online-test screens, driven by what they show as a user would. */
abstract class OnlineTestCase extends AppTestCase {

    /** Login, then the dashboard's bottom navigation "Exam", once the institute's settings (the list's mode) are stored. */
    static TestListActivity openTestList() {
        Activity dashboard = loginStudent();
        waitForSettings(dashboard);
        dashboard.findViewById(R.id.menu_exam).performClick();
        return next(TestListActivity.class);
    }

    /**
     * The next screen, laid out before the server answers it: the test and revision screens fill
     * the fragments of their pager when their data arrives, which on a device comes after the first
     * frame (the server handles one request at a time under its own lock).
     */
    <T extends Activity> T nextLaidOut(Class<T> type) {
        synchronized (server) {
            T a = next(type);
            View decor = a.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            return a;
        }
    }

    /** The instructions' start (or resume) button, confirmed. */
    BeginTestActivity begin(TestInstructionsActivity instructions) {
        waitForText(instructions, "Total Questions");
        ((View) instructions.findViewById(R.id.tvBtnStartTxt).getParent()).performClick();
        clickDialog("Yes");
        return nextLaidOut(BeginTestActivity.class);
    }

    /** Waits until the test screen shows the question (its number caption), then past the double-tap guard. */
    static void question(Activity test, String caption) {
        TextView no = test.findViewById(R.id.tvQuestionNo);
        try {
            waitUntil(() -> no.getText().toString().trim().equals(caption));
        } catch (AssertionError e) {
            throw new AssertionError("not at \"" + caption + "\" but \"" + no.getText() + "\"\n" + screenText(test) + dialogText());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Taps the option (radio button or check box) at this position on the question shown. */
    static void option(Activity test, int position) {
        ViewGroup option = (ViewGroup) ((ViewGroup) test.findViewById(R.id.layoutOptions)).getChildAt(position);
        for (int i = 0; i < option.getChildCount(); i++) {
            if (option.getChildAt(i) instanceof android.widget.CompoundButton) option.getChildAt(i).performClick();
        }
    }

    /** The Next (or Finish) button of a test or revision screen. */
    static void pressNext(Activity test) {
        View next = test.findViewById(R.id.btnNext);
        if (next == null) next = test.findViewById(R.id.linLayoutBtnNext);
        if (next == null) next = (View) test.findViewById(R.id.tvNextBtnTxt).getParent();
        next.performClick();
    }
}
