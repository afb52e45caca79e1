/*
 * List adapter for recommended titles that reuses the history row layout and text view to show
 * each name and forwards a tap on a row to one optional callback with that entry.
 */
package com.lanlatra.video.modules.search.activity

import android.view.View

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.video.modules_search.R

class SearchRecommendAdapter :BaseRecyclerViewAdapter<SearchRecommend>() {
    private var itemClickListener: ((SearchRecommend) -> Unit)? = null
    /**
     * The click listener is set on every bind, so a recycled row always reports its current
     * recommendation.
     */
    override fun onBindItem(holder: BaseViewHolder, position: Int, item: SearchRecommend) {
        holder.setText(R.id.tv_history, item.name)
        holder.itemView.setOnClickListener {
            onItemClick(item, it)
        }
    }

    private fun onItemClick(item:SearchRecommend, view:View){
        getOnItemClickListener()?.invoke(item)
    }

    /**
     * Same layout id as the history list, one for all rows.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_search_history
    }

    fun getOnItemClickListener(): ((SearchRecommend) -> Unit)? {
        return this.itemClickListener
    }

    fun setOnItemClickListener(listener: ((SearchRecommend) -> Unit)?) {
        this.itemClickListener = listener
    }
}
