/*
 * Two constants that tell video samples apart from audio samples.
 */
package com.jalnevo.swiper1.mp4compose;

public enum SampleType {
    VIDEO,
    AUDIO
}
