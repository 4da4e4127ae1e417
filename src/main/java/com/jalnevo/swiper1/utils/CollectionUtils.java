package com.jalnevo.swiper1.utils;

public class CollectionUtils {

    /**
     * Only DEFAULT is defined.
     */
    public enum SortedType {
        DEFAULT
    }
}
