/*
 * Two playback rates, 8000 then 10000, with left-then-right channels and sample rates 8000, 22050,
 * 16000; each call returns new arrays.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;

/**
 * 频率:		8000, 10000
 * 渠道:		ALL
 * 采样率:	8000, 16000, 22050
 */
public class Profile8k10kLeftFirst implements AudioProfile {
    @Override
    public int[] getPlaybackRates() {
        return new int[]{8000, 10000};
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
        // Six ordered pairs of distinct values among 0, 32767 and -32768: zero-first pairs lead,
        // full-swing pairs follow, zero-second pairs close.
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
