/*
 * Shows a loading overlay inside a container. The overlay view is created once and kept in
 * loadingView; it is added on show, removed on hide and reused on the next show.
 */
package com.lanlatra.basic.status

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lanlatra.basic.R
import com.lanlatra.basic.mvp.ContextOwner

/**
 * 没有 StatusLayout 的宿主用它显示加载状态：在容器上盖一层加载视图。
 *
 * @param statusView 加载视图，为空时用 status_loading 布局
 * @param host 宿主，加载视图用它的 Context 创建
 * @param containerResolver 加载视图加到的容器
 * @param fullCoverResolver 为 true 时加载视图带底色，盖住内容
 */
class StatusDelegate(
    private val statusView: View?,
    private val host: ContextOwner?,
    private val containerResolver: () -> ViewGroup,
    private val fullCoverResolver: () -> Boolean
) {

    private var loadingView: View? = null

    /**
     * @param why 是文字时作为加载提示显示
     */
    fun showLoading(why: Any?) {
        val container = containerResolver()
        // A caller-supplied statusView takes precedence. Otherwise status_loading is inflated with
        // the container as parent for its layout params, but it is not attached yet.
        val view = loadingView ?: (statusView ?: LayoutInflater.from(host?.context ?: container.context)
            .inflate(R.layout.status_loading, container, false)).also { loadingView = it }
        if (why is CharSequence) {
            view.findViewById<TextView>(R.id.status_text)?.text = why
        }
        // The background is set again on every call because fullCoverResolver can give a different
        // answer each time.
        if (fullCoverResolver()) {
            view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.status_cover_background))
        } else {
            view.background = null
        }
        // Adding a view that already has a parent throws, so repeated showLoading calls add the
        // view only once.
        if (view.parent == null) {
            container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun hideLoading() {
        val view = loadingView ?: return
        (view.parent as? ViewGroup)?.removeView(view)
    }

    /**
     * 内存紧张时丢掉没在显示的加载视图
     */
    fun onTrimMemory(level: Int) {
        // The level is not consulted. Only an inflated view that is detached gets dropped; a
        // supplied statusView would be reused anyway, so clearing it frees nothing.
        if (loadingView?.parent == null && statusView == null) {
            loadingView = null
        }
    }
}
