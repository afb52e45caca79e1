package com.lanlatra.video.modules.player.activity

import android.graphics.drawable.Drawable
import com.lanlatra.basic.glide.GlideRequest
import com.lanlatra.video.modules_player.R

/**
 * Crops avatars to a circle and shows the default head image while loading.
 */
internal object DefaultHeadImageLoader : (GlideRequest<Drawable>) -> GlideRequest<*> {

    override fun invoke(loadImage: GlideRequest<Drawable>): GlideRequest<*> {
        return loadImage
            .circleCrop()
            .placeholder(R.drawable.ic_default_head_img)
    }
}
