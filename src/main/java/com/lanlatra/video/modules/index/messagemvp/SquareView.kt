package com.lanlatra.video.modules.index.messagemvp

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.video.modules.index.bean2.SquareBean

/** 广场页面View接口 */
interface SquareView : ContextOwner {
    /** 显示广场分页数据 */
    fun showSquares(page: BasePageBean<SquareBean>)
}
