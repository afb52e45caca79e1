/*
 * Two factories build RxJava observers for API calls. A BaseResponse item whose isSuccessful is
 * false is rerouted as a ResponseException to the error callback, and stream errors reach that
 * same callback.
 */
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
        // With checkResponseCode false, or for items that are not a BaseResponse, every item goes
        // to onResponseSuccess.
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

/**
 * 接口回调：回调里带上这个 Observer 本身；返回码不是成功时按 ResponseException 交给 err。
 */
fun <T : Any> createObserver(err: Observer<T>.(Throwable?) -> Unit, onNext: Observer<T>.(T) -> Unit): Observer<T> =
    object : Observer<T> {
        override fun onSubscribe(d: Disposable) {}

        override fun onNext(t: T) {
            // Calls the onNext parameter with this observer as its receiver. This variant always
            // checks the response code.
            if (t is BaseResponse<*> && !t.isSuccessful) err(ResponseException(t)) else onNext(this, t)
        }

        override fun onError(e: Throwable) {
            err(e)
        }

        override fun onComplete() {}
    }
