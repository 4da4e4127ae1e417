/*
 * Single 8000 playback rate, left-then-right channels and sample rates 8000, 22050, 16000; every
 * getter returns a fresh array.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;

/**
 * 频率:		8000
 * 渠道:		ALL
 * 采样率:	8000, 16000, 22050
 */
public class Profile8kLeftFirstAlt implements AudioProfile {
    @Override
    public int[] getPlaybackRates() {
        return new int[]{8000};
    }

    @Override
    public int[] getChannels() {
        return new int[]{AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT};
    }

    @Override
    public int[] getSampleRates() {
        return new int[]{8000, 22050, 16000};
    }

    @Override
    public short[][] getWaveTable() {
        // Full-swing pairs with -32768 first lead, then zero-first and zero-second pairs, positive
        // ahead of negative in each group.
        return new short[][]{
                {-32768, 32767},
                {32767, -32768},
                {0, 32767},
                {0, -32768},
                {32767, 0},
                {-32768, 0},
        };
    }
}
