/*
 * Mutable holder for one device's audio configuration, filled by ProfileSelector.selectProfile
 * with an enabled flag, two rates, a channel and a pair of 16-bit samples. Until a setter runs,
 * each field keeps its Java default, so a new instance reports disabled with zero rates, channel
 * and samples.
 */
package com.symevan.profile;

public class AudioSettings {

    private boolean enabled;
    private int sampleRate;
    private int playbackRate;
    private int channel;
    /**
     * ProfileSelector sets this and secondSample together or leaves both unset.
     */
    private short firstSample;
    private short secondSample;

    public int getPlaybackRate() {
        return playbackRate;
    }

    public void setPlaybackRate(int playbackRate) {
        this.playbackRate = playbackRate;
    }

    public void setFirstSample(short firstSample) {
        this.firstSample = firstSample;
    }

    public void setSecondSample(short secondSample) {
        this.secondSample = secondSample;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public short getFirstSample() {
        return firstSample;
    }

    public short getSecondSample() {
        return secondSample;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }
}
