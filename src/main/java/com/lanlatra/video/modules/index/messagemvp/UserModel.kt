/*
 * Serves UserApi by calling MemberApi through ApiPresenter, passing each request through
 * applySchedulers before the caller's observer subscribes to it.
 */
package com.lanlatra.video.modules.index.messagemvp

import app.mvp.ApiPresenter
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.video.modules.index.api.MemberApi
import com.lanlatra.video.modules.user.bean.MemberPageBean
import io.reactivex.rxjava3.core.Observer

/** 会员 Model层实现 */
class UserModel : ApiPresenter<MemberApi>(), UserApi {

    override fun getUser(observer: Observer<BaseResponse<User>>) {
        // The id is read from the User singleton at call time, so the userId given to refreshUser
        // has no effect here.
        applySchedulers(api.getMemberInfo(User.getInstance().getId())).subscribe(observer)
    }

    override fun getMemberPage(userId: Int, observer: Observer<BaseResponse<MemberPageBean>>) {
        applySchedulers(api.getMemberPage(userId)).subscribe(observer)
    }

    /**
     * The base URL is read from URLConfig each time this is called.
     */
    override fun getBaseUrl(): String = URLConfig.URL_API
}
