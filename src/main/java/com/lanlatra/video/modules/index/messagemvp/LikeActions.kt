package com.lanlatra.video.modules.index.messagemvp

interface LikeActions {
    fun loadSquares(isRefresh: Int, pageSize: Int)

    /**
     * like defaults to false, so callers may leave it out.
     */
    fun commentLike(id: Int, type: Int, like: Boolean = false)

    fun filmLike(id: Int, type: Int, like: Boolean = false)
}
