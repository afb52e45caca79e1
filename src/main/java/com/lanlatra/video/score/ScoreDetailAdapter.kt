/*
 * Binds each ScoreDetailBean into the same row layout, showing a signed score, the raw type value
 * and a formatted time.
 */
package com.lanlatra.video.score

import com.lanlatra.video.common.R
import com.lanlatra.video.modules.common.bean.ScoreDetailBean
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.TimeUtil

/**
 * 积分明细列表适配器
 * 展示每条记录的分数变动、类型和时间
 */
class ScoreDetailAdapter : BaseRecyclerViewAdapter<ScoreDetailBean>() {

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_score_detail
    }

    /**
     * Example: a score of 5 shows +5, 0 shows 0 with no sign, and -3 shows -3. A time of 90
     * seconds is passed on as 90000 ms, and the type appears as its toString with no label
     * mapping.
     */
    override fun onBindItem(holder: BaseViewHolder, position: Int, item: ScoreDetailBean) {
        // 分数变动：正数加"+"号前缀，其余直接显示（负数自带"-"号）
        val scoreText = if (item.getScore() > 0) "+${item.getScore()}" else "${item.getScore()}"
        holder.setText(R.id.tv_score, scoreText)
        // 记录类型
        holder.setText(R.id.tv_name, item.getType().toString())
        // 时间字段是秒级时间戳，需要*1000转为毫秒后格式化
        val timeText = TimeUtil.format(item.getTime() * 1000, "yyyy-MM-dd HH:mm")
        holder.setText(R.id.tv_time, timeText)
    }
}
