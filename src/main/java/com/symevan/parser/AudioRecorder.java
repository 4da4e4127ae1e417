package com.symevan.parser;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.symevan.SwipeHandler;

// Records microphone audio and forwards each filled buffer to the decoder
// chosen for the sample rate.
public class AudioRecorder {

    private final static String TAG = "DataAudioRecord";

    private AudioRecord recorder = null;
    private DataParser2 decoder = null;
    private DataParser parser = null;
    private volatile boolean running = false;
    private volatile boolean loopExited = false;
    private boolean reading = false;
    private int sampleRate = 0;
    private int bufferSize = 0;

    /**
     * DataParser2 handles any rate when needParser3 is set and every rate of 16000 and above
     * otherwise; DataParser only gets rates below 16000 with needParser3 off.
     */
    public AudioRecorder(SwipeHandler handler, int sampleRate, short volume, String head,
            int count, boolean needParser3) {
        this.sampleRate = sampleRate;

        if (needParser3) {
            decoder = new DataParser2(handler, 2, this.sampleRate, volume, head);
        } else {
            if (this.sampleRate < 16000) {
                parser = new DataParser(handler, this.sampleRate, volume, head, count);
            } else {
                decoder = new DataParser2(handler, 2, this.sampleRate, volume, head);
            }
        }

        // The size counts samples, and it is raised to at least the platform minimum; when it
        // equals the minimum it is doubled so a read can complete while the next buffer is
        // filling.
        bufferSize = needParser3 ? 4096 : 2048;
        try {
            int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // A non-positive minimum means the rate or format is unsupported, so no recorder is
            // made and the thread later skips recording.
            if (minSize <= 0) {
                return;
            }

            if (bufferSize < minSize) {
                bufferSize = minSize;
            } else if (bufferSize == minSize) {
                bufferSize *= 2;
            }

            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            Log.i(TAG, "Created AudioRecord: Sample Rate=" + this.sampleRate + " State="
                    + recorder.getState());
            // A recorder that failed to initialize is released but still referenced, so the
            // thread's state check is what keeps it from being used.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                recorder.release();
            }
        } catch (Exception e) {
        }
    }

    // Accessors used by the recording thread.
    public static int getBufferSize(AudioRecorder owner) {
        return owner.bufferSize;
    }

    public static DataParser setParser(AudioRecorder owner, DataParser parser) {
        owner.parser = parser;
        return parser;
    }

    public static DataParser2 setDecoder(AudioRecorder owner, DataParser2 decoder) {
        owner.decoder = decoder;
        return decoder;
    }

    public static boolean setReading(AudioRecorder owner, boolean reading) {
        owner.reading = reading;
        return reading;
    }

    public static AudioRecord getRecorder(AudioRecorder owner) {
        return owner.recorder;
    }

    public static boolean setLoopExited(AudioRecorder owner, boolean loopExited) {
        owner.loopExited = loopExited;
        return loopExited;
    }

    public static DataParser2 getDecoder(AudioRecorder owner) {
        return owner.decoder;
    }

    public static DataParser getParser(AudioRecorder owner) {
        return owner.parser;
    }

    public static boolean isRunning(AudioRecorder owner) {
        return owner.running;
    }

    /**
     * Starting twice is ignored; the flags are reset before the thread starts so it never sees
     * values from an earlier run.
     */
    public void start3() {
        if (running) {
            return;
        }

        running = true;
        loopExited = false;
        reading = false;
        new Thread(new RecordingThread(this)).start();
    }

    /**
     * Clears the running flag that ends the thread's loop and waits until the thread reports
     * that its loop has exited.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        while (!loopExited) {
            Thread.yield();
        }
    }

    /**
     * Stops first so the loop ends before the recorder and decoders are released and their
     * references cleared.
     */
    public void release() {
        stop();
        try {
            if (recorder != null) {
                recorder.release();
            }
        } catch (Exception e) {
        }

        recorder = null;

        try {
            if (parser != null) {
                parser.release();
            }
        } catch (Exception e) {
        }

        parser = null;

        try {
            if (decoder != null) {
                decoder.close();
            }
        } catch (Exception e) {
        }

        decoder = null;
    }

    public boolean isActive() {
        return running;
    }

    public boolean isReading() {
        return reading;
    }
}
