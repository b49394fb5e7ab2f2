/*
 * Checks the background download of a library video: a tap on the download icon sends an intent
 * for the download service, the test starts that service itself, and the video lands in media3's
 * cache and in the app's offline records. download() runs this whole path until the app's done or
 * failed notification shows, and it keeps the playing activity in player for later assertions. The
 * failure case stops the server before the tap. The last test then plays the saved video from the
 * welcome screen's downloaded list with the server off. notification() and text() read back what
 * NotificationManager holds.
 */
package net.selsavan.eisdigital.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.exoplayer.offline.Download;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.act.SplashActivity;
import net.selsavan.eisdigital.base.act.WelcomeMessageActivity;
import net.selsavan.eisdigital.base.dao.OfflineVideoDao;
import net.selsavan.eisdigital.student.act.videolibrary.OfflineVideoListActivity;
import net.selsavan.eisdigital.student.act.videolibrary.PlayVideoLibraryActivity;
import net.selsavan.eisdigital.student.act.videolibrary.VideoLibListActivity;
import net.selsavan.eisdigital.util.ExoplayerDownloadUtil;
import net.selsavan.eisdigital.util.ExoplayerVideoDownloadService;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A library video downloaded in the background into the media3 cache, the downloaded videos played offline from it. */
public class VideoDownloadTest extends VideoTestCase {

    /**
     * The download index and the cache key their entries by this URL, so the same string finds
     * both the download state and its cached bytes.
     */
    static final String VIDEO_URL = base("/vidlib-upload/DEMO/vidlib/videos/2001.mp4");

    /**
     * Set by download(). Tests read its views and pass it as the Context for the DAO and the
     * download manager.
     */
    private PlayVideoLibraryActivity player;

    /**
     * On a device with internet: library -> "Kinematics in one dimension" -> the download icon; then the download
     * service, started as the host starts it for the intent the app sends, runs until its done notification shows.
     */
    private ExoplayerVideoDownloadService download() {
        return download(false);
    }

    /** As above; with serverDown the server stops before the tap, and the download fails at its first error. */
    private ExoplayerVideoDownloadService download(boolean serverDown) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The active network gets internet and validated capabilities, so the device reads as
        // online before the download is offered.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);

        tapDrawer(loginStudent(), "Video Library");
        click(next(VideoLibListActivity.class), "Kinematics in one dimension");
        player = next(PlayVideoLibraryActivity.class);
        waitUntil(() -> player.findViewById(R.id.iv_download).getVisibility() == View.VISIBLE);
        if (serverDown) {
            server.stop();
            // With zero retries the download manager gives up at the first error, so the failed
            // notification shows within the wait.
            ExoplayerDownloadUtil.getDownloadManager(player).setMinRetryCount(0);
        }
        player.findViewById(R.id.iv_download).performClick();

        // A one-element array lets the lambda store the intent it finds, because a lambda can
        // capture only effectively final locals.
        Intent[] sent = new Intent[1];
        // Robolectric records started services but does not run them, so the test pulls the intent
        // and builds the service by hand.
        waitUntil(() -> (sent[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(ExoplayerVideoDownloadService.class.getName(), sent[0].getComponent().getClassName());
        ExoplayerVideoDownloadService service =
                Robolectric.buildService(ExoplayerVideoDownloadService.class, sent[0]).create().startCommand(0, 1).get();
        // Id 2 is where both the completed and the failed notification appear in these tests.
        waitUntil(() -> notification(2) != null);
        return service;
    }

    /**
     * Returns null while nothing is posted under that id, which the waits in download() rely on.
     */
    private static Notification notification(int id) {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String text(Notification n, String key) {
        // String.valueOf turns a missing extra into the text "null", so a failed comparison prints
        // it rather than throwing.
        return String.valueOf(n.extras.getCharSequence(key));
    }

    @Test
    public void theDownloadIconDownloadsTheVideoIntoTheCacheWithNotificationsAndFlipsTheIcon() throws Exception {
        ExoplayerVideoDownloadService service = download();
        assertEquals("Downloading...", ShadowToast.getTextOfLatestToast());
        // By the time download() returns, the offline table lists the video under its id 2001.
        assertTrue(new OfflineVideoDao(player).checkVideoIdOffline(2001));

        // The service's progress notification, then the app's own one for the finished download.
        assertEquals("Downloading", text(shadowOf(service).getLastForegroundNotification(), Notification.EXTRA_TITLE));
        assertEquals("Download completed", text(notification(2), Notification.EXTRA_TITLE));
        assertEquals("Kinematics in one dimension", text(notification(2), Notification.EXTRA_BIG_TEXT));

        // The video's bytes from the server are in the media3 cache.
        assertEquals(Download.STATE_COMPLETED,
                ExoplayerDownloadUtil.getDownloadManager(player).getDownloadIndex().getDownload(VIDEO_URL).state);
        // The cache is a private static of ExoplayerDownloadUtil, so it is read by reflection.
        // getCachedBytes from position 0 with LENGTH_UNSET counts the bytes cached from the start,
        // so matching the size of that file on disk means the whole video was stored.
        Cache cache = ReflectionHelpers.getStaticField(ExoplayerDownloadUtil.class, "downloadCache");
        assertEquals(Files.size(Paths.get("stubs/server/files/DEMO/vidlib/videos/2001.mp4")),
                cache.getCachedBytes(VIDEO_URL, 0, C.LENGTH_UNSET));

        // The download icon gives way to the "downloaded" one.
        ImageView downloaded = player.findViewById(R.id.iv_download_check);
        assertEquals(View.GONE, player.findViewById(R.id.iv_download).getVisibility());
        assertEquals(View.VISIBLE, downloaded.getVisibility());
        // getCreatedFromResId shows which drawable resource the check icon was set from.
        assertEquals(R.drawable.ic_download_done, shadowOf(downloaded.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedDownloadLeavesNoOfflineVideoAndOffersTheDownloadAgain() {
        download(true);
        assertEquals("Download failed", text(notification(2), Notification.EXTRA_TITLE));
        // The offline record is checked repeatedly until it is gone, because it is not removed at
        // the moment the notification appears.
        waitUntil(() -> !new OfflineVideoDao(player).checkVideoIdOffline(2001));
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_download).getVisibility());
    }

    @Test
    public void withTheServerDownTheDownloadedVideoIsListedAndPlayedFromTheCache() {
        download();
        // With the server stopped, the playback below can only come from the cache.
        server.stop();

        // A new start from the splash screen leads to the welcome screen, which has the downloaded
        // videos button.
        Robolectric.buildActivity(SplashActivity.class).setup();
        WelcomeMessageActivity welcome = next(WelcomeMessageActivity.class);
        welcome.findViewById(R.id.btnDownloadedVideoList).performClick();
        OfflineVideoListActivity offline = next(OfflineVideoListActivity.class);
        click(offline, "Kinematics in one dimension");

        PlayVideoLibraryActivity player = next(PlayVideoLibraryActivity.class);
        waitForText(player, "Kinematics in one dimension");
        // The player is given the same network URL the download used, so the cache serves it by
        // that key.
        assertEquals(VIDEO_URL, String.valueOf(playerMedia()));
        // The player reads the 2-second video from the cache: its length shows under the player.
        TextView length = player.findViewById(R.id.player_end_time);
        // The length shows only once the player has read the media, and with the server stopped
        // that media can only come from the cache.
        waitUntil(() -> "00:02".contentEquals(length.getText()));
    }
}
