/*
 * Plays one live or recorded stream, described by the LiveStreamingDto in the launching intent,
 * and shows a list of doubts (questions) under the player. onCreate picks one of three paths:
 * YouTube links get an embedded HTML player in a WebView, Vimeo links load the dto's mp4 URL in
 * that same WebView, and everything else goes through playByDtoDetails, which tries an MP4, then
 * HLS, then hands the web URL to an external browser. LivePlayerService owns the doubt list and
 * the join/leave calls, which are tied to onStart/onStop together with a local broadcast receiver
 * for new doubts. The reload task fetches the dto again; for Vimeo links a second task reads the
 * player config to fill in the mp4 URL before playing again. Every path reads the shared dto
 * field, so it must be set before initComponent runs.
 */
package net.selsavan.eisdigital.livestream;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selsavan.livestream.dto.LiveStreamingDoubtDto;
import com.selsavan.livestream.dto.LiveStreamingDto;
import com.selsavan.livestream.dto.RecordingLinkTypeEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.base.service.UrlHelper;
import net.selsavan.eisdigital.util.CustomDialogWithMsg;
import net.selsavan.eisdigital.util.ExoplayerUtil;
import net.selsavan.eisdigital.util.HttpUtil;
import net.selsavan.eisdigital.util.JsonUtil;
import net.selsavan.eisdigital.util.PermissionUtility;
import net.selsavan.eisdigital.util.PlayerUtil;
import net.selsavan.eisdigital.util.RecordingService;
import net.selsavan.eisdigital.util.StringUtility;
import net.selsavan.eisdigital.util.UtilityService;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtmpPlayLiveActivity extends AppCompatActivity implements View.OnClickListener {

//    ----Variable----
    Context context;
    /**
     * The stream being shown. It comes from the "dto" intent extra, is replaced as a whole after a
     * successful reload, and GetVimeoMp4Url overwrites its mp4Url.
     */
    LiveStreamingDto dto;
    private final String LOG_TAG = "RMTP_live_stream";
    ExoplayerUtil exoplayerUtil;

//    ----Player----
    private LivePlayerService livePlayerService;

//    ----ActionBar----
    TextView btnRtmp, btnHls, btnWeb;

//    ----CommentBox----
    Button btnAddDoubt, btnRefreshDoubts;
    ProgressBar progressDoubts;
    /**
     * Backing list handed to LivePlayerService along with the RecyclerView. All inserts and
     * fetches go through the service; this activity only creates the list.
     */
    List<LiveStreamingDoubtDto> doubtDtos = new ArrayList<>(0);
    RecyclerView recyclerViewDoubts;
    private PermissionUtility permissionUtility;
    TextView tvErrorCode, tvTitle, tvDescription, tvLiveIndicator;
    LinearLayout layoutAskOptions, layoutAudioRecord, layoutBelowContainer;
    ImageButton ibRefreshAct;
    private RecordingService recordingService;
    ImageView ivRecordAudioComment;
    ProgressBar progressVoiceSending;

//    ----Vimeo Player----
    CustomDialogWithMsg customDialogWithMsg;
    View layoutVimeoPlayerContainer;
    WebView webViewVimeoPlayer;
    RelativeLayout layoutControlContainer, layoutPlayerParent;
    ImageView ivTitleArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtmp_play_live);

        context = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//screen should not sleep

        // The launcher must supply this extra, because initComponent and the link-type checks
        // below use dto without a null check.
        dto = (LiveStreamingDto)getIntent().getSerializableExtra("dto");
        // Must run after dto is read: it builds LivePlayerService with dto, and it sets
        // tvErrorCode, which the next lines use.
        initComponent();

        String errorCode = getIntent().getStringExtra("errorCode");
        if(StringUtility.isNotEmpty(errorCode)) {
            tvErrorCode.setText(errorCode);
            tvErrorCode.setVisibility(View.VISIBLE);
        }

        //for youtube / vimeo player
        if(dto.getLinkType().toLowerCase().contains("youtube") ||
                (dto.getRecordingLinkType() != null
                        && dto.getRecordingLinkType().toLowerCase().contains(RecordingLinkTypeEnum.Youtube.toString())
                )
        ) {
            // The YouTube test runs first, so a dto matching both tests plays here. For example, a
            // linkType of "YouTubeLive" lowercases to "youtubelive" and takes this branch.
            onVPlayPlayer(dto.getUrl());
        } else if (dto.getLinkType().equalsIgnoreCase("Vimeo") ||
                (dto.getRecordingLinkType() != null
                        && dto.getRecordingLinkType().equals(RecordingLinkTypeEnum.Vimeo.toString())
                )
        ) {
            // The Vimeo branch passes getMp4Url, not getUrl. linkType is matched
            // case-insensitively, but the recording link type must equal the enum's string
            // exactly.
            onPlayVimeoPlayer(dto.getMp4Url());
        } else {
            // Neither WebView path applies, so the WebView is hidden and playByDtoDetails chooses
            // among MP4, HLS and browser.
            layoutVimeoPlayerContainer.setVisibility(View.GONE);
            webViewVimeoPlayer.setVisibility(View.GONE);
            playByDtoDetails();
        }

        // Runs after playback is set up so the layout matches the orientation at launch.
        // onConfigurationChanged repeats the call on each rotation.
        exoplayerUtil.setOrientationView();
    }

    private void initComponent() {
        layoutPlayerParent = findViewById(R.id.layoutPlayerParent);
        layoutBelowContainer = findViewById(R.id.layoutBelowContainer);
        ibRefreshAct = findViewById(R.id.ibRefreshAct);
        tvLiveIndicator = findViewById(R.id.tvLiveIndicator);
//        ----Action Bar----
        btnRtmp = findViewById(R.id.btnRtmp);
        btnHls = findViewById(R.id.btnHls);
        btnWeb = findViewById(R.id.btnWeb);

//        ----Recycler view----
        progressDoubts = findViewById(R.id.progressDoubts);
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);
        ivTitleArrow = findViewById(R.id.ivTitleArrow);

        btnAddDoubt = findViewById(R.id.btnAddDoubt);
        ivRecordAudioComment = findViewById(R.id.ivRecordAudioComment);
        btnRefreshDoubts = findViewById(R.id.btnRefreshDoubts);
        recyclerViewDoubts = findViewById(R.id.recyclerViewDoubts);
        tvErrorCode = findViewById(R.id.tvErrorCode);
        layoutAskOptions = findViewById(R.id.layoutAskOptions);
        layoutAudioRecord = findViewById(R.id.layoutAudioRecord);
        progressVoiceSending = findViewById(R.id.progressVoiceSending);

        permissionUtility = new PermissionUtility(context);

        // ExoplayerUtil gets the player parent and the layout beneath it. Every orientation,
        // pause, play and stop call in this activity goes through this one instance.
        exoplayerUtil = new ExoplayerUtil(context, layoutPlayerParent, layoutBelowContainer);

        progressVoiceSending.setVisibility(View.GONE);
        // The screen starts in ask-options mode with the recording panel hidden; showRecordingView
        // keeps the two panels mutually exclusive.
        showRecordingView(false);

        // Both callbacks resume the player that startRecordAudioComment paused and bring the ask
        // options back. Only a send passes the file path on to the service, along with the mic
        // icon and the progress bar.
        recordingService = new RecordingService(context, layoutAudioRecord, new RecordingService.RecordingSendListener() {
            @Override
            public void onSendRecording(String filePath) {
                exoplayerUtil.playExoPlayer();
                showRecordingView(false);
                livePlayerService.saveAudioComment(ivRecordAudioComment, progressVoiceSending, filePath);
            }

            @Override
            public void onCancel() {
                exoplayerUtil.playExoPlayer();
                showRecordingView(false);
            }
        });

        //for vimeo player
        layoutVimeoPlayerContainer = findViewById(R.id.layoutVimeoPlayerContainer);
        webViewVimeoPlayer = (WebView) findViewById(R.id.webViewVimeoPlayer);
        layoutControlContainer = (RelativeLayout)findViewById(R.id.layout_controls_container);
        customDialogWithMsg = new CustomDialogWithMsg(context, false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerViewDoubts.setLayoutManager(layoutManager);
        // Every later doubt call goes through this service, and onStart/onStop call it too, so it
        // must exist before the activity starts.
        livePlayerService = new LivePlayerService(context, doubtDtos, recyclerViewDoubts, dto);
        tvTitle.setText(dto.getTopicName());
        tvDescription.setText(dto.getDesc());
        tvLiveIndicator.setVisibility(View.VISIBLE);
        // First load of doubts; btnRefreshDoubts runs the same fetch again.
        livePlayerService.fetchDoubts(progressDoubts);

        btnRefreshDoubts.setOnClickListener(this);
        btnAddDoubt.setOnClickListener(this);
        ivRecordAudioComment.setOnClickListener(this);

//        only a student can ask a doubt, and only while there is no actual end time
        if(StringUtility.isNotEmpty(dto.getActualEndTimeStr())
                || !PrefHelper.get(context).getRole().equalsIgnoreCase("student")) {
            // For example, a role of "Teacher" hides the button, and so does any stream with an
            // actual end time string. "Student" in any letter case keeps it visible while no end
            // time is set.
            btnAddDoubt.setVisibility(View.GONE);
        }
        // Hidden here whatever the role or end time.
        ivRecordAudioComment.setVisibility(View.GONE);
    }

    /**
     * Hides the ExoPlayer views and loads the given URL straight into the WebView. Then, like
     * every playback path in this activity, it calls UtilityService.secureToRecordAndScreenshot
     * with this window.
     */
    public void onPlayVimeoPlayer(String mp4Uri){
        exoplayerUtil.getLayoutExoPlayerContainer().setVisibility(View.GONE);
        exoplayerUtil.getExoPlayerSurfaceView().setVisibility(View.GONE);

        // A plain WebViewClient keeps page navigation inside this WebView instead of passing it to
        // an external browser.
        webViewVimeoPlayer.setWebViewClient(new WebViewClient());

        webViewVimeoPlayer.getSettings().setJavaScriptEnabled(true);
        webViewVimeoPlayer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewVimeoPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Lets the video start without the user tapping first.
        webViewVimeoPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewVimeoPlayer.setWebChromeClient(new WebChromeClient());
        webViewVimeoPlayer.loadUrl(mp4Uri);

        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    /**
     * Same WebView setup as the Vimeo path, but the page is HTML built by PlayerUtil around the
     * YouTube URL, not a loaded URL.
     */
    public void onVPlayPlayer(String youtubeUrl){
        exoplayerUtil.getLayoutExoPlayerContainer().setVisibility(View.GONE);
        exoplayerUtil.getExoPlayerSurfaceView().setVisibility(View.GONE);

        webViewVimeoPlayer.setWebViewClient(new WebViewClient());
        webViewVimeoPlayer.getSettings().setJavaScriptEnabled(true);
        webViewVimeoPlayer.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webViewVimeoPlayer.getSettings().setPluginState(WebSettings.PluginState.ON);
        webViewVimeoPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewVimeoPlayer.setWebChromeClient(new WebChromeClient());

        PlayerUtil.MyJavaScriptInterface jsInterface = new PlayerUtil.MyJavaScriptInterface(this);
        PlayerUtil vPlayerUtil = new PlayerUtil(this, layoutControlContainer, webViewVimeoPlayer, jsInterface);

        // Registered under "Android" before the page loads, so the page's script can reach
        // jsInterface from its first load.
        webViewVimeoPlayer.addJavascriptInterface(jsInterface, "Android");
        String html = vPlayerUtil.getYTPlayerHTML(youtubeUrl);
        // The base URL from getReferer becomes the page's origin, so the embedded player sees that
        // origin instead of a blank one.
        webViewVimeoPlayer.loadDataWithBaseURL(vPlayerUtil.getReferer(), html,"text/html", "UTF-8", null);

        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }



    /**
     * Chooses a source in priority order. A non-empty mp4Url plays directly and hides all three
     * source buttons. Otherwise HLS plays if present, and the web URL only opens a browser when no
     * HLS started. For example, with HLS and a web URL both set, HLS plays and btnWeb stays as an
     * alternative. With only a web URL, the browser opens and this activity finishes. With
     * neither, nothing plays and both buttons are hidden.
     */
    private void playByDtoDetails() {
        if(StringUtility.isNotEmpty(dto.getMp4Url())) {
            exoplayerUtil.initMp4Player(dto.getMp4Url(), null);
            btnRtmp.setVisibility(View.GONE);
            btnHls.setVisibility(View.GONE);
            btnWeb.setVisibility(View.GONE);
        } else {
            // Stops a web URL from launching the browser when an HLS stream is already playing.
            boolean playedHls = false;
            if(StringUtility.isNotEmpty(dto.getHslLink())) {
                btnHls.setVisibility(View.VISIBLE);
                btnHls.setOnClickListener(this);
                exoplayerUtil.initHLSPlayer(dto.getHslLink());
                playedHls = true;
                // The HLS button is disabled because HLS is the current source; the other two stay
                // enabled.
                btnHls.setEnabled(false);
                btnRtmp.setEnabled(true);
                btnWeb.setEnabled(true);
            } else {
                btnHls.setVisibility(View.GONE);
            }

            if(StringUtility.isNotEmpty(dto.getUrl())) {
                btnWeb.setVisibility(View.VISIBLE);
                btnWeb.setOnClickListener(this);
                if(!playedHls) {
                    playInBrowser(dto.getUrl());
                    Toast.makeText(context, "Browser", Toast.LENGTH_SHORT).show();
                }
            } else {
                btnWeb.setVisibility(View.GONE);
            }
        }

        UtilityService.secureToRecordAndScreenshot(context, getWindow());
    }

    /*---- Title and Description open / close */
     public void showDescription(View view) {
        // The open/close toggle is done by the service, using the title, description and arrow
        // views.
        livePlayerService.showDescription(tvTitle, tvDescription, ivTitleArrow);
    }

    //        ---- For screen Rotation Start ---
    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait and stays on this screen; a second press
        // leaves.
        if (exoplayerUtil.isLandScape()) {
            //portrait
            exoplayerUtil.doMinimizePortrait();
        } else {
            // The player is stopped before the activity is closed.
            exoplayerUtil.stopPlayer();
            super.onBackPressed();
            finish();
        }
    }
    //        ---- For screen Rotation End ----


    @Override
    protected void onStart() {
        super.onStart();
        // Joining in onStart and leaving in onStop pairs the calls, so each visible period makes
        // exactly one join and one leave.
        livePlayerService.joinLiveStream();
        // The receiver only listens while the activity is started, so "DoubtObject" broadcasts
        // sent while it is stopped are missed; the refresh button fetches them again.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("DoubtObject"));
    }

    @Override
    protected void onStop() {
        livePlayerService.leftLiveStream();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The player pauses and resumes with the activity's foreground state.
        exoplayerUtil.pauseExoPlayer();
        super.onPause();
    }

    @Override
    protected void onResume() {
        exoplayerUtil.playExoPlayer();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        exoplayerUtil.setOrientationView();
    }

    /**
     * Opens the URL with ACTION_VIEW. On success the player stops and this activity finishes. If
     * startActivity throws, for example because no app handles the URL, a toast and a log entry
     * are the only result and playback continues here.
     */
    private void playInBrowser(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
            exoplayerUtil.stopPlayer();
            finish();
        } catch (Exception e) {
            Toast.makeText(context, "Invalid URL", Toast.LENGTH_SHORT).show();
            Log.e(LOG_TAG, "=playInBrowser=" + e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddDoubt:
                livePlayerService.checkEndTimeAndShowDoubtPopup(btnAddDoubt);
                break;
            case R.id.ivRecordAudioComment:
                startRecordAudioComment();
                break;
            case R.id.btnHls:
                // Starts the HLS player again from the current dto's link.
                exoplayerUtil.initHLSPlayer(dto.getHslLink());
                break;
            case R.id.btnWeb:
                playInBrowser(dto.getUrl());
                break;
            case R.id.btnRefreshDoubts:
                livePlayerService.fetchDoubts(progressDoubts);
                break;
            // Reloads the stream details from the server; the task plays the result when it
            // finishes.
            case R.id.ibRefreshAct: new FindVideoListAsyncTask().execute();
                    break;
        }
    }

    private void startRecordAudioComment() {
        // Without the microphone permission the system prompt is shown and the tap ends here; the
        // next tap records.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        // The player stays paused while recording; sending or cancelling resumes it.
        exoplayerUtil.pauseExoPlayer();
        showRecordingView(true);
        recordingService.startRecording();
    }

    /**
     * The recording panel and the ask options replace each other, so exactly one of them is
     * visible.
     */
    private void showRecordingView(boolean show) {
        if (show) {
            layoutAudioRecord.setVisibility(View.VISIBLE);
            layoutAskOptions.setVisibility(View.GONE);
        } else {
            layoutAudioRecord.setVisibility(View.GONE);
            layoutAskOptions.setVisibility(View.VISIBLE);
        }
    }

    //    new doubt event trigger
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LiveStreamingDoubtDto liveStreamingDoubtDto = (LiveStreamingDoubtDto) intent.getExtras().get("liveStreamingDoubtDto");
                if(liveStreamingDoubtDto != null
                        && liveStreamingDoubtDto.getLiveStreamingId() != null
                        && dto != null
                        && dto.getLiveStreamingId() != null
                ) {
                    // only insert doubts of this live stream.
                    if(liveStreamingDoubtDto.getLiveStreamingId().equals(dto.getLiveStreamingId())) {
                        livePlayerService.doubtItemInsert(liveStreamingDoubtDto);
                    }
                }
            } catch (Exception e) {
              Log.e(LOG_TAG, "==BroadcastReceiver{}==" + e.getMessage());
            }
        }
    };

    /**
     * Forwards to the service, the same insert the broadcast receiver does for matching doubts.
     */
    public void doubtItemInsert(LiveStreamingDoubtDto liveStreamingDoubtDto) {
        livePlayerService.doubtItemInsert(liveStreamingDoubtDto);
    }

     int recentRequest = 0;
     //    -------FETCH Async TASK---------
    class FindVideoListAsyncTask extends AsyncTask<Void, Void, String> {

        /**
         * The loading dialog opens on the UI thread. Every outcome of onPostExecute either
         * dismisses it or replaces it with a failure message.
         */
        @Override
        protected void onPreExecute() {
            customDialogWithMsg.showLoading("Reloading...");
        }

        @Override
        protected String doInBackground(Void... voids) {
            Map<String, Object> requestParam = new HashMap<>();
            requestParam.put("liveStreamingId", dto.getLiveStreamingId());
            requestParam.put("instituteId", dto.getInstituteId());

            // playingPartNo is only sent when the dto has one.
            if(dto.getPlayingPartNo() != null) {
                requestParam.put("playingPartNo", dto.getPlayingPartNo());
            }

            // Role-specific REST base plus the endpoint, sent as a POST with the stored access
            // token.
            String urlString = UrlHelper.getEisRestUrlWithRole(context) + "/getLiveStreamingSinglePartDto";
            return HttpUtil.send(context, urlString, "POST", requestParam, PrefHelper.get(context).getAccessToken());
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                if(StringUtility.isEmpty(result)) {
                    customDialogWithMsg.showFailMessage("Failed to reload", false);
                    return;
                }

                // An error response is shown to the user as the raw response text.
                if (HttpUtil.hasError(result)) {
                    customDialogWithMsg.showFailMessage(result, false);
                    return;
                }

                // A null parse or a result without a liveStreamingId counts as failure, and the
                // current dto is left unchanged.
                LiveStreamingDto liveStreamingDto = (LiveStreamingDto) JsonUtil.jsonToObject(result, LiveStreamingDto.class);
                if (liveStreamingDto!=null && liveStreamingDto.getLiveStreamingId()!=null) {
                    customDialogWithMsg.dismiss();
                    // Later playback and any further reload read this new dto.
                    dto = liveStreamingDto;

                    // A Vimeo link (any letter case) needs its mp4 URL resolved first;
                    // GetVimeoMp4Url calls playByDtoDetails once it has one.
                    if(dto.getLinkType().equalsIgnoreCase("Vimeo")) {
                        new GetVimeoMp4Url().execute();
                         return;
                    }

                    playByDtoDetails();
                } else {
                    customDialogWithMsg.showFailMessage("Failed to get data", false);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "==FindVideoListAsyncTask()===" + e.getMessage());
                customDialogWithMsg.showFailMessage("ERROR: " + e.getMessage(), false);
            }
        }
    }

    class GetVimeoMp4Url extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(Void... voids) {
            // With a recording link type of Vimeo, the page link is read from mp4Url; otherwise it
            // comes from url.
            String vimeoUrl = dto.getUrl();
            if(dto.getRecordingLinkType() != null && dto.getRecordingLinkType().equals(RecordingLinkTypeEnum.Vimeo.toString())) {
                vimeoUrl = dto.getMp4Url();
            }

            vimeoUrl = vimeoUrl.replace("https://vimeo.com/", "https://player.vimeo.com/");
            String urlString = vimeoUrl + "/config";

            // A plain GET with no parameters and no access token.
            return HttpUtil.send(context, urlString, "get", null, null);
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty response is dropped without any message, and nothing new plays.
            if(StringUtility.isNotEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Reads request.files.progressive. A missing key throws a JSONException, which
                    // ends in the toast below.
                    JSONArray progressiveArray = jsonObject.getJSONObject("request")
                            .getJSONObject("files")
                            .getJSONArray("progressive");

                    String url = null;
                    // Each pass overwrites url, so the value kept comes from the last entry; an
                    // empty array leaves it null.
                    for(int i = 0; i < progressiveArray.length(); i++) {
                        JSONObject urlObj = progressiveArray.getJSONObject(i);
                        url = urlObj.getString("url");
                    }

                    //saving last url if multi url
                    dto.setMp4Url(url);
                    // Plays again with the mp4Url just stored, which takes the MP4 branch whenever
                    // it is non-empty.
                    playByDtoDetails();
                } catch (Exception e) {
                    Toast.makeText(context, "Failed to fetch Vimeo details", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
