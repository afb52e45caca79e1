/*
 * Shows one ranking card per BasePageBean<NewVideoBean>, each with a category title and a nested
 * list of at most ten entries. The title comes from the classTypes entry at the same position, so
 * the list given to setClassTypes must line up with the items. Each card's inner RecyclerView
 * keeps a single NewVideoRankAdapter, and only its items are replaced on rebind.
 */
package com.lanlatra.video.search.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.lanlatra.basic.base.BaseActivity
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.bean2.ClassType
import com.lanlatra.video.modules.search.bean.NewVideoBean
import com.lanlatra.video.modules_search.R

class RankAdapter(private val activity: BaseActivity) : BaseRecyclerViewAdapter<BasePageBean<NewVideoBean>>() {

    private var classTypes: List<ClassType>? = null

    override fun getItemLayoutId(pos: Int): Int {
        return R.layout.item_search_rank
    }

    /**
     * Overrides the whole bind so that a null page can collapse its row to zero size and hide it;
     * a later non-null bind on the same holder restores wrap-content size and visibility.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, pos: Int) {
        val rankBean = getItem(pos)
        val params = holder.itemView.layoutParams
        if (rankBean == null) {
            params.height = 0
            params.width = 0
            holder.itemView.visibility = View.GONE
            return
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        holder.itemView.visibility = View.VISIBLE
        holder.itemView.layoutParams = params
        if (!classTypes.isNullOrEmpty()) {
            // Indexing by pos throws if classTypes holds fewer entries than the adapter has rows.
            holder.setText(R.id.tv_class_name, classTypes!![pos].name)
        }
        val rvRank = holder.getView<RecyclerView>(R.id.rv_rank)
        var adapter = rvRank.adapter
        if (adapter == null || adapter !is NewVideoRankAdapter) {
            adapter = NewVideoRankAdapter(activity)
            rvRank.adapter = adapter
        }
        adapter.setItems(
                if (rankBean.list.size > 10) {
                    rankBean.list.subList(0, 10)
                } else {
                    rankBean.list
                }
        )
    }

    fun setClassTypes(classTypes: List<ClassType>) {
        // Only the first non-empty list is kept, and nothing here clears it, so every later call
        // is ignored.
        if (this.classTypes.isNullOrEmpty()) {
            this.classTypes = classTypes
        }
    }
}
