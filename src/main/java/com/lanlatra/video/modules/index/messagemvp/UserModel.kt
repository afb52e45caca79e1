package com.lanlatra.video.modules.index.messagemvp

import app.common.network.base.model.ApiModel
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.ApiConfig
import com.lanlatra.video.modules.index.api.MemberApi
import com.lanlatra.video.modules.index.bean2.MemberPageBean
import io.reactivex.rxjava3.core.Observer

/** 会员 Model层实现 */
class UserModel : ApiModel<MemberApi>(), UserApi {

    override fun getUser(observer: Observer<BaseResponse<User>>) {
        // The id always comes from User.getInstance(), so only the signed-in user is fetched.
        transform(getApi().getMemberInfo(User.getInstance().getId())).subscribe(observer)
    }

    override fun getMemberPage(userId: Int, observer: Observer<BaseResponse<MemberPageBean>>) {
        transform(getApi().getMemberPage(userId)).subscribe(observer)
    }

    /**
     * The base URL is read from ApiConfig each time this is called.
     */
    override fun getBaseUrl(): String = ApiConfig.getBaseUrl()
}
