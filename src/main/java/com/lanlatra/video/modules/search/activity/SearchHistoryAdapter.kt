/*
 * List adapter for stored search keywords that binds each keyword into the shared history item
 * layout and forwards a tap on a row to one optional callback with that row's entry.
 */
package com.lanlatra.video.modules.search.activity

import android.view.View

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.video.modules.search.bean.SearchHistory
import com.lanlatra.video.modules_search.R

class SearchHistoryAdapter : BaseRecyclerViewAdapter<SearchHistory>() {
    private var itemClickListener: ((SearchHistory) -> Unit)? = null
    /**
     * The click listener is set on every bind, so a recycled row always reports its current item.
     */
    override fun onBindItem(holder: BaseViewHolder, position: Int, item: SearchHistory) {
        holder.setText(R.id.tv_history, item.keyword)
        holder.itemView.setOnClickListener {
            onItemClick(item, it)
        }
    }

    private fun onItemClick(item:SearchHistory, view:View){
        getOnItemClickListener()?.invoke(item)
    }

    /**
     * Returns the layout id, one for all rows.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_search_history
    }

    fun getOnItemClickListener(): ((SearchHistory) -> Unit)? {
        return this.itemClickListener
    }

    fun setOnItemClickListener(listener: ((SearchHistory) -> Unit)?) {
        this.itemClickListener = listener
    }
}
