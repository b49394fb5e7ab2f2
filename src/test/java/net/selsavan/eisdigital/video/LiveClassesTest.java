/*
 * Checks the live classes screens a logged-in student reaches from the drawer: today's list and
 * the old tab, a class that streams and takes a typed doubt, a recorded class in the web player,
 * and Zoom classes that cannot be joined or replayed. The helpers build on each other:
 * liveClasses() logs in and waits for a known topic, watch() opens a class from that list and
 * waits for its doubt list, and myDoubts() reads the posted doubts back from the server's records.
 * Every test starts from the empty player and cache state that VideoTestCase sets before it.
 */
package net.selsavan.eisdigital.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.media3.common.Player;

import com.fasterxml.jackson.databind.node.ObjectNode;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.livestream.LiveStreamingListActivity;
import net.selsavan.eisdigital.livestream.RtmpPlayLiveActivity;
import net.selsavan.eisdigital.util.SingletonFactory;

import java.util.List;

import org.junit.Test;

/** The live classes list, watching a class and asking doubts, joining a Zoom class. */
public class LiveClassesTest extends VideoTestCase {

    /**
     * Waiting for this topic shows the list has loaded, so callers can click or read rows straight
     * away.
     */
    private LiveStreamingListActivity liveClasses() {
        tapDrawer(loginStudent(), "Live Classes");
        LiveStreamingListActivity list = next(LiveStreamingListActivity.class);
        waitForText(list, "Rotational motion - live problem solving");
        return list;
    }

    /**
     * Returns only once an existing doubt for the class is on screen, which shows the player
     * screen has loaded its doubt list. The topic has to be on today's list, because this path
     * never opens the old tab.
     */
    private RtmpPlayLiveActivity watch(String topic) {
        click(liveClasses(), topic);
        RtmpPlayLiveActivity live = next(RtmpPlayLiveActivity.class);
        waitForText(live, "Why is the moment of inertia of a ring MR squared?");
        return live;
    }

    /**
     * Keeps only user 101's doubts whose id is above 2. The doubt test's get(0) then reads the
     * first doubt past that bound.
     */
    private List<ObjectNode> myDoubts() {
        return server.where("liveStreamDoubts", "userId", 101).stream().filter(d -> d.path("liveStreamingDoubtId").asInt() > 2).toList();
    }

    @Test
    public void drawerListsTodaysClassesAndTheOldTabThePastOnes() {
        LiveStreamingListActivity list = liveClasses();
        String today = screenText(list);
        assertTrue(today, today.contains("Electrochemistry - Zoom class") && today.contains("Weekly doubt clearing"));
        assertFalse(today, today.contains("Laws of motion - recorded class"));

        // The tab switch refills the same activity's list, so the screen text is read again after
        // the wait.
        list.findViewById(R.id.btnOldClasses).performClick();
        waitForText(list, "Laws of motion - recorded class");
        String old = screenText(list);
        // Newest first; today's classes are not old.
        assertTrue(old, old.indexOf("Mock test 1 - live discussion") < old.indexOf("Thermodynamics - Zoom class"));
        // Today's class must not appear among the old ones.
        assertFalse(old, old.contains("Rotational motion"));
    }

    @Test
    public void aTodaysClassPlaysItsStreamAndTakesATextDoubt() {
        RtmpPlayLiveActivity live = watch("Rotational motion - live problem solving");
        // The stream is checked through the shared ExoPlayer in SingletonFactory, whose current
        // media item holds the class's mp4 URL.
        assertEquals(base("/upload/DEMO/live/701.mp4"), String.valueOf(playerMedia()));
        Player player = SingletonFactory.simpleExoPlayer;
        // Playback states rise from idle through buffering to ready and ended, so >= STATE_READY
        // accepts either of the last two. The loop also ends on an error, so the next line can
        // report the error rather than time out.
        waitUntil(() -> player.getPlayerError() != null || player.getPlaybackState() >= Player.STATE_READY);
        assertNull(player.getPlayerError());
        assertEquals(View.VISIBLE, live.findViewById(R.id.exoPlayerSurfaceView).getVisibility());
        // The student's attendance row appears asynchronously, so the test polls for it instead of
        // checking once.
        waitUntil(() -> server.find("liveStreamAttendance", "userId", 101) != null);

        live.findViewById(R.id.btnAddDoubt).performClick();
        ((EditText) dialogWith(R.id.etDoubtText).findViewById(R.id.etDoubtText)).setText("Is angular momentum conserved when rolling");
        confirm();

        waitForText(live, "Is angular momentum conserved when rolling");
        // The doubt has to show on screen and also reach the server with the same text.
        assertEquals("Is angular momentum conserved when rolling", myDoubts().get(0).path("doubtTxt").asText());
    }

    @Test
    public void aRecordedVimeoClassPlaysInTheWebPlayerAndTakesNoDoubts() {
        LiveStreamingListActivity list = liveClasses();
        list.findViewById(R.id.btnOldClasses).performClick();
        click(list, "Mock test 1 - live discussion");
        RtmpPlayLiveActivity live = next(RtmpPlayLiveActivity.class);
        // An old class with a Vimeo URL loads in the web view instead of ExoPlayer, and its
        // add-doubt button is hidden.
        assertEquals("https://player.vimeo.com/video/76979872", webPlayerUrl(live));
        assertEquals(View.GONE, live.findViewById(R.id.btnAddDoubt).getVisibility());
    }

    @Test
    public void aZoomClassWithoutTheJoinAppOffersItsInstall() {
        click(liveClasses(), "Electrochemistry - Zoom class");
        // The app cannot find the join app under Robolectric, so it shows this toast and then a
        // dialog about the install.
        waitForToast("App Not installed");
        assertTrue(dialogText(), dialogText().contains("Join Classroom App is not installed !"));
    }

    @Test
    public void anOldZoomClassWithoutABackupVideoIsRefused() {
        LiveStreamingListActivity list = liveClasses();
        list.findViewById(R.id.btnOldClasses).performClick();
        click(list, "Thermodynamics - Zoom class");
        // An old class of this kind without a backup video ends in a dialog rather than a player.
        assertTrue(dialogText(), dialogText().contains("Backup video yet not added"));
    }
}
