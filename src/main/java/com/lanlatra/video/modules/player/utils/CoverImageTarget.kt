/*
 * Receives the cover bitmap for the share card and, once the cover view holds its final drawable,
 * asks VideoShareCallback to screenshot the card and passes that bitmap to the callback with true.
 * A loaded, failed or cleared load all end this way. A disposed handle stops the screenshot but
 * not the image update.
 */
package com.lanlatra.video.modules.player.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView

import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.lanlatra.basic.util.Disposable
import com.lanlatra.basic.util.dpToPxF

class CoverImageTarget(
    private val imageView: ImageView,
    private val activity: Activity,
    private val disposable: Disposable,
    private val callback: (Bitmap, Boolean) -> Unit,
    private val shareCallback: VideoShareCallback,
    private val view: View,
) : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

    /**
     * A cleared load also produces a screenshot, with the placeholder showing in the cover.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        imageView.setImageDrawable(placeholder)
        if (disposable.isDisposed())
            return
        callback.invoke(shareCallback.screenshot(view), true)
    }

    /**
     * A failed cover still gives a screenshot, with the error drawable in its place.
     */
    override fun onLoadFailed(errorDrawable: Drawable?) {
        imageView.setImageDrawable(errorDrawable)
        if (disposable.isDisposed())
            return
        callback.invoke(shareCallback.screenshot(view), true)
    }

    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {
        // The loaded bitmap is shown with corners rounded to 4 dp, converted to pixels for the
        // activity's density.
        RoundedBitmapDrawableFactory.create(activity.resources, resource).apply {
            cornerRadius = activity.dpToPxF(4f)
        }.also {
            imageView.setImageDrawable(it)
        }
        if (disposable.isDisposed())
            return
        // screenshot() also runs any save that VideoShareCallback queued while waiting for the
        // card.
        callback.invoke(shareCallback.screenshot(view), true)
    }
}
