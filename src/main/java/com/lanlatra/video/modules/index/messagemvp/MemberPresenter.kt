package com.lanlatra.video.modules.index.messagemvp

/** 会员页面Presenter接口 */
interface MemberPresenter {
    /** 刷新用户数据 */
    fun refreshUser(userId: Int)

    /** 加载会员页面数据 */
    fun loadMemberPage(userId: Int)
}
