/*
 * Checks three routes through createObserver: a BaseResponse with code 1001 reaches
 * onResponseError, and getErrorMessage gives the server message; checkResponseCode = false passes
 * the same response to onResponseSuccess instead; an upstream RuntimeException yields the default
 * network text. Observable.just and Observable.error emit during subscribe when no scheduler is
 * set, so each captured local is already set when its assertion runs.
 */
package com.lanlatra.basic.rx

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.error.getErrorMessage
import io.reactivex.rxjava3.core.Observable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CreateObserverTest {
    @Test
    fun failedResponseCodeBecomesAnErrorWithTheServerMessage() {
        val failed = BaseResponse(1001, "房间已满", null as String?)
        var message: String? = null
        Observable.just(failed).subscribe(createObserver(onResponseError = { message = getErrorMessage(it) }))
        assertEquals("房间已满", message)

        // a caller that handles codes itself gets the response
        var code = 0
        Observable.just(failed).subscribe(createObserver(onResponseSuccess = { code = it.code }, checkResponseCode = false))
        assertEquals(1001, code)

        // other failures show the default text
        Observable.error<BaseResponse<String?>>(RuntimeException("socket"))
            .subscribe(createObserver(onResponseError = { message = getErrorMessage(it) }))
        assertEquals("网络不给力，请稍后重试", message)
    }
}
