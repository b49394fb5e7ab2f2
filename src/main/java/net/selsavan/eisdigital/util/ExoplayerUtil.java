/*
 * Drives one Media3 ExoPlayer inside an existing player layout. It switches that layout between a
 * portrait view (player weight 40, lower container shown) and a full-screen landscape view (weight
 * 100, lower container hidden), and keeps a seek bar and time labels in step with playback. The
 * constructor finds the views, attaches listeners and applies the layout for the current rotation.
 * initMp4Player or initHLSPlayer builds a media source and passes it to initAndPlayExoPlayer,
 * which releases any earlier player, creates a new one and starts it. Every control reads the
 * shared exoPlayer field, and one Handler carries both the one-second progress loop and a 500 ms
 * orientation guard. An options dialog sets playback speed and, once initVideoResolutionList has
 * stored a resolution map, restarts the MP4 from another path at the same position.
 */
package net.selsavan.eisdigital.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.selsavan.videolib.videoliblogindetail.videodto.VideoDTO;

import java.util.Formatter;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.VideoPlayingTimeDao;

/**
 * One instance is the click listener for the surface view and every control button; onClick tells
 * them apart by view id.
 */
public class ExoplayerUtil implements View.OnClickListener {

	private final String LOG_TAG = "ExoplayerUtil";
	private Context context;
	private ExoPlayer exoPlayer;
	private View layoutPlayerParent; // view holding exo player layout
	private View layoutBelowContainer; // view holding tabs and other data
	private View layoutExoPlayerContainer; // view holding layoutExoPlayer, just for player resolution
	private SurfaceView exoPlayerSurfaceView;
	private ProgressBar progressbarVideo;
	private View exoplayer_media_controller_layout;
	private SeekBar exoplayer_seekbar;
	private ImageButton fullscreen, rew, btnPlay, btnPause, ffwd, videoOptions;
	/**
	 * Reused output buffer for mFormatter; stringForTime clears it before each format so results
	 * don't pile up.
	 */
	private StringBuilder mFormatBuilder = new StringBuilder();
	private Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * this object; the progress loop and the orientation guard are both posted here.
	 */
	private Handler handler = new Handler();
	/**
	 * Re-posts itself every 1000 ms whether or not playback is running, and only refreshes the
	 * seek bar while bIsPlaying is set; setProgress and stopPlayer remove it.
	 */
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (exoPlayer != null && bIsPlaying) {
				setSeekbarPosition();
			}
			handler.postDelayed(this, 1000);
		}
	};
	/**
	 * While true, doMaximizeLandscape and doMinimizePortrait return at once;
	 * setOrientationChanging sets it and clears it 500 ms later.
	 */
	private boolean orientationChanging = false;
	TextView time_current;
	TextView player_end_time;
	/**
	 * Each stays 0 until the player listener reports a size; setResolution does nothing until all
	 * four are nonzero.
	 */
	private int videoHeight = 0, videoWidth = 0, surfaceHeight = 0, surfaceWidth = 0;
	/**
	 * bIsPlaying follows play/pause calls; bControlsActive records whether toggleMediaControls
	 * last showed (true) or hid the controller layout, and starts true.
	 */
	private boolean bIsPlaying = false, bControlsActive = true;
	private int savePlayTimeCounter = 0;
	private boolean savePlayTimeFlag = true;
	private static final int savePlayTimeCounterMaxLimit = 50;
	private VideoPlayingTimeDao videoPlayingTimeDao;
	/**
	 * Set by initMp4Player and passed again by ResolutionListener when it restarts playback at
	 * another resolution.
	 */
	private Integer videoId; // videoId of playing video
	/**
	 * Maps a resolution key ("240p", "360p", "480p", "720p", "1080p", "org") to a playback path;
	 * null until initVideoResolutionList runs, which keeps the resolution section of the dialog
	 * hidden.
	 */
	private Map<String, String> videoResolutionsMap;
	/**
	 * Key whose check icon the options dialog shows; ResolutionListener overwrites it on each
	 * pick.
	 */
	private String defaultResolution;

	/**
	 * The context is cast to Activity here and in many methods, so it must be one. initComponents
	 * has to run before initMediaControls, because the listeners are attached to the views it
	 * looks up.
	 */
	public ExoplayerUtil(Context context, View layoutPlayerParent, View layoutBelowContainer) {
		this.context = context;
		this.layoutPlayerParent = layoutPlayerParent;
		this.layoutBelowContainer = layoutBelowContainer;
		((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initComponents();
		initMediaControls();
		setOrientationView();
	}

	private void initComponents() {
		// Used by initMp4Player to look up the stored playback position for a video id.
		videoPlayingTimeDao = new VideoPlayingTimeDao(context);

		layoutExoPlayerContainer = layoutPlayerParent.findViewById(R.id.layoutExoPlayerContainer);
		exoPlayerSurfaceView = (SurfaceView) layoutPlayerParent.findViewById(R.id.exoPlayerSurfaceView);
		exoplayer_media_controller_layout = layoutPlayerParent.findViewById(R.id.exoplayer_media_controller_layout);

		exoplayer_seekbar = (SeekBar) layoutPlayerParent.findViewById(R.id.exoplayer_seekbar);
		progressbarVideo = (ProgressBar) layoutPlayerParent.findViewById(R.id.progressbarVideo);

		fullscreen = (ImageButton) layoutPlayerParent.findViewById(R.id.fullscreen);
		rew = (ImageButton) layoutPlayerParent.findViewById(R.id.rew);
		btnPlay = (ImageButton) layoutPlayerParent.findViewById(R.id.btnPlay);
		btnPause = (ImageButton) layoutPlayerParent.findViewById(R.id.btnPause);
		ffwd = (ImageButton) layoutPlayerParent.findViewById(R.id.ffwd);
		videoOptions = (ImageButton) layoutPlayerParent.findViewById(R.id.videoOptions);
		time_current = (TextView) layoutPlayerParent.findViewById(R.id.time_current);
		player_end_time = (TextView) layoutPlayerParent.findViewById(R.id.player_end_time);

	}

	/**
	 * Builds a progressive source through the data source factory from ExoplayerDownloadUtil,
	 * starts it, then seeks to the position stored for videoId.
	 */
	public void initMp4Player(String playUrl, Integer videoId) {
		Util.getUserAgent(context, context.getResources().getString(com.ixvevo.brand.R.string._eis_app_name));
		DataSource.Factory dataSourceFactory = ExoplayerDownloadUtil.getDataSourceFactory(context);
		ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
				.createMediaSource(MediaItem.fromUri(playUrl));

		initAndPlayExoPlayer(mediaSource);

		// set play seektime from database
		this.videoId = videoId;
		// The seek has to follow initAndPlayExoPlayer, because that call replaces exoPlayer with a
		// new instance.
		Long seekTime = videoPlayingTimeDao.getSeekTime(videoId);
		exoPlayer.seekTo(seekTime);

		UtilityService.secureToRecordAndScreenshot(context, ((Activity) context).getWindow());
	}

	/**
	 * Uses a plain DefaultHttpDataSource factory and does not restore a saved position; chunkless
	 * preparation lets the player prepare from the playlist data without first loading media
	 * segments.
	 */
	public void initHLSPlayer(String playUrl) {
		Util.getUserAgent(context, context.getResources().getString(com.ixvevo.brand.R.string._eis_app_name));
		DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
		HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
				.setAllowChunklessPreparation(true)
				.createMediaSource(MediaItem.fromUri(playUrl));

		initAndPlayExoPlayer(mediaSource);
		UtilityService.secureToRecordAndScreenshot(context, ((Activity) context).getWindow());
	}

	/**
	 * Stores the resolution list and default resolution shown in the options dialog
	 *
	 * @param videoDTO source of the resolution map and default resolution
	 */
	public void initVideoResolutionList(VideoDTO videoDTO) {
		videoResolutionsMap = videoDTO.getVideoResolutionsMap();
		defaultResolution = videoDTO.getDefaultResolution();
	}

	/**
	 * The progress loop is removed first so it can't touch a released player. When exoPlayer is
	 * already null only the callback removal happens; afterwards exoPlayer is null, which is why
	 * other methods check it.
	 */
	public void stopPlayer() {
		handler.removeCallbacks(progressRunnable);
		if (exoPlayer != null) {
			exoPlayer.stop();
			exoPlayer.release();
			exoPlayer = null;
		}
	}

	/**
	 * With no player this only resets the buttons to show Play; otherwise setProgress refreshes
	 * the seek bar at once and restarts the one-second loop.
	 */
	public void playExoPlayer() {
		if (exoPlayer != null) {
			exoPlayer.setPlayWhenReady(true);
			bIsPlaying = true;
			setProgress();
			btnPlay.setVisibility(View.GONE);
			btnPause.setVisibility(View.VISIBLE);
		} else {
			btnPlay.setVisibility(View.VISIBLE);
			btnPause.setVisibility(View.GONE);
		}

	}

	/**
	 * The buttons switch to Play even when there is no player.
	 */
	public void pauseExoPlayer() {
		if (exoPlayer != null) {
			exoPlayer.setPlayWhenReady(false);
			bIsPlaying = false;
		}
		btnPlay.setVisibility(View.VISIBLE);
		btnPause.setVisibility(View.GONE);
	}

	/**
	 * Applies the layout matching the current screen rotation
	 */
	public void setOrientationView() {
		if (isLandScape())
			doMaximizeLandscape();
		else
			doMinimizePortrait();
	}

	/**
	 * ///////////////////////////////////////////////////////////<br>
	 * <b>Is Landscape</b><br>
	 */
	public boolean isLandScape() {
		// Counts only 90 and 270 degree display rotations as landscape.
		WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int rotation = window.getDefaultDisplay().getRotation();
		if (rotation == Surface.ROTATION_90
				|| rotation == Surface.ROTATION_270)
			return true;
		else
			return false;
	}

	///////////////////////////////////////////////////////////<br>
	/**
	 * <b>doMaximize </b><br>
	 */
	public void doMaximizeLandscape() {
		if (orientationChanging) {
			return;
		}
		layoutBelowContainer.setVisibility(View.GONE);
		// Height 0 with weight 100 lets the parent LinearLayout's weights decide the player's
		// height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 100);
		layoutPlayerParent.setLayoutParams(params);
		// If the screen is already landscape the sensor is allowed to decide; otherwise landscape
		// is forced.
		if (isLandScape())
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		((Activity) context).getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (fullscreen != null) {
			fullscreen.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.ic_media_fullscreen_enter_inverse_24));
		}
		setOrientationChanging();
	}

	///////////////////////////////////////////////////////////<br>
	/**
	 * <b>Minimize to Portrait</b><br>
	 */
	public void doMinimizePortrait() {
		if (orientationChanging) {
			return;
		}
		layoutBelowContainer.setVisibility(View.VISIBLE);
		// Weight 40 gives the player a smaller share of the parent so the lower container has
		// room.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 40);
		layoutPlayerParent.setLayoutParams(params);
		// Mirrors the landscape case: portrait is forced when currently landscape, otherwise the
		// sensor decides.
		if (isLandScape())
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		((Activity) context).getWindow() .clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setOrientationChanging();
	}

	/**
	 * Blocks a second maximize or minimize for 500 ms after either one runs.
	 */
	private void setOrientationChanging() {
		orientationChanging = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				orientationChanging = false;
			}
		}, 500);
	}

	/**
	 * Creates the player for the given source and starts playback
	 */
	private void initAndPlayExoPlayer(MediaSource mediaSource) {
		// Releases any earlier player and cancels the progress loop before a new player is
		// created.
		stopPlayer(); // stop previous player
		AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(context, videoTrackSelectionFactory);


		// Arguments are, in order, the minimum buffer (25 s), maximum buffer (50 s), buffer needed
		// to start playback (1.5 s) and buffer needed to resume after a rebuffer (2 s).
		DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
				.setBufferDurationsMs(25000, 50000, 1500, 2000)
				.build();

		exoPlayer = SingletonFactory.getExoplayer(context, trackSelector, loadControl);
		exoPlayer.prepare(mediaSource);
		exoPlayer.setVideoSurfaceView(exoPlayerSurfaceView);

		// Each new player gets its own listener, which feeds the shared size fields and the
		// spinner.
		exoPlayer.addListener(new Player.Listener() {
			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				// The spinner is shown only while buffering with playWhenReady set; every other
				// state, or a paused request, hides it.
				if (playWhenReady) {
					if (playbackState == Player.STATE_BUFFERING) {
						progressbarVideo.setVisibility(View.VISIBLE);
					} else if (playbackState == Player.STATE_ENDED) {
						progressbarVideo.setVisibility(View.GONE);
					} else if (playbackState == Player.STATE_READY) {
						progressbarVideo.setVisibility(View.GONE);
					} else if (playbackState == Player.STATE_IDLE) {
						progressbarVideo.setVisibility(View.GONE);
					}
				} else {
					progressbarVideo.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSurfaceSizeChanged(int width, int height) {
				surfaceWidth = width;
				surfaceHeight = height;
				setResolution();
			}

			@Override
			public void onVideoSizeChanged(VideoSize videoSize) {
				videoWidth = videoSize.width;
				videoHeight = videoSize.height;
				setResolution();
			}

			@Override
			public void onPlayerError(PlaybackException error) {
				Log.e(LOG_TAG, "===onPlayerError()===" + error.getMessage());
				Toast.makeText(context, "" + error.getMessage(), Toast.LENGTH_SHORT).show();
				stopPlayer();
				pauseExoPlayer();
			}
		});

		// Sets playWhenReady, marks the state as playing and starts the progress loop.
		playExoPlayer();
		UtilityService.secureToRecordAndScreenshot(context, ((Activity) context).getWindow());
	}

	/**
	 * Scales the surface width to the video's aspect ratio at the container's current height; for
	 * example a 540 px tall container and a 1280x720 video give 540 * 1280 / 720 = 960 px.
	 * Multiplying before the integer division keeps precision.
	 */
	private void setResolution() {
		try {
			if (surfaceHeight == 0 || surfaceWidth == 0 || videoHeight == 0 || videoWidth == 0) {
				return;
			}

			int height = layoutExoPlayerContainer.getHeight();
			int width = height * videoWidth / videoHeight;
			exoPlayerSurfaceView.getLayoutParams().width = width;
			exoPlayerSurfaceView.requestLayout();
		} catch (Exception e) {
			Log.e(LOG_TAG, "===setResolution()===" + e.getMessage());
			Toast.makeText(context, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	private void setProgress() {
		setSeekbarPosition();
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
	}

	private void setSeekbarPosition() {
		try {
			if (exoPlayer == null || exoplayer_seekbar == null) {
				return;
			}
			// The int cast applies before the division, so 125000 ms becomes 125; the seek bar's
			// max and progress are both in seconds.
			int duration = (int) exoPlayer.getDuration() / 1000;
			exoplayer_seekbar.setMax(duration);
			int currentTime = (int) exoPlayer.getCurrentPosition() / 1000;
			// With a duration of 0 the progress and the labels are left unchanged.
			if (duration != 0) {
				exoplayer_seekbar.setProgress(currentTime);
				time_current.setText(stringForTime((int) exoPlayer.getCurrentPosition()));
				player_end_time.setText(stringForTime((int) exoPlayer.getDuration()));
			}
		} catch (Throwable t) {
			Log.e(LOG_TAG, t.getMessage());
			return;
		}
	}

	/**
	 * Splits milliseconds into h:mm:ss, or mm:ss under an hour: 3725000 ms is 3725 s, shown as
	 * 1:02:05, and 125000 ms is shown as 02:05. Formatter writes into mFormatBuilder, so the
	 * length reset is needed.
	 */
	private String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	private void initSeekBar() {
		exoplayer_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setSeekbarPosition();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// only seek on user drags; seekbar progress is in seconds
				if (!fromUser || exoPlayer == null) {
					return;
				}
				// Progress is in seconds, so it is converted back to milliseconds for the seek.
				exoPlayer.seekTo(progress * 1000);
			}
		});
		setSeekbarPosition();
	}

	/**
	 * Showing the controls also restarts the progress loop so the bar is current; the full-screen
	 * flag is then set again to match the rotation.
	 */
	private void toggleMediaControls() {
		// show/hide
		if (bControlsActive) {
			exoplayer_media_controller_layout.setVisibility(View.GONE);
			bControlsActive = false;
		} else {
			exoplayer_media_controller_layout.setVisibility(View.VISIBLE);
			bControlsActive = true;
			setProgress();
		}

		if (isLandScape()) {
			((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
	}

	/**
	 * Listeners are wired only when the surface view was found. Any exception, such as a missing
	 * button, is logged and leaves the remaining listeners unattached.
	 */
	private void initMediaControls() {
		try {
			if (exoPlayerSurfaceView != null) {
				exoPlayerSurfaceView.setOnClickListener(this);
				initPlayPauseButton();
				initSeekBar();

				ffwd.setOnClickListener(this);
				rew.setOnClickListener(this);
				fullscreen.setOnClickListener(this);
				videoOptions.setOnClickListener(this);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
		}
	}

	private void initPlayPauseButton() {
		btnPlay.setOnClickListener(this);
		btnPause.setOnClickListener(this);
	}

	private void showVideoOptions() {
		// The dialog reads and sets speeds on exoPlayer, so it isn't shown without a player.
		if (exoPlayer == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		//inflate we got dialog layout
		View dialogLayout = inflater.inflate(R.layout.exoplayer_playback_options, null);

		//  views
		View playBack05 = dialogLayout.findViewById(R.id.palayback_x05);
		View playBack075 = dialogLayout.findViewById(R.id.palayback_x075);
		View playBack1 = dialogLayout.findViewById(R.id.palayback_x1);
		View playBack125 = dialogLayout.findViewById(R.id.palayback_x125);
		View playBack150 = dialogLayout.findViewById(R.id.palayback_x150);
		View playBack175 = dialogLayout.findViewById(R.id.palayback_x175);
		View playBack2 = dialogLayout.findViewById(R.id.palayback_x2);

		// create dialog
		dialogLayout.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		builder.setView(dialogLayout);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		View playBack05Check = dialogLayout.findViewById(R.id.palayback_x05_check);
		View playBack075Check = dialogLayout.findViewById(R.id.palayback_x075_check);
		View playBack1Check = dialogLayout.findViewById(R.id.palayback_x1_check);
		View playBack125Check = dialogLayout.findViewById(R.id.palayback_x125_check);
		View playBack150Check = dialogLayout.findViewById(R.id.palayback_x150_check);
		View playBack175Check = dialogLayout.findViewById(R.id.palayback_x175_check);
		View playBack2Check = dialogLayout.findViewById(R.id.palayback_x2_check);

		PlaybackParameters playbackParameters = exoPlayer.getPlaybackParameters();
		// Exact float comparison: only the seven listed speeds get a check mark, and any other
		// speed leaves every check hidden.
		if (playbackParameters.speed == 0.5f)
			playBack05Check.setVisibility(View.VISIBLE);
		else if (playbackParameters.speed == 0.75f)
			playBack075Check.setVisibility(View.VISIBLE);
		else if (playbackParameters.speed == 1f)
			playBack1Check.setVisibility(View.VISIBLE);
		else if (playbackParameters.speed == 1.25f)
			playBack125Check.setVisibility(View.VISIBLE);
		else if (playbackParameters.speed == 1.5f)
			playBack150Check.setVisibility(View.VISIBLE);
		else if (playbackParameters.speed == 1.75f)
			playBack175Check.setVisibility(View.VISIBLE);
		else if (playbackParameters.speed == 2f)
			playBack2Check.setVisibility(View.VISIBLE);


		PlayBackListener playBackListener = new PlayBackListener(dialog);
		playBack05.setOnClickListener(playBackListener);
		playBack075.setOnClickListener(playBackListener);
		playBack1.setOnClickListener(playBackListener);
		playBack125.setOnClickListener(playBackListener);
		playBack150.setOnClickListener(playBackListener);
		playBack175.setOnClickListener(playBackListener);
		playBack2.setOnClickListener(playBackListener);

		// show resolution only if the resolution map is not empty
		if (videoResolutionsMap != null && !videoResolutionsMap.isEmpty()) {
			dialogLayout.findViewById(R.id.layout_resolution).setVisibility(View.VISIBLE);
			if (StringUtility.isNotEmpty(defaultResolution)) {
				showHideVideoResolution(defaultResolution, dialogLayout);
			}

			//  init resolution views
			View resolutionPx240 = dialogLayout.findViewById(R.id.resolution_240px);
			View resolutionPx360 = dialogLayout.findViewById(R.id.resolution_360px);
			View resolutionPx480 = dialogLayout.findViewById(R.id.resolution_480px);
			View resolutionPx720 = dialogLayout.findViewById(R.id.resolution_720px);
			View resolutionPx1080 = dialogLayout.findViewById(R.id.resolution_1080px);
			View resolutionOrg = dialogLayout.findViewById(R.id.resolution_org);

			ResolutionListener resolutionListener = new ResolutionListener(dialog, dialogLayout);
			resolutionPx240.setOnClickListener(resolutionListener);
			resolutionPx360.setOnClickListener(resolutionListener);
			resolutionPx480.setOnClickListener(resolutionListener);
			resolutionPx720.setOnClickListener(resolutionListener);
			resolutionPx1080.setOnClickListener(resolutionListener);
			resolutionOrg.setOnClickListener(resolutionListener);

			// Each option is shown only if its key is in the map, compared ignoring case; keys
			// outside the six known ones are skipped.
			Set<String> resolutionKeySet = videoResolutionsMap.keySet();
			for (String resolution : resolutionKeySet) {
				if (resolution.equalsIgnoreCase("240p")) {
					resolutionPx240.setVisibility(View.VISIBLE);
				} else if (resolution.equalsIgnoreCase("360p")) {
					resolutionPx360.setVisibility(View.VISIBLE);
				} else if (resolution.equalsIgnoreCase("480p")) {
					resolutionPx480.setVisibility(View.VISIBLE);
				} else if (resolution.equalsIgnoreCase("720p")) {
					resolutionPx720.setVisibility(View.VISIBLE);
				} else if (resolution.equalsIgnoreCase("1080p")) {
					resolutionPx1080.setVisibility(View.VISIBLE);
				} else if (resolution.equalsIgnoreCase("org")) {
					resolutionOrg.setVisibility(View.VISIBLE);
				}
			}
		}
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.videoOptions) {
			showVideoOptions();
		} else if (viewId == R.id.rew && exoPlayer != null) {
			exoPlayer.seekTo(exoPlayer.getCurrentPosition() - 10000);
		} else if (viewId == R.id.btnPlay) {
			playExoPlayer();
		} else if (viewId == R.id.btnPause) {
			pauseExoPlayer();
		} else if (viewId == R.id.ffwd && exoPlayer != null) {
			exoPlayer.seekTo(exoPlayer.getCurrentPosition() + 10000);
		} else if (viewId == R.id.fullscreen) {
			// The icon is set here even when the 500 ms guard made the layout call return early.
			if (isLandScape()) {
				doMinimizePortrait();
				fullscreen.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_media_fullscreen_exit_inverse_24));

			} else {
				doMaximizeLandscape();
				fullscreen.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_media_fullscreen_enter_inverse_24));
			}
			toggleMediaControls();
		} else if (viewId == R.id.exoPlayerSurfaceView) {
			toggleMediaControls();
		}
	}

	/**
	 * Dismisses the dialog, then applies the speed matching the clicked row through the
	 * single-argument PlaybackParameters constructor, which keeps pitch at 1.
	 */
	private class PlayBackListener implements View.OnClickListener {
		Dialog dialog;

		public PlayBackListener(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			int viewId = v.getId();
			if (viewId == R.id.palayback_x05) {
				exoPlayer.setPlaybackParameters(new PlaybackParameters(0.5f));
			} else if (viewId == R.id.palayback_x075) {
				exoPlayer.setPlaybackParameters(new PlaybackParameters(0.75f));
			} else if (viewId == R.id.palayback_x1) {
				exoPlayer.setPlaybackParameters(new PlaybackParameters(1f));
			} else if (viewId == R.id.palayback_x125) {
				exoPlayer.setPlaybackParameters(new PlaybackParameters(1.25f));
			} else if (viewId == R.id.palayback_x150) {
				exoPlayer.setPlaybackParameters(new PlaybackParameters(1.5f));
			} else if (viewId == R.id.palayback_x175) {
				exoPlayer.setPlaybackParameters(new PlaybackParameters(1.75f));
			} else if (viewId == R.id.palayback_x2) {
				exoPlayer.setPlaybackParameters(new PlaybackParameters(2f));
			}
		}
	}


	/**
	 * Restarts MP4 playback with the chosen resolution's path and goes on from the position the
	 * replaced player had reached.
	 */
	private class ResolutionListener implements View.OnClickListener {
		Dialog dialog;
		View dialogLayout;

		public ResolutionListener(Dialog dialog, View dialogLayout) {
			this.dialog = dialog;
			this.dialogLayout = dialogLayout;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			String selectedResolutionResolutionVideoPath = getSelectedResolutionResolutionVideoPath(v.getId());
			if (StringUtility.isNotEmpty(selectedResolutionResolutionVideoPath)) {
				// The position is read before initMp4Player replaces the player. The seek that
				// follows overrides the stored position that initMp4Player applied: switching at
				// 95000 ms resumes the new source at 95000 ms.
				long position = exoPlayer.getCurrentPosition();
				initMp4Player(selectedResolutionResolutionVideoPath, videoId);
				exoPlayer.seekTo(position);
			}
		}

		/**
		 * depend upon the selected resolution return the resolution path
		 * from videoResolutionsMap if the resolution exist
		 *
		 * @param viewId of the selected resolution
		 * @return Path of the resolution video
		 */
		private String getSelectedResolutionResolutionVideoPath(int viewId) {
			// Starts as an empty string for an unknown view id. A known id also updates
			// defaultResolution even when the map lacks that key, so the next dialog marks that
			// choice.
			String selectedResolutionResolutionVideoPath = "";
			if (viewId == R.id.resolution_240px) {
				selectedResolutionResolutionVideoPath = videoResolutionsMap.get("240p");
				defaultResolution = "240p";
			} else if (viewId == R.id.resolution_360px) {
				selectedResolutionResolutionVideoPath = videoResolutionsMap.get("360p");
				defaultResolution = "360p";
			} else if (viewId == R.id.resolution_480px) {
				selectedResolutionResolutionVideoPath = videoResolutionsMap.get("480p");
				defaultResolution = "480p";
			} else if (viewId == R.id.resolution_720px) {
				selectedResolutionResolutionVideoPath = videoResolutionsMap.get("720p");
				defaultResolution = "720p";
			} else if (viewId == R.id.resolution_1080px) {
				selectedResolutionResolutionVideoPath = videoResolutionsMap.get("1080p");
				defaultResolution = "1080p";
			} else if (viewId == R.id.resolution_org) {
				selectedResolutionResolutionVideoPath = videoResolutionsMap.get("org");
				defaultResolution = "org";
			}
			return selectedResolutionResolutionVideoPath;
		}
	}


	/**
	 * Marks the currently playing resolution with its check icon
	 * and hides the check icons of the other resolutions
	 *
	 * @param defaultResolution resolution key currently playing
	 * @param view dialog layout holding the check icons
	 */
	private void showHideVideoResolution(String defaultResolution, View view) {
		// All six checks are hidden first, so at most one is visible afterwards; a key matching
		// none of them leaves all six hidden.
		if (StringUtility.isNotEmpty(defaultResolution)) {
			ImageView resolutionPx240 = (ImageView) view.findViewById(R.id.resolution_240px_check);
			ImageView resolutionPx360 = (ImageView) view.findViewById(R.id.resolution_360px_check);
			ImageView resolutionPx480 = (ImageView) view.findViewById(R.id.resolution_480px_check);
			ImageView resolutionPx720 = (ImageView) view.findViewById(R.id.resolution_720px_check);
			ImageView resolutionPx1080 = (ImageView) view.findViewById(R.id.resolution_1080px_check);
			ImageView resolutionOrg = (ImageView) view.findViewById(R.id.resolution_org_check);

			resolutionPx240.setVisibility(View.INVISIBLE);
			resolutionPx360.setVisibility(View.INVISIBLE);
			resolutionPx480.setVisibility(View.INVISIBLE);
			resolutionPx720.setVisibility(View.INVISIBLE);
			resolutionPx1080.setVisibility(View.INVISIBLE);
			resolutionOrg.setVisibility(View.INVISIBLE);

			if (defaultResolution.equalsIgnoreCase("240p")) {
				resolutionPx240.setVisibility(View.VISIBLE);
			} else if (defaultResolution.equalsIgnoreCase("360p")) {
				resolutionPx360.setVisibility(View.VISIBLE);
			} else if (defaultResolution.equalsIgnoreCase("480p")) {
				resolutionPx480.setVisibility(View.VISIBLE);
			} else if (defaultResolution.equalsIgnoreCase("720p")) {
				resolutionPx720.setVisibility(View.VISIBLE);
			} else if (defaultResolution.equalsIgnoreCase("1080p")) {
				resolutionPx1080.setVisibility(View.VISIBLE);
			} else if (defaultResolution.equalsIgnoreCase("org")) {
				resolutionOrg.setVisibility(View.VISIBLE);
			}
		}
	}

	public SurfaceView getExoPlayerSurfaceView() {
		return exoPlayerSurfaceView;
	}

	public View getLayoutExoPlayerContainer() {
		return layoutExoPlayerContainer;
	}
}
