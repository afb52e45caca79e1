/*
 * Binds each MomentsListBean in the list to a row that shows its cover image and comment text.
 * Tapping a row opens the moments details route through ARouter, passing the tapped bean as a
 * Parcelable extra.
 */
package com.lanlatra.video.modules.index.adapter

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.bean.MomentsListBean
import com.lanlatra.video.modules_index.R

class MomentsListAdapter : BaseRecyclerViewAdapter<MomentsListBean>() {

    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_index_dynamic_cir_image

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: MomentsListBean) {
        holder.loadImage(R.id.image, item.cover)
        holder.setText(R.id.tv_comment, item.comment)
        // The listener is set again on every bind, so a recycled holder always opens the item it
        // is showing now, not the one it showed before.
        holder.itemView.setOnClickListener {
            openMomentsDetails(item, it)
        }
    }

    private fun openMomentsDetails(item: MomentsListBean, view: View) {
        val postcard = ARouter.getInstance().build("/community/moments_details")
        // The bean must be Parcelable for this call, and the "moments" key has to match the key
        // the target page reads.
        postcard.withParcelable("moments", item)
        postcard.navigation()
    }
}
