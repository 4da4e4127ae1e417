/*
 * Runs on the thread started by LoopPlayer.start(): plays the track, polls the running flag every
 * 50 ms, then stops the track and signals stopRequested.
 */
package com.symevan.parser;

import android.os.Process;

public class PlaybackLoop implements Runnable {
    public final LoopPlayer player;

    public PlaybackLoop(LoopPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        Process.setThreadPriority(-19);
        LoopPlayer.getTrack(this.player).play();

        while (LoopPlayer.isLoopActive(this.player)) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }

        try {
            if (LoopPlayer.getTrack(this.player) != null) {
                LoopPlayer.getTrack(this.player).stop();
            }
        } catch (Exception e) {
        }

        // Set last, so stop() returns only after track.stop() has run.
        LoopPlayer.setStopRequested(this.player, true);
    }
}
