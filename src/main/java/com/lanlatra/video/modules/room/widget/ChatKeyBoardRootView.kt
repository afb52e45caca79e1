/*
 * A root layout that passes its bottom edge to the child ChatKeyBoard on each portrait layout.
 * When the keyboard bar reports a state change, it measures again with the specs saved from the
 * last onMeasure before laying out, so the new visibilities apply in the same pass. In edit mode
 * or landscape it lays out normally.
 */
package com.lanlatra.video.modules.room.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.LinearLayout
import com.lanlatra.video.modules_player.R

class ChatKeyBoardRootView(
  context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

  /**
   * The child is looked up lazily, on first layout, because it does not exist yet while the
   * constructor runs.
   */
  private val chatKeyBoardLazy = lazy { findViewById<ChatKeyBoard>(R.id.chatkeyboard) }
  private val chatKeyBoard: ChatKeyBoard get() = chatKeyBoardLazy.value
  /**
   * Int.MIN_VALUE until the first onMeasure stores real specs.
   */
  private var lastWidthSpec = Int.MIN_VALUE
  private var lastHeightSpec = Int.MIN_VALUE

  // 竖屏时把根布局高度交给键盘面板判断软键盘状态;面板状态变化后用上次的测量参数重新测量
  @SuppressLint("WrongCall")
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    if (isInEditMode || resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) {
      super.onLayout(changed, l, t, r, b)
      return
    }
    if (chatKeyBoard.onRootHeightChanged(b)) {
      // Calls super.onMeasure directly instead of measure, so the children are measured again in
      // this layout pass without requesting another one.
      super.onMeasure(lastWidthSpec, lastHeightSpec)
    }
    super.onLayout(changed, l, t, r, b)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    lastWidthSpec = widthMeasureSpec
    lastHeightSpec = heightMeasureSpec
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
  }
}
