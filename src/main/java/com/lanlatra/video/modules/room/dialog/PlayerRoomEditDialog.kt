/*
 * Provides the live room's danmaku input dialog, in which the soft keyboard and an emoji panel
 * replace each other. Its nested ContainerView watches its own measured height. A drop of more
 * than 90 dp below the tallest height counts as the keyboard opening: it records the size in
 * mSoftInputHeight and hides the emoji views. The regrowth that follows runs the queued mShowType,
 * where 2 shows the panel and 0 dismisses. The emoji button queues 2 and then hides the keyboard,
 * so the panel appears only after the resize.
 */
package com.lanlatra.video.modules.room.dialog

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.mvp.ViewLifecycleRegistry
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.StatusBarUtil
import com.lanlatra.basic.util.ViewPagerUtil
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.widget.LoadableButton
import com.lanlatra.video.modules.player.dialog.BaseEditDialog
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules_player.R
import kotlin.math.abs
import kotlin.math.max

/**
 * 直播间弹幕的输入框
 */
class PlayerRoomEditDialog protected constructor() :
    BaseEditDialog(null), LifecycleOwner, View.OnClickListener {

    /**
     * Resolved from the context on each read; null when the hosting activity is not a
     * PlayerRoomDetailActivity.
     */
    private val activity: PlayerRoomDetailActivity?
        get() = ActivityUtils.getActivityByContext(context, Activity::class.java) as? PlayerRoomDetailActivity

    private val lifecycleRegistry = ViewLifecycleRegistry(this)

    /**
     * These views are lateinit; reading any of them before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var container: ContainerView
    private lateinit var inputEdit: EditText
    private lateinit var sendButton: LoadableButton
    private lateinit var emojiButton: ImageView
    private lateinit var emojiViews: List<View>
    private lateinit var emojiRecycler: RecyclerView

    private fun hideEmojiViews() {
        emojiViews.forEach { ViewPagerUtil.hide(it) }
        emojiButton.isSelected = false
    }

    private fun isEmojiPanelVisible(): Boolean {
        return emojiRecycler.parent == container && emojiRecycler.visibility == View.VISIBLE
    }

    private fun showEmojiViews() {
        // Every emoji view is set to GONE first; then each detached view is added to the container
        // and all are made visible.
        resetEmojiViews()
        emojiViews.forEach {
            if (it.parent == null) {
                container.addView(it)
            }
            it.visibility = View.VISIBLE
        }
        emojiButton.isSelected = true
    }

    private fun resetEmojiViews() {
        emojiViews.forEach { it.visibility = View.GONE }
        emojiButton.isSelected = false
    }

    override fun getEditText(): EditText = inputEdit

    override fun dismiss() {
        lifecycleRegistry.destroy()
        super.dismiss()
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun getSubmitButton(): View = sendButton

    override fun onClick(v: View) {
        when (v.id) {
            // With the panel open, the button always returns to the keyboard. With the keyboard
            // up, it queues mShowType 2 and hides the keyboard, so ContainerView opens the panel
            // after the layout grows back.
            R.id.iv_room_emoji -> {
                if (isEmojiPanelVisible()) {
                    hideEmojiViews()
                    showInputPanel()
                } else {
                    if (container.isKeyboardShown()) {
                        container.mShowType = 2
                        hideInputMethod()
                    } else {
                        showEmojiViews()
                    }
                }
            }

            R.id.tv_submit -> {
                getEditText().text.toString().trim()
            }
            else -> {}
        }
    }

    override fun show() {
        super.show()
    }

    class ContainerView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

        private var maxHeight: Int = -1
        private val keyboardThreshold = context.dpToPx(90f)
        var mSoftInputHeight: Int = context.dpToPx(100f)
        private var lastHeight = -1
        var mShowType: Int = 0
        /**
         * Compares the latest measured height with the tallest one, so a gap of over 90 dp means
         * the keyboard is up.
         */
        fun isKeyboardShown() = abs(lastHeight - maxHeight) > keyboardThreshold

        lateinit var dialog: PlayerRoomEditDialog
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec) -
                    StatusBarUtil.getStatusBarHeight(context)
            // The local keeps the previous pass's height while the field takes the new one, which
            // isKeyboardShown reads.
            val lastHeight = this.lastHeight
            this.lastHeight = measuredHeight
            maxHeight = max(measuredHeight, maxHeight)
            // Each pass with the keyboard up refreshes the stored height and hides the emoji
            // panel, so the panel gives way whenever the keyboard opens.
            if (measuredHeight < maxHeight - keyboardThreshold) {
                mSoftInputHeight = maxHeight - measuredHeight
                dialog.hideEmojiViews()
            } else if (maxHeight >= measuredHeight && lastHeight > 0 && lastHeight < maxHeight - keyboardThreshold) {
                // 键盘刚收起；2：接着显示表情面板，0：关闭弹窗
                when (mShowType) {
                    // Example with a tallest height of 1000 px and a 270 px threshold: a pass at
                    // 1000 after one at 500 means the keyboard just closed, so the queued type
                    // runs; any other value does nothing.
                    2 -> dialog.showEmojiViews()
                    0 -> dialog.dismiss()
                }
                // Reset so that the next plain keyboard close dismisses the dialog.
                mShowType = 0
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

    }

}
