/*
 * Drives a YouTube video embedded in a WebView from native Android controls. getYTPlayerHTML fills
 * an HTML template with a video id, and the page hides YouTube's own controls and exposes small
 * JavaScript functions. The Java methods call those functions by loading "javascript:" URLs, each
 * posted 100 ms later through a Handler. Position and length flow back the other way: the page
 * calls setDuration and setCurrentTime on a MyJavaScriptInterface, and the seek bar, time labels,
 * fast-forward and rewind all read those two shared fields.
 */
package net.selsavan.eisdigital.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import net.selsavan.eisdigital.R;

public class PlayerUtil implements View.OnClickListener {

    final public static String REFERER = "https://learning-portal.example";

    LinearLayout layoutControlOptions;
    private ImageButton btnPlay;
    private ImageButton btnPause;
    private ImageButton ffwd;
    private ImageButton rew;
    private ImageButton videoOptions;
    private ImageButton fullscreen;
    private ProgressBar progressbarVideo;
    private SeekBar seekbar;
    TextView time_current;
    TextView player_end_time;
    private View layoutControlContainer;
    private Context context;
    /**
     * Backing buffer for mFormatter. stringForTime clears it before each use, because Formatter
     * appends to it and would otherwise build up every earlier string.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private final String LOG_TAG = "PlayerUtil";
    /**
     * True while an auto-hide timer from toggleControls is pending, so reopening the controls
     * within those 10 seconds does not schedule a second timer.
     */
    private boolean autoCloseControlsFlag=false;
    WebView webViewPlayer;
    MyJavaScriptInterface jsInterface;
    /**
     * Last rate picked in the rate dialog. It starts at 1, the player's normal speed, and decides
     * which check mark showRateOptions shows.
     */
    float rate = 1f;
    Dialog dialogRate;

    /**
     * view must contain the control_options layout with every control initComponents looks up;
     * components are bound and listeners attached before the constructor returns.
     */
    public PlayerUtil(Context ctx, View view, WebView webViewPlayer,  MyJavaScriptInterface jsInterface) {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        context = ctx;
        layoutControlContainer = view;
        this.webViewPlayer = webViewPlayer;
        this.jsInterface=jsInterface;
        initComponents();
    }

    public void initComponents() {
        // The seek bar, buttons and labels are looked up inside control_options, not the outer
        // container, and this object becomes the click listener for the container and the five
        // buttons.
        layoutControlOptions = (LinearLayout) layoutControlContainer.findViewById(R.id.control_options);
        seekbar = (SeekBar) layoutControlOptions.findViewById(R.id.exoplayer_seekbar);
        rew = (ImageButton) layoutControlOptions.findViewById(R.id.rew);
        btnPlay = (ImageButton) layoutControlOptions.findViewById(R.id.btnPlay);
        btnPause = (ImageButton) layoutControlOptions.findViewById(R.id.btnPause);
        ffwd = (ImageButton) layoutControlOptions.findViewById(R.id.ffwd);
        videoOptions = (ImageButton) layoutControlOptions.findViewById(R.id.videoOptions);
        time_current = (TextView) layoutControlOptions.findViewById(R.id.time_current);
        player_end_time = (TextView) layoutControlOptions.findViewById(R.id.player_end_time);

        layoutControlContainer.setOnClickListener(this);
        rew.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPause.setOnClickListener(this);
        ffwd.setOnClickListener(this);
        videoOptions.setOnClickListener(this);

        initSeekBar();
    }

    public String getYTPlayerHTML(String videoPath) {
        // Drops one trailing slash, then keeps the last path segment as the video id: "a/b/xyz/"
        // becomes "a/b/xyz" and then "xyz". A path with no slash is used whole, since lastIndexOf
        // gives -1 and substring starts at 0.
        if(videoPath.endsWith("/")){
            videoPath = videoPath.substring(0,videoPath.length() - 1);
        }
        String videoId = videoPath.substring(videoPath.lastIndexOf("/") + 1);

        String html =readVplayTemplate();
        html = html.replace("###argVideoPath###",videoId);

        return html;
    }

