package com.lanlatra.video.modules.community.bean

/**
 * 话题详情；time 单位为秒，status 1 已点赞、2 未点赞，upmans 是话题的图片
 */
class TopicDetailBean(
    val id: Int = 0,
    val uid: Int = 0,
    val avatar: String = "",
    val nickname: String = "",
    val title: String = "",
    val content: String = "",
    val time: Long = 0,
    val upmans: List<String>? = null,
    var likeCount: Int = 0,
    var status: Int = 2
)
