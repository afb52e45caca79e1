/*
 * Binds any item type to one row layout: the row function turns each item into a Row of display
 * strings and an enabled flag at bind time, and taps on the action view go to onAction.
 */
package com.lanlatra.video.task

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.video.common.R

/**
 * 任务、挂件、商城、皮肤共用的一行：名称、积分、操作按钮（不可用时点击无效）
 */
class TaskRowAdapter<T>(private val row: (T) -> Row, private val onAction: (T) -> Unit) : BaseRecyclerViewAdapter<T>() {

    class Row(val name: String?, val score: String, val action: String, val enabled: Boolean)

    override fun getItemLayoutId(position: Int): Int = R.layout.item_task_row

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: T) {
        val row = row(item)
        holder.setText(R.id.tv_name, row.name)
        holder.setText(R.id.tv_score, row.score)
        holder.setText(R.id.tv_action, row.action)
        holder.setEnabled(R.id.tv_action, row.enabled)
        // The check uses the Row captured when the row was bound, so a change in the item's state
        // only takes effect after the row is bound again.
        holder.setOnClickListener(R.id.tv_action) { if (row.enabled) onAction(item) }
    }
}
