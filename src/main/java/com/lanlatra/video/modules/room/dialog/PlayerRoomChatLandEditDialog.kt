/*
 * Shows a borderless landscape chat input in which the emoji panel and the soft keyboard take
 * turns in the same space. The nested ContainerView works out keyboard state from its own measured
 * height. Each shrink of more than 90 dp stores the keyboard height in softInputHeight, and the
 * regrowth that follows runs the action queued in mShowType: 1 opens the emoji panel and 0
 * dismisses the dialog. The click and touch handlers queue that action and then hide the keyboard,
 * so the swap happens only once the layout has resized. The showing flag, set by openPanel, stops
 * a keyboard resize from hiding the emoji views.
 */
package com.lanlatra.video.modules.room.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.mvp.ViewLifecycleRegistry
import com.lanlatra.basic.dialog.DialogUtils
import com.lanlatra.basic.util.KeyboardUtil
import com.lanlatra.basic.util.StatusBarUtil
import com.lanlatra.basic.util.ViewPagerUtil
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.getDrawableCompat
import com.lanlatra.basic.util.setLayoutHeight
import com.lanlatra.video.modules.player.activity.EmojiAdapter
import com.lanlatra.video.modules.player.bean2.EmojiBean
import com.lanlatra.video.modules.player.dialog.BaseEditDialog
import com.lanlatra.video.modules.player.dialog.Emoticon
import com.lanlatra.video.modules_player.R
import com.tencent.mmkv.MMKV
import kotlin.math.abs
import kotlin.math.max

/**
 * 直播间横屏聊天
 */
