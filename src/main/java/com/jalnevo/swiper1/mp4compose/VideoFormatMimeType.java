package com.jalnevo.swiper1.mp4compose;

/**
 * The video codec a compressed file is written with, by its MIME type.
 */
public enum VideoFormatMimeType {
    /**
     * "video/avc" is the H.264 MIME type used by Android's media APIs.
     */
    AVC("video/avc");

    public final String mimeType;

    VideoFormatMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
