/*
 * A serializable comparable base whose compareTo returns zero for every pair, so all instances
 * sort as equal.
 */
package com.jalnevo.swiper1.objects;

import com.jalnevo.swiper1.utils.CollectionUtils.SortedType;

import java.io.Serializable;

public class BaseComparableDO implements Comparable<BaseComparableDO>, Serializable {
    public Object comparableValue = null;

    static {
        SortedType type = SortedType.DEFAULT;
    }

    @Override
    public int compareTo(BaseComparableDO o2) {
        return 0;
    }
}
