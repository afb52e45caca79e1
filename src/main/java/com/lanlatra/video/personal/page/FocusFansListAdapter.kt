/*
 * Binds follow and fans rows and reports follow taps through a listener that receives the member
 * id and the wanted status. The code that receives it does the request, then calls updateItem or
 * removeByUserId to change the row in place.
 */
package com.lanlatra.video.personal.page

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.adapter.BaseRecyclerViewAdapter
import com.lanlatra.basic.adapter.BaseViewHolder
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.startLogin
import com.lanlatra.video.modules.user.bean.FocusFansListBean
import com.lanlatra.video.modules_user.R

/**
 * 关注/粉丝列表：头像、昵称、签名和关注按钮，点击条目打开对方主页。
 */
class FocusFansListAdapter : BaseRecyclerViewAdapter<FocusFansListBean>() {
    /**
     * Receives the member id and the target status: 1 to follow, 2 to unfollow.
     */
    private var onFollowClickListener: ((id: Int, type: Int) -> Unit)? = null

    fun setOnFollowClickListener(listener: (id: Int, type: Int) -> Unit) {
        onFollowClickListener = listener
    }

    fun removeByUserId(userId: Int) {
        // Removes the first row with that member id, and does nothing when there is none.
        getItems().find { it.memberId == userId }?.let { removeItem(it) }
    }

    /** 关注状态变化后刷新该用户的按钮，status 1 已关注，2 未关注 */
    fun updateItem(userId: Int, status: Int) {
        // Only the first matching row is updated and redrawn; ids that are not in the list are
        // ignored.
        val index = getItems().indexOfFirst { it.memberId == userId }
        if (index >= 0) {
            getItems()[index].status = status
            notifyItemChanged(index)
        }
    }

    override fun getItemLayoutId(position: Int): Int = R.layout.item_personal_page_focus_fans

    override fun onBindItem(holder: BaseViewHolder, position: Int, item: FocusFansListBean) {
        holder.loadImage(R.id.iv_avatar, item.avatar) { circleCrop().placeholder(R.drawable.ic_default_head_img) }
        holder.setText(R.id.tv_nickname, item.nickname)
        holder.setText(R.id.tv_motto, item.motto)
        // Any status other than 1, including 0, shows the unfollowed label.
        val followed = item.status == 1
        holder.setText(R.id.tv_follow, if (followed) "已关注" else "+关注")
        holder.getView<View>(R.id.tv_follow).isSelected = followed
        // Hides the button on the logged-in user's own row.
        holder.setVisibility(R.id.tv_follow, if (item.memberId == User.getInstance()?.id) View.GONE else View.VISIBLE)
        holder.setOnClickListener(R.id.tv_follow) {
            if (User.isLogin()) {
                // Sends the opposite of the current status: status 1 sends 2, and any other value
                // sends 1. A logged-out user is sent to login instead.
                onFollowClickListener?.invoke(item.memberId, if (item.status == 1) 2 else 1)
            } else {
                context.startLogin()
            }
        }
        holder.setOnClickListener {
            ARouter.getInstance().build("/user/personal_page").withInt("user_id", item.memberId).navigation(context)
        }
    }
}
