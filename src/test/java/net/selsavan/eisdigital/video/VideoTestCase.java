package net.selsavan.eisdigital.video;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import androidx.media3.exoplayer.offline.DownloadService;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.util.ExoplayerDownloadUtil;
import net.selsavan.eisdigital.util.SingletonFactory;

import java.util.Map;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

/** Video library and live-class tests: the media caches of a new process, and what the players were given. */
public abstract class VideoTestCase extends AppTestCase {

    /** The app's player, download manager, cache and download service start empty, as in a new process. */
    @Before
    public void freshMedia() {
        SingletonFactory.simpleExoPlayer = null;
        for (String f : new String[]{"dataSourceFactory", "httpDataSourceFactory", "databaseProvider", "downloadCache",
                "downloadManager", "downloadNotificationHelper"}) {
            ReflectionHelpers.setStaticField(ExoplayerDownloadUtil.class, f, null);
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(DownloadService.class, "downloadManagerHelpers").clear();
    }

    /** The media the app's ExoPlayer was last set up with, or null. */
    protected static Uri playerMedia() {
        return SingletonFactory.simpleExoPlayer == null || SingletonFactory.simpleExoPlayer.getCurrentMediaItem() == null ? null
                : SingletonFactory.simpleExoPlayer.getCurrentMediaItem().localConfiguration.uri;
    }

    /** The URL the web player of this activity loaded last. */
    protected static String webPlayerUrl(Activity a) {
        return shadowOf((android.webkit.WebView) a.findViewById(R.id.webViewVimeoPlayer)).getLastLoadedUrl();
    }

    protected static String base(String path) {
        return "http://127.0.0.1:18080" + path;
    }
}
