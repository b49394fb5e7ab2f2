/*
 * Runs two LMS flows for a logged-in student against the test server. The first bookmarks a
 * lecture from its header and confirms. It then opens Bookmarks from the drawer and removes the
 * bookmarked note there, checking that the server drops the note's bookmark but keeps the
 * lecture's. The second opens all reviews of a lecture and checks their order and each row's star
 * rating.
 */
package net.selsavan.eisdigital.lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.lms.act.BookmarkListActivity;
import net.selsavan.eisdigital.lms.act.LmsCommentListActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureTabViewActivity;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;

import org.junit.Test;

/** Bookmarks and comments and ratings. */
public class BookmarksCommentsTest extends LmsTestCase {

    @Test
    public void bookmarkedLectureAndNoteAreListedAndCanBeRemoved() {
        // Bookmark a lecture on its screen, then the drawer's Bookmarks lists it with the bookmarked note.
        DynamicDashboardActivity dash = loginStudent();
        LmsLectureTabViewActivity lec = lecture(dash, "Physics", "Mechanics", "Kinematics");
        View header = lec.findViewById(R.id.layoutLikeBookmarksOption);
        header.findViewById(R.id.iv_bookmark_plus).performClick();
        confirm();
        // The checked icon appearing is the UI's only sign that the bookmark was stored, so the
        // test waits for it before leaving the screen.
        waitUntil(() -> header.findViewById(R.id.iv_bookmark_check).getVisibility() == View.VISIBLE);
        tapDrawer(dash, "Bookmarks");
        BookmarkListActivity list = next(BookmarkListActivity.class);
        waitForText(list, "Kinematics summary");
        assertTrue(screenText(list).contains("Kinematics"));
        // The search is limited to the data list, so it finds the note row and not the lecture row
        // that shares the word "Kinematics".
        View note = row(list.findViewById(R.id.layoutDataList), "Kinematics summary");
        note.findViewById(R.id.iv_bookmark_check).performClick();
        confirm();
        // Bookmarks are checked on the server by kind. No "data" rows may remain and exactly one
        // "lecture" row must stay, so removing a note's bookmark leaves its lecture's bookmark
        // alone.
        waitUntil(() -> server.where("lmsBookmarks", "kind", "data").isEmpty());
        assertEquals(1, server.where("lmsBookmarks", "kind", "lecture").size());
    }

    @Test
    public void allReviewsOfALectureNewestFirstWithStars() {
        // The lecture's "see all reviews" -> every comment with its user, date and stars.
        LmsLectureTabViewActivity lec = studentLecture("Kinematics");
        lec.findViewById(R.id.tvSeeAllReviews).performClick();
        LmsCommentListActivity comments = next(LmsCommentListActivity.class);
        waitForText(comments, "Meera Iyer");
        String text = screenText(comments);
        // Comparing indexOf positions puts the newer reviewer before the older one. The full
        // screen text is the failure message, so a failure shows what was on screen.
        assertTrue(text, text.indexOf("Karan Shah") < text.indexOf("Meera Iyer") && text.contains("06 Jul 2024"));
        LinearLayout rows = comments.findViewById(R.id.layoutCommentList);
        // Rows follow the same order as the text. The 0.01 tolerance absorbs float rounding of the
        // rating.
        assertEquals(4.0f, ((RatingBar) rows.getChildAt(0).findViewById(R.id.rbRatingStar)).getRating(), 0.01);
        assertEquals(5.0f, ((RatingBar) rows.getChildAt(1).findViewById(R.id.rbRatingStar)).getRating(), 0.01);
    }
}
