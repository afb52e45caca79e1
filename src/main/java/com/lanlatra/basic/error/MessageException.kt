package com.lanlatra.basic.error

/**
 * 消息可以直接展示给用户的异常（例如服务器返回的 msg）。
 */
open class MessageException(message: String?) : Exception(message)
