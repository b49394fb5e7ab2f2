package net.selsavan.eisdigital.lms;

import android.app.Activity;
import android.widget.TextView;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.lms.act.LmsLabelSearchActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureTabViewActivity;

/** LMS tests: the steps a learner takes through the LMS screens. */
public abstract class LmsTestCase extends AppTestCase {

    /** Dashboard (student or public) -> the LMS heading -> the top-level topics. */
    protected static LmsLabelSearchActivity topics(Activity dash, String expected) {
        dash.findViewById(R.id.tvLmsLabelSearch).performClick();
        LmsLabelSearchActivity topics = next(LmsLabelSearchActivity.class);
        waitForText(topics, expected);
        return topics;
    }

    /** Topics -> the topic -> its child topic -> the named lecture, loaded. */
    protected static LmsLectureTabViewActivity lecture(Activity dash, String root, String topic, String lecture) {
        click(topics(dash, root), root);
        click(next(LmsLabelSearchActivity.class), topic);
        click(next(LmsLabelSearchActivity.class), lecture);
        LmsLectureTabViewActivity a = next(LmsLectureTabViewActivity.class);
        waitUntil(() -> !"0".contentEquals(((TextView) a.findViewById(R.id.tvCount)).getText()) || screenText(a).contains("No content"));
        return a;
    }

    /** Student login -> Physics > Mechanics -> the named lecture, loaded. */
    protected static LmsLectureTabViewActivity studentLecture(String lecture) {
        return lecture(loginStudent(), "Physics", "Mechanics", lecture);
    }
}
