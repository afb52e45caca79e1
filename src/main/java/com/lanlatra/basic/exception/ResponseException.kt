package com.lanlatra.basic.exception

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.error.MessageException

/**
 * 接口返回的 code 不是成功时抛出，消息为服务器的 msg。
 */
class ResponseException(val response: BaseResponse<*>) : MessageException(response.msg)
