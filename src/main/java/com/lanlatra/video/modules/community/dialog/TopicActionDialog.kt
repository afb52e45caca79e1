/*
 * Comment editor for a topic that posts the text through TopicDetailModel and closes on success,
 * or hides the loading state and shows a toast on failure. closed records any dismissal, so a
 * reply that arrives after the dialog is gone does nothing to it. create allows one showing dialog
 * at a time, tracked through a weak reference so that a finished dialog can still be collected.
 */
package com.lanlatra.video.modules.community.dialog

import android.content.Context
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.modules.community.mvp.TopicDetailModel
import com.lanlatra.video.modules.player.dialog.VideoCommentEditDialog
import com.lanlatra.video.modules_community.R
import java.lang.ref.WeakReference

/**
 * 评论话题：发表成功后关闭
 */
class TopicActionDialog private constructor(context: Context, private val topicId: Int) :
    VideoCommentEditDialog(context, R.style.AppDialogTheme_SoftInput) {

    private val model = TopicDetailModel()

    /**
     * Set in dismiss and checked in both response handlers.
     */
    private var closed = false

    init {
        setInputHint(context.getString(R.string.topic_comment_hint))
    }

    override fun onSubmit(text: String) {
        model.applySchedulers(model.api.createTopicComment(topicId, text)).subscribe(createObserver(onResponseSuccess = {
            if (!closed) dismiss()
        }, onResponseError = {
            if (!closed) {
                hideSubmitLoading()
                context.showToast(R.string.topic_comment_failed)
            }
        }))
    }

    override fun dismiss() {
        closed = true
        super.dismiss()
    }

    companion object {
        private var showing: WeakReference<TopicActionDialog>? = null

        /** 已有一个在显示时返回 null */
        fun create(context: Context, topicId: Int): TopicActionDialog? {
            // A dialog that was created but never shown, or has already been dismissed, does not
            // block a new one.
            if (showing?.get()?.isShowing == true) {
                return null
            }
            // The reference is replaced even when the previous dialog is still alive but hidden.
            return TopicActionDialog(context, topicId).also { showing = WeakReference(it) }
        }
    }
}
