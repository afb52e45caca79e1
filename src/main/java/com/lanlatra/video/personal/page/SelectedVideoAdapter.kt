/*
 * Shows videos with a checkbox. While select mode is on, a tap toggles that row's selection, keeps
 * selectedIds and selectedVideos in step and notifies the listener after each change. Selection
 * survives mode switches and rebinds, because each checkbox is set again from selectedIds.
 */
package com.lanlatra.video.personal.page

import android.widget.CheckBox
import common.video.text.EpisodeTextUtils
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules_user.R

/**
 * 可多选的视频列表：选择模式下点一行勾选或取消，选中的按 id 记在 selectedIds，视频本身在 selectedVideos。
 */
class SelectedVideoAdapter : BaseRecyclerViewAdapter<LikeVideoBean>() {
    /**
     * A set of LikeVideoBean.id values in insertion order, checked when binding each row.
     */
    val selectedIds: MutableCollection<Int> = LinkedHashSet()
    /**
     * The video objects in the order they were picked, kept in step with selectedIds.
     */
    val selectedVideos: MutableList<LikeVideoBean> = ArrayList()
    private var selectMode = false
    private var onSelectChangedListener: (() -> Unit)? = null

    fun setSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        // Rebinds every row so each checkbox picks up the new enabled state.
        notifyDataSetChanged()
    }

    fun setOnSelectChangedListener(listener: () -> Unit) {
        onSelectChangedListener = listener
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_film_list_select_video

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: LikeVideoBean) {
        holder.setText(R.id.tv_title, item.vodName)
        holder.setText(R.id.tv_episode, EpisodeTextUtils.getEpisodeText(item))
        holder.loadImage(R.id.iv_cover, item.vodPic) { centerCrop().placeholder(context.placeholderDrawable()) }
        val checkBox = holder.getView<CheckBox>(R.id.cb_select)
        checkBox.isEnabled = selectMode
        checkBox.isChecked = item.id in selectedIds
        holder.setOnClickListener {
            if (!selectMode) return@setOnClickListener
            // A true result from remove means the row was selected, so this tap deselects it and
            // drops every video with the same id.
            if (selectedIds.remove(item.id)) {
                selectedVideos.removeAll { it.id == item.id }
            } else {
                selectedIds.add(item.id)
                selectedVideos.add(item)
            }
            checkBox.isChecked = item.id in selectedIds
            onSelectChangedListener?.invoke()
        }
    }
}
