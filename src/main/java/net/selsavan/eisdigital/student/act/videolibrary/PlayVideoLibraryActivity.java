/*
 * Plays one video-library item picked by the intent extras, in one of three ways: an ExoPlayer
 * view for a direct URL, a WebView loading a URL, or a WebView loading HTML that PlayerUtil builds
 * around a video id. initComponent creates the helpers and passes the id, batch ids and offline
 * flag to VideoLibraryService, registering this activity as its VideoPlayActionListener; the
 * callbacks below start the matching player. The lifecycle methods share one ExoplayerUtil
 * instance, pausing, resuming and stopping it and re-laying it out on orientation changes, and
 * onDestroy also releases the WebView.
 */
package net.selsavan.eisdigital.student.act.videolibrary;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selsavan.videolib.videoliblogindetail.videodto.VideoDTO;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.dao.OfflineVideoDao;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.ExoplayerDownloadTracker;
import net.selsavan.eisdigital.util.ExoplayerUtil;
import net.selsavan.eisdigital.util.PlayerUtil;
import net.selsavan.eisdigital.util.UtilityService;

public class PlayVideoLibraryActivity extends AppCompatActivity implements VideoPlayActionListener, ExoplayerDownloadTracker.Listener {
    private final String LOG_TAG = "EISDIG_PlayVideo";
    private ExoplayerUtil exoplayerUtil;
    private ExoplayerDownloadTracker exoplayerDownloadTracker;
    private Boolean isOfflineVideo;
    private OfflineVideoDao offlineVideoDao;
    private InstFormConfigDao instFormConfigDao;

    private CustomDialogWithMsg customDialogWithMsg;
    private Context context;
    private VideoLibraryService videoLibraryService;

    View layoutPlayerParent,layoutBelowContainer;

    View layoutExoPlayerContainer,exoPlayerSurfaceView;

    View layoutVimeoPlayerContainer;
    WebView webViewVimeoPlayer;


