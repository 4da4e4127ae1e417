/*
 * Supplies candidate wave sample pairs, playback rates, channels and sample rates.
 */
package com.symevan.profile;

public interface AudioProfile {
    short[][] getWaveTable();

    int[] getPlaybackRates();

    int[] getChannels();

    int[] getSampleRates();
}
