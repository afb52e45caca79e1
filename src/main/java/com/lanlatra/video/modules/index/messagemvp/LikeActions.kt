package com.lanlatra.video.modules.index.messagemvp

interface LikeActions {
    fun fetchLikeStatus(pos: Int, commentId: Int)

    /**
     * bol defaults to false, so callers may leave it out.
     */
    fun commentLike(id: Int, type: Int, bol: Boolean = false)

    fun filmLike(categoryId: Int, isUnlike: Int, bol: Boolean = false)
}
