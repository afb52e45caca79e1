/*
 * Supplies a shared Glide request transform that crops head images to a circle and shows a default
 * drawable while the image loads.
 */
package com.lanlatra.video.modules.player.activity

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.lanlatra.video.modules_player.R

internal object DefaultHeadImageLoader : (RequestBuilder<Drawable>) -> RequestBuilder<*> {

    override fun invoke(request: RequestBuilder<Drawable>): RequestBuilder<*> {
        return request
            .circleCrop()
            .placeholder(R.drawable.ic_default_head_img)
    }
}
