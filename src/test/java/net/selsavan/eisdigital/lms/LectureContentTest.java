/*
 * Tests opening lecture items under view limits, the video player's like, bookmark and comment,
 * and buying a locked lecture. views() and marked() read the test server's tables directly to
 * confirm what the app stored. payLecture() runs the shared path from a locked item through the
 * price dialog to the invoice screen's Pay button. Because payment screens are started as separate
 * activities, their result intents are passed back by hand. Without a prepared checkout answer the
 * gateway reports that online payment is unavailable; after PaidCheckout.answer it goes on to a
 * receipt.
 */
package net.selsavan.eisdigital.lms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.razorpay.PaidCheckout;
import com.selsavan.openlms.act.ChooseGoalActivity;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.act.ActivityDirector;
import net.selsavan.eisdigital.base.act.InboxActivity;
import net.selsavan.eisdigital.lms.act.LmsLectureTabViewActivity;
import net.selsavan.eisdigital.lms.act.PlayLmsVideoActivity1;
import net.selsavan.eisdigital.payment.gateway.InvoicePaymentStatusActivity;
import net.selsavan.eisdigital.payment.gateway.RazorpayImplActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opening lecture items (view limits, the player) and buying a lecture. */
public class LectureContentTest extends LmsTestCase {

    /**
     * Scans every lmsViews row for the user and item pair. With no row it returns 0, so a first
     * open reads 0 before and 1 after.
     */
    private int views(int userId, int lectureDataId) {
        for (JsonNode v : server.table("lmsViews")) {
            if (v.path("userId").asInt() == userId && v.path("lectureDataId").asInt() == lectureDataId) return v.path("count").asInt();
        }
        return 0;
    }

    /**
     * All three of user, kind and id must match, since a like or bookmark on a "video" and one on
     * a "lecture" can share the same id.
     */
    private boolean marked(String table, int userId, String kind, int id) {
        for (JsonNode m : server.table(table)) {
            if (m.path("userId").asInt() == userId && m.path("kind").asText().equals(kind) && m.path("id").asInt() == id) return true;
        }
        return false;
    }

    /** A locked item of the lecture -> price confirmation -> the invoice of the lecture, shown; Pay pressed. */
    private static RazorpayImplActivity payLecture(LmsLectureTabViewActivity lec, String item, Intent[] pay) {
        click(lec, item);
        // The price dialog must name the lecture and its price before the pay option is used.
        waitUntil(() -> dialogText().contains("Laws of Motion") && dialogText().contains("399"));
        dialogWith(R.id.layout_pay_money).findViewById(R.id.layout_pay_money).performClick();
        pay[0] = startedIntent(RazorpayImplActivity.class);
        // The started intent is fed into a newly built activity, so the invoice page actually
        // loads and can be waited on.
        RazorpayImplActivity gateway = Robolectric.buildActivity(RazorpayImplActivity.class, pay[0]).setup().get();
        waitUntil(() -> gateway.findViewById(R.id.layoutPage).getVisibility() == View.VISIBLE);
        assertTrue(screenText(gateway).contains("Lecture - Laws of Motion"));
        gateway.findViewById(R.id.btnPay).performClick();
        return gateway;
    }

    @Test
    public void lectureDataPushAsksBeforeALimitedViewAndCountsIt() {
        // Public learner: push -> ActivityDirector -> "limited view" confirmation -> the player.
        loginPublic(ChooseGoalActivity.class);
        Intent push = InboxActivity.getNavigationIntent(RuntimeEnvironment.getApplication(), "ACT_LECTURE_DATA", "{\"lmsLectureDataId\":\"891\"}");
        // A lecture-data push goes through ActivityDirector, which decides the target screen.
        Robolectric.buildActivity(ActivityDirector.class, push).setup();
        waitUntil(() -> dialogText().contains("This Video has limited view"));
        confirm();
        Intent player = startedIntent(PlayLmsVideoActivity1.class);
        // The player receives the video's id, 831, not the lecture-data id 891 that came in the
        // push.
        assertEquals(831, player.getSerializableExtra("videoId"));
        assertEquals("2 view left", player.getStringExtra("leftCount"));
        // Confirming the limited view stores one view for the public user 201 on item 891, and the
        // count reads 1.
        assertEquals(1, views(201, 891));
    }

