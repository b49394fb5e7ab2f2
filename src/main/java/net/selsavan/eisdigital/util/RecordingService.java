/*
 * Records a mono AAC audio comment from the microphone into an app-specific music folder, then
 * hands the file path to a RecordingSendListener. The hand-off happens when the user taps send or
 * when a configured time limit passes. The constructor binds the popup's chronometer, prompt,
 * message and two buttons, and registers this object as their click handler. startRecording must
 * run first, because it sets mFilePath and mRecorder, which sendRecording and stopRecording later
 * read and clear. Tapping delete stops recording and calls onCancel instead of onSendRecording.
 */
package net.selsavan.eisdigital.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.base.dao.InstFormConfigDao;
import net.selsavan.eisdigital.base.service.PrefHelper;
import net.selsavan.eisdigital.enums.ConfigFormName;
import net.selsavan.eisdigital.enums.ConfigPropName;

public class RecordingService implements View.OnClickListener {
    private static final String LOG_TAG = "RecordingService";
    private String mFileName = null;
    /**
     * Set by setFileNameAndPath on each start and passed unchanged to the listener on send.
     */
    private String mFilePath = null;
    private MediaRecorder mRecorder = null;
    Chronometer mChronometer;
    File recordingFile = null;
    TextView mRecordingPrompt, tvMsg;
    ImageView ivDeleteRecording, ivSend;
    RecordingSendListener recordingSendListener;

    /**
     * Debounce flag, set by onClick and cleared one second later through handler.
     */
    private boolean isBtnClicked = false;
    /**
     * A Handler built without a looper binds to the constructing thread's looper, so the debounce
     * reset runs on that thread.
     */
    private Handler handler = new Handler();
    private InstFormConfigDao instFormConfigDao;
    Context context;

    public RecordingService(Context context, View viewCommentPopup, RecordingSendListener recordingSendListener) {
        this.context = context;
        instFormConfigDao = new InstFormConfigDao(context);
        this.recordingSendListener = recordingSendListener;
        mChronometer = viewCommentPopup.findViewById(R.id.mChronometer);
        mRecordingPrompt = viewCommentPopup.findViewById(R.id.mRecordingPrompt);
        ivDeleteRecording = viewCommentPopup.findViewById(R.id.ivDeleteRecording);
        ivDeleteRecording.setOnClickListener(this);
        ivSend = viewCommentPopup.findViewById(R.id.ivSend);
        ivSend.setOnClickListener(this);
        tvMsg = viewCommentPopup.findViewById(R.id.tvMsg);
    }

    /**
     * Earlier comment audio is cleared before a new file is named. If prepare or start throws, the
     * recorder is released, a toast is shown, the listener is told to cancel and the chronometer
     * does not start.
     */
    public void startRecording() {
//		start recording
        FileUtility.deleteAllFiles(FileUtility.COMMENT_SEND_AUDIO);
        // The path must be fixed here because setOutputFile reads mFilePath a few lines below.
        setFileNameAndPath();
        mRecorder = new MediaRecorder();
        mRecorder.reset();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(mFilePath);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioChannels(1);

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(context, "Failed to start recording", Toast.LENGTH_SHORT).show();
            recordingSendListener.onCancel();
            return;
        }
        // 120 sec or 2 mins
        Integer recTime = instFormConfigDao.getConfigInt(ConfigPropName.max_doubt_recording_duration,
                ConfigFormName.live_streaming_setting, PrefHelper.get(context).getInstId());
        // A missing limit, or one under 10 seconds, falls back to 120; for example 5 becomes 120,
        // while 30 stays 30.
        recTime = recTime == null || recTime < 10 ? 120 : recTime;

        startChronometer(recTime);
    }

    private void startChronometer(Integer maxSeconds) {
        // A one-element array lets the anonymous listener change the counter, which cycles 0, 1, 2
        // to show one to three dots.
        final int[] mRecordPromptCount = {0};
        mChronometer.setBase(SystemClock.elapsedRealtime());
        mChronometer.start();
        mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                if (mRecordPromptCount[0] == 0) {
                    mRecordingPrompt.setText("Rec.");
                } else if (mRecordPromptCount[0] == 1) {
                    mRecordingPrompt.setText("Rec..");
                } else if (mRecordPromptCount[0] == 2) {
                    mRecordingPrompt.setText("Rec...");
                    // Set to -1 so that the increment below brings it back to 0.
                    mRecordPromptCount[0] = -1;
                }

                mRecordPromptCount[0]++;

                //auto send after maxSeconds
                long recordingSecond = ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
                if (maxSeconds < recordingSecond) {
                    sendRecording();
                }
            }
        });

        // Limits under a minute read "45 seconds", 90 gives "1 Min 30 Sec", and 120 gives "2 Min "
        // with the seconds part left empty.
        String txt = maxSeconds + " seconds";
        if (maxSeconds / 60 > 0) {
            int min = maxSeconds / 60;
            int sec = maxSeconds % 60;
            txt = min + " Min" + " " + (sec > 0 ? (sec + " Sec") : "");
        }
        tvMsg.setText("Auto send after " + txt);
    }

    private void stopChronometer() {
        if (mChronometer != null)
            mChronometer.stop();
    }

    private void setFileNameAndPath() {
        ContextWrapper cw = new ContextWrapper(context.getApplicationContext());
        File musicDirectory = cw.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

        mFileName = "comment_" + System.currentTimeMillis() + ".mp3";
        mFilePath = new File(musicDirectory, mFileName).getPath();
    }

    public void sendRecording() {
        try {
            // If stop throws, stopRecording still releases the recorder, but the listener is not
            // called and the toast is shown instead.
            stopRecording();
            recordingSendListener.onSendRecording(mFilePath);
        } catch (Exception e) {
            Toast.makeText(context, "Failed to send voice", Toast.LENGTH_SHORT).show();
            Log.e(LOG_TAG, "exception", e);
        }
    }

    private void stopRecording() {
        try {
            // MediaRecorder.stop can throw a RuntimeException when no valid audio was captured.
            // The finally block below still releases and clears the recorder, and the exception
            // then reaches the caller.
            if (mRecorder != null) {
                mRecorder.stop();
            }
        } finally {
            if (mRecorder != null) {
                mRecorder.release();
                mRecorder = null;
            }
            stopChronometer();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within one second of an accepted click are ignored, so a double tap cannot send
        // or cancel twice.
        if (!isBtnClicked) {
            isBtnClicked = true;

            handler.postDelayed(new Runnable() {
                public void run() {
                    isBtnClicked = false;
                }
            }, 1000);

            if (R.id.ivSend == v.getId()) {
                sendRecording();
            } else if (R.id.ivDeleteRecording == v.getId()) {
                // A failing stop is only logged here, so onCancel is still called.
                try {
                    stopRecording();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "exception", e);
                }
                recordingSendListener.onCancel();
            }
        }
    }

    /**
     * Callback for the two outcomes: onSendRecording receives the recorded file path, and onCancel
     * follows a delete or a failed start.
     */
    public interface RecordingSendListener {
        void onSendRecording(String filePath);

        void onCancel();
    }
}
