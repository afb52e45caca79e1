package com.lanlatra.video.modules.index.messagemvp

import app.common.network.base.model.ApiModel
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.ApiConfig
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.index.api.NotificationApi
import com.lanlatra.video.modules.index.bean2.Message
import io.reactivex.rxjava3.core.Observer

/** 消息 Model层实现 */
class MessageModel : ApiModel<NotificationApi>(), MessageApi {

    /**
     * Returns NotificationApi as the API class for this model.
     */
    override fun getApiClass(): Class<NotificationApi> = NotificationApi::class.java

    override fun getMessages(
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<Message>>>
    ) {
        transform(getApi().getNotifications(page, pageSize)).subscribe(observer)
    }

    override fun deleteMessages(ids: String, observer: Observer<BaseResponse<Void>>) {
        transform(getApi().deleteNotifications(ids)).subscribe(observer)
    }

    override fun markMessagesRead(ids: String, tip: Boolean, observer: Observer<BaseResponse<Void>>) {
        // The request goes through transform only when tip is true. With tip false, the observable
        // from markNotificationsReadByIds is subscribed unchanged.
        getApi().markNotificationsReadByIds(ids).let { if (tip) transform(it) else it }.subscribe(observer)
    }

    override fun deleteMessage(id: Int, observer: Observer<BaseResponse<Void>>) {
        transform(getApi().markNotificationsRead(id)).subscribe(observer)
    }

    override fun getMessageCount(observer: Observer<BaseResponse<MessageCountType>>) {
        transform(getApi().getUnreadCount()).subscribe(observer)
    }

    /**
     * The base URL is read from ApiConfig each time this is called.
     */
    override fun getBaseUrl(): String = ApiConfig.getBaseUrl()
}
