/*
 * Runs a voice-recording screen. It starts a VoiceRecorder as soon as the screen is created and
 * takes its callbacks to drive the time labels, progress bar and level wave. The user can then
 * stop, replay, retry, cancel or send the recording. A single int state (0 recording, 1 paused, 2
 * playing) decides the title text, the title background and the icon and label on the play button.
 * Playback goes through VoicePlayer, whose callbacks reuse the same progress display. Sending
 * moves the recorder's temp file to its save path and returns that file as the activity result
 * Uri.
 */
package com.selmerix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.R;
import com.selmerix.util.CommonUtils;
import com.selmerix.view.PlayListener;
import com.selmerix.view.RecordListener;
import com.selmerix.view.RecordProcess;
import com.selmerix.view.RecordWave;
import com.selmerix.view.VoicePlayer;
import com.selmerix.view.VoiceRecorder;

import java.io.File;

public class RecordActivity extends Activity implements View.OnClickListener, RecordListener, PlayListener {

    private TextView title;
    private View playButton;
    private View retryButton;
    private View sendButton;
    private View cancelButton;
    private RecordWave wave;
    private RecordProcess progress;
    private TextView timeText;
    private TextView durationText;
    private ImageView playIcon;
    private TextView playText;

    private VoiceRecorder recorder;
    private VoicePlayer player;

