package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.User
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.video.modules.user.bean.MemberPageBean

/** 会员页面View接口 */
interface MemberView : ContextOwner {
    /** 显示用户数据 */
    fun showUser(user: User)

    /** 显示会员页面数据 */
    fun showMemberPage(user: MemberPageBean)
}
