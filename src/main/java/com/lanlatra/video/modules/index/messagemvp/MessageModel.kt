package com.lanlatra.video.modules.index.messagemvp

import app.mvp.ApiPresenter
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.index.api.NotificationApi
import com.lanlatra.video.modules.index.bean2.Message
import io.reactivex.rxjava3.core.Observer

/** 消息 Model层实现 */
class MessageModel : ApiPresenter<NotificationApi>(), MessageApi {

    /**
     * Returns NotificationApi as the API class for this model.
     */
    override fun getServiceClass(): Class<NotificationApi> = NotificationApi::class.java

    override fun getMessages(
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<Message>>>
    ) {
        applySchedulers(api.getNotifications(page, pageSize)).subscribe(observer)
    }

    override fun deleteMessages(ids: String, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(api.deleteNotifications(ids)).subscribe(observer)
    }

    override fun markMessagesRead(ids: String, scheduled: Boolean, observer: Observer<BaseResponse<Void>>) {
        // The request goes through applySchedulers only when scheduled is true. With scheduled
        // false, the observable from markNotificationsReadByIds is subscribed unchanged.
        api.markNotificationsReadByIds(ids).let { if (scheduled) applySchedulers(it) else it }.subscribe(observer)
    }

    override fun deleteMessage(id: Int, observer: Observer<BaseResponse<Void>>) {
        applySchedulers(api.deleteNotifications(id.toString())).subscribe(observer)
    }

    override fun getMessageCount(observer: Observer<BaseResponse<MessageCountType>>) {
        applySchedulers(api.getUnreadCount()).subscribe(observer)
    }

    /**
     * The base URL is read from URLConfig each time this is called.
     */
    override fun getBaseUrl(): String = URLConfig.URL_API
}
