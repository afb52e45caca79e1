/*
 * Lays out a staggered grid like its parent class. Only IndexOutOfBoundsException from the layout
 * pass is caught; any other exception still propagates.
 */
package com.lanlatra.video.modules.index.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * 瀑布流布局：吞掉数据刷新时布局偶发的越界异常。
 */
class FixStaggeredGridLayoutManager(spanCount: Int, orientation: Int) : StaggeredGridLayoutManager(spanCount, orientation) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            // When the exception is caught, this layout pass ends at the point where it was
            // thrown.
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
        }
    }
}
