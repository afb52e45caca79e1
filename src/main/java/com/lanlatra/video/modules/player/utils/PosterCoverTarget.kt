package com.lanlatra.video.modules.player.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

/**
 * Both i and g set the cover and call onReady with the poster view. onReady can therefore run
 * twice, once per drawable. f does nothing, so onReady is not called there.
 */
class PosterCoverTarget(
    private val imageView: ImageView,
    private val onReady: (View) -> Unit,
    private val view: View
) : com.bumptech.glide.q.j.c<Drawable>() {

    override fun f(errorDrawable: Drawable?) {

    }

    override fun i(placeholder: Drawable?) {
        setCoverDrawable(placeholder)
    }

    private fun setCoverDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
        onReady(view)
    }

    override fun g(resource: Drawable, transition: com.bumptech.glide.q.k.d<in Drawable>?) {
        setCoverDrawable(resource)
    }
}
