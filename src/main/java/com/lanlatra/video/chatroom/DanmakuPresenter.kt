/*
 * Presenter for danmaku: each controller call forwards to the model from createModel along with an
 * observer from createObserver, and that observer turns the response into view callbacks or a
 * toast. Sending and loading report back to the view, reporting only shows toasts, and state
 * updates drop the result. Loads keep their subscriptions in disposables, tied to currentId, so
 * that moving to another page disposes every request still running for the earlier one.
 */
package com.lanlatra.video.chatroom

import android.content.Context
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.error.getErrorMessage
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.showToast
import com.lanlatra.bean2.DanmakuBean
import io.reactivex.rxjava3.disposables.Disposable

class DanmakuPresenter(context: Context) : BasePresenter<DanmakuModel, DanmakuView>(context),
    DanmakuController {
    /**
     * Subscriptions of every load since the last page change; null until the first subscription
     * and reset to null whenever the page changes.
     */
    private var disposables: ArrayList<Disposable>? = null
    override fun createModel(): DanmakuModel {
        return DanmakuModelImpl()
    }

    override fun sendDanmaku(
        content: String,
        progress: Int,
        videoId: Int,
        setNumberIndex: Int,
        color: Int,
        positionType: Int
    ) {
        // On failure the error message is toasted and the view still gets onSendResult(false,
        // null), so it learns the outcome either way.
        model.sendDanmaku(
            content,
            progress,
            videoId,
            setNumberIndex,
            color,
            positionType,
            createObserver<BaseResponse<DanmakuBean>>(
                onResponseSuccess = {
                    view.onSendResult(
                        true,
                        it.data
                    )
                }, onResponseError = {
                    context.showToast(getErrorMessage(it))
                    view.onSendResult(false, null)
                }, checkResponseCode = true
            )
        )
    }

    override fun reportDanmaku(type: Int, danmakuId: Int, reason: String) {
        model.reportDanmaku(
            type,
            danmakuId,
            reason,
            createObserver<BaseResponse<Void>>(
                onResponseSuccess = { context.showToast("举报成功") },
                onResponseError = { context.showToast(getErrorMessage(it)) })
        )
    }

    override fun updateDanmakuState(danmakuId: Int, state: Int) {
        // Both callbacks are empty, so the view is never told whether the update worked.
        model.updateDanmakuState(
            danmakuId,
            state,
            createObserver<BaseResponse<Void>>(onResponseSuccess = { }, onResponseError = { })
        )
    }

    private var currentId: Int? = null

    override fun loadDanmakus(setNumberIndex: Int, videoId: Int, page: Int, seconds: Int) {
        // A changed third argument cancels the requests still running for the previous one
        if (currentId == null || page != currentId) {
            currentId = page
            disposables?.forEach { it.dispose() }
            disposables = null
        }
        model.loadDanmakus(setNumberIndex, videoId, page, seconds, createObserver<BaseResponse<List<DanmakuBean>>>(
            onSubscribe = { disposable ->
                val list = disposables ?: ArrayList<Disposable>().apply { disposables = this }
                list.add(disposable)
            },
            onResponseSuccess = {
                val data = it.data ?: emptyList()
                view.onDanmakusLoaded(data, setNumberIndex, videoId, page, seconds)
            }, onResponseError = {
                view.onLoadFailed(setNumberIndex, videoId, page, seconds)
            }
        ))
    }
}
