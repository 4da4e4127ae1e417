/*
 * Single 8000 playback rate with the right channel before the left, and sample rates in ascending
 * order 8000, 16000, 22050; arrays are new per call.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;

/**
 * 频率:		8000
 * 渠道:		ALL
 * 采样率:	8000, 16000, 22050
 */
public class Profile8kRightFirstSorted implements AudioProfile {
    @Override
    public int[] getPlaybackRates() {
        return new int[]{8000};
    }

    @Override
    public int[] getChannels() {
        return new int[]{AudioUtils.CHANNEL_RIGHT, AudioUtils.CHANNEL_LEFT};
    }

    @Override
    public int[] getSampleRates() {
        return new int[]{8000, 16000, 22050};
    }

    @Override
    public short[][] getWaveTable() {
        // Zero-first pairs lead, then the full-swing pairs, then the zero-second pairs, positive
        // ahead of negative in both zero groups.
        return new short[][]{
                {0, 32767},
                {0, -32768},

                {-32768, 32767},
                {32767, -32768},
                {32767, 0},
                {-32768, 0},
        };
    }
}
