/*
 * Streams one audio recording from the upload base URL given by UrlHelper plus "/" plus audioPath.
 * It is driven by a play/pause image, a seek bar and an "mm:ss/mm:ss" label. A MediaPlayer
 * prepares in the background, and a spinner replaces the button until it is ready or has failed.
 * isPlayingGlobal decides whether a tap pauses or plays, and mRunnable re-posts itself every 100
 * ms through mHandler to move the bar and label. On a preparation error the player is released and
 * set to null, so the next tap prepares a new one and plays it once ready.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.service.UrlHelper;

public class RecordingPlayService implements View.OnClickListener {
    private String LOG_TAG = "Recording_play";
    private Handler mHandler = new Handler();
    private TextView tvPlayingName;
    private ProgressBar progressDownload;
    private ImageView ivPlay;
    private TextView tvPlayStatus;
    private SeekBar seekBar;
    private MediaPlayer mMediaPlayer = null;
    private String audioPath;
    /**
     * Set true by a tap that plays or resumes, and cleared by a pause, completion or failure;
     * onPlay uses it to choose between pausing and playing.
     */
    private boolean isPlayingGlobal = false;
    private Context context;

    /**
     * prepareMediaPlayer calls prepareAsync(), so the source loads in the background. mMediaPlayer
     * therefore exists after construction, and the first tap resumes rather than starts.
     */
    public RecordingPlayService(Context context, LinearLayout layoutAudio, String audioPath) {
        this.context = context;
        initComponents(layoutAudio, audioPath);
        ivPlay.setOnClickListener(null);
        ivPlay.setOnClickListener(this);
        regSeekBarEvent();
        prepareMediaPlayer(false);
    }

    private void initComponents(View view, String audioPath) {
        this.audioPath = audioPath;
        tvPlayingName = view.findViewById(R.id.tvPlayingName);
        tvPlayingName.setVisibility(View.GONE);
        progressDownload = view.findViewById(R.id.progressDownload);
        tvPlayStatus = view.findViewById(R.id.tvPlayStatus);


        ivPlay = view.findViewById(R.id.ivPlay);
        seekBar = view.findViewById(R.id.seekBar);
    }

    /**
     * isPlayOnPrepared is true only when called from startPlaying, so the constructor's
     * preparation loads the source without playing it.
     */
    private void prepareMediaPlayer(boolean isPlayOnPrepared) {
        try {

            progressDownload.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(UrlHelper.getUploadAccessUrlWithIcode(context) + "/" + audioPath);
            // This listener is attached before prepareAsync() is called.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // MediaPlayer positions are in milliseconds, so the bar's range and progress
                    // use milliseconds too.
                    seekBar.setMax(mMediaPlayer.getDuration());
                    setCurrentPositionSeek();
                    progressDownload.setVisibility(View.GONE);
                    ivPlay.setVisibility(View.VISIBLE);

                    if (isPlayOnPrepared) {
                        mMediaPlayer.start();
                        updateSeekBar();
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end the player is paused and rewound to 0 rather than released, so
                    // the next tap resumes from the start.
                    stopPlaying();
                    isPlayingGlobal = false;
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning true marks the error handled, so the completion listener is not
                    // called as well.
                    releaseFailedPlayer();
                    return true;
                }
            });
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            releaseFailedPlayer();
        }
    }

    /**
     * Also called from onError. It stops polling, frees the player and brings back the play button
     * so the user can retry.
     */
    private void releaseFailedPlayer() {
        Log.e(LOG_TAG, "prepare() failed");
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPlayingGlobal = false;
        ivPlay.setImageResource(R.drawable.ic_media_play_24);
        progressDownload.setVisibility(View.GONE);
        ivPlay.setVisibility(View.VISIBLE);
    }

    private void onPlay() {
        if (isPlayingGlobal) {
            // pause
            pausePlaying();
            isPlayingGlobal = false;
        } else {
            // A null player means the last preparation failed and was released; startPlaying then
            // prepares a new one and plays it when ready.
            if (mMediaPlayer == null) {
                // start
                startPlaying();
            } else {
                // resume
                resumePlaying();
            }
            // Set even before a new player finishes preparing; releaseFailedPlayer clears it again
            // if that preparation fails.
            isPlayingGlobal = true;
        }
    }


    private void startPlaying() {

        if (mMediaPlayer == null) {
            prepareMediaPlayer(true);
        } else {
            mMediaPlayer.start();
            updateSeekBar();
        }

        // Shows the pause icon at once, even while a new player is still preparing.
        ivPlay.setImageResource(R.drawable.ic_media_pause_24);
    }

    private void pausePlaying() {
        ivPlay.setImageResource(R.drawable.ic_media_play_24);
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    private void resumePlaying() {
        ivPlay.setImageResource(R.drawable.ic_media_pause_24);
        // Removing any pending tick before posting a new one keeps a single polling chain, because
        // each run with a live player posts the next.
        mHandler.removeCallbacks(mRunnable);
        mMediaPlayer.start();
        updateSeekBar();
    }

    private void stopPlaying() {
        ivPlay.setImageResource(R.drawable.ic_media_play_24);
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
        setCurrentPositionSeek();
    }

    private void regSeekBarEvent() {
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mMediaPlayer != null && fromUser) {
                    // A user drag seeks right away, in milliseconds, and restarts polling so the
                    // label follows. Polling then continues until a pause, completion or failure
                    // removes it.
                    mMediaPlayer.seekTo(progress);
                    mHandler.removeCallbacks(mRunnable);
                    updateSeekBar();
                } else if (mMediaPlayer == null && fromUser) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.seekTo(progress);
                    }
                    updateSeekBar();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    mHandler.removeCallbacks(mRunnable);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mMediaPlayer != null) {
                    mHandler.removeCallbacks(mRunnable);
                    // Seeks again to the final thumb position when the finger lifts, then resumes
                    // polling.
                    mMediaPlayer.seekTo(seekBar.getProgress());
                    updateSeekBar();
                }
            }
        });
    }

    private void setCurrentPositionSeek() {
        // Needs a non-null player. It formats milliseconds as minutes and leftover seconds with no
        // hour field: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05", and 3725000 ms
        // gives "62:05".
        int currentPosition = mMediaPlayer.getCurrentPosition();
        seekBar.setProgress(currentPosition);

        String currentTimeStr = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) currentPosition),
                TimeUnit.MILLISECONDS.toSeconds((long) currentPosition) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) currentPosition)));
        String totalTimeStr = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes((long) mMediaPlayer.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds((long) mMediaPlayer.getDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) mMediaPlayer.getDuration())));
        String resString = currentTimeStr + "/" + totalTimeStr;
        tvPlayStatus.setText(resString);
    }

    /**
     * Refreshes the bar and label, then re-posts itself 100 ms later. It runs until
     * removeCallbacks cancels it or the player is null.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
                setCurrentPositionSeek();
                updateSeekBar();
            }
        }
    };

    private void updateSeekBar() {
        mHandler.postDelayed(mRunnable, 100);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the play image is registered with this listener, so other ids are ignored.
        if (id == R.id.ivPlay) {
            onPlay();
        }
    }

}
