package com.lanlatra.video.modules.player.fragment

import android.view.ViewGroup
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.video.modules_player.R

/**
 * 详情页的起始页：放置影片详情。
 */
class VideoDetailWithTabFragment : BaseFragment(R.layout.fragment_video_detail_with_tab) {

    override fun onRootViewCreated() {
        if (childFragmentManager.findFragmentById(R.id.fl_detail) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.fl_detail, VideoDetailFragment())
                .commit()
        }
    }

    /**
     * 跳到其他页面时本页被移除，子页的视图不会从容器中移出；根布局会被复用，所以在这里移出，返回时才能重新加入。
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireRootView() as ViewGroup).removeAllViews()
    }
}
