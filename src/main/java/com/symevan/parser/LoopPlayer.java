/*
 * Plays a looping tone from a static stereo AudioTrack, which the constructor fills from
 * AudioUtils.generateWave. start() launches a PlaybackLoop thread that plays the track while
 * running holds. stop() clears running and spins until that thread has stopped the track and set
 * stopRequested, so the two volatile flags act as a handshake between the threads.
 */
package com.symevan.parser;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.symevan.utils.AudioUtils;

public class LoopPlayer {
    private AudioTrack track;
    /**
     * Cleared by stop() and polled by the playback thread.
     */
    private volatile boolean running = false;
    private volatile boolean stopRequested = false;

    private int toneFrequency = 0;
    private int sampleRate = 0;
    private int channel = AudioUtils.CHANNEL_LEFT;

    public LoopPlayer(int toneFrequency, int sampleRate, int channel) {
        this.toneFrequency = toneFrequency;
        this.sampleRate = sampleRate;
        this.channel = channel;

        this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, sampleRate, AudioTrack.MODE_STATIC);

        short[] soundEffect = AudioUtils.generateWave(this.toneFrequency, this.sampleRate, true);
        // The loop end on the next line counts stereo frames of two shorts each, so length / 4
        // loops the first half of the samples: 16000 shorts give frames 0 to 4000.
        track.write(soundEffect, 0, soundEffect.length);
        // loop the start of the buffer indefinitely
        track.setLoopPoints(0, soundEffect.length / 4, -1);
        AudioUtils.setChannel(track, this.channel);
    }

    public static AudioTrack getTrack(LoopPlayer player) {
        return player.track;
    }

    public static boolean setStopRequested(LoopPlayer player, boolean stopRequested) {
        player.stopRequested = stopRequested;
        return stopRequested;
    }

    public static boolean isLoopActive(LoopPlayer player) {
        return player.running;
    }

    public boolean isPlaying() {
        return running;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // Reset so that stop() waits for this run's thread and not for the true value left by the
        // previous run.
        stopRequested = false;

        new Thread(new PlaybackLoop(this)).start();
    }

    public void stop() {
        if (!running) return;

        running = false;

        // This loop waits for the playback thread to stop the track and set the flag.
        while (!stopRequested) {
            Thread.yield();
        }
    }

    public void release() {
        // Stopping first lets the playback thread stop the track before the track is released.
        stop();

        try {
            if (track != null)
                track.release();
        } catch (Exception e) {
        }

        // Cleared after release so that later callers see null and skip the track.
        track = null;
    }
}
