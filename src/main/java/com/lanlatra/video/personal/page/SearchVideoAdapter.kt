/*
 * Shows one video name per row and passes the tapped name to the registered SearchKeywordListener;
 * with no listener set, taps do nothing.
 */
package com.lanlatra.video.personal.page

import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules_user.R

/**
 * 搜索联想：点一条把片名交给 SearchKeywordListener。
 */
class SearchVideoAdapter : BaseRecyclerViewAdapter<LikeVideoBean>() {
    /**
     * Receives the tapped video name. The adapter holds only one listener, so setting a new one
     * replaces the old.
     */
    interface SearchKeywordListener {
        fun onKeywordClick(name: String)
    }

    private var searchKeywordListener: SearchKeywordListener? = null

    fun setSearchKeywordListener(listener: SearchKeywordListener) {
        searchKeywordListener = listener
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_film_list_search_video

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: LikeVideoBean) {
        holder.setText(R.id.tv_name, item.vodName)
        holder.setOnClickListener { searchKeywordListener?.onKeywordClick(item.vodName) }
    }
}
