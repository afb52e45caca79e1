/*
 * Declares the message requests a presenter can make; each one hands its result, wrapped in a
 * BaseResponse, to the RxJava Observer passed in, and MessageModel implements them over
 * NotificationApi.
 */
package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.index.bean2.Message
import io.reactivex.rxjava3.core.Observer

/** 消息 api */
interface MessageApi {
    fun getMessages(page: Int, pageSize: Int, observer: Observer<BaseResponse<BasePageBean<Message>>>)
    fun deleteMessages(ids: String, observer: Observer<BaseResponse<Void>>)
    /**
     * MessageModel sends id as a string to the same endpoint that deleteMessages uses.
     */
    fun deleteMessage(id: Int, observer: Observer<BaseResponse<Void>>)
    /**
     * scheduled decides whether MessageModel passes the request through transform.
     */
    fun markMessagesRead(ids: String, scheduled: Boolean, observer: Observer<BaseResponse<Void>>)
    fun getMessageCount(observer: Observer<BaseResponse<MessageCountType>>)
}
