/*
 * A seek bar whose thumb can be hidden and restored. hideThumb saves the drawable and clears it,
 * and showThumb puts it back with zero offset. The mThumbHidden flag makes repeated calls no-ops,
 * and while the thumb is hidden every touch is refused.
 */
package com.lanlatra.video.modules.room.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

class VideoRoomSeekBar(
  context: Context,
  attrs: AttributeSet?
) : AppCompatSeekBar(context, attrs) {

  private var mThumbHidden = false
  private var mSavedThumb: Drawable? = null

  fun hideThumb() {
    if (mThumbHidden) return
    mThumbHidden = true
    mSavedThumb = thumb
    thumb = null
  }

  fun showThumb() {
    if (!mThumbHidden) return
    mThumbHidden = false
    thumb = mSavedThumb
    setThumbOffset(0)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent?): Boolean {
    // Returning false ignores the gesture, so the progress cannot be dragged while the thumb is
    // hidden.
    if (mThumbHidden) return false
    return super.onTouchEvent(event)
  }
}
