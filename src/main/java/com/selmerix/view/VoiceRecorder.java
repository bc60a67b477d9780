package com.selmerix.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.selmerix.util.FileUtil;

import java.io.IOException;

/**
 * Records the microphone into a temp file under the app's record folder, at most MAX_DURATION ms
 * a take. A new take overwrites the temp file; getSavePath names a fresh file to keep it under.
 */
public final class VoiceRecorder implements Runnable {
    static final int MAX_DURATION = 60000;
    private static final int TICK = 200;

    private Context context;
    private RecordListener listener;
    private MediaRecorder recorder;
    private Handler handler = new Handler();
    private long startTime;

    public VoiceRecorder(Context context, RecordListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public final String getTempPath() {
        return FileUtil.buildPath(context, "record/", "tmp.amr");
    }

    public final String getSavePath() {
        return FileUtil.buildPath(context, "record/", System.currentTimeMillis() + ".amr");
    }

    public final void start() {
        if (recorder != null) {
            return;
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(getTempPath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            listener.onRecordStop(false);
            return;
        }
        recorder.start();
        startTime = System.currentTimeMillis();
        listener.onRecordStart();
        handler.postDelayed(this, TICK);
    }

    /** Ends the take; does nothing when no take runs. */
    public final void stop() {
        finish(false);
    }

    private void finish(boolean completed) {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(this);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // A take stopped right after its start holds no data; the temp file is left as is.
        }
        recorder.release();
        recorder = null;
        listener.onRecordStop(completed);
    }

    /** One progress tick while a take runs. */
    @Override
    public final void run() {
        if (recorder == null) {
            return;
        }
        int elapsed = (int) (System.currentTimeMillis() - startTime);
        if (elapsed >= MAX_DURATION) {
            listener.onRecordProgress(MAX_DURATION, MAX_DURATION, 0);
            finish(true);
            return;
        }
        listener.onRecordProgress(elapsed, MAX_DURATION, recorder.getMaxAmplitude());
        handler.postDelayed(this, TICK);
    }
}
