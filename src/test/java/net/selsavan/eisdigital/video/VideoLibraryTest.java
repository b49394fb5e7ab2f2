/*
 * Checks the video library a student opens from the drawer: the list of their batches' videos and
 * its search, the screens shown when the institute has no library URL or the token key differs,
 * and the player screen. openLibrary() logs in and opens the list, and tests that need another
 * case change the server's records before calling it. Playback is checked through the ExoPlayer
 * held in SingletonFactory and through the Vimeo web view. Switching resolution must keep the
 * position the video had reached.
 */
package net.selsavan.eisdigital.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.student.act.videolibrary.PlayVideoLibraryActivity;
import net.selsavan.eisdigital.student.act.videolibrary.VideoLibListActivity;
import net.selsavan.eisdigital.student.act.videolibrary.VideoLibNotConfigured;
import net.selsavan.eisdigital.student.dashboard.DynamicDashboardActivity;
import net.selsavan.eisdigital.util.SingletonFactory;

import org.junit.Test;

/** The batch video library, playing a library video with the videos below it. */
public class VideoLibraryTest extends VideoTestCase {

    /**
     * Returns without waiting for rows, so each test waits for the text it needs.
     */
    private VideoLibListActivity openLibrary() {
        DynamicDashboardActivity dash = loginStudent();
        tapDrawer(dash, "Video Library");
        return next(VideoLibListActivity.class);
    }

    @Test
    public void drawerOpensTheVideosOfTheStudentsBatchesAndSearchesThem() {
        VideoLibListActivity list = openLibrary();
        waitForText(list, "Kinematics in one dimension");
        String s = screenText(list);
        // Batch 11 and batch 12 videos, newest first.
        assertTrue(s, s.indexOf("Mock test 1 - paper discussion") < s.indexOf("Integration by parts"));
        assertTrue(s, s.indexOf("Integration by parts") < s.indexOf("Naming organic compounds"));

        ((EditText) list.findViewById(R.id.etSearch)).setText("calculus");
        list.findViewById(R.id.ivSearchIcon).performClick();
        // The search result replaces the list asynchronously, so the test waits for a row to leave
        // before checking that another stays.
        waitUntil(() -> !screenText(list).contains("Kinematics"));
        assertTrue(screenText(list).contains("Integration by parts"));
    }

    @Test
    public void withoutALibraryUrlTheNotConfiguredScreenOpens() {
        // With vidLibUrl null, the list activity finishes at once and VideoLibNotConfigured opens
        // in its place.
        server.institute(1).putNull("vidLibUrl");
        assertTrue(openLibrary().isFinishing());
        next(VideoLibNotConfigured.class);
    }

    @Test
    public void aTokenMadeWithAnotherKeyIsRefused() {
        // Once the server's AES key is changed, the token check fails and the list shows the error
        // text.
        server.db().with("vidLibSettings").put("aesKey", "AnotherKey");
        VideoLibListActivity list = openLibrary();
        waitForText(list, "ERROR: Invalid token");
    }

    @Test
    public void aRowPlaysItsVideoInExoPlayerWithTheOtherVideosBelow() {
        VideoLibListActivity list = openLibrary();
        click(list, "Kinematics in one dimension");
        PlayVideoLibraryActivity player = next(PlayVideoLibraryActivity.class);
        // A title from the list below the player shows that the screen has loaded the other
        // videos.
        waitForText(player, "Naming organic compounds");

        assertEquals(base("/vidlib-upload/DEMO/vidlib/videos/2001.mp4"), String.valueOf(playerMedia()));
        assertEquals(View.VISIBLE, player.findViewById(R.id.exoPlayerSurfaceView).getVisibility());
        String s = screenText(player);
        assertTrue(s, s.contains("#Physics  #Kinematics") && s.contains("35 Views"));

        // A Vimeo page from the list below goes to the web player.
        click(player, "Integration by parts");
        // The Vimeo page link loads in the web view, and the ExoPlayer surface is hidden.
        waitUntil(() -> "https://vimeo.com/76979871".equals(webPlayerUrl(player)));
        assertEquals(View.GONE, player.findViewById(R.id.exoPlayerSurfaceView).getVisibility());
    }

    @Test
    public void anotherResolutionPlaysOnFromWhereTheVideoWas() {
        String video360 = base("/vidlib-upload/DEMO/vidlib/videos/2002.mp4");
        // A 360p entry that points at a different file lets the switch be told apart by its URL.
        server.find("videos", "videoId", 2001).putObject("videoResolutionsMap").put("360p", video360);
        click(openLibrary(), "Kinematics in one dimension");
        PlayVideoLibraryActivity player = next(PlayVideoLibraryActivity.class);
        waitForText(player, "Naming organic compounds");
        SeekBar seekBar = player.findViewById(R.id.exoplayer_seekbar);
        // Firing the listener with fromUser true seeks as a user drag would. The assertion below
        // only needs the position to have reached 1000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1, true);

        player.findViewById(R.id.videoOptions).performClick();
        View resolution360 = dialogWith(R.id.resolution_360px).findViewById(R.id.resolution_360px);
        // The position is read once the options dialog is open, just before the switch.
        long reached = SingletonFactory.simpleExoPlayer.getCurrentPosition();
        assertTrue(reached >= 1000);
        resolution360.performClick();
        assertEquals(video360, String.valueOf(playerMedia()));
        // The new media has to resume within 50 ms of that position.
        assertEquals(reached, SingletonFactory.simpleExoPlayer.getCurrentPosition(), 50);
    }
}
