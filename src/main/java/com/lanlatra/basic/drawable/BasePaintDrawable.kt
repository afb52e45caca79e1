/*
 * Base drawable that lazily creates one anti-aliased Paint on first use, routes color filters into
 * it and reports transparent opacity; subclasses may override createPaint.
 */
package com.lanlatra.basic.drawable

import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

abstract class BasePaintDrawable : Drawable() {
  protected val paint: Paint by lazy {
    createPaint()
  }

  protected open fun createPaint(): Paint {
    return Paint(Paint.ANTI_ALIAS_FLAG)
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    paint.colorFilter = colorFilter
  }

  @Suppress("OVERRIDE_DEPRECATION")
  override fun getOpacity(): Int {
    return PixelFormat.TRANSPARENT
  }
}
