/*
 * Left channel only, a single 8000 playback rate and sample rates 8000, 22050, 16000. The wave
 * table holds all six ordered pairs of distinct values among 0, 32767 and -32768, with the two
 * full-swing pairs first; every call returns new arrays.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;

public class MonoLeftProfile implements AudioProfile {
    @Override
    public int[] getPlaybackRates() {
        return new int[]{8000};
    }

    @Override
    public int[] getChannels() {
        return new int[]{AudioUtils.CHANNEL_LEFT};
    }

    @Override
    public int[] getSampleRates() {
        return new int[]{8000, 22050, 16000};
    }

    @Override
    public short[][] getWaveTable() {
        return new short[][]{
                {-32768, 32767},
                {32767, -32768},
                {32767, 0},
                {-32768, 0},
                {0, -32768},
                {0, 32767},
        };
    }
}
