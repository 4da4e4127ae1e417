/*
 * Fixed 8000 playback rate, left-then-right channels and three sample rates; only the wave table
 * depends on the device model. Each getter returns a new array per call.
 */
package com.symevan.profile;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

public class ModelAwareProfile implements AudioProfile {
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
        // The model is upper-cased before the substring test, so the literal matches in any letter
        // case; a matching model gets just two pairs instead of six.
        if (DeviceUtils.getModel().toUpperCase().indexOf("Y221") >= 0) {
            return new short[][]{
                    {0, 32767},
                    {-32768, 32767}
            };
        }

        return new short[][]{
                {-32768, 32767},
                {32767, -32768},
                {0, -32768},
                {0, 32767},
                {-32768, 0},
                {32767, 0},
        };
    }
}