    @Test
    public void usedUpViewLimitShowsTheWarningInsteadOfPlaying() {
        // Seeding a count of 2 for user 101 on item 863 uses up its two views, so the lecture
        // shows "0 view left".
        server.table("lmsViews").addObject().put("userId", 101).put("lectureDataId", 863).put("count", 2);
        LmsLectureTabViewActivity lec = studentLecture("Kinematics");
        assertTrue(screenText(lec).contains("0 view left"));
        click(lec, "Projectile motion");
        waitUntil(() -> dialogText().contains("You have used all 2 views of this video."));
        assertFalse(dialogText().contains("WARNING"));
        assertEquals(2, views(101, 863));
        // Once refused, the view count must stay at 2 and no activity may be started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void playerShowsTheVideoAndTakesLikeBookmarkAndComment() {
        // A video row -> the player: title, tags, the lecture's other items, like, bookmark, comment (an empty one refused).
        LmsLectureTabViewActivity lec = studentLecture("Kinematics");
        click(lec, "Motion in a straight line");
        PlayLmsVideoActivity1 p = next(PlayLmsVideoActivity1.class);
        waitUntil(() -> screenText(p).contains("#Kinematics") && screenText(p).contains("Aptitude Practice Set"));
        assertTrue(screenText(p).contains("Projectile motion"));
        // The view is counted on lecture-data id 861, while likes, bookmarks and comments use
        // video id 811.
        assertEquals(1, views(101, 861));
        View options = p.findViewById(R.id.layoutBelowContainer).findViewById(R.id.layoutLikeBookmarksOption);
        options.findViewById(R.id.iv_like_1).performClick();
        waitUntil(() -> options.findViewById(R.id.iv_liked_1).getVisibility() == View.VISIBLE);
        assertTrue(marked("lmsLikes", 101, "video", 811));
        options.findViewById(R.id.iv_bookmark_plus).performClick();
        confirm();
        waitUntil(() -> marked("lmsBookmarks", 101, "video", 811));

        assertEquals(View.VISIBLE, options.findViewById(R.id.iv_comment_1).getVisibility());
        options.findViewById(R.id.iv_comment_1).performClick();
        // Submitting an empty review is refused. The comments table must still hold only its two
        // seeded rows.
        dialogWith(R.id.et_review).findViewById(R.id.btnAgree).performClick();
        waitUntil(() -> dialogText().contains("Please write a comment"));
        assertEquals(2, server.table("lmsComments").size());
        options.findViewById(R.id.iv_comment_1).performClick();
        Dialog d = dialogWith(R.id.et_review);
        ((EditText) d.findViewById(R.id.et_review)).setText("Loved the graphs");
        d.findViewById(R.id.btnAgree).performClick();
        waitUntil(() -> server.find("lmsComments", "comment", "Loved the graphs") != null);
        JsonNode c = server.find("lmsComments", "comment", "Loved the graphs");
        // The stored comment carries both the video id and its lecture's id.
        assertEquals(811, c.path("videoId").asInt());
        assertEquals(701, c.path("lectureId").asInt());
    }

    @Test
    public void buyingALectureThatStaysUnpaidKeepsItLocked() {
        // A locked item -> price confirmation -> payment screen; unpaid -> the lecture stays locked.
        LmsLectureTabViewActivity lec = studentLecture("Laws of Motion");
        assertTrue(screenText(lec).contains("\u20B9 399"));
        Intent[] pay = new Intent[1];
        RazorpayImplActivity gateway = payLecture(lec, "Friction", pay);
        // The payment intent identifies the lecture being bought, 704 here.
        assertEquals(704, pay[0].getIntExtra("lmsLectureId", 0));
        waitUntil(() -> dialogText().contains("Online payment is not available"));
        gateway.onBackPressed();
        // Going back from the gateway leaves a result with paymentDone false. The default of true
        // in getBooleanExtra means the test fails if the extra is missing.
        Intent result = shadowOf(gateway).getResultIntent();
        assertFalse(result.getBooleanExtra("paymentDone", true));
        // The activities were built separately, so the gateway's result is delivered to the
        // lecture by hand with request code 100.
        shadowOf(lec).receiveResult(pay[0], 100, result);
        // Idling the main looper runs the work the lecture posted while handling the result,
        // before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lec.findViewById(R.id.layoutLectureNotSubscribed).getVisibility());
        assertTrue(server.where("lmsSubscriptions", "lectureId", 704).isEmpty());
        // The unpaid attempt still leaves an invoice, marked UNPAID, and creates no subscription.
        assertEquals("UNPAID", server.find("instituteInvoices", "lmsLectureId", 704).path("invoiceStatus").asText());
    }

    @Test
    public void paidLectureIsSubscribedAndUnlocked() {
        // Paid: the checkout answers paid -> receipt -> back to the lecture, which loads again unlocked.
        PaidCheckout.answer("pay_T3st0704");
        LmsLectureTabViewActivity lec = studentLecture("Laws of Motion");
        Intent[] pay = new Intent[1];
        RazorpayImplActivity gateway = payLecture(lec, "Friction", pay);
        Intent status = startedIntent(InvoicePaymentStatusActivity.class);
        InvoicePaymentStatusActivity receipt = Robolectric.buildActivity(InvoicePaymentStatusActivity.class, status).setup().get();
        assertTrue(screenText(receipt).contains("Lecture Laws of Motion unlocked"));
        receipt.onBackPressed();
        // Results travel back in reverse order of launch: receipt to gateway, then gateway to
        // lecture.
        shadowOf(gateway).receiveResult(status, 100, shadowOf(receipt).getResultIntent());
        shadowOf(lec).receiveResult(pay[0], 100, shadowOf(gateway).getResultIntent());
        // The lecture reloads after the paid result; the test goes on once the lock layout is
        // gone.
        waitUntil(() -> lec.findViewById(R.id.layoutLectureNotSubscribed).getVisibility() == View.GONE);
        assertTrue(screenText(lec).contains("Subscribed"));
        JsonNode sub = server.where("lmsSubscriptions", "lectureId", 704).get(0);
        // The exact JSON string fixes field order and values: 399.0 paid in money, 0 coins and
        // status Current.
        assertEquals("{\"userId\":101,\"lectureId\":704,\"paidCharges\":399.0,\"paidCoins\":0,\"status\":\"Current\"}", sub.toString());
    }
}
