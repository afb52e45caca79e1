package com.lanlatra.basic.util

import io.reactivex.rxjava3.core.Observable

/** 出错时改发 value 并正常结束 */
fun <T : Any> Observable<T>.onErrorDefault(value: T): Observable<T> = onErrorReturnItem(value)
