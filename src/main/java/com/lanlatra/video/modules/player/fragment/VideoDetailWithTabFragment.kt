/*
 * Hosts the detail and comment child pages in two containers and shows one at a time through a
 * TabLayout whose tab positions match the containers list. It re-registers itself as the host
 * activity's detail callback and forwards each loaded detail to the children. The starting tab is
 * read from the activity intent.
 */
package com.lanlatra.video.modules.player.fragment

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.video.modules.player.activity.VideoDetailActivity
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.player.detail.VideoDetailCallback
import com.lanlatra.video.player.detail.VideoDetailSource

/**
 * 详情页的起始页：“详情”“评论”两个标签，分别放影片详情和评论列表；起始标签来自 "video_detail_tab_index"。
 * 宿主只有一个详情回调位，由本页登记，再转给两个子页。
 */
class VideoDetailWithTabFragment : BaseFragment(R.layout.fragment_video_detail_with_tab), VideoDetailCallback {

    private val tabLayout by lazy { findView<TabLayout>(R.id.tl_detail_tab) }
    private val containers by lazy { listOf(findView<View>(R.id.fl_detail), findView<View>(R.id.fl_comment)) }

    override fun onRootViewCreated() {
        // Children are added only on first creation. After recreation the child manager restores
        // them, and adding them again would stack duplicates.
        if (childFragmentManager.findFragmentById(R.id.fl_detail) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fl_detail, VideoDetailFragment())
                .add(R.id.fl_comment, CommentListFragment())
                .commit()
        }
        // 子页（VideoDetailFragment 在 onAttach 里）会占用宿主的回调位，子页视图建好后重新登记本页
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            // Fires for each child view, so once both children are created the slot points back to
            // this fragment; false limits it to direct children.
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                (hostActivity as VideoDetailSource).setDetailCallback(this@VideoDetailWithTabFragment)
            }
        }, false)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.video_detail_tab_detail))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.video_detail_tab_comment))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                containers.forEachIndexed { index, view ->
                    view.visibility = if (index == tab.position) View.VISIBLE else View.GONE
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // An out-of-range index makes getTabAt return null, which leaves the selection unchanged.
        val tabIndex = hostActivity.intent.getIntExtra(VideoDetailActivity.EXTRA_TAB_INDEX, 0)
        tabLayout.getTabAt(tabIndex)?.select()
    }

    override fun onDetailLoaded(detail: IVideoDetail) {
        childFragmentManager.fragments.forEach {
            // Children without a view are skipped, so only pages whose views exist receive the
            // detail.
            if (it.view != null) (it as? VideoDetailCallback)?.onDetailLoaded(detail)
        }
    }

    override fun getHostFragment(): Fragment = this

    /** 评论标签上显示评论数 */
    fun setCommentCount(count: Int) {
        // Index 1 is the comment tab, matching the order the tabs are added in onRootViewCreated.
        tabLayout.getTabAt(1)?.text = getString(R.string.video_detail_tab_comment_count, count)
    }

    /**
     * 跳到其他页面时本页被移除，子页的视图不会从容器中移出；根布局会被复用，所以在这里移出，返回时才能重新加入。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        containers.forEach { (it as ViewGroup).removeAllViews() }
    }
}
