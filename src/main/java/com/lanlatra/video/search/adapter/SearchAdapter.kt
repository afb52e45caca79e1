/*
 * Lists search suggestions by displayName and reports a tapped row's vodName to the listener set
 * through setOnItemClickListener.
 */
package com.lanlatra.video.search.adapter

import com.lanlatra.video.modules.search.bean.SearchBean
import com.lanlatra.video.modules_search.R
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder

class SearchAdapter : BaseRecyclerViewAdapter<SearchBean>() {

    /**
     * Because this is lateinit, a tap before setOnItemClickListener has been called throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var onItemClickListener: OnSearchItemClickListener

    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.quick_search_item
    }

    override fun onBindItem(holder: BaseViewHolder, pos: Int, data: SearchBean) {
        holder.setText(R.id.tv_name, data.displayName)
        holder.itemView.setOnClickListener {
            // The listener receives vodName, not the displayName shown in the row.
            onItemClickListener.onItemClick(data.vodName)
        }
    }

    interface OnSearchItemClickListener {
        fun onItemClick(text: String)
    }

    fun setOnItemClickListener(listener: OnSearchItemClickListener) {
        this.onItemClickListener = listener
    }
}
