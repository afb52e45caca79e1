/*
 * Single-line editor for sending a danmaku on a video. The submit button reads the text and the
 * current play position, and the DanmakuController presenter sends them. The result returns
 * through onSendResult, which on success shows a toast, hands the returned bean to the host
 * VideoDetailActivity and closes the dialog. Show sets the activity's "danmaku_edit" pending flag
 * to false and dismiss sets it to true. Dismiss also destroys the ViewLifecycleRegistry that the
 * dialog exposes as its lifecycle.
 */
package com.lanlatra.video.modules.player.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.ViewLifecycleRegistry
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.ActivityUtils
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.widget.LoadableButton
import com.lanlatra.bean2.DanmakuBean
import com.lanlatra.video.chatroom.DanmakuController
import com.lanlatra.video.chatroom.DanmakuPresenter
import com.lanlatra.video.chatroom.DanmakuView
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules_player.R

@PresenterBinding(DanmakuPresenter::class)
class DanmakuEditDialog(
    context: Context,
    playPositionGetter: () -> Array<Int>,
    videoId: Int,
) :
    BaseEditDialog(context), LifecycleOwner, DanmakuView {

    /**
     * Kotlin runs init blocks and property initializers in source order, so this block runs before
     * the findViewById lookups below, which need the layout set here first. The window also gets
     * no dim and no animations.
     */
    init {
        window!!.run {
            attributes.dimAmount = 0F
            setWindowAnimations(0)
        }
        setContentView(R.layout.dialog_danmaku_edit)
    }

    private val lifecycleRegistry = ViewLifecycleRegistry(this)

    private val editText = findViewById<EditText>(R.id.et_input)
    private val submitButton = findViewById<LoadableButton>(R.id.tv_submit)

    protected val presenter: DanmakuController by lazyPresenter()

    /**
     * Looked up again on each access. It is null when the context does not lead to a
     * VideoDetailActivity, and then the flag and bean calls are skipped.
     */
    private val activity get() = ActivityUtils.getActivityByContext(context, Activity::class.java) as? VideoDetailActivity

    override fun getEditText(): EditText = editText
    override fun getSubmitButton(): View = submitButton

    private var input: String? = null

    init {
        submitButton.setOnClickListener {
            submitButton.showLoading()
            // Newlines become spaces, so "a\nb" is sent as "a b".
            input = editText.text.toString().replace('\n', ' ')
            val playPosition = playPositionGetter()
            presenter.sendDanmaku(input!!, playPosition[0], videoId, playPosition[1], Color.WHITE, 0)
        }
    }

    override fun onSendResult(success: Boolean, danmakuBean: DanmakuBean?) {
        if (success && danmakuBean != null) {
            context.showToast(R.string.danmaku_submit_success)
            activity?.addDanmakuBean(danmakuBean)
            dismiss()
        }
        // Runs on every result. After a failure or a null bean the dialog stays open with its
        // text, and the button can be pressed again.
        submitButton.hideLoading()
    }

    override fun show() {
        activity?.putPendingFlag("danmaku_edit", false)
        super.show()
    }

    override fun dismiss() {
        activity?.putPendingFlag("danmaku_edit", true)
        lifecycleRegistry.destroy()
        super.dismiss()
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

}
