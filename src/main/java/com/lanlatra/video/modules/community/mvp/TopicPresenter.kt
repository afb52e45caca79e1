/*
 * Actions the topic detail page asks of its presenter. Each starts a request, and any result comes
 * back through TopicDetailView.
 */
package com.lanlatra.video.modules.community.mvp

/**
 * 话题详情的操作；status / 点赞状态 1 点赞、2 取消
 */
interface TopicPresenter {

    fun loadTopicDetail(topicId: Int)

    fun loadTopicComments(topicId: Int, page: Int, pageSize: Int)

    fun praiseComment(commentId: Int, status: Int)

    fun updateLikeStatus(topicId: Int, status: Int)

    fun deleteTopic(topicId: Int)

    fun deleteComment(commentId: Int)
}
