/*
 * Supplies one fixed audio profile: a single playback rate (8000), left-then-right channel order,
 * three sample rates, and a six-row table of sample pairs built only from Short.MIN_VALUE, 0 and
 * Short.MAX_VALUE.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;

public class BbkAudioConfig implements AudioProfile {

    @Override
    public int[] getPlaybackRates() {
        return new int[]{ 8000 };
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
        // Every call builds new arrays, so a caller that edits the returned table does not change
        // what later calls return.
        short[][] wtb = new short[6][2];
        wtb[0] = new short[]{Short.MIN_VALUE, Short.MAX_VALUE};
        wtb[1] = new short[]{Short.MAX_VALUE, Short.MIN_VALUE};
        wtb[2] = new short[]{0, Short.MAX_VALUE};
        wtb[3] = new short[]{0, Short.MIN_VALUE};
        wtb[4] = new short[]{Short.MAX_VALUE, 0};
        wtb[5] = new short[]{Short.MIN_VALUE, 0};
        return wtb;
    }
}
