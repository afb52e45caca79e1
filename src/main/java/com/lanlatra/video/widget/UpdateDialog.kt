/*
 * Update dialog that also acts as a DialogFactory.DialogController, so download code can push
 * progress text into it. Values set before show are stored and applied in onCreate. The confirm
 * button disables itself, reveals the progress line and runs the update callback. isForce hides
 * the cancel button and blocks both dismiss and setCancelable(true).
 */
package com.lanlatra.video.widget

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.share.DialogFactory
import com.lanlatra.basic.dialog.BaseDialog
import com.lanlatra.video.modules_index.R

/**
 * 版本更新弹窗：更新内容、立即更新 / 以后再说、下载进度；强制更新时不可关闭。
 */
class UpdateDialog(context: Context) : BaseDialog(context), DialogFactory.DialogController {
    /**
     * Read in onCreate, dismiss and setCancelable, so set it before the dialog is shown and before
     * any setCancelable call.
     */
    var isForce: Boolean = false
    private var content: CharSequence? = null
    private var onUpdateClick: ((View) -> Unit)? = null
    private var onCancelClick: ((View) -> Unit)? = null
    private var contentView: TextView? = null
    private var progressView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)
        contentView = findViewById(R.id.tv_update_content)
        progressView = findViewById(R.id.tv_update_progress)
        contentView?.text = content
        findViewById<View>(R.id.tv_update_cancel).visibility = if (isForce) View.GONE else View.VISIBLE
        // Disabling the button keeps a second tap from starting another update.
        setOnClickListener(R.id.tv_update_confirm) { v ->
            v.isEnabled = false
            progressView?.visibility = View.VISIBLE
            onUpdateClick?.invoke(v)
        }
        setOnClickListener(R.id.tv_update_cancel) { v -> onCancelClick?.invoke(v) }
    }

    /**
     * Before onCreate, contentView is null, so the text is kept in content and applied there.
     */
    fun setContent(content: CharSequence?) {
        this.content = content
        contentView?.text = content
    }

    fun setOnUpdateClick(listener: (View) -> Unit) {
        onUpdateClick = listener
    }

    fun setOnCancelClick(listener: (View) -> Unit) {
        onCancelClick = listener
    }

    /** 强制更新时始终不可取消 */
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable && !isForce)
    }

    /**
     * Before onCreate, progressView is null and the message is dropped.
     */
    override fun setMessage(message: CharSequence) {
        progressView?.visibility = View.VISIBLE
        progressView?.text = message
    }

    override fun setProgress(progress: Int) {
        setMessage(context.getString(R.string.update_dialog_progress, progress))
    }

    /** 强制更新时不关闭 */
    override fun dismiss() {
        if (isForce) return
        super.dismiss()
    }
}