    public String readVplayTemplate(){
        // The page loads the YouTube IFrame API, builds an inline player with controls set to 0,
        // and starts playing once ready. getDurationAndTime reports back only when a JavaScript
        // object named Android exists. myPlayPause flips a page-side flag that starts true because
        // the video autoplays.
        return "<!DOCTYPE html>" +
                "<html>" +
                "<body>" +
                "<div id=\"player\"></div>" +
                "" +
                "<style> body { margin: 0; padding: 0; } </style>" +
                "" +
                "<script > " +
                "var tag = document.createElement('script');" +
                "tag.src = \"https://www.youtube.com/iframe_api\";" +
                "var firstScriptTag = document.getElementsByTagName('script')[0];" +
                "firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);" +
                "var player;" +
                "function onYouTubeIframeAPIReady() {" +
                "player = new YT.Player('player', {" +
                "height: '390'," +
                "width: '100%'," +
                "videoId: '###argVideoPath###'," +
                "playerVars: {'playsinline': 1," +
                "controls :0}," +
                "events: {" +
                "'onReady': onPlayerReady" +
                "}" +
                "});" +
                "}" +
                "function onPlayerReady(event) {" +
                "event.target.playVideo();" +
                "}" +
                "function getDurationAndTime(){" +
                "var sec = player.getDuration();" +
                "var ctime =  player.getCurrentTime();" +
                "if(typeof Android !== 'undefined' && Android !== null) {" +
                "Android.setDuration(sec);" +
                "Android.setCurrentTime(ctime);" +
                "}" +
                "}" +
                " var playFlag = true;" +
                "  function myPlayPause() {" +
                "     if(playFlag){" +
                "       player.pauseVideo();" +
                "       playFlag=false;" +
                "     }else{" +
                "       player.playVideo();" +
                "       playFlag=true;" +
                "     }" +
                "" +
                "" +
                "  }" +
                "  function mySeekTo(sec) {" +
                "     player.seekTo(sec, true);" +
                "" +
                "  }" +
                "function myPlaybackRate(rate) {" +
                "        player.setPlaybackRate(rate);" +
                "}" +
                "</script>" +
                "" +
                "</body>" +
                "</html>";
    }

    @Override
    public void onClick(View v) {
        // Also receives clicks from the rate dialog's rows, because showRateOptions registers this
        // object on them; only the 0.5, 1, 1.5 and 2 rows are wired.
        int id = v.getId();
        if (id == R.id.layout_controls_container) {
            toggleControls();
        } else if (id == R.id.btnPlay) {
            play();
        } else if (id == R.id.btnPause) {
            pause();
        } else if (id == R.id.ffwd) {
            ffwd();
        } else if (id == R.id.rew) {
            rew();
        } else if (id == R.id.videoOptions) {
            showRateOptions();
        } else if (id == R.id.palayback_x05) {
            updateRate(0.5f);
        } else if (id == R.id.palayback_x1) {
            updateRate(1f);
        } else if (id == R.id.palayback_x150) {
            updateRate(1.5f);
        } else if (id == R.id.palayback_x2) {
            updateRate(2f);
        }
    }

    public void ffwd() {
        // Only queues a fresh report from the page; the jump below is computed from the duration
        // and time already stored on jsInterface.
        refreshDurationAndTime();
        int finalSeconds   =0;
        int currentSeconds =0;
        final int dur      =jsInterface.duration;
        // Jumps ten seconds ahead but never past the end: with currentTime 95 and duration 100,
        // 105 is not below 100, so the target is clamped to 100.
        currentSeconds =jsInterface.currentTime + 10;
        if(currentSeconds < dur){
            finalSeconds = currentSeconds;
            // The seek bar listener ignores changes that are not from the user, so this moves the
            // thumb without sending a second seek.
            seekbar.setProgress(finalSeconds);
        }else{
            finalSeconds =dur;
            seekbar.setProgress(dur);
        }
        final  int finalSecondsFinal = finalSeconds;
        new Handler().postDelayed(() -> {
            webViewPlayer.loadUrl("javascript:mySeekTo("+finalSecondsFinal+")");
            jsInterface.currentTime = finalSecondsFinal;
            refreshTimeDisplay();
        }, 100);
    }