    RelativeLayout layoutControlContainer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_play_video_library);

        getSupportActionBar().hide();
        initComponent();
        // initComponent must run first because it creates exoplayerUtil; in the other order this
        // call would throw a NullPointerException.
        exoplayerUtil.setOrientationView();
        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    public void initComponent() {
        layoutPlayerParent = findViewById(R.id.layoutPlayerParent);
        layoutBelowContainer = findViewById(R.id.layoutBelowContainer);

        layoutExoPlayerContainer = findViewById(R.id.layoutExoPlayerContainer);
        exoPlayerSurfaceView = findViewById(R.id.exoPlayerSurfaceView);

        layoutVimeoPlayerContainer = findViewById(R.id.layoutVimeoPlayerContainer);
        webViewVimeoPlayer = (WebView) findViewById(R.id.webViewVimeoPlayer);

        layoutControlContainer = findViewById(R.id.layout_controls_container);

        instFormConfigDao = new InstFormConfigDao(context);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);
        exoplayerUtil = new ExoplayerUtil(context, layoutPlayerParent, layoutBelowContainer);
        offlineVideoDao = new OfflineVideoDao(context);
        exoplayerDownloadTracker = new ExoplayerDownloadTracker(context);

        // The ExoPlayer container starts hidden; within this class, only showPlayerView(false)
        // makes it visible again.
        layoutExoPlayerContainer.setVisibility(View.GONE);
        // The extras are read with getSerializableExtra and cast, so the sender must store an
        // Integer, a String and a Boolean under these keys; a missing extra comes back as null.
        Integer id = (Integer) getIntent().getSerializableExtra("videoId");
        String batchIds = (String) getIntent().getSerializableExtra("batchIds");
        isOfflineVideo = (Boolean) getIntent().getSerializableExtra("isOfflineVideo");

        videoLibraryService = new VideoLibraryService(context, layoutBelowContainer, batchIds,
                exoplayerDownloadTracker);
        // The listener is set before getVideoObjAndPlay so that any callback the request triggers
        // reaches this activity.
        videoLibraryService.setVideoPlayActionListener(this);
        videoLibraryService.getVideoObjAndPlay(id, isOfflineVideo);



    }

    @Override
    public void onPlayExoPlayer(String url, Integer contentId) {
        // showPlayerView(false) first stops any ExoPlayer playback and hides every player
        // container, then shows the ExoPlayer container and surface, so initMp4Player starts on a
        // visible surface.
        showPlayerView(false);
        exoplayerUtil.initMp4Player(url, contentId);
        UtilityService.secureToRecordAndScreenshot(context, getWindow());

    }

    @Override
    public void onPlayVimeoPlayer(String url, Integer contentId) {
        layoutExoPlayerContainer.setVisibility(View.GONE);
        exoPlayerSurfaceView.setVisibility(View.GONE);

        layoutVimeoPlayerContainer.setVisibility(View.VISIBLE);
        webViewVimeoPlayer.setVisibility(View.VISIBLE);

        layoutVimeoPlayerContainer.setVisibility(View.VISIBLE);
        webViewVimeoPlayer.setVisibility(View.VISIBLE);


        // The WebView is set up for an embedded player: JavaScript is on, scripts may open
        // windows, and the plain WebViewClient keeps navigation inside this WebView.
        // setMediaPlaybackRequiresUserGesture(false) lets the page start playback without a tap.
        webViewVimeoPlayer.setWebViewClient(new WebViewClient());
        webViewVimeoPlayer.getSettings().setJavaScriptEnabled(true);
        webViewVimeoPlayer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewVimeoPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewVimeoPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewVimeoPlayer.setWebChromeClient(new WebChromeClient());

        webViewVimeoPlayer.loadUrl(url);
        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    @Override
    public void onDownloadsChanged() {

    }

    @Override
    public void onVPlayPlayer(String videoId, Integer contentId) {
        // Hides the ExoPlayer views through the getters on exoplayerUtil rather than through this
        // activity's own fields.
        exoplayerUtil.getLayoutExoPlayerContainer().setVisibility(View.GONE);
        exoplayerUtil.getExoPlayerSurfaceView().setVisibility(View.GONE);


        webViewVimeoPlayer.setWebViewClient(new WebViewClient());
        webViewVimeoPlayer.getSettings().setJavaScriptEnabled(true);
        webViewVimeoPlayer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewVimeoPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewVimeoPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewVimeoPlayer.setWebChromeClient(new WebChromeClient());

        // One interface object is shared: PlayerUtil receives it along with the control container,
        // and the page reaches it as the JavaScript object named Android, the same name onDestroy
        // removes.
        PlayerUtil.MyJavaScriptInterface jsInterface = new PlayerUtil.MyJavaScriptInterface(this);

        PlayerUtil playerUtil=new PlayerUtil(this,layoutControlContainer,webViewVimeoPlayer,jsInterface);

        webViewVimeoPlayer.addJavascriptInterface(jsInterface, "Android");
        String html = playerUtil.getYTPlayerHTML(videoId);
        // The generated HTML is loaded with PlayerUtil's referer as its base URL, so the page's
        // origin and relative links resolve against that address.
        webViewVimeoPlayer.loadDataWithBaseURL(playerUtil.getReferer(), html, "text/html", "UTF-8", null);

        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }


    /**
     * With isWeb true it stops ExoPlayer, hides every player container and returns. With false it
     * then shows the ExoPlayer container and surface.
     */
    private void showPlayerView(boolean isWeb) {
        exoplayerUtil.stopPlayer();
        layoutExoPlayerContainer.setVisibility(View.GONE);
        exoPlayerSurfaceView.setVisibility(View.GONE);
        layoutVimeoPlayerContainer.setVisibility(View.GONE);
        if(isWeb){
            return;
        }

         layoutExoPlayerContainer.setVisibility(View.VISIBLE);
        exoPlayerSurfaceView.setVisibility(View.VISIBLE);

    }

    @Override
    public void initVideoData(VideoDTO videoDTO) {
        exoplayerUtil.initVideoResolutionList(videoDTO);
    }




    @Override
    protected void onStop() {
        exoplayerUtil.pauseExoPlayer();
        super.onStop();
    }

    @Override
    protected void onPause() {
        exoplayerUtil.pauseExoPlayer();
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Resumes the shared player each time the activity returns to the foreground, undoing the
        // pause from onPause.
        exoplayerUtil.playExoPlayer();
        super.onResume();
    }
    @Override
    public void onBackPressed() {
        // In landscape, back only returns the player to portrait and keeps the activity open.
        // Otherwise it stops the player and finishes with result code 101 and an empty intent.
        if (exoplayerUtil.isLandScape()) {
            exoplayerUtil.doMinimizePortrait();
        } else {
            exoplayerUtil.stopPlayer();
            Intent intent = new Intent();
            setResult(101, intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the manifest says the activity
        // handles. The view is then re-laid out here instead of the activity being recreated, in
        // which case onCreate makes the same setOrientationView call.
        super.onConfigurationChanged(newConfig);
        exoplayerUtil.setOrientationView();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stops ExoPlayer, detaches the Android JavaScript interface and destroys the WebView
        // before super.onDestroy, so neither player keeps running past the activity.
        exoplayerUtil.stopPlayer();
        webViewVimeoPlayer.removeJavascriptInterface("Android");
        webViewVimeoPlayer.destroy();
        super.onDestroy();
    }

}
