/*
 * Shows the signed-in user's nickname and counts, or a login prompt when no one is signed in.
 * refresh decides which. When signed in, it asks the presenter for the user; showUser fills the
 * nickname and requests the member page; showMemberPage then fills and reveals the counts. refresh
 * runs on the first lazy load and whenever a User change is broadcast. Each resume asks the main
 * activity for the user-center ad.
 */
package com.lanlatra.video.modules.index.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.view.bind.ext.bindView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalObserver
import com.lanlatra.basic.mvp.PresenterBinding
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.startLogin
import com.lanlatra.video.modules.index.MainActivity
import com.lanlatra.video.modules.index.messagemvp.MemberPresenterImpl
import com.lanlatra.video.modules.index.messagemvp.MemberView
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules_index.R
import com.lanlatra.video.skin.exchange.SkinActivity
import com.lanlatra.video.task.PointsActivity

/**
 * "我的"页：已登录时显示用户资料与主页数据，未登录时显示登录入口。
 */
@PresenterBinding(MemberPresenterImpl::class)
class MeFragment : BaseMessageFragment(R.layout.fragment_me), MemberView, MainActivity.Refreshable {
    private val tvNickname: TextView by bindView(R.id.tv_nickname)
    private val tvLikeCount: TextView by bindView(R.id.tv_like_count)
    private val tvFansCount: TextView by bindView(R.id.tv_fans_count)
    private val tvFocusCount: TextView by bindView(R.id.tv_focus_count)
    private val tvPoints: TextView by bindView(R.id.tv_points)
    private val tvSkin: TextView by bindView(R.id.tv_skin)
    private val tvFindVideo: TextView by bindView(R.id.tv_find_video)
    private val presenter: MemberPresenterImpl by lazyPresenter()

    override fun onRootViewCreated() {
        // The nickname also serves as the login entry. When already signed in, a tap does nothing.
        tvNickname.setOnClickListener { if (!User.isLogin()) context.startLogin() }
        tvPoints.setOnClickListener { startActivity(Intent(context, PointsActivity::class.java)) }
        tvSkin.setOnClickListener { startActivity(Intent(context, SkinActivity::class.java)) }
        tvFindVideo.setOnClickListener { ARouter.getInstance().build("/common/find_video").navigation(context) }
        // 登录、退出（含 401）后刷新
        GlobalObserver.observe(this, User::class.java, { _: User? -> refresh() })
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.requestUserCenterAd()
    }

    override fun onLazyLoad() {
        refresh()
    }

    override fun refresh() {
        // refresh can be called by the main screen before the view exists. Returning here leaves
        // the bound views untouched, and onLazyLoad refreshes later.
        if (!isViewCreated) return
        if (User.isLogin()) {
            presenter.loadUser()
        } else {
            tvNickname.text = "点击登录"
            // The counts stay hidden until showMemberPage has real numbers, so signing out removes
            // the previous user's figures from view.
            listOf(tvLikeCount, tvFansCount, tvFocusCount).forEach { it.visibility = View.GONE }
        }
    }

    override fun showUser(user: User) {
        tvNickname.text = user.nickname
        // The counts come from a second request keyed by the user id, so they appear after the
        // nickname.
        presenter.loadMemberPage(user.id)
    }

    override fun showMemberPage(user: MemberPageBean) {
        tvLikeCount.text = "获赞 ${user.likeCount}"
        tvFansCount.text = "粉丝 ${user.fansCount}"
        tvFocusCount.text = "关注 ${user.focusCount}"
        listOf(tvLikeCount, tvFansCount, tvFocusCount).forEach { it.visibility = View.VISIBLE }
    }
}
