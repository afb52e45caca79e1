package com.lanlatra.video.chatroom

/**
 * 评论相关结果的回调。
 */
interface CommentView
