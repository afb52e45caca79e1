/*
 * Glide loading into ImageViews, plus normalising of image addresses before they are loaded.
 */
package com.lanlatra.basic.util

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.lanlatra.basic.config.URLConfig

/**
 * 用 Glide 把 url 的图片加载到这个 ImageView；options 可追加裁剪、占位图等选项。
 */
fun ImageView.loadImage(url: String?, options: (RequestBuilder<Drawable>.() -> RequestBuilder<*>)? = null) {
    val request = Glide.with(this).load(url)
    (options?.invoke(request) ?: request).into(this)
}

/** 图片地址补全：相对路径拼上服务器地址，"//" 开头的补上协议，空地址为 "" */
fun formatImageUrl(url: String?): String {
    if (url.isNullOrBlank()) return ""
    if (url.contains("://")) return url
    if (url.startsWith("//")) return "https:$url"
    // Example: "/a/b.png" loses its leading slash and becomes URL_BASE + "a/b.png". Addresses
    // containing "://" pass through unchanged.
    return URLConfig.URL_BASE + url.trimStart('/')
}