    private final int statePaused = 1;
    private final int statePlaying = 2;
    /**
     * State is only ever assigned through setState, and onClick reads it to decide whether the
     * play button stops recording or starts playback.
     */
    private int state = 0; // 0 - recording, 1 - paused, 2 - playing

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);

        this.title = (TextView) findViewById(R.id.title);
        this.playButton = findViewById(R.id.play);
        this.playButton.setOnClickListener(this);
        this.retryButton = findViewById(R.id.retry);
        this.retryButton.setOnClickListener(this);
        this.sendButton = findViewById(R.id.send);
        this.sendButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.cancel);
        this.cancelButton.setOnClickListener(this);
        this.wave = (RecordWave) findViewById(R.id.wave);
        this.progress = (RecordProcess) findViewById(R.id.progress);
        this.timeText = (TextView) findViewById(R.id.time);
        this.durationText = (TextView) findViewById(R.id.duration);
        this.playIcon = (ImageView)findViewById(R.id.play_icon);
        this.playText = (TextView)findViewById(R.id.play_text);

        // The activity implements RecordListener and is passed in here, so the recorder's events
        // arrive in onRecordStart, onRecordProgress and onRecordStop. Recording starts at once, so
        // the screen opens recording without a tap.
        this.recorder = new VoiceRecorder(this, this);
        this.recorder.start();

        // The player stays idle until the play button is pressed while the state is not 0.
        this.player = new VoicePlayer(this, this);
    }

    // 0 - recording, 1 - paused, 2 - playing
    private void setState(int state) {
        this.state = state;
        final int titleId;
        final int titleBg;
        // Any value other than 1 or 2 falls through to the recording title and background, so 0 is
        // not the only value that selects them.
        if (state == statePaused) {
            titleId = R.string.record_title_pause;
            titleBg = R.drawable.title_bg_finish;
        } else if (state == statePlaying) {
            titleId = R.string.record_title_play;
            titleBg = R.drawable.title_bg_play;
        } else {
            titleId = R.string.record_title_recording;
            titleBg = R.drawable.title_bg_recording;
        }
        this.title.setText(titleId);
        this.title.setBackgroundResource(titleBg);
        // Only state 0 shows the done icon and label, while both paused and playing show the play
        // icon. This lets one button first finish the recording and afterwards replay it.
        final boolean recording = state == 0;
        this.playIcon.setImageResource(recording ? R.drawable.record_ok_icon : R.drawable.record_play_icon);
        this.playText.setText(recording ? R.string.record_done : R.string.record_play);
    }

    @Override
    public final void onPlayProgress() {
        // The position and duration are pulled from the player on each tick, so the labels show
        // playback time rather than recording time.
        showProgress(this.player.getPosition(), this.player.getDuration());
    }

    private static String formatTime(int value) {
        // The value is in milliseconds and only whole seconds are shown, with no minute field. For
        // example, 7500 gives "00:07" and 12000 gives "00:12". A value of 75000 gives "00:75"
        // because seconds never roll over into minutes.
        return "00:" + ((value < 10000) ? "0" : "") + (value / 1000);
    }

    private void showProgress(int currnet, int duration) {
        this.timeText.setText(formatTime(currnet));
        this.durationText.setText(formatTime(duration));
        // The bar takes the raw pair, so the same call serves both recording progress and playback
        // progress.
        this.progress.setProgress(currnet, duration);
    }

    @Override
    public final void onRecordStart() {
        // The wave is cleared so that a retry draws a fresh wave rather than adding to the old
        // levels.
        this.wave.clear();
        setState(0);
    }

    @Override
    public final void onRecordStop(boolean completed) {
        setState(statePaused);
        // A completed stop saves at once, so the activity may finish with no user action. An
        // incomplete stop just leaves the screen paused.
        if (completed) {
            saveRecording();
        }
    }

    @Override
    public final void onRecordProgress(int current, int all, int level) {
        showProgress(current, all);
        // Each progress callback adds one level sample to the wave, so the wave grows with the
        // number of callbacks.
        this.wave.addLevel(level);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                if(this.state == 0) {
                    // While recording, the play button only ends the take and pauses; it does not
                    // play anything.
                    this.recorder.stop();
                    setState(statePaused);
                }
                else {
                    // The recorder is stopped again before playback reads the temp path, so
                    // playback reads the temp file. Pressing play while already playing restarts
                    // from the start.
                    this.recorder.stop();
                    setState(statePlaying);
                    Uri file = Uri.fromFile(new File(this.recorder.getTempPath()));
                    this.player.play(file);
                }
                break;
            case R.id.retry: {
                // The state is reset before the recorder restarts so the title already shows
                // recording when onRecordStart arrives. The player is stopped so the old take does
                // not keep sounding over the new one.
                setState(0);
                if (this.player != null) {
                    this.player.stop();
                }
                final VoiceRecorder recorder = this.recorder;
                recorder.stop();
                recorder.start();
                // The labels and bar are zeroed at once instead of waiting for the first progress
                // callback.
                showProgress(0, 0);
                break;
            }
            case R.id.cancel: {
                finish();
                break;
            }
            case R.id.send: {
                // Send uses the same path as a completed recording.
                saveRecording();
                break;
            }
        }
    }

    private void saveRecording() {
        // The recorder is stopped first so the temp file is no longer being written when it is
        // renamed.
        this.recorder.stop();

        File file = new File(this.recorder.getTempPath());

        // The result is only set and the activity only finished when the temp file exists.
        // Otherwise a failure dialog is shown and the user stays on the screen to retry or cancel.
        if (file.exists()) {
            String newPath = this.recorder.getSavePath();
            File newFile = new File(newPath);
            if (!file.renameTo(newFile)) {
                CommonUtils.showMessageDialog(this, -1, R.string.record_fail);
                return;
            }
            Uri fileUri = Uri.fromFile(newFile);

            Intent intent = new Intent();
            intent.setData(fileUri);
            // The caller receives a file Uri for the save path, carried as the intent's data.
            setResult(RESULT_OK, intent);

            finish();
        }
        else {
            CommonUtils.showMessageDialog(this, -1, R.string.record_fail);
        }
    }

    @Override
    public final void onPlayComplete() {
        // Setting 1 of 1 fills the bar completely, whatever position was last reported. The state
        // stays at playing, so another tap on play replays the take.
        this.progress.setProgress(1, 1);
        this.player.stop();
    }

    @Override
    protected void onDestroy() {
        // Both are stopped on destroy so neither keeps running after the screen is gone.
        this.player.stop();
        this.recorder.stop();
        super.onDestroy();
    }

}
