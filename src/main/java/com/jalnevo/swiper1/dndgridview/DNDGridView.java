/*
 * A GridView whose column count comes from the gridrows integer resource and which accepts only
 * DNDAdapter instances as its adapter.
 */
package com.jalnevo.swiper1.dndgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.jalnevo.swiper1.R;

import dnd.DNDAdapter;

/**
 * 拖拽操作类，gridview
 */

public class DNDGridView extends GridView {

    public DNDGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The value read from the gridrows resource is used as the column count, not as a row
        // count.
        int row = context.getResources().getInteger(R.integer.gridrows);
        setNumColumns(row);
    }

    /**
     * 设置適配器，如果传入普通适配器，直接报错，程序中断
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof DNDAdapter) {
            super.setAdapter(adapter);
        } else {
            // Any other adapter type, including null, fails here at runtime instead of being set.
            throw new IllegalArgumentException("adapter must be an instance of DNDAdapter!");
        }
    }

}
