/*
 * Declares the member-data requests UserModel serves; each result arrives as a BaseResponse at the
 * given Observer.
 */
package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.video.modules.user.bean.MemberPageBean
import io.reactivex.rxjava3.core.Observer

interface UserApi {
    fun getUser(observer: Observer<BaseResponse<User>>)
    fun getMemberPage(userId: Int, observer: Observer<BaseResponse<MemberPageBean>>)
}
