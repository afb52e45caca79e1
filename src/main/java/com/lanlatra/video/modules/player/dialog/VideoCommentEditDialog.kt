/*
 * Full-height comment dialog that switches between the soft keyboard and an emoji panel.
 * ContainerView infers the keyboard state from its own measured height. When the height drops it
 * records the keyboard height and hides the panel. When it returns to full height it either shows
 * the panel at that recorded height, if the emoji button asked for it, or dismisses the dialog.
 */
package com.lanlatra.video.modules.player.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.util.CacheUtil
import com.lanlatra.basic.util.GsonUtil
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.widget.LoadableButton
import com.lanlatra.video.modules.player.activity.EmojiAdapter
import com.lanlatra.video.modules.player.bean2.EmojiBean
import com.lanlatra.video.modules_player.R
import java.io.InputStreamReader

/**
 * 视频评论弹窗
 */
open class VideoCommentEditDialog(context: Context, themeResId: Int) :
    BaseEditDialog(context, themeResId) {

    /**
     * This block must precede the property initializers, because Kotlin runs initializers and init
     * blocks in textual order and their findViewById calls need the content view set.
     */
    init {
        window!!.setWindowAnimations(0)

        window!!.attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
        setContentView(R.layout.dialog_video_commnt_edit)
    }

    private val container: ContainerView = findViewById(R.id.container)

    private val input: EditText = findViewById(R.id.et_input)

    private val dividerLine: View = findViewById(R.id.line1)
    /**
     * These views are attached and detached rather than hidden. Index 0 must stay the RecyclerView
     * that is cast below.
     */
    private val emojiPanelViews = intArrayOf(
        R.id.rv_emoji,
        R.id.tv_backspace
    ).map { findViewById<View>(it) }

    private val hotEmojiList: RecyclerView = findViewById(R.id.rv_hot_emoji)
    private val emojiList: RecyclerView = emojiPanelViews[0] as RecyclerView

    private val emojiButton: ImageView = findViewById(R.id.iv_emoji)
    private val submitButton: LoadableButton = findViewById(R.id.tv_submit)

    /**表情的点击事件，替换对应的文案*/
    private val emojiClickAction: (emoji: EmojiBean) -> Unit = { emoji ->
        val text = input.text
        text.delete(input.selectionStart, input.selectionEnd)
        text.insert(input.selectionStart, emoji.getEmoji())
    }
    /**
     * Both adapters share one action: a pick replaces the selection, or inserts at the cursor when
     * nothing is selected, because after the delete selectionStart is the collapsed cursor.
     */
    private val hotEmojiAdapter = EmojiAdapter(emojiClickAction, 19F)

    private val emojiAdapter = EmojiAdapter(emojiClickAction)

    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.iv_emoji -> {
                // The button stays disabled until showEmojiPanel or hideEmojiPanel re-enables it,
                // which blocks taps while the keyboard is switching.
                v.isEnabled = false
                if (v.isSelected) {
                    showInputPanel()
                } else {
                    // Closing the keyboard makes the container grow back, and this flag makes that
                    // return open the emoji panel instead of dismissing the dialog.
                    container.mShowEmoji = true
                    hideInputMethod()
                }
            }
            R.id.tv_submit -> {
                submitButton.showLoading()
                onSubmit(input.text.trim().toString())
            }

        }
    }

    init {
        emojiAdapter.setData(Emoticon.get(this.context))
        emojiList.adapter = emojiAdapter
        hotEmojiList.adapter = hotEmojiAdapter
        // 热门表情从raw资源解析，并缓存解析结果
        val rawId = R.raw.comment_hot_emoji
        // The key is per resource id, so the raw JSON is parsed once and then reused while the
        // cache holds it.
        val cacheKey = "raw:$rawId"
        var hotEmojis = CacheUtil.getCache()[cacheKey] as? List<*>
        if (hotEmojis == null) {
            val stream = this.context.resources.openRawResource(rawId)
            hotEmojis = InputStreamReader(stream, Charsets.UTF_8).use { reader ->
                val parsed = GsonUtil.getGson()
                    .fromJson<List<EmojiBean>?>(reader, EmojiListTypeToken().type)
                CacheUtil.getCache()[cacheKey] = parsed
                parsed
            }
        }
        @Suppress("UNCHECKED_CAST")
        hotEmojiAdapter.setData(hotEmojis as Collection<EmojiBean>)


        // This must be set before the first measure pass, since onMeasure calls into this lateinit
        // dialog.
        container.dialog = this
        emojiButton.setOnClickListener(clickListener)
        submitButton.setOnClickListener(clickListener)
        initBackspaceTouch()
        hideEmojiPanel()
    }


    /**
     * This is set when the long-press delay elapses. Clearing it on release stops the repeat loop
     * and keeps the up event from deleting again.
     */
    private var longPressTriggered = false
    private val longPressRunnable = Runnable {
        longPressTriggered = true
        repeatDelete()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initBackspaceTouch() {
        findViewById<View>(R.id.tv_backspace).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Repeat mode starts after 280 ms. A release before then cancels it and deletes
                // one character instead.
                startRepeatDelete()
                v.isPressed = true
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                if (longPressTriggered) {
                    longPressTriggered = false
                } else {
                    deleteCharacter()
                }
                // Only the pending long-press start is cancelled. A tick already posted for 40 ms
                // later finds the flag false and stops.
                container.removeCallbacks(longPressRunnable)
                v.isPressed = false
            }
            true
        }
    }

    private fun showEmojiPanel() {
        for (view in emojiPanelViews) {
            container.addView(view)
        }
        dividerLine.visibility = View.VISIBLE
        // The panel takes the last detected keyboard height, or 300 dp if none was seen, so the
        // layout keeps its height.
        emojiList.layoutParams.height = container.mSoftInputHeight
        emojiButton.isSelected = true
        emojiButton.isEnabled = true
    }

    /**
     * 删除的逻辑，删除完整emoji
     */
    private fun deleteCharacter() {
        // With a selection, only the selected text is removed.
        val selected = input.selectionStart != input.selectionEnd
        input.text.delete(input.selectionStart, input.selectionEnd)
        var startPoint = input.selectionStart
        if (startPoint > 0 && !selected) {
            // Example: with "ab" followed by a surrogate-pair emoji and the cursor at 4, charCount
            // is 2, so chars 2 to 4 are deleted. One code point goes per call.
            val unicodePoint = Character.codePointBefore(input.text, startPoint)
            val count = Character.charCount(unicodePoint)
            startPoint -= count
            input.text.delete(startPoint, startPoint + count)
        }
    }

    private fun repeatDelete() {
        if (longPressTriggered) {
            deleteCharacter()
            // repeatDelete and repeatDeleteTick call each other every 40 ms while
            // longPressTriggered stays true.
            container.postDelayed({ repeatDeleteTick() }, 40)
        }
    }

    private fun repeatDeleteTick() {
        if (longPressTriggered) {
            repeatDelete()
        }
    }

    private fun startRepeatDelete() {
        container.removeCallbacks(longPressRunnable)
        container.postDelayed(longPressRunnable, 280)
    }

    private fun hideEmojiPanel() {
        for (view in emojiPanelViews) {
            container.removeView(view)
        }
        dividerLine.visibility = View.INVISIBLE
        emojiButton.isSelected = false
        emojiButton.isEnabled = true
    }

    /**
     * 提交的时候显示loading
     */
    open fun showSubmitLoading() {
        submitButton.showLoading()
    }

    /**
     * 取消loading
     */
    open fun hideSubmitLoading() {
        submitButton.hideLoading()
    }

    open fun setInputHint(hint: CharSequence) {
        input.hint = hint
    }

    override fun getEditText(): EditText {
        return input
    }

    override fun getSubmitButton(): View {
        return submitButton
    }

    open fun onSubmit(text: String) {
        // The default throws, so a subclass must override this. The loading shown before this call
        // stays until hideSubmitLoading.
        throw NullPointerException()
    }

    class ContainerView(context: Context, attributeSet: AttributeSet?) :
        ConstraintLayout(context, attributeSet) {
        lateinit var dialog: VideoCommentEditDialog

        // 最大高度
        private var maxHeight = -1

        private var lastHeight = -1

        var mShowEmoji = false

        // 判断键盘弹出的高度阈值
        private val keyboardThreshold = context.dpToPx(90F)

        // 键盘高度
        var mSoftInputHeight: Int = context.dpToPx(300F)

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val height = MeasureSpec.getSize(heightMeasureSpec)
            val oldHeight = lastHeight
            lastHeight = height
            maxHeight = kotlin.math.max(height, maxHeight)
            // Example with a 270 px threshold: at max 2000, a height of 1200 is below 1730, so the
            // keyboard height becomes 800. A later pass at 2000 then shows the panel or dismisses.
            if (height < maxHeight - keyboardThreshold) {
                mSoftInputHeight = maxHeight - height
                dialog.hideEmojiPanel()
            } else if (height >= maxHeight && oldHeight > 0 && oldHeight < maxHeight - keyboardThreshold) {
                if (mShowEmoji) {
                    dialog.showEmojiPanel()
                    mShowEmoji = false
                } else {
                    dialog.dismiss()
                }
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
