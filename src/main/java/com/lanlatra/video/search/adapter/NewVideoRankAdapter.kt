/*
 * Binds one ranking row per NewVideoBean: the video name, a 1-based rank number coloured by
 * position, and an up, down or unchanged icon taken from rankChange. Row clicks reach the hosting
 * activity only when it implements OnVodNameClickListener, so the activity passed in at
 * construction decides whether a tap does anything.
 */
package com.lanlatra.video.search.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.video.modules.search.bean.NewVideoBean
import com.lanlatra.video.modules_search.R

import ui.ext.view.setTextColorRes

class NewVideoRankAdapter(private val activity: BaseActivity) : BaseRecyclerViewAdapter<NewVideoBean>() {
    override fun getItemLayoutId(pos: Int): Int {
        return R.layout.item_search_new_column
    }

    override fun onBindItem(holder: BaseViewHolder, pos: Int, data: NewVideoBean) {
        holder.setText(R.id.tv_vod_name, data.vodName)
        val tvPosition = holder.getView<TextView>(R.id.tv_pos)
        // The first three positions get their own colours, and every later row, for example pos 5
        // (shown as 6), uses the default sub-text colour.
        when (pos) {
            0 -> tvPosition.setTextColorRes(R.color.colorSearchNewListColumnNum1)
            1 -> tvPosition.setTextColorRes(R.color.colorSearchNewListColumnNum2)
            2 -> tvPosition.setTextColorRes(R.color.colorSearchNewListColumnNum3)
            else -> tvPosition.setTextColorRes(R.color.colorDefaultSubText)
        }
        tvPosition.text = (pos + 1).toString()
        val ivSort = holder.getView<ImageView>(R.id.iv_sort)
        // A null rankChange hides the icon, while values other than 0, 1 or -1 keep the icon
        // visible without setting a new image.
        if (data.rankChange == null) {
            ivSort.visibility = View.GONE
        } else {
            ivSort.visibility = View.VISIBLE
            when (data.rankChange) {
                0 -> ivSort.setImageResource(R.drawable.ic_new_video_no_change)
                1 -> ivSort.setImageResource(R.drawable.ic_new_video_up)
                -1 -> ivSort.setImageResource(R.drawable.ic_new_video_down)
            }
        }
        // The listener check runs at click time and passes the video name rather than the row
        // position.
        holder.itemView.setOnClickListener {
            if (activity is OnVodNameClickListener) {
                activity.onVodNameClick(data.vodName)
            }
        }
    }

    interface OnVodNameClickListener {
        fun onVodNameClick(vodName: String)
    }
}