    public void rew() {
        refreshDurationAndTime();
        int finalSeconds   =0;
        // Steps back ten seconds with a floor of zero: with currentTime 4, the value -6 becomes 0.
        int currentSeconds =jsInterface.currentTime - 10;
        if(currentSeconds < 0){
            finalSeconds = 0;
            seekbar.setProgress(finalSeconds);
        }else{
            finalSeconds =currentSeconds;
            seekbar.setProgress(finalSeconds);
        }

        final  int finalSecondsFinal = finalSeconds;
        new Handler().postDelayed(() -> {
            webViewPlayer.loadUrl("javascript:mySeekTo("+finalSecondsFinal+")");
            jsInterface.currentTime = finalSecondsFinal;
            refreshTimeDisplay();
        }, 100);
    }

    public void play() {
        // play and pause both send the same myPlayPause toggle, so whether the page plays or
        // pauses depends on its own playFlag; these methods only swap which of the two buttons is
        // visible.
        new Handler().postDelayed(() -> {
            webViewPlayer.loadUrl("javascript:myPlayPause()");
        }, 100);

        btnPause.setVisibility(View.VISIBLE);
        btnPlay.setVisibility(View.GONE);
    }

    public void pause() {
        new Handler().postDelayed(() -> {
            webViewPlayer.loadUrl("javascript:myPlayPause()");
        }, 100);
        btnPause.setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
    }

    public void toggleControls() {
        // A tap while the controls show hides them at once; any pending auto-hide timer still
        // fires later and clears the flag.
        if (layoutControlOptions.getVisibility() == View.VISIBLE) {
            layoutControlOptions.setVisibility(View.GONE);
        } else {
            // Only one auto-hide timer exists at a time. It hides the options 10 seconds after the
            // opening that scheduled it, then clears the flag so the next opening starts a new
            // timer.
            if(!autoCloseControlsFlag){
                // hide the controls again after 10 seconds
                new Handler().postDelayed(() -> {
                    layoutControlOptions.setVisibility(View.GONE);
                    autoCloseControlsFlag = false;
                }, 10000);
            }
            layoutControlOptions.setVisibility(View.VISIBLE);
            autoCloseControlsFlag = true;
        }
        // Runs after both hiding and showing, so the seek bar and labels are resynced on every
        // toggle.
        tasksWhenControlsVisible();
    }

    public void tasksWhenControlsVisible() {
        refreshDurationAndTime();
    }

    private void refreshDurationAndTime() {
        // After 100 ms this asks the page to report. Right after sending the request it sets the
        // bar and labels from whatever jsInterface holds at that moment, because loadUrl does not
        // wait for the page's reply.
        new Handler().postDelayed(() -> {
            webViewPlayer.loadUrl("javascript:getDurationAndTime()");
            setSeekbarPosition();
        }, 100);
    }

    private void updateRate(float rate) {
        // The lambda reads the field this.rate only when it runs 100 ms later. By then the
        // assignment below has stored the new rate, so tapping the 2x row sends
        // myPlaybackRate(2.0).
        new Handler().postDelayed(() -> {
            webViewPlayer.loadUrl("javascript:myPlaybackRate("+this.rate+")");
            // dialogRate stays null until showRateOptions first runs.
            if(dialogRate != null){
                dialogRate.dismiss();
            }
        }, 100);
        this.rate = rate;
    }


