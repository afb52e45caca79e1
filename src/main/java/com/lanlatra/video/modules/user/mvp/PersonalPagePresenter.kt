package com.lanlatra.video.modules.user.mvp

import com.lanlatra.video.user.api.InteractionAction

/**
 * 片单添加视频、评论详情弹窗用到的个人主页 presenter：在 InteractionAction 之外加上视频搜索。
 */
interface PersonalPagePresenter : InteractionAction {
    /** 搜索联想，第 1 页替换原有联想 */
    fun quickSearch(keyword: String, limit: Int)

    /** 视频搜索结果，第 1 页为刷新 */
    fun searchVideos(page: Int, typeId: Int, keyword: String, size: Int)
}
