/*
 * A chat input bar that switches between the soft keyboard and an emoji panel of the same height.
 * It cannot ask for the keyboard state, so the host passes each laid-out root height to
 * onRootHeightChanged. The difference from the first height seen sets softKeyboardShown, stores
 * the keyboard height in MMKV, and triggers onKeyboardStateChanged. Tapping emoji while the
 * keyboard is up sets panelPending and hides the keyboard; the panel appears only after a later
 * height change reports the keyboard gone. Send and anthology swap visibility with the input
 * state, and a backspace key deletes on a tap and repeats on a hold.
 */
package com.lanlatra.video.modules.room.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanlatra.basic.util.KeyboardUtil
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.getDrawableCompat
import com.lanlatra.basic.util.setLayoutHeight
import com.lanlatra.basic.widget.BaseRecyclerView
import com.lanlatra.video.modules.player.activity.EmojiAdapter
import com.lanlatra.video.modules.player.dialog.Emoticon
import com.lanlatra.video.modules_player.R
import com.tencent.mmkv.MMKV
import kotlin.math.abs

class ChatKeyBoard(
  context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

  /**
   * True only while a held backspace is in the repeat loop; the loop stops at the first step that
   * finds it false.
   */
  private var repeatDeleting = false
  private var sendView: TextView
  private var inputEditText: EditText

  private var anthologyView: ImageView
  private var emojiView: ImageView
  private var emojiRecyclerView: BaseRecyclerView

  private var emojiContainer: FrameLayout
  /**
   * -1 means no height has been seen yet. The first height reported becomes the baseline and is
   * treated as keyboard hidden.
   */
  private var initialRootHeight = -1
  private var inputLayout: LinearLayout

  // 用户点 emoji 时键盘还在显示:等键盘真正收起后才弹表情面板
  private var panelPending = false
  // 软键盘是否处于显示状态(由根布局高度变化推断)
  private var softKeyboardShown: Boolean = false

  /**
   * Last measured keyboard height, persisted under key_board_height so the panel can match it
   * before the keyboard has opened in this process. Defaults to 200dp.
   */
  private var keyboardHeight =
    MMKV.defaultMMKV().decodeInt("key_board_height", dpToPx(200f))

  /**
   * Shared by the send and anthology views; the receiver tells them apart by the view passed in.
   */
  var onClickListener: ((View) -> Unit)? = null

  /**
   * Posted 280 ms after backspace goes down; it runs only if the finger has not lifted by then.
   */
  private val repeatDeleteRunnable = Runnable {
    repeatDeleting = true
    startRepeatDelete()
  }

  init {
    orientation = VERTICAL
    LayoutInflater.from(context).inflate(R.layout.layout_chat_key_board, this, true)
    inputEditText = findViewById(R.id.et_input)
    sendView = findViewById(R.id.tv_send)
    anthologyView = findViewById(R.id.iv_anthology)
    emojiView = findViewById(R.id.iv_emoji)
    emojiRecyclerView = findViewById(R.id.rv_emoji)
    emojiContainer = findViewById(R.id.fl_emoji)
    inputLayout = findViewById(R.id.ll_input)

    val emojiAdapter = EmojiAdapter(
      emojiClick = { emoji ->
        inputEditText.text.apply {
          // Replaces the current selection with the emoji. With a plain cursor the delete removes
          // nothing and the emoji is inserted at the cursor.
          delete(inputEditText.selectionStart, inputEditText.selectionEnd)
          insert(inputEditText.selectionStart, emoji.emoji)
        }
      },
      itemBackgroundDrawable = context.getDrawableCompat(R.drawable.bg_danmaku_emoji_selectable)
    )
    emojiRecyclerView.adapter = emojiAdapter
    emojiAdapter.setData(Emoticon.get(context))

    // If the panel is showing, the keyboard is brought back, and the panel is hidden later when
    // the height change reports the keyboard. Otherwise the panel is opened.
    emojiView.setOnClickListener {
      if (isEmojiPanelShown()) {
        KeyboardUtil.showSoftInput(inputEditText)
      } else {
        toggleEmojiPanel()
      }
    }

    inputEditText.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(s: Editable?) {
        // Send is enabled only when the text contains a non-whitespace character.
        sendView.isEnabled = !s.isNullOrBlank()
      }
    })
    // Sets the initial state, since the watcher only fires on later edits.
    sendView.isEnabled = !inputEditText.text.isNullOrBlank()

    sendView.setOnClickListener {
      onClickListener?.invoke(it)
    }

    anthologyView.setOnClickListener {
      onClickListener?.invoke(it)
    }

    setupBackspaceTouch()
  }

  private fun toggleEmojiPanel() {
    // The panel takes the last known keyboard height, so swapping one for the other does not move
    // the layout.
    emojiRecyclerView.setLayoutHeight(keyboardHeight)
    if (!softKeyboardShown) {
      // 软键盘已收起:直接显示表情面板
      showEmojiPanel()
    } else {
      // 软键盘当前可见 → 先收键盘,面板等键盘真正 hide 之后再显示
      // (panelPending 在 onKeyboardStateChanged(false) 中消费)
      panelPending = true
      KeyboardUtil.hideSoftInput(inputEditText)
    }
  }

  private fun showEmojiPanel() {
    emojiView.isSelected = true
    // Passes true because the container is not visible yet at this point, and refreshActionViews
    // would otherwise read the old state.
    refreshActionViews(true)
    emojiContainer.visibility = View.VISIBLE
  }

  private fun hideEmojiPanel() {
    emojiContainer.visibility = View.GONE
    refreshActionViews(false)
    emojiView.isSelected = false
  }

  private fun isEmojiPanelShown(): Boolean {
    return emojiContainer.visibility == View.VISIBLE
  }

  /**
   * True while either the panel or the soft keyboard occupies the bottom of the screen.
   */
  fun isInputActive(): Boolean {
    return isEmojiPanelShown() || softKeyboardShown
  }

  fun getInputContent(): CharSequence {
    return inputEditText.text.trim()
  }

  fun clearInput() {
    inputEditText.setText(null)
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setupBackspaceTouch() {
    findViewById<View>(R.id.tv_backspace).setOnTouchListener { v, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          // 等待 280ms：
          //  - 短按（< 280ms 就抬手）→ ACTION_UP 路径做单次删除
          //  - 长按（>= 280ms 未抬手）→ 触发本 runnable，进入连删循环；
          //    之后 ACTION_UP 只复位状态、不再单次删
          inputLayout.removeCallbacks(repeatDeleteRunnable)
          inputLayout.postDelayed(repeatDeleteRunnable, 280)
          v.isPressed = true
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          when {
            // The repeat flag is checked first, so releasing after a hold does not delete one
            // extra character. A cancel that arrives before the hold delay deletes nothing.
            repeatDeleting -> repeatDeleting = false    // 长按结束，复位
            event.action == MotionEvent.ACTION_UP -> deleteCharacter()  // 短按抬手：单次删除；取消不删
          }
          inputLayout.removeCallbacks(repeatDeleteRunnable)
          v.isPressed = false
        }
      }
      // Consumes every event, so the view receives the whole gesture through UP or CANCEL.
      true
    }
  }

  /**
   * Each step deletes one character and reposts itself 40 ms later, about 25 deletions per second,
   * until ACTION_UP or ACTION_CANCEL clears repeatDeleting.
   */
  private fun startRepeatDelete() {
    if (repeatDeleting) {
      // 删除当前位置的字符（可能是 emoji）
      deleteCharacter()
      // 继续重复删除
      inputLayout.postDelayed({
        if (repeatDeleting) {
          startRepeatDelete()
        }
      }, 40)
    }
  }

  /**
   * First removes any selected range, then deletes the one code point before the cursor. For an
   * emoji stored as a surrogate pair, charCount is 2, so both chars go together and no half pair
   * is left.
   */
  private fun deleteCharacter() {
    inputEditText.text.apply {
      delete(inputEditText.selectionStart, inputEditText.selectionEnd)
      val start = inputEditText.selectionStart
      if (start > 0) {
        val prev = Character.codePointBefore(inputEditText.text, start)
        delete(start - Character.charCount(prev), start)
      }
    }
  }

  /**
   * Returns true only when the visibility actually changed, so callers can tell whether a new
   * measure is needed.
   */
  private fun updateVisibility(view: View, shown: Boolean): Boolean {
    val visibility = if (shown) View.VISIBLE else View.GONE
    if (view.visibility != visibility) {
      view.visibility = visibility
      return true
    } else {
      return false
    }
  }

  private fun refreshActionViews(emojiPanelShown: Boolean? = null): Boolean {
    var result = false
    // Send shows while the keyboard or the panel is up, and anthology shows otherwise. The
    // optional argument lets callers state the panel's upcoming state. The result is true if
    // either view changed.
    val showSend = softKeyboardShown || (emojiPanelShown ?: isEmojiPanelShown())
    result = result or updateVisibility(sendView, showSend)
    result = result or updateVisibility(anthologyView, !showSend)
    return result
  }

  // 返回是否需要重新测量
  fun onRootHeightChanged(rootHeight: Int): Boolean {
    if (initialRootHeight == -1) {
      initialRootHeight = rootHeight
    }

    val heightChange = abs(rootHeight - initialRootHeight)

    // Example: with a baseline of 2000px and a root of 1200px, the change is 800px. At density 3
    // the threshold is 300px, so the keyboard counts as shown and 800 is stored as its height.
    val keyboardShown = heightChange > context.dpToPx(100f)
    if (keyboardShown) {
      updateKeyboardHeight(heightChange)
    }

    // Only a change of state goes on to onKeyboardStateChanged; repeated layouts with the same
    // state return false.
    if (keyboardShown != softKeyboardShown) {
      softKeyboardShown = keyboardShown
      return onKeyboardStateChanged(keyboardShown)
    }
    return false
  }

  // 软键盘状态变化的统一入口:
  //  - 弹出(shown):refresh 按钮状态 + 隐藏表情面板.
  //  - 收回(hidden):refresh 按钮状态 + 显示表情面板(如有 pending).
  private fun onKeyboardStateChanged(nowShown: Boolean): Boolean {
    // The result tells ChatKeyBoardRootView to measure again. It is true when a button's
    // visibility changed, when a visible panel is being hidden, or when a pending panel is shown.
    var result = refreshActionViews()
    if (nowShown) {
      // 弹出 keyboard → 隐藏 emoji panel
      result = result or isEmojiPanelShown()
      hideEmojiPanel()
    } else if (panelPending) {
      // 收回 keyboard + 用户之前点过 emoji → 现在键盘真正 hide 完了,显示 emoji panel
      showEmojiPanel()
      panelPending = false
      result = true
    }
    return result
  }

  private fun updateKeyboardHeight(keyboardHeight: Int) {
    if (this.keyboardHeight != keyboardHeight) {
      this.keyboardHeight = keyboardHeight
      MMKV.defaultMMKV().encode("key_board_height", keyboardHeight)
    }
  }

  /**
   * Back closes the panel first, then the keyboard. It returns false when neither is showing,
   * leaving the back press to the caller.
   */
  fun handleBackPress(): Boolean {
    if (isEmojiPanelShown()) {
      hideEmojiPanel()
      return true
    } else if (softKeyboardShown) {
      KeyboardUtil.hideSoftInput(this)
      return true
    }
    return false
  }
}
