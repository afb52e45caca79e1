/*
 * Supplies the community API client used by the topic detail presenter, with every request sent to
 * the shared API base address.
 */
package com.lanlatra.video.modules.community.mvp

import app.mvp.ApiPresenter
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.video.modules.community.api.CommunityApi

/**
 * 社区接口
 */
class TopicDetailModel : ApiPresenter<CommunityApi>() {

    override fun getBaseUrl(): String = URLConfig.URL_API
}
