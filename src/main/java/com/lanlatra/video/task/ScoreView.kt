/*
 * Receives paged score details, paged score-mall items and the result of a mall exchange. Each
 * method has an empty default body, so implementers override only what they display.
 */
package com.lanlatra.video.task

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.ContextOwner
import com.lanlatra.video.modules.common.bean.ScoreDetailBean
import com.lanlatra.video.modules.common.bean.ScoreMallBean
import com.lanlatra.video.modules.common.bean.ScoreMallResultBean

interface ScoreView : ContextOwner {

    fun showScoreDetails(list: BasePageBean<ScoreDetailBean>) {}
    
    fun showScoreMall(list: BasePageBean<ScoreMallBean>) {}

    fun showExchangeResult(data: ScoreMallResultBean) {

    }

}