@SuppressLint("ClickableViewAccessibility")
class PlayerRoomChatLandEditDialog(context: Context) :
    BaseEditDialog(context), LifecycleOwner, View.OnClickListener {

    /**
     * This block runs before the property initializers below, which call findViewById, so the
     * content view must be set here first.
     */
    init {
        window.attributes.dimAmount = 0f
        window.setWindowAnimations(0)
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        setContentView(R.layout.dialog_player_room_chat_edit)
    }

    private val lifecycleRegistry = ViewLifecycleRegistry(this)
    /**
     * The back-reference must be set before the first layout pass, because ContainerView.onMeasure
     * reads the lateinit dialog and would throw if it were unset.
     */
    private val container: ContainerView = findViewById<ContainerView>(R.id.container).apply {
        dialog = this@PlayerRoomChatLandEditDialog
    }
    private val etInput: EditText = findViewById(R.id.et_input)
    private val editText: EditText = etInput
    private val sendView: TextView = findViewById(R.id.tv_send)
    private val emojiButton: ImageView
    private val emojiViews: List<View>
    /**
     * Replaces the current selection with the emoji. After the delete the selection collapses to
     * its start, so the insert lands where the selection began; with no selection it is a plain
     * insert at the cursor.
     */
    private val emojiClickListener: (EmojiBean) -> Unit = {
        val editable = editText.text
        editable.delete(editText.selectionStart, editText.selectionEnd)
        editable.insert(editText.selectionStart, it.emoji)
    }
    private val emojiAdapter = EmojiAdapter(
        emojiClickListener, null,
        context.getDrawableCompat(R.drawable.bg_danmaku_emoji_selectable
        )
    )
    private val emojiRecycler: RecyclerView

    init {
        emojiButton = findViewById(R.id.iv_chat_emoji)
        // Index order matters: element 0 must be the RecyclerView, which the cast below relies on.
        emojiViews = arrayOf(R.id.rv_emoji, R.id.tv_backspace).map { findViewById<View>(it) }

        emojiRecycler = emojiViews[0] as RecyclerView
        emojiRecycler.adapter = emojiAdapter
        emojiAdapter.setData(Emoticon.get(context))

        emojiButton.setOnClickListener(this)
        // Evaluated once here, from whatever text the field holds at construction.
        sendView.isEnabled = !editText.text.isNullOrBlank()
        // The listener runs before the field is cleared, so it receives the typed text.
        sendView.setOnClickListener {
            textSendListener?.invoke(editText.text)
            editText.setText(null)
        }
        setupBackspaceTouch()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        KeyboardUtil.showSoftInput(editText)
        // Consumes every touch outside the input. If the emoji panel is open, a press closes the
        // dialog at once. Otherwise hiding the keyboard lets ContainerView see the height grow
        // back with mShowType 0 and dismiss then.
        outsideView.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (isEmojiPanelVisible()) {
                    hideEmojiViews()
                    dismiss()
                }
                hideInputMethod()
            }
            true
        }
    }

    private fun hideEmojiViews() {
        emojiViews.forEach { ViewPagerUtil.hide(it) }
        emojiButton.isSelected = false
    }

    private fun isEmojiPanelVisible(): Boolean {
        // Both checks are needed because the emoji views can be out of the container's hierarchy,
        // not merely hidden.
        return emojiRecycler.parent == container && emojiRecycler.visibility == View.VISIBLE
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupBackspaceTouch() {
        // A down schedules auto-repeat after 280 ms. An up (not a cancel) before that deletes one
        // character. After the repeat has started, an up or cancel only stops it. Returning true
        // keeps the whole gesture here.
        findViewById<View>(R.id.tv_backspace).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                scheduleBackspaceRepeat()
                v.isPressed = true
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (longPressing) {
                    longPressing = false
                } else if (event.action == MotionEvent.ACTION_UP) {
                    deleteCharBeforeCursor()
                }
                // Cancels a repeat that has not started yet; a running repeat loop stops on its
                // own because longPressing is now false.
                container.removeCallbacks(backspaceRunnable)
                v.isPressed = false
            }
            true
        }
    }

    private fun showEmojiViews() {
        // Sizes the panel to the last recorded keyboard height, so it fills the space the keyboard
        // took.
        emojiRecycler.setLayoutHeight(softInputHeight)
        emojiViews.forEach {
            if (it.parent == null) {
                container.addView(it)
            }
            it.visibility = View.VISIBLE
        }
        emojiButton.isSelected = true
    }

    /**
     * Fires 280 ms after a press on the backspace view; from then on, the release only stops the
     * repeat instead of deleting one more character.
     */
    private val backspaceRunnable = Runnable {
        longPressing = true
        repeatDelete()
    }

    private var longPressing = false

    /**
     * Deletes any selection, then one code point before the cursor, so a surrogate pair goes as a
     * unit. In "a😀" with the cursor at 3, codePointBefore gives U+1F600, charCount is 2 and range
     * 1..3 is removed. At position 0 only the selection delete happens.
     */
    private fun deleteCharBeforeCursor() {
        editText.text.delete(editText.selectionStart, editText.selectionEnd)
        val cursorPosition = editText.selectionStart
        if (cursorPosition > 0) {
            val codePoint = Character.codePointBefore(editText.text, cursorPosition)
            val charCount = Character.charCount(codePoint)
            editText.text.delete(cursorPosition - charCount, cursorPosition)
        }
    }

    // 重复删除，直到用户松开或者进行其他的操作
    private fun repeatDelete() {
        // Deletes every 40 ms. Each posted step rechecks longPressing, so releasing ends the chain
        // within one interval without removing the posted callback.
        if (longPressing) {
            deleteCharBeforeCursor()
            container.postDelayed({
                if (longPressing) repeatDelete()
            }, 40)
        }
    }

    private fun scheduleBackspaceRepeat() {
        // Removing first keeps at most one pending start, so a second press restarts the 280 ms
        // wait.
        container.removeCallbacks(backspaceRunnable)
        container.postDelayed(backspaceRunnable, 280)
    }
    var textSendListener: ((CharSequence) -> Unit)? = null
    /**
     * Set by openPanel; while true, ContainerView leaves the emoji views visible when the keyboard
     * appears.
     */
    var showing: Boolean = false

    /**
     * After 400 ms, if the keyboard is up, queues mShowType 1 and hides the keyboard, so the emoji
     * panel appears once the layout grows back; showing is cleared only in that case.
     */
    fun openPanel() {
        showing = true
        DialogUtils.refresh(this)
        editText.postDelayed({
            if (container.isKeyboardShown()) {
                container.mShowType = 1
                hideInputMethod()
                showing = false
            }
        }, 400)
    }

    fun closePanel() {
        showing = false
        DialogUtils.refresh(this)
    }

    // 水平的软键盘高度
    var softInputHeight: Int =
        MMKV.defaultMMKV().decodeInt("key_board_hor_height", context.dpToPx(100f))
        set(value) {
            if (field != value) {
                field = value
                MMKV.defaultMMKV().encode("key_board_hor_height", value)
            }
        }

    override fun getEditText(): EditText = etInput

    override fun dismiss() {
        // The lifecycle is destroyed before the window goes away.
        lifecycleRegistry.destroy()
        super.dismiss()
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun getSubmitButton(): View = sendView

    /**
     * With the keyboard up, queues mShowType 1 and hides the keyboard, leaving ContainerView to
     * show the panel after the resize. Clearing showing means a later keyboard appearance hides
     * the panel again.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.iv_chat_emoji) {
            showing = false
            if (isEmojiPanelVisible()) {
                hideEmojiViews()
                if (!container.isKeyboardShown()) {
                    showInputPanel()
                }
            } else {
                if (container.isKeyboardShown()) {
                    container.mShowType = 1
                    hideInputMethod()
                } else {
                    showEmojiViews()
                }
            }
        }
    }

    override fun show() {
        super.show()
    }

    class ContainerView(context: Context, attrs: AttributeSet?) :
        ConstraintLayout(context, attrs) {

        /**
         * The tallest height seen, taken as the height with the keyboard hidden; -1 until the
         * first measure.
         */
        private var maxHeight: Int = -1
        private var height: Int = -1     // 即时的高度
        private val keyboardThreshold = context.dpToPx(90f)
        var mShowType: Int = 0
        /**
         * Example at 3x density: the threshold is 270 px, so with maxHeight 1000 and height 500
         * the gap of 500 exceeds it and the keyboard counts as shown.
         */
        fun isKeyboardShown() = abs(height - maxHeight) > keyboardThreshold

        lateinit var dialog: PlayerRoomChatLandEditDialog
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Height without the status bar, compared across passes to detect the keyboard.
            val measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec) -
                    StatusBarUtil.getStatusBarHeight(context)
            val lastHeight = height
            height = measuredHeight
            maxHeight = max(measuredHeight, maxHeight)
            // Continuing the example: 500 < 1000 - 270, so softInputHeight becomes 500.
            if (measuredHeight < maxHeight - keyboardThreshold) {
                if (isKeyboardShown()) {
                    dialog.softInputHeight = maxHeight - measuredHeight
                    Log.d("ChatLandEdit", "dialog.mSoftInputHeight:" + dialog.softInputHeight)
                    if (!dialog.showing) {
                        dialog.hideEmojiViews()
                    }
                }
            } else if (maxHeight >= measuredHeight && lastHeight > 0 && lastHeight < maxHeight - keyboardThreshold) {
                // 键盘刚收起；1：接着显示表情面板，0：关闭弹窗
                when (mShowType) {
                    // A pass at 1000 after one at 500 means the keyboard has just closed (500 <
                    // 730), so the queued action runs. The first measure, with lastHeight -1,
                    // never matches.
                    1 -> dialog.showEmojiViews()
                    0 -> dialog.dismiss()
                }
                // Reset so that a later plain keyboard close dismisses the dialog.
                mShowType = 0
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
