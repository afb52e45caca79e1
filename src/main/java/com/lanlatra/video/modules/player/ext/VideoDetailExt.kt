/*
 * Lifecycle-scoped helpers for the video detail screen. Each one registers a listener or adapter
 * observer and removes it when the fragment reaches ON_DESTROY.
 */
package com.lanlatra.video.modules.player.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoLine
import com.lanlatra.video.ui.player.adapter.VideoSetAdapter

/** 选集列表用的播放线路 */
fun VideoDetail.toLines(): List<VideoLine> = lines.orEmpty()

/**
 * 线路切换时调用 onLineChanged，直到 fragment 销毁。
 */
fun VideoDetail.bindDetailExtras(fragment: Fragment, onLineChanged: () -> Unit) {
    // Stored in one val so the same instance given to addListener can later be passed to
    // removeListener.
    val listener = { onLineChanged() }
    addListener(listener)
    fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) removeListener(listener)
    })
}

/**
 * 横向排列剧集，列表变化时滚到正在播放的一集，直到 fragment 销毁。
 */
fun RecyclerView.bindRecyclerScroll(fragment: Fragment) {
    if (layoutManager == null) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }
    // Only a VideoSetAdapter is observed. With any other adapter, or none, the function returns
    // after setting the layout manager, so the adapter must be set before this call.
    val setAdapter = adapter as? VideoSetAdapter ?: return
    val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            // Only whole-list changes delivered through onChanged trigger a scroll; a
            // selectedIndex of -1 or past the end is skipped.
            if (setAdapter.selectedIndex in 0 until setAdapter.itemCount) {
                scrollToPosition(setAdapter.selectedIndex)
            }
        }
    }
    setAdapter.registerAdapterDataObserver(observer)
    fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) setAdapter.unregisterAdapterDataObserver(observer)
    })
}
