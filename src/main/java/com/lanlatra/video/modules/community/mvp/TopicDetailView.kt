/*
 * Callbacks through which the topic detail presenter hands results to the page, plus a default
 * failure toast built from the context the view owns.
 */
package com.lanlatra.video.modules.community.mvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.basic.util.showToast
import com.lanlatra.video.modules.community.bean.TopicCommentListBean
import com.lanlatra.video.modules.community.bean.TopicDetailBean
import com.lanlatra.video.modules_community.R

/**
 * 话题详情页
 */
interface TopicDetailView : ContextOwner {

    /**
     * When success is false, detail is null.
     */
    fun onTopicDetailLoaded(success: Boolean, detail: TopicDetailBean?)

    /** 删除评论后回调 */
    fun onCommentDeleted(success: Boolean)

    /** 失败时为 null */
    fun onTopicCommentsLoaded(pageBean: BasePageBean<TopicCommentListBean>?)

    /**
     * Called once per deleteTopic request, with the request's outcome.
     */
    fun onTopicDeleted(success: Boolean)

    /**
     * A default for implementers: it only shows the load-failed string and changes no state.
     */
    fun showFailure() {
        context.showToast(R.string.topic_load_failed)
    }
}
