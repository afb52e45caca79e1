/*
 * Configures a Glide drawable request to center-crop, blur and cross-fade the image, returning the
 * same builder chain.
 */
package com.lanlatra.video.modules.room.activity

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.RequestBuilder
import jp.wasabeef.glide.transformations.BlurTransformation

internal val CenterCropLoader = { request: RequestBuilder<Drawable> ->
  request.centerCrop()
    .transform(BlurTransformation(10, 5))
    .transition(DrawableTransitionOptions.withCrossFade())
}
