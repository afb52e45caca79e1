package com.lanlatra.basic.rx

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.exception.ResponseException
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * 接口回调：返回码不是成功时（checkResponseCode 为 true）按 ResponseException 交给 onResponseError。
 */
fun <T : Any> createObserver(
    onResponseSuccess: (T) -> Unit = {},
    onResponseError: (Throwable) -> Unit = {},
    checkResponseCode: Boolean = true,
    onSubscribe: (Disposable) -> Unit = {}
): Observer<T> = object : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        onSubscribe(d)
    }

    override fun onNext(t: T) {
        if (checkResponseCode && t is BaseResponse<*> && !t.isSuccessful) {
            onResponseError(ResponseException(t))
        } else {
            onResponseSuccess(t)
        }
    }

    override fun onError(e: Throwable) {
        onResponseError(e)
    }

    override fun onComplete() {}
}
