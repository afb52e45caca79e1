package com.lanlatra.video.modules.player.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

/**
 * onLoadFailed, onLoadCleared and onResourceReady all set the cover and call onReady with the
 * poster view. onReady can therefore run twice, once per drawable.
 */
class PosterCoverTarget(
    private val imageView: ImageView,
    private val onReady: (View) -> Unit,
    private val view: View
) : com.bumptech.glide.request.target.CustomTarget<Drawable>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        setCoverDrawable(errorDrawable)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        setCoverDrawable(placeholder)
    }

    private fun setCoverDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
        onReady(view)
    }

    override fun onResourceReady(resource: Drawable, transition: com.bumptech.glide.request.transition.Transition<in Drawable>?) {
        setCoverDrawable(resource)
    }
}
