/*
 * Plays one lecture video. It reads the lecture and video ids, plus the like, bookmark,
 * subscription and remaining-watch-count extras, from the launching intent and passes them to
 * PlayLmsVideoService. That service fetches the video and calls back through
 * VideoPlayActionListener to choose a player. Each callback switches which view is visible: the
 * ExoplayerUtil native player for direct video URLs, or the shared WebView, which either loads a
 * URL or loads generated player HTML with a JavaScript bridge. Lifecycle and orientation events go
 * to ExoplayerUtil so that playback pauses, resumes and stops with the screen. Note downloads are
 * gated on write-storage permission, and the permission callback resumes them using the stored
 * selection.
 */
package net.selsavan.eisdigital.lms.act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.lms.dto.LmsDataCommonDto;
import com.selsavan.videolib.videoliblogindetail.videodto.VideoDTO;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.DownloadDataService;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.lms.service.PlayLmsVideoService;
import net.selsavan.eisdigital.student.act.videolibrary.VideoPlayActionListener;
import net.selsavan.eisdigital.util.ExoplayerDownloadTracker;
import net.selsavan.eisdigital.util.ExoplayerUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.PlayerUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class PlayLmsVideoActivity1 extends AppCompatActivity implements VideoPlayActionListener, ExoplayerDownloadTracker.Listener {
    private final String LOG_TAG = "EISDIG_PlayVideo";
    /**
     * Holds this activity so that every helper built in initComponent, and the permission-denied
     * toast, can use it.
     */
    private Context context;

    private Integer videoId;
    private ExoplayerUtil exoplayerUtil;
    private PlayLmsVideoService playLmsVideoService;

    View layoutPlayerParent;
    View layoutBelowContainer;
    View exoPlayerSurfaceView;
    View layoutExoPlayerContainer;

    View layoutVimeoPlayerContainer;
    WebView webViewVimeoPlayer;
    RelativeLayout layoutControlContainer;

    DownloadDataService downloadDataService;
    /**
     * Remembers the note picked in downloadNoteAction so the permission callback can start that
     * same download once access is granted.
     */
    LmsDataCommonDto toDownloadSelectedDto;
    PermissionUtility permissionUtility;
    private ExoplayerDownloadTracker exoplayerDownloadTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initComponent, because each helper constructed there receives this
        // value.
        context = this;
        setContentView(R.layout.activity_play_lms_video1);
        getSupportActionBar().hide();
        initComponent();
        // Runs after initComponent because exoplayerUtil is only created there; calling it earlier
        // would throw a NullPointerException.
        exoplayerUtil.setOrientationView();
        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    public void initComponent() {
        layoutPlayerParent = findViewById(R.id.layoutPlayerParent);
        layoutBelowContainer = findViewById(R.id.layoutBelowContainer);
        layoutExoPlayerContainer = findViewById(R.id.layoutExoPlayerContainer);
        exoPlayerSurfaceView = findViewById(R.id.exoPlayerSurfaceView);
        layoutVimeoPlayerContainer = findViewById(R.id.layoutVimeoPlayerContainer);
        webViewVimeoPlayer = findViewById(R.id.webViewVimeoPlayer);
        layoutControlContainer = findViewById(R.id.layout_controls_container);

        exoplayerUtil = new ExoplayerUtil(context, layoutPlayerParent, layoutBelowContainer);
        downloadDataService = new DownloadDataService(context);
        permissionUtility = new PermissionUtility(context);
        exoplayerDownloadTracker = new ExoplayerDownloadTracker(context);

        // The native player container starts hidden and only becomes visible in onPlayExoPlayer,
        // so nothing shows until the service picks a player.
        layoutExoPlayerContainer.setVisibility(View.GONE);
        // Read as a Serializable and cast, so a missing extra yields null rather than 0.
        videoId = (Integer) getIntent().getSerializableExtra("videoId");
        Integer lmsLectureId = (Integer) getIntent().getSerializableExtra("lmsLectureId");
        boolean isLike = getIntent().getBooleanExtra("isLike", false);
        boolean isBookmark = getIntent().getBooleanExtra("isBookmark", false);
        boolean lectureSubscribedAndFree = getIntent().getBooleanExtra("lectureSubscribedAndFree", false);
        boolean isPublic = PrefHelper.get(context).getPublicUser();
        // Default label used when the caller passes no leftCount; any non-null string, even an
        // empty one, replaces it.
        String leftCount = "Unlimited watch";
        if (getIntent().getStringExtra("leftCount") != null)
            leftCount = getIntent().getStringExtra("leftCount");
        playLmsVideoService = new PlayLmsVideoService(context, layoutBelowContainer,
                lmsLectureId, isPublic, isLike, isBookmark, lectureSubscribedAndFree, leftCount,exoplayerDownloadTracker);
        playLmsVideoService.setVideoPlayActionListener(this);
        // The results come back through the listener callbacks below, and those callbacks decide
        // which player is shown.
        playLmsVideoService.getVideoObjAndPlay(videoId);
    }

    @Override
    public void onPlayExoPlayer(String videoUrl, Integer resourceId) {
        // Stops any current native playback and hides every container, including the WebView's,
        // then re-shows only the native player views.
        showPlayerView(false);
        exoplayerUtil.initMp4Player(videoUrl, resourceId);
        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    @Override
    public void onPlayVimeoPlayer(String videoUrl, Integer resourceId) {
        layoutExoPlayerContainer.setVisibility(View.GONE);
        exoPlayerSurfaceView.setVisibility(View.GONE);

        layoutVimeoPlayerContainer.setVisibility(View.VISIBLE);
        webViewVimeoPlayer.setVisibility(View.VISIBLE);
        // A plain WebViewClient keeps navigation inside this WebView instead of handing it to a
        // browser. JavaScript, plus dropping the user-gesture requirement, lets the embedded
        // player start playback by itself.
        webViewVimeoPlayer.setWebViewClient(new WebViewClient());
        webViewVimeoPlayer.getSettings().setJavaScriptEnabled(true);
        webViewVimeoPlayer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewVimeoPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewVimeoPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewVimeoPlayer.setWebChromeClient(new WebChromeClient());
        webViewVimeoPlayer.loadUrl(videoUrl);
        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    @Override
    public void onVPlayPlayer(String videoUrl, Integer resourceId) {
        // Hides the native views through exoplayerUtil's own references rather than this
        // activity's fields.
        exoplayerUtil.getLayoutExoPlayerContainer().setVisibility(View.GONE);
        exoplayerUtil.getExoPlayerSurfaceView().setVisibility(View.GONE);

        webViewVimeoPlayer.setWebViewClient(new WebViewClient());
        webViewVimeoPlayer.getSettings().setJavaScriptEnabled(true);
        webViewVimeoPlayer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewVimeoPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewVimeoPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewVimeoPlayer.setWebChromeClient(new WebChromeClient());

        // The same interface object is given to PlayerUtil and registered as window.Android, so
        // calls to Android.* from page scripts reach the object that PlayerUtil also holds.
        PlayerUtil.MyJavaScriptInterface usageInterface = new PlayerUtil.MyJavaScriptInterface(this);
        PlayerUtil playerUtil = new PlayerUtil(this, layoutControlContainer, webViewVimeoPlayer, usageInterface);
        webViewVimeoPlayer.addJavascriptInterface(usageInterface, "Android");
        String videoHTML = playerUtil.getYTPlayerHTML(videoUrl);
        // Passing PlayerUtil's referer as the base URL gives the generated HTML that origin for
        // its requests and relative links.
        webViewVimeoPlayer.loadDataWithBaseURL(playerUtil.getReferer(), videoHTML, "text/html", "UTF-8", null);
        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    @Override
    public void initVideoData(VideoDTO lmsVideos) {
        // Hands the fetched video record to exoplayerUtil to build its resolution list.
        exoplayerUtil.initVideoResolutionList(lmsVideos);
    }


    /**
     * With isStop true it only stops the player and hides all three containers. With false, as
     * onPlayExoPlayer passes, it then shows the native container and surface again.
     */
    private void showPlayerView(boolean isStop) {
        exoplayerUtil.stopPlayer();
        layoutExoPlayerContainer.setVisibility(View.GONE);
        exoPlayerSurfaceView.setVisibility(View.GONE);
        layoutVimeoPlayerContainer.setVisibility(View.GONE);
        if (isStop) return;

        layoutExoPlayerContainer.setVisibility(View.VISIBLE);
        exoPlayerSurfaceView.setVisibility(View.VISIBLE);
    }
    public void downloadNoteAction(LmsDataCommonDto dataNotes) {
        toDownloadSelectedDto = dataNotes;
        // When the check fails nothing is downloaded here; the download only starts later from
        // onRequestPermissionsResult with the storage request code.
        boolean hasWriteStoragePermissionGranted = permissionUtility.isWriteStorageGranted();
        if (hasWriteStoragePermissionGranted)
            downloadDataService.download(toDownloadSelectedDto.getUploadPath(), toDownloadSelectedDto.getDataName(), toDownloadSelectedDto.getRemark());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtility.PERMISSION_WRITE_STORAGE_REQUEST_CODE: {
                // Only grantResults[0] is checked. An empty array, which Android delivers when the
                // request is interrupted, counts as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadDataService.download(toDownloadSelectedDto.getUploadPath(), toDownloadSelectedDto.getDataName(), toDownloadSelectedDto.getRemark());
                } else {
                    Toast.makeText(context, "ERROR: Permission Denied", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    @Override
    public void onDownloadsChanged() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Overridden so that every path that closes this screen, including onBackPressed, stops the
     * native player first.
     */
    @Override
    public void finish() {
        exoplayerUtil.stopPlayer();
        super.finish();
    }

    @Override
    protected void onStop() {
        exoplayerUtil.pauseExoPlayer();
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pausing here as well as in onStop means playback halts as soon as the screen is partly
        // covered; onResume restarts it when the screen returns.
        exoplayerUtil.pauseExoPlayer();
        super.onPause();
    }
    @Override
    protected void onResume() {
        exoplayerUtil.playExoPlayer();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only returns to portrait; a second back stops playback and closes
        // with result code 101.
        if (exoplayerUtil.isLandScape())
            exoplayerUtil.doMinimizePortrait();
        else {
            exoplayerUtil.stopPlayer();
            setResult(101, new Intent());
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the orientation layout so the player views follow the new configuration.
        exoplayerUtil.setOrientationView();
    }
}
