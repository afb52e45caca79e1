/*
 * Resource lookups through ContextCompat, callable from Java as ResourceUtil, plus conversion of
 * drawable resources into bitmaps.
 */
@file:JvmName("ResourceUtil")

package com.lanlatra.basic.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.lanlatra.basic.R
import com.lanlatra.basic.drawable.PlaceholderDrawable

fun Context.getColorCompat(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.getDrawableCompat(@DrawableRes id: Int): Drawable = ContextCompat.getDrawable(this, id)!!

/** 把图片资源画成 Bitmap（矢量或形状资源也可以） */
fun Context.getBitmap(@DrawableRes id: Int): Bitmap {
    val drawable = getDrawableCompat(id)
    // Bitmap drawables hand back their own bitmap instead of drawing a new one.
    if (drawable is BitmapDrawable) return drawable.bitmap
    // Shapes and other drawables without an intrinsic size report -1, so they fall back to 48 dp,
    // for example 144 px at density 3.
    val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else dpToPx(48f)
    val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else dpToPx(48f)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    // Bounds must be set before draw; otherwise the drawable paints into an empty rectangle.
    drawable.setBounds(0, 0, width, height)
    drawable.draw(Canvas(bitmap))
    return bitmap
}

/** 图片加载中的占位图 */
fun Context.placeholderDrawable(): Drawable =
    PlaceholderDrawable(this, getDrawableCompat(R.drawable.ic_placeholder_logo))
