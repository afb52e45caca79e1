package com.lanlatra.video.modules.community.bean

/**
 * 话题评论；status 1 已点赞、2 未点赞，time 单位为秒
 */
class TopicCommentListBean(
    val id: Int = 0,
    val uid: Int = 0,
    val avatar: String = "",
    val nickname: String = "",
    val content: String = "",
    val time: Long = 0,
    var likeCount: Int = 0,
    var status: Int = 2
)
