/*
 * 10000 playback rate with the right channel listed before the left, and sample rates 8000, 22050,
 * 16000; each getter builds a new array.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;

/**
 * 频率:		10000
 * 渠道:		ALL
 * 采样率:	8000, 16000, 22050
 */
public class Profile10kRightFirst implements AudioProfile {
    @Override
    public int[] getPlaybackRates() {
        return new int[]{10000};
    }

    @Override
    public int[] getChannels() {
        return new int[]{AudioUtils.CHANNEL_RIGHT, AudioUtils.CHANNEL_LEFT};
    }

    @Override
    public int[] getSampleRates() {
        return new int[]{8000, 22050, 16000};
    }

    @Override
    public short[][] getWaveTable() {
        // All six ordered pairs of distinct values among 0, 32767 and -32768: full-swing pairs
        // first, then zero-second, then zero-first.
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