    private void initSeekBar() {
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores setProgress calls from ffwd, rew and setSeekbarPosition, so only drags
                // send a seek; the bar's unit is the page's seconds, which is what mySeekTo takes.
                if(!fromUser){
                    return;
                }
                jsInterface.currentTime = progress;
                new Handler().postDelayed(() -> {
                    webViewPlayer.loadUrl("javascript:mySeekTo("+progress+")");
                    jsInterface.currentTime = progress;
                    refreshTimeDisplay();
                }, 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // After a drag, resets the bar's maximum and position from the stored values,
                // which onProgressChanged has just set to the dragged position.
                setSeekbarPosition();
            }
        });
    }

    private void setSeekbarPosition() {
        // Runs inside Handler callbacks on the UI thread, so any Throwable from updating the views
        // is logged instead of leaving the callback.
        try {
            seekbar.setMax(jsInterface.duration);
            seekbar.setProgress(jsInterface.currentTime);
            refreshTimeDisplay();
        } catch (Throwable th) {
            Log.e(LOG_TAG, th.getMessage());
        }
    }

    private void refreshTimeDisplay() {
        time_current.setText(stringForTime(jsInterface.currentTime));
        player_end_time.setText(stringForTime(jsInterface.duration));
    }

    private String stringForTime(int timeMs) {
        // Treats its argument as whole seconds, since dividing by 1 leaves it unchanged. For
        // example, 125 gives "02:05" and 3725 gives "1:02:05"; the hour field appears only when it
        // is nonzero.
        int totalSeconds = timeMs / 1;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // mFormatter writes into this shared buffer, so it is cleared first to hold only the
        // string being formatted.
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }

    }

    private void showRateOptions() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // context must be an Activity, because its layout inflater is taken through this cast.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.vplay_playback_options, null);
        View x05 = dialogView.findViewById(R.id.palayback_x05);
        View x075 = dialogView.findViewById(R.id.palayback_x075);
        // Only the 0.5, 1, 1.5 and 2 rows stay visible; the 0.75, 1.25 and 1.75 rows are hidden
        // and get no click listener.
        x075.setVisibility(View.GONE);
        View x1 = dialogView.findViewById(R.id.palayback_x1);
        View x125 = dialogView.findViewById(R.id.palayback_x125);
        x125.setVisibility(View.GONE);
        View x15 = dialogView.findViewById(R.id.palayback_x150);
        View x175 = dialogView.findViewById(R.id.palayback_x175);
        x175.setVisibility(View.GONE);
        View x2 = dialogView.findViewById(R.id.palayback_x2);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(params);
        dialogBuilder.setView(dialogView);
        // Each call builds a new dialog and replaces dialogRate, which updateRate later dismisses.
        dialogRate = dialogBuilder.create();
        dialogRate.setCanceledOnTouchOutside(true);

        View x05Check = dialogView.findViewById(R.id.palayback_x05_check);
        View x1Check = dialogView.findViewById(R.id.palayback_x1_check);
        View x150Check = dialogView.findViewById(R.id.palayback_x150_check);
        View x2Check = dialogView.findViewById(R.id.palayback_x2_check);
        // Exact float comparison works because 0.5, 1, 1.5 and 2 are exactly representable. A rate
        // set from the same literals matches, and any other rate shows no check mark.
        if (rate == 0.50f) {
            x05Check.setVisibility(View.VISIBLE);
        } else if (rate == 1f) {
            x1Check.setVisibility(View.VISIBLE);
        } else if (rate == 1.5f) {
            x150Check.setVisibility(View.VISIBLE);
        } else if (rate == 2f) {
            x2Check.setVisibility(View.VISIBLE);
        }


        x05.setOnClickListener(this);
        x1.setOnClickListener(this);
        x15.setOnClickListener(this);
        x2.setOnClickListener(this);
        dialogRate.show();
    }

    public String getReferer(){
        return REFERER;
    }

    /**
     * Bridge object whose two setters the page calls from getDurationAndTime; it only stores the
     * latest values, in seconds, for PlayerUtil to read.
     */
    static public class MyJavaScriptInterface {

        Context ctx;
        volatile int duration;
        volatile int currentTime;
        public MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }
        @JavascriptInterface
        public void setDuration(int duration) {
            this.duration = duration;
        }

        @JavascriptInterface
        public void setCurrentTime(int currentTime) {
            this.currentTime = currentTime;
        }

    }

}
