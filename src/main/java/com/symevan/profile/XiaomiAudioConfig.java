/*
 * Supplies one fixed audio profile: a single playback rate, left-then-right channels, three sample
 * rates, and a six-row table of extreme-value sample pairs that is rebuilt on every call.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;

public class XiaomiAudioConfig implements AudioProfile {

    @Override
    public int[] getPlaybackRates() {
        return new int[]{ 8000 };
    }

    @Override
    public int[] getChannels() {
        return new int[]{ AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT };
    }

    @Override
    public int[] getSampleRates() {
        return new int[]{8000, 22050, 16000};
    }

    @Override
    public short[][] getWaveTable() {
        // These are the same six pairs as in BbkAudioConfig's table, in a different row order.
        // Code that reads rows by index therefore gets different pairs for the two brands.
        short[][] wtbl = new short[6][2];
        wtbl[0] = new short[]{0, Short.MAX_VALUE};
        wtbl[1] = new short[]{Short.MIN_VALUE, Short.MAX_VALUE};
        wtbl[2] = new short[]{Short.MAX_VALUE, Short.MIN_VALUE};
        wtbl[3] = new short[]{0, Short.MIN_VALUE};
        wtbl[4] = new short[]{Short.MIN_VALUE, 0};
        wtbl[5] = new short[]{Short.MAX_VALUE, 0};
        return wtbl;
    }
}
