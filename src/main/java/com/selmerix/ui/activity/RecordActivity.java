/*
 * Records a short audio clip, lets the user play it back or record again, and returns the saved
 * file to the caller. The RecordController starts in onCreate, and a RecordPlayer handles
 * playback; both are given this activity as their listener. Their callbacks update the time
 * labels, the progress bar and the wave view. The state field drives the title and the play
 * button: 0 while recording, STATE_PAUSED after stopping, and STATE_PLAYING during playback.
 * saveRecording moves the recorded file to the recorder's target path and returns its URI as the
 * result.
 */
package com.selmerix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.ui.view.RecordController;
import com.selmerix.ui.view.RecordListener;
import com.selmerix.ui.view.RecordPlayer;
import com.selmerix.view.RecordProcess;
import com.selmerix.ui.view.RecordProgressListener;
import com.selmerix.view.RecordWave;
import com.selmerix.util.DialogUtils;

import java.io.File;

public class RecordActivity extends Activity implements View.OnClickListener, RecordListener, RecordProgressListener {
    private RecordWave waveView;

    private RecordProcess progressView;

    private TextView timeView;

    private TextView durationView;

    private View cancelButton;

    private View sendButton;

    private View retryButton;

    private View playButton;

    private TextView titleView;

    /**
     * STATE_PAUSED and STATE_PLAYING are the non-zero values of state. The literal 0, used
     * throughout the class, means recording.
     */
    private int STATE_PAUSED = 1;

    private int STATE_PLAYING = 2;

    private int state = 0;

    private RecordController recorder;

    private RecordPlayer player;

    private ImageView playIcon;

    private TextView playText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);

        titleView = (TextView)findViewById(R.id.title);

        playButton = findViewById(R.id.play);
        playButton.setOnClickListener(this);
        retryButton = findViewById(R.id.retry);
        retryButton.setOnClickListener(this);
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        waveView = (RecordWave)findViewById(R.id.wave);
        progressView = (RecordProcess)findViewById(R.id.progress);
        timeView = (TextView)findViewById(R.id.time);
        durationView = (TextView)findViewById(R.id.duration);

        playIcon = (ImageView)findViewById(R.id.play_icon);
        playText = (TextView)findViewById(R.id.play_text);

        recorder = new RecordController(this, this);
        recorder.start();

        // The player is created after the recorder has already been started.
        player = new RecordPlayer(this, this);
    }

    /**
     * Stores the new state, then sets the title text and background to match it; any value other
     * than the two named states is shown as recording. The play button shows the "done" text and
     * OK icon only in state 0, and the "play" text and icon otherwise.
     */
    private void updateState(int state) {
        this.state = state;
        int titleText;
        int titleBg;

        if (state == STATE_PAUSED) {
            titleText = R.string.record_title_pause;
            titleBg = R.drawable.title_bg_finish;
        } else if (state == STATE_PLAYING) {
            titleText = R.string.record_title_play;
            titleBg = R.drawable.title_bg_play;
        } else {
            titleText = R.string.record_title_recording;
            titleBg = R.drawable.title_bg_recording;

        }

        titleView.setText(titleText);
        titleView.setBackgroundResource(titleBg);

        boolean isInit = state == 0;
        playIcon.setImageResource(isInit? R.drawable.record_ok_icon : R.drawable.record_play_icon);
        playText.setText(isInit? R.string.record_done : R.string.record_play);
    }

    @Override
    public final void onPlayerProgress() {
        updateTimeDisplay(player.getPosition(), player.getDuration());
    }

    /**
     * Formats milliseconds as "00:SS", adding a leading zero below 10 seconds. For example, 4500
     * gives "00:" + "0" + 4 = "00:04", and 12000 gives "00:12".
     */
    private static String formatTime(int millis) {
        return "00:"
                + (millis < 10000 ? "0" : "") +(millis / 1000);
    }

    private void updateTimeDisplay(int position, int duration) {
        timeView.setText(formatTime(position));
        durationView.setText(formatTime(duration));

        // Position and duration are passed unchanged to the progress view; retry sends 0 and 0
        // through here.
        progressView.setProgressRatio(position, duration);
    }

    @Override
    public final void onRecordStart() {
        waveView.start();
        // A recording has started again, so state goes back to 0.
        updateState(0);
    }

    @Override
    public final void onPlayFinished(boolean done)
    {
        // The done flag decides whether the end of playback also saves the file and closes the
        // activity.
        updateState(STATE_PAUSED);
        if (done)
        {
            saveRecording();
        }
    }

    @Override
    public final void onPlayerUpdate(int position, int duration, int amplitude) {
        updateTimeDisplay(position, duration);
        waveView.setLevel(amplitude);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.play:
            // In state 0 the button means "done": recording stops and the title shows the paused
            // state. In any other state it stops the recorder again and plays the recorded file
            // from its path.
            if (state == 0) {
                recorder.stop();
                updateState(STATE_PAUSED);
            } else {
                recorder.stop();
                updateState(STATE_PLAYING);

                File file = new File(recorder.getFilePath());
                Uri uri = Uri.fromFile(file);
                player.play(uri);
            }
            break;
        case R.id.retry:
            // Retry resets state first, stops any playback, restarts the recorder and sets both
            // time labels to zero.
            updateState(0);

            if (player != null) {
                player.stop();
            }
            // Stop comes before start, so any recording still running ends before the new one
            // begins.
            recorder.stop(); recorder.start();
            updateTimeDisplay(0, 0);
            break;
        case R.id.send:
            saveRecording();
            break;
        case R.id.cancel:
            finish();
            break;
        }
    }

    private void saveRecording()
    {
        // Stopping first ensures no recording is running when the file is checked and moved.
        recorder.stop();
        File from = new File(recorder.getFilePath());
        if (from.exists())
        {
            String tmpAudio = recorder.getTargetPath();
            File to = new File(tmpAudio);
            // If the move fails, the failure is shown and no result is returned.
            if (!from.renameTo(to))
            {
                DialogUtils.showMessage(this, R.string.record_fail);
                return;
            }

            Uri uri = Uri.fromFile(to);
            final Intent intent = new Intent();
            intent.setData(uri);
            // The extra carries the MediaStore audio content URI for the file's path as a string,
            // while the file URI is set as the intent data.
            intent.putExtra("filename_extra",
                    MediaStore.Audio.Media.getContentUriForPath(to.getAbsolutePath()).toString());
            // -1 is Activity.RESULT_OK.
            setResult(-1, intent);
            finish();
        }
        else
        {
            // When no recorded file exists, the failure message is shown and the activity stays
            // open.
            DialogUtils.showMessage(this, R.string.record_fail);
        }
    }

    @Override
    public final void onPlayerReset() {
        // Shows the progress bar as full, then stops the player.
        progressView.setProgressRatio(1, 1);
        player.stop();
    }

    @Override
    protected void onDestroy() {
        // Both are stopped so neither playback nor recording outlives the activity.
        player.stop();
        recorder.stop();
        super.onDestroy();
    }
}
