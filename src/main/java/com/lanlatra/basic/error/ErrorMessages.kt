/*
 * Turns a throwable into user text. A MessageException supplies its own message; anything else,
 * null included, falls back to a string resource loaded through the App instance.
 */
package com.lanlatra.basic.error

import com.lanlatra.basic.R
import com.lanlatra.basic.app.App

fun getErrorMessage(throwable: Throwable?): String? {
  return getErrorMessageRes(throwable, R.string.request_network_default_error_msg)
}

fun getErrorMessageRes(throwable: Throwable?, defaultRes: Int): String? {
  return resolveErrorMessage(throwable, App.getInstance().getString(defaultRes))
}

fun resolveErrorMessage(throwable: Throwable?, defaultMsg: String?): String? {
  return if (throwable is MessageException) {
    throwable.message
  } else {
    defaultMsg
  }
}

@JvmName("errorMessageOf")
fun Throwable?.getErrorMessage(): String? = getErrorMessage(this)
