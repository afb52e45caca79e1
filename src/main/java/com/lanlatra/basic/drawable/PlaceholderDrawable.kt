/*
 * Draws a rounded rectangle in the placeholder color with an icon drawable centered on it and
 * shifted by the icon offsets. Corner radii and icon setup are applied lazily inside draw through
 * the pathDirty and iconDirty flags. onBoundsChange rebuilds the path whenever the bounds change.
 * Alpha and color filter go only to the shared paint, so they affect the background but not the
 * icon.
 */
package com.lanlatra.basic.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

import com.lanlatra.basic.R
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.getColorCompat

open class PlaceholderDrawable(
  context: Context,
  private val iconDrawable: Drawable
) : Drawable() {
  
  /**
   * -1 selects the four per-corner radii; any other value is applied to all corners.
   */
  var radius = -1f
    private set
  
  var bottomLeftRadius = 0f
    private set
  var bottomRightRadius = 0f
    private set
  var topLeftRadius = 0f
    private set
  var topRightRadius = 0f
    private set
  private var alpha = 255
  private val paint = Paint().apply {
    isAntiAlias = true
  }
  private val path = Path()
  /**
   * Path.addRoundRect reads four x/y pairs in the order top-left, top-right, bottom-right,
   * bottom-left.
   */
  private val radii = FloatArray(8) {
    0f
  }
  var placeholderColor = context.getColorCompat(R.color.colorPlaceHolderDefaultBg)
    private set
  var iconWidth: Int = context.dpToPx(62f)
    private set
  var iconHeight: Int = context.dpToPx(45.5f)
    private set
  var iconOffsetX = 0f
    private set
  var iconOffsetY = 0f
    private set
  private var iconDirty = true
  private var pathDirty = true

  private fun buildPath() {
    path.reset()
    path.addRoundRect(RectF(bounds), radii, Path.Direction.CW)
  }

  override fun draw(canvas: Canvas) {
    if (pathDirty) {
      updateRadii()
    }

    if (iconDirty) {
      paint.color = placeholderColor
      iconDrawable.setBounds(0, 0, iconWidth, iconHeight)
      iconDirty = false
    }
    canvas.drawPath(path, paint)
    canvas.save()
    // Centers the icon: for 200x100 bounds, a 62x45 icon and no offsets, dx = 100 - 31 = 69 and dy
    // = 50 - 22.5 = 27.5, measured from the canvas origin.
    val dx = bounds.width() / 2f - iconWidth / 2f + iconOffsetX
    val dy = bounds.height() / 2f - iconHeight / 2f + iconOffsetY
    canvas.translate(dx, dy)
    iconDrawable.draw(canvas)
    canvas.restore()
  }

  override fun onBoundsChange(bounds: Rect?) {
    buildPath()
    invalidateSelf()
  }

  override fun getAlpha(): Int {
    return alpha
  }

  override fun setAlpha(alpha: Int) {
    this.alpha = alpha
    paint.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    paint.colorFilter = colorFilter
  }

  @Suppress("OVERRIDE_DEPRECATION")
  override fun getOpacity(): Int {
    return PixelFormat.TRANSPARENT
  }

  private fun updateRadii() {
    // Cleared first, so later draws skip the copy until pathDirty is set again.
    pathDirty = false
    if (radius == -1f) {
      radii[0] = topLeftRadius
      radii[1] = topLeftRadius

      radii[2] = topRightRadius
      radii[3] = topRightRadius

      radii[4] = bottomRightRadius
      radii[5] = bottomRightRadius

      radii[6] = bottomLeftRadius
      radii[7] = bottomLeftRadius
    } else {
      radii.fill(radius)
    }
    buildPath()
  }
}
