/*
 * Caches the child views of one row by id, so each lookup runs once per holder and is reused on
 * every rebind, and wraps common setters around that cache; bindItem and setOnClickListener
 * without an id act on the row view itself.
 */
package com.lanlatra.basic.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.lanlatra.basic.util.loadImage

/**
 * 列表行：按 id 查找并缓存子控件，提供常用的设置方法。
 */
open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = HashMap<Int, View>()

    val context: Context get() = itemView.context

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes id: Int): T =
        views.getOrPut(id) { itemView.findViewById(id) } as T

    fun setText(@IdRes id: Int, text: CharSequence?) {
        getView<TextView>(id).text = text
    }

    fun setVisibility(@IdRes id: Int, visibility: Int) {
        getView<View>(id).visibility = visibility
    }

    /**
     * The view must implement Checkable, otherwise the cast throws.
     */
    fun setChecked(@IdRes id: Int, checked: Boolean) {
        (getView<View>(id) as Checkable).isChecked = checked
    }

    fun setEnabled(@IdRes id: Int, enabled: Boolean) {
        getView<View>(id).isEnabled = enabled
    }

    fun setSelected(@IdRes id: Int, selected: Boolean) {
        getView<View>(id).isSelected = selected
    }

    fun setTag(@IdRes id: Int, tag: Any?) {
        getView<View>(id).tag = tag
    }

    /** 整行的点击 */
    fun setOnClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
    }

    fun setOnClickListener(@IdRes id: Int, listener: View.OnClickListener?) {
        getView<View>(id).setOnClickListener(listener)
    }

    /** 把这一行的数据放进整行的 tag，供共用的点击监听取回 */
    fun bindItem(item: Any?) {
        itemView.tag = item
    }

    fun loadImage(@IdRes id: Int, url: String?, options: (RequestBuilder<Drawable>.() -> RequestBuilder<*>)? = null) {
        getView<ImageView>(id).loadImage(url, options)
    }
}
