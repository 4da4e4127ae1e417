/*
 * Fixed 10000 playback rate and both channels, left first, with sample rates and wave table picked
 * by substrings of the upper-cased device model. The model is read again from DeviceUtils for
 * every test. Tests run in order and the first match wins.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

public class ModelRateProfile implements AudioProfile {
    @Override
    public int[] getPlaybackRates() {
        return new int[]{10000};
    }

    @Override
    public int[] getChannels() {
        return new int[]{AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT};
    }

    @Override
    public int[] getSampleRates() {
        // Four listed model substrings get three or four rates each; any other model gets all
        // five, the only list in this class that includes 44100.
        if (DeviceUtils.getModel().toUpperCase().indexOf("N9005") >= 0)
            return new int[]{8000, 22050, 16000, 11025};

        if (DeviceUtils.getModel().toUpperCase().indexOf("GT-I9505") >= 0)
            return new int[]{8000, 16000, 22050};

        if (DeviceUtils.getModel().toUpperCase().indexOf("SM-G360H") >= 0)
            return new int[]{8000, 22050, 16000};

        if (DeviceUtils.getModel().toUpperCase().indexOf("SM-G530H") >= 0)
            return new int[]{8000, 22050, 16000};

        return new int[]{8000, 22050, 44100, 16000, 11025};
    }

    @Override
    public short[][] getWaveTable() {
        if (DeviceUtils.getModel().toUpperCase().indexOf("GT-I9505") >= 0) {
            return new short[][]{
                    {-32768, 0},
                    {-32768, 32767},
                    {0, 32767},
            };
        }

        // These tests omit the SM- prefix that getSampleRates checks, so a model that matches here
        // but not the prefixed test gets this table with the default five sample rates.
        if (DeviceUtils.getModel().toUpperCase().indexOf("G530H") >= 0
                || DeviceUtils.getModel().toUpperCase().indexOf("G360H") >= 0
                || DeviceUtils.getModel().toUpperCase().indexOf("G316HU") >= 0) {
            return new short[][]{
                    {0, -32768},
                    {32767, -32768},
                    {32767, 0},
            };
        }

        // The fallback covers all six ordered pairs of distinct values among 0, 32767 and -32768.
        return new short[][]{
                {0, 32767},
                {0, -32768},
                {32767, 0},
                {-32768, 0},
                {-32768, 32767},
                {32767, -32768},
        };
    }
}
